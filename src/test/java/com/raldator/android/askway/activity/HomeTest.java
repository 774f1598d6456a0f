package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.logIn;
import static com.raldator.android.askway.AppTestSupport.pullDown;
import static com.raldator.android.askway.AppTestSupport.pullUp;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.raldator.android.askway.R;
import com.raldator.android.askway.fragment.HomeFragmentV2;
import com.raldator.android.askway.stub.StubServer;
import com.raldator.mylibrary.adapter.GroupedRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The home tab: banner, live card, album groups, their links and ads, the pull to reload. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String EVENT = "http://203.0.113.10:8081/project/article.html?key=EVENT";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // a phone in the hand is in touch mode: no view takes focus by itself (and scrolls the page to it)
        new Instrumentation().setInTouchMode(true);
        // Written before any activity is built, so MainActivity reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
                .putBoolean("ceshi", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the view and gives the screen it opens. */
    private static Intent opened(View view) {
        view.performClick();
        // Read from the application, so starts from the activity or any of its fragments land in
        // one queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertAlbum(int id, Intent intent) {
        assertEquals(AlbumDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getExtras().getInt("id"));
    }

    private static void assertWebPage(String url, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void homeShowsTheStandInsContentItsLinksOpenTheirPagesAndAPullReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.hot_recycler);
        // The ppt3 listener is waited for as well, so the ads' links are in place before they are
        // clicked.
        waitFor(() -> groups.getAdapter() != null && main.findViewById(R.id.ppt3).hasOnClickListeners());
        View page = main.getWindow().getDecorView();
        assertEquals("创业者的十字路口", text(page, R.id.txt_video_title));
        assertEquals("即将开始", text(page, R.id.txt_video_status));
        assertEquals("商道直播间：与讲师面对面", text(page, R.id.txt_video_content));

        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.cycleView)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        View firstPage = banner.getChildAt(0);
        // ViewPager children are not kept in page order; the leftmost child is the first page.
        for (int i = 1; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() < firstPage.getLeft()) {
                firstPage = banner.getChildAt(i);
            }
        }
        assertAlbum(1, opened(firstPage));

        // 名师讲堂: the main albums, most subscribed first; 近期更新: three of the latest
        GroupedRecyclerViewAdapter adapter = (GroupedRecyclerViewAdapter) groups.getAdapter();
        // Item indices: header 0, 名师讲堂 rows 1 to 3, header 4, 近期更新 rows 5 to 7, footer 8.
        assertEquals("名师讲堂", text(item(groups, 0), R.id.txt_album_name));
        // The third album shows two prices in one text: "29.9 14.95元".
        String[][] lecture = {{"管理者的第一课", "121人订阅", "免费"}, {"营销实战十讲", "86人订阅", "9.9元"}, {"领导力进阶", "64人订阅", "29.9 14.95元"}};
        for (int i = 0; i < lecture.length; i++) {
            View row = item(groups, 1 + i);
            assertEquals(lecture[i][0], text(row, R.id.home_name));
            assertEquals(lecture[i][1], text(row, R.id.home_sub_count));
            assertEquals(lecture[i][2], text(row, R.id.home_price));
        }
        assertEquals("近期更新", text(item(groups, 4), R.id.txt_album_name));
        assertEquals(3, adapter.getChildrenCount(1));
        assertAlbum(2, opened(item(groups, 2)));

        // the 近期更新 header: all the albums, a page more on load-more
        Intent all = opened(item(groups, 4));
        assertEquals(HomeHotActivity.class.getName(), all.getComponent().getClassName());
        HomeHotActivity hot = Robolectric.buildActivity(HomeHotActivity.class, all).setup().get();
        assertEquals("全部近期更新", text(hot.getWindow().getDecorView(), R.id.txt_title_name));
        RecyclerView hotList = hot.findViewById(R.id.hot_recycler);
        waitFor(() -> hotList.getAdapter() != null && hotList.getAdapter().getItemCount() == 10);
        assertEquals("我的效率笔记", text(item(hotList, 0), R.id.home_name));
        // Rows span the whole width of the list.
        assertEquals(hotList.getWidth(), item(hotList, 0).getWidth());
        // Scrolling past the end triggers load-more: 10 + 7 = 17 albums.
        hotList.scrollBy(0, 100000);
        waitFor(() -> hotList.getAdapter().getItemCount() == 17);
        Map<String, Integer> albumIds = new HashMap<>();
        for (int i = 0; i < 17; i++) {
            // Scrolled first so row i is laid out before item() reads it.
            hotList.scrollToPosition(i);
            // Name to album id, used below to check the redrawn 近期更新 rows.
            albumIds.put(text(item(hotList, i), R.id.home_name), opened(item(hotList, i)).getExtras().getInt("id"));
        }

        // the quick links
        int[] links = {R.id.txt_home_hot, R.id.txt_home_bigshot, R.id.txt_home_audio, R.id.txt_home_live, R.id.txt_home_video};
        // Only the first three links open HomeHotActivity with a title; live and video open other
        // screens.
        String[] titles = {"热门", "大咖", "音频"};
        for (int i = 0; i < titles.length; i++) {
            Intent list = opened(main.findViewById(links[i]));
            assertEquals(HomeHotActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(titles[i], list.getStringExtra("titleName"));
        }
        assertEquals(LiveBroadcastActivity.class.getName(), opened(main.findViewById(links[3])).getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), opened(main.findViewById(links[4])).getComponent().getClassName());

        // the ads: a short advUrl is an album, a long one a web page
        assertAlbum(2, opened(main.findViewById(R.id.bottomimg2)));
        assertWebPage(EVENT, opened(main.findViewById(R.id.bottomimg3)));
        assertAlbum(6, opened(main.findViewById(R.id.bottomimg4)));
        assertEquals("管理者的第一课", text(page, R.id.pptv1));
        assertAlbum(1, opened(main.findViewById(R.id.ppt1)));
        assertAlbum(5, opened(main.findViewById(R.id.ppt2)));
        assertWebPage(EVENT, opened(main.findViewById(R.id.ppt3)));

        // a pull reloads (the album bought meanwhile counts) and ends, so the next pull reloads again;
        // each 近期更新 row (three drawn anew) then opens the album it shows
        ViewGroup refresh = main.findViewById(R.id.hot_refresh);
        for (int bought = 1; bought <= 2; bought++) {
            // Each pass adds one paid order for album 1, so its play count reads 300 + bought:
            // 301, then 302.
            server.recordPaidOrder("13800000002", 1);
            pullDown(refresh);
            String count = String.valueOf(300 + bought);
            waitFor(() -> count.equals(text(item(groups, 1), R.id.home_play_count)));
            for (int row = 5; row <= 7; row++) {
                // The rows are drawn anew on each pull, so the expected id is looked up by name.
                assertEquals(albumIds.get(text(item(groups, row), R.id.home_name)), (Integer) opened(item(groups, row)).getExtras().getInt("id"));
            }
        }
    }

    @Test
    public void anAlbumListTakesNoLoadMoreBeforeItsFirstPageAndAFailedPullEnds() throws Exception {
        Intent all = new Intent().putExtra("titleName", "全部近期更新").putExtra("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByHot");
        HomeHotActivity hot;
        synchronized (server) { // the server answers once the test lets it: a pull up before the first page
            hot = Robolectric.buildActivity(HomeHotActivity.class, all).setup().get();
            // This pull up comes before the first page; the list must still end at 10 rows, not
            // more.
            pullUp(hot.findViewById(R.id.hot_refresh));
        }
        ViewGroup refresh = hot.findViewById(R.id.hot_refresh);
        RecyclerView list = hot.findViewById(R.id.hot_recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // with the server away a refresh fails and ends, then a load-more, its page counter back: the next brings the rest
        server.stop();
        // This screen's failure toast differs from the home tab's.
        assertEquals("网络连接错误!", toastAfter(() -> pullDown(refresh)));
        assertEquals("网络连接错误!", toastAfter(() -> pullUp(refresh)));
        server = StubServer.start();
        // Its page counter back, the next load-more brings page 2: 10 + 7 = 17.
        pullUp(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
    }

    @Test
    public void theRecentFooterDrawsFromAllAlbumsAndAFailedPullEndsSoTheNextReloads() throws Exception {
        // An empty range draws an empty list.
        assertEquals(0, new HomeFragmentV2().getRandom(0, 0).size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.hot_recycler);
        waitFor(() -> groups.getAdapter() != null);
        // the 近期更新 footer draws three anew from all the albums, not just from the 名师讲堂 ones
        Set<String> lecture = new HashSet<>(Arrays.asList("管理者的第一课", "营销实战十讲", "领导力进阶")), drawn = new HashSet<>();
        for (int draw = 0; draw < 2; draw++) {
            // The footer, item 8, draws three new rows on each click.
            item(groups, 8).performClick();
            for (int row = 5; row <= 7; row++) {
                drawn.add(text(item(groups, row), R.id.home_name));
            }
        }
        drawn.removeAll(lecture);
        // At least one name drawn must lie outside the 名师讲堂 albums.
        assertEquals(true, drawn.size() > 0);

        // a pull that fails says so and ends; the next pull reloads
        ViewGroup refresh = main.findViewById(R.id.hot_refresh);
        server.stop();
        assertEquals("网络连接失败，请重试！", toastAfter(() -> pullDown(refresh)));
        server = StubServer.start();
        // One paid order, so the reload shows 301.
        server.recordPaidOrder("13800000002", 1);
        pullDown(refresh);
        waitFor(() -> "301".equals(text(item(groups, 1), R.id.home_play_count)));
    }

    @Test
    public void aFailedOrdersAnswerUnreadableUpdateTimesAndAnEmptyAdLinkCrashNothing() {
        // Logged in, so the home tab also asks for the orders.
        logIn(server.issueToken("13800000002"), 1002, "13800000002");
        // The home answers go amiss as the test's name says: orders without data, unreadable
        // update times, an empty ad link.
        server.homeDataAmiss();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.hot_recycler);
        // the orders answer without data: the albums load as for a guest; 近期更新 keeps the three drawn
        waitFor(() -> groups.getAdapter() != null && main.findViewById(R.id.bottomimg3).hasOnClickListeners());
        assertEquals(3, ((GroupedRecyclerViewAdapter) groups.getAdapter()).getChildrenCount(1));
        // an ad with an empty link opens a web page, not an album
        assertWebPage("", opened(main.findViewById(R.id.bottomimg3)));
    }
}
