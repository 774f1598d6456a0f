/*
 * Logs in a stub-server user before each test and follows two money screens from the screen that
 * opens them: wallet to recharge, and earnings to withdrawal. Each test first checks the refusal
 * made on the screen itself, then the refusal toast shown for a valid amount, and then that the
 * screen stays open.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.logIn;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/** Top-up from the wallet and withdrawal from the earnings: refused on the screen, then by the server. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The token is issued by the stub server for this phone number and is used together with
        // user id 1001.
        logIn(server.issueToken("13800000001"), 1001, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a TextView's text by id; an id that is not a TextView fails with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rechargeFromTheWalletRefusesAnEmptyAmountThenShowsTheServersRefusal() {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.btn_recharge).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        AccountRechargeActivity recharge = Robolectric.buildActivity(AccountRechargeActivity.class, intent).setup().get();
        View button = recharge.findViewById(R.id.btn_recharge_submit);
        // An empty amount is refused on the screen before anything else happens.
        assertEquals("请输入充值金额", toastAfter(button::performClick));
        ((EditText) recharge.findViewById(R.id.edt_recharge_money)).setText("50");
        // "50" passes the screen's own check, so the toast now shown is the server's refusal.
        assertEquals("暂不支持在线充值", toastAfter(button::performClick));
        // A refused recharge leaves the screen open.
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void withdrawalFromTheEarningsRefusesMoreThanAvailableThenShowsTheServersRefusal() {
        MyEarnActivity earn = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        // Waits until the earnings total has been filled in, so the withdrawal screen is opened
        // with the loaded amounts.
        waitFor(() -> !text(earn, R.id.txt_count_earn).isEmpty());
        earn.findViewById(R.id.txt_right).performClick();
        Intent intent = shadowOf(earn).getNextStartedActivity();
        TiXianActivity tiXian = Robolectric.buildActivity(TiXianActivity.class, intent).setup().get();
        // The available amount, 40.50, reaches the withdrawal screen.
        assertEquals("可提现金额：40.50元", text(tiXian, R.id.txt_keyong));
        View button = tiXian.findViewById(R.id.btn_tixian);
        EditText money = tiXian.findViewById(R.id.edt_tixian_money);
        // 40.51 is one cent more than the 40.50 available, so the screen refuses it.
        money.setText("40.51");
        assertEquals("提现金额不能大于可提现金额", toastAfter(button::performClick));
        // 40.5 equals the available amount, so the screen lets it through and the refusal comes
        // from the server.
        money.setText("40.5");
        assertEquals("暂不支持提现", toastAfter(button::performClick));
        assertFalse(tiXian.isFinishing());
    }
}
