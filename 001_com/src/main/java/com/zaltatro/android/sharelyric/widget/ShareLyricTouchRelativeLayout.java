/*
 * Passes every touch on this layout to a GestureDetector and hands scroll gestures to an outside
 * ScrollCallback set through setScollCallBack. When the detector does not consume an event,
 * RelativeLayout's own touch handling runs. Without a callback, scrolls are not consumed here.
 */
package com.zaltatro.android.sharelyric.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;

/**
 * 接收 touch事件页面，交由外层处理
 */
public class ShareLyricTouchRelativeLayout extends RelativeLayout {
    private Context context;
    GestureDetector gestureDetector;
    private ScrollCallback scrollCallback;

    public ShareLyricTouchRelativeLayout(Context context) {
        this(context, null);
    }

    public ShareLyricTouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareLyricTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new MyGestureDetector());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(DebugLog.isDebugEnabled()){
            DebugLog.debug("ShareLyricTouchRelativeLayout","onTouchEvent-->,event"+event.getAction()+"\t"+event.getY());
        }
        // The detector reports an event as handled when the listener returns true. Because onDown
        // always returns true, every ACTION_DOWN is consumed here, so the layout keeps receiving
        // the rest of that gesture.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setScollCallBack(ScrollCallback scollCallBack) {
        this.scrollCallback = scollCallBack;
    }


    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scrollCallback != null) {
                if(DebugLog.isDebugEnabled()){
                    DebugLog.debug("ShareLyricTouchRelativeLayout","MyGestureDetector-->,");
                }
                // The callback's return value decides whether this scroll step counts as consumed
                // by the layout.
                return scrollCallback.handleScroll(e1, e2, distanceX, distanceY);
            } else {
                return false;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event is what lets the following move events reach this
            // view and then onScroll. With false, the layout would receive no further events of
            // that gesture.
            return true;
        }


    }

    public static interface ScrollCallback {
        public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
}
