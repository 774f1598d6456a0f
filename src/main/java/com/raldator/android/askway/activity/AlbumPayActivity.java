package com.raldator.android.askway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 购买专辑：支付成功后返回 1001（paySuccess、albumId）
 */
public class AlbumPayActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private TextView txtPayAlbumName, txtPayAlbumCount, txtPayAlbumPrice;
    private int albumId;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pay);
        initView();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.album_pay_title);
        actionBarView.initActionBar("购买专辑", null, 0, -1, -1, onClickListener);
        txtPayAlbumName = (TextView) findViewById(R.id.txt_pay_album_name);
        txtPayAlbumCount = (TextView) findViewById(R.id.txt_pay_album_count);
        txtPayAlbumPrice = (TextView) findViewById(R.id.txt_pay_album_price);
        findViewById(R.id.btn_pay).setOnClickListener(onClickListener);
        Bundle bundle = getIntent().getExtras();
        albumId = bundle.getInt("albumId");
        DecimalFormat decimalFormatprice = new DecimalFormat("0.00");
        txtPayAlbumName.setText(bundle.getString("albumName"));
        txtPayAlbumCount.setText(String.format(getResources().getString(R.string.goods_count_maybe_no), bundle.getInt("albumGoodCount")));
        txtPayAlbumPrice.setText(decimalFormatprice.format(bundle.getFloat("albumPrice")) + getResources().getString(R.string.boutique_money));
    }

    private void pay() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(albumId));
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", 0).getString("token", null));
        HttpClientUtils.getInstance().sendPost("http://203.0.113.10:8081/project/api/pay", map, headerMap,
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {
                                toastShort("支付成功");
                                Intent data = new Intent();
                                data.putExtra("paySuccess", true);
                                data.putExtra("albumId", albumId);
                                setResult(1001, data);
                                finish();
                            } else {
                                toastShort(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            toastShort("支付失败");
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        if (serverCode == 403) {
                            toastShort("登录已过期请重新登录！");
                            CommonUtils.loginExit(AlbumPayActivity.this);
                            startActivity(LoginActivity.class);
                            finish();
                        } else {
                            toastShort("支付失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        toastShort("支付失败");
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
                case R.id.btn_pay:
                    pay();
                    break;
                default:
                    break;
            }
        }
    };
}
