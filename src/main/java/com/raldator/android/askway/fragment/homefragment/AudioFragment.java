/*
 * Shows recommended audio categories in a pull-to-refresh list below an image banner. onCreateView
 * builds the views and calls getData, which fetches the list over HTTP. The callback parses the
 * JSON into catesList and posts a numbered message to the Handler, which creates or updates the
 * adapter and ends the refresh animation. The state field is set by initView and onRefresh, and it
 * decides whether a success is posted as a first load or as a refresh.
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
import com.raldator.android.askway.adapter.AudioAdapter;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseDataBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ScrollBanner;

import java.util.List;

public class AudioFragment extends BaseFragment implements OnRefreshListener {
    private RecyclerView audioRecycler;
    private RefreshLayout audioRefresh;
    private HttpClientUtils httpClient;
    private List<SdGoodsCate> catesList;
    private AudioAdapter audioAdapter;
    /**
     * Holds none or refresh and picks the success code that getData posts. Once a pull has
     * happened it stays at refresh.
     */
    private int state;
    /**
     * These are the fixed values compared with state: 1 means a pull-to-refresh load and 0 means
     * the first load.
     */
    private int refresh=1;
    private int none=0;
    private ScrollBanner audioBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frame_home_audio,container,false);
        // initView must run first, because it assigns httpClient and sets state to none, and
        // getData reads both.
        initView(view);
        getData();
        return view;
    }

    //0：首次加载成功，1：获取失败，5：刷新成功
    private Handler handler=new Handler(){
        // A Handler built with no arguments is bound to the looper of the thread that creates the
        // fragment. Adapter and view changes therefore run there, not on the thread of the HTTP
        // callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                audioAdapter=new AudioAdapter(getContext(),catesList);
                audioRecycler.setAdapter(audioAdapter);
                audioRefresh.finishRefresh();
            }else if (msg.what==1){
                // On any failure, first load or refresh, this shows the toast and stops the
                // refresh animation.
                toastUtils("数据获取失败！");
                audioRefresh.finishRefresh();
            }if (msg.what==5){
                if (audioAdapter==null){
                    audioAdapter=new AudioAdapter(getContext(),catesList);
                    audioRecycler.setAdapter(audioAdapter);
                }else {
                    audioAdapter.setCatesList(catesList);
                }
                audioRefresh.finishRefresh();
            }
        }
    };
    //获取推荐的音频
    private void getData() {
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getHomeAlbumByVoice", null, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson=new Gson();
                // The anonymous TypeToken subclass keeps the generic arguments, so Gson can build
                // BaseObjectBean<BaseDataBean>.
                BaseObjectBean<BaseDataBean> baseCateList=gson.fromJson(response,new TypeToken<BaseObjectBean<BaseDataBean>>() {
                }.getType());
                // A null parse result, or any code other than 1, is treated as failure.
                if(baseCateList!=null&&baseCateList.getCode()==1){
                    // The list sits two levels deep: first the outer bean's data, then that bean's
                    // own data.
                    catesList=baseCateList.getData().getData();
                    // For example, state is 0 on the first load, so code 0 is posted. After any
                    // pull it is 1, so code 5 is posted.
                    if (state==none){
                        handler.sendEmptyMessage(0);
                    }else if (state==refresh){
                        handler.sendEmptyMessage(5);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // HTTP error statuses and exceptions are handled like a bad response and post code
                // 1.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner scrolling follows visibility: it starts here and stops in onPause.
        audioBanner.bannerStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        audioBanner.bannerStop();
    }

    private void initView(View view) {
        audioRefresh=view.findViewById(R.id.audio_refresh);
        audioRecycler=view.findViewById(R.id.audio_recycler);
        audioRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        audioRecycler.setHasFixedSize(true);
        // The list sits inside the refresh layout, so its own nested scrolling is turned off and
        // load-more is disabled. Only pull-down refresh remains.
        audioRecycler.setNestedScrollingEnabled(false);
        audioRefresh.setEnableLoadmore(false);
        audioBanner=view.findViewById(R.id.audio_banner);
        // The banner images come from a static list on MainActivity and are set before
        // initCarsuelView is called.
        audioBanner.setNetworkImages(MainActivity.homeBenner);
        audioBanner.initCarsuelView(getContext());
        // Rows are separated by a 5 dp divider, converted to pixels for the current screen
        // density.
        audioRecycler.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL, DensityUtil.dp2px(5f),R.color.home_view_line));
        audioRefresh.setOnRefreshListener(this);
        httpClient=HttpClientUtils.getInstance();
        state=none;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
      // Switching to refresh mode before fetching makes a success arrive as code 5, which updates
      // the existing adapter.
      state=refresh;
      getData();
    }
}
