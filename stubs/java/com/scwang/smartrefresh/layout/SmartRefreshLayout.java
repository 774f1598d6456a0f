/*
 * Only the content view moves, following half the drag distance, and it jumps back to rest at once
 * on release; no header or footer view is drawn. The SmartRefreshLayout library draws a header and
 * a footer and animates them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Stand-in for SmartRefreshLayout 1.0.x: hosts one content view. Dragging down by 60 dp while
 * the content is at its top starts a refresh; dragging up while it is at its end (or, with auto
 * load-more, scrolling a RecyclerView to its end) starts a load-more. Each stays on until
 * finishRefresh()/finishLoadmore(); no other one starts meanwhile.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float PULL_DP = 60;

    private final int touchSlop;
    private final int pullDistance = DensityUtil.dp2px(PULL_DP);
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean loadmoreFinished;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private float downX;
    private float downY;
    /** 1 while pulling down to refresh, -1 while pulling up to load more, else 0. */
    private int dragDirection;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && enableAutoLoadmore && canLoadmore()) {
                        startLoadmore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a vertical drag; true while it is a pull this layout handles. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    if (dy > 0 && canRefresh()) {
                        dragDirection = 1;
                    } else if (dy < 0 && canLoadmore()) {
                        dragDirection = -1;
                    }
                }
                if (dragDirection != 0) {
                    content().setTranslationY(dragDirection * Math.max(0, dragDirection * dy) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    content().setTranslationY(0);
                    boolean pulled = ev.getActionMasked() == MotionEvent.ACTION_UP && dragDirection * dy >= pullDistance;
                    if (pulled && dragDirection > 0) {
                        startRefresh();
                    } else if (pulled) {
                        startLoadmore();
                    }
                }
                dragDirection = 0;
                return false;
        }
        return dragDirection != 0;
    }

    private View content() {
        return getChildAt(0);
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null && !refreshing && !loading
                && !content().canScrollVertically(-1);
    }

    private boolean canLoadmore() {
        return enableLoadmore && loadmoreListener != null && !loadmoreFinished && !loading && !refreshing
                && !content().canScrollVertically(1);
    }

    private void startRefresh() {
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    public void setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
    }

    @Override
    public void setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        // The flag clears at once, so another refresh can start right away; the library instead
        // closes its header with an animation.
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }
}
