/*
 * Checks the two history DAOs on Robolectric's database: search history, which stores names, and
 * play history, which stores one row per album. setUp clears HistoryDBHelper's static instance by
 * reflection, so each test's DAOs open a helper built on that test's own application context.
 */
package com.raldator.android.askway.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDAOTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // HistoryDBHelper keeps one instance for the process; each test has a new app context.
        Field instance = HistoryDBHelper.class.getDeclaredField("historyDBHelper");
        instance.setAccessible(true);
        // Nulling the static field makes the next DAO create a new helper.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchHistoryKeepsTenNamesWithoutDuplicatesAndDeletes() {
        SearchHistoryDAOImpl dao = new SearchHistoryDAOImpl(context);
        dao.addItemList("营销");
        // Adding the same name twice leaves a single entry.
        dao.addItemList("营销");
        assertEquals(Arrays.asList("营销"), dao.getAllData());
        // Eleven distinct names have now been offered, but only ten are kept: the oldest name is
        // dropped, and the list runs from oldest to newest, 词1 to 词10.
        for (int i = 1; i <= 10; i++) {
            dao.addItemList("词" + i);
        }
        List<String> names = dao.getAllData();
        assertEquals(10, names.size());
        assertEquals("词1", names.get(0));
        assertEquals("词10", names.get(9));

        // Deleting one of the ten leaves nine, and that name is no longer found.
        dao.deleteItemList("词5");
        assertEquals(9, dao.getItemListCounts());
        assertTrue(!dao.hasData("词5"));
        dao.deleteAllData();
        assertEquals(0, dao.getAllData().size());
    }

    @Test
    public void playHistoryKeepsOneRowPerAlbumAndTenRows() {
        PlayHistoryDAOImpl dao = new PlayHistoryDAOImpl(context);
        // Eleven albums go in and ten rows are kept; album 1, the oldest, is dropped, so the first
        // row is album 2.
        for (int album = 1; album <= 11; album++) {
            dao.addItemList(info(album, album * 100, 60));
        }
        List<PlayHistoryInfo> rows = dao.getAllData();
        assertEquals(10, rows.size());
        assertEquals(2, rows.get(0).getAlbumId());

        // Adding album 5 again keeps the count at 10 and moves the album to the last row, now with
        // good 501.
        dao.addItemList(info(5, 501, 90));
        rows = dao.getAllData();
        assertEquals(10, rows.size());
        PlayHistoryInfo last = rows.get(9);
        assertEquals(5, last.getAlbumId());
        assertEquals(501, last.getGoodId());
        assertEquals("专辑5", last.getAlbumName());
        assertEquals("cover5", last.getAlbumCover());
        assertEquals("第501集", last.getGoodName());
    }

    @Test
    public void updateGoodChangesOnlyThatAlbum() {
        PlayHistoryDAOImpl dao = new PlayHistoryDAOImpl(context);
        dao.addItemList(info(1, 10, 60));
        dao.addItemList(info(2, 20, 70));
        // updateGood(albumId, goodId, timeLength) changes album 1's row only; album 2 keeps good
        // 20 and length 70.
        dao.updateGood(1, 11, 120);
        List<PlayHistoryInfo> rows = dao.getAllData();
        assertEquals(11, rows.get(0).getGoodId());
        assertEquals(120, rows.get(0).getTimeLenght());
        assertEquals(20, rows.get(1).getGoodId());
        assertEquals(70, rows.get(1).getTimeLenght());
    }

    /**
     * Builds every field from the ids so each one can be checked; for example, album 5 with good
     * 501 gives 专辑5, cover5 and 第501集.
     */
    private static PlayHistoryInfo info(int albumId, int goodId, int timeLenght) {
        PlayHistoryInfo info = new PlayHistoryInfo();
        info.setAlbumId(albumId);
        info.setAlbumName("专辑" + albumId);
        info.setAlbumCover("cover" + albumId);
        info.setGoodId(goodId);
        info.setGoodName("第" + goodId + "集");
        info.setTimeLenght(timeLenght);
        return info;
    }
}
