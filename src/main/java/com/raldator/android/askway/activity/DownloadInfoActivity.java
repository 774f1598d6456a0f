/*
 * Lists the episodes of one album that the device has downloaded. onCreate shows a progress layout
 * and calls getData, which fetches the album named by the "id" extra. The HTTP callback stores the
 * parsed album in a field and posts message 0 to a Handler, or message 1 on any failure. The
 * Handler hides the progress and, for message 0, filters the album's goods by the spdownload
 * preferences before building the adapter.
 */
package com.raldator.android.askway.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.MyDownloadInfoAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个专辑已下载的分集
 */
public class DownloadInfoActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private RecyclerView downloadInfoRecycler;
    private LinearLayout llNoDownload, llProgressbar;
    private String albumId;
    private SdGoodAlbum album;

    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main looper. The UI changes that follow the HTTP callbacks happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress is hidden for both outcomes, so a failed fetch leaves an empty list rather
            // than a spinner.
            llProgressbar.setVisibility(View.GONE);
            if (msg.what == 0) {
                actionBarView.setTitleName(album.getName());
                //spdownload 标记为已下载（"1"）或下载中（"999"）的分集，删除后标记为空，与 MyDownload 的计数一致
                SharedPreferences downloads = getSharedPreferences("spdownload", MODE_PRIVATE);
                List<SdGood> goodList = new ArrayList<>();
                // Album order is kept. For example, goods 7, 8 and 9 with goods7 = "1", goods9 =
                // "999" and no goods8 entry give a list of 7 and 9.
                for (SdGood good : album.getGoods()) {
                    if (!downloads.getString("goods" + good.getId(), "").isEmpty()) {
                        goodList.add(good);
                    }
                }
                // The empty-state layout shows only when no episode passed the filter.
                llNoDownload.setVisibility(goodList.size() == 0 ? View.VISIBLE : View.GONE);
                downloadInfoRecycler.setAdapter(new MyDownloadInfoAdapter(DownloadInfoActivity.this, goodList));
            } else if (msg.what == 1) {
                toastShort("数据获取失败！");
            }
        }
    };

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        // The album id comes from the "id" extra and is sent as albumId.
        albumId = getIntent().getStringExtra("id");
        actionBarView = (ActionBarView) findViewById(R.id.my_download_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_download), null, 0, -1, -1, onClickListener);
        downloadInfoRecycler = (RecyclerView) findViewById(R.id.my_download_recycler);
        downloadInfoRecycler.setLayoutManager(new LinearLayoutManager(this));
        downloadInfoRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        llNoDownload = (LinearLayout) findViewById(R.id.ll_no_download);
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        llProgressbar.setVisibility(View.VISIBLE);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", albumId);
        map.put("page", "0");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("token", null));
        HttpClientUtils.getInstance().sendGET("http://203.0.113.10:8081/project/api/getAlbumById", map, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbumDetails> baseObjectBean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
                // A response counts as success only when it parses and its code is 1. album is set
                // before the message is sent, so the Handler reads the new value.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    album = baseObjectBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // Server errors and transport exceptions end the same way as a rejected response:
                // message 1 and a failure toast.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.img_back) {
                finish();
            }
        }
    };
}
