/*
 * Shows one episode of an album, loads its data from the server and controls playback by sending
 * action intents to AudioServer. getData reads the launching intent. With an albumId it loads the
 * whole album, picks the episode matching goodId, renders it (message 0) and starts playback with
 * the full list (message 10). With only a goodId it loads that episode (message 11), then its
 * intro, which ends in the same render. Every network callback reports through numbered handler
 * messages, and the handler does the view updates. GoodsActivityReceiver takes progress and state
 * broadcasts from the service, and on prev/next it reloads the episode through getGoodData.
 */
package com.raldator.android.askway.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.IntroBean;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.server.AudioServer;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.utils.StringFormatUtil;
import com.raldator.android.askway.view.MyScrollView;
import com.raldator.android.askway.view.ShowShareFriendDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑分集页面
 */
public class AlbumGoodsActivity extends BaseActivity implements MyScrollView.OnScrollListener {

    /**
     * Discounted album price, set during the message 0 render as price times discount (30 × 0.8
     * gives 24.0). The buy button passes it to AlbumPayActivity as albumPrice.
     */
    private float discountPrice;
    /**
     * Episode id from the "goodId" extra, or -1 when absent. Prev/next broadcasts replace it, and
     * it drives both the lookup in the album list and the single-episode request.
     */
    private int mGoodId;
    private SeekBar seekBar;
    private RelativeLayout rlPlayTitle, rlBuyTitle;
    private WebView webPlayDetails;
    private ImageView imgPlayBack, imgPlayShare, imgPlayDownload, imgPlayCover, imgPlayForward, imgPlayStart, imgPlayNext,imgPlayDetailsCover;
    private TextView audioTimeCurrent, audioTimeTotal, txtPlayDetailsName, txtPlaySubCount, txtGoodNname,txtAudition,btnDetailsBuy;
    private Button btnDetailsSubscribe;
    /**
     * The play button toggles this, and STATE_UPDATA broadcasts overwrite it. It decides whether
     * the next press sends ACTION_PAUSE or ACTIVITY_PLAY.
     */
    private boolean isPlaying = false;//播放状态
    private boolean isSub;//专辑订阅状态
    /**
     * Both are read at the end of the message 0 render. onScroll fades the title bar over the
     * distance imgHeight - titleHeight, and both stay 0 until that render runs.
     */
    private int imgHeight, titleHeight;//图片高度，标题高度
    private MyScrollView playScrollView;
    /**
     * The episode on screen. It comes either from the album list (getAlbumData) or from a
     * single-episode reply (getGoodData), and the handler, click listener and subscription
     * requests all read it.
     */
    private SdGood sdGood;
    /**
     * Last "seekMax" reported by a STATE_UPDATA broadcast. It is used only to pin the bar to the
     * end when the state becomes 3; the bar's own max is set elsewhere.
     */
    private int mSeekMax;

