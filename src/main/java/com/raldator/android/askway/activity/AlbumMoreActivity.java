/*
 * Shows all albums of one category in a paged list with pull-to-refresh and load-more. getData
 * sends a GET for the current page. Its callback parses the JSON into albumsList and posts message
 * 0 for success or 1 for failure to the handler. The handler hides the spinner, ends whichever
 * refresh or load-more animation mState names, and fills or extends the adapter. onRefresh and
 * onLoadmore set page and mState before each request. albumsList is written by the callback and
 * read by the handler afterwards, so it is the state the two share.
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
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.FreeAndChargeListAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类下的全部专辑
 */
public class AlbumMoreActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private ActionBarView actionBarView;
    private RefreshLayout albumMoreRefresh;
    private RecyclerView albumMoreRecycler;
    private LinearLayout llProgressbar;
    private FreeAndChargeListAdapter albumMoreAdapter;
    private HttpClientUtils httpClient;
    /**
     * page counts from 1; mState stays 0 during the first load and becomes REFRESH or LOADMORE
     * afterwards.
     */
    private int cateId, page, mState;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    private List<SdGoodAlbum> albumsList;

    /**
     * The handler is built while the activity is being constructed, so it is tied to the main
     * thread's looper and applies the UI changes there, whichever thread sent the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llProgressbar.setVisibility(View.GONE);
            // On the first load mState is still 0, so neither animation is ended; only the spinner
            // is hidden.
            if (mState == REFRESH) {
                albumMoreRefresh.finishRefresh();
            } else if (mState == LOADMORE) {
                albumMoreRefresh.finishLoadmore();
            }
            if (msg.what == 0) {
                // Load-more appends to the existing adapter. The first load and a refresh build a
                // new adapter, so a refresh replaces the list instead of extending it.
                if (mState == LOADMORE && albumMoreAdapter != null) {
                    albumMoreAdapter.addAlbumsList(albumsList);
                } else {
                    albumMoreAdapter = new FreeAndChargeListAdapter(AlbumMoreActivity.this, albumsList);
                    albumMoreRecycler.setAdapter(albumMoreAdapter);
                }
                // A page with fewer than 10 albums is treated as the last one. For example, 7
                // results turn load-more off, while 10 leave it on.
                albumMoreRefresh.setLoadmoreFinished(albumsList.size() < 10);
            } else if (msg.what == 1) {
                // This undoes the increment from onLoadmore, so the next load-more asks for the
                // same page again; a failed refresh stays on page 1.
                if (mState == LOADMORE) {
                    page--;
                }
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
        setContentView(R.layout.activity_album_more);
        Bundle bundle = getIntent().getExtras();
        // The caller passes the category id under "albumId" and the title under "albumName"; a
        // missing id becomes 0.
        cateId = bundle.getInt("albumId", 0);
        actionBarView = (ActionBarView) findViewById(R.id.album_more_title);
        actionBarView.initActionBar(bundle.getString("albumName", ""), null, 0, -1, -1, onClickListener);
        albumMoreRefresh = (RefreshLayout) findViewById(R.id.album_more_refresh);
        albumMoreRefresh.setOnRefreshLoadmoreListener(this);
        albumMoreRecycler = (RecyclerView) findViewById(R.id.album_more_recycler);
        albumMoreRecycler.setLayoutManager(new LinearLayoutManager(this));
        albumMoreRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        llProgressbar.setVisibility(View.VISIBLE);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("cateId", String.valueOf(cateId));
        // The same fixed order type is sent with every page request.
        map.put("orderType", "4");
        map.put("page", String.valueOf(page));
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getCateAlbum", map, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbums> baseObjectBean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());
                // Envelope code 1 means success. Any other code, or a body that parses to null,
                // takes the failure message.
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumsList = baseObjectBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page advances before the request is sent; the handler steps it back if the request
        // fails.
        page++;
        mState = LOADMORE;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        mState = REFRESH;
        getData();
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
