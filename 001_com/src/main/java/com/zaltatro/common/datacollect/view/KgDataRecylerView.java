/*
 * A RecyclerView whose constructors each attach one scroll listener. onScrolled caches the child
 * count, the item count and, for linear layouts, the last visible position. When scrolling goes
 * idle, those cached values are reported to DataCollector.asFore().onListScroll. Every
 * scroll-state change also calls enableHardwareLayer.
 */
package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;

public class KgDataRecylerView extends RecyclerView {
    public KgDataRecylerView(@NonNull Context context) {
        super(context);
        setupScrollListener();
    }

    public KgDataRecylerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupScrollListener();
    }

    public KgDataRecylerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupScrollListener();
    }
    /**
     * This method is public, and each call adds one more listener, so each call adds another
     * report per idle state.
     */
    public void setupScrollListener(){
        addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    // These fields live in the anonymous listener, so each view keeps its own
                    // snapshot. lastVisiblePosition stays 0 until a LinearLayoutManager sets it,
                    // and it keeps its old value otherwise.
                    int lastVisiblePosition;
                    int childCount;
                    int itemCount;

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // This reports the values cached by the latest onScrolled. If no
                        // onScrolled has run yet, all three values are 0.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            DataCollector.asFore().onListScroll(recyclerView, lastVisiblePosition, childCount, itemCount);
                        }
                        // This runs for every state change, not only for idle.
                        FloatingRefreshManager.enableHardwareLayer(recyclerView);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();
                        // getChildCount counts the attached child views, while getItemCount is the
                        // adapter total. For example, the cache might hold 5 children, 40 items
                        // and a last visible position of 12.
                        childCount = recyclerViewLayoutManager.getChildCount();
                        itemCount = recyclerViewLayoutManager.getItemCount();
                        // GridLayoutManager extends LinearLayoutManager, so grids also update the
                        // position.
                        if (recyclerViewLayoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager l = (LinearLayoutManager) recyclerViewLayoutManager;
                            lastVisiblePosition = l.findLastVisibleItemPosition();
                        }
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
    }
}
