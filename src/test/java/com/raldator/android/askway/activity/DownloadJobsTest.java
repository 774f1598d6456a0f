/*
 * Tests downloads made through FileDownloader against a StubServer. The checks read the app's
 * "spdownload" preferences, which hold a per-album count under "album<id>" and a per-episode value
 * under "goods<id>", and the DownLoadBean records in the DAO session. The first test downloads all
 * of album 4, then one episode of album 1. It then follows MyDownload into DownloadInfoActivity to
 * play, delete and download that episode again. The second test seeds a record and preference
 * value as an interrupted download would leave them, and checks it resumes once, completes, and
 * after deletion offers only the download icon.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.bindFileDownloader;
import static com.raldator.android.askway.AppTestSupport.fragmentView;
import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static com.raldator.android.askway.AppTestSupport.waitWhileTimeGoesOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.liulishuo.filedownloader.FileDownloader;
import com.raldator.android.askway.R;
import com.raldator.android.askway.fragment.albumdetailsfragment.EvaFragment;
import com.raldator.android.askway.fragment.albumdetailsfragment.ProgramFragment;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.model.DownLoadBean;
import com.raldator.android.askway.model.DownLoadBeanDao;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Downloads from the album page (one episode, and all), then MyDownload and an album's episodes: play, delete, download again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private StubServer server;
    private Application app;
    /**
     * Opened under the same file name the app writes to, so the test reads the counts directly
     * instead of through the screens.
     */
    private SharedPreferences downloads;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        downloads = app.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        // Bound before any activity starts, so download requests made by the screens have a
        // service to go to.
        bindFileDownloader();
    }

    @After
    public void tearDown() {
        // The downloader service is unbound before the server stops; the service is bound again in
        // each setUp.
        FileDownloader.getImpl().unBindService();
        server.stop();
    }

    private static AlbumDetailsActivity albumPage(int id) {
        // The "id" extra is put as an int; setup() carries the activity through create, start and
        // resume.
        return Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static RecyclerView listOf(AlbumDetailsActivity page, Class<? extends Fragment> tab) {
        // Both album tabs use the same recycler id, so the fragment class decides which list is
        // returned.
        return fragmentView(page, tab).findViewById(R.id.album_program_recycler);
    }

    /** Waits for the 下载完成 toast (FileDownloader posts its callbacks a little delayed). */
    private static void waitForDone() {
        waitWhileTimeGoesOn(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that a later waitForDone cannot be satisfied by this same 下载完成
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void episodesDownloadOnceCountedThenShowInMyDownloadToPlayDeleteAndDownloadAgain() {
        AlbumDetailsActivity allOfThem = albumPage(4);
        // The returned list is not used; only the lookup of the program tab is needed before
        // download-all is clicked.
        listOf(allOfThem, ProgramFragment.class);
        allOfThem.findViewById(R.id.downloadall).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Album 4's count reaching 2 marks the download-all as finished before album 1 is opened.
        waitWhileTimeGoesOn(() -> downloads.getInt("album4", 0) == 2);

        AlbumDetailsActivity page = albumPage(1);
        View first = item(listOf(page, ProgramFragment.class), 0);
        // Before the click, the first episode row shows the downicon2 image.
        assertEquals(R.mipmap.downicon2, shadowOf(((ImageView) first.findViewById(R.id.downloadIcon)).getDrawable()).getCreatedFromResId());
        first.findViewById(R.id.downloadIcon).performClick();
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
        waitForDone();
        // The file's full expected length is checked, so a partial or truncated download fails
        // here.
        assertEquals(8000 * 2 + 44, new File(Environment.getExternalStorageDirectory(), "MyDownLoad/101.mp3").length());
        assertEquals(1, downloads.getInt("album1", 0));
        // After completion, the episode's entry holds "1". The second test seeds "999" for the
        // state left while a download is in progress.
        assertEquals("1", downloads.getString("goods101", ""));
        // the album's comments show the day they were made (epoch seconds) beside the date line
        View comment = item(listOf(page, EvaFragment.class), 0);
        // The date line's text has its spaces removed before it is compared as a prefix of the
        // pay-count label.
        assertTrue(text(comment, R.id.details_pay_count).startsWith(text(comment, R.id.txt_details_time).replace(" ", "")));

        MyDownload myDownload = Robolectric.buildActivity(MyDownload.class).setup().get();
        RecyclerView albums = myDownload.findViewById(R.id.my_download_recycler);
        // Albums 4 and 1 have both been downloaded, so MyDownload lists exactly two albums.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 2);
        // The row order is not fixed, so album 1's row is chosen by its name.
        View row = text(item(albums, 0), R.id.txt_my_buy_name).equals("管理者的第一课") ? item(albums, 0) : item(albums, 1);
        assertEquals(R.mipmap.downicon2, shadowOf(((ImageView) row.findViewById(R.id.downicon)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.downicon).performClick();
        // The episode screen is built from the intent MyDownload started for that row.
        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class,
                shadowOf(myDownload).getNextStartedActivity()).setup().get();
        RecyclerView episodes = info.findViewById(R.id.my_download_recycler);
        View episode = item(episodes, 0);
        // Only one of album 1's episodes was downloaded, so the list holds one row.
        assertEquals(1, episodes.getAdapter().getItemCount());
        assertEquals("第一讲 角色转变", text(episode, R.id.txt_my_buy_name));
        assertEquals("已下载", text(episode, R.id.txt_my_buy_time));
        episode.performClick();
        Intent play = shadowOf(info).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), play.getComponent().getClassName());
        // Playing a downloaded episode opens the album page for album 1, not a separate player
        // screen.
        assertEquals(1, play.getExtras().getInt("id"));

        episode.findViewById(R.id.delete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The default of -1 makes a missing key fail this check, so deletion must write the count
        // back as 0.
        assertEquals(0, downloads.getInt("album1", -1));
        // reopened, the album's episodes agree with that count
        DownloadInfoActivity reopened = Robolectric.buildActivity(DownloadInfoActivity.class, info.getIntent()).setup().get();
        RecyclerView listed = reopened.findViewById(R.id.my_download_recycler);
        waitFor(() -> listed.getAdapter() != null);
        assertEquals(0, listed.getAdapter().getItemCount());
        // The row of the first screen's list is used here; after deletion it shows the download
        // icon again.
        View again = item(episodes, 0).findViewById(R.id.downicon);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        waitForDone();
        // Downloading again restores the count to 1 rather than raising it to 2.
        assertEquals(1, downloads.getInt("album1", 0));
        assertEquals("1", downloads.getString("goods101", ""));
    }

    @Test
    public void anEpisodeLeftDownloadingResumesOnceThenDeletedOffersOnlyTheDownload() {
        // as a download the app was closed during leaves it: the record downloading, the episode 999
        String path = Environment.getExternalStorageDirectory() + "/MyDownLoad/101.mp3";
        // The fields are set directly as the record would stand mid-download; the fixed id is the
        // one the DAO inserts under.
        DownLoadBean stuck = new DownLoadBean();
        stuck.album = stuck.albumid = "1";
        stuck.goods = "101";
        stuck.path = path;
        stuck.statues = 3;
        stuck.setId(1L);
        MyApplication.mDaoSession.getDownLoadBeanDao().insert(stuck);
        // commit() writes synchronously, so the value is in place before the activity reads it.
        downloads.edit().putString("goods101", "999").commit();

        DownloadInfoActivity info = Robolectric.buildActivity(DownloadInfoActivity.class, new Intent().putExtra("id", "1")).setup().get();
        RecyclerView episodes = info.findViewById(R.id.my_download_recycler);
        // bound while the list lays out, before the download service connects: it resumes, once
        assertEquals("下载中", text(item(episodes, 0), R.id.txt_my_buy_time));
        waitForDone();
        // A count of 1 shows the resumed download was counted a single time.
        assertEquals(1, downloads.getInt("album1", 0));
        List<DownLoadBean> records = MyApplication.mDaoSession.getDownLoadBeanDao().queryBuilder()
                .where(DownLoadBeanDao.Properties.Path.eq(path)).list();
        // One record for the path means the resume reused the seeded record instead of inserting
        // another.
        assertEquals(1, records.size());
        // The seeded status 3 has moved to 4 once the download completes.
        assertEquals(4, records.get(0).getStatues());

        item(episodes, 0).findViewById(R.id.delete).performClick();
        // The row updates after deletion, so the check waits for the download icon before checking
        // that the delete button is gone.
        waitFor(() -> item(episodes, 0).findViewById(R.id.downicon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item(episodes, 0).findViewById(R.id.delete).getVisibility());
    }
}
