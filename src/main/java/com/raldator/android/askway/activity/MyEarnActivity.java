/*
 * Shows the signed-in user's earnings, with totals in four text views and a list of earning
 * records that grows by load-more. onCreate builds the views and reads the saved token, then
 * getData requests page one. The HTTP callback stores the parsed SdUserEarn in userEarn and posts
 * a code to handler (0 success, 1 failure, 2 expired login), and handler updates the views. state
 * tells the handler whether a reply is the first load or a load-more; onLoadmore sets it and
 * advances page before calling getData.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.MyEarnAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdUserEarn;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyEarnActivity extends BaseActivity implements OnLoadmoreListener{

	private ActionBarView actionBarView;
	private TextView txtYesterdayEarn,txtCountEarn,txtWeekEarn,txtOneMonthEarn;
	private RecyclerView myEarnRecycler;
	private RefreshLayout myEarnRefresh;
	private MyEarnAdapter myEarnAdapter;
	/**
	 * 0 means the first load. onLoadmore sets it to LOADMORE and nothing sets it back, so every
	 * reply after that is handled as an appended page.
	 */
	private int state=0;
	private final int REFRESH=1;
	private final int LOADMORE=2;
	private HttpClientUtils httpClient;
	private SharedPreferences spLogin;
	private SdUserEarn userEarn;
	private String toKen;
	/**
	 * The 1-based page sent as the page query parameter. onLoadmore increments it before the
	 * request, and a failed load-more decrements it so the same page is asked for again.
	 */
	private int page;
	/*******************************
	 * 设置状态栏颜色
	 *****************************************/
	protected void setStatusBarColor(View statusBarView) {
		statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_earn);
		initView();
		getData();
	}

	private void initView() {
		actionBarView=(ActionBarView) findViewById(R.id.my_earn_title);
		actionBarView.initActionBar(getResources().getString(R.string.my_earn),"提现",0,-1,1,onClickListener);
		myEarnRefresh=(RefreshLayout) findViewById(R.id.my_earn_refresh);
		myEarnRecycler=(RecyclerView) findViewById(R.id.my_earn_recycler);
		myEarnRecycler.setLayoutManager(new LinearLayoutManager(this));//设置RecycleView为线性布局
		myEarnRecycler.setHasFixedSize(true);
		myEarnRecycler.setNestedScrollingEnabled(false);
		/**********************自定义Item分割线************************/
		myEarnRecycler.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
		myEarnRefresh.setOnLoadmoreListener(this);
		// With pull-to-refresh turned off, only the first load and load-more requests reach
		// getData.
		myEarnRefresh.setEnableRefresh(false);
		txtYesterdayEarn=(TextView) findViewById(R.id.txt_yesterday_earn);
		txtCountEarn=(TextView)findViewById(R.id.txt_count_earn);
		txtWeekEarn=(TextView)findViewById(R.id.txt_week_earn);
		txtOneMonthEarn=(TextView)findViewById(R.id.txt_one_month_earn);
		httpClient=HttpClientUtils.getInstance();
		spLogin =getSharedPreferences("ZBZKUserData",MODE_PRIVATE);
		// The token is null if none was saved; it is sent as the API_KEY_ADL header on every
		// request.
		toKen=spLogin.getString("token", null);
		page=1;
		actionBarView.setRightName("提现");
		// Replaces the click handling of the right-hand text with its own listener. The money from
		// the last successful reply is passed to the withdrawal screen as the extra keyong, so
		// taps before the first reply do nothing.
		actionBarView.findViewById(R.id.txt_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userEarn==null){//收益数据尚未获取到
					return;
				}
				Intent intents=new Intent(getBaseContext(),TiXianActivity.class);
				intents.putExtra("keyong",userEarn.getMoney());
				startActivity(intents);
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		// Reads page and toKen when it is called, so callers must update page first. Each
		// successful reply replaces userEarn as a whole, so after a load-more it holds only that
		// page's records along with the totals.
		Map<String,String> parmsMap=new HashMap();
		parmsMap.put("page",String.valueOf(page));
		Map<String, String>headerMap = new HashMap<String, String>();
		headerMap.put("API_KEY_ADL", toKen);
		httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserIncome", parmsMap,headerMap,new HttpClientUtils.HttpCallbackListener() {
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseObjectBean<SdUserEarn> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserEarn>>() {}.getType());
                // A null parse result or any code other than 1 is reported as failure (message 1).
                if (baseBean!=null&&baseBean.getCode()==1){//服务器成功返回的数据
					userEarn=baseBean.getData();
					handler.sendEmptyMessage(0);//发送访问服务器成功后的消息
				}else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onServerError(int errorCode) {
				// 403 is treated as an expired login (message 2); any other server status is a
				// plain failure.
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
	 * The handler is created on the main thread while the activity is built, so handleMessage runs
	 * there and may touch views. It reads userEarn, which the callback sets just before sending
	 * message 0.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==0){//服务器请求成功
				if (state==0){//首次页面请求数据
					DecimalFormat decimalFormatprice = new DecimalFormat("0.00");
					txtYesterdayEarn.setText(userEarn.getMoney()+"");
					txtOneMonthEarn.setText(userEarn.getIncomeByMonth());
					txtWeekEarn.setText(userEarn.getIncomeByWeek());
					txtCountEarn.setText(String.format(getResources().getString(R.string.count_earn),decimalFormatprice.format(userEarn.getMoney())));
					myEarnAdapter=new MyEarnAdapter(MyEarnActivity.this,userEarn.getSdUserLog());
					myEarnRecycler.setAdapter(myEarnAdapter);
					// Compares the reported total with ten. For example, a totalSize of 8 fits on
					// the first page, so load-more is disabled, while 25 leaves it on.
					if (userEarn.getPage().getTotalSize()<=10){
						myEarnRefresh.setLoadmoreFinished(true);
					}else {
						myEarnRefresh.setLoadmoreFinished(false);
					}
				}else if (state==REFRESH) {
					myEarnRefresh.finishRefresh();
					myEarnAdapter.setUserLogList(userEarn.getSdUserLog());
					myEarnRefresh.setLoadmoreFinished(false);
				} else if (state==LOADMORE) {
					myEarnRefresh.finishLoadmore();
					myEarnAdapter.addUserLogList(userEarn.getSdUserLog());
					// A page with fewer than ten records is taken as the last one. For example, 7
					// records ends load-more, while 10 leaves it enabled.
					if (userEarn.getSdUserLog().size()<10){
						myEarnRefresh.setLoadmoreFinished(true);
					}else {
						myEarnRefresh.setLoadmoreFinished(false);
					}
				}
			}else if (msg.what==1){//服务器请求失败
				toastShort("数据获取失败");
				if (state==LOADMORE){//加载更多失败：结束加载，页码退回
					myEarnRefresh.finishLoadmore();
					// Undoes the increment from onLoadmore. For example, if page 3 fails, page
					// goes back to 2 and the next pull asks for 3 again.
					--page;
				}else {//首次加载失败：尚无可续的页
					myEarnRefresh.setLoadmoreFinished(true);
				}
			}else if (msg.what==2){//获取登录信息超时
				toastShort("登录已过期请重新登录！");
				// Clears the saved login before opening the login screen; finish removes this
				// screen so Back does not return to it.
				CommonUtils.loginExit(MyEarnActivity.this);
				startActivity(LoginActivity.class);
				finish();
			}
		}
	};

	@Override
	public void onLoadmore(RefreshLayout refreshlayout) {
		// state is set before the request so the handler appends the reply. page moves forward
		// first because getData reads it.
		state=LOADMORE;
		++page;
		getData();
	}
	//声明组件监听器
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
