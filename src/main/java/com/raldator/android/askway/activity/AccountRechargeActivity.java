package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import org.json.JSONException;
import org.json.JSONObject;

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

    private void recharge() {
        String money = edtRechargeMoney.getText().toString().trim();
        try {
            Float.parseFloat(money);
        } catch (NumberFormatException e) {
            toastShort("请输入充值金额");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("money", money);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", 0).getString("token", null));
        HttpClientUtils.getInstance().sendPost("http://203.0.113.10:8081/project/api/recharge", map, headerMap,
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {
                                toastShort("充值成功");
                                finish();
                            } else {
                                toastShort(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            toastShort("充值失败");
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        if (serverCode == 403) {
                            toastShort("登录已过期请重新登录！");
                            CommonUtils.loginExit(AccountRechargeActivity.this);
                            startActivity(LoginActivity.class);
                            finish();
                        } else {
                            toastShort("充值失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        toastShort("充值失败");
                    }
                });
    }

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
