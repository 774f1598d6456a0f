/*
 * Starts the main screen against the stub server and opens three web destinations from its tabs:
 * the live block, the find tab's second banner and the agreement entry. For each, started() takes
 * the next intent the main screen queued and checks its target, and the test builds that screen
 * from the intent. The article page is also taken through a pause and resume to check that it
 * stays open.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The web pages: an article from a banner (X5 WebView), the user agreement, the live page handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The stub server's article address, expected both as the banner's url extra and as the URL
     * the page loads.
     */
    private static final String EVENT = "http://203.0.113.10:8081/project/article.html?key=EVENT";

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
     * Consumes the next start queued by from and fails unless it targets screen; the intent is
     * returned so the test can build that screen.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void articlesAgreementAndLivePageOpenFromTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // discoverBenner is a static field of MainActivity; the test waits until it has been
        // filled before using the tabs.
        waitFor(() -> MainActivity.discoverBenner != null);
        // the live block on the home tab: the live page goes to another app, and the screen closes
        main.findViewById(R.id.rl_video_interface).performClick();
        LiveBroadcastActivity live = Robolectric.buildActivity(LiveBroadcastActivity.class, started(main, LiveBroadcastActivity.class))
                .setup().get();
        // On setup the live screen at once starts an ACTION_VIEW intent for an outside web
        // address.
        Intent handedOver = shadowOf(live).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOver.getAction());
        assertTrue(handedOver.getData().toString().startsWith("https://i.snssdk.com/rogue/ugc/profile/"));
        assertTrue(live.isFinishing());

        // the find tab's second banner is an article
        main.findViewById(R.id.rb_find).performClick();
        // The first child of bannerView is the ViewPager that holds the banner pages.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.find_left_banner).findViewById(R.id.bannerView)).getChildAt(0);
        // Both pages must be present before index 1, the second banner, can be clicked.
        waitFor(() -> banner.getChildCount() == 2);
        banner.getChildAt(1).performClick();
        Intent article = started(main, WebViewActivity.class);
        assertEquals(EVENT, article.getStringExtra("url"));
        ActivityController<WebViewActivity> shown = Robolectric.buildActivity(WebViewActivity.class, article).setup();
        WebViewActivity page = shown.get();
        assertEquals("新学期活动", text(page.getWindow().getDecorView(), R.id.txt_title_name1));
        // The page uses the com.tencent.smtt WebView rather than android.webkit, so its URL is
        // read through that class's getUrl.
        assertEquals(EVENT, ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.web_webview)).getUrl());
        // another app (WeChat, to share it) comes to the front and goes: the page is still there
        shown.pause().stop().restart().resume();
        assertFalse(page.isFinishing());

        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.txt_my_agreement).performClick();
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, started(main, UserAgreementActivity.class))
                .setup().get();
        assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.txt_title_name));
        // The agreement uses the platform WebView, so Robolectric's shadow can report the last URL
        // loaded.
        assertEquals("http://203.0.113.10:8081/project/article.html?key=USER_AGREEMENT",
                shadowOf((WebView) agreement.findViewById(R.id.user_agreement_web)).getLastLoadedUrl());
    }
}
