/*
 * An AbsListView.OnScrollListener that forwards every callback to an optional delegate and caches
 * the latest visible window from onScroll. It reports that window to
 * DataCollector.getForeCollector().onListScroll when scrolling goes idle. It also makes one report
 * of the first screen before any scroll-state change.
 */
package com.zaltatro.common.datacollect.view;

import android.widget.AbsListView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;
import com.zaltatro.common.utils.DebugLog;

public class ListScrollTracker implements AbsListView.OnScrollListener {

    AbsListView.OnScrollListener delegate;

    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    /**
     * This is set on the first scroll-state change of any kind and is never reset, which closes
     * the first-screen report for good.
     */
    boolean userScrolled = false;

    boolean initReported = false; // 首屏内容是否已上报

    public ListScrollTracker(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    public ListScrollTracker() {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        DebugLog.log("siganid", "onScrollStateChanged");
        // The delegate runs before the report.
        if (delegate != null) delegate.onScrollStateChanged(absListView, scrollState);

        // The report uses the values cached by the most recent onScroll.
        if (scrollState == SCROLL_STATE_IDLE) {
            //上报
            DataCollector.getForeCollector().onListScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        FloatingRefreshManager.enableHardwareLayer(absListView);
        userScrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The window is cached before the delegate is called.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // 处理首屏内容曝光（firstVisibleItem=0，可见项>0）
        if (!userScrolled && !initReported && firstVisibleItem == 0 && visibleItemCount > 0 && totalItemCount > 0) {
            DebugLog.log("siganid", "列表首次初始化曝光");
            DataCollector.getForeCollector().onListScroll(view, this.firstVisibleItem, visibleItemCount, totalItemCount);
            initReported = true;
        }
    }
}
