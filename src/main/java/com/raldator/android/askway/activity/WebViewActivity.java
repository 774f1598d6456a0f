/*
 * Displays either a URL or raw HTML passed in the launching Intent inside an SDK WebView, with a
 * share button that opens a WeChat share dialog. onCreate creates the WeChat API handle, inflates
 * the layout, loads content through getParamMethod, builds the share data from the same extras and
 * registers ViewChangeReceiver. onDestroy unregisters the receiver and destroys the WebView. The
 * receiver turns a share result broadcast into a toast, and onKeyDown steps back through page
 * history before closing the activity.
 */
package com.raldator.android.askway.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.SdShareData;
import com.raldator.android.askway.view.ActionBarView;
import com.raldator.android.askway.view.ShowShareFriendDialog;

public class WebViewActivity extends BaseActivity {
    private WebView webview;
    private ImageView relLay_webv_back;
    private TextView txt_web_title;
    private SdShareData shareData;

    private IWXAPI api;
    private ShowShareFriendDialog shareFriendDialog;
    private ViewChangeReceiver viewChangeReceiver;

    /**
     * The same value is passed to the share dialog as its action and registered as a receiver
     * filter action, so a share result broadcast under it reaches ViewChangeReceiver; both uses
     * must keep the same string.
     */
    private static final String WECHAT_ACTION = "AlbumDetailsActivity";
    /**
     * Given to the action bar in getParamMethod; only a click on img_back closes the activity, and
     * other view ids are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (v.getId() == R.id.img_back) {
                WebViewActivity.this.finish();
            }
        }
    };

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The WeChat API handle is created first because it is passed to the share dialog
        // constructed further down.
        api= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        super.onCreate(savedInstanceState);
        //不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_view);
        webview = (WebView) findViewById(R.id.web_webview);
        // getParamMethod uses webview, so the WebView must be looked up before this call.
        getParamMethod();

        Intent intent =getIntent();
        String name=intent.getStringExtra("name");
        String url=intent.getStringExtra("url");

        Log.e("shareinfo",url+" name");
        // The share payload reuses the name and url extras, and name+"" turns a missing name into
        // the text null.
        shareData=new SdShareData();
        shareData.setShareUrl(url);
        shareData.setShareTitle("商道问路分享");
        shareData.setShareContent(name+"");
        shareData.setShareGainMoney("0.0");
        shareData.setShareImage("http://share-host.example:83/upload/images/sdlogo.png");

        shareFriendDialog =new ShowShareFriendDialog(this,shareData,api,1);

        viewChangeReceiver =new ViewChangeReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("AlbumDetailsActivity.sub_change");
        intentFilter.addAction("AlbumDetailsActivity.buy_change");
        intentFilter.addAction(WECHAT_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(viewChangeReceiver,intentFilter);
        ImageView img_back1 = (ImageView)findViewById(R.id.img_back1);
        img_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        TextView txt_title_name1 = (TextView)findViewById(R.id.txt_title_name1);
        txt_title_name1.setText(name);

        ImageView img_right = (ImageView)findViewById(R.id.img_right1);
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareFriendDialog!=null){
                    shareFriendDialog.showDialog(WECHAT_ACTION,"",1);
                }
            }
        });
        // 特殊处理 当title名含有提现
        if (name.contains("提现")){
            img_right.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered and the WebView destroyed before super.onDestroy runs.
        unregisterReceiver(viewChangeReceiver);
        webview.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applied only on the URL path of getParamMethod, so HTML passed directly renders with default
     * settings. LOAD_NO_CACHE makes each load go to the network, and wide viewport with overview
     * mode fits wide pages to the screen width.
     */
    public void viewInit() {

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(true); //设置可以访问文件
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setSaveFormData(false);

        //设置自适应屏幕，两者合用
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //自适应屏幕
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDisplayZoomControls(false);//不显示缩放控件
        webview.getSettings().setLoadsImagesAutomatically(true); //设置自动加载图片
        webview.getSettings().setLoadWithOverviewMode(true);//设置适应屏幕
    }

    /**
     * 获得从父类传过来的参数
     */
    public void getParamMethod() {

        // name becomes the action bar title, and an html extra, when present, takes priority over
        // url.
        Intent intent =getIntent();
        String name=intent.getStringExtra("name");
        String url=intent.getStringExtra("url");

        ActionBarView actionBarView=findViewById(R.id.generation_qr_code_title);
        actionBarView.initActionBar(name+"",null,0,-1,-1,onClickListener);

        if(getIntent().getStringExtra("html") != null){
            getIntent().getStringExtra("html");

            // A null base URL leaves relative links and resources inside the HTML with no base to
            // resolve against.
            webview.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
        }else{
            viewInit();
            webview.loadUrl(url);
        }
    }

    private void loadWebView(String url) {//加载网页
        webview.getSettings();
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击后退返回上一个页面
        // Back first walks the WebView history and consumes the key; with no history left the
        // activity finishes and the event still goes to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else {
                WebViewActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ViewChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("AlbumDetailsActivity.sub_change")){
                boolean result=intent.getBooleanExtra("isSub",false);
            }
            if (intent.getAction().equals(WECHAT_ACTION)){
                // A missing wechatResult extra defaults to 1, which matches no case and shows the
                // unknown-error text; for example -2 maps to errcode_cancel.
                int wechatResult=intent.getIntExtra("wechatResult",1);

                int result = 0;
                switch (wechatResult) {
                    case 0:
                        result = R.string.errcode_success;
                        break;
                    case -2:
                        result = R.string.errcode_cancel;
                        break;
                    case -4:
                        result = R.string.errcode_deny;
                        break;
                    case -5:
                        result = R.string.errcode_unsupported;
                        break;
                    default:
                        result = R.string.errcode_unknown;
                        break;
                }
                // makeText receives a string resource id here, so every branch of the switch must
                // assign one.
                Toast.makeText(WebViewActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
