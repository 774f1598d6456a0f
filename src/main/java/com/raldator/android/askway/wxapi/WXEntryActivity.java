/*
 * Receives WeChat SDK callbacks, sends the response's error code as a broadcast using the action
 * stored in DYNAMICACTION, then closes.
 */
package com.raldator.android.askway.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：把分享结果广播给发起分享的页面（DYNAMICACTION）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static and writable from anywhere, so the response is broadcast under whatever value was set
     * last before the response arrives.
     */
    public static String DYNAMICACTION;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // When the intent is not one the SDK can handle, the activity has nothing to show and
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this activity is reused for a new callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(DYNAMICACTION);
        // Receivers read the result as an int under the extra key wechatResult.
        intent.putExtra("wechatResult", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
