/*
 * Decides during each gesture whether the parent may intercept touches from this list. On down, it
 * blocks parent interception. On move, with a ScrollInterceptor set and the list not already
 * dragging, it frees the parent once the finger passes the paging touch slop in a mostly vertical
 * direction. Without an interceptor, the parent is freed on the first move. Up and cancel always
 * free the parent, and every event also goes to the RecyclerView's own dispatch.
 */
package com.zaltatro.android.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.utils.DebugLog;

public class KGSkinInnerRecycleView extends KgDataRecylerView {
    private float downX, downY;
    /**
     * The paging touch slop scaled for the screen, set the same way by each constructor.
     */
    private final int touchSlop;
    private ScrollInterceptor scrollInterceptor;

    public KGSkinInnerRecycleView(Context context) {
        super(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    public KGSkinInnerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    public KGSkinInnerRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float mCurrentMotionY = ev.getY();
        float mCurrentMotionX = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (DebugLog.DEBUG) {
                    DebugLog.error("MotionEvent", "DOWN-------x=" + ev.getX() + ",y=" + ev.getY());
                }
                // Keeps the parent from taking the gesture before this list has seen any move
                // events.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollInterceptor != null) {
                    // 未处于拖动状态
                    if (getScrollState() != SCROLL_STATE_DRAGGING) {
                        int xDiff = (int) (mCurrentMotionX - downX);
                        int yDiff = (int) (mCurrentMotionY - downY);

                        // The parent is freed when either axis moves past the slop and the
                        // horizontal move is less than the vertical move plus 30 px. With a slop
                        // of 16, dx 40 and dy 20 gives 40 < 50, so the parent is freed. dx 60 and
                        // dy 20 gives 60 ≥ 50, so the list keeps the gesture.
                        if ((Math.abs(xDiff) > touchSlop || Math.abs(yDiff) > touchSlop) && (Math.abs(xDiff) < Math.abs(yDiff) + 30)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.error("MotionEvent", "MOVE-------x=" + ev.getX() + ",y=" + ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Frees the parent at gesture end so it is not left blocked. The next down blocks
                // it again.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (DebugLog.DEBUG) {
                    DebugLog.error("MotionEvent", "UP-------x=" + ev.getX() + ",y=" + ev.getY());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScrollInterceptor(ScrollInterceptor scrollInterceptor) {
        this.scrollInterceptor = scrollInterceptor;
    }

    /**
     * Has no methods. Only whether an instance is set changes how moves are handled.
     */
    public interface ScrollInterceptor {

    }
}
