/*
 * Tests MainActivity's lecture tab under Robolectric, with a StubServer started before each test
 * and stopped after it. The first test starts logged out and checks which activity the prompt
 * button and the two shortcut icons start. It then records subscriptions, logs in and pauses and
 * resumes the controller, and follows the subscription list and the recommended list through their
 * pages. The second test logs in before MainActivity is built. It then runs each list through
 * failed and then working load-mores and refreshes. The helper changes the process-wide
 * http.proxyPort property, so each set, pull and reset must stay in that order.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lecture tab: subscriptions (login prompt, then the user's, paged), recommended albums, history and downloads. */
@RunWith(RobolectricTestRunner.class)
public class LectureTabTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no recorded subscription or token
     * outlives a test.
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

    /**
     * getNextStartedActivity takes the oldest queued intent off the shadow's queue, so each call
     * must follow exactly one click that starts an activity. A click that starts nothing would
     * leave a null intent here and throw.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void subscriptionsAskForLoginThenPageAndComeBackAtPageOneAndRecommendedAlbumsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The test waits until MainActivity's static listenBenner is set before it clicks any tab.
        waitFor(() -> MainActivity.listenBenner != null);
        main.findViewById(R.id.rb_lecture).performClick();
        View prompt = main.findViewById(R.id.ll_lecture_left);
        // Before any login, the tab shows this prompt. It is expected to be GONE once the
        // logged-in list loads.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        main.findViewById(R.id.btn_lecture_left).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
        main.findViewById(R.id.img_lecture_history).performClick();
        assertEquals(PlayHistoryActivity.class.getName(), started(main));
        main.findViewById(R.id.img_lecture_download).performClick();
        assertEquals(MyDownload.class.getName(), started(main));

        // logged in with 12 subscriptions (the newest first): 10, then 2 more on load-more
        for (int id = 2; id <= 12; id++) {
            // Every row is recorded for the same mobile number the token below is issued for, so
            // the list loaded after login is this user's.
            server.recordSubscription("13800000001", id);
        }
        logIn(server.issueToken("13800000001"), 1001, "13800000001");
        // The test relies on this pause and resume to make the tab pick up the new login; nothing
        // else is done between logIn and the wait.
        controller.pause().resume();
        RecyclerView subs = main.findViewById(R.id.lecture_left_recycler);
        waitFor(() -> subs.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, prompt.getVisibility());
        // The scroll is 1 << 20 = 1,048,576 pixels, far past the end of ten rows, so the list
        // reaches its bottom and asks for the next page.
        subs.scrollBy(0, 1 << 20);
        waitFor(() -> subs.getAdapter().getItemCount() == 12);
        // The list is scrolled to the last row first so that position 11 has a bound view for
        // item() to read.
        subs.scrollToPosition(11);
        assertEquals("管理者的第一课", text(item(subs, 11), R.id.txt_lecture_right_name));
        // back on the tab: the first page again
        controller.pause().resume();
        // After a second pause and resume the list is back to 10 rows, not the 12 it held, so the
        // resumed tab reloads from page one.
        waitFor(() -> subs.getAdapter().getItemCount() == 10);
        subs.scrollToPosition(0);
        item(subs, 0).findViewById(R.id.ll_lecture).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
        // Row 0 is the newest subscription, which the test expects to be album id 12, the highest
        // id recorded above.
        assertEquals(12, album.getExtras().getInt("id"));

        // recommended: the best rated first, then the rest on load-more
        main.findViewById(R.id.rb_lecture_recommend).performClick();
        RecyclerView albums = main.findViewById(R.id.lecture_right_recycler);
        waitFor(() -> albums.getAdapter().getItemCount() == 10);
        assertEquals("管理者的第一课", text(item(albums, 0), R.id.txt_lecture_right_name));
        assertEquals("营销实战十讲", text(item(albums, 1), R.id.txt_lecture_right_name));
        // Pulling up on the right-hand refresh layout asks for the second page, which takes the
        // list from 10 to 17 albums.
        pullUp((ViewGroup) main.findViewById(R.id.lecture_right_refresh));
        waitFor(() -> albums.getAdapter().getItemCount() == 17);
        item(albums, 1).findViewById(R.id.ll_lecture).performClick();
        // Row 1 of the recommended list is expected to open album id 2.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getExtras().getInt("id"));
    }


    @Test
    public void aFailedLoadMoreOrRefreshEndsAndTheNextOnesLoadThePageItMissedThenPageOne() throws Exception {
        // Here the subscriptions and the login are in place before buildActivity, so the tab's
        // first load already returns the user's 10 rows without a pause and resume.
        for (int id = 2; id <= 12; id++) {
            server.recordSubscription("13800000001", id);
        }
        logIn(server.issueToken("13800000001"), 1001, "13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MainActivity.listenBenner != null);
        main.findViewById(R.id.rb_lecture).performClick();
        RecyclerView subs = main.findViewById(R.id.lecture_left_recycler);
        waitFor(() -> subs.getAdapter().getItemCount() == 10);
        main.findViewById(R.id.rb_lecture_recommend).performClick();
        RecyclerView albums = main.findViewById(R.id.lecture_right_recycler);
        waitFor(() -> albums.getAdapter().getItemCount() == 10);
        // Each list has its own refresh layout and its own total: 17 recommended albums and 12
        // subscriptions.
        failALoadMoreAndARefreshThenLoadAgain(main.findViewById(R.id.lecture_right_refresh), albums, 17);
        // The subscribe radio button brings the left list back into view before its layout is
        // pulled.
        main.findViewById(R.id.rb_lecture_subscribe).performClick();
        failALoadMoreAndARefreshThenLoadAgain(main.findViewById(R.id.lecture_left_refresh), subs, 12);
    }

    /** A load-more fails (the proxy setting points nowhere) and ends, the next one brings page 2 (all the rows);
     *  a refresh fails and ends, the next one brings page 1 again. */
    private void failALoadMoreAndARefreshThenLoadAgain(ViewGroup layout, RecyclerView list, int all) {
        // With the proxy port set to 1, the next request goes nowhere. toastAfter is used to wait
        // for the toast the failed pull raises.
        System.setProperty("http.proxyPort", "1");
        toastAfter(() -> pullUp(layout));
        // Pointing the proxy port back at the stub server's port lets the following pull reach the
        // server again.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        pullUp(layout);
        // The list reaching the full total shows that the retried load-more asked for page 2 again
        // rather than skipping past it.
        waitFor(() -> list.getAdapter().getItemCount() == all);
        System.setProperty("http.proxyPort", "1");
        // The same failure is repeated for a refresh, which starts from a list that already holds
        // every row.
        toastAfter(() -> pullDown(layout));
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        pullDown(layout);
        // Back to 10 rows means the successful refresh replaced the list with page one instead of
        // appending to it.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }
}
