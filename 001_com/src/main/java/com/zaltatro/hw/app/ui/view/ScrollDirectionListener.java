/*
 * Turns list scroll callbacks into a simplified state reported through onScrollDirectionChanged.
 * It also reports reaching the end of the list through onScrollToBottom, which subclasses may
 * override. The last reported state, time and first visible position are kept between calls.
 */
package com.zaltatro.hw.app.ui.view;

import android.widget.AbsListView;

public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
    private float threshold = 0.01f;
    private int lastState = -1;
    private long lastTime = System.currentTimeMillis();
    private int lastFirstVisible = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停止时补发一次状态回调
        if (scrollState == SCROLL_STATE_IDLE && lastState != SCROLL_STATE_FLING) {
            onScrollDirectionChanged(SCROLL_STATE_FLING);
            lastState = SCROLL_STATE_FLING;
        }

        // The bottom check runs only when a fling starts or scrolling stops, not on every scroll
        // callback.
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                onScrollToBottom();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        long currentTime = System.currentTimeMillis();
        // 按首个可见项的变化速度区分状态
        if (currentTime > lastTime && firstVisibleItem != lastFirstVisible) {
            int currentState;

            // Gives items moved per millisecond, and only its absolute value is used. Example: 3
            // items in 100 ms gives 0.03, which is at least 0.01 and reported as TOUCH_SCROLL; 1
            // item in 200 ms gives 0.005, reported as FLING.
            float velocity = (float) (firstVisibleItem - lastFirstVisible) / (lastTime - currentTime);
            if (Math.abs(velocity) >= threshold) {
                currentState = SCROLL_STATE_TOUCH_SCROLL;
            } else {
                currentState = SCROLL_STATE_FLING;
            }

            // Reports only changes, so repeated callbacks in the same state stay silent.
            if (currentState != lastState) {
                onScrollDirectionChanged(currentState);
                lastState = currentState;
            }
            lastTime = currentTime;
            lastFirstVisible = firstVisibleItem;
        }
    }

    public abstract void onScrollDirectionChanged(final int currentState);

    public void onScrollToBottom() {

    }
}
