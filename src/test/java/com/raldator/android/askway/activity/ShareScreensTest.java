package com.raldator.android.askway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldator.android.askway.R;
import com.raldator.android.askway.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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
        WXEntryActivity.DYNAMICACTION = "AlbumGoodsActivity";
        // WeChat answers a share (here: cancelled) by starting the entry with the response, checksummed by the SDK
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent fromWeChat = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("AlbumGoodsActivity", last.getAction());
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
