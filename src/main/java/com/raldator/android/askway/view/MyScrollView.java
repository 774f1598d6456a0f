/*
 * NestedScrollView that passes each new vertical scroll offset to an optional listener, which is
 * set or replaced through setOnScrollListener.
 */
package com.raldator.android.askway.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * 回调滚动距离的ScrollView（NestedScrollView：内嵌的 RecyclerView 按全部内容测量）
 */
public class MyScrollView extends NestedScrollView {
    private OnScrollListener onScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent handles scrolling first; a missing listener simply gets nothing.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the vertical offset in pixels is passed on; the horizontal values are dropped.
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
