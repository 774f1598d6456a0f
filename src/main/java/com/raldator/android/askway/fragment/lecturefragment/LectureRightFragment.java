/*
 * Shows a paged list of recommended albums below an image banner, with pull-to-refresh and load
 * more. The first page is requested in onCreateView. Refresh and load-more set the state field and
 * page before calling getData. The network callback stores the album list and posts code 0 on
 * success or 1 on any failure to a main-thread Handler, which updates the adapter and the refresh
 * widget. The banner scrolls only while the fragment is resumed and not hidden.
 */
package com.raldator.android.askway.fragment.lecturefragment;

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
import com.raldator.android.askway.adapter.FreeAndChargeListAdapter;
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

/**
 * 讲座的右边fragment
 */
public class LectureRightFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    private RefreshLayout lectureRightRefresh;//刷新
    private RecyclerView lectureRightRecycler;//数据展示
    private ScrollBanner lectureRightBanner;
    private FreeAndChargeListAdapter lectureRightAdapter;

    private HttpClientUtils httpClient;
    /**
     * The field is overwritten by each successful response and read by the handler.
     */
    private List<SdGoodAlbum> albumsList;//每页的数据

    private int page;//请求页数
    /**
     * State 0 stays in effect only until the first refresh or load more, because nothing resets it
     * afterwards.
     */
    private int state = 0;//请求的类型

    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    //创建fragment
    public static LectureRightFragment newInstance() {
        
        Bundle args = new Bundle();
        
        LectureRightFragment fragment = new LectureRightFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frame_lecture_right,container,false);
        initView(view);
        // The first request is sent with page 1 and state 0, so its result replaces the adapter.
        getData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment without pausing it stops the banner here, and showing it again
        // restarts the banner.
        if(hidden){
            lectureRightBanner.bannerStop();
        }else {
            lectureRightBanner.bannerStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lectureRightBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        lectureRightBanner.bannerStop();
    }
    //获取网络数据
    private void getData(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("page",String.valueOf(page));

        httpClient.sendGET("http://203.0.113.10:8081/project/api/getRecommendAlbum", map, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response
                        ,new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                // Only code 1 is success; a null parse result or any other code goes to the
                // failure branch.
                if(baseObjectBean != null && baseObjectBean.getCode() == 1){
                    albumsList = baseObjectBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // Every non-success status is treated the same way here, including 403.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception exception) {
                handler.sendEmptyMessage(1);
            }
        });
    }
    //初始化页面
    private void initView(View view){
        lectureRightRefresh = (RefreshLayout) view.findViewById(R.id.lecture_right_refresh);
        lectureRightBanner = (ScrollBanner) view.findViewById(R.id.lecture_right_banner);
        // The banner takes its images from a static list on MainActivity, so that list must be
        // filled before this view is created.
        lectureRightBanner.setNetworkImages(MainActivity.listenBenner);
        lectureRightBanner.initCarsuelView(getContext());

        lectureRightRecycler = (RecyclerView) view.findViewById(R.id.lecture_right_recycler);
        lectureRightRefresh.setOnRefreshLoadmoreListener(this);
        lectureRightRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        lectureRightRecycler.setHasFixedSize(true);
        // Nested scrolling is turned off so that the list scrolls together with the banner inside
        // the refresh layout.
        lectureRightRecycler.setNestedScrollingEnabled(false);
        lectureRightRefresh.setEnableLoadmore(true);
        httpClient = HttpClientUtils.getInstance();
        page = 1;
        lectureRightAdapter = new FreeAndChargeListAdapter(getContext(),new ArrayList<SdGoodAlbum>());
        lectureRightRecycler.setAdapter(lectureRightAdapter);

    }
    //加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The state field is set before the request because the callback does not pass the request
        // kind back.
        page++;
        state = LOADMORE;
        getData();
    }
    //刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        state = REFRESH;
        getData();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(state == 0){
                    // The first load installs a new adapter that holds the returned list.
                    lectureRightAdapter = new FreeAndChargeListAdapter(getContext(),albumsList);
                    lectureRightRecycler.setAdapter(lectureRightAdapter);
                }else if(state == REFRESH){
                    lectureRightRefresh.finishRefresh();
                    // A refresh swaps in page 1 and always re-enables load more, whatever the page
                    // size.
                    lectureRightAdapter.setAlbumsList(albumsList);
                    lectureRightRefresh.setLoadmoreFinished(false);
                }else if(state == LOADMORE){
                    lectureRightRefresh.finishLoadmore();
                    lectureRightAdapter.addAlbumsList(albumsList);
                    // A page with fewer than 10 items ends paging: 6 items stop load more, while
                    // 10 items keep it enabled.
                    if(albumsList.size() < 10){
                        lectureRightRefresh.setLoadmoreFinished(true);
                    }else{
                        lectureRightRefresh.setLoadmoreFinished(false);
                    }
                }
            }else if(msg.what == 1){
                if(state == REFRESH){
                    lectureRightRefresh.finishRefresh();
                }else if(state == LOADMORE){
                    lectureRightRefresh.finishLoadmore();
                    // A failed load more undoes the earlier increment, so page 4 failing goes back
                    // to 3 and the next swipe retries page 4.
                    page--;
                }
                toastUtils("数据获取失败!");
            }
        }
    };
}
