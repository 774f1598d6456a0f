/*
 * Covers the first and a later start of MainActivity against a StubServer. On the first start,
 * 我知道了 dismisses the privacy dialog and the update dialog can be put off. Each tab then shows only
 * its own fragment. A second instance shows no privacy dialog but offers the update again. Its
 * confirm button downloads the apk and starts a view intent for it through the app's FileProvider.
 * Dialogs are found through ShadowDialog by a view id they contain.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.waitFor;
import static com.raldator.android.askway.AppTestSupport.waitWhileTimeGoesOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first start: the privacy dialog, the four tabs, the version check and the update's install. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shown dialog holding a view with this id, or null. */
    private static Dialog shown(int id) {
        // ShadowDialog keeps every dialog shown since the last reset, so dismissed dialogs are
        // skipped. The first match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void iKnowKeepsThePrivacyDialogAwayTheTabsSwitchAndTheUpdateIsOfferedAndInstalled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If the privacy dialog was not shown, privacy is null and the click below throws.
        Dialog privacy = shown(R.id.iknow);
        privacy.findViewById(R.id.iknow).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(main.isFinishing());

        // the stand-in has version 1.1.0 (code 2) for this 1.0 (code 1): the update dialog, which can be put off
        waitFor(() -> shown(R.id.version_title) != null);
        Dialog update = shown(R.id.version_title);
        assertEquals("发现新版本 1.1.0", ((TextView) update.findViewById(R.id.version_title)).getText().toString());
        assertEquals("1. 新增专辑评论\n2. 修复已知问题", ((TextView) update.findViewById(R.id.updata_context_text)).getText().toString());
        // Cancel dismisses the update dialog without downloading anything.
        update.findViewById(R.id.cancel_btn).performClick();
        assertFalse(update.isShowing());

        FragmentManager fragments = main.getSupportFragmentManager();
        int[] tabs = {R.id.rb_lecture, R.id.rb_find, R.id.rb_my, R.id.rb_home};
        String[] tags = {"LectureFragment", "FindFragment", "MyFragment", "HomeFragmentV2"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            for (String tag : tags) {
                Fragment f = fragments.findFragmentByTag(tag);
                // The tag is the assertion message, so a failure names the fragment that was
                // wrongly shown or hidden. The home tab comes last, after every other tab has been
                // created.
                assertEquals(tag, tag.equals(tags[i]), f != null && f.isVisible());
            }
        }

        // the next start: no privacy dialog, the update offered again
        ShadowDialog.reset();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(R.id.version_title) != null);
        // No privacy dialog on the second start shows the 我知道了 choice was saved.
        assertNull(shown(R.id.iknow));
        assertTrue(shown(R.id.version_title).isShowing());

        // 立即更新: the apk is downloaded, then handed to the installer through the app's FileProvider
        shadowOf(next).clearNextStartedActivities();
        shown(R.id.version_title).findViewById(R.id.commit).performClick();
        // The apk download finishes asynchronously, so the wait lasts until an activity has been
        // started.
        waitWhileTimeGoesOn(() -> shadowOf(next).peekNextStartedActivity() != null);
        Intent install = shadowOf(next).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is exposed as a content URI under the app's FileProvider authority, in its apk
        // path.
        assertEquals("content://com.raldator.android.askway.fileprovider/apk/shangdaowenlu.apk", install.getData().toString());
    }
}
