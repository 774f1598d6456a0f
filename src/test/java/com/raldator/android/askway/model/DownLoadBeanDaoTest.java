/*
 * Checks the download table through the DAO session that MyApplication opens: a row is inserted,
 * found by goods and by path, updated, and deleted through the session. detachAll after each write
 * empties the DAO's identity scope, so the following query reads rows from the database instead of
 * returning the cached object.
 */
package com.raldator.android.askway.model;

import static org.junit.Assert.assertEquals;

import com.raldator.android.askway.MyApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownLoadBeanDaoTest {

    @Test
    public void downloadRowIsInsertedFoundByGoodsAndPathAndUpdated() {
        // MyApplication.onCreate (run by Robolectric from the manifest) opened the session.
        DownLoadBeanDao dao = MyApplication.mDaoSession.getDownLoadBeanDao();
        DownLoadBean bean = new DownLoadBean();
        bean.album = "7";
        bean.goods = "42";
        bean.albumid = "7";
        bean.path = "/sdcard/MyDownLoad/42.mp3";
        bean.url = "http://127.0.0.1/42.mp3";
        bean.statues = 0;
        bean.setId(-5L);
        dao.insert(bean);
        dao.detachAll();

        // MyDownloadInfoAdapter queries the text column with the int good id.
        List<DownLoadBean> rows = dao.queryBuilder().where(DownLoadBeanDao.Properties.Goods.eq(42)).build().list();
        // The int 42 finds the row stored with goods "42".
        assertEquals(1, rows.size());
        DownLoadBean row = rows.get(0);
        assertEquals("/sdcard/MyDownLoad/42.mp3", row.path);
        assertEquals(0, row.getStatues());

        row.setProgress("100");
        row.setTotal("200");
        row.setStatues(3);
        // update writes the changed fields back to the row with this key.
        dao.update(row);
        dao.detachAll();

        rows = dao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(bean.path)).build().list();
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getStatues());
        assertEquals("100", rows.get(0).progress);
        // Fields the update did not touch keep their inserted values.
        assertEquals("7", rows.get(0).album);

        // the session's own calls reach the same table
        MyApplication.mDaoSession.delete(rows.get(0));
        // count() returns 0 once the session has deleted the row.
        assertEquals(0, dao.queryBuilder().where(DownLoadBeanDao.Properties.Path.eq(bean.path)).count());
    }
}
