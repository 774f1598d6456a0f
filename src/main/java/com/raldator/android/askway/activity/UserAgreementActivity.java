/*
 * Shows the user agreement as a web page: onCreate inflates the layout, then initView makes the
 * action bar's back click finish the activity and points the WebView at the agreement article.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

public class UserAgreementActivity extends BaseActivity {

    private ActionBarView actionBarView;

    private WebView userAgreementWeb;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
    }

    private void initView() {
        actionBarView = findViewById(R.id.user_agreement_title);
        actionBarView.initActionBar(getResources().getString(R.string.user_agreement_title), null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.this.finish();
            }
        });

        userAgreementWeb = findViewById(R.id.user_agreement_web);
        userAgreementWeb.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy of the page, even an expired one, and
        // goes to the network only when nothing is cached, so a changed agreement can keep showing
        // the cached text.
        userAgreementWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        userAgreementWeb.loadUrl("http://203.0.113.10:8081/project/article.html?key=USER_AGREEMENT");
    }




}
