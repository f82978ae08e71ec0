/*
 * List view with a header row that starts a pull-to-refresh when scrolling settles at the top. It
 * registers itself as the platform scroll listener, keeps the caller's listener from
 * setOnScrollListener and forwards every event to it. On refresh it calls the RefreshListener
 * first, then starts the header animation. The top offset it records then is later used by
 * setMySelection to place rows under the header.
 */
package com.zaltatro.common.msgcenter.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.utils.DebugLog;

public class MsgListView extends KgListView implements AbsListView.OnScrollListener {
    private Scroller scroller;
    /**
     * The overridden setOnScrollListener fills this field, because the platform listener slot
     * points at this view.
     */
    private OnScrollListener scrollListener; // user's scroll listener

    // the interface to trigger refresh.
    private RefreshListener listViewListener;

    // -- header view
    private MsgListViewHeader header;
    private boolean pullRefreshEnabled = true;
    private boolean pullRefreshing = false; // is refreashing.

    // 刷新时第一个子项的顶部偏移
    private int headerTop = 0;

    public MsgListView(Context context) {
        super(context);
        initView(context);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super because the overridden setOnScrollListener only stores a listener and would
        // not register this view.
        super.setOnScrollListener(this);

        // init header view
        header = new MsgListViewHeader(context);
        addHeaderView(header);
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setEnablePullRefresh(boolean enable) {
        this.pullRefreshEnabled = enable;
    }

    public boolean getPullRefreshing() {
        return this.pullRefreshing;
    }

    /**
     * Removing the header shifts every list position by one, which setMySelection allows for when
     * refresh is disabled.
     */
    public void hidePullRefresh() {
        pullRefreshEnabled = false;
        if (header != null) {
            removeHeaderView(header);
        }
    }

    public void showPullRefresh() {
        pullRefreshEnabled = true;
        if (header != null) {
            // Removing first guards against adding the header twice when showPullRefresh is called repeatedly.
            removeHeaderView(header);
            addHeaderView(header);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the scroller still has an offset to compute.
        if (scroller.computeScrollOffset()) {
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    /**
     * 此方法已经调用了，不需更改此方法，使用setMsgListViewListener。
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both checks run only when scrolling stops; reaching the bottom is only logged.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                Log.e("DEV", "onScrollStateChanged 滑到底部");
            }
            // Each time scrolling settles with position 0 visible and refresh enabled, a refresh
            // starts, even if one is already running.
            if (view.getFirstVisiblePosition() == 0 && pullRefreshEnabled) {
                Log.e("DEV", "onScrollStateChanged 滑到顶部");

                pullRefreshing = true;
                // Records the first child's top, zero or negative, so setMySelection can restore
                // the same offset.
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    headerTop = firstChild.getTop();
                }
                notifyRefresh();
                startHeaderLoading();
            }
        }

        // send to user's listener
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void setMsgListViewListener(RefreshListener l) {
        listViewListener = l;
    }

    // 通知下拉刷新
    private void notifyRefresh() {
        if (listViewListener != null) {
            listViewListener.onPullRefresh();
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    /**
     * When refresh is enabled the header sits at position 0, so item p maps to list position p +
     * 1; when it is disabled the two adjustments cancel and p is used. The row is placed at header
     * height plus headerTop, so a 120 px header with headerTop -30 puts position 3 at list
     * position 4, y 90. The mapping assumes the header is attached exactly when refresh is
     * enabled.
     */
    public void setMySelection(int position) {
        if (pullRefreshEnabled) {
        } else {
            position = position - 1;
        }
        int dstY = header.getHeaderHeight() + headerTop;
        getAdapter();
        setSelectionFromTop(position + 1, dstY);
    }

    /**
     * Selects the last row; if that row is taller than the list, it moves the view's bottom edge
     * to the row's bottom so the row's end shows.
     */
    public void scrollToBottom() {
        setSelection(getCount() - 1);
        // 修正底部过长问题,修改bottom
        if (getHeight() > 0) {
            View childAtend = getChildAt(getChildCount() - 1);
            if (childAtend != null && getHeight() < childAtend.getHeight()) {
                if (getBottom() != childAtend.getBottom()) {
                    DebugLog.e(
                            "msglog MsgListView",
                            "setBottomShow :\ngetBottom():" + getBottom()
                                    + "\nchildAtend.getBottom():"
                                    + childAtend.getBottom());
                    setBottom(childAtend.getBottom());
                }
            }
        }
    }

    /**
     * Starts the header's loading animation, only when refresh is enabled and the header is
     * attached.
     */
    public void startHeaderLoading() {
        if (!pullRefreshEnabled) {
            return;
        }
        if (header != null) {
            if (header.getParent() != null) {
                header.startLoading();
            }
        }
    }

    /**
     * 下拉刷新回调
     */
    public interface RefreshListener {
        /**
         * Called when scrolling settles at the top with refresh enabled, before the header
         * animation starts.
         */
        void onPullRefresh();

    }
}
