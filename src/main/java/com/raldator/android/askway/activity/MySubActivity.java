/*
 * Lists the albums the user subscribes to, with pull-to-refresh and load-more. onCreate shows a
 * progress bar and getData requests page one. The callback stores the albums and the reported
 * total in albumsList and pages, then posts a code to handler (0 success, 1 failure, 2 expired
 * login). mState tells the handler whether to build the adapter, replace its list on refresh, or
 * append on load-more; onRefresh and onLoadmore set mState and page before calling getData. An
 * empty result shows the llMySub placeholder with its button hidden.
 */
package com.raldator.android.askway.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.FreeAndChargeListAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubActivity extends BaseActivity implements OnRefreshLoadmoreListener {

	private ActionBarView actionBarView;
	private LinearLayout llMySub,llProgressbar;
	private Button btnMySub;//我的订阅页面空空如也
	private RefreshLayout mySubRefresh;
	private RecyclerView mySubRecycler;
	private FreeAndChargeListAdapter mySubAdapter;
	private SharedPreferences spLogin;
	private HttpClientUtils httpClient;
	/**
	 * mState is 0 for the first load, otherwise REFRESH or LOADMORE. page is the 1-based page
	 * requested. pages holds the server's totalSize, which is compared with ten to decide whether
	 * load-more stays on.
	 */
	private int mState,page,pages;
	private String toKen;
	private final int REFRESH= 1;
	private final int LOADMORE= 2;
	/**
	 * Holds only the latest page; each successful reply overwrites it before the handler reads it.
	 */
	private List<SdGoodAlbum> albumsList;
	/*******************************
	 * 设置状态栏颜色
	 *****************************************/
	protected void setStatusBarColor(View statusBarView) {
		statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sub);
		initView();
		// Shown only for the first load; the handler hides it on both success and failure.
		llProgressbar.setVisibility(View.VISIBLE);
		getData();
	}


	private void initView() {
		actionBarView=(ActionBarView) findViewById(R.id.my_sub_title);
		actionBarView.initActionBar(getResources().getString(R.string.my_subscriptions),null,0,-1,-1,onClickListener);
		llMySub=(LinearLayout) findViewById(R.id.ll_my_sub);
		btnMySub=(Button) findViewById(R.id.btn_my_sub);
		mySubRefresh=(RefreshLayout) findViewById(R.id.my_sub_refresh);
		mySubRefresh.setOnRefreshLoadmoreListener(this);
		mySubRecycler=(RecyclerView) findViewById(R.id.my_sub_recycler);
		mySubRecycler.setLayoutManager(new LinearLayoutManager(this));//设置RecycleView为线性布局
		mySubRecycler.setHasFixedSize(true);
		llProgressbar=(LinearLayout) findViewById(R.id.ll_progressbar);
		httpClient=HttpClientUtils.getInstance();
		spLogin =getSharedPreferences("ZBZKUserData",MODE_PRIVATE);
		toKen=spLogin.getString("token", null);
		page=1;
		mState=0;//首次进入界面请求数据
	}
	/**
	 * 获取数据
	 */

	private void getData() {
		Map<String,String> parmsMap=new HashMap();
		parmsMap.put("page",String.valueOf(page));
		Map<String, String>headerMap = new HashMap<String, String>();
		headerMap.put("API_KEY_ADL", toKen);
		httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserSubAlbum",parmsMap, headerMap,new HttpClientUtils.HttpCallbackListener() {

			public void onFinish(String response) {
				Gson gson = new Gson();
				BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {}.getType());
				if (baseObjectBean!=null&&baseObjectBean.getCode()==1){//服务器成功返回的数据
					albumsList=baseObjectBean.getData().getSdGoodAlbum();//获取订阅专辑列表数据
					// Both fields are set before the message is posted, so the handler sees this
					// reply's values.
					pages=baseObjectBean.getData().getPage().getTotalSize();
					handler.sendEmptyMessage(0);//发送访问服务器成功后的消息
				}else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onServerError(int errorCode) {
				// 403 is treated as an expired login (message 2); any other status is a plain
				// failure.
				if(errorCode==403){
					handler.sendEmptyMessage(2);
				}else {
					handler.sendEmptyMessage(1);
				}
			}

			public void onError(Exception e) {//服务器请求失败
				handler.sendEmptyMessage(1);
			}

		});
	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may change
	 * views.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0){
				if (mState==0){//首次页面请求数据
					llProgressbar.setVisibility(View.GONE);
					/**
					 * 表示当前界面无数据
					 */
					if (albumsList==null){
						llMySub.setVisibility(View.VISIBLE);
						btnMySub.setVisibility(View.GONE);
						mySubRefresh.setLoadmoreFinished(true);//没有订阅，无更多可加载
					}else if(albumsList!=null&&albumsList.size()==0){
						llMySub.setVisibility(View.VISIBLE);
						btnMySub.setVisibility(View.GONE);
						mySubRefresh.setLoadmoreFinished(true);//没有订阅，无更多可加载
					}else {
						llMySub.setVisibility(View.GONE);
						mySubAdapter=new FreeAndChargeListAdapter(MySubActivity.this,albumsList);
						mySubRecycler.setAdapter(mySubAdapter);
						// For example, a total of 10 or fewer fits the first page, so load-more is
						// disabled; 11 or more leaves it on.
						if (pages<=10){
							mySubRefresh.setLoadmoreFinished(true);
						}else {
							mySubRefresh.setLoadmoreFinished(false);
						}
					}
				}else if(mState== REFRESH) {//下啦刷新的情况
					mySubRefresh.finishRefresh();
					if (albumsList==null){//数据请求成功，但是用户没有订阅专辑
						llMySub.setVisibility(View.VISIBLE);
						btnMySub.setVisibility(View.GONE);
					}else if (albumsList!=null&&albumsList.size()==0){//数据请求成功，但是用户没有订阅专辑
						llMySub.setVisibility(View.VISIBLE);
						btnMySub.setVisibility(View.GONE);
					}else {
						llMySub.setVisibility(View.GONE);
						if (mySubAdapter==null){//首次请求没有数据，尚未创建适配器
							mySubAdapter=new FreeAndChargeListAdapter(MySubActivity.this,albumsList);
							mySubRecycler.setAdapter(mySubAdapter);
						}
						// Refresh replaces the adapter's contents with page one instead of
						// appending.
						mySubAdapter.setAlbumsList(albumsList);
						if (pages<=10){
							mySubRefresh.setLoadmoreFinished(true);
						}else {
							mySubRefresh.setLoadmoreFinished(false);
						}
					}
				}else if(mState== LOADMORE) {//上啦加载更多的情况
					mySubRefresh.finishLoadmore();
					// A null list on load-more is treated as no more data.
					if (albumsList != null) {
						mySubAdapter.addAlbumsList(albumsList);
						// A short page ends load-more; for example, 4 albums means there is no
						// next page.
						if (albumsList.size() < 10) {
							mySubRefresh.setLoadmoreFinished(true);
						} else {
							mySubRefresh.setLoadmoreFinished(false);
						}
					} else {
						mySubRefresh.setLoadmoreFinished(true);
					}
				}
			}else if (msg.what==1){//服务器请求失败
				toastShort("数据获取失败！");
				llProgressbar.setVisibility(View.GONE);
				// A failed refresh only stops the spinner, and the list shown before stays as it
				// was.
				if (mState==REFRESH){
					mySubRefresh.finishRefresh();
				}else if (mState==LOADMORE){//加载更多失败，页码退回
					mySubRefresh.finishLoadmore();
					--page;
				}else {//首次请求失败，尚无可续的页
					mySubRefresh.setLoadmoreFinished(true);
				}
			}else if (msg.what==2){//获取登录信息超时
				toastShort("登录已过期请重新登录！");
				CommonUtils.loginExit(MySubActivity.this);
				startActivity(LoginActivity.class);
				finish();
			}
		}
	};
	//上拉加载更多
	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// page advances before getData reads it; if the request fails, the handler undoes this.
		++page;
		mState=LOADMORE;
		getData();
	}
	//下拉刷新
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Restarts from page one, and the handler then replaces the adapter's list rather than
		// appending.
		page=1;
		mState=REFRESH;
		getData();
	}

	//声明布局组件的监听器
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_back:
					finish();
					break;
				default:
					break;
			}
		}
	};
}
