/*
 * Shows one album's detail screen: cover, name, price, subscription and purchase state, plus a
 * three-page pager of details, program list and evaluations. Loading runs as a chain. getUserBuy
 * may fetch the user's orders into buyAlbumIds, then getData fetches the album and, alongside it,
 * the share picture path. getAlbumEvaDetails then fetches evaluations and posts message 0 so the
 * handler binds the views and builds the fragments. Subscribing updates the views at once and
 * reports the outcome through further handler codes that confirm or roll back that state, and a
 * broadcast receiver applies subscription, purchase and WeChat share results sent from elsewhere.
 */
package com.raldator.android.askway.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.AlbumDetailsPAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.fragment.albumdetailsfragment.DetailsFragment;
import com.raldator.android.askway.fragment.albumdetailsfragment.EvaFragment;
import com.raldator.android.askway.fragment.albumdetailsfragment.ProgramFragment;
import com.raldator.android.askway.model.BaseBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.EvaModel;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.model.SdUserOrders;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.MyScrollView;
import com.raldator.android.askway.view.ShowShareFriendDialog;
import com.raldator.android.askway.view.TabLayoutView;
import com.raldator.android.askway.view.WrapContentHeightViewPager;
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑详情页
 */
public class AlbumDetailsActivity extends BaseActivity implements MyScrollView.OnScrollListener, TabLayoutView.OnClick {

    /**
     * Passed to the share dialog and also added to the receiver's filter; broadcasts with this
     * action are turned into a toast describing the WeChat result code.
     */
    private static final String WECHAT_ACTION = "AlbumDetailsActivity";

    /**
     * Score text and star bar, both filled from the album's comment score once the evaluation
     * request succeeds.
     */
    private TextView fenshu;
    private RatingStarView starView;

    private ImageView imgDetailsBack;
    private TextView txtDetailsNameTitle;
    private RelativeLayout rlDetailsTitle;

    private ImageView imgDetailsCover;
    private TextView txtDetailsName;
    private TextView txtDetailsPaycount;

    /**
     * Tab bar inside the scroll content; tabLayoutTemp is a second copy for a floating panel, and
     * every tab change is applied to both so they show the same selection.
     */
    private TabLayoutView tabLayout;

    private ImageView imgDetailsSub;
    private LinearLayout llDetailsSub;

    /**
     * Original or plain price, and the discounted price shown after it when a discount other than
     * 1 applies.
     */
    private TextView detailsPrice;
    private TextView detailsAfterDiscount;

    private WrapContentHeightViewPager detailsViewPager;
    private TextView txtDetailsBuy;
    private TextView detailsSubCount;
    private TextView goodsCountMaybe;

    private ImageView imgDetailsTop;

    private NestedScrollView mScrollView;

    /**
     * Evaluation data parsed in getAlbumEvaDetails and handed to EvaFragment when the pager is
     * first built; stays null if that request fails.
     */
    public EvaModel evaModel;
    /**
     * Album data from getData; null until that request succeeds, which is why click handlers and
     * setSubscriptionStatus check it before use.
     */
    private SdGoodAlbumDetails albumDetails;
    private ProgramFragment programFragment;
    private AlbumDetailsPAdapter albumDetailsPAdapter;

    /**
     * Floating copy of the tab bar that showWindow adds to the WindowManager; isShowWindow records
     * whether it is attached so it is neither added twice nor removed when absent.
     */
    private TabLayoutView tabLayoutTemp;

    private WindowManager windowManager;
    /**
     * Built on the first showWindow call and reused afterwards, so its height and y offset keep
     * the measurements taken at that moment.
     */
    private WindowManager.LayoutParams layoutParams;

    private boolean isShowWindow = false;
    //恢复悬浮时标签栏的高度
    private int tabTempHeight;
    //标签栏距顶部的距离，相对于其所在父布局来说
    private int tabTop;
    //顶部图片的高度
    private int imgHeight;
    //标题栏恢复后的底部位置
    private int titleHeight;

    /**
     * Album id from the launching intent's "id" extra, 0 when absent, sent with every album
     * request.
     */
    private int id;
    //是否购买
    private boolean isBuy;
    //是否订阅
    private boolean isSub;
    //实际需要支付价格
    private float needPay;

    /**
     * Comment entry button that opens PLActivity; made visible on the path where the user's orders
     * load successfully.
     */
    private ImageView plbottom;
    private ViewChangeReceiver viewChangeReceiver;
    private HttpClientUtils httpClient;
    /**
     * Login token read from preferences in initView; while null, requests are sent without the
     * API_KEY_ADL header. Message 9 clears it after an expired login.
     */
    private String token;
    private SharedPreferences spLoin;

