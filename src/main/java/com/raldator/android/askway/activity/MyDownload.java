/*
 * Shows the albums that have at least one record in the local DownLoadBean table. Each onResume
 * rebuilds the list of distinct album ids from that table and then fetches the albums one at a
 * time. getAlbum(index) sends one request and its callback calls getAlbum(index + 1), so requests
 * never overlap within a round. Albums that load successfully collect in albumList, and when the
 * index reaches the end, message 0 tells the Handler to show the list or the empty state.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.MyDownloadAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.DownLoadBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的下载：下载过分集的专辑
 */
public class MyDownload extends BaseActivity {

    private ActionBarView actionBarView;
    private RecyclerView myDownloadRecycler;
    private LinearLayout llNoDownload, llProgressbar;
    private HttpClientUtils httpClient;
    /**
     * Read once in initView, and every later onResume reuses this value.
     */
    private String toKen;
    private List<String> albumIds;
    private List<SdGoodAlbum> albumList;

    /**
     * Message 1 only shows a toast and can arrive several times per round, once for each failed
     * album, while the round goes on. Message 0 arrives once at the end and is the only one that
     * hides the progress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                llProgressbar.setVisibility(View.GONE);
                if (albumList.size() == 0) {
                    llNoDownload.setVisibility(View.VISIBLE);
                } else {
                    llNoDownload.setVisibility(View.GONE);
                }
                myDownloadRecycler.setAdapter(new MyDownloadAdapter(MyDownload.this, albumList));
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
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume re-reads the download table each time the screen comes back.
        getData();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.my_download_title);
        actionBarView.initActionBar(getResources().getString(R.string.my_download), null, 0, -1, -1, onClickListener);
        myDownloadRecycler = (RecyclerView) findViewById(R.id.my_download_recycler);
        myDownloadRecycler.setLayoutManager(new LinearLayoutManager(this));
        myDownloadRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        llNoDownload = (LinearLayout) findViewById(R.id.ll_no_download);
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        httpClient = HttpClientUtils.getInstance();
        toKen = getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("token", null);
    }

    //下载记录里的专辑，依次取专辑信息
    private void getData() {
        // The set drops repeated album ids but keeps the order they were first seen in, so rows
        // for albums A, B, A, C give [A, B, C].
        Set<String> ids = new LinkedHashSet<>();
        for (DownLoadBean bean : MyApplication.mDaoSession.getDownLoadBeanDao().loadAll()) {
            ids.add(bean.albumid);
        }
        albumIds = new ArrayList<>(ids);
        // Each round starts with a fresh list object. The callbacks compare its identity to tell
        // the current round from an older one.
        albumList = new ArrayList<>();
        llProgressbar.setVisibility(View.VISIBLE);
        getAlbum(0);
    }

    private void getAlbum(final int index) {
        // End of the chain. With no downloads the size is 0, so the Handler is told at once and
        // shows the empty state.
        if (index == albumIds.size()) {
            handler.sendEmptyMessage(0);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("albumId", albumIds.get(index));
        map.put("page", "0");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", toKen);
        final List<SdGoodAlbum> chain = albumList;//onResume 重新开始后，旧的一轮不再继续
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getAlbumById", map, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // If onResume has started a newer round, albumList now points to a different list,
                // so this stale callback drops its result and stops its chain.
                if (chain != albumList) return;
                BaseObjectBean<SdGoodAlbumDetails> baseObjectBean;
                try {
                    baseObjectBean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {//返回的不是JSON，按失败处理
                    baseObjectBean = null;
                }
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumList.add(baseObjectBean.getData().getSdGoodAlbum());
                } else {
                    // A failure is reported but does not stop the chain. With three ids where the
                    // second fails, one toast shows and the final list holds two albums.
                    handler.sendEmptyMessage(1);
                }
                getAlbum(index + 1);
            }

            @Override
            public void onServerError(int statusCode) {
                if (chain != albumList) return;
                handler.sendEmptyMessage(1);
                // Server and transport errors move on to the next album in the same way.
                getAlbum(index + 1);
            }

            @Override
            public void onError(Exception e) {
                if (chain != albumList) return;
                handler.sendEmptyMessage(1);
                getAlbum(index + 1);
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