    private SharedPreferences spLogin;
    //微信分享
    private static final String WECHAT_ACTION = "AlbumGoodsActivity";
    /**
     * Created in onCreate before any data loads, because the message 0 render hands it to each new
     * share dialog.
     */
    private IWXAPI api;
    private ShowShareFriendDialog shareFriendDialog;
    private HttpClientUtils httpClient;
    private String token;
    private GoodsActivityReceiver goodsActivityReceiver;
    /**
     * Broadcast actions the receiver listens for. UPDATA carries progress and play state,
     * NEXT/PREV carry the new episode, and the *_OVER actions disable the matching skip button.
     */
    public static final String STATE_UPDATA = "com.qgnetwork.android.askway.activity.goodsactivity.updata";
    public static final String STATE_NEXT = "com.qgnetwork.android.askway.activity.goodsactivity.next";
    public static final String STATE_NEXT_OVER = "com.qgnetwork.android.askway.activity.goodsactivity.nextover";
    public static final String STATE_PREV = "com.qgnetwork.android.askway.activity.goodsactivity.prev";
    public static final String STATE_PREV_OVER = "com.qgnetwork.android.askway.activity.goodsactivity.prevover";
    /**
     * From the "albumId" extra. -1 means no album was given, so getData falls back to loading by
     * goodId.
     */
    private int mAlbumId;
    /**
     * Index of sdGood in albumDetail's goods list, sent to the service as "position". If goodId is
     * not found, the search leaves it at its previous value, which starts at 0.
     */
    private int mPosition;
    private SdGoodAlbum albumDetail;
    /**
     * Picks the service action for message 10: ACTION_PAY_PLAY when true, ACTION_PLAY otherwise.
     */
    private boolean history;
    /**
     * Filled asynchronously by getAlbumPicture and passed unchanged to the share dialog, so it is
     * null until that reply arrives.
     */
    public String picPath;//专辑封面路径
    /**
     * Set after a successful purchase returns through onActivityResult, then forwarded to the
     * service as the "changurl" extra on the next play intent.
     */
    public boolean changurl = false;
    /**
     * Opens PLActivity. getBlIntro shows it only for a purchased episode.
     */
    private ImageView plbottom;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The API object must exist before the first message 0 render, which builds the share
        // dialog with it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_play_details);
        // initView has to run before getData, because getData writes to the seek bar, time labels
        // and skip buttons that initView looks up.
        initView();
        getData();
        // One receiver covers all six actions: service progress, prev/next, the two end-of-list
        // notices, and share results sent under WECHAT_ACTION.
        goodsActivityReceiver = new GoodsActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(STATE_UPDATA);
        filter.addAction(STATE_NEXT);
        filter.addAction(STATE_NEXT_OVER);
        filter.addAction(STATE_PREV);
        filter.addAction(STATE_PREV_OVER);
        filter.addAction(WECHAT_ACTION);
        registerReceiver(goodsActivityReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(goodsActivityReceiver);
    }

