/*
 * Wraps a swipe view pager, inflated from a layout, as a gallery that can be swiped both ways.
 * Each setAdapter overload installs an adapter that also acts as the page change listener. Touch
 * handling passes interception and touch events straight to the pager. dispatchTouchEvent asks the
 * parent not to intercept while the gesture is mostly horizontal, so the gallery keeps horizontal
 * swipes inside a vertically scrolling parent.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.app.fragment.repo.adapter.BestAlbumGalleryAdapter;
import com.zaltatro.hw.app.fragment.repo.adapter.ChannelGalleryAdapter;
import com.zaltatro.viper.R;

public class GalleyFlowViewPager extends RelativeLayout {
    private RecommSwipeViewPage viewPager;

    public GalleyFlowViewPager(Context context) {
        this(context, null);
    }

    public GalleyFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.viper_widget_cover_flow, this);
        viewPager = (RecommSwipeViewPage) findViewById(R.id.vp_conver_flow);
        // Both directions always return true, so the pager's policy never blocks a swipe.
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
    }

    /**
     * The adapter doubles as the page listener, so it sees page changes. Four pages on each side
     * are kept alive; the channel overload keeps three.
     */
    public void setAdapter(BestAlbumGalleryAdapter bestAlbumGalleryAdapter) {
        viewPager.setAdapter(bestAlbumGalleryAdapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(bestAlbumGalleryAdapter);
        bestAlbumGalleryAdapter.notifyDataSetChanged();
    }

    public void setAdapter(ChannelGalleryAdapter channelGalleryAdapter) {
        viewPager.setAdapter(channelGalleryAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(channelGalleryAdapter);
        channelGalleryAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int pos) {
        viewPager.setCurrentItem(pos);
    }

    /**
     * Position from the previous touch event, used to work out how far each move went.
     */
    private int lastX = 0;
    private int lastY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pager decides on interception even though the events are addressed to this
        // container.
        return viewPager.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            // Claiming the gesture at once stops the parent from taking the down event before the
            // direction is known.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal wins with a 3-pixel slack. For example, dealtX 5 and dealtY 7 still
                // blocks the parent (5 ≥ 4), while dealtX 2 and dealtY 9 releases it (2 < 6).
                int dealtX = x - lastX;
                int dealtY = y - lastY;
                DebugLog.log("GalleyFlowViewPager", "dealtX:=" + dealtX + " x:" + x + " mLastX:" + lastX);
                DebugLog.log("GalleyFlowViewPager", "dealtY:=" + dealtY + " y:" + y + " mLastY:" + lastY);
                // 横向滑动时不让父容器拦截
                if (Math.abs(dealtX) >= Math.abs(dealtY) - 3) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Updated on every event, including down, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pager gets events in this container's coordinates.
        return viewPager.onTouchEvent(event);
    }
}