    private int page;

    /**
     * Created in the handler only when the album carries share data, so the share button does
     * nothing until then.
     */
    private ShowShareFriendDialog shareFriendDialog;
    private IWXAPI api;
    /**
     * Loading dialog created by getUserBuy and dismissed by either evaluation callback or by
     * message 1.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        // A transparent status bar lets the cover image show behind it, matching the fullscreen
        // layout flags set in initView.
        statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_album_details);
        // Must exist before getUserBuy runs, because its callback appends to the list and the
        // following getData reads it.
        buyAlbumIds = new ArrayList<>();
        // WeChat API handle, later handed to the share dialog.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // initView has to run first: it sets id, token and httpClient, which getUserBuy and
        // getData read.
        initView();
        getUserBuy();

        // Listens for subscription and purchase changes plus share results; unregistered in
        // onDestroy.
        viewChangeReceiver = new ViewChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("AlbumDetailsActivity.sub_change");
        filter.addAction("AlbumDetailsActivity.buy_change");
        filter.addAction(WECHAT_ACTION);
        registerReceiver(viewChangeReceiver, filter);
        // 通知栏开启
        if (!isNotificationEnabled(this)) {
            // 跳转到权限设置界面
            showNotificationPermissionsDialog();
        }
    }

    /**
     * Album ids from the user's orders, kept as strings and compared with the loaded album's id in
     * getData.
     */
    private ArrayList<String> buyAlbumIds;

