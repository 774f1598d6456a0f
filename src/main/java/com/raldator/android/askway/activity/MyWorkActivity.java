/*
 * Shows the signed-in user's list of albums. onCreate runs initView, which wires the views and
 * reads the saved token, and then getData, which sends a GET request for the first page with that
 * token in a header. The HTTP callback parses the JSON with Gson and reports the outcome to the
 * handler as message code 0, 1 or 2, and the handler updates the screen. The callback stores the
 * parsed list in sdGoodAlbumList before it sends code 0, and the handler and the row click
 * listener then read that list. initView must run before getData because it sets httpClient and
 * toKen.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.MyWorkAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWorkActivity extends BaseActivity {

    private TextView txtWaitingUploading, workAlbumCount;
    private RecyclerView myWorkRecycler;
    private HttpClientUtils httpClient;
    private SharedPreferences spLogin;
    private String toKen;
    private List<SdGoodAlbum> sdGoodAlbumList;
    private LinearLayout llProgressbar, llNoMyAlbum;
    private ActionBarView actionBarView;
    private Button noAlbumRecordShow;

    /**
     * Handles the result codes from getData. Code 0 shows the list or the empty panel, 1 hides the
     * progress bar and shows a failure toast, and 2 ends the session. Other codes are ignored. The
     * no-argument Handler uses the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                llProgressbar.setVisibility(View.GONE);
                // An empty list shows the no-album panel, whose button opens AudioRecordActivity.
                if(sdGoodAlbumList.size() == 0){
                    llNoMyAlbum.setVisibility(View.VISIBLE);
                }else{
                    llNoMyAlbum.setVisibility(View.GONE);
                    // The adapter and listener are rebuilt on each success message, which replaces
                    // any adapter set earlier.
                    MyWorkAdapter myWorkAdapter = new MyWorkAdapter(MyWorkActivity.this, sdGoodAlbumList);
                    myWorkAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            // position indexes the same list given to the adapter, so the id
                            // matches the tapped row.
                            bundle.putInt("id", sdGoodAlbumList.get(position).getId());
                            startActivity(AlbumDetailsActivity.class, bundle);
                        }
                    });
                    myWorkRecycler.setAdapter(myWorkAdapter);
                    // The album_count format string gets the list size; for example, three albums
                    // substitute 3.
                    workAlbumCount.setText(String.format(getResources().getString(R.string.album_count), sdGoodAlbumList.size()));
                }
            }else if(msg.what == 1){
                llProgressbar.setVisibility(View.GONE);
                toastShort("数据获取失败!");
            }else if(msg.what == 2){
                toastShort("登录已过期请重新登录！");
                // The steps run in order: close this screen, clear the login data through
                // CommonUtils.loginExit, then open LoginActivity.
                finish();
                CommonUtils.loginExit(MyWorkActivity.this);
                startActivity(LoginActivity.class);
            }
        }
    };

    @Override
    protected void setStatusBarColor(View decorView) {
        decorView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        initView();
        getData();
    }

    private void initView(){
        actionBarView = (ActionBarView) findViewById(R.id.my_work_title);
        // Clicks go to the shared onClickListener, whose img_back case closes this screen.
        actionBarView.initActionBar(getResources().getString(R.string.my_works), null,
                0, -1, -1, onClickListener);
        txtWaitingUploading = (TextView) findViewById(R.id.txt_waiting_uploading);
        workAlbumCount = (TextView) findViewById(R.id.work_album_count);
        myWorkRecycler = (RecyclerView) findViewById(R.id.my_work_recycler);
        myWorkRecycler.setLayoutManager(new LinearLayoutManager(this));
        myWorkRecycler.setHasFixedSize(true);
        myWorkRecycler.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL,
                DensityUtil.dp2px(5), R.color.home_view_line));
        // Turning off nested scrolling leaves scrolling to any enclosing scroll container.
        myWorkRecycler.setNestedScrollingEnabled(false);
        httpClient = HttpClientUtils.getInstance();
        spLogin = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        // toKen is null if no token was stored under this key.
        toKen = spLogin.getString("token", null);
        llProgressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
        // The progress bar stays visible until the handler gets code 0 or 1.
        llProgressbar.setVisibility(View.VISIBLE);
        llNoMyAlbum = (LinearLayout) findViewById(R.id.ll_no_my_album);
        noAlbumRecordShow = (Button) findViewById(R.id.no_album_record_show);
        noAlbumRecordShow.setOnClickListener(onClickListener);
    }

    /**
     * Shared by the action bar and the empty-state button, and chosen by the id of the clicked
     * view.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.no_album_record_show:
                    startActivity(AudioRecordActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    private void getData(){
        Map<String, String> bodyMap = new HashMap<>();
        // "0" asks for the first page only, and no later page is requested.
        bodyMap.put("page", "0");
        Map<String, String> headerMap = new HashMap<>();
        // The saved token goes in this header, and a 403 reply is read as an expired login.
        headerMap.put("API_KEY_ADL", toKen);
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserAlbum", bodyMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type so Gson can build SdGoodAlbums
                // inside BaseObjectBean.
                BaseObjectBean<SdGoodAlbums> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                // Only code 1 counts as success; a null parse or any other code is reported as a
                // failure.
                if(baseBean != null && baseBean.getCode() == 1){
                    sdGoodAlbumList = baseBean.getData().getSdGoodAlbum();
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // 403 means the login token has expired
                if(statusCode == 403){
                    handler.sendEmptyMessage(2);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Exception e) {
                // Network or request exceptions get the same failure handling as a bad response.
                handler.sendEmptyMessage(1);
            }
        });
    }

}
