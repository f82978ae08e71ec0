/*
 * Wraps a RecommSwipeViewPage and a row of indicator dots, both inflated from one layout. The
 * pager is handed this view as its auto-scroll interface, so it can call startAutoScroll and
 * stopAutoScroll. Those two methods drive a Handler loop that advances one page every 5000 ms
 * while autoScrolling is set. setPageCount builds one dot per page and installs the listener that
 * maps each selected position onto a dot and forwards settled positions to a PageSelectedListener.
 * Touch dispatch keeps the parent from taking mostly horizontal drags.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

/**
 * 可左右滚动的viewpager
 */
public class SwipeViewPager extends RelativeLayout implements ViewStateListener {

    private RecommSwipeViewPage viewPager;
    private LinearLayout indexContainer;
    private Handler autoScrollHandler;
    /**
     * Gates the Handler loop: handleMessage only advances and reschedules while this is true.
     */
    private boolean autoScrolling;
    private final int startIndex = 1;

    public SwipeViewPager(Context context) {
        super(context);
        initViews();
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SwipeViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View contentView = inflate(getContext(), R.layout.viper_swipe_view_pager_layout, this);
        viewPager = (RecommSwipeViewPage) contentView.findViewById(R.id.view_pager);
        viewPager.setAutoScrollInterface(this);
        viewPager.setScrollPolicy(new RecommSwipeViewPage.PageScrollPolicy() {
            @Override
            public boolean canScrollLeft() {
                return true;
            }

            @Override
            public boolean canScrollRight() {
                return true;
            }
        });
        indexContainer = (LinearLayout) contentView.findViewById(R.id.ll_index_container);

        // 自动滚动：每5秒切换到下一页
        autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loop uses only message code 1. The position is not wrapped here; it just
                // grows, and the dot listener reduces it modulo the page count.
                if (msg.what == 1 && autoScrolling) {
                    // This counts the pager's attached child views, not adapter pages. With one or
                    // none there is nothing to advance, but the next tick is still queued.
                    if (viewPager.getChildCount() > 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                    autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        };
    }

    public void setCurrentItem(int item) {
        if (viewPager != null)
            this.viewPager.setCurrentItem(item);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (viewPager == null)
            return;

        viewPager.setAdapter(adapter);
    }

    @Override
    public void startAutoScroll() {
        autoScrolling = true;
        // Removing any pending tick first leaves only one queued after repeated calls, and
        // restarts the 5000 ms delay from this call.
        autoScrollHandler.removeMessages(1);
        autoScrollHandler.sendEmptyMessageDelayed(1, 5000);

    }

    @Override
    public void stopAutoScroll() {
        autoScrolling = false;
        autoScrollHandler.removeMessages(1);
    }

    /**
     * Shows one indicator dot per page and follows the pager with them, the current page's dot
     * enabled.
     */
    public void setPageCount(int count) {
        indexContainer.removeAllViews();
        // This is 3 dp of padding on each side, converted to pixels; at density 2.0 it becomes 6
        // px.
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int j = 0; j < count; j++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.viper_banner_index_dot);
            dot.setPadding(gap, 0, gap, 0);
            dot.setEnabled(j == 0);
            indexContainer.addView(dot);
        }
        // The listener captures this count, so a later call replaces the dots and the listener
        // together.
        setViewPagerChangeListener(count);
    }

    public PageSelectedListener getListener() {
        return listener;
    }

    public void setListener(PageSelectedListener listener) {
        this.listener = listener;
    }

    private void setViewPagerChangeListener(final int count) {
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i, boolean b) {
                // The count > 0 guard avoids a modulo by zero. The loop expects at least count
                // dots, which setPageCount creates from the same value. For example, with count 3,
                // position 7 gives 7 % 3 = 1, so only the second dot is enabled.
                if (count > 0) {
                    int realPosition = i % count;
                    for (int j = 0; j < count; j++) {
                        indexContainer.getChildAt(j).setEnabled(false);
                        if (j == realPosition) {
                            indexContainer.getChildAt(j).setEnabled(true);
                        }
                    }
                }

            }

            @Override
            public void onPageSelectedAfterAnimation(final int i) {
                // The listener receives the raw pager position, not the reduced one used for the
                // dots.
                if (listener != null) {
                    listener.onBannerPageChanged(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Holds the previous event's coordinates. They are updated after every event, including
     * ACTION_DOWN, so the first move is measured from the press point.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dealtX = x - lastTouchX;
                int dealtY = y - lastTouchY;
                DebugLog.log("SwipeViewPager", "dealtX:=" + dealtX + " x:" + x + " mLastX:" + lastTouchX);
                DebugLog.log("SwipeViewPager", "dealtY:=" + dealtY + " y:" + y + " mLastY:" + lastTouchY);
                //容错处理
                if (Math.abs(dealtX) >= (Math.abs(dealtY) - 3)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

        }
        lastTouchX = x;
        lastTouchY = y;
        return super.dispatchTouchEvent(motionEvent);
    }
    private PageSelectedListener listener;

    public interface PageSelectedListener {
        void onBannerPageChanged(int i);
    }
}
