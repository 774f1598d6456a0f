/*
 * Drives the home screen. On first display it starts two independent chains. One loads advertising
 * and config data into the top carousel, four bottom images and three PPT tiles. The other reads a
 * stored token, optionally fetches the user's first page of orders, then loads the album
 * categories. The album response becomes two groups, featured albums and up to three random albums
 * with a recent-update badge, which HomeAdapter shows in a RecyclerView. The state field tells
 * setupHomeAlbum whether to build the adapter (first load) or reuse it (pull-to-refresh). Static
 * lists on MainActivity and MyApplication.tipContent are overwritten here as shared state.
 */
package com.raldator.android.askway.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.activity.DHMActivity;
import com.raldator.android.askway.activity.HomeHotActivity;
import com.raldator.android.askway.activity.LoginActivity;
import com.raldator.android.askway.activity.MainActivity;
import com.raldator.android.askway.activity.SearchActivity;
import com.raldator.android.askway.activity.WebViewActivity;
import com.raldator.android.askway.adapter.HomeAdapter;
import com.raldator.android.askway.base.BaseBindingFragment;
import com.raldator.android.askway.databinding.FrameMainHomeV2Binding;
import com.raldator.android.askway.model.AllAdvBaseBean;
import com.raldator.android.askway.model.BaseHotBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.model.SdUserOrders;
import com.raldator.android.askway.model.SdVideoBean;
import com.raldator.android.askway.model.SortComparator;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.MyScrollView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.tsz.afinal.FinalBitmap;

/**
 * 主页
 */
public class HomeFragmentV2 extends BaseBindingFragment<FrameMainHomeV2Binding> implements View.OnClickListener, OnRefreshListener, MyScrollView.OnScrollListener {

    private static final String TAG = HomeFragmentV2.class.getSimpleName();
    /**
     * One shared formatter for update times in year-month-day hour:minute:second form;
     * timeSwitchTimestamp parses with it, and text in any other form raises ParseException.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private HttpClientUtils httpClient;
    /**
     * Latest parsed album response; the footer listener reads it again to pick a fresh random set
     * for the second group.
     */
    private BaseObjectBean<BaseHotBean> baseCateList;
    private SdGoodsCate baseModel;
    /**
     * The two groups handed to the adapter: index 0 is the featured group, index 1 the
     * recent-update group, and the child click listener maps groupPosition to one of them.
     */
    private SdGoodsCate inModel1;
    private SdGoodsCate inModel2;
    /**
     * Load mode checked when album data arrives: NENO on the first load builds the adapter and its
     * listeners, REFRESH reuses the adapter and ends the refresh animation.
     */
    private int state;
    private final int NENO = 0;
    private final int REFRESH = 1;
    private final int LOADMORE = 2;
    private boolean firstShowAlbums;
    private HomeAdapter homeAdapter;
    /**
     * Login token read from preferences; null means not logged in, and both getUserBuy and islogin
     * overwrite it on each call.
     */
    private String toKen;
    /**
     * Album last opened from the list, kept so onActivityResult can raise its pay count when the
     * details screen returns.
     */
    private SdGoodAlbum clickalbum;


