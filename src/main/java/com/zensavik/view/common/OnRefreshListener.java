package com.zensavik.view.common;

/**
 * 下拉刷新，加载跟多，触发的监听器
 */
public interface OnRefreshListener {
    // 下拉刷新时触发的事件
    void onDownPullRefresh();

    // 上拉加载更多时触发的事件
    void onLoadingMore();
}
