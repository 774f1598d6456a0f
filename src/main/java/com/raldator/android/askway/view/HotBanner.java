/*
 * A home-screen header that combines an image carousel, a live-broadcast summary card and five
 * category entries. Callers pass three parallel lists (image URLs, link targets, titles) through
 * the setters. They then call initCarsuelView to size and fill the carousel, and
 * bannerStart/bannerStop to run or pause its auto-scroll. A carousel tap opens either an album
 * detail screen or a web page, depending on the link target. Taps on the card and the entries
 * start fixed activities with a title and an endpoint in the extras, and setLiveContent fills the
 * card from an SdVideoBean.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.activity.HomeHotActivity;
import com.raldator.android.askway.activity.LiveBroadcastActivity;
import com.raldator.android.askway.activity.WebViewActivity;
import com.raldator.android.askway.model.SdVideoBean;

import java.util.List;

public class HotBanner extends LinearLayout implements View.OnClickListener {
    /**
     * Kept so the click handlers and getScreenHeight can start activities and read metrics with
     * the context the view was built with.
     */
    private Context context;
    private ConvenientBanner convenientBanner;
    /**
     * Parallel lists indexed by carousel position: the image at position i links to
     * networkUrls.get(i), with networkTitles.get(i) as its page title.
     */
    private List<String> networkImages;
    private List<String> networkUrls;
    private List<String> networkTitles;
    private TextView txtVideoTitle;
    private TextView txtVideoStatus;
    private TextView txtVideoContent;
    private TextView txtVideoTime;
    private RelativeLayout rlVideoInterface;
    private TextView txtHomeHot;
    private TextView txtHomeBigshot;
    private TextView txtHomeLive;
    private TextView txtHomeAudio;
    private TextView txtHomeVideo;

    public HotBanner(Context context) {
        // Delegating to the two-argument constructor means banners created in code also inflate
        // the layout and register click listeners.
        this(context, null);

    }

    public HotBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With attachToRoot set to true the layout becomes this view's child, so the findViewById
        // calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_home_banner, this, true);
        convenientBanner = (ConvenientBanner) findViewById(R.id.cycleView);
        txtVideoTitle= (TextView) findViewById(R.id.txt_video_title);
        txtVideoStatus= (TextView) findViewById(R.id.txt_video_status);
        txtVideoContent= (TextView) findViewById(R.id.txt_video_content);
        txtVideoTime= (TextView) findViewById(R.id.txt_video_time);
        rlVideoInterface= (RelativeLayout) findViewById(R.id.rl_video_interface);
        // This view is the single click listener for the card and all five entries; onClick
        // dispatches on the view id.
        rlVideoInterface.setOnClickListener(this);
        txtHomeHot= (TextView) findViewById(R.id.txt_home_hot);
        txtHomeHot.setOnClickListener(this);
        txtHomeBigshot= (TextView) findViewById(R.id.txt_home_bigshot);
        txtHomeBigshot.setOnClickListener(this);
        txtHomeLive= (TextView) findViewById(R.id.txt_home_live);
        txtHomeLive.setOnClickListener(this);
        txtHomeAudio= (TextView) findViewById(R.id.txt_home_audio);
        txtHomeAudio.setOnClickListener(this);
        txtHomeVideo= (TextView) findViewById(R.id.txt_home_video);
        txtHomeVideo.setOnClickListener(this);

    }

    /**
     * 直播
     * @param sdVideoBean 直播信息
     */
    public void setLiveContent(SdVideoBean sdVideoBean){

        // sdVideoBean must be non-null. Each field is copied straight into its TextView, and the
        // start time is followed by a word meaning "starts".
        txtVideoTitle.setText(sdVideoBean.getVideoTitle());
        txtVideoStatus.setText(sdVideoBean.getVideoStatus());
        // The status colour is fixed here whatever the status value is.
        txtVideoStatus.setTextColor(Color.parseColor("#505000"));

        txtVideoContent.setText(sdVideoBean.getVideoContent());
        txtVideoTime.setText(sdVideoBean.getStartTimeFormat()+"开始");
    }

    public HotBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters only store references and nothing is redrawn, so call them before
     * initCarsuelView.
     */
    public void setNetworkImages(List<String> networkImages) {
        this.networkImages = networkImages;
    }

    public void setNetworkUrls(List<String> networkUrls) {
        this.networkUrls = networkUrls;
    }

    public void setNetworkTitles(List<String> networkTitles) {
        this.networkTitles = networkTitles;
    }

    public void initCarsuelView() {
        // The carousel is 3/10 of the screen height in pixels, e.g. 1920 px gives 576. The
        // multiply happens before the integer divide, so no precision is lost.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        convenientBanner.setLayoutParams(cParams);
        // networkImages must already be set. The holder creator builds one NetworkImageHolderView
        // per page.
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)

                .setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.e("banner", position + " act");
                        // networkUrls and networkTitles must be at least as long as networkImages,
                        // or get throws IndexOutOfBoundsException for the later pages.
                        String url = networkUrls.get(position);
                        String title = networkTitles.get(position);
                        // A target shorter than four characters is taken as a numeric album id:
                        // "37" opens AlbumDetailsActivity with id 37. A non-numeric short value
                        // makes Integer.valueOf throw NumberFormatException. Longer targets open
                        // in WebViewActivity, with the title as "name".
                        if (url.length() < 4) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", Integer.valueOf(url));
                            intent.putExtras(bundle);
                            context.startActivity(intent);

                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("name", title);
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }

                    }
                });

    }


    public void bannerStart() {
        // Pages advance every 3000 ms until bannerStop is called. The view never starts or stops
        // turning by itself, so the host must call these.
        convenientBanner.startTurning(3000L);
    }


    public void bannerStop() {

        convenientBanner.stopTurning();
    }

    /**
     * 获取屏幕高度
     */
    private int getScreenHeight(Context context) {
        // A null context gives height 0, which would make the carousel zero pixels tall.
        if (context == null)
            return 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics come from the application context's resources, so the height is the display
        // height in pixels, independent of this view's size.
        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle bundle = null;
        switch (v.getId()) {

            // The card and the live entry open the same screen with identical extras.
            case R.id.rl_video_interface:
                intent = new Intent(context, LiveBroadcastActivity.class);
                bundle = new Bundle();
                bundle.putString("titleName", "直播");
                bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByVoice2");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;

            // HomeHotActivity receives its title and data endpoint as the Bundle extras
            // "titleName" and "url", so one activity serves the hot, featured and audio lists.
            case R.id.txt_home_hot:
                intent = new Intent(context, HomeHotActivity.class);
                bundle = new Bundle();
                bundle.putString("titleName", "热门");
                bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByHot2");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.txt_home_bigshot:
                intent = new Intent(context, HomeHotActivity.class);
                bundle = new Bundle();
                bundle.putString("titleName", "大咖");
                bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByCate");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.txt_home_live:
                intent = new Intent(context, LiveBroadcastActivity.class);
                bundle = new Bundle();
                bundle.putString("titleName", "直播");
                bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByVoice2");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.txt_home_audio:
                intent = new Intent(context, HomeHotActivity.class);
                bundle = new Bundle();
                bundle.putString("titleName", "音频");
                bundle.putString("url", "http://203.0.113.10:8081/project/api/getHomeAlbumByVoice2");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.txt_home_video:
                // The video entry instead opens WebViewActivity with "name" and "url" put directly
                // on the intent, the same extras the carousel's web branch uses.
                intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("name", "视频");
                intent.putExtra("url", "http://m.iqiyi.com/u/1000000000/a?from=singlemessage&isappinstalled=0");
                context.startActivity(intent);
                break;
        }
    }
}
