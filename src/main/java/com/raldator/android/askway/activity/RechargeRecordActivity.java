/*
 * Lists the user's recharge records page by page from the user-log endpoint with type "1", with
 * pull-to-refresh and load-more. getData sends the request; its callback stores the parsed list in
 * userLogList and posts a message code to handler, whose handleMessage updates the views according
 * to state, which records whether the request was the first load, a refresh or a load-more. page
 * and state are shared between the refresh listener callbacks and the handler, so each caller sets
 * them before calling getData. A 403 response only shows a re-login prompt.
 */
package com.raldator.android.askway.activity;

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
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.RechargeRecordAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdUserLog;
import com.raldator.android.askway.model.SdUserLogs;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的--充值记录
 */

public class RechargeRecordActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    private ActionBarView actionBarView;
    private RefreshLayout rechargeRecordtionRefresh;
    private RechargeRecordAdapter rechargeRecordAdapter;
    private RecyclerView rechargeRecordRecycler;
    private HttpClientUtils httpClient;
    private SharedPreferences spLogin;
    /**
     * Login token sent in the API_KEY_ADL header; null when the preferences hold no token.
     */
    private String toKen;
    private List<SdUserLog> userLogList;
    private LinearLayout llProgressbar;
    /**
     * Page number sent with each request, starting at 1; raised before a load-more and lowered
     * again if that load fails, so a retry asks for the same page.
     */
    private int page;
    private int state; //0 代表首次加载 1 代表刷新 2 代表加载更多
    /**
     * Values for state; the first load uses the literal 0.
     */
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Override
    protected void setStatusBarColor(View rootView) {
        rootView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);

        // initView must run before getData, because it sets httpClient, toKen, page and state,
        // which the request reads.
        initView();
        getData();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.my_recharge_record_title);
        //标题
        actionBarView.initActionBar(getResources().getString(R.string.recharge_record), null, 0, -1, -1, onClickListener);
        rechargeRecordtionRefresh = (RefreshLayout) findViewById(R.id.recharge_record_refresh);
        rechargeRecordRecycler = (RecyclerView) findViewById(R.id.recharge_record_recycler);
        rechargeRecordRecycler.setLayoutManager(new LinearLayoutManager(this));
        rechargeRecordRecycler.setHasFixedSize(true);
        rechargeRecordRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rechargeRecordtionRefresh.setOnRefreshLoadmoreListener(this);
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        llProgressbar.setVisibility(View.VISIBLE);
        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        toKen = spLogin.getString("token", null);
        page = 1;
        state = 0;
    }

    //获取数据
    private void getData() {
        Map<String, String> paramsMap = new HashMap<>();
        // Type "1" selects recharge records; the consumption screen calls the same endpoint with
        // type "2".
        paramsMap.put("type", "1");
        paramsMap.put("page", String.valueOf(page));
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL",toKen);
        // 做GET请求
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserLog", paramsMap,headerMap,
                new HttpClientUtils.HttpCallbackListener(){
                    @Override
                    public void onFinish(String response) {
                        // 返回数据
                        //解析数据集合
                        Gson gson = new Gson();
                        // Gson yields null for an empty response body, which is handled just below
                        // as a failure.
                        BaseObjectBean<SdUserLogs> baseBase = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserLogs>>(){}.getType());
                        if(baseBase == null) {//接口返回null,表示数据出错，中断显示数据
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        if(baseBase.getCode() == 1){//返回结果为正常时，获取数据
                            // The page is stored in the shared field before the message is sent,
                            // so handleMessage reads it from userLogList, not from the message.
                            userLogList = baseBase.getData().getSdUserLog();
                            //更新UI
                            handler.sendEmptyMessage(0);
                        }else if(baseBase.getCode() == 403){//登陆过期
                            //让用户重新登陆
                            handler.sendEmptyMessage(2);
                        }else {//数据出错，中断显示数据
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int resCode) {
                        //服务器错误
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
        // Asks for the next page, e.g. after pages 1 and 2 have been shown, page becomes 3.
        state = LOADMORE; //加载更多state标识
        page ++;
        getData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        state = REFRESH; //下拉刷新state标识
        // Restarts from page 1; the handler then replaces the adapter's contents instead of
        // appending.
        page = 1;
        getData();
    }

    /**
     * Created during field initialisation on the main thread, so messages run there: what 0 is
     * success, 1 is any failure and 2 is login expiry.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){//成功获取数据
                if(state == 0){//第一次加载显示数据
                    llProgressbar.setVisibility(View.GONE);
                    // First successful load: the adapter is created here and attached to the list.
                    rechargeRecordAdapter = new RechargeRecordAdapter(RechargeRecordActivity.this, userLogList);
                    rechargeRecordRecycler.setAdapter(rechargeRecordAdapter);
                }else if(state == REFRESH){//下拉刷新
                    rechargeRecordtionRefresh.finishRefresh();
                    if(rechargeRecordAdapter == null){//首次加载失败，尚未创建适配器
                        rechargeRecordAdapter = new RechargeRecordAdapter(RechargeRecordActivity.this, userLogList);
                        rechargeRecordRecycler.setAdapter(rechargeRecordAdapter);
                    }
                    // A refresh replaces the whole list with page 1.
                    rechargeRecordAdapter.setUserLogList(userLogList);
                    // Re-enables load-more, which a short page or a failed first load may have
                    // turned off.
                    rechargeRecordtionRefresh.setLoadmoreFinished(false);//把控件设成可以加载的
                }else if(state==LOADMORE){//加载更多
                    rechargeRecordtionRefresh.finishLoadmore();
                    // The adapter exists here, since load-more is switched off whenever the first
                    // load fails and no adapter has been created.
                    rechargeRecordAdapter.addUserLogList(userLogList);
                    // Ten is taken as the full page size: a page of 7 entries turns load-more off,
                    // while exactly 10 leaves it on even if the next page is empty.
                    if(userLogList.size() < 10){//判断每页是否少于最大数量
                        rechargeRecordtionRefresh.setLoadmoreFinished(true);//true该完成没有加载更多的时候做这个
                    }else{
                        rechargeRecordtionRefresh.setLoadmoreFinished(false);//false还可以加载更多
                    }
                }
            }else if(msg.what == 1){//获取数据出错
                toastShort("数据获取失败！");
                // The progress bar is hidden on failure in every state, not only on the first
                // load.
                llProgressbar.setVisibility(View.GONE);
                if(state == REFRESH){
                    rechargeRecordtionRefresh.finishRefresh();
                }else if(state == LOADMORE){//加载更多失败，页码退回
                    rechargeRecordtionRefresh.finishLoadmore();
                    // Undoes the increment from onLoadmore, e.g. a failed page 3 leaves page at 2,
                    // so the next load-more asks for page 3 again.
                    page --;
                }else{//首次加载失败，尚无可续的页
                    // Turning off load-more after a failed first load keeps onLoadmore from
                    // running while no adapter exists; a later refresh creates one.
                    rechargeRecordtionRefresh.setLoadmoreFinished(true);
                }
            }else if(msg.what == 2){ //登陆过期
                // Only a prompt is shown here; the screen stays open.
                toastShort("您的账号可能已在别处登录，请重新登录后操作");
            }
        }
    };

    //titlebar监听事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back image is handled, closing the screen.
            switch (v.getId()){
                case R.id.img_back:
                    RechargeRecordActivity.this.finish();
                    break;
            }
        }
    };
}
