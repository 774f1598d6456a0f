/*
 * Shows featured album categories in a pull-to-refresh list below an image banner. The first load
 * and each pull send the same GET request but use separate callbacks. getData reports success or
 * failure with codes 0 and 1, and onRefresh uses codes 5 and 6. The Handler acts on these codes:
 * it sets or updates the adapter and shows a toast on failure. Only codes 5 and 6 call
 * finishRefresh on the refresh layout. The banner scrolls only between onResume and onPause.
 */
package com.raldator.android.askway.fragment.homefragment;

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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.MainActivity;
import com.raldator.android.askway.adapter.BoutiqueAdapter;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseDataBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ScrollBanner;

import java.util.List;

public class BoutiqueFragment extends BaseFragment implements OnRefreshListener {
    private RecyclerView boutiqueRecycler;
    private RefreshLayout boutiqueRefresh;
    private HttpClientUtils httpClient;
    /**
     * Holds the latest parsed list. Each successful response overwrites it before the Handler
     * reads it.
     */
    private List<SdGoodsCate> catesList;
    private BoutiqueAdapter boutiqueAdapter;
    private ScrollBanner boutiqueBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_boutique, container, false);
        // initView must come before getData, because it assigns httpClient, which getData uses
        // straight away.
        initView(view);
        getData();
        return view;
    }

    //0/1：首次加载成功/失败，5/6：刷新成功/失败
    private Handler handler = new Handler() {
        // A Handler built with no arguments is bound to the looper of the thread that creates the
        // fragment. Adapter, toast and refresh-layout work therefore runs there, not on the HTTP
        // callback's thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On a first-load success a new adapter is always built and attached. Codes 0 and 1
            // leave the refresh layout as it is.
            if (msg.what == 0) {
                boutiqueAdapter = new BoutiqueAdapter(getContext(), catesList);
                boutiqueRecycler.setAdapter(boutiqueAdapter);
            } else if (msg.what == 1) {
                toastUtils("数据获取失败！");
            }
            // This check is separate from the one above, but a message has only one code, so at
            // most one branch of each chain runs.
            if (msg.what == 5) {
                // The adapter is still null here if the first load failed. In that case a refresh
                // builds it; otherwise the existing adapter gets the new list.
                if (boutiqueAdapter == null) {
                    boutiqueAdapter = new BoutiqueAdapter(getContext(), catesList);
                } else {
                    boutiqueAdapter.setCatesList(catesList);
                }
                // setAdapter runs in both branches, so an adapter built here is attached as well.
                boutiqueRecycler.setAdapter(boutiqueAdapter);
                boutiqueRefresh.finishRefresh();
            } else if (msg.what == 6) {
                toastUtils("刷新数据失败");
                boutiqueRefresh.finishRefresh();
            }

        }
    };


    //获取当前精品推荐
    private void getData() {
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getHomeAlbumByBest", null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic arguments, so Gson can build
                // BaseObjectBean<BaseDataBean>.
                BaseObjectBean<BaseDataBean> baseCateList = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());
                // A null parse result, or any code other than 1, counts as failure.
                if (baseCateList != null && baseCateList.getCode() == 1) {
                    // The list sits two levels deep: first the outer bean's data, then that bean's
                    // own data.
                    catesList = baseCateList.getData().getData();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // HTTP error statuses and exceptions are handled like a bad response on first load
                // and post code 1.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void initView(View view) {
        boutiqueRefresh = view.findViewById(R.id.boutique_refresh);
        boutiqueRecycler = view.findViewById(R.id.boutique_recycler);
        boutiqueBanner = view.findViewById(R.id.boutique_banner);
        // The banner images come from a static list on MainActivity and are set before
        // initCarsuelView is called.
        boutiqueBanner.setNetworkImages(MainActivity.homeBenner);
        boutiqueBanner.initCarsuelView(getContext());
        boutiqueRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        boutiqueRecycler.setHasFixedSize(true);
        // The list sits inside the refresh layout, so its own nested scrolling is turned off and
        // load-more is disabled.
        boutiqueRecycler.setNestedScrollingEnabled(false);
        boutiqueRefresh.setEnableLoadmore(false);
        // Rows are separated by a 5 dp divider, converted to pixels for the current screen
        // density.
        boutiqueRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, DensityUtil.dp2px(5f), R.color.home_view_line));
        boutiqueRefresh.setOnRefreshListener(this);
        httpClient = HttpClientUtils.getInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
       // Banner scrolling runs only while the fragment is resumed and is stopped again in onPause.
       boutiqueBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        boutiqueBanner.bannerStop();
    }
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // This sends the same request as getData but maps the outcomes to codes 5 and 6. For
        // example, a good response posts 5, and a server error status posts 6.
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getHomeAlbumByBest", null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<BaseDataBean> baseCateList = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());
                if (baseCateList != null && baseCateList.getCode() == 1) {
                    catesList = baseCateList.getData().getData();
                    // Code 5 reuses the adapter if one exists and always ends the refresh
                    // animation.
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // Server errors and exceptions post code 6, which shows the refresh-failure toast
                // and ends the animation.
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }
}
