package com.scwang.smartrefresh.layout.listener;

/** Stand-in for SmartRefreshLayout 1.0.x: both listeners in one. */
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
