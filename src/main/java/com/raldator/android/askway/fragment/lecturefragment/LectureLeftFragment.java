/*
 * Shows a paged list of albums tied to the signed-in user, or a placeholder panel when there is
 * nothing to list or the server answers 403. A GET request carries the page number and a stored
 * token header. Its callback stores the parsed albums and paging data in fields, records the
 * request kind in mState and posts a code to a main-thread Handler. The handler updates the list
 * and the pull-to-refresh widget. onRefresh and onLoadmore change page before asking for data, and
 * the handler rolls the page back when a load-more request fails.
 */
package com.raldator.android.askway.fragment.lecturefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.LoginActivity;
import com.raldator.android.askway.adapter.FreeAndChargeListAdapter;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.model.SdGoodPage;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讲座的左边fragment
 */
public class LectureLeftFragment extends BaseFragment implements OnRefreshLoadmoreListener {

    /**
     * The panel's visibility, together with the login button's visibility, decides whether the
     * user sees the sign-in prompt or an empty-list notice.
     */
    private LinearLayout lLectureLeft;//没登录的界面
    private RefreshLayout lectureLeftRefresh;//刷新
    private RecyclerView lectureLeftRecycler;//展示数据
    private Button btnLectureLeft;//登录或注册的按钮

    private FreeAndChargeListAdapter lectureLeftAdapter;

    private HttpClientUtils httpClient;

    /**
     * Both fields are written by the network callback and read by the handler, and each response
     * overwrites them, so they only ever hold the latest page.
     */
    private SdGoodPage pages;
    private List<SdGoodAlbum> albumsList;

