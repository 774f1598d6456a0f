/*
 * Lets the logged-in user top up their account. The amount typed in the field is checked to be a
 * number and then posted through the base class's authenticated request, and the screen closes
 * once the server reports success. One click listener serves both the action bar's back button and
 * the submit button, and it chooses the action by view id.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 帐户充值
 */
public class AccountRechargeActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private EditText edtRechargeMoney;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        actionBarView = (ActionBarView) findViewById(R.id.account_recharge_title);
        actionBarView.initActionBar("帐户充值", null, 0, -1, -1, onClickListener);
        edtRechargeMoney = (EditText) findViewById(R.id.edt_recharge_money);
        findViewById(R.id.btn_recharge_submit).setOnClickListener(onClickListener);
    }

    /**
     * The error toasts and the expired-login path come from postUserRequest; only the number check
     * is done here.
     */
    private void recharge() {
        String money = edtRechargeMoney.getText().toString().trim();
        try {
            // Parsing is used only as a check, and the trimmed text is sent exactly as typed. For
            // example, "12.5" is sent as "12.5", while an empty field or "abc" throws, shows the
            // prompt and sends nothing.
            Float.parseFloat(money);
        } catch (NumberFormatException e) {
            toastShort("请输入充值金额");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("money", money);
        postUserRequest("http://203.0.113.10:8081/project/api/recharge", map, "充值失败", new Runnable() {
            @Override
            public void run() {
                toastShort("充值成功");
                finish();
            }
        });
    }

    /**
     * Shared by the action bar and the submit button; clicks from any other view id are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.btn_recharge_submit:
                    recharge();
                    break;
                default:
                    break;
            }
        }
    };
}
