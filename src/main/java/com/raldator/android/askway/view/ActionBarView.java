/*
 * A title bar that inflates R.layout.title_view into itself and exposes a title text, a left
 * image, a right image and a right text. initActionBar configures all four in one call, uses -1 as
 * the marker to hide an element, and wires the same click listener to every element it shows.
 * setTitleName and setRightName adjust the bar afterwards.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldator.android.askway.R;

/**
 * 描述：自定义的 Actionbar

 */
public class ActionBarView extends LinearLayout {

    private TextView tvActionbarTitle ;
    private  ImageView imgActionbarLeft;
    private TextView tvActionbarRight;
    private ImageView imgActionbarRight;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_view, this);
       tvActionbarTitle = (TextView) findViewById(R.id.txt_title_name);
        imgActionbarLeft = (ImageView) findViewById(R.id.img_back);
        tvActionbarRight = (TextView) findViewById(R.id.txt_right);
        imgActionbarRight = (ImageView) findViewById(R.id.img_right);
    }

    /**
     * leftResID and rightTvID are only compared with -1: the left image keeps its layout drawable,
     * and the right text comes from rightName. One listener serves every shown element, so it has
     * to tell them apart by view id.
     */
    public void initActionBar(String titleName, String rightName, int leftResID, int rightResID, int rightTvID, View.OnClickListener listener) {
        tvActionbarTitle.setText(titleName);

        if (leftResID == -1) {
            imgActionbarLeft.setVisibility(GONE);

        } else {
            imgActionbarLeft.setVisibility(VISIBLE);

            imgActionbarLeft.setOnClickListener(listener);
        }

        if (rightResID == -1) {
            imgActionbarRight.setVisibility(GONE);
        } else {
            // Any rightResID other than -1 must be a valid drawable id, or getDrawable throws
            // Resources.NotFoundException.
            imgActionbarRight.setImageDrawable(getResources().getDrawable(rightResID));
            imgActionbarRight.setVisibility(VISIBLE);
            imgActionbarRight.setOnClickListener(listener);
        }

        if (rightTvID == -1) {
            tvActionbarRight.setVisibility(GONE);
        } else {
            tvActionbarRight.setVisibility(VISIBLE);
            tvActionbarRight.setText(rightName);
            tvActionbarRight.setOnClickListener(listener);
        }
    }
    //设置标题
    public void setTitleName(String name){
        tvActionbarTitle.setText(name);
    }
    //设置右边的名字
    public void setRightName(String name){
        // Switches the right side to text: the image is hidden and only the text shows, keeping
        // whatever click listener it was given earlier.
        imgActionbarRight.setVisibility(GONE);
        tvActionbarRight.setVisibility(VISIBLE);
        tvActionbarRight.setText(name);
    }
}
