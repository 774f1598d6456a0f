/*
 * Shows a paged list of goods for one album, with pull-to-refresh and load-more. getData sends an
 * HTTP GET for the current page, parses the JSON with Gson into pages and sdGoodList, and posts
 * message 0 (success) or 1 (failure) to the handler, which updates the UI on the handler's thread.
 * onRefresh and onLoadmore set page and state before calling getData, and the handler uses state
 * to build, replace or extend the adapter's list. Tapping an item opens AlbumGoodsActivity and
 * also asks AudioServer to play the adapter's whole list from that position.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.GoodsAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.model.SdGoodPage;
import com.raldator.android.askway.model.SdGoods;
import com.raldator.android.askway.server.AudioServer;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsMoreActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    private RecyclerView goodsMoreRecycler;
    private RefreshLayout goodsMoreRefresh;
    private ImageView imgGoodsMoreBack;
    private TextView txtGoodsNameTitle;
    /**
     * Load mode that the handler reads. It is 0 for the first load from onCreate, then REFRESH or
     * LOADMORE after a gesture. It is set before each getData call and is not reset afterwards.
     */
    private int state = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    private LinearLayout llProgressbar;
    private HttpClientUtils httpClient;
    private int albumId;
    /**
     * One-based page number sent with each request. Refresh resets it to 1, load-more adds 1, and
     * a failed load-more takes the 1 back.
     */
    private int page;
    /**
     * Holds only the items from the latest response. The HTTP callback writes it before sending
     * message 0, and the handler reads it.
     */
    private List<SdGood> sdGoodList;
    private GoodsAdapter goodsAdapter;
    /**
     * Paging info from the latest response. The item click handler reads its total size.
     */
    private SdGoodPage pages;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // First load: hides the spinner, turns on the gestures that initView left off, and
                // creates the adapter that later refreshes and load-mores reuse.
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    goodsMoreRefresh.setEnableRefresh(true);
                    goodsMoreRefresh.setEnableLoadmore(true);
                    goodsAdapter = new GoodsAdapter(GoodsMoreActivity.this, sdGoodList);
                    goodsAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View view, int i) {
                            Intent intent = new Intent();
                            intent.putExtra("goodId", goodsAdapter.getGoodList().get(i).getId());
                            intent.putExtra("position", i);
                            intent.putExtra("index", "" + i);
                            // seekMax is the item's time length multiplied by 1000, so a length of
                            // 90 gives 90000.
                            intent.putExtra("seekMax", goodsAdapter.getGoodList().get(i).getTimeLenght() * 1000);
                            // The first item has no previous item, so the player screen is told
                            // so.
                            if (i == 0) {
                                intent.putExtra("prevOver", true);
                            }
                            // nextOver is set only when the total size is under 10 and the tapped
                            // item is the last one loaded. For example, with a total of 8 and 8
                            // items, tapping index 7 sets it.
                            if (pages.getTotalSize() < 10 && i == goodsAdapter.getGoodList().size() - 1) {
                                intent.putExtra("nextOver", true);
                            }
                            startAnimationActivity(AlbumGoodsActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);

                            // Along with opening the screen, the audio service gets ACTION_PLAY
                            // with the full loaded list and the tapped index, so it plays the item
                            // the screen opens for.
                            Intent intent1 = new Intent(GoodsMoreActivity.this, AudioServer.class);
                            intent1.setAction("ACTION_PLAY");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("goodList", (Serializable) goodsAdapter.getGoodList());

                            bundle.putInt("position", i);
                            intent1.putExtras(bundle);
                            startService(intent1);
                        }
                    });
                    goodsMoreRecycler.setAdapter(goodsAdapter);
                } else if (state == REFRESH) {
                    // Refresh replaces the list with page 1 and re-opens load-more, which an
                    // earlier short page may have closed.
                    goodsAdapter.setGoodList(sdGoodList);
                    goodsMoreRefresh.finishRefresh();
                    goodsMoreRefresh.setLoadmoreFinished(false);
                } else if (state == LOADMORE) {
                    goodsAdapter.addGoodList(sdGoodList);

                    goodsMoreRefresh.finishLoadmore();
                    // A page with fewer than 40 items is treated as the last one. For example, 25
                    // items closes load-more and 40 keeps it open.
                    if (sdGoodList.size() < 40) {
                        goodsMoreRefresh.setLoadmoreFinished(true);
                    } else {
                        goodsMoreRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 1) {
                llProgressbar.setVisibility(View.GONE);
                if (state == REFRESH) {
                    goodsMoreRefresh.finishRefresh();
                } else if (state == LOADMORE) {
                    goodsMoreRefresh.finishLoadmore();
                    page -= 1;
                }
                toastShort("数据获取失败！");
            }
        }
    };

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_more);
        initView();
        llProgressbar.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Fetches page `page` of album albumId. The callback only stores fields and messages the
     * handler. A null Gson result or a code other than 1 counts as a failure, the same as a server
     * or transport error.
     */
    private void getData() {
        Log.e("logmore", albumId + "");
        String url = "http://203.0.113.10:8081/project/api/getGoodsByAlbumId";
        Map<String, String> pamrasMap = new HashMap<>();
        pamrasMap.put("albumId", String.valueOf(albumId));
        pamrasMap.put("page", String.valueOf(page));
        httpClient.sendGET(url, pamrasMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoods> baseSdGoods = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoods>>() {
                }.getType());
                if (baseSdGoods != null && baseSdGoods.getCode() == 1) {
                    Log.e("logmore1", response + "");
                    pages = baseSdGoods.getData().getPage();
                    sdGoodList = baseSdGoods.getData().getSdGoods();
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

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // The extras are read without a null check, so the Activity must be started with extras. A
        // missing albumId becomes 0.
        albumId = bundle.getInt("albumId", 0);
        String albumName = bundle.getString("albumName", "");
        imgGoodsMoreBack = (ImageView) findViewById(R.id.img_goods_more_back);
        imgGoodsMoreBack.setOnClickListener(onClickListener);
        txtGoodsNameTitle = (TextView) findViewById(R.id.txt_goods_name_title);
        txtGoodsNameTitle.setText(albumName);
        goodsMoreRefresh = (RefreshLayout) findViewById(R.id.goods_more_refresh);
        goodsMoreRefresh.setOnRefreshLoadmoreListener(this);
        // Both gestures stay off until the first successful load turns them on in the handler.
        goodsMoreRefresh.setEnableRefresh(false);
        goodsMoreRefresh.setEnableLoadmore(false);
        goodsMoreRecycler = (RecyclerView) findViewById(R.id.goods_more_recycler);
        //设置线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        goodsMoreRecycler.setLayoutManager(layoutManager);
        goodsMoreRecycler.setHasFixedSize(true);
        goodsMoreRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_goods_more_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ljr", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request is sent, and the handler's failure branch undoes
        // it.
        page += 1;
        state = LOADMORE;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        // A refresh always restarts from page 1 and tells the handler to replace the list rather
        // than append to it.
        state = REFRESH;
        getData();
    }
}
