/*
 * Tests SearchActivity opened from the home tab's search box. It uses a StubServer, a reset
 * history database helper and a stored first-run flag. The test fills and clears the search box
 * and clicks search and keyword buttons, then checks which of the start page, the result list and
 * the no-results view is visible. tags() reads keyword rows as comma-joined text for comparison.
 * The server is stopped and started again in the middle of the test to make paging requests fail.
 * The history is cleared, and then a second SearchActivity built from the same intent shows that
 * the clearing was stored.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.pullDown;
import static com.raldator.android.askway.AppTestSupport.pullUp;
import static com.raldator.android.askway.AppTestSupport.spinning;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.db.HistoryDBHelper;
import com.raldator.android.askway.stub.StubServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Search from the home tab: hot keywords, history, results with paging, no results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // the history database helper is kept for the process; each test has a new app
        Field instance = HistoryDBHelper.class.getDeclaredField("historyDBHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
                .putBoolean("ceshi", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each child is cast to TextView and their texts are joined with commas, with no comma before
     * the first; children "a" and "b" give "a,b".
     */
    private static String tags(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            s.append(i == 0 ? "" : ",").append(((TextView) group.getChildAt(i)).getText());
        }
        return s.toString();
    }


    @Test
    public void aSearchListsTheMatchingAlbumsPageByPageAndIsKeptInTheHistoryUntilCleared() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_search).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ViewGroup hot = search.findViewById(R.id.hot_tag_group);
        ViewGroup history = search.findViewById(R.id.history_tag_group);
        View historyBlock = search.findViewById(R.id.serach);
        View results = search.findViewById(R.id.inc_search_result);
        View noResults = search.findViewById(R.id.no_search_results);
        EditText word = search.findViewById(R.id.edt_search);
        View button = search.findViewById(R.id.txt_search);
        // the user taps into the box (Robolectric's activity reports the focused view only when told)
        word.requestFocus();
        // requestFocus alone is not enough here; the shadow is also told which view is focused.
        shadowOf(search).setCurrentFocus(word);
        waitFor(() -> hot.getChildCount() > 0);
        // The five hot keywords arrive in this order, so child 2 below is "沟通".
        assertEquals("管理,营销,沟通,效率,领导力", tags(hot));
        assertEquals(View.GONE, historyBlock.getVisibility());

        // an empty word is refused: nothing searched, nothing kept
        button.performClick();
        // With an empty word the start page stays in place and no result list is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_scroll).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, history.getChildCount());

        // a hot keyword: 12 albums, 10 on the first page, the rest on load-more
        hot.getChildAt(2).performClick();
        assertEquals("沟通", word.getText().toString());
        RecyclerView list = search.findViewById(R.id.search_result_recycler);
        // The adapter is only set once results arrive, so the wait also checks that it is not null
        // before counting rows.
        waitFor(() -> results.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(View.GONE, noResults.getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("高效沟通的艺术", text(item(list, 0), R.id.txt_lecture_right_name));
        // with the server away a refresh fails and ends, then a load-more, its page counter back: the next brings the rest
        ViewGroup refresh = search.findViewById(R.id.search_result_refresh);
        // With the server stopped, both the refresh and the load-more below fail, and each is
        // waited out until the refresh layout stops spinning.
        server.stop();
        pullDown(refresh);
        waitFor(() -> !spinning(refresh));
        pullUp(refresh);
        waitFor(() -> !spinning(refresh));
        // The new server is stored in the field, so tearDown stops it rather than the one already
        // stopped.
        server = StubServer.start();
        pullUp(refresh);
        // Reaching 12, not more, shows that the retried load-more asked for page 2 again.
        waitFor(() -> list.getAdapter().getItemCount() == 12);

        // back to the start page: the history now shows the word
        word.setText("");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, historyBlock.getVisibility());
        assertEquals("沟通", tags(history));

        word.setText("不存在的课程");
        button.performClick();
        waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        word.setText("");
        // The newest word is listed first.
        assertEquals("不存在的课程,沟通", tags(history));

        search.findViewById(R.id.txt_search_empty).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The history is removed only once the positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getChildCount() == 0);
        // The second activity is built from the same intent as the first. Its history block is
        // hidden, so the clearing was saved, not only reflected in the first screen.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.serach).getVisibility());
    }
}
