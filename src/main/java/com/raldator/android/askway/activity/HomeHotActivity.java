/*
 * Shows a paged list of albums from a URL and title passed in the launching Intent. Every load
 * starts with getUserBuy. If a token is stored, it fetches the user's orders into buyAlbumIds, and
 * then, whether or not that succeeds, it calls getData for the album page. getData parses the
 * reply into bean and posts message 0 or 1, and the handler uses state to create the adapter,
 * replace its list or append to it. homeMiddleArr filters an album set to recent updates or
 * best-marked albums, flagging bought ones.
 */
package com.raldator.android.askway.activity;

import android.content.Context;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.HotAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseHotNewBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.model.SdUserOrder;
import com.raldator.android.askway.model.SdUserOrders;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeHotActivity extends BaseActivity implements OnRefreshLoadmoreListener {
    private ActionBarView actionBarView;
    private RecyclerView hotRecycler;
    private RefreshLayout hotRefresh;
    private HotAdapter hotAdapter;
    private HttpClientUtils httpClient;
    /**
     * 0 for the first load, then REFRESH or LOADMORE as set by the gesture callbacks. The handler
     * branches on it.
     */
    private int state;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    private int page;
    /**
     * Holds the latest page reply. The HTTP callback writes it and the handler reads it after
     * message 0.
     */
    private BaseHotNewBean bean;
    private String titleName;
    private String url;
    private LinearLayout llProgressbar;
    /**
     * Album ids from the user's orders, stored as strings. Every getUserBuy run appends to it, and
     * homeMiddleArr compares these ids with each album's id.
     */
    private ArrayList<String> buyAlbumIds;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_hot);
        buyAlbumIds = new ArrayList<>();
        initView();

    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, titleName and url stay null. A null url means no request is made and the
        // spinner stays visible.
        if (bundle != null) {
            titleName = bundle.getString("titleName", null);
            url = bundle.getString("url", null);
        }
        actionBarView = (ActionBarView) findViewById(R.id.hot_head_title);
        actionBarView.initActionBar(titleName, null, 0, -1, -1, onClickListener);

        hotRefresh = (RefreshLayout) findViewById(R.id.hot_refresh);
        hotRefresh.setOnRefreshLoadmoreListener(this);
        hotRecycler = (RecyclerView) findViewById(R.id.hot_recycler);
        //设置线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        hotRecycler.setLayoutManager(layoutManager);
        hotRecycler.setHasFixedSize(true);
        hotRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                DensityUtil.dp2px(0.5f), R.color.home_view_line));
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        llProgressbar.setVisibility(View.VISIBLE);

        httpClient = HttpClientUtils.getInstance();

        page = 1;
        state = 0;
        // Both gestures stay off until the first success in getData turns them on.
        hotRefresh.setEnableRefresh(false);
        hotRefresh.setEnableLoadmore(false);
        if (url != null) {
            getUserBuy();
        }
    }

    //获取购买过的专辑
    private void getUserBuy() {
        SharedPreferences sp = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        final String toKen = sp.getString("token", null);
        // With no stored token there are no orders to look up, so the album page is fetched
        // directly.
        if (toKen == null) {
            getData();
            return;
        }
        String urlPath = "http://203.0.113.10:8081/project/api/getUserOrder";
        Map<String, String> bodyMap = new HashMap<>();
        // Only the first page of orders is requested, so buyAlbumIds gets just the ids on that
        // page.
        bodyMap.put("page", "1");
        Map<String, String> headerMap = new HashMap<>();
        // The stored token is sent as a request header, not as a parameter.
        headerMap.put("API_KEY_ADL", toKen);
        httpClient.sendGET(urlPath, bodyMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserOrders> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserOrders>>() {
                }.getType());
                // A null parsed bean, null data or a null order list all leave buyAlbumIds
                // unchanged.
                SdUserOrders userOrders = baseBean != null ? baseBean.getData() : null;
                if (userOrders != null && userOrders.getSdUserOrder() != null) {
                    for (int i = 0; i < userOrders.getSdUserOrder().size(); i++) {
                        int albumId = userOrders.getSdUserOrder().get(i).getAlbumId();
                        buyAlbumIds.add(albumId + "");
                    }
                }
                // The album page is fetched after the order call in all three outcomes, so a
                // failed order lookup never blocks the list.
                getData();
            }

            @Override
            public void onServerError(int statusCode) {
                getData();
            }

            @Override
            public void onError(Exception e) {
                getData();
            }
        });

    }


    /**
     * 初始化数据
     */
    private void getData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        // Requests the url from the extras with only the page parameter. A reply code of 1 means
        // success.
        httpClient.sendGET(url, paramsMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<BaseHotNewBean> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseHotNewBean>>() {
                }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    bean = baseObjectBean.getData();
                    handler.sendEmptyMessage(0);
                    // These calls run inside the HTTP callback, not the handler, and turn the
                    // gestures on after each success.
                    hotRefresh.setEnableRefresh(true);
                    hotRefresh.setEnableLoadmore(true);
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


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);
                    hotAdapter = new HotAdapter(HomeHotActivity.this, bean.getSdGoodAlbum());
                    hotRecycler.setAdapter(hotAdapter);
                    // Load-more is closed when the reported total is 10 or fewer. For example, a
                    // total of 7 closes it and 23 keeps it open. With no page info, it stays open.
                    if (bean.getPage() != null && bean.getPage().getTotalSize() <= 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                } else if (state == REFRESH) {
                    hotRefresh.finishRefresh();
                    hotAdapter.setAlbumList(bean.getSdGoodAlbum());
                    hotRefresh.setLoadmoreFinished(false);
                    if (bean.getPage() != null && bean.getPage().getTotalSize() <= 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                } else if (state == LOADMORE) {
                    hotRefresh.finishLoadmore();
                    hotAdapter.addAlbumList(bean.getSdGoodAlbum());
                    // A short page ends paging, but only when the reply has page info. For
                    // example, 6 albums closes load-more and 10 keeps it open.
                    if (bean.getPage() != null && bean.getSdGoodAlbum().size() < 10) {
                        hotRefresh.setLoadmoreFinished(true);
                    } else {
                        hotRefresh.setLoadmoreFinished(false);
                    }
                }
            } else if (msg.what == 1) {
                // On failure, a failed load-more steps page back so it is requested again. A
                // refresh or the first load only stops its indicator or spinner.
                llProgressbar.setVisibility(View.GONE);
                if (state == REFRESH) {
                    hotRefresh.finishRefresh();
                } else if (state == LOADMORE) {
                    hotRefresh.finishLoadmore();
                    page -= 1;
                }
                toastShort("网络连接错误!");
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page += 1;
        state = LOADMORE;
        // Load-more repeats the order lookup before fetching the next page, so buyAlbumIds is
        // appended to again.
        getUserBuy();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        state = REFRESH;
        getUserBuy();
    }

    public static long timeSwitchTimestamp(String formatTime) throws ParseException {
        // Parses using the device's default time zone and returns milliseconds since the epoch.
        // Text that does not match the pattern throws ParseException to the caller.
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = sdf.parse(formatTime);
        long ts = date.getTime();// 单位毫秒
        return ts;
    }


    /**
     * 数据处理，筛选数据
     */
    public SdGoodAlbums homeMiddleArr(SdGoodAlbums model, String name) {
        // Builds a new list from model's albums and writes it back into model, so the input object
        // is changed and then returned.
        ArrayList<SdGoodAlbum> randomArray = new ArrayList<>();
        for (int j = 0; j < model.getSdGoodAlbum().size(); j++) {
            SdGoodAlbum obj = model.getSdGoodAlbum().get(j);
            // For the recent-update name, an album is kept only if it was updated within the last
            // 3 days (259200 seconds) and not in the future. Updated 2 days ago gives 172800 and
            // is kept. Updated 4 days ago gives 345600, so the album is dropped and its flag
            // cleared.
            if (name.equals("全部近期更新")) {
                try {
                    long updateTimeStatmp = timeSwitchTimestamp(obj.getUpdateTimeFormat()) / 1000;
                    long comTimeStamp = System.currentTimeMillis() / 1000;
                    if (comTimeStamp - updateTimeStatmp < 3 * 24 * 60 * 60 && comTimeStamp - updateTimeStatmp > 0) {
                        obj.setShowUpdateTime(true);
                        // Duplicates are skipped with contains, which relies on SdGoodAlbum's
                        // equals.
                        if (!randomArray.contains(obj)) {
                            //把购买过的音频标记为已经购买
                            if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                    // An album is marked bought when any stored id, parsed back to
                                    // an int, equals its id.
                                    for (int i = 0; i < buyAlbumIds.size(); i++) {
                                        String comAlbumId = buyAlbumIds.get(i);
                                        if (obj.getId() == Integer.valueOf(comAlbumId)) {
                                            obj.setBuy(true);
                                        }
                                    }
                                }
                                if (!randomArray.contains(obj)) {
                                    randomArray.add(obj);
                                }
                            } else {
                                if (!randomArray.contains(obj)) {
                                    randomArray.add(obj);
                                }
                            }
                        }
                    } else {
                        obj.setShowUpdateTime(false);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // For any other name, only albums with isBest equal to 1 are kept. Their update
                // time is hidden, and bought ones are flagged the same way.
                if (!randomArray.contains(obj)) {
                    if (obj.getIsBest() == 1) {
                        //判断是否买过这个专辑
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                                for (int i = 0; i < buyAlbumIds.size(); i++) {
                                    String comAlbumId = buyAlbumIds.get(i);
                                    if (obj.getId() == Integer.valueOf(comAlbumId)) {
                                        obj.setBuy(true);
                                    }
                                }
                            }
                            obj.setShowUpdateTime(false);
                            if (!randomArray.contains(obj)) {
                                randomArray.add(obj);
                            }
                        } else {
                            obj.setShowUpdateTime(false);
                            if (!randomArray.contains(obj)) {
                                randomArray.add(obj);
                            }
                        }
                    }
                }
            }
        }
        // Replaces model's list with the filtered one. With no matches, the list becomes empty.
        model.setSdGoodAlbum(randomArray);

        return model;
    }
}
