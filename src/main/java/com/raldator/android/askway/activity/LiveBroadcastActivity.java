/*
 * Shows a live-broadcast screen that wires a header with back and share buttons, then immediately
 * opens a fixed web address in another app through a VIEW intent and finishes itself. onCreate
 * builds the WeChat SDK handle and share data, and hands both to the share dialog. It then
 * registers a receiver for three actions derived from one constant. When a plain share-result
 * broadcast arrives, the receiver maps its code to a string resource and shows it as a toast.
 * onDestroy unregisters that receiver and tears down the web view.
 */
package com.raldator.android.askway.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.SdShareData;
import com.raldator.android.askway.view.ActionBarView;
import com.raldator.android.askway.view.ShowShareFriendDialog;

public class LiveBroadcastActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private TextView txt_title_name;
    /**
     * Created in onCreate and used here only by passing it to the share dialog.
     */
    private IWXAPI api;
    private SdShareData shareData;
    private ShowShareFriendDialog shareFriendDialog;
    private ViewChangeReceiver viewChangeReceiver;
    private WebView webLiveBroadcast;
    /**
     * Both the receiver's filter and the dialog's showDialog call use this value, so changing it
     * changes which broadcasts this screen handles.
     */
    private static final String WECHAT_ACTION = "AlbumDetailsActivity";

    @Override
    protected void setStatusBarColor(View view) {
        // Hook from BaseActivity that paints the given status bar view transparent.
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_broadcast);

        initView();
        //微信分享
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //输入要分享的地址连接
        shareData = new SdShareData();
        // All share fields are set before the dialog is built, because the dialog receives this
        // object in its constructor.
        shareData.setShareUrl("http://askway-share.example:8081/project/video.html");
        shareData.setShareTitle("直播");
        shareData.setShareContent("中国危机管理教学第一人 王立 教授");
        shareData.setShareGainMoney("0.0");
        shareData.setShareImage("http://askway-share.example:83/upload/images/sdlogo.png");
        // Must come after api and shareData are assigned, since both are passed in here.
        shareFriendDialog = new ShowShareFriendDialog(LiveBroadcastActivity.this, shareData, api);
        //接受广播
        viewChangeReceiver = new ViewChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WECHAT_ACTION + ".sub_change");
        filter.addAction(WECHAT_ACTION + ".buy_change");
        filter.addAction(WECHAT_ACTION);
        // This still runs even though initView has already called finish(), because finish() does
        // not stop onCreate. onDestroy's unregisterReceiver relies on this registration having
        // happened.
        registerReceiver(viewChangeReceiver, filter);

    }

    private void initView() {
        //头部
        actionBarView = (ActionBarView) findViewById(R.id.live_head_title);
        // Back clicks coming from the action bar are routed to onClickListener below.
        actionBarView.initActionBar(this.getResources().getString(R.string.live), null, 0, -1, -1, onClickListener);
        ImageView img_back = (ImageView) findViewById(R.id.img_back1);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title_name = (TextView) findViewById(R.id.txt_title_name1);
        txt_title_name.setText(LiveBroadcastActivity.this.getResources().getString(R.string.live));
        ImageView img_right = (ImageView) findViewById(R.id.img_right1);
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click before onCreate has built the dialog.
                if (shareFriendDialog != null)
                    shareFriendDialog.showDialog(WECHAT_ACTION);
            }
        });
        SharedPreferences sp = this.getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        sp.getString("userName", "");

        webLiveBroadcast = (WebView) findViewById(R.id.web_live_broadcast);
        // 在外部应用中打开直播主页并关闭当前页面
        Intent intent = new Intent();
        // Any installed app that can view this URI handles it; if none can, startActivity throws
        // ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://i.snssdk.com/rogue/ugc/profile/?version_code=7.4.5&version_name=70405&user_id=10000000000&media_id=1000000000000000&request_source=1&active_tab=dongtai&device_id=65&app_name=news_article&tt_from=weixin&utm_source=weixin&utm_medium=toutiao_ios&utm_campaign=client_share&wxshare_count=1");
        intent.setData(content_url);
        startActivity(intent);
        // Closes this screen right after handing off, so returning from the other app does not
        // land here.
        finish();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(viewChangeReceiver);
        if (webLiveBroadcast != null) {
            webLiveBroadcast.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webLiveBroadcast.clearHistory();
            ((ViewGroup) webLiveBroadcast.getParent()).removeView(webLiveBroadcast);
            webLiveBroadcast.destroy();
            webLiveBroadcast = null;
        }
        super.onDestroy();
    }

    /**
     * Only R.id.img_back finishes the screen; any other id falls through to default and does
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    //================ 广播接收器  ===============

    private class ViewChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //专辑收藏广播接收器界面
            if (intent.getAction().equals(WECHAT_ACTION + ".sub_change")) {
                intent.getBooleanExtra("isSub", false);
            }
            //接收微信分享广播界面
            if (intent.getAction().equals(WECHAT_ACTION)) {
                // When the extra is missing, the value is 1, which equals none of the four listed
                // codes, so the toast shows the unknown message.
                int wechatresult = intent.getIntExtra("wechatResult", 1);
                String result = "";
                switch (wechatresult) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = LiveBroadcastActivity.this.getResources().getString(R.string.errcode_success);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = LiveBroadcastActivity.this.getResources().getString(R.string.errcode_cancel);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = LiveBroadcastActivity.this.getResources().getString(R.string.errcode_deny);
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        result = LiveBroadcastActivity.this.getResources().getString(R.string.errcode_unsupported);
                        break;
                    default:
                        result = LiveBroadcastActivity.this.getResources().getString(R.string
                                .errcode_unknown);
                        break;
                }
                Toast.makeText(LiveBroadcastActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
