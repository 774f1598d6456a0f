/*
 * Tests MainActivity's account paths under Robolectric against a StubServer that lives for one
 * test. Most tests go through openMain, which stores the first-run flag before building
 * MainActivity. The dialog test builds MainActivity without it and finds the first-run dialog.
 * Login is driven by building LoginActivity from the intent MainActivity queued, filling its two
 * fields and clicking the button. The resulting toast is read through toastAfter. The outcome is
 * checked in the ZBZKUserData preferences and on the My tab after a pause and resume. Each started
 * screen is read off the shadow's queue of started intents, one intent per click.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The account screens reached from MainActivity: the My tab and login, the redeem ad, the first-run dialog's links. */
@RunWith(RobolectricTestRunner.class)
public class MainAccountTest {

    private StubServer server;
    /**
     * The application context is used to read and write SharedPreferences directly, without going
     * through any screen.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<MainActivity> openMain() {
        // commit() writes synchronously, so the "ceshi" flag is stored before setup() runs
        // MainActivity's onCreate. The one test that skips this helper is the one that expects the
        // first-run dialog.
        app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putBoolean("ceshi", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * LoginActivity is built from the intent MainActivity queued, so extras such as "url" reach
     * it. The helper only fills the fields; each test clicks the button itself.
     */
    private LoginActivity logIn(Intent loginIntent, String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        return login;
    }

    @Test
    public void myTabLogsInThroughLoginShowsTheUserAndLogsOut() {
        // A paid order for album 2 is recorded for this user, so the My tab's bought list is
        // expected to hold one row after login.
        server.recordPaidOrder("13800000001", 2);
        ActivityController<MainActivity> main = openMain();
        main.get().findViewById(R.id.rb_my).performClick();
        TextView name = main.get().findViewById(R.id.txt_my_name);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        Intent loginIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        // Both fields start empty, so the checks below show the validation order: the mobile
        // number is checked first, then the password.
        LoginActivity login = logIn(loginIntent, "", "");
        View button = login.findViewById(R.id.btn_login);
        EditText mobile = login.findViewById(R.id.edt_login_mobile);
        EditText password = login.findViewById(R.id.edt_login_password);
        assertEquals("请输入手机号", toastAfter(button::performClick));
        mobile.setText("13800000003");
        assertEquals("请输入密码", toastAfter(button::performClick));
        // an account without a password: the server says so, and the link leads to setting one
        password.setText("123456");
        // The message for an account with no password set can only come from the server, since the
        // number and the password are both non-empty.
        assertEquals("该账号尚未设置密码，请先设置密码", toastAfter(button::performClick));
        login.findViewById(R.id.txt_set_password).performClick();
        Intent setPassword = shadowOf(login).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        // The set-password screen receives the typed mobile number in the "data" extra.
        assertEquals("13800000003", setPassword.getStringExtra("data"));
        mobile.setText("13800000001");
        password.setText("654321");
        assertEquals("密码错误", toastAfter(button::performClick));
        // A wrong password leaves LoginActivity open and stores no token.
        assertFalse(login.isFinishing());
        SharedPreferences user = app.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        assertNull(user.getString("token", null));

        password.setText("123456");
        assertEquals("登录成功", toastAfter(button::performClick));
        assertTrue(login.isFinishing());
        assertNotNull(user.getString("token", null));
        assertEquals(1001, user.getInt("uid", 0));
        assertEquals("13800000001", user.getString("mobile", null));
        assertEquals("问路用户", user.getString("userName", null));
        // getInt falls back to 0, so this passes whether "loginBk" is unset or stored as 0.
        assertEquals(0, app.getSharedPreferences("loginBk", Context.MODE_PRIVATE).getInt("loginBk", 0));

        // back on the tab: the user and the album bought (read with the new token)
        main.pause().resume();
        assertEquals("问路用户", name.getText().toString());
        RecyclerView bought = main.get().findViewById(R.id.my_buy_recycler);
        // The bought list loads asynchronously with the new token, so the test waits for its
        // single row.
        waitFor(() -> bought.getAdapter().getItemCount() == 1);
        main.get().findViewById(R.id.txt_my_password).performClick();
        // The change-password link on the My tab passes the logged-in mobile number as "data".
        assertEquals("13800000001", shadowOf(main.get()).getNextStartedActivity().getStringExtra("data"));

        // Logout is checked with no wait: the name label, the stored token and the bought list all
        // change within the click.
        main.get().findViewById(R.id.btn_login_exit).performClick();
        assertEquals("登录/注册", name.getText().toString());
        assertNull(user.getString("token", null));
        assertEquals(0, bought.getAdapter().getItemCount());
    }

    @Test
    public void redeemAdGoesThroughLoginThenOpensTheRedeemPageForTheUser() {
        ActivityController<MainActivity> main = openMain();
        View redeemAd = main.get().findViewById(R.id.bottomimg1);
        // The ad's click listener is attached some time after setup, so the test waits for it
        // before clicking.
        waitFor(redeemAd::hasOnClickListeners);
        redeemAd.performClick();
        Intent loginIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The URL carried by the login intent is kept to compare with the page opened after login.
        String url = loginIntent.getStringExtra("url");

        // A second account is used here, 13800000002 with password 654321.
        LoginActivity login = logIn(loginIntent, "13800000002", "654321");
        assertEquals("登录成功", toastAfter(login.findViewById(R.id.btn_login)::performClick));
        main.pause().resume();
        // On resume after a successful login, MainActivity starts WebViewActivity with the same
        // "url" the login intent carried.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));

        // Now that a token is stored, tapping the ad goes straight to DHMActivity with no login
        // screen.
        redeemAd.performClick();
        Intent redeem = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DHMActivity.class.getName(), redeem.getComponent().getClassName());
        DHMActivity page = Robolectric.buildActivity(DHMActivity.class, redeem).setup().get();
        assertEquals("课程兑换", ((TextView) page.findViewById(R.id.txt_title_name)).getText().toString());
        WebView web = page.findViewById(R.id.dhm_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebView's load carries the stored token in the API_KEY_ADL header.
        assertEquals(app.getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).getString("token", null),
                shadowOf(web).getLastAdditionalHttpHeaders().get("API_KEY_ADL"));
    }

    @Test
    public void firstRunDialogLinksOpenThePrivacyPolicyAndTheAgreement() {
        // Built without openMain, so the first-run flag is not stored and the first-run dialog is
        // shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView content = null;
        // The loop keeps the last shown dialog that contains a contenta view. If no dialog has
        // one, content stays null and getText throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.contenta) != null) {
                content = d.findViewById(R.id.contenta);
            }
        }
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text holds exactly two clickable links.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Each link is told apart by the text it covers: the privacy-policy link covers
            // "《隐私政策》", and the other link is taken as the user agreement.
            boolean privacy = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals("《隐私政策》");
            link.onClick(content);
            // Each link's onClick queues one intent, which is taken off the queue at once, so the
            // second pass through the loop reads its own intent.
            Yonghuxie page = Robolectric.buildActivity(Yonghuxie.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(privacy ? "隐私政策" : "用户协议", ((TextView) page.findViewById(R.id.txt_title_name)).getText().toString());
            assertEquals(app.getString(privacy ? R.string.privacy_policy_text : R.string.user_agreement_text),
                    ((TextView) page.findViewById(R.id.wenben)).getText().toString());
        }
    }
}
