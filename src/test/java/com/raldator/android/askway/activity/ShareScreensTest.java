/*
 * Checks two screens built straight from an intent. WXEntryActivity should close itself and
 * broadcast WeChat's answer under the action held in its static DYNAMICACTION field.
 * GenerationQRCodeActivity, when given an empty albumPath, should hide its picture and show its
 * placeholder text.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.weChatAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.raldator.android.askway.R;
import com.raldator.android.askway.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    @Test
    public void weChatResponseIsBroadcastToTheSharingScreen() {
        // DYNAMICACTION is static, so it has to be set before the activity is built; the broadcast
        // checked below is expected to carry this same value as its action.
        WXEntryActivity.DYNAMICACTION = "AlbumGoodsActivity";
        // WeChat answers a share (here: cancelled)
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2)).setup().get();
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Robolectric records every broadcast sent in the application, and the entry's answer is
        // expected to be the most recent one.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("AlbumGoodsActivity", last.getAction());
        // The default of 1 differs from the expected -2, so a missing extra fails the check
        // instead of passing by chance.
        assertEquals(-2, last.getIntExtra("wechatResult", 1));
    }

    @Test
    public void posterScreenSaysSoWhenThereIsNoPoster() {
        Intent intent = new Intent().putExtra("albumPath", "").putExtra("albumId", 3);
        GenerationQRCodeActivity poster = Robolectric.buildActivity(GenerationQRCodeActivity.class, intent).setup().get();
        assertEquals(View.GONE, poster.findViewById(R.id.img_qr_code).getVisibility());
        assertEquals(View.VISIBLE, poster.findViewById(R.id.txt_qr_code_none).getVisibility());
    }
}