    private SharedPreferences spLogin;//获取保存的登录数据
    private String toKen;//token
    /**
     * The page number is 1-based and is always advanced before a load-more request is sent.
     */
    private int page;//请求页数
    /**
     * The value is 0 for the first load on resume, otherwise REFRESH or LOADMORE; the handler
     * reads it to pick which widget state to end.
     */
    private int mState;//请求类型
    private final int REFRESH = 1;//刷新
    private final int LOADMORE = 2;//加载
    //创建fragment
    public static LectureLeftFragment newInstance() {
        Bundle args = new Bundle();
        LectureLeftFragment fragment = new LectureLeftFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_lecture_left,container,false);
        initView(view);
        return view;
    }

    //判断是否登录
    @Override
    public void onResume() {
        super.onResume();
        // When isLogin reports true, the placeholder and button are shown and no request is sent;
        // otherwise the list is fetched.
        if(CommonUtils.isLogin(getContext())){
            toKen = spLogin.getString("token",null);
            lLectureLeft.setVisibility(View.VISIBLE);
            btnLectureLeft.setVisibility(View.VISIBLE);
        }else {
            lLectureLeft.setVisibility(View.GONE);
            if (toKen == null){
                toKen = spLogin.getString("token",null);
            }
            // Every resume on this branch reloads page 1 with state 0, so the handler builds a new
            // adapter instead of ending a refresh animation.
            page = 1;
            getData(0);
        }
    }

    //获取网络数据
    private void getData(final int state){
        Map<String,String> paramsMap = new HashMap<String, String>();
        paramsMap.put("page",String.valueOf(page));
        Map<String,String> headerMap = new HashMap<String, String>();
        // The token is sent as a header and is null when nothing was stored under "token".
        headerMap.put("API_KEY_ADL",toKen);
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserSubAlbum", paramsMap, headerMap,new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response
                        ,new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                // Only code 1 counts as success; a null parse result or any other code is posted
                // as failure code 1.
                if(baseObjectBean != null && baseObjectBean.getCode() == 1){
                    albumsList = baseObjectBean.getData().getSdGoodAlbum();
                    pages = baseObjectBean.getData().getPage();
                    mState = state;
                    handler.sendEmptyMessage(0);
                }else{
                    mState = state;
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                mState = state;
                // A 403 status becomes code 2, which shows the placeholder with the login button
                // hidden; other statuses show the failure toast.
                if(statusCode == 403){
                    handler.sendEmptyMessage(2);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Exception exception) {
                mState = state;
                handler.sendEmptyMessage(1);
            }
        });
    }

    //初始化页面
    private void initView(View view){
        lLectureLeft = (LinearLayout) view.findViewById(R.id.ll_lecture_left);
        lectureLeftRefresh = (RefreshLayout) view.findViewById(R.id.lecture_left_refresh);
        lectureLeftRefresh.setOnRefreshLoadmoreListener(this);
        lectureLeftRecycler = (RecyclerView) view.findViewById(R.id.lecture_left_recycler);
        lectureLeftRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        lectureLeftRecycler.setHasFixedSize(true);
        btnLectureLeft = (Button) view.findViewById(R.id.btn_lecture_left);
        btnLectureLeft.setOnClickListener(onClickListener);
        // onResume reads spLogin, so it depends on onCreateView having run initView first, which
        // the fragment lifecycle ensures.
        spLogin = getContext().getSharedPreferences("ZBZKUserData",Context.MODE_PRIVATE);
        httpClient = HttpClientUtils.getInstance();
        // The empty adapter lets the list render before the first response arrives.
        lectureLeftAdapter = new FreeAndChargeListAdapter(getContext(),new ArrayList<SdGoodAlbum>());
        lectureLeftRecycler.setAdapter(lectureLeftAdapter);
        page = 1;
        mState = 0;
    }

    //创建监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btn_lecture_left){
                startActivity(LoginActivity.class);
            }
        }
    };

    //加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // If this request fails, the handler decrements page again.
        page++;
        getData(LOADMORE);
    }

    //刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        getData(REFRESH);
    }

    //获取数据、刷新页面
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 means the fields hold a fresh successful response.
            if(msg.what == 0){
                if(mState == 0){
                    // A null or empty album list shows the placeholder as an empty notice, with
                    // the login button hidden.
                    if(albumsList == null){
                        //代表没有
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    }else {
                        if(albumsList.size() == 0){
                            lLectureLeft.setVisibility(View.VISIBLE);
                            btnLectureLeft.setVisibility(View.GONE);
                        }else {
                            // The first load replaces the adapter outright, while a refresh reuses
                            // it.
                            lectureLeftAdapter = new FreeAndChargeListAdapter(getContext(),albumsList);
                            lectureLeftRecycler.setAdapter(lectureLeftAdapter);
                            // A total of at most 10 fits in one page. For example, a total of 8
                            // stops load more, while a total of 25 leaves it enabled.
                            if(pages.getTotalSize() <= 10){
                                lectureLeftRefresh.setLoadmoreFinished(true);
                            }else{
                                lectureLeftRefresh.setLoadmoreFinished(false);
                            }
                        }
                    }
                }else if(mState == REFRESH){
                    lectureLeftRefresh.finishRefresh();
                    //刷新
                    if(albumsList == null){
                        //代表没有
                        lLectureLeft.setVisibility(View.VISIBLE);
                        btnLectureLeft.setVisibility(View.GONE);
                    }else {
                        if(albumsList.size() == 0){
                            lLectureLeft.setVisibility(View.VISIBLE);
                            btnLectureLeft.setVisibility(View.GONE);
                        }else {
                            // A refresh replaces the adapter's contents with page 1 instead of
                            // appending.
                            lectureLeftAdapter.setAlbumsList(albumsList);
                            if(pages.getTotalSize() <= 10){
                                lectureLeftRefresh.setLoadmoreFinished(true);
                            }else{
                                lectureLeftRefresh.setLoadmoreFinished(false);
                            }
                        }
                    }
                }else if(mState == LOADMORE){
                    lectureLeftRefresh.finishLoadmore();
                    if(albumsList != null){
                        lectureLeftAdapter.addAlbumsList(albumsList);
                        // A page with fewer than 10 items is treated as the last one: 7 items stop
                        // paging, while 10 items allow another request.
                        if(albumsList.size() < 10){
                            lectureLeftRefresh.setLoadmoreFinished(true);
                        }else{
                            lectureLeftRefresh.setLoadmoreFinished(false);
                        }
                    }else {
                        // A null page on load more means there is no more data.
                        lectureLeftRefresh.setLoadmoreFinished(true);
                    }
                }
            }else if(msg.what == 1){
                toastUtils("数据获取失败");
            }else if(msg.what == 2){
                lLectureLeft.setVisibility(View.VISIBLE);
                btnLectureLeft.setVisibility(View.GONE);
            }
            // Failure codes 1 and 2 still have to end the running animation. For load more, the
            // page is also rolled back; for example, a failed page 3 returns to 2, so the next
            // swipe asks for page 3 again.
            if(msg.what != 0 && mState == REFRESH){
                lectureLeftRefresh.finishRefresh();
            }else if(msg.what != 0 && mState == LOADMORE){
                lectureLeftRefresh.finishLoadmore();
                page--;
            }
        }
    };
}
