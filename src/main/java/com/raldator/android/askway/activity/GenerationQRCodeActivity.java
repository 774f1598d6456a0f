/*
 * Shows an album's share poster. The image URL passed as the "albumPath" extra is loaded with
 * Picasso into the image view. When the extra is missing or empty, the image view is hidden and a
 * text view is shown in its place. The action bar's back action only closes the screen.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;
import com.squareup.picasso.Picasso;

/**
 * 分享海报（带二维码的专辑图片）
 */
public class GenerationQRCodeActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private ImageView imgQrCode;
    private TextView txtQrCodeNone;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generation_qr_code);
        actionBarView = (ActionBarView) findViewById(R.id.generation_qr_code_title);
        actionBarView.initActionBar("分享海报", null, 0, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgQrCode = (ImageView) findViewById(R.id.img_qr_code);
        txtQrCodeNone = (TextView) findViewById(R.id.txt_qr_code_none);
        String albumPath = getIntent().getStringExtra("albumPath");
        if (TextUtils.isEmpty(albumPath)) {//没有海报
            imgQrCode.setVisibility(View.GONE);
            txtQrCodeNone.setVisibility(View.VISIBLE);
        } else {
            // Picasso loads the image in the background and ties the request to this activity. The
            // placeholder fills the view until the bitmap arrives.
            Picasso.with(this).load(albumPath).placeholder(R.mipmap.img_210).into(imgQrCode);
        }
    }
}
