/*
 * Wraps a ConvenientBanner carousel, inflated from view_banner, and fills it with image URLs,
 * titles and link targets supplied through the setters. Those lists must be set before
 * initCarsuelView runs. That method hands the image list to the banner, sizes it to three tenths
 * of the screen height and wires taps to open either an album screen or a web page. bannerStart
 * and bannerStop then drive the automatic paging.
 */
package com.raldator.android.askway.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.activity.WebViewActivity;

import java.util.List;

public class ScrollBanner extends LinearLayout {
    /**
     * The three lists are matched by banner position: the title and target at index i belong to
     * image i, so titles and targets need at least as many entries as images for a tap to resolve.
     */
    private List<String> networkImages;
    private List<String> networkImagesTitles;
    private List<String> networkImagesUrls;

    /**
     * Null is ignored and leaves any list set earlier in place; the other two setters behave the
     * same way.
     */
    public void setNetworkImages(List<String> networkImages) {
        if (networkImages!= null) {
            this.networkImages=networkImages;
        }
    }

    public void setNetworkImagesUrls(List<String> networkImagesUrls) {
        if (networkImagesUrls!= null) {
            this.networkImagesUrls=networkImagesUrls;
        }
    }

    public void setNetworkImagesTitles(List<String> networkImagesTitles) {
        if (networkImagesTitles!= null) {
            this.networkImagesTitles=networkImagesTitles;
        }
    }

    private ConvenientBanner convenientBanner;

    public ScrollBanner(Context context) {
        this(context, null);
    }

    /**
     * Both inflating constructors attach view_banner to this layout and look up the banner, so
     * convenientBanner is ready before any other method runs.
     */
    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        convenientBanner = (ConvenientBanner) this.findViewById(R.id.bannerView);

    }

    public ScrollBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        convenientBanner = (ConvenientBanner) this.findViewById(R.id.bannerView);
    }

    /**
     * 初始化滚动广告
     */
    public void initCarsuelView(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = ((Activity) context);

        // The height is 30% of the screen in pixels with integer division: a 1920 px screen gives
        // 1920 * 3 / 10 = 576 px. A null context gives height 0.
        LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getScreenHeight(context) * 3 / 10);
        convenientBanner.setLayoutParams(cParams);

        // networkImages is read here only once, so a later setNetworkImages call does not change
        // the pages until this method runs again.
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages)
                //设置指示器的图标和位置
                .setPageIndicator(new int[]{R.mipmap.ad_point_n, R.mipmap.ad_point_h})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(position -> {
                    // A list that was never set gives an empty title or target, and the check
                    // below rejects it.
                    String title = networkImagesTitles == null ? "" : networkImagesTitles.get(position);
                    String url = networkImagesUrls == null ? "" : networkImagesUrls.get(position);
                    // A tap is ignored when the title is null or empty, or when the target is
                    // shorter than four characters and not all digits; for example, the target
                    // "ab" returns here.
                    if (title == null || title.equals("") || url.length() < 4 && !url.matches("\\d+")) {
                        return;
                    }
                    // A short all-digit target such as "42" opens AlbumDetailsActivity, with the
                    // target parsed into the int extra id. A target of four or more characters
                    // opens WebViewActivity.
                    if (url.length() < 4) {
                        Intent intent = new Intent(activity, AlbumDetailsActivity.class);
                        intent.putExtra("name",title);
                        intent.putExtra("url",url);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", Integer.valueOf(url));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("name",title);
                        intent.putExtra("url",url);
                        context.startActivity(intent);

                    }
                });
    }

    /**
     * 开始自动翻页
     */
    public void bannerStart() {
        // Pages turn every 3000 ms until bannerStop is called.
        convenientBanner.startTurning(3000);
    }

    /**
     * 结束自动翻页
     */
    public void bannerStop() {
        convenientBanner.stopTurning();
    }

    /**
     * 获取屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        // Without a context there is no display to measure, so the height is reported as 0.
        if (context == null) {
            return 0;
        }
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
