/*
 * Runs three Robolectric tests against a StubServer that lives for one test. The first downloads
 * an episode from GoodsMoreActivity through FileDownloader and follows it into MyDownload and
 * DownloadInfoActivity. The second creates an album in NewAlbumActivity, saves a recording into it
 * from AudioInformationActivity, and reads the draft back with SQL. The third opens a category in
 * AlbumMoreActivity and pages it. Every test's teardown unbinds FileDownloader before it stops the
 * server.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.bindFileDownloader;
import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static com.raldator.android.askway.AppTestSupport.waitWhileTimeGoesOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.raldator.android.askway.MyApplication;
import com.liulishuo.filedownloader.FileDownloader;
import com.raldator.android.askway.R;
import com.raldator.android.askway.db.DraftsDBHelper;
import com.raldator.android.askway.model.DownLoadBean;
import com.raldator.android.askway.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // FileDownloader is reached through its getImpl() accessor, so its service binding is
        // released here rather than left for the next test.
        FileDownloader.getImpl().unBindService();
        server.stop();
    }

    @Test
    public void aDownloadedEpisodeShowsInMyDownload() {
        // The downloader is bound before the download icon is clicked, because the click needs it.
        bindFileDownloader();
        Bundle album = new Bundle();
        album.putInt("albumId", 1);
        album.putString("albumName", "管理者的第一课");
        // GoodsMoreActivity takes the album from the "albumId" and "albumName" extras, here album
        // 1.
        GoodsMoreActivity more = Robolectric.buildActivity(GoodsMoreActivity.class, new Intent().putExtras(album)).setup().get();
        View episode = item(more.findViewById(R.id.goods_more_recycler), 0);
        episode.findViewById(R.id.downloadIcon).performClick();
        // The test polls the greenDAO download table while time advances, until exactly one row
        // exists and its status value is 4.
        waitWhileTimeGoesOn(() -> {
            List<DownLoadBean> rows = MyApplication.mDaoSession.getDownLoadBeanDao().loadAll();
            return rows.size() == 1 && rows.get(0).getStatues() == 4;
        });
        // The saved file for episode 101 is expected to be 8000 * 2 + 44 = 16044 bytes long.
        assertEquals(8000 * 2 + 44, new File(Environment.getExternalStorageDirectory(), "MyDownLoad/101.mp3").length());

        MyDownload myDownload = Robolectric.buildActivity(MyDownload.class).setup().get();
        View row = item(myDownload.findViewById(R.id.my_download_recycler), 0);
        assertEquals("管理者的第一课", text(row, R.id.txt_my_buy_name));
        row.findViewById(R.id.downicon).performClick();
        Intent info = shadowOf(myDownload).getNextStartedActivity();
        // DownloadInfoActivity receives the album id as the string "1", not as an int.
        assertEquals("1", info.getStringExtra("id"));
        DownloadInfoActivity infoActivity = Robolectric.buildActivity(DownloadInfoActivity.class, info).setup().get();
        RecyclerView episodes = infoActivity.findViewById(R.id.my_download_recycler);
        View downloaded = item(episodes, 0);
        // Only the one downloaded episode is listed, and it is marked as downloaded.
        assertEquals(1, episodes.getAdapter().getItemCount());
        assertEquals("第一讲 角色转变", text(downloaded, R.id.txt_my_buy_name));
        assertEquals("已下载", text(downloaded, R.id.txt_my_buy_time));
    }

    @Test
    public void aRecordingIsSavedAsADraftOfANewAlbum() throws Exception {
        // The helper's static instance is cleared so that getInstance creates a new one against
        // this test's application.
        Field instance = DraftsDBHelper.class.getDeclaredField("draftsDBHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        // A token is written straight into preferences, with no login screen, so the album can be
        // created for that user.
        app.getSharedPreferences("ZBZKUserData", 0).edit().putString("token", server.issueToken("13800000001")).commit();

        NewAlbumActivity newAlbum = Robolectric.buildActivity(NewAlbumActivity.class).setup().get();
        newAlbum.findViewById(R.id.btn_new_album_save).performClick();
        // Saving with an empty name only raises a toast, which can be read right away.
        assertEquals("请输入专辑名称", ShadowToast.getTextOfLatestToast());
        ((EditText) newAlbum.findViewById(R.id.edit_album_name)).setText("我的新专辑");
        newAlbum.findViewById(R.id.btn_new_album_save).performClick();
        // Saving a named album finishes the activity asynchronously, so the test waits for it.
        waitFor(newAlbum::isFinishing);

        Bundle recording = new Bundle();
        recording.putString("audioPath", "/sdcard/record/1.wav");
        // The length is given in milliseconds: 65300 ms is shown as 01:05 and stored as 65
        // seconds, so the extra 300 ms is dropped.
        recording.putString("videolength", "65300");
        AudioInformationActivity information = Robolectric.buildActivity(AudioInformationActivity.class,
                new Intent().putExtras(recording)).setup().get();
        assertEquals("录音时长：01:05", text(information.getWindow().getDecorView(), R.id.txt_audio_length));
        information.findViewById(R.id.rl_choose_album).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser lists the newest album first, so row 0 is the album just created.
        View newest = item(chooser.findViewById(R.id.choice_album_recycler), 0);
        assertEquals("我的新专辑", text(newest, R.id.txt_choose_album));
        newest.performClick();
        information.findViewById(R.id.btn_audio_save).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) information.findViewById(R.id.edit_audio_title)).setText("第一次录音");
        information.findViewById(R.id.btn_audio_save).performClick();
        // Unlike the album save, the audio save finishes the activity within the click.
        assertTrue(information.isFinishing());

        // try-with-resources closes the cursor even when an assertion inside the block fails.
        try (Cursor draft = DraftsDBHelper.getInstance(app).getReadableDatabase().rawQuery("select * from DRAFTS", null)) {
            assertEquals(1, draft.getCount());
            draft.moveToFirst();
            assertEquals("第一次录音", draft.getString(draft.getColumnIndex("AUDIONAME")));
            assertEquals("我的新专辑", draft.getString(draft.getColumnIndex("AUDIOALBUMNAME")));
            // The test checks only that the new album's id is above 6, not its exact value.
            assertTrue(draft.getInt(draft.getColumnIndex("AUDIOALBUMID")) > 6);
            assertEquals(65, draft.getInt(draft.getColumnIndex("AUDIOTIME")));
            assertEquals("/sdcard/record/1.wav", draft.getString(draft.getColumnIndex("AUDIOPATH")));
        }
    }

    @Test
    public void aCategoryListsItsAlbumsAndThenItsSecondPage() {
        Bundle cate = new Bundle();
        cate.putInt("albumId", 4);
        cate.putString("albumName", "沟通");
        cate.putString("kidType", "0");
        // AlbumMoreActivity takes the category from "albumId", "albumName" and "kidType", here
        // category 4 with kidType "0".
        AlbumMoreActivity more = Robolectric.buildActivity(AlbumMoreActivity.class, new Intent().putExtras(cate)).setup().get();
        RecyclerView albums = more.findViewById(R.id.album_more_recycler);
        View first = item(albums, 0);
        // The first page of 10 is in place when setup returns, so no wait is needed before reading
        // it.
        assertEquals(10, albums.getAdapter().getItemCount());
        assertEquals("高效沟通的艺术", text(first, R.id.txt_lecture_right_name));
        first.performClick();
        Intent details = shadowOf(more).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first album in this category is expected to open album id 3.
        assertEquals(3, details.getExtras().getInt("id"));

        // A 100000-pixel scroll takes the list past its last row, which loads page 2 and brings
        // the list to 12.
        albums.scrollBy(0, 100000);
        waitFor(() -> albums.getAdapter().getItemCount() == 12);
        albums.scrollToPosition(11);
        assertEquals("沟通专辑11", text(item(albums, 11), R.id.txt_lecture_right_name));
    }
}
