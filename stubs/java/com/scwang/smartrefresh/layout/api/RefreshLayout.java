package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/** Stand-in for SmartRefreshLayout 1.0.x RefreshLayout: what the app calls on a refresh layout. */
public interface RefreshLayout {
    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    /** Load more as soon as the content (a RecyclerView) is scrolled to its end. */
    void setEnableAutoLoadmore(boolean enable);

    /** true: there is no more to load, so load-more is not offered. */
    void setLoadmoreFinished(boolean finished);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    void finishRefresh();

    void finishLoadmore();
}