    /**
     * Styles the subscribe button for the given state. The message 0 render uses it with the
     * server value, and the failure messages 6 and 8 use it to roll back the optimistic styling
     * done in the click handler.
     */
    private void setSubscriptionStatus(boolean isSub) {
        if (isSub) {
            btnDetailsSubscribe.setText("已订阅");
            btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
            btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnDetailsSubscribe.setText("订阅");
            btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
            btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    private void initView() {
      plbottom=(ImageView)findViewById(R.id.plbottom);
        plbottom .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the loaded episode's album id and id to PLActivity as strings.
                Intent intent=new Intent(AlbumGoodsActivity.this,PLActivity.class);
                intent.putExtra("albumId", sdGood.getAlbumId()+"");
                intent.putExtra("id", sdGood.getId()+"");
                startActivity(intent);
            }
        });
        seekBar = findViewById(R.id.seek_bar);
        // Removes the bar's default padding so the track spans the full view width.
        seekBar.setPadding(0, 0, 0, 0);
        rlPlayTitle = findViewById(R.id.rl_play_title);
        // On API 23 and later the layout extends under a light status bar, so the title bar is
        // padded by the status bar height to keep its content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            rlPlayTitle.setPadding(0, getStatusBarHeight(this), 0, 0);
        }
        imgPlayBack = findViewById(R.id.img_play_back);
        imgPlayBack.setOnClickListener(onClickListener);
        imgPlayShare = findViewById(R.id.img_play_share);
        imgPlayShare.setOnClickListener(onClickListener);
        imgPlayDownload = findViewById(R.id.img_play_download);
        imgPlayDownload.setOnClickListener(onClickListener);
        imgPlayCover = findViewById(R.id.img_play_cover);
        imgPlayDetailsCover = findViewById(R.id.img_play_details_cover);

        imgPlayForward = findViewById(R.id.img_play_forward);
        imgPlayForward.setOnClickListener(onClickListener);
        imgPlayStart = findViewById(R.id.img_play_start);
        imgPlayStart.setOnClickListener(onClickListener);
        imgPlayNext = findViewById(R.id.img_play_next);
        imgPlayNext.setOnClickListener(onClickListener);
        audioTimeCurrent = findViewById(R.id.audio_time_current);
        audioTimeTotal = findViewById(R.id.audio_time_total);
        txtPlayDetailsName = findViewById(R.id.txt_play_details_name);
        txtPlaySubCount = findViewById(R.id.txt_play_sub_count);
        btnDetailsSubscribe = findViewById(R.id.btn_details_subscribe);
        btnDetailsSubscribe.setOnClickListener(onClickListener);
        webPlayDetails = findViewById(R.id.web_play_details);
        // The episode intro is loaded as HTML in the message 0 render, with scripts allowed.
        webPlayDetails.getSettings().setJavaScriptEnabled(true);
        txtGoodNname = findViewById(R.id.txt_good_name);
        playScrollView = findViewById(R.id.play_scrollView);
        // The activity itself implements onScroll, which fades the title bar as the page scrolls.
        playScrollView.setOnScrollListener(this);
        //拖拽监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress value so onStopTrackingTouch can send it as the "seekTo"
            // extra with ACTION_TO.
            private int seekTo;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for setProgress calls made by the receiver, which keeps the
                // current-time label in step with service updates.
                audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                seekTo = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                intent.setAction("ACTION_TO");
                intent.putExtra("seekTo", seekTo);
                startService(intent);
            }
        });
        //进度条触摸监听（禁止手动拉动）
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the user from dragging the bar. Its position changes
                // only through setProgress calls in this class.
                return true;
            }
        });
        httpClient = HttpClientUtils.getInstance();
        rlBuyTitle = findViewById(R.id.rl_buy_title);
        txtAudition = findViewById(R.id.txt_audition);
        btnDetailsBuy = findViewById(R.id.btn_details_buy);
        btnDetailsBuy.setOnClickListener(onClickListener);
    }
    /**
     * Posts the episode id and reads a string "code". Only "2000" parses the IntroBean, stores a
     * non-empty intro as sdGood's album brief HTML, and shows or hides plbottom by purchase state.
     * Message 0 is sent on every outcome, including other codes, JSON errors and request failure,
     * so the episode still renders when the intro call fails.
     */
    public void getBlIntro(int goods_id){
        Log.e("infoid", String.valueOf(goods_id));
        AjaxParams params = new AjaxParams();
        params.put("id", goods_id + "");
        new FinalHttp().post("http://203.0.113.10:8081/project/api/getGoodsDetail", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    Log.e("debuginfo01", t.toString());
                    JSONObject jsonObject = new JSONObject(t.toString());
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if ("2000".equals(code)){
                        Gson gson = new Gson();
                        IntroBean bean = gson.fromJson((String) t, IntroBean.class);
                          String intro=bean.getData().getIntro();
                          // A null or empty intro leaves sdGood's existing album brief in place.
                          if(intro!=null&&intro.length()>0){
                              sdGood.setAlbumBriefHtml(intro);
                          }
                       if(sdGood.isBuy()){
                           plbottom.setVisibility(View.VISIBLE);


                       }else{
                           plbottom.setVisibility(View.GONE);
                       }
                    }
                    // Sent whatever the code was, so a non-"2000" reply still renders the episode.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                handler.sendEmptyMessage(0);
            }
        });
    }
    //获取数据
    private void getData() {
        // Reads the launch extras "goodId", "albumId", "seekMax", "history", "prevOver" and
        // "nextOver". The album path wins when both ids are present. The prev/next button states
        // are set only on the goodId path, and nothing loads when both ids are -1.
        Intent intent = getIntent();
        mGoodId = intent.getIntExtra("goodId", -1);
        mAlbumId = intent.getIntExtra("albumId", -1);
        // Runs even when no album id was passed, in which case the text "-1" is sent.
        getAlbumPicture(mAlbumId + "");//分享地址
        Log.e("debuginfoalbumId", mAlbumId + " mGoodId:" + mGoodId);
        spLogin = getSharedPreferences("ZBZKUserData", MODE_PRIVATE);
        // An empty string when no token has been saved, and it is sent as the API_KEY_ADL header
        // in that case too.
        token = spLogin.getString("token", "");
        // The launch extra sets the range and the total-time label before any server data arrives,
        // and a missing extra gives 0 for both.
        seekBar.setMax(intent.getIntExtra("seekMax", 0));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax", 0)));
        history = intent.getBooleanExtra("history", false);
        if (mAlbumId != -1) {
            getAlbumData(mAlbumId);
        } else if (mGoodId != -1) {
            //上一集是否存在
            if (intent.getBooleanExtra("prevOver", false)) {
                imgPlayForward.setEnabled(false);
            } else {
                imgPlayForward.setEnabled(true);
            }
            //下一集是否存在
            if (intent.getBooleanExtra("nextOver", false)) {
                imgPlayNext.setEnabled(false);
            } else {
                imgPlayNext.setEnabled(true);
            }
            getGoodData();
        }

    }

    //根据goodId获取数据
    private void getGoodData() {
        // Fetches one episode with the token header. On code 1 it rewrites the share data and
        // sends message 11, which calls getBlIntro, whose reply sends message 0. Any other code, a
        // server error or an exception sends message 1, the failure toast.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(mGoodId));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getGoods", map, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Log.e("debuginfo02", response);
                Gson gson = new Gson();
                BaseObjectBean<SdGood> sdGoodBase = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGood>>() {
                }.getType());
                if (sdGoodBase != null && sdGoodBase.getCode() == 1) {
                    sdGood = sdGoodBase.getData();
                    Intent intent = getIntent();
                    // Appends "&index=" plus the launch intent's "index" string extra, so "…?id=5"
                    // with index "3" becomes "…?id=5&index=3". getIntent still returns the
                    // original launch intent after prev/next, and a missing extra appends the text
                    // null.
                    String myurl = sdGood.getShareData().getShareUrl() + "&index=" + intent.getStringExtra("index");
                    sdGood.getShareData().setShareUrl(myurl);
                    sdGood.getShareData().setShareTitle(sdGood.getName());
                    // Share content becomes the album name, a space, then the server's share
                    // content. The share title becomes the episode name.
                    sdGood.getShareData().setShareContent(sdGood.getAlbumName() + " " + sdGood.getShareData().getShareContent());
                    handler.sendEmptyMessage(11);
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
    }

    //专辑封面分享地址
    private void getAlbumPicture(String id) {
        // Sends the album id and keeps only the reply's "data" field as picPath. A JSON error or a
        // failed request leaves picPath unchanged.
        AjaxParams params = new AjaxParams();
        params.put("id", id);
        new FinalHttp().post("http://203.0.113.10:8081/project/api/getAlbumPicture", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.e("info:", (String) t);
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    picPath = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 700 is the purchase started by the buy button. Result 1001 with data means
        // it went through: the album is reloaded with the returned albumId, which renders again
        // and restarts playback through messages 0 and 10, and a buy_change broadcast is sent.
        if (requestCode == 700) {
            if (resultCode == 1001) {
                if (data != null) {
                    // Must be set before getAlbumData's reply posts message 10, which is where the
                    // flag is read.
                    changurl = true;
                    getAlbumData(data.getIntExtra("albumId", 0));
                    Intent intent = new Intent();
                    intent.setAction("AlbumDetailsActivity.buy_change");
                    sendBroadcast(intent);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据albumId获取数据（专辑数据）
     *
     * @param id
     */
    private void getAlbumData(int id) {
        // Requests page 0 of the album and sends the token header only when token is non-null. On
        // code 1 it searches the goods for mGoodId; with ids [11, 12, 13] and mGoodId 12,
        // mPosition becomes 1. Any other outcome sends message 1.
        Log.e("debuginfo03Id", id + "");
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
                Log.e("debuginfo03", response);
                Gson gson = new Gson();
                BaseObjectBean<SdGoodAlbumDetails> baseObjectBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
                if (baseObjectBean != null && baseObjectBean.getCode() == 1) {
                    albumDetail = baseObjectBean.getData().getSdGoodAlbum();
                    for (int i = 0; i < albumDetail.getGoods().size(); i++) {
                        if (mGoodId == albumDetail.getGoods().get(i).getId()) {
                            mPosition = i;
                            break;
                        }
                    }
                    // If goodId matched nothing, this takes whatever index mPosition already held.
                    sdGood = albumDetail.getGoods().get(mPosition);
                    // Message 0 is queued before 10 on purpose. Message 10 nulls the name, intro
                    // and share data on every list item, including sdGood, so the render has to
                    // read them first.
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(10);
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

    }

    /**
     * Runs all view updates for the numbered results: 0 render episode, 1 load failure, 5/6
     * subscribe result, 7/8 unsubscribe result, 10 start playback with the album list, 11 fetch
     * the episode intro.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The share dialog is rebuilt on every render, so after prev/next it shares the
                // current episode's data.
                shareFriendDialog = new ShowShareFriendDialog(AlbumGoodsActivity.this, sdGood.getShareData(), api);
                Picasso.with(AlbumGoodsActivity.this).load(sdGood.getAlbumCover()).placeholder(R.mipmap.img_210).into(imgPlayCover);
                Picasso.with(AlbumGoodsActivity.this).load(sdGood.getAlbumCover()).placeholder(R.mipmap.img_80).into(imgPlayDetailsCover);

                txtPlayDetailsName.setText(sdGood.getName());
                txtPlaySubCount.setText(String.format(getResources().getString(R.string.sub_count), CommonUtils.formatPayCount(sdGood.getAlbumSubCount())));
                txtGoodNname.setText(sdGood.getName());
                // Loads the intro HTML with a null base URL as UTF-8 text.
                webPlayDetails.loadDataWithBaseURL(null, sdGood.getIntro(), "text/html", "utf-8", null);
                webPlayDetails.setWebChromeClient(new WebChromeClient());
                // The server's subscription state replaces any local value on each render.
                isSub = sdGood.isSub();
                setSubscriptionStatus(isSub);
                //显示“免费试听”||购买按钮Banner
                if (sdGood.isBuy() || sdGood.getAlbumPrice() == 0) {//已购买或免费
                    // A purchased or zero-price album hides the buy banner and always allows play.
                    rlBuyTitle.setVisibility(View.GONE);
                    imgPlayStart.setEnabled(true);
                } else {//未购买&&非免费
                    //是否可以免费试听
                    if (sdGood.getFreeTime() == 0) {//不能试听
                        // With no free listening time the play button is disabled, and the
                        // progress and time label are reset to 0.
                        imgPlayStart.setEnabled(false);
                        seekBar.setProgress(0);
                        audioTimeCurrent.setText(CommonUtils.timeFormat(0));
                    } else {
                        imgPlayStart.setEnabled(true);
                    }
                    rlBuyTitle.setVisibility(View.VISIBLE);
                    // The "0.##" pattern drops trailing zeros, so 24.0 shows as "24" and 19.9 as
                    // "19.9".
                    DecimalFormat decimalFormatprice =new DecimalFormat("0.##");
                    //专辑折扣后价格
                    discountPrice = sdGood.getAlbumPrice() * sdGood.getAlbumDiscount();
                    //试听时长，0则不能试听、本段时长，正常试听，其他免费试听
                    if (sdGood.getFreeTime() == 0) {
                        // Free time 0 means no preview: the text offers the whole album for the
                        // discounted price. StringFormatUtil gets the full text, the
                        // price-and-currency substring and colorAccent.
                        String txt = "本集不支持试听，支付"+ decimalFormatprice.format(discountPrice) + getResources().getString(R.string.boutique_money) +"畅听整个专辑";
                        String signs = decimalFormatprice.format(discountPrice) + getResources().getString(R.string.boutique_money);
                        StringFormatUtil formatUtil = new StringFormatUtil(AlbumGoodsActivity.this, txt, signs, R.color.colorAccent);
                        txtAudition.setText(formatUtil.fillColor().getResult());
                    } else if (sdGood.getFreeTime() == sdGood.getTimeLenght()) {
                        // Free time equal to the episode length means the whole episode can be
                        // previewed.
                        txtAudition.setText("本集免费试听，收听完整版请");
                    } else {
                        // Any other free time shows the preview length in seconds, so 60 produces
                        // a "free for 60 seconds" prompt.
                        txtAudition.setText("免费试听"+sdGood.getFreeTime() + "秒，收听完整版请");
                    }
                }
                // Heights are captured here for onScroll, so a render that happens before layout
                // leaves them at 0.
                imgHeight = imgPlayCover.getHeight();
                titleHeight = rlPlayTitle.getHeight();

            } else if (msg.what == 1) {
                // Message 1 only shows a toast, and the views keep whatever they showed before.
                toastShort("数据获取失败！");
            }

            // The button was already styled when the user tapped it, so success only updates isSub
            // and broadcasts "AlbumDetailsActivity.sub_change" with the new state.
            if (msg.what == 5) {
                toastShort("订阅成功！");
                isSub = true;
                Intent intent = new Intent();
                intent.putExtra("isSub", isSub);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 6) {
                toastShort("订阅失败");
                isSub = false;
                // Failure rolls the optimistic button styling back to unsubscribed.
                setSubscriptionStatus(isSub);
            }
            // Same pattern for unsubscribe: success broadcasts the new state, and failure (8)
            // restores the subscribed styling.
            if (msg.what == 7) {
                toastShort("取消订阅成功！");
                isSub = false;
                Intent intent = new Intent();
                intent.putExtra("isSub", isSub);
                intent.setAction("AlbumDetailsActivity.sub_change");
                sendBroadcast(intent);
            } else if (msg.what == 8) {
                toastShort("取消订阅失败");
                isSub = true;
                setSubscriptionStatus(isSub);
            }
            if (msg.what == 10) {

                // Any exception while building or sending the play intent is logged with the
                // position and list instead of being thrown.
                try {
                    //服务播放
                    Intent intent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    if (history) {
                        intent.setAction("ACTION_PAY_PLAY");
                    } else {
                        intent.setAction("ACTION_PLAY");
                    }
                    // Clears text and share fields on every episode in albumDetail's own list
                    // before it goes into the intent. The same objects stay in use here, so sdGood
                    // loses them as well. Each item's purchase flag is set to the current
                    // episode's isbuy value.
                    for(SdGood bean : albumDetail.getGoods()){
                        bean.setAlbumBriefHtml("");
                        bean.setShareData(null);
                        bean.setAlbumBrief(null);
                        bean.setAlbumCateName(null);
                        bean.setIntro(null);
                        bean.setName(null);
                        bean.setIsbuy(sdGood.isbuy());
                    }
                    // The cast succeeds only if the list's runtime class is Serializable;
                    // otherwise the catch below handles it.
                    intent.putExtra("goodList", (Serializable) albumDetail.getGoods());
                    intent.putExtra("position", mPosition);
                    intent.putExtra("token", token);
                    intent.putExtra("changurl", changurl);
                    startService(intent);
                }catch (Exception e)
                { Log.e("debuginfo6","position:"+mPosition+" list:"+albumDetail.getGoods());
                e.printStackTrace();}

            }
            // Sent by getGoodData on success, and it chains to the intro request, which ends in
            // message 0.
            if (msg.what == 11) {//获取分集详情
                getBlIntro(mGoodId);
            }
        }
    };


    /**
     * 保存订阅
     */
    private void saveSub() {
        // Posts the album id ("-1" when no episode is loaded) with the token header. Code 1 sends
        // message 5; any other code, server error or exception sends 6.
        Map<String, String> body = new HashMap<>();
        body.put("albumId", sdGood == null ? "-1" : String.valueOf(sdGood.getAlbumId()));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.sendPost("http://203.0.113.10:8081/project/api/saveUserSubAlbum", body, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }

            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(6);
            }
        });
    }


    /**
     * 删除订阅
     */
    private void deleteSub() {
        Map<String, String> body = new HashMap<>();
        // Unlike saveSub, this reads sdGood without a null check. Code 1 sends message 7;
        // everything else sends 8.
        body.put("albumId", String.valueOf(sdGood.getAlbumId()));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        httpClient.sendPost("http://203.0.113.10:8081/project/api/deleteUserSubAlbum", body, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(8);
                }

            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(8);
            }
        });
    }

    /**
     * Shared click handler for the back, share, download, skip, play, subscribe and buy controls
     * registered in initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_play_back://返回
                    finish();
                    // Uses the same slide-down exit as onBackPressed.
                    overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
                    break;
                case R.id.img_play_share://分享
                    // The dialog exists only after the first message 0 render, so an early tap
                    // does nothing.
                    if (shareFriendDialog != null) {
                        // The share result comes back as a broadcast under WECHAT_ACTION, which
                        // the receiver turns into a toast.
                        shareFriendDialog.showDialog(WECHAT_ACTION, picPath,0);//图片pic地址
                    }
                    break;
                case R.id.img_play_download://下载
                    break;
                case R.id.img_play_forward://前一首
                    // Moving back means a later episode exists, so next is re-enabled. The service
                    // answers with STATE_PREV or STATE_PREV_OVER, and progress resets here
                    // straight away.
                    imgPlayNext.setEnabled(true);
                    Intent forwardIntent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    forwardIntent.setAction("ACTION_PREVIOUS");
                    startService(forwardIntent);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.img_play_start://播放/暂停
                    // The icon shows the action now available. The resume action is
                    // "ACTIVITY_PLAY", which is different from the "ACTION_PLAY" used to start a
                    // list in message 10.
                    if (isPlaying) {
                        imgPlayStart.setBackgroundResource(R.drawable.play_start);
                        Intent startIntent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                        startIntent.setAction("ACTION_PAUSE");
                        startService(startIntent);
                        isPlaying = false;
                    } else {
                        imgPlayStart.setBackgroundResource(R.drawable.play_pause);
                        Intent startIntent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                        startIntent.setAction("ACTIVITY_PLAY");
                        startService(startIntent);
                        isPlaying = true;
                    }
                    break;
                case R.id.img_play_next:
                    // Mirror of previous: forward is re-enabled and the service answers with
                    // STATE_NEXT or STATE_NEXT_OVER.
                    imgPlayForward.setEnabled(true);
                    Intent nextIntent = new Intent(AlbumGoodsActivity.this, AudioServer.class);
                    nextIntent.setAction("ACTION_NEXT");
                    startService(nextIntent);
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    break;
                case R.id.btn_details_subscribe://订阅/取消订阅
                    // Unsubscribing asks for confirmation first, while subscribing does not. Both
                    // restyle the button before the request, and a failure message rolls the
                    // styling back.
                    if (isSub) {
                        new AlertDialog.Builder(AlbumGoodsActivity.this).setTitle("温馨提示").setMessage("确定取消订阅？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnDetailsSubscribe.setText("订阅");
                                btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_n));
                                btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.colorAccent));
                                deleteSub();
                            }
                        }).setNegativeButton("取消", null).show();
                    } else {
                        btnDetailsSubscribe.setText("已订阅");
                        btnDetailsSubscribe.setBackground(getResources().getDrawable(R.drawable.shape_btn_subscribe_h));
                        btnDetailsSubscribe.setTextColor(getResources().getColor(R.color.white));
                        saveSub();
                    }
                    break;
                case R.id.btn_details_buy://购买专辑
                    // Hands the album id, name, episode count and discounted price to
                    // AlbumPayActivity under request code 700. The outcome returns through
                    // onActivityResult.
                    Bundle bundle = new Bundle();
                    bundle.putInt("albumId", sdGood.getAlbumId());
                    bundle.putString("albumName", sdGood.getAlbumName());
                    bundle.putInt("albumGoodCount", sdGood.getAlbumGoodsCount());
                    bundle.putFloat("albumPrice", discountPrice);
                    startActivityForResult(AlbumPayActivity.class, 700, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 滚动监听
     *
     * @param scrollY
     */
    @Override
    public void onScroll(int scrollY) {
        //变换于0-255
        float alpha = ((float) scrollY) / (imgHeight - titleHeight) * 255;
        // With imgHeight 600 and titleHeight 150 the fade distance is 450, and scrollY 225 gives
        // alpha 127.5, drawn as 127. Beyond 450 the bar is opaque, and scrollY 0 is transparent.
        // Before the first render both heights are 0, so any positive scroll makes the bar opaque.
        if (scrollY > imgHeight - titleHeight) {
            rlPlayTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else if (scrollY > 0 && scrollY < imgHeight) {
            rlPlayTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            rlPlayTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fake_anim, R.anim.push_bottom_out);
        // Applies the exit animation, then lets the default back handling run.
        super.onBackPressed();
    }

    /**
     * Turns service broadcasts into seek bar, label and play-button updates, reloads the episode
     * on prev/next, and shows the share result.
     */
    class GoodsActivityReceiver extends BroadcastReceiver {
        /**
         * -1 means no STATE_UPDATA has arrived yet. After that it holds the last state, so a
         * broadcast is handled as either a state change or a plain progress tick.
         */
        private int mState = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(STATE_UPDATA)) {
                int progress = intent.getIntExtra("seekBarTo", 0);
                int max = intent.getIntExtra("seekMax", 0);
                int state = intent.getIntExtra("state", 0);
                int percent = intent.getIntExtra("percent", 0);
                // The first update applies progress, buffer percent, max and play state
                // unconditionally. State 1 is shown as playing, and any other value as stopped.
                if (mState == -1) {
                    mState = state;
                    mSeekMax = max;
                    seekBar.setProgress(progress);
                    seekBar.setSecondaryProgress(percent);
                    audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                    if (state == 1) {
                        imgPlayStart.setBackgroundResource(R.drawable.play_pause);
                        isPlaying = true;
                    } else {
                        imgPlayStart.setBackgroundResource(R.drawable.play_start);
                        isPlaying = false;
                    }
                } else {
                    // On a state change: 1 shows playing with the new progress, 2 shows paused at
                    // the reported progress, and 3 pins the bar to mSeekMax without touching the
                    // time label.
                    if (mState != state) {
                        if (state == 1) {
                            seekBar.setSecondaryProgress(percent);
                            seekBar.setProgress(progress);
                            audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                            mSeekMax = max;
                            imgPlayStart.setBackgroundResource(R.drawable.play_pause);
                            isPlaying = true;
                        } else if (state == 2) {
                            seekBar.setProgress(progress);
                            seekBar.setSecondaryProgress(percent);
                            audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                            imgPlayStart.setBackgroundResource(R.drawable.play_start);
                            isPlaying = false;
                        } else if (state == 3) {
                            seekBar.setProgress(mSeekMax);
                            seekBar.setSecondaryProgress(percent);
                            imgPlayStart.setBackgroundResource(R.drawable.play_start);
                            isPlaying = false;
                        }
                        mState = state;
                    } else if (state == 3) {
                        // Repeated state 3 broadcasts are ignored, so the bar stays at the end.
                        return;
                    } else {
                        // Same state, not 3: only progress, buffer and the time label move.
                        seekBar.setProgress(progress);
                        seekBar.setSecondaryProgress(percent);
                        audioTimeCurrent.setText(CommonUtils.timeFormat(progress));
                    }
                }
            } else if (action.equals(STATE_PREV)) {//前一首
                // A valid goodId updates the range, total label, position and id, then reloads
                // just that episode through getGoodData. That path renders without sending message
                // 10.
                int goodId = intent.getIntExtra("goodId", -1);
                int max = intent.getIntExtra("seekMax", 0);
                int position = intent.getIntExtra("mPosition", -1);
                if (goodId != -1) {
                    seekBar.setMax(max);
                    audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax", 0)));
                    mPosition = position;
                    mGoodId = goodId;
                    getGoodData();
                }
            } else if (action.equals(STATE_NEXT)) {//下一首
                int goodId = intent.getIntExtra("goodId", -1);
                int max = intent.getIntExtra("seekMax", 0);
                int position = intent.getIntExtra("mPosition", -1);
                if (goodId != -1) {
                    seekBar.setMax(max);
                    audioTimeTotal.setText(CommonUtils.timeFormat(intent.getIntExtra("seekMax", 0)));
                    mPosition = position;
                    mGoodId = goodId;
                    getGoodData();
                }
            }
            // The end-of-list notices are separate checks from the chain above and only disable
            // the matching skip button.
            if (action.equals(STATE_PREV_OVER)) {
                imgPlayForward.setEnabled(false);
            }
            if (action.equals(STATE_NEXT_OVER)) {
                imgPlayNext.setEnabled(false);
            }
            if (action.equals(WECHAT_ACTION)) {//微信分享
                int result;
                // Maps the SDK result code to a message. Any code not listed here falls to the
                // unknown text.
                int wechatResult = intent.getIntExtra("wechatResult", 1);
                switch (wechatResult) {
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
                // Toast.makeText takes the string resource id directly.
                Toast.makeText(AlbumGoodsActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