    /**
     * First step of the load chain, also rerun after a purchase. It reads the token straight from
     * preferences and skips the order request when none is stored. Every outcome of the order
     * request still ends in getData, so the album loads even if orders fail.
     */
    private void getUserBuy() {
        SharedPreferences token1 = getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE);
        String toKen = token1.getString("token", null);
        // A new dialog is made on each call; only the evaluation callbacks or message 1 close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        if (toKen == null) {
            getData();
            return;
        }
        Map<String, String> bodyMap = new HashMap<>();
        // Only the first page of orders is requested, so only album ids on that page can mark this
        // album as bought.
        bodyMap.put("page", "1");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("API_KEY_ADL", toKen);
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getUserOrder", bodyMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdUserOrders> baseBean1;
                SdUserOrders userOrders;
                Gson gson = new Gson();
                baseBean1 = gson.fromJson(response, new TypeToken<BaseObjectBean<SdUserOrders>>() {
                }.getType());
                userOrders = baseBean1.getData();
                // Collects each order's album id; the list is only appended to here.
                for (int i = 0; i < userOrders.getSdUserOrder().size(); i++) {
                    int albumId = userOrders.getSdUserOrder().get(i).getAlbumId();
                    buyAlbumIds.add(albumId + "");
                }
                // The comment entry appears only after orders arrive for a logged-in user.
                plbottom.setVisibility(View.VISIBLE);
                getData();
            }

            @Override
            public void onServerError(int statusCode) {
                getData();
            }

            @Override
            public void onError(Exception e) {
                getData();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Detaching the floating panel here matters because a view still attached to the
        // WindowManager when the activity is destroyed leaks its window.
        unregisterReceiver(viewChangeReceiver);
        if (isShowWindow) {
            windowManager.removeView(tabLayoutTemp);
        }
        super.onDestroy();
    }

    /**
     * Last step of the load chain. Both outcomes dismiss the dialog and post message 0, so the
     * page binds even without evaluations. albumDetails must already be set, which getData ensures
     * before calling this.
     */
    private void getAlbumEvaDetails() {

        AjaxParams params = new AjaxParams();
        params.put("albumId", String.valueOf(id));
        params.put("page", "1");
        FinalHttp fh = new FinalHttp();
        fh.get("http://203.0.113.10:8081/project/api/getAlbumEvaDetails", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    // Reading "code" throws JSONException when the field is missing, and that
                    // skips the parse, the score, the dismiss and message 0 together.
                    JSONObject jsonCheck = new JSONObject(t.toString());
                    String code = jsonCheck.getString("code");
                    Gson gson = new Gson();
                    evaModel = gson.fromJson((String) t, EvaModel.class);
                    // The score comes from the album record, not from the evaluation list; 3.76
                    // shows as "3.8 分" and 4 as "4.0 分".
                    fenshu.setText(new DecimalFormat("0.0").format(albumDetails.getSdGoodAlbum().getCommentScroe()) + " 分");
                    starView.setRating(albumDetails.getSdGoodAlbum().getCommentScroe());
                    progressDialog.dismiss();
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.e("info:", strMsg);
                progressDialog.dismiss();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created on the main thread with the activity, so messages posted from network callbacks run
     * on the UI thread. Codes: 0 binds the loaded album, 1 reports a load failure, 5/6 and 7/8
     * confirm or roll back subscribe and unsubscribe, and 9 handles an expired login.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                // Without share data no dialog is built, and the share click handler then does
                // nothing.
                if (albumDetails.getSdGoodAlbum().getShareData() != null) {
                    shareFriendDialog = new ShowShareFriendDialog(AlbumDetailsActivity.this, albumDetails.getSdGoodAlbum().getShareData(), api);
                }

                // The cover URL gets a resize suffix from CommonUtils.qiniuResize sized for a
                // 250dp width; the placeholder shows until it loads.
                Picasso.with(AlbumDetailsActivity.this).load(albumDetails.getSdGoodAlbum().getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(250), 0)).placeholder(R.mipmap.img_210).into(imgDetailsCover);

                txtDetailsName.setText(albumDetails.getSdGoodAlbum().getName());
                txtDetailsNameTitle.setText(albumDetails.getSdGoodAlbum().getName());
                ///24.5万人订阅
                txtDetailsPaycount.setText(String.format(getResources().getString(R.string.details_paycount), CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getPayCount())));
                // "0.##" drops trailing zeros: 16.0 shows as "16" and 19.9 as "19.9".
                DecimalFormat decimalFormatprice = new DecimalFormat("0.##");
                // Three price cases. A price of 0 hides the buy button and leaves needPay
                // untouched. A discount of exactly 1 shows the plain price. Any other discount
                // shows the struck-through original followed by the discounted price.
                if (albumDetails.getSdGoodAlbum().getPrice() == 0) {
                    detailsPrice.setText("免费");
                    txtDetailsBuy.setVisibility(View.GONE);
                } else if (albumDetails.getSdGoodAlbum().getDiscount() == 1) {
                    String string = decimalFormatprice.format(albumDetails.getSdGoodAlbum().getPrice()) + getResources().getString(R.string.boutique_money);
                    Spannable wordtoSpan = new SpannableString(string);
                    // Only the currency suffix, from its first occurrence to the end, is drawn at
                    // 12dp; the number keeps the view's own size.
                    wordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), string.indexOf(getResources().getString(R.string.boutique_money)), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    detailsPrice.setText(wordtoSpan);
                    txtDetailsBuy.setVisibility(View.VISIBLE);
                    needPay = albumDetails.getSdGoodAlbum().getPrice();
                } else {
                    //判断是否购买
                    if (albumDetails.getSdGoodAlbum().isBuy()) {
                        detailsPrice.setText("已购");
                        detailsAfterDiscount.setText("");
                    } else {
                        //原价
                        detailsPrice.setText(decimalFormatprice.format(albumDetails.getSdGoodAlbum().getPrice()));
                        detailsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        //折扣价
                        String string = "/" + decimalFormatprice.format(albumDetails.getSdGoodAlbum().getPrice() * albumDetails.getSdGoodAlbum().getDiscount()) + getResources().getString(R.string.boutique_money);
                        // Example: price 20 with discount 0.8 gives "/16" plus the currency
                        // suffix, and needPay below becomes 16.
                        Spannable wordtoSpan = new SpannableString(string);
                        wordtoSpan.setSpan(new AbsoluteSizeSpan(12, true), string.indexOf(getResources().getString(R.string.boutique_money)), wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        detailsAfterDiscount.setText(wordtoSpan);
                    }
                    txtDetailsBuy.setVisibility(View.VISIBLE);
                    // needPay is the amount the buy button sends to AlbumPayActivity.
                    needPay = albumDetails.getSdGoodAlbum().getPrice() * albumDetails.getSdGoodAlbum().getDiscount();
                }
                //是否购买
                isBuy = albumDetails.getSdGoodAlbum().isBuy();

                // A bought album overrides whatever the price branch showed, including the
                // discounted layout.
                if (isBuy) {
                    detailsPrice.setText("已购");
                    detailsAfterDiscount.setText("");
                }

                // isSub is the flag sendSub checks to choose between subscribing and the cancel
                // dialog.
                isSub = albumDetails.getSdGoodAlbum().isSub();
                //设置购买状态
                setPurchaseStatus(isBuy);
                //设置订阅状态
                setSubscriptionStatus(isSub);

                // With no likely count the text uses the single-value format with the total goods
                // count; otherwise both counts are filled in.
                if (albumDetails.getSdGoodAlbum().getGoodsCountMaybe() == 0) {
                    goodsCountMaybe.setText(String.format(getResources().getString(R.string.goods_count_maybe_no), albumDetails.getSdGoodAlbum().getGoodsCount()));
                } else {
                    goodsCountMaybe.setText(String.format(getResources().getString(R.string.goods_count_maybe), albumDetails.getSdGoodAlbum().getGoodsCountMaybe(), albumDetails.getSdGoodAlbum().getGoodsCount()));
                }

                // Fragments are built only on the first bind. Later reloads, after a purchase or a
                // buy_change broadcast, pass new data only to the program fragment, so details and
                // evaluations keep their first data.
                if (programFragment == null) {
                    DetailsFragment detailsFragment = DetailsFragment.newInstance(albumDetails);
                    programFragment = ProgramFragment.newInstance(albumDetails);
                    EvaFragment evaFragment = EvaFragment.newInstance(evaModel);

                    List<Fragment> fragments = new ArrayList<>();
                    fragments.add(detailsFragment);
                    fragments.add(programFragment);
                    fragments.add(evaFragment);

                    albumDetailsPAdapter = new AlbumDetailsPAdapter(getSupportFragmentManager(), fragments);
                    // A limit of 3 keeps all three pages alive. Selecting page 1 after the
                    // listener is attached fires onPageSelected, which puts both tab bars into the
                    // program state.
                    detailsViewPager.setOffscreenPageLimit(3);
                    detailsViewPager.setAdapter(albumDetailsPAdapter);
                    detailsViewPager.addOnPageChangeListener(pageChangeListener);
                    detailsViewPager.setCurrentItem(1);
                } else {
                    programFragment.setAlbumDetails(albumDetails);
                }

            } else if (msg.what == 1) {
                // Load failure from getData: the dialog is closed here because the evaluation step
                // never runs.
                progressDialog.dismiss();
                toastShort("网络连接错误！");
            }

            // The subscribe icon and text were already switched on click, so success only records
            // the flag, while failure re-renders the unsubscribed state.
            if (msg.what == 5) {
                toastShort("订阅成功！");
                isSub = true;
            } else if (msg.what == 6) {
                toastShort("订阅失败");
                isSub = false;
                setSubscriptionStatus(isSub);
            }
            // Same pattern for unsubscribing: the views already show unsubscribed, so only failure
            // restores the subscribed state.
            if (msg.what == 7) {
                toastShort("取消订阅成功！");
                isSub = false;
            } else if (msg.what == 8) {
                toastShort("取消订阅失败");
                isSub = true;
                setSubscriptionStatus(isSub);
            } else if (msg.what == 9) {
                toastShort("登录已过期请重新登录");
                CommonUtils.loginExit(AlbumDetailsActivity.this);
                token = null;
                isSub = false;
                setSubscriptionStatus(isSub);
            } else if (msg.what == 10) {
                int id = albumDetails.getSdGoodAlbum().getGoods().get(0).getId();
            }
        }
    };
    /**
     * Picture path from getAlbumPicture, passed to the share dialog; stays null until that request
     * succeeds.
     */
    public String picPath;


    /**
     * Fetches the album with page "0" and the token header when one exists. On code 1 it stores
     * albumDetails, applies the bought flag, then starts evaluations on the UI thread. A null
     * parse result, another code, a server error or a network error all post message 1.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("albumId", String.valueOf(id));
        map.put("page", "0");
        Map<String, String> headerMap = null;
        if (token != null) {
            headerMap = new HashMap<>();
            headerMap.put("API_KEY_ADL", token);
        }
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getAlbumById", map, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGoodAlbumDetails> baseObjectBean;
                Gson gson = new Gson();
                baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumDetails = baseObjectBean.getData();
                    // If any order's album id equals this album's id, the album is marked bought
                    // even when the server reported otherwise; this flag then drives the price
                    // text and the buy button.
                    if (buyAlbumIds != null && buyAlbumIds.size() > 0) {
                        for (int i = 0; i < buyAlbumIds.size(); i++) {
                            String comAlbumId = buyAlbumIds.get(i);
                            if (albumDetails.getSdGoodAlbum().getId() == (Integer.valueOf(comAlbumId))) {
                                albumDetails.getSdGoodAlbum().setBuy(true);
                            }
                        }
                    }
                    // Evaluations start on the UI thread because their callback writes to views
                    // and the dialog directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getAlbumEvaDetails();
                        }
                    });

                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
        // Started right after the album request is sent, without waiting for it; the two requests
        // finish independently.
        getAlbumPicture(String.valueOf(id));
    }

    /**
     * Finds the views and wires the click listeners, and must run before any request because it
     * sets id, token and httpClient.
     */
    private void initView() {

        starView = (RatingStarView) findViewById(R.id.fenshustar);
        imgDetailsBack = (ImageView) findViewById(R.id.img_details_back);
        imgDetailsBack.setOnClickListener(onClickListener);
        txtDetailsNameTitle = (TextView) findViewById(R.id.txt_details_name_title);

        rlDetailsTitle = (RelativeLayout) findViewById(R.id.rl_details_title);
        // From Android M, content is laid out under a light status bar, and the title bar is
        // padded by the status bar height so its contents sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            rlDetailsTitle.setPadding(0, getStatusBarHeight(this), 0, 0);
        }
        imgDetailsCover = (ImageView) findViewById(R.id.img_details_cover);
        txtDetailsName = (TextView) findViewById(R.id.txt_details_name);
        txtDetailsPaycount = (TextView) findViewById(R.id.txt_details_paycount);

        detailsPrice = (TextView) findViewById(R.id.details_price);
        detailsSubCount = (TextView) findViewById(R.id.details_sub_count);

        mScrollView = (NestedScrollView) findViewById(R.id.mScrollView);
        tabLayout = (TabLayoutView) findViewById(R.id.tab_layout);
        tabLayout.setOnClickItemListener(this);

        imgDetailsSub = (ImageView) findViewById(R.id.img_details_sub);
        llDetailsSub = (LinearLayout) findViewById(R.id.ll_details_sub);
        llDetailsSub.setOnClickListener(onClickListener);

        detailsAfterDiscount = (TextView) findViewById(R.id.details_after_discount);
        imgDetailsTop = (ImageView) findViewById(R.id.img_details_top);
        imgDetailsTop.setOnClickListener(onClickListener);

        txtDetailsBuy = (TextView) findViewById(R.id.txt_details_buy);
        plbottom = (ImageView) findViewById(R.id.plbottom);
        plbottom.setOnClickListener(onClickListener);
        txtDetailsBuy.setOnClickListener(onClickListener);

        imgAlbumShare = (ImageView) findViewById(R.id.img_album_share);
        imgAlbumShare.setOnClickListener(onClickListener);
        findViewById(R.id.downloadall).setOnClickListener(onClickListener);
        goodsCountMaybe = (TextView) findViewById(R.id.goods_count_maybe);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        id = getIntent().getExtras().getInt("id", 0);
        // The title text stays hidden until onScroll passes the cover image.
        txtDetailsNameTitle.setVisibility(View.GONE);

        httpClient = HttpClientUtils.getInstance();

        // The floating tab copy is created up front so tab changes can update it even before it is
        // attached.
        tabLayoutTemp = new TabLayoutView(this);
        tabLayoutTemp.setOnClickItemListener(this);

        page = 1;
        spLoin = getSharedPreferences("ZBZKUserData",
                Context.MODE_PRIVATE);
        token = spLoin.getString("token", null);
        fenshu = (TextView) findViewById(R.id.fenshut);
        detailsViewPager = (WrapContentHeightViewPager) findViewById(R.id.details_view_pager);
    }

    /**
     * Set by addcount; when true, leaving by back press or the back image returns result 200 with
     * an extra.
     */
    public boolean isadd = false;

    /**
     * Shows the pay count plus one, at most once per screen instance; only the text changes, and
     * albumDetails keeps its count. Needs albumDetails to be loaded.
     */
    public void addcount() {
        if (isadd == false) {
            isadd = true;
            txtDetailsPaycount.setText(String.format(getResources().getString(R.string.details_paycount), CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getPayCount() + 1)));
        }

    }

    @Override
    public void onBackPressed() {
        // Same result as the back image in the click handler, so both ways out report the change.
        if (isadd) {
            Intent intent = new Intent();
            intent.putExtra("ceshi", "meishayomg");
            this.setResult(200, intent);
        }
        super.onBackPressed();
    }

    /**
     * Fetches the album's picture path by POST and stores the response's "data" field in picPath;
     * a missing field or a failure leaves picPath as it was.
     */
    private void getAlbumPicture(String albumId) {

        AjaxParams params = new AjaxParams();
        params.put("id", albumId);
        FinalHttp fh = new FinalHttp();
        fh.post("http://203.0.113.10:8081/project/api/getAlbumPicture", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    JSONObject jsonCheck = new JSONObject(t.toString());
                    String code = jsonCheck.getString("code");
                    String messgae = jsonCheck.getString("message");
                    picPath = jsonCheck.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 600 is the pay screen opened by the buy button, and 1001 is the result code it
        // returns on payment.
        if (requestCode == 600 && resultCode == 1001) {
            //支付成功， 修改购买状态
            boolean isPay = data.getBooleanExtra("paySuccess", false);
            // The buy button takes the "paySuccess" extra, which defaults to false and so
            // re-enables the button when the extra is absent.
            setPurchaseStatus(isPay);
            // Refreshes the program list, then reloads orders and the album through getUserBuy so
            // the bought state comes back from the server.
            programFragment.isnew();
            programFragment.getData();
            getUserBuy();
            detailsViewPager.setCurrentItem(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 标题栏逐渐显示出来-滚动方法
     *
     * @param scrollY
     */
    @Override
    public void onScroll(int scrollY) {
        if ((titleHeight + scrollY) >= tabTop) {
            if (!isShowWindow) {
            }
        } else {
            if (isShowWindow) {
                removeWindow();
            }
        }
        // Title opacity scales with scroll over the distance from the title's bottom to the
        // cover's bottom. With imgHeight 600 and titleHeight 150, scrollY 225 gives 0.5 × 255,
        // about 127. All three sizes stay 0 until onWindowFocusChanged has run.
        float alpha = (scrollY / (float) (imgHeight - titleHeight)) * 255;
        Log.e("info", scrollY + " " + imgHeight + " " + titleHeight + " " + (imgHeight - titleHeight) + " " + tabTop);
        // Past that distance (450 in the example) the bar is fully white and the title and
        // back-to-top button appear. Between 0 and the cover height it is partly transparent. At 0
        // or below it is clear.
        if (scrollY > imgHeight - titleHeight) {
            rlDetailsTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.VISIBLE);
            imgDetailsTop.setVisibility(View.VISIBLE);
        } else if (scrollY > 0 && scrollY < imgHeight) {
            rlDetailsTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.GONE);
            imgDetailsTop.setVisibility(View.GONE);
        } else {
            rlDetailsTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
            txtDetailsNameTitle.setVisibility(View.GONE);
            imgDetailsTop.setVisibility(View.GONE);
        }

    }

    /**
     * 移除window
     */
    private void removeWindow() {
        // Resets the flag even if the view was null, so a later showWindow can attach again.
        if (tabLayoutTemp != null) {
            windowManager.removeView(tabLayoutTemp);
        }
        isShowWindow = false;
    }

    /**
     * 展示window
     */
    private void showWindow() {
        // Returns early while attached, since adding the same view to the WindowManager twice
        // fails.
        if (isShowWindow) {
            return;
        }
        if (tabLayoutTemp == null) {
            tabLayoutTemp = new TabLayoutView(this);
            tabLayoutTemp.setOnClickItemListener(this);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so the panel never takes focus and touches
            // outside it still reach the activity.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = tabTempHeight;
            layoutParams.x = 0;
            // Placed at the title bar's bottom edge and sized to the measured tab height.
            layoutParams.y = titleHeight;
        }
        Log.e("tinfo", titleHeight + " " + tabTempHeight);
        windowManager.addView(tabLayoutTemp, layoutParams);
        isShowWindow = true;
    }

    /**
     * 当界面的onCreate执行完，底层代码执行完View的measure、layout方法后就会调用这个方法
     * 是获取控件大小、位置属性的最佳地方
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures on each focus gain, after layout, so the values follow any layout change. The
        // floating tab height adds 0.5dp to the real tab bar, and tabTop is measured within the
        // tab bar's parent.
        if (hasFocus) {
            //单位是px
            tabTempHeight = tabLayout.getHeight() + DensityUtil.dp2px(0.5f);
            tabTop = tabLayout.getTop();
            imgHeight = imgDetailsCover.getHeight();
            titleHeight = rlDetailsTitle.getBottom();
        }
    }

    /**
     * 菜单点击事件
     *
     * @param viewID
     */
    @Override
    public void onClickListener(int viewID) {
        // Tab clicks from either tab bar move the pager and set both bars to the same state, so
        // the inline and floating copies never disagree.
        switch (viewID) {
            case 0:
                detailsViewPager.setCurrentItem(0, true);
                // Asks the pager to resize for the chosen page, since each page's content has its
                // own height.
                detailsViewPager.resetHeight(0);
                tabLayout.setTabDetailsState();
                tabLayoutTemp.setTabDetailsState();
                break;
            case 1:
                detailsViewPager.setCurrentItem(1, true);
                detailsViewPager.resetHeight(1);
                tabLayout.setTabProgramState();
                tabLayoutTemp.setTabProgramState();
                break;
            case 2:
                detailsViewPager.setCurrentItem(2, true);
                detailsViewPager.resetHeight(2);
                tabLayout.setTabEvaluateState();
                tabLayoutTemp.setTabEvaluateState();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes every view click wired in initView by view id.
            switch (v.getId()) {
                case R.id.img_details_back:
                    if (isadd) {
                        Intent intent = new Intent();
                        intent.putExtra("ceshi", "meishayomg");
                        AlbumDetailsActivity.this.setResult(200, intent);
                    }
                    finish();
                    break;
                case R.id.img_details_top:
                    // Scrolling to the top is what makes onScroll hide this button again.
                    mScrollView.scrollTo(0, 0);
                    break;
                case R.id.ll_details_sub:
                    sendSub();
                    break;
                case R.id.downloadall:
                    // The program fragment exists only after the first bind, so downloading before
                    // then does nothing.
                    if (programFragment != null) {
                        programFragment.downloadall();
                    }
                    break;
                case R.id.plbottom:
                    // Opens comments only after album data has loaded, passing the album id as a
                    // string and "0" as the "id" extra.
                    if (albumDetails != null && albumDetails.getSdGoodAlbum() != null) {
                        Log.e("albumId1", "" + albumDetails.getSdGoodAlbum().getId());
                        Intent intent = new Intent(AlbumDetailsActivity.this,
                                PLActivity.class);
                        intent.putExtra("albumId",
                                "" + albumDetails.getSdGoodAlbum().getId());
                        intent.putExtra("id", "0");
                        startActivity(intent);
                    }
                    break;

                case R.id.txt_details_buy:
                    // When CommonUtils.isLogin returns true the login screen opens. Otherwise,
                    // with details loaded, the pay screen opens as request 600 with id, name,
                    // goods count and needPay.
                    if (CommonUtils.isLogin(AlbumDetailsActivity.this)) {
                        startActivity(LoginActivity.class);
                    } else if (albumDetails != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("albumId", albumDetails.getSdGoodAlbum().getId());
                        bundle.putString("albumName", albumDetails.getSdGoodAlbum().getName());
                        bundle.putInt("albumGoodCount", albumDetails.getSdGoodAlbum().getGoodsCount());
                        bundle.putFloat("albumPrice", needPay);
                        startActivityForResult(AlbumPayActivity.class, 600, bundle);
                    }
                    break;
                case R.id.img_album_share:
                    // The share dialog gets WECHAT_ACTION so its result comes back through the
                    // receiver, plus the picture path, which may still be null.
                    if (shareFriendDialog != null) {
                        shareFriendDialog.showDialog(WECHAT_ACTION, picPath, 0);
                    }
                    break;
            }
        }
    };

    /**
     * 设置订阅状态
     *
     * @param isSubStatus 是否订阅
     */
    private void setSubscriptionStatus(boolean isSubStatus) {
        // While not subscribed the text shows the subscriber count, or empty text if the album has
        // not loaded yet, for example when a broadcast arrives early.
        if (isSubStatus) {
            imgDetailsSub.setBackgroundResource(R.mipmap.detail_subscibe_h);
            detailsSubCount.setText("已订阅");
        } else {
            imgDetailsSub.setBackgroundResource(R.mipmap.detail_subscibe_n);
            detailsSubCount.setText(albumDetails != null ? CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getSubCount()) : "");
        }
    }

    /**
     * 设置购买状态
     *
     * @param isBuyStatus 是否购买
     */
    private void setPurchaseStatus(boolean isBuyStatus) {
        // Bought hides and disables the buy button. Not bought re-enables it with its label and
        // colour but leaves its visibility alone, so a free album's hidden button stays hidden.
        if (isBuyStatus) {
            txtDetailsBuy.setVisibility(View.GONE);
            txtDetailsBuy.setEnabled(false);
        } else {
            txtDetailsBuy.setText("立即购买");
            txtDetailsBuy.setEnabled(true);
            txtDetailsBuy.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * 是否订阅专辑
     * 订阅请求网络
     */

    private void sendSub() {
        // Unsubscribing asks for confirmation first, while subscribing goes straight to the
        // request. In both cases the icon and text switch before the request, and the handler
        // rolls them back on failure.
        if (isSub) {
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确定取消订阅？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imgDetailsSub.setBackgroundResource(R.mipmap.detail_subscibe_n);
                            detailsSubCount.setText(CommonUtils.formatPayCount(albumDetails.getSdGoodAlbum().getSubCount()));
                            deleteSub();
                        }
                    }).setNegativeButton("取消", null).show();

        } else {
            imgDetailsSub.setBackgroundResource(R.mipmap.detail_subscibe_h);
            detailsSubCount.setText("已订阅");
            saveSub();
        }
    }

    /**
     * Sends -1 as the album id when details have not loaded; the outcome comes back as message 5,
     * 6 or 9.
     */
    private void saveSub() {
        Map<String, String> body = new HashMap<>();
        body.put("albumId", String.valueOf(albumDetails != null && albumDetails.getSdGoodAlbum() != null ? albumDetails.getSdGoodAlbum().getId() : -1));
        Map<String, String> headerMap = null;
        if (token != null) {
            headerMap = new HashMap<>();
            headerMap.put("API_KEY_ADL", token);
        }
        httpClient.sendPost("http://203.0.113.10:8081/project/api/saveUserSubAlbum", body, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseBean baseBean;
                Gson gson = new Gson();
                baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // A 403 is treated as an expired login (message 9); any other server error counts
                // as a plain failure.
                if (statusCode == 403) {
                    handler.sendEmptyMessage(9);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Reached only from the confirmation dialog, which shows only while isSub is true. It reads
     * albumDetails directly, and its outcome comes back as message 7, 8 or 9.
     */
    private void deleteSub() {
        Map<String, String> body = new HashMap<>();
        body.put("albumId", String.valueOf(albumDetails.getSdGoodAlbum().getId()));
        Map<String, String> headerMap = null;
        if (token != null) {
            headerMap = new HashMap<>();
            headerMap.put("API_KEY_ADL", token);
        }
        httpClient.sendPost("http://203.0.113.10:8081/project/api/deleteUserSubAlbum", body, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseBean baseBean;
                Gson gson = new Gson();
                baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                if (statusCode == 403) {
                    handler.sendEmptyMessage(9);
                } else {
                    handler.sendEmptyMessage(8);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(8);
            }
        });
    }

    /**
     * 页面切换
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping between pages keeps the pager height and both tab bars in step, just as tab
            // clicks do.
            detailsViewPager.resetHeight(position);
            switch (position) {
                case 0:
                    tabLayout.setTabDetailsState();
                    tabLayoutTemp.setTabDetailsState();
                    break;
                case 1:
                    tabLayout.setTabProgramState();
                    tabLayoutTemp.setTabProgramState();
                    break;
                case 2:
                    tabLayout.setTabEvaluateState();
                    tabLayoutTemp.setTabEvaluateState();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private ImageView imgAlbumShare;

    /**
     * Applies state changes broadcast by other screens; the three action checks are independent,
     * so an intent is handled by whichever one matches.
     */
    private class ViewChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("AlbumDetailsActivity.sub_change")) {
                boolean goodsSub = intent.getBooleanExtra("isSub", false);
                // Re-renders only when the broadcast value differs from the current flag.
                if (goodsSub != isSub) {
                    isSub = goodsSub;
                    setSubscriptionStatus(isSub);
                }
            }
            if (intent.getAction().equals("AlbumDetailsActivity.buy_change")) {
                // Treats any buy_change as a completed purchase and refreshes the same way as a
                // successful pay result.
                setPurchaseStatus(true);
                programFragment.isnew();
                programFragment.getData();
                getUserBuy();
            }
            if (intent.getAction().equals(WECHAT_ACTION)) {

                int result;
                // Maps the WeChat response code to a message resource; codes not listed fall to
                // the unknown-error text.
                int respCode = intent.getIntExtra("wechatResult", 1);
                switch (respCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = R.string.errcode_success;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = R.string.errcode_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = R.string.errcode_deny;
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        result = R.string.errcode_unsupported;
                        break;
                    default:
                        result = R.string.errcode_unknown;
                        break;
                }
                Toast.makeText(AlbumDetailsActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
