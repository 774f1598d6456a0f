/*
 * Builds one banner page. createView makes a centre-cropped ImageView, and UpdateUI loads the
 * page's URL string into it with Picasso.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.squareup.picasso.Picasso;

/**
 * 轮播图的一页
 */
public class NetworkImageHolderView implements Holder<String> {
    /**
     * Set only in createView, so UpdateUI must come after createView on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Picasso.with(context).load(data).into(imageView);
    }
}
