/*
 * Shows a pull-to-refresh list of albums fetched page by page from the getBestAlbum endpoint with
 * isFree set to 0, beneath a banner of images, titles and links. onCreateView builds the views,
 * creating an empty adapter up front, and then starts the first request. The refresh and load-more
 * callbacks set page and state and call getData again. getData only parses the JSON and posts
 * message 0 (success, with albumsList holding the new page) or 1 (failure) to handler. The handler
 * then replaces or appends the adapter's items and closes the matching indicator according to
 * state.
 */
package com.raldator.android.askway.fragment.findfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.MainActivity;
import com.raldator.android.askway.adapter.FindLeftAdapter;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ScrollBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPayFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    /**
     * 上刷新还是下刷新
     */
    private int state = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    // 当前页数
    private int page;
    // 客户端
    private HttpClientUtils httpclient;
    // 精品专辑数据
    private List<SdGoodAlbum> albumsList;
    // 页面
    private RefreshLayout findLeftRefresh;
    private RecyclerView findLeftRecycler;
    private ScrollBanner findLeftBanner;
    private FindLeftAdapter findLeftAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before getData, because it creates httpclient, sets page to 1 and
        // creates the adapter that the handler writes to.
        View view = inflater.inflate(R.layout.frame_find_left, container, false);
        initView(view);
        getData();
        return view;
    }

    @Override
    public void onResume() {
        // The banner only scrolls while the fragment is resumed, and onPause stops it again.
        super.onResume();
        findLeftBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        findLeftBanner.bannerStop();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // FindGratisFragment sends "1" here with the same path and page parameter.
        params.put("isFree", "0");
        params.put("page", String.valueOf(page));
        String path = "http://203.0.113.10:8081/project/api/getBestAlbum";
        httpclient.sendGET(path, params, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseBean = gson.fromJson(response,
                        new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                        }.getType());
                // Only a parsed body with code 1 counts as success; a null parse result, another
                // code, a server error or an exception all post message 1.
                if (baseBean != null && baseBean.getCode() == 1) {
                    albumsList = baseBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int code) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * HTTP callbacks only post a message code, and the list and refresh-layout updates are all
     * done in this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (state == 0) {
                    // The adapter already exists from initView, so the first page just fills it,
                    // with no indicator to close.
                    findLeftAdapter.setAlbumList(albumsList);
                } else {
                    if (state == REFRESH) {
                        findLeftRefresh.finishRefresh();
                        findLeftAdapter.setAlbumList(albumsList);
                        // Refresh restarts at page 1, so load-more is re-enabled even if an
                        // earlier short page had turned it off.
                        findLeftRefresh.setLoadmoreFinished(false);
                    } else if (state == LOADMORE) {
                        findLeftRefresh.finishLoadmore();
                        findLeftAdapter.addAlbumList(albumsList);
                        // A page of fewer than 10 albums ends paging: returning 4 items sets
                        // load-more finished, while returning 10 leaves it open.
                        if (albumsList.size() < 10) {
                            findLeftRefresh.setLoadmoreFinished(true);
                        } else {
                            findLeftRefresh.setLoadmoreFinished(false);
                        }
                    }
                }
            } else if (msg.what == 1) {
                if (state == REFRESH) {
                    findLeftRefresh.finishRefresh();
                } else if (state == LOADMORE) {
                    findLeftRefresh.finishLoadmore();
                    // Rolls back the increment from onLoadmore so a retry asks for the same page:
                    // page 2 becomes 3, the request fails, page returns to 2, and the next
                    // load-more asks for 3 again.
                    page--;
                }
                toastUtils("数据获取失败!");
            }
        }
    };

    private void initView(View view) {
        findLeftRefresh = (RefreshLayout) view.findViewById(R.id.find_left_refresh);
        findLeftRefresh.setOnRefreshLoadmoreListener(this);
        findLeftBanner = (ScrollBanner) view.findViewById(R.id.find_left_banner);
        // Banner images, titles and links are read from static fields on MainActivity before the
        // carousel is initialised.
        findLeftBanner.setNetworkImages(MainActivity.discoverBenner);
        findLeftBanner.setNetworkImagesTitles(MainActivity.discoverBennerTitles);
        findLeftBanner.setNetworkImagesUrls(MainActivity.discoverBennerUrls);
        findLeftBanner.initCarsuelView(getContext());
        findLeftRecycler = (RecyclerView) view.findViewById(R.id.find_left_recycler);
        findLeftRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        findLeftRecycler.setHasFixedSize(true);
        findLeftRecycler.setNestedScrollingEnabled(false);
        findLeftRefresh.setEnableLoadmore(true);
        httpclient = HttpClientUtils.getInstance();
        // The adapter is created with an empty list here, so the handler can call setAlbumList or
        // addAlbumList on it without checking for null.
        findLeftAdapter = new FindLeftAdapter(getContext(), new ArrayList<SdGoodAlbum>());
        findLeftRecycler.setAdapter(findLeftAdapter);
        page = 1;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page number is raised before sending the request, and the failure branch lowers it
        // again.
        page++;
        state = LOADMORE;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        state = REFRESH;
        getData();
    }
}
