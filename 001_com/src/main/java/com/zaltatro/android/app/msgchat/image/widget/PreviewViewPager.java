/*
 * View pager for image preview that stops the parent from intercepting touches during a drag. On
 * down it asks the parent not to intercept. On a move past the paging touch slop toward a
 * direction the guard blocks, it lets the parent intercept again, and up or cancel always
 * releases. The built-in guard blocks backward swipes only on the first page.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

public class PreviewViewPager extends ViewPager {
    private final String tag = PreviewViewPager.class.getSimpleName();

    private int touchSlop;
    private float downX;
    private PreviewViewPager.PagingGuard pagingGuard;

    public PreviewViewPager(Context context) {
        super(context);
        this.init();
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(this.getContext());
        // Paging touch slop is the scaled distance a finger must travel before a move counts as a
        // swipe here.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        this.pagingGuard = new PreviewViewPager.PagingGuard() {
            public boolean canScrollBackward() {
                return PreviewViewPager.this.getCurrentItem() > 0;
            }

            public boolean canScrollForward() {
                return true;
            }
        };
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        float actionX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the down point; positive means the finger moved right,
                // toward the previous page. Example: with slop 16 on page 0, a finger 20 px to the
                // right gives dx 20 > 16 with no backward page, so the parent may intercept.
                float dx = actionX - this.downX;
                if (this.pagingGuard != null) {
                    if (dx > (float) this.touchSlop && !this.pagingGuard.canScrollBackward()) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (dx < (float) (-this.touchSlop) && !this.pagingGuard.canScrollForward()) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }

                this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        // The event always reaches the pager, whatever was decided for the parent.
        return super.dispatchTouchEvent(ev);
    }

    public interface PagingGuard {
        boolean canScrollBackward();

        boolean canScrollForward();
    }
}
