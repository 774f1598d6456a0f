/*
 * Drives a purchase from the album page to the pay screen and back, against a StubServer that is
 * started before each test and stopped after it. A logged-in user opens album 2 and taps buy. The
 * pay screen is built from the intent the album page started for a result. Paying is refused with
 * a toast until the server records a paid order; after that, the same button finishes the screen
 * with result 1001. That result is then delivered back to the album page, which must show the
 * album as bought.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.logIn;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumPayActivityTest {

    /**
     * A new server is started for each test, so a paid order recorded here is not seen by another
     * test.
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
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingFromTheAlbumPageIsRefusedWhileUnpaidAndAnswers1001OncePaid() {
        // The token comes from this server instance and is issued for the same phone number that
        // recordPaidOrder uses below, so the server links the order to this login.
        logIn(server.issueToken("13800000002"), 1002, "13800000002");
        Bundle album = new Bundle();
        album.putInt("id", 2);
        AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtras(album)).setup().get();
        // The details load asynchronously, so the page must show album 2's name before buy is
        // clicked.
        waitFor(() -> text(details, R.id.txt_details_name).equals("营销实战十讲"));
        details.findViewById(R.id.txt_details_buy).performClick();
        // The request code 600 is checked so that receiveResult at the end answers this same
        // request.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(600, started.requestCode);

        // The pay screen is built from the captured intent, so it gets exactly the extras the
        // album page passed.
        AlbumPayActivity pay = Robolectric.buildActivity(AlbumPayActivity.class, started.intent).setup().get();
        assertEquals("营销实战十讲", text(pay, R.id.txt_pay_album_name));
        assertEquals("共3集", text(pay, R.id.txt_pay_album_count));
        assertEquals("9.90元", text(pay, R.id.txt_pay_album_price));
        View button = pay.findViewById(R.id.btn_pay);
        assertEquals("订单未支付", toastAfter(button::performClick));
        assertFalse(pay.isFinishing());
        // No result has been set yet, so the check only rules out 1001 rather than expecting a
        // particular code.
        assertNotEquals(1001, shadowOf(pay).getResultCode());

        // Only the server state changes here; the same button on the same, unfinished screen is
        // clicked again.
        server.recordPaidOrder("13800000002", 2);
        assertEquals("支付成功", toastAfter(button::performClick));
        assertTrue(pay.isFinishing());
        assertEquals(1001, shadowOf(pay).getResultCode());
        Intent result = shadowOf(pay).getResultIntent();
        assertTrue(result.getBooleanExtra("paySuccess", false));
        assertEquals(2, result.getIntExtra("albumId", 0));

        // the album page takes the result and shows the album as bought
        shadowOf(details).receiveResult(started.intent, 1001, result);
        // The price label turns to 已购 only after the result is received, so the check polls until
        // it does.
        waitFor(() -> text(details, R.id.details_price).equals("已购"));
    }
}
