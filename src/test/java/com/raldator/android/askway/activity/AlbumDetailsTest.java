/*
 * Tests the album detail page for album 3 through Robolectric, with a StubServer started for each
 * test and a helper that opens the page and waits for its title. They read the header figures and
 * the three ViewPager tabs by locating their fragments. They follow the episode list into
 * GoodsMoreActivity with its paging and playback start, and subscribe and comment both logged out
 * and logged in. They then stop the server part way through to check that failed loads end their
 * dialogs, spinners and counters.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.logIn;
import static com.raldator.android.askway.AppTestSupport.pullDown;
import static com.raldator.android.askway.AppTestSupport.pullUp;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.raldator.android.askway.R;
import com.raldator.android.askway.fragment.albumdetailsfragment.DetailsFragment;
import com.raldator.android.askway.fragment.albumdetailsfragment.EvaFragment;
import com.raldator.android.askway.fragment.albumdetailsfragment.ProgramFragment;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The album page: what it shows, its tabs, subscribing, more episodes, buying, commenting and the score. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsTest {

    /**
     * Reassigned when a test restarts the server, so tearDown stops the instance current at the
     * end.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page of album 3 (19.9 元 at 80 %, 65 episodes, no comments yet), loaded. */
    private static AlbumDetailsActivity open() {
        Bundle album = new Bundle();
        album.putInt("id", 3);
        // Album 3 is passed in a Bundle under "id". A later test passes the same extra with
        // putExtra.
        AlbumDetailsActivity page = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtras(album)).setup().get();
        // The album loads asynchronously, so the title text is the signal that the header fields
        // have been filled.
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.txt_details_name).equals("高效沟通的艺术"));
        return page;
    }

    /** Clicks the tab and gives the view of the fragment it shows. */
    private static View tab(AlbumDetailsActivity page, int index, Class<? extends Fragment> shown) {
        ((ViewGroup) page.findViewById(R.id.tab_layout)).getChildAt(index).performClick();
        // Checking the pager's current item proves the tab click switched pages before the
        // fragment view is read.
        assertEquals(index, ((ViewPager) page.findViewById(R.id.details_view_pager)).getCurrentItem());
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (shown.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(shown.getSimpleName() + " not shown");
    }

    @Test
    public void theAlbumPageShowsTheAlbumSubscribesOnlyWhenLoggedInAndTakesAComment() {
        AlbumDetailsActivity page = open();
        View screen = page.getWindow().getDecorView();
        assertEquals("19.9", text(screen, R.id.details_price));
        // The discounted price is 19.9 × 0.8 = 15.92, shown with a leading slash and the currency
        // unit.
        assertEquals("/15.92元", text(screen, R.id.details_after_discount));
        assertEquals("120人订阅", text(screen, R.id.txt_details_paycount));
        assertEquals("45", text(screen, R.id.details_sub_count));
        assertEquals("预计65集，已更新65集", text(screen, R.id.goods_count_maybe));

        WebView brief = tab(page, 0, DetailsFragment.class).findViewById(R.id.details_web_view);
        assertEquals("<p>每天一讲，学会说话。</p>", shadowOf(brief).getLastLoadDataWithBaseURL().data);
        View program = tab(page, 1, ProgramFragment.class);
        RecyclerView episodes = program.findViewById(R.id.album_program_recycler);
        // The program tab shows 60 of the album's 65 episodes and leaves the full list to
        // GoodsMoreActivity.
        assertEquals(60, episodes.getAdapter().getItemCount());
        assertEquals("第1讲 倾听（试听）", text(item(episodes, 0), R.id.txt_details_name));
        program.findViewById(R.id.album_program_more).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getExtras().getInt("albumId"));
        // there: 40 episodes, the other 25 on pulling up, then no more requests (each logs "logmore")
        GoodsMoreActivity moreList = Robolectric.buildActivity(GoodsMoreActivity.class, more).setup().get();
        RecyclerView all = moreList.findViewById(R.id.goods_more_recycler);
        // The first page brings 40 episodes, and the pull-up below adds the other 25, making 65.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 40);
        pullUp(moreList.findViewById(R.id.goods_more_refresh));
        waitFor(() -> all.getAdapter().getItemCount() == 65);
        pullUp(moreList.findViewById(R.id.goods_more_refresh));
        // Two logs are the first page and the one pull-up that loaded data, so the second pull-up
        // sent no request.
        assertEquals(2, ShadowLog.getLogsForTag("logmore").size());
        // a row then opens the episode it shows (第31讲, id 331), and the service is asked to play it
        all.scrollToPosition(30);
        item(all, 30).findViewById(R.id.ll_album_goods).performClick();
        Intent episode = shadowOf(moreList).getNextStartedActivity();
        assertEquals(331, episode.getIntExtra("goodId", -1));
        assertEquals(30, episode.getIntExtra("position", -1));
        // "index" is a string extra while "position" is an int, both 30.
        assertEquals("30", episode.getStringExtra("index"));
        Intent play = shadowOf(moreList).getNextStartedService();
        // The service gets the whole episode list plus a position, and the element at that
        // position must be episode 331.
        assertEquals(331, ((List<SdGood>) play.getSerializableExtra("goodList")).get(play.getIntExtra("position", -1)).getId());
        RecyclerView comments = tab(page, 2, EvaFragment.class).findViewById(R.id.album_program_recycler);
        assertEquals(0, comments.getAdapter().getItemCount());

        // logged out: the server refuses the subscription; buying asks to log in; no comment button
        View subscribe = page.findViewById(R.id.ll_details_sub);
        // Logged out, the request carries no valid token and the server refuses it. The count
        // stays at 45, as the next line checks.
        assertEquals("登录已过期请重新登录", toastAfter(subscribe::performClick));
        assertEquals("45", text(screen, R.id.details_sub_count));
        page.findViewById(R.id.txt_details_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The comment button is hidden while logged out.
        assertEquals(View.GONE, page.findViewById(R.id.plbottom).getVisibility());

        logIn(server.issueToken("13800000002"), 1002, "13800000002");
        // A fresh page is opened after logging in. The earlier page object stays alive but is no
        // longer used.
        page = open();
        View subscribe2 = page.findViewById(R.id.ll_details_sub);
        assertEquals("订阅成功！", toastAfter(subscribe2::performClick));
        assertEquals("已订阅", text(page.getWindow().getDecorView(), R.id.details_sub_count));
        // Unsubscribing takes a confirmation dialog, and only its positive button sends the cancel
        // request.
        assertEquals("取消订阅成功！", toastAfter(() -> {
            subscribe2.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }));
        assertEquals("45", text(page.getWindow().getDecorView(), R.id.details_sub_count));

        // a comment: an empty one is refused; the rating given goes with it
        waitFor(page.findViewById(R.id.plbottom)::isShown);
        page.findViewById(R.id.plbottom).performClick();
        PLActivity write = Robolectric.buildActivity(PLActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        View send = write.findViewById(R.id.dhbtn);
        // startsWith allows the refusal toast to carry more text after its opening words.
        assertTrue(toastAfter(send::performClick).startsWith("请输入评论内容"));
        ((RatingBar) write.findViewById(R.id.rtBar_odd_smallstar)).setRating(4);
        ((EditText) write.findViewById(R.id.edt)).setText("例子很贴近工作");
        assertEquals("评论成功", toastAfter(send::performClick));
        assertTrue(write.isFinishing());

        AlbumDetailsActivity commented = open();
        // With one comment rated 4, the album's score becomes 4.0.
        assertEquals("4.0 分", text(commented.getWindow().getDecorView(), R.id.fenshut));
        RecyclerView listed = tab(commented, 2, EvaFragment.class).findViewById(R.id.album_program_recycler);
        View comment = item(listed, 0);
        assertEquals("听友小王", text(comment, R.id.txt_details_name));
        assertEquals("例子很贴近工作", text(comment, R.id.txt_details_content));
        assertEquals("4.0分", text(comment, R.id.txt_details_grade));
    }

    @Test
    public void anAlbumWithoutShareDataShowsAndAPageThatFailedToLoadTakesTaps() throws Exception {
        server.albumsWithoutShareData();
        AlbumDetailsActivity page = open();
        assertEquals("19.9", text(page.getWindow().getDecorView(), R.id.details_price));
        assertEquals(60, tab(page, 1, ProgramFragment.class).<RecyclerView>findViewById(R.id.album_program_recycler).getAdapter().getItemCount());
        // The latest dialog is captured before the share click. Being unchanged after it proves
        // that missing share data opens no share dialog.
        Dialog latest = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.img_album_share).performClick();
        assertSame(latest, ShadowDialog.getLatestDialog());

        // with the server away: the loading dialog goes; download-all and subscribing do nothing harmful
        server.stop();
        AlbumDetailsActivity failed = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtra("id", 3)).setup().get();
        // The dialog captured right after setup is the loading dialog, which must close even
        // though the request failed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        failed.findViewById(R.id.downloadall).performClick();
        assertEquals("订阅失败", toastAfter(failed.findViewById(R.id.ll_details_sub)::performClick));
        // After a failed load the subscriber count text stays empty rather than showing a stale
        // figure.
        assertEquals("", text(failed.getWindow().getDecorView(), R.id.details_sub_count));
    }

    @Test
    public void theEpisodeListTakesNoPullBeforeItsFirstPageAndAFailedPullEnds() throws Exception {
        Intent more = new Intent().putExtra("albumId", 3).putExtra("albumName", "高效沟通的艺术");
        GoodsMoreActivity list;
        synchronized (server) { // the server answers once the test lets it: a pull down before the first page
            list = Robolectric.buildActivity(GoodsMoreActivity.class, more).setup().get();
            pullDown(list.findViewById(R.id.goods_more_refresh));
        }
        // These views are fetched after the block releases the server, when the first page can
        // arrive.
        ViewGroup refresh = list.findViewById(R.id.goods_more_refresh);
        RecyclerView all = list.findViewById(R.id.goods_more_recycler);
        // The list must reach the full first page of 40 despite the early pull-down, which
        // therefore did not disturb the first load.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 40);
        // with the server away a refresh fails and ends, then a load-more, its page counter back: the next brings the rest
        server.stop();
        assertEquals("数据获取失败！", toastAfter(() -> pullDown(refresh)));
        assertEquals("数据获取失败！", toastAfter(() -> pullUp(refresh)));
        // A new server is started and stored in the field, so tearDown stops it.
        server = StubServer.start();
        pullUp(refresh);
        // Reaching 65 proves the failed load-more rolled its page counter back: the retry asked
        // for page 2 and got the remaining 25.
        waitFor(() -> all.getAdapter().getItemCount() == 65);
        server.stop();
        GoodsMoreActivity failed = Robolectric.buildActivity(GoodsMoreActivity.class, more).setup().get();
        // With the server down from the start, the progress bar must still be hidden once the
        // first load fails.
        waitFor(() -> !failed.findViewById(R.id.ll_progressbar).isShown());
    }
}
