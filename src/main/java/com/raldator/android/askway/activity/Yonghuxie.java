/*
 * Shows either the user agreement or the privacy policy on one data-bound screen. The "data" extra
 * picks which one, and both the title and the body text come from string resources. Only "2"
 * selects the privacy policy; any other value, including a missing extra, shows the user
 * agreement.
 */
package com.raldator.android.askway.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.databinding.ActivityYonghuxieBinding;

/**
 * 用户协议（data = "1"）或隐私政策（data = "2"）
 */
public class Yonghuxie extends BaseActivity {

    private ActivityYonghuxieBinding binding;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil calls the activity's setContentView(int), so the base class still adds
        // and colors its status bar view. The views with ids are then reachable as fields of the
        // binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_yonghuxie);
        boolean isPrivacy = "2".equals(getIntent().getStringExtra("data"));
        String title = getResources().getString(isPrivacy ? R.string.privacy_policy_title : R.string.user_agreement_title);
        binding.myBuyTitle.initActionBar(title, null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.wenben.setText(isPrivacy ? R.string.privacy_policy_text : R.string.user_agreement_text);
    }
}
