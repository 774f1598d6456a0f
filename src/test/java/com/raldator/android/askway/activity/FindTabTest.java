/*
 * Checks the find tab of MainActivity against a StubServer, covering both the paid and the free
 * tab. Banners and lists load from the server, and each click must open AlbumDetailsActivity with
 * the expected album id. The free list is paged: a pull-up appends the next page. The second test
 * stops and restarts the server so that loads fail, then checks that each failed pull ends and the
 * next pull loads the page it missed. Each restart replaces the server field, so tearDown stops
 * the latest instance.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.pullDown;
import static com.raldator.android.askway.AppTestSupport.pullUp;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The find tab: the paid and the free best albums under their banners, paged, each opening its album. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ViewPager banner(MainActivity main, int bannerId) {
        // The banner's ViewPager is taken as the first child of its bannerView container.
        return (ViewPager) ((ViewGroup) main.findViewById(bannerId).findViewById(R.id.bannerView)).getChildAt(0);
    }

    private static int openedAlbum(MainActivity main) {
        // This consumes the next started activity; if no activity was started, the chained call
        // throws a NullPointerException.
        return shadowOf(main).getNextStartedActivity().getExtras().getInt("id");
    }

    @Test
    public void paidAndFreeBestAlbumsShowUnderTheirBannersPagedAndOpenTheirAlbums() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen loads its discover banner data first; this static field is set once that
        // data arrives.
        waitFor(() -> MainActivity.discoverBenner != null);
        main.findViewById(R.id.rb_find).performClick();
        ViewPager paidBanner = banner(main, R.id.find_left_banner);
        assertEquals(2, paidBanner.getAdapter().getCount());
        waitFor(() -> paidBanner.getChildCount() > 0);
        paidBanner.getChildAt(0).performClick();
        assertEquals(3, openedAlbum(main));
        // The element is changed in the static URL list that the banner click reads; clicking the
        // same page then opens nothing.
        MainActivity.discoverBennerUrls.set(0, ""); // an ad the server gives without a link opens nothing
        // Earlier started intents are cleared so that the null check below sees only what this
        // click started.
        shadowOf(main).clearNextStartedActivities();
        paidBanner.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        RecyclerView paid = main.findViewById(R.id.find_left_recycler);
        // The paid list holds three albums; the second one opens album 3, the same album as the
        // first banner page.
        waitFor(() -> paid.getAdapter().getItemCount() == 3);
        assertEquals("营销实战十讲", text(item(paid, 0), R.id.txt_find_left_name));
        assertEquals("领导力进阶", text(item(paid, 2), R.id.txt_find_left_name));
        item(paid, 1).performClick();
        assertEquals(3, openedAlbum(main));

        main.findViewById(R.id.rb_find_gratis).performClick();
        assertEquals(2, banner(main, R.id.find_right_banner).getAdapter().getCount());
        RecyclerView free = main.findViewById(R.id.find_right_recycler);
        // The free list's first page holds 10 albums.
        waitFor(() -> free.getAdapter() != null && free.getAdapter().getItemCount() == 10);
        assertEquals("管理者的第一课", text(item(free, 0), R.id.txt_find_right_name));
        pullUp((ViewGroup) main.findViewById(R.id.find_right_refresh));
        // A pull-up appends the second page, 4 more albums, for 14 in all; the last of them opens
        // album 17.
        waitFor(() -> free.getAdapter().getItemCount() == 14);
        assertEquals("沟通专辑11", text(item(free, 13), R.id.txt_find_right_name));
        item(free, 13).performClick();
        assertEquals(17, openedAlbum(main));
    }

    /** Runs the pull and waits for the toast of its failure. */
    private static void failedPull(Runnable pull) {
        // The toast is reset first, so a failure toast left from an earlier pull cannot satisfy
        // the wait.
        ShadowToast.reset();
        pull.run();
        waitFor(() -> "数据获取失败!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterFailedLoadsAPullShowsTheAlbumsAndAFailedPullEndsSoTheNextLoadsThePageItMissed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.discoverBenner != null);
        // The server stops after the banner has loaded but before the find tab opens, so the tab's
        // first load fails.
        server.stop();
        // paid: the first load and a refresh fail; with the server back the next refresh shows the albums
        failedPull(() -> main.findViewById(R.id.rb_find).performClick());
        ViewGroup paidLayout = main.findViewById(R.id.find_left_refresh);
        failedPull(() -> pullDown(paidLayout));
        // A new instance replaces the field, so later stops and the tearDown act on the running
        // server.
        server = StubServer.start();
        // No toast is expected here, so the pull is made directly and its success shows in the
        // list count.
        pullDown(paidLayout);
        RecyclerView paid = main.findViewById(R.id.find_left_recycler);
        waitFor(() -> paid.getAdapter().getItemCount() == 3);

        // free: the first load fails, a refresh shows the albums
        server.stop();
        failedPull(() -> main.findViewById(R.id.rb_find_gratis).performClick());
        server = StubServer.start();
        ViewGroup freeLayout = main.findViewById(R.id.find_right_refresh);
        pullDown(freeLayout);
        RecyclerView free = main.findViewById(R.id.find_right_recycler);
        // The free tab's refresh after its failed first load brings page 1, with 10 albums.
        waitFor(() -> free.getAdapter() != null && free.getAdapter().getItemCount() == 10);
        // a failed load-more ends, the next one brings page 2; a failed refresh ends, the next one brings page 1
        server.stop();
        failedPull(() -> pullUp(freeLayout));
        server = StubServer.start();
        pullUp(freeLayout);
        // Reaching 14 after a failed load-more shows the page counter did not advance on the
        // failure.
        waitFor(() -> free.getAdapter().getItemCount() == 14);
        server.stop();
        failedPull(() -> pullDown(freeLayout));
        server = StubServer.start();
        pullDown(freeLayout);
        // The count falls back to 10, so a refresh replaces the list with page 1 rather than
        // appending to it.
        waitFor(() -> free.getAdapter().getItemCount() == 10);
    }
}
