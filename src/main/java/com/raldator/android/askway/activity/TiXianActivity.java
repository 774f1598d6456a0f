/*
 * Lets the user request a withdrawal of at most the available amount, which is passed in as the
 * "keyong" float extra. withdraw checks the typed amount against zero and against that limit. It
 * then hands the raw text to BaseActivity's postUserRequest, together with the withdraw endpoint,
 * a failure message and a Runnable that shows a toast and closes the screen.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现：最多提现可用收益 keyong
 */
public class TiXianActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private TextView txtKeyong;
    private EditText edtTixianMoney;
    private float keyong;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian);
        actionBarView = (ActionBarView) findViewById(R.id.ti_xian_title);
        actionBarView.initActionBar("提现", null, 0, -1, -1, onClickListener);
        // A missing extra gives 0, and then every positive amount fails the limit check.
        keyong = getIntent().getFloatExtra("keyong", 0);
        txtKeyong = (TextView) findViewById(R.id.txt_keyong);
        // Two fixed decimals, so 12.5 shows as 12.50.
        txtKeyong.setText("可提现金额：" + new DecimalFormat("0.00").format(keyong) + getResources().getString(R.string.boutique_money));
        edtTixianMoney = (EditText) findViewById(R.id.edt_tixian_money);
        findViewById(R.id.btn_tixian).setOnClickListener(onClickListener);
    }

    private void withdraw() {
        String money = edtTixianMoney.getText().toString().trim();
        try {
            // Written as a negated comparison so that NaN (from the input "NaN") is rejected along
            // with 0 and negatives. Empty or non-numeric text throws and reaches the catch.
            if (!(Float.parseFloat(money) > 0)) {//提现金额须大于0
                toastShort("请输入提现金额");
                return;
            }
            // The limit is inclusive: with keyong 12.5, "12.50" passes and "12.51" is refused.
            if (Float.parseFloat(money) > keyong) {
                toastShort("提现金额不能大于可提现金额");
                return;
            }
        } catch (NumberFormatException e) {
            toastShort("请输入提现金额");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The trimmed text is sent as typed, not the parsed float, so "5.0" goes out as "5.0".
        map.put("money", money);
        postUserRequest("http://203.0.113.10:8081/project/api/withdraw", map, "提现失败", new Runnable() {
            @Override
            public void run() {
                toastShort("提现申请已提交");
                finish();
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
                case R.id.btn_tixian:
                    withdraw();
                    break;
                default:
                    break;
            }
        }
    };
}
