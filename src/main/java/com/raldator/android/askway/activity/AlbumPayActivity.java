/*
 * Confirms and pays for one album. The caller's extras fill in the name, the good count and the
 * price, and supply albumId. Pressing pay posts albumId through the base class's authenticated
 * request. On success the screen returns result code 1001 with paySuccess=true and the albumId,
 * then closes. Callers start it for a result and put albumId, albumName, albumGoodCount and
 * albumPrice in the extras.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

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
        // Missing keys fall back to Bundle defaults: 0 for the id and the count, 0.0 for the price
        // and null for the name.
        Bundle bundle = getIntent().getExtras();
        albumId = bundle.getInt("albumId");
        // The price always shows two decimals, so 9.9 becomes "9.90", followed by the currency
        // suffix from resources.
        DecimalFormat decimalFormatprice = new DecimalFormat("0.00");
        txtPayAlbumName.setText(bundle.getString("albumName"));
        // goods_count_maybe_no is a format string that takes the good count as its argument.
        txtPayAlbumCount.setText(String.format(getResources().getString(R.string.goods_count_maybe_no), bundle.getInt("albumGoodCount")));
        txtPayAlbumPrice.setText(decimalFormatprice.format(bundle.getFloat("albumPrice")) + getResources().getString(R.string.boutique_money));
    }

    private void pay() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(albumId));
        postUserRequest("http://203.0.113.10:8081/project/api/pay", map, "支付失败", new Runnable() {
            @Override
            public void run() {
                toastShort("支付成功");
                Intent data = new Intent();
                data.putExtra("paySuccess", true);
                data.putExtra("albumId", albumId);
                // The caller checks result code 1001 instead of RESULT_OK, and the extras tell it
                // which album was paid for.
                setResult(1001, data);
                finish();
            }
        });
    }

    /**
     * The back button and the pay button share this listener; other ids are ignored.
     */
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
