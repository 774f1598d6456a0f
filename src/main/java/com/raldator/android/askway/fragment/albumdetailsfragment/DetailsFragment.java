/*
 * Shows an album's brief HTML inside a web view on one pager page. newInstance only stores the
 * details object, and onCreateView inflates the layout, sets up the web view in initView and then
 * fills it in getData. That order matters, because getData uses the web view that initView looks
 * up.
 */
package com.raldator.android.askway.fragment.albumdetailsfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.utils.LogUtils;
import com.raldator.android.askway.view.MyWebView;

/**
 * 点睛详情
 */

public class DetailsFragment extends BaseFragment {
    private MyWebView detailsWebView;
    /**
     * Held only in this field, not in the arguments Bundle, so it is null unless newInstance or
     * the setter ran on this instance.
     */
    private SdGoodAlbumDetails albumDetails;

    public static final DetailsFragment newInstance(SdGoodAlbumDetails albumDetails){
        DetailsFragment fragment = new DetailsFragment();
        fragment.setAlbumDetails(albumDetails);
        return fragment;
    }

    public void setAlbumDetails(SdGoodAlbumDetails albumDetails) {
        this.albumDetails = albumDetails;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager_album_details,container,false);
        initView(view);
        // Logs true when no details were supplied; the page then stays empty.
        LogUtils.d("albumDetails:"+(albumDetails==null));
        getData();
        return view;
    }

    public void getData() {
        // Both the details and their album must be non-null, otherwise nothing is loaded and the
        // web view stays blank.
        if (null != albumDetails && null != albumDetails.getSdGoodAlbum()){
            // With a null base URL, relative links or resources in the HTML have no base to
            // resolve against.
            detailsWebView.loadDataWithBaseURL(null,albumDetails.getSdGoodAlbum().getBriefHtml(),"text/html","utf-8",null);
            detailsWebView.setWebChromeClient(new  WebChromeClient());
        }

    }

    private void initView(View view) {
        detailsWebView = (MyWebView) view.findViewById(R.id.details_web_view);

        WebSettings settings=detailsWebView.getSettings();
        // Scripts embedded in the brief HTML run only because JavaScript is turned on here.
        settings.setJavaScriptEnabled(true);//设置可以运行JavaScript
        /* 设置缓存 */
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
