/*
 * Shows a web page inside the app, with the window title and URL taken from the "name" and "url"
 * intent extras. JavaScript is switched on and the stored login token is sent in the API_KEY_ADL
 * header on the page load, so the server can tell who the signed-in user is. The back button just
 * closes the screen.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程兑换：以登录用户的身份打开兑换页
 */
public class DHMActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private WebView dhmWeb;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhm);
        actionBarView = (ActionBarView) findViewById(R.id.dhm_title);
        actionBarView.initActionBar(getIntent().getStringExtra("name"), null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dhmWeb = (WebView) findViewById(R.id.dhm_web);
        dhmWeb.getSettings().setJavaScriptEnabled(true);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("token", null));
        // The header map is passed only with this initial load request. The token in it is null if
        // none was saved.
        dhmWeb.loadUrl(getIntent().getStringExtra("url"), headerMap);
    }
}
