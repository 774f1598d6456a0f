/*
 * A ViewPager whose height is set to the measured height of one page, chosen with resetHeight,
 * rather than the height the parent gives.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度跟随 resetHeight 指定页面的ViewPager
 */
public class WrapContentHeightViewPager extends ViewPager {
    /**
     * Index of the page whose height sets the pager's height; it is 0 until resetHeight is called.
     */
    private int current;

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the view of the adapter's fragment at current. With no adapter, or a fragment
        // without a view, page is null, every child is measured and the tallest one wins.
        View page = getAdapter() == null ? null : ((FragmentPagerAdapter) getAdapter()).getItem(current).getView();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (page == null || child == page) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        // EXACTLY forces the pager to the height found; with no matching child this is 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
