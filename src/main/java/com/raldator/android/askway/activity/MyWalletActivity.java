/*
 * Shows the user's wallet balance and links to recharge records, consumption records and account
 * recharge. The balance is requested in onResume, so it reloads each time the screen comes back to
 * the foreground, for example after a recharge. The HTTP callback passes the parsed SdUserWallet
 * to handler in msg.obj, so the callback and handler share no field; the codes are 0 success, 1
 * failure, 2 expired login.
 */
package com.raldator.android.askway.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdUserWallet;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyWalletActivity extends BaseActivity {

	private ActionBarView actionBarView;
	private TextView txtRechargeRecord,txtMyBalance,txtRecordsConsumption;
	private Button btnRecharge;
	private HttpClientUtils httpClient;
	private SharedPreferences spLogin;
	private String toKen;
	/*******************************
	 * 设置状态栏颜色
	 *****************************************/
	protected void setStatusBarColor(View statusBarView) {
		statusBarView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initView();
	}

    @Override
    protected void onResume() {
        // onResume runs after onCreate, so initView has already set httpClient and toKen.
        super.onResume();
		getData();
    }

    /**
	 * 获取数据
	 */
	private void getData() {
		Map<String, String>headerMap = new HashMap<>();
		headerMap.put("API_KEY_ADL", toKen);
		// No query parameters are sent; the token header is the only per-user input.
		httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserAccount", null, headerMap, new HttpClientUtils.HttpCallbackListener() {

			public void onFinish(String response) {
				Gson gson = new Gson();
				BaseObjectBean<SdUserWallet> baseBena = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserWallet>>() {}.getType());
				if (baseBena != null && baseBena.getCode() == 1) {//服务器成功返回的数据
					// obtainMessage takes a pooled Message already targeted at this handler, and
					// the wallet travels in obj.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = baseBena.getData();
					handler.sendMessage(msg);//发送访问服务器成功后的消息
				} else {
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onServerError(int errorCode) {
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
	 * Created on the main thread during construction, so handleMessage can update views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {//服务器请求成功
					SdUserWallet userWallet=(SdUserWallet)msg.obj;
					DecimalFormat decimalFormatprice = new DecimalFormat("0.00");
					// Shows getLockMoney with two decimals; for example, 12.5 is shown as 12.50.
					txtMyBalance.setText(decimalFormatprice.format(userWallet.getLockMoney()));
			} else if (msg.what == 1) {//服务器请求失败
				toastShort("数据获取失败！");
			} else if (msg.what == 2) {//获取登录信息超时
				toastShort("登录已过期请重新登录！");
				CommonUtils.loginExit(MyWalletActivity.this);
				startActivity(LoginActivity.class);
				finish();
			}
		}
	};

	private void initView() {
		actionBarView=(ActionBarView) findViewById(R.id.my_wallet_title);
		actionBarView.initActionBar(getResources().getString(R.string.my_wallets),null,0,-1,-1,onClickListener);
		txtRechargeRecord=(TextView) findViewById(R.id.txt_recharge_record);
		txtRechargeRecord.setOnClickListener(onClickListener);
		txtMyBalance=(TextView) findViewById(R.id.txt_my_balance);
		btnRecharge=(Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(onClickListener);
		txtRecordsConsumption=(TextView) findViewById(R.id.txt_records_consumption);
		txtRecordsConsumption.setOnClickListener(onClickListener);
		httpClient=HttpClientUtils.getInstance();
		spLogin =getSharedPreferences("ZBZKUserData",MODE_PRIVATE);
		toKen =spLogin.getString("token", null);
	}

	//声明界面组件的监听器
	private View.OnClickListener onClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.img_back:
					finish();
					break;
				case R.id.txt_recharge_record://充值记录
					startActivity(RechargeRecordActivity.class);
					break;
				case R.id.txt_records_consumption://消费记录
					startActivity(RecordsConsumptionActivity.class);
					break;
				case R.id.btn_recharge://帐户充值
					startActivity(AccountRechargeActivity.class);
					break;
				default:
					break;
			}
		}
	};
}
