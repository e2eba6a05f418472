/*
 * Ends each pull-to-refresh gesture after a fixed delay with a status code for the layout. Refresh
 * reports success or failure from a network check, while load-more first broadcasts a request and
 * then reports from flags held in AppController.
 */
package com.quaretra.kuguajob.pullreflash;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quaretra.kuguajob.app.AppController;

public class HomeListener implements PullToRefreshLayout.OnRefreshListener {
    public final String TAG = "[" + this.getClass().getSimpleName() + "] ";

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作：网络断开时刷新失败，网络正常时刷新成功
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, " onRefresh  msg = " + msg.toString());

                if (AppController.getInstance().checkNetworkConnected(TAG)) {
                    // 刷新成功
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    // 刷新失败
                    pullToRefreshLayout.refreshFinish(1);
                }
            }
        }.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载更多操作: Home's receiver loads the next page
        AppController.getInstance().sendBroadcast(new Intent("HOME_LOAD_MORE"));
        // The flags are read once, 2000 ms after the broadcast, so they reflect whatever
        // AppController holds at that moment; failure (1) wins over no-more-data (2), and 0 means
        // loaded.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, " onLoadMore  msg = " + msg.toString());

                if (AppController.getInstance().isLoadMoreFail()) {
                    // 加载失败
                    pullToRefreshLayout.loadmoreFinish(1);
                } else {
                    if (AppController.getInstance().isNoMoreData()) {
                        // 没有更多数据
                        pullToRefreshLayout.loadmoreFinish(2);
                    } else {
                        // 加载成功
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }
}
