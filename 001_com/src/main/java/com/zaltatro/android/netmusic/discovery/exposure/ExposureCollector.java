/*
 * Listens to list scrolling and posts collect messages to its own background HandlerThread. Each
 * message carries the first visible position, the visible count and the list's adapter. A message
 * is posted when scrolling goes idle, when onScroll reports position 0 while idle, and on
 * reportVisible. Subclasses override collect to act on it on that background thread. complete
 * drops pending messages and quits the looper, after which no further messages are delivered.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;

public class ExposureCollector implements AbsListView.OnScrollListener, ErrorCallback {
    /**
     * 只有滚动停止后才会收集数据
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Last values from onScroll, copied into each message as arg1 and arg2; both are 0 until
     * onScroll first runs.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    protected Handler handler;
    /**
     * 收集曝光数据的消息类型
     */
    private final int collectType = 1;
    /**
     * Routes collectType messages to collect; returning false lets Handler fall through to its own
     * handleMessage.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case collectType:
                    return collect(msg);
            }
            return false;
        }
    };

    public ExposureCollector() {
        // Priority 10 is Android's background thread priority.
        HandlerThread handlerThread = new HandlerThread("ExposureCollector", 10);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), messageCallback);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Idle posts the positions from the last onScroll together with the adapter, which collect
        // then reads on the background thread.
        if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Message message = handler.obtainMessage(collectType, firstVisibleItem, visibleItemCount, view.getAdapter());
            message.sendToTarget();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        // Being at the top while idle posts a message on every onScroll call, so a list shown at
        // its top is collected without a scroll gesture.
        if (this.firstVisibleItem == 0) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Message message = handler.obtainMessage(collectType, this.firstVisibleItem, this.visibleItemCount, view.getAdapter());
                message.sendToTarget();
            }
        }
    }

    @Override
    public void complete() {
        handler.removeCallbacksAndMessages(null);
        Looper looper = handler.getLooper();
        // After quit the thread ends and later sendToTarget calls are not delivered, so the
        // collector cannot be reused.
        looper.quit();
    }

    public void reportVisible(ListView listView) {
        // Uses the cached positions, so it reflects the list as of the last onScroll.
        Message message = handler.obtainMessage(collectType, firstVisibleItem, visibleItemCount, listView.getAdapter());
        message.sendToTarget();
    }

    /**
     * @return 如果有KGGridListView的adapter是实现了GridAdapter,则返回内部的adapter
     */
    @Nullable
    protected ListAdapter unwrapAdapter(Object messageObj) {
        if (messageObj == null) {
            return null;
        }
        if (!(messageObj instanceof ListAdapter)) {
            return null;
        }
        ListAdapter adapter = null;
        if (messageObj instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) messageObj).getWrappedAdapter();
            // Only a GridAdapter inside a HeaderViewListAdapter is unwrapped; a bare adapter,
            // GridAdapter or not, is returned as is.
            if (adapter instanceof KGGridListView.GridAdapter) {
                adapter = ((KGGridListView.GridAdapter) adapter).getInnerAdapter();
            }
        } else {
            adapter = (ListAdapter) messageObj;
        }
        return adapter;
    }

    /**
     * @return 属于ListView的header个数，非HeaderViewListAdapter返回0
     */
    @Nullable
    protected int getHeaderCount(Object messageObj) {
        // Subclasses subtract this from the list position to get an adapter index.
        if (messageObj instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) messageObj;
            return adapter.getHeadersCount();
        } else {
            return 0;
        }
    }

    /**
     * 子类负责实现具体的收集逻辑
     */
    protected boolean collect(Message msg) {
        return false;
    }
}
