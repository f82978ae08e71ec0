package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * The app's view pager: AndroidX's pager that also reports to a PageChangeListener, which hears
 * whether a selection came from the user's drag and when the pager has settled on a page.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /** Eases a page scroll out: fast at first, slowing to a stop. */
    public static final Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Hears a pager's scrolls and page changes. onPageDragged comes when the user starts dragging
     * a page; onPageSelected when a page is chosen (with the flag: whether the user's drag chose
     * it); onPageSelectedAfterAnimation once the pager has settled on it.
     */
    public interface PageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void onPageDragged(int position) {
        }

        default void onPageSelected(int position) {
        }

        default void onPageSelected(int position, boolean fromUser) {
        }

        default void onPageScrollStateChanged(int state) {
        }

        default void onPageSelectedAfterAnimation(int position) {
        }
    }

    /** Set by the swipe-tab pager, which hands edge swipes on to its parent. */
    protected boolean swipeMode;
    /** Set by a pager nested in another pager. */
    protected boolean innerMode;

    private PageChangeListener pageChangeListener;
    private boolean dragged;
    private boolean pageChangePending;
    private int scrollState = SCROLL_STATE_IDLE;

    public ViewPager(Context context) {
        super(context);
        init();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                pageChangePending = true;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                    pageChangeListener.onPageSelected(position, dragged);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_DRAGGING) {
                    dragged = true;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageDragged(getCurrentItem());
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
                if (state == SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    private void settle() {
        dragged = false;
        if (pageChangePending) {
            pageChangePending = false;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelectedAfterAnimation(getCurrentItem());
            }
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }
}
