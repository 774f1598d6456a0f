/*
 * Drives the personal tab: it shows either the signed-in user's name, avatar and purchased albums
 * or a logged-out state, and sends taps on the entry rows to their screens. onResume calls
 * setUserData each time, which reads the token from ZBZKUserData. With a token it loads the avatar
 * and requests the first page of orders, and that request's callback replaces the adapter's list.
 * A 403 from the request and the logout button both call CommonUtils.loginExit and then
 * setUserData again, so the view is redrawn from whatever the preferences then hold.
 */
package com.raldator.android.askway.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.LoginActivity;
import com.raldator.android.askway.activity.MyDownload;
import com.raldator.android.askway.activity.MyEarnActivity;
import com.raldator.android.askway.activity.MySubActivity;
import com.raldator.android.askway.activity.MyWalletActivity;
import com.raldator.android.askway.activity.MyWorkActivity;
import com.raldator.android.askway.activity.PlayHistoryActivity;
import com.raldator.android.askway.activity.SetPasswordActivity;
import com.raldator.android.askway.activity.UserAgreementActivity;
import com.raldator.android.askway.adapter.MyBuyAdapter;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdUserOrder;
import com.raldator.android.askway.model.SdUserOrders;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ImageViewPlus;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的：用户信息、个人功能入口、已购专辑
 */
public class MyFragment extends BaseFragment {

    private ImageViewPlus imgMyAvatar;
    private TextView txtMyName;
    private Button btnLoginExit;
    private MyBuyAdapter myBuyAdapter;
    private SharedPreferences spLogin;

    /**
     * The arguments are an empty Bundle, and the fragment reads no arguments.
     */
    public static MyFragment newInstance() {
        Bundle args = new Bundle();
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_my, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a login or logout made on another screen once this
        // tab is visible again.
        setUserData();
    }

    private void initView(View view) {
        // The same preferences object is kept for later reads, so setUserData and the click
        // handler see the values current at each read.
        spLogin = getActivity().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        imgMyAvatar = (ImageViewPlus) view.findViewById(R.id.img_my_avatar);
        txtMyName = (TextView) view.findViewById(R.id.txt_my_name);
        txtMyName.setOnClickListener(onClickListener);
        // These eight rows share one listener, whose switch tells them apart by id.
        int[] entries = {R.id.txt_my_wallet, R.id.txt_my_earn, R.id.txt_my_sub, R.id.txt_my_work, R.id.txt_my_history,
                R.id.txt_my_download, R.id.txt_my_password, R.id.txt_my_agreement};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(onClickListener);
        }
        btnLoginExit = (Button) view.findViewById(R.id.btn_login_exit);
        btnLoginExit.setOnClickListener(onClickListener);
        RecyclerView myBuyRecycler = (RecyclerView) view.findViewById(R.id.my_buy_recycler);
        myBuyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off so the list does not handle nested scroll events itself.
        myBuyRecycler.setNestedScrollingEnabled(false);
        myBuyRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Starts empty. setUserData and the order callback replace its contents rather than
        // creating a new adapter.
        myBuyAdapter = new MyBuyAdapter(getActivity(), new ArrayList<SdUserOrder>());
        myBuyRecycler.setAdapter(myBuyAdapter);
    }

    /**
     * 按登录状态显示：已登录显示用户名、头像和已购专辑，未登录显示登录入口
     */
    private void setUserData() {
        String toKen = spLogin.getString("token", null);
        // No token means logged out. The name row becomes a login prompt, the default avatar
        // shows, the logout button is hidden and any orders from a previous user are cleared.
        if (toKen == null) {
            txtMyName.setText("登录/注册");
            imgMyAvatar.setImageResource(R.mipmap.my_head_default);
            btnLoginExit.setVisibility(View.GONE);
            myBuyAdapter.setSdUserOrdersList(new ArrayList<SdUserOrder>());
            return;
        }
        txtMyName.setText(spLogin.getString("userName", ""));
        // The avatar URL gets a resize suffix for a 60dp square, for example 180 by 180 pixels on
        // a density-3 screen. The default image shows while the avatar loads.
        Picasso.with(getActivity())
                .load(spLogin.getString("avatar", null) + CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)))
                .placeholder(R.mipmap.my_head_default)
                .into(imgMyAvatar);
        btnLoginExit.setVisibility(View.VISIBLE);
        getUserOrder(toKen);
    }

    /**
     * 已购专辑
     */
    private void getUserOrder(String toKen) {
        Map<String, String> parmsMap = new HashMap<>();
        // Only page "1" of the orders is requested.
        parmsMap.put("page", "1");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", toKen);
        HttpClientUtils.getInstance().sendGET("http://203.0.113.10:8081/project/api/getUserOrder", parmsMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdUserOrders> baseBean = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdUserOrders>>() {}.getType());
                // If the parse fails or the code is not 1, the current list is left unchanged.
                if (baseBean != null && baseBean.getCode() == 1) {
                    myBuyAdapter.setSdUserOrdersList(baseBean.getData().getSdUserOrder());
                }
            }

            @Override
            public void onServerError(int errorCode) {
                // isAdded keeps this from running after the fragment has left its activity, when
                // getActivity would be null. Other status codes are ignored.
                if (errorCode == 403 && isAdded()) {//登录已过期
                    toastUtils("登录已过期请重新登录！");
                    CommonUtils.loginExit(getActivity());
                    setUserData();
                }
            }

            // Transport errors are ignored, and the list keeps its previous contents.
            @Override
            public void onError(Exception e) {
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_my_name:
                    // The tap does nothing when isLogin returns false.
                    if (CommonUtils.isLogin(getActivity())) {//未登录
                        startActivity(LoginActivity.class);
                    }
                    break;
                // These entries open their screens without checking the login here.
                case R.id.txt_my_wallet:
                    startActivity(MyWalletActivity.class);
                    break;
                case R.id.txt_my_earn:
                    startActivity(MyEarnActivity.class);
                    break;
                case R.id.txt_my_sub:
                    startActivity(MySubActivity.class);
                    break;
                case R.id.txt_my_work:
                    startActivity(MyWorkActivity.class);
                    break;
                case R.id.txt_my_history:
                    startActivity(PlayHistoryActivity.class);
                    break;
                case R.id.txt_my_download:
                    startActivity(MyDownload.class);
                    break;
                case R.id.txt_my_password:
                    // Without a saved mobile number the login screen opens. Otherwise the number
                    // goes to SetPasswordActivity as the "data" extra, the same extra
                    // LoginActivity uses.
                    String mobile = spLogin.getString("mobile", null);
                    if (mobile == null) {
                        startActivity(LoginActivity.class);
                    } else {
                        Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                        intent.putExtra("data", mobile);
                        startActivity(intent);
                    }
                    break;
                case R.id.txt_my_agreement:
                    startActivity(UserAgreementActivity.class);
                    break;
                case R.id.btn_login_exit:
                    // After loginExit, setUserData redraws from the preferences without waiting
                    // for the next resume.
                    CommonUtils.loginExit(getActivity());
                    setUserData();
                    break;
                default:
                    break;
            }
        }
    };
}