    public HomeFragmentV2() {
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads it.
     */
    public static HomeFragmentV2 newInstance() {
        Bundle args = new Bundle();
        HomeFragmentV2 fragment = new HomeFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.frame_main_home_v2;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        httpClient = HttpClientUtils.getInstance();
        mBinding.homeSearch.setOnClickListener(this);
        mBinding.hotRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mBinding.hotRecycler.setHasFixedSize(true);
        // Nested scrolling is off so the list moves as part of the outer scroll view, whose
        // offsets drive onScroll.
        mBinding.hotRecycler.setNestedScrollingEnabled(false);
        mBinding.hotRecycler.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL, DensityUtil.dp2px(0.5f), R.color.home_view_line));
        mBinding.hotRefresh.setOnRefreshListener(this);
        mBinding.hotRefresh.setEnableLoadmore(false);
        mBinding.homeScrollView.setOnScrollListener(this);
        state = NENO;
        // Pull-to-refresh stays off until setupHomeAlbum has shown the first album data, so the
        // REFRESH path, which reuses homeAdapter, cannot run before the adapter exists.
        mBinding.hotRefresh.setEnableRefresh(false);
        // 首次加载获取网络数据
        requestNetWork();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Marks the load as a refresh before requesting, so the album callbacks close the refresh
        // animation and setupHomeAlbum reuses the adapter; the banner data is reloaded too.
        state = REFRESH;
        requestNetWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner playback follows the fragment's resumed state: started here, stopped in onPause.
        mBinding.hotBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBinding.hotBanner.bannerStop();
    }

    @Override
    public void onScroll(int scrollY) {
        float offset = scrollY;
        // Fades the title bar from transparent to solid red over the first 151 dp of scroll. Alpha
        // is scrollY divided by the 151 dp pixel height, times 255: at 3x density that height is
        // 453 px, so scrollY 226 gives about 127, roughly half opaque. Past that height the bar is
        // fully opaque; at zero or negative scroll it is fully transparent.
        float alpha = (offset / DensityUtil.dp2px(151)) * 255;
        if (scrollY > DensityUtil.dp2px(151)) {
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb(255, 223, 5, 34));
        } else if (scrollY > 0 && scrollY <= DensityUtil.dp2px(151)) {
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb((int) alpha, 223, 5, 34));
        } else {
            mBinding.rlHomeTitle.setBackgroundColor(Color.argb(0, 223, 5, 34));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the search box is registered with this listener; other ids fall through without
        // action.
        switch (view.getId()) {
            case R.id.home_search:
                startActivity(SearchActivity.class);
                break;
        }
    }

    protected void requestNetWork() {
        // The banner request and the order-then-album chain run side by side with no ordering
        // between their callbacks; only the album load waits, for the order lookup.
        getBanner();
        getUserBuy();
    }

    private void getBanner() {

        // Code 1 fills the banner and promo slots; any other code or a null parse shows a failure
        // toast. Server and connection errors are only logged, so the banner area keeps its
        // previous content.
        httpClient.sendGET_V2("http://203.0.113.10:8081/project/api/getAllAdv", new HttpClientUtils.HttpCallbackListener() {

            @Override
            public void onFinish(String response) {
                Log.e("log1", response);
                Gson gson = new Gson();
                BaseObjectBean<AllAdvBaseBean> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<AllAdvBaseBean>>() {
                }.getType());
                if (baseBean != null && baseBean.getCode() == 1) {
                    setupBanner(baseBean.getData());
                } else {
                    toastUtils("获取轮播图失败");
                }
            }

            @Override
            public void onServerError(int statusCode) {
                Log.e("log1", statusCode + "");
            }

            @Override
            public void onError(Exception e) {
                Log.e("log1", e.getMessage() + "");
            }
        });
    }

    private void getUserBuy() {
        // With no stored token the order request is skipped and albums load with null ids, so no
        // album is marked as bought.
        SharedPreferences preferences = getActivity().getSharedPreferences("ZBZKUserData", Activity.MODE_PRIVATE);
        toKen = preferences.getString("token", null);
        if (toKen == null) {
            getHomeAlbumByHot(null);
            return;
        }
        Map<String, String> bodyMap = new HashMap<>();
        // Asks for page 1 of the user's orders; the token travels in the API_KEY_ADL header.
        bodyMap.put("page", "1");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", toKen);
        httpClient.sendGET_V2("http://203.0.113.10:8081/project/api/getUserOrder", bodyMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserOrders> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserOrders>>() {
                }.getType());
                // An unparsable or empty body, like the server and connection errors below, still
                // loads the albums, just without bought ids, so the home list never stalls on a
                // failed order lookup.
                if (baseBean == null || baseBean.getData() == null) {
                    getHomeAlbumByHot(null);
                    return;
                }
                SdUserOrders userOrders = baseBean.getData();
                // Album ids are kept as strings and turned back into ints with Integer.valueOf
                // when homeMiddleArr compares them; orders for albums 12 and 40 give ["12", "40"].
                ArrayList<String> buyAlbumIds = new ArrayList<>();
                for (int i = 0; i < userOrders.getSdUserOrder().size(); i++) {
                    int albumId = userOrders.getSdUserOrder().get(i).getAlbumId();
                    buyAlbumIds.add(albumId + "");
                }
                getHomeAlbumByHot(buyAlbumIds);
            }

            @Override
            public void onServerError(int statusCode) {
                getHomeAlbumByHot(null);
            }

            @Override
            public void onError(Exception e) {
                getHomeAlbumByHot(null);
            }
        });
    }

    private void getHomeAlbumByHot(final ArrayList<String> buyAlbumIds) {
        httpClient.sendGET_V2("http://203.0.113.10:8081/project/api/getHomeAlbumByHot", new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {

                // On refresh the spinner is closed before parsing, so it stops even when the body
                // turns out to be bad.
                if (state == REFRESH) // 下拉刷新
                {
                    mBinding.hotRefresh.finishRefresh();
                }

                Log.e("ceshi", "onFinish: " + response);
                Gson gson = new Gson();
                baseCateList = gson.fromJson(response, new TypeToken<BaseObjectBean<BaseHotBean>>() {
                }.getType());
                // Code 1 means success; any other code, or a body Gson parses to null, shows the
                // connection failure toast.
                if (baseCateList != null && baseCateList.getCode() == 1) {
                    setupHomeAlbum(baseCateList.getData(), buyAlbumIds);
                } else {
                    toastUtils("网络连接失败，请重试！");
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // Server errors reuse the connection error path with a null exception, which that
                // handler never reads.
                onError(null);
            }

            @Override
            public void onError(Exception e) {
                if (state == REFRESH) {
                    mBinding.hotRefresh.finishRefresh();
                }
                toastUtils("网络连接失败，请重试！");
            }
        });
    }

    private void setupBanner(AllAdvBaseBean data) {

        // The value of the config entry named CURRENCY_NAME goes into the static
        // MyApplication.tipContent; if several entries share that name, the last one wins.
        for (int i = 0; i < data.getConf().size(); i++) {
            if ("CURRENCY_NAME".equals(data.getConf().get(i).getName())) {
                MyApplication.tipContent = data.getConf().get(i).getValue();
            }
        }

        // Each carousel list on MainActivity is replaced with a new list rather than cleared, so a
        // refresh swaps in the new content; the home carousel keeps its titles and urls locally,
        // while the discover carousel stores them on MainActivity as well.
        ArrayList<String> bannerTitles = new ArrayList<>();
        ArrayList<String> bannerUrls = new ArrayList<>();

        // 获取顶部轮播图数据
        MainActivity.homeBenner = new ArrayList<>();
        for (int i = 0; i < data.getAdv().getHOME_TOP().size(); i++) {
            MainActivity.homeBenner.add(data.getAdv().getHOME_TOP().get(i).getAdvContent());
            bannerTitles.add(data.getAdv().getHOME_TOP().get(i).getAdvTitle());
            bannerUrls.add(data.getAdv().getHOME_TOP().get(i).getAdvUrl());
        }
        // 获取发现顶部轮播图数据
        MainActivity.discoverBenner = new ArrayList<>();
        MainActivity.discoverBennerTitles = new ArrayList<>();
        MainActivity.discoverBennerUrls = new ArrayList<>();
        for (int i = 0; i < data.getAdv().getDISCOVER_TOP().size(); i++) {
            MainActivity.discoverBenner.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvContent());
            MainActivity.discoverBennerTitles.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvTitle());
            MainActivity.discoverBennerUrls.add(data.getAdv().getDISCOVER_TOP().get(i).getAdvUrl());
        }

        // 获取收听顶部轮播图数据
        MainActivity.listenBenner = new ArrayList<>();
        for (int i = 0; i < data.getAdv().getLISTEN_TOP().size(); i++) {
            MainActivity.listenBenner.add(data.getAdv().getLISTEN_TOP().get(i).getAdvContent());
        }

        // 获取首页底部图片
        Log.e("log1", data.getAdv().getHOME_BOTTOM().size() + "");

        // Only the first four bottom entries have image slots; later ones are ignored. A url of
        // one to three digits is an album id, so "42" opens AlbumDetailsActivity with id 42, while
        // "1234" or any other text opens WebViewActivity with the title and url.
        FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
        for (int i = 0; i < data.getAdv().getHOME_BOTTOM().size(); i++) {
            // Read into per-iteration locals that the click listener captures, so each slot keeps
            // its own entry's image, title and url.
            String imgUrl = data.getAdv().getHOME_BOTTOM().get(i).getAdvContent();
            String title = data.getAdv().getHOME_BOTTOM().get(i).getAdvTitle();
            String url = data.getAdv().getHOME_BOTTOM().get(i).getAdvUrl();

            // Only the first slot special-cases titles containing "课程兑换": a logged-in user goes to
            // DHMActivity, otherwise to LoginActivity, both given the same name and url extras.
            if (i == 0) {
                finalBitmap.display(mBinding.bottomimg1, imgUrl);
                mBinding.bottomimg1.setOnClickListener(v -> {
                    if (url.matches("\\d{1,3}")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        startActivity(AlbumDetailsActivity.class, bundle);
                    } else {
                        if (title.contains("课程兑换")) {
                            if (islogin()) {
                                Intent intent = new Intent(getActivity(), DHMActivity.class);
                                intent.putExtra("name", title);
                                intent.putExtra("url", url);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.putExtra("name", title);
                                intent.putExtra("url", url);
                                getActivity().startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("name", title);
                            intent.putExtra("url", url);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else if (1 == i) {
                finalBitmap.display(mBinding.bottomimg2, imgUrl);
                mBinding.bottomimg2.setOnClickListener(v -> {
                    if (url.matches("\\d{1,3}")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        startActivity(AlbumDetailsActivity.class, bundle);
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    }
                });
            } else if (2 == i) {
                finalBitmap.display(mBinding.bottomimg3, imgUrl);
                mBinding.bottomimg3.setOnClickListener(v -> {
                    if (url.matches("\\d{1,3}")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        startActivity(AlbumDetailsActivity.class, bundle);
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    }
                });
            } else if (3 == i) {
                finalBitmap.display(mBinding.bottomimg4, imgUrl);
                mBinding.bottomimg4.setOnClickListener(v -> {
                    if (url.matches("\\d{1,3}")) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        startActivity(AlbumDetailsActivity.class, bundle);
                    } else {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    }
                });
            }

        }

        //  首页最新ppt
        for (int i = 0; i < data.getAdv().getHOME_PPT().size(); i++) {
            // PPT tiles: only the first three entries are shown, each getting image, click target
            // and caption. Here the album id test allows one to five digits, so "12345" opens
            // album 12345, where the bottom images accept at most three digits.
            String imgUrl = data.getAdv().getHOME_PPT().get(i).getAdvContent();
            String title = data.getAdv().getHOME_PPT().get(i).getAdvTitle();
            String url = data.getAdv().getHOME_PPT().get(i).getAdvUrl();

            if (i == 0) {
                finalBitmap.display(mBinding.ppt1, imgUrl);
                mBinding.ppt1.setOnClickListener(v -> {
                    if (!url.matches("\\d{1,5}")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
                mBinding.pptv1.setText(title);
            } else if (1 == i) {
                finalBitmap.display(mBinding.ppt2, imgUrl);
                mBinding.ppt2.setOnClickListener(v -> {
                    if (!url.matches("\\d{1,5}")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
                mBinding.pptv2.setText(title);
            } else if (2 == i) {
                finalBitmap.display(mBinding.ppt3, imgUrl);
                mBinding.ppt3.setOnClickListener(v -> {
                    if (!url.matches("\\d{1,5}")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("name", title);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
                mBinding.pptv3.setText(title);
            }

        }


        // The carousel gets the image, title and url lists built above, matched index for index,
        // and is initialised only after all three are set.
        mBinding.hotBanner.setNetworkImages(MainActivity.homeBenner);
        mBinding.hotBanner.setNetworkTitles(bannerTitles);
        mBinding.hotBanner.setNetworkUrls(bannerUrls);
        mBinding.hotBanner.initCarsuelView();

    }

    /**
     * Reports login as whether a token is stored, and refreshes the toKen field as a side effect.
     */
    private boolean islogin() {
        SharedPreferences preferences = getActivity().getSharedPreferences("ZBZKUserData", Activity.MODE_PRIVATE);
        toKen = preferences.getString("token", null);
        if (toKen == null) {
            return false;
        } else {
            return true;
        }
    }

    private void setupHomeAlbum(final BaseHotBean data, final ArrayList<String> buyAlbumIds) {// 设置数据
        // Expects at least one category in the response, since both groups are built from
        // data.getData().get(0).
        baseModel = data.getData().get(0);
        SdVideoBean sdVideoBean = data.getVideo();
        // Featured group: the first category's albums with isMain equal to 1, bought ones flagged,
        // then sorted with SortComparator.
        inModel1 = homeMiddleArr(data.getData().get(0), "名师讲堂", buyAlbumIds);
        // Recent-update group: up to three random albums from the same first category, each badged
        // when updated within the last three days.
        SdGoodsCate sdGoodsCate = getSdGoodsCate(data);
        inModel2 = homeMiddleArr(sdGoodsCate, "近期更新", buyAlbumIds);
        final List<SdGoodsCate> catesList = new ArrayList<>();
        catesList.add(inModel1);
        catesList.add(inModel2);
        // The first load builds the adapter and registers its listeners once; later loads in
        // REFRESH mode only swap the data.
        if (state == NENO) {
            mBinding.hotBanner.setLiveContent(sdVideoBean);
            homeAdapter = new HomeAdapter(getContext(), catesList);
            homeAdapter.setOnChildClickListener((adapter, holder, groupPosition, childPosition) -> {
                // groupPosition 0 is the featured group, anything else the recent-update group.
                // The tapped album is kept in clickalbum and its details screen is opened with
                // request code 200 so onActivityResult can react.
                clickalbum = (groupPosition == 0 ? inModel1 : inModel2).getAlbums().getSdGoodAlbum().get(childPosition);
                Bundle bundle = new Bundle();
                bundle.putInt("id", clickalbum.getId());
                Intent intent = new Intent(getContext(), AlbumDetailsActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            });
            homeAdapter.setOnFooterClickListener((adapter, holder, groupPosition) -> {
                // The footer of the recent-update group reshuffles it: a fresh random pick from
                // the last response replaces inModel2 while inModel1 stays, and the adapter gets
                // the new pair.
                if (groupPosition == 1) {
                    SdGoodsCate sdGoodsCate1 = getSdGoodsCate(baseCateList.getData());
                    inModel2 = homeMiddleArr(sdGoodsCate1, "近期更新", buyAlbumIds);
                    ArrayList<SdGoodsCate> dataArr = new ArrayList<>();
                    dataArr.add(inModel1);
                    dataArr.add(inModel2);
                    homeAdapter.setCatesList(dataArr);
                }
            });
            homeAdapter.setOnHeaderClickListener((adapter, holder, groupPosition) -> {
                // Header taps open HomeHotActivity with a title and the endpoint that lists the
                // whole group: getHomeAlbumByHot2 for the featured group, getHomeAlbumByHot for
                // the recent-update group.
                if (groupPosition == 0) {
                    Intent intent = new Intent(getActivity(), HomeHotActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("titleName", "全部名师讲堂");
                    bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByHot2");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else if (groupPosition == 1) {
                    Intent intent = new Intent(getActivity(), HomeHotActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("titleName", "全部近期更新");
                    bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByHot");
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });

            mBinding.hotRecycler.setAdapter(homeAdapter);
        }
        // The refresh path gives the existing adapter the new groups and attaches it to the list
        // again.
        if (state == REFRESH) {
            mBinding.hotBanner.setLiveContent(sdVideoBean);
            homeAdapter.setCatesList(catesList);
            mBinding.hotRecycler.setAdapter(homeAdapter);
            mBinding.hotRefresh.finishRefresh();
        }
        // Enabled after every album load that reaches this point; until the first one, refresh
        // stays off.
        mBinding.hotRefresh.setEnableRefresh(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 200 that carry data count. The clicked album's pay count
        // goes up by one locally and the list redraws, with no new request.
        if (requestCode == 200) {
            if (null != clickalbum && data != null) {
                clickalbum.setPayCount(clickalbum.getPayCount() + 1);
                homeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a category copy holding up to three distinct albums of the first category at random
     * indices, in ascending index order because getRandom returns a sorted list. With five albums,
     * indices such as [0, 3, 4] are taken; with two, min gives 2 and both are taken; with none,
     * the list is empty. The category's other fields are copied across.
     */
    private SdGoodsCate getSdGoodsCate(BaseHotBean data) {
        // 随机取最多3个专辑
        List<Integer> random = getRandom(data.getData().get(0).getAlbums().getSdGoodAlbum().size(),
                Math.min(3, data.getData().get(0).getAlbums().getSdGoodAlbum().size()));
        SdGoodsCate sdGoodsCate = new SdGoodsCate();
        List<SdGoodAlbum> list = new ArrayList<>();
        for (Integer integer : random) {
            list.add(data.getData().get(0).getAlbums().getSdGoodAlbum().get(integer));
        }

        SdGoodAlbums sdGoodAlbum = new SdGoodAlbums();
        sdGoodAlbum.setSdGoodAlbum(list);
        sdGoodAlbum.setPage(data.getData().get(0).getAlbums().getPage());

        sdGoodsCate.setAlbums(sdGoodAlbum);
        sdGoodsCate.setBrief(data.getData().get(0).getBrief());
        sdGoodsCate.setIcon(data.getData().get(0).getIcon());
        sdGoodsCate.setId(data.getData().get(0).getId());
        sdGoodsCate.setIsDelete(data.getData().get(0).getIsDelete());
        sdGoodsCate.setIsEffect(data.getData().get(0).getIsEffect());
        sdGoodsCate.setPid(data.getData().get(0).getPid());
        sdGoodsCate.setName(data.getData().get(0).getName());
        return sdGoodsCate;
    }


    /**
     * Builds a display group named name from model's albums and returns a new category with
     * model's fields. "近期更新" keeps every album and sets the update badge. Any other name except
     * "最新专辑" keeps only albums with isMain 1, flags those whose id is in buyAlbumIds, clears the
     * badge and sorts with SortComparator. A null or empty buyAlbumIds flags nothing as bought.
     */
    private SdGoodsCate homeMiddleArr(SdGoodsCate model, String name, final ArrayList<String> buyAlbumIds) {
        Log.d(TAG, "homeMiddleArr: " + model.toString() + " name :" + name + " buyAlbumIds: " + (buyAlbumIds == null ? "null" : buyAlbumIds.toString()));
        final ArrayList<SdGoodAlbum> randomArray = new ArrayList<>();
        if (name.equals("最新专辑") || name.equals("近期更新")) {
            int l = model.getAlbums().getSdGoodAlbum().size();
            // Because getRandom collects into a TreeSet, asking for l numbers out of l always
            // returns 0, 1, ..., l-1 in order, so the loop below walks the albums in their listed
            // order. The ArrayList cast holds because getRandom builds an ArrayList.
            ArrayList<Integer> list = (ArrayList<Integer>) getRandom(l, l);


            int k = 0;
            // Runs until the result holds l entries; k advances one position per pass.
            while (randomArray.size() < l) {
                int r = list.get(k);
                SdGoodAlbum obj = model.getAlbums().getSdGoodAlbum().get(r);
                if (name.equals("最新专辑")) {
                    // Newest path keeps only albums with isNewest 1, marks bought ones and clears
                    // the update badge.
                    if (!randomArray.contains(obj) && obj.getIsNewest() == 1) {
                        if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                            for (int i = 0; i < buyAlbumIds.size(); i++) {
                                String comAlbumId = buyAlbumIds.get(i);
                                // Ids are compared as ints, so "012" matches id 12; a non-numeric
                                // id string throws NumberFormatException.
                                if (obj.getId() == Integer.valueOf(comAlbumId)) {
                                    obj.setBuy(true);
                                }
                            }
                        }
                        obj.setShowUpdateTime(false);
                        if (!randomArray.contains(obj)) {
                            randomArray.add(obj);
                        }
                    }
                } else if (name.equals("近期更新")) {
                    try {
                        // Ages are compared in whole seconds. The badge shows when the album was
                        // updated less than three days (259200 s) ago and the difference is
                        // positive. Updated 2 days ago gives 172800, under 259200, so the badge is
                        // on; 4 days ago gives 345600, so it is off.
                        long updateTimeStatmp = timeSwitchTimestamp(obj.getUpdateTimeFormat()) / 1000;
                        long comTimeStamp = System.currentTimeMillis() / 1000;
                        if ((comTimeStamp - updateTimeStatmp) < 60 * 60 * 24 * 3 && (comTimeStamp - updateTimeStatmp) > 0) {
                            obj.setShowUpdateTime(true);
                        } else {
                            obj.setShowUpdateTime(false);
                        }
                        if (!randomArray.contains(obj)) {
                            randomArray.add(obj);
                        }
                    } catch (ParseException e) {
                        // An update time that cannot be parsed still keeps the album, with its
                        // badge flag left as it was.
                        e.printStackTrace();
                        randomArray.add(obj);
                    }
                } else {
                    Log.e("token1", obj.getIsMain() + " " + obj.getId());
                    if (!randomArray.contains(obj) && obj.getIsMain() == 1) {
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
                    }
                    Comparator comp = new SortComparator();
                    Collections.sort(randomArray, comp);
                }


                k++;
            }
        } else {
            // Featured path walks every album in listed order, keeping isMain ones, then sorts the
            // kept ones.
            for (int j = 0; j < model.getAlbums().getSdGoodAlbum().size(); j++) {
                SdGoodAlbum obj = model.getAlbums().getSdGoodAlbum().get(j);
                if (!randomArray.contains(obj) && obj.getIsMain() == 1) {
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
                }
            }
            Comparator comp = new SortComparator();
            Collections.sort(randomArray, comp);
        }

        // The result is a new category carrying the name passed in, with id, icon, hover icon,
        // brief, parent id and flags taken from model.
        SdGoodAlbums pModel = new SdGoodAlbums();
        pModel.setSdGoodAlbum(randomArray);
        SdGoodsCate retModel = new SdGoodsCate();
        retModel.setName(name);
        retModel.setAlbums(pModel);
        retModel.setIsDelete(model.getIsDelete());
        retModel.setIsEffect(model.getIsEffect());
        retModel.setBrief(model.getBrief());
        retModel.setId(model.getId());
        retModel.setIcon(model.getIcon());
        retModel.setIconHover(model.getIconHover());
        retModel.setPid(model.getPid());

        firstShowAlbums = true;
        return retModel;
    }

    /**
     * Parses with the shared formatter in the device's default time zone and returns epoch
     * milliseconds; text that does not match the pattern throws ParseException.
     */
    private static long timeSwitchTimestamp(String s) throws ParseException {
        Date date = simpleDateFormat.parse(s);
        return date.getTime();
    }

    private Bitmap returnBitMap(String url) {
        final Bitmap[] bitmap = {null};
        httpClient.returnBitMap(url).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap b) {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        return bitmap[0];
    }

    /**
     * Returns a same-size ARGB_8888 copy with corners rounded to a 15 px radius. A filled rounded
     * rectangle is drawn first, then SRC_IN draws the source only where that shape is opaque, so
     * pixels outside the corners stay transparent. The red paint colour only supplies opacity and
     * never shows.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        //绘制背景
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundX = 15;
        float roundY = 15;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(rectF, roundX, roundY, paint);
        //只保留圆角矩形内的图片
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制图片
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 功能说明：获取0-num之间的length个不重复的随机数
     * 参数：数的区域num，随机数的个数length
     * 返回值 升序排列的随机数
     */
    public List<Integer> getRandom(int num, int length) {
        // The TreeSet drops repeats and keeps ascending order, which is where the sorted result
        // comes from. Each draw is an int from 0 to num-1, so the loop finishes only when length
        // is at most num. getRandom(10, 3) might give [2, 5, 7], getRandom(5, 5) always gives [0,
        // 1, 2, 3, 4], and length 0 returns an empty list at once.
        Set<Integer> hs = new TreeSet<Integer>();
        Integer randomData;
        while (hs.size() < length) {
            randomData = (int) (Math.random() * num);
            hs.add(randomData);
        }
        // Copied into an ArrayList, which homeMiddleArr relies on when it casts the result.
        List<Integer> arrayList = new ArrayList<>();
        Iterator iterator = hs.iterator();
        while (iterator.hasNext()) {
            arrayList.add((Integer) iterator.next());
        }
        return arrayList;
    }

}
