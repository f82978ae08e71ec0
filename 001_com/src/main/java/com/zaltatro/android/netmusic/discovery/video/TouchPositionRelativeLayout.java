/*
 * Turns finger movement over this layout into a coarse position from 0 to 10 relative to screen
 * width. It reports that position to a single PositionListener while the finger moves and again on
 * release. Every touch is consumed.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class TouchPositionRelativeLayout extends RelativeLayout {

    /**
     * Read once at construction and used as the divisor for every progress value.
     */
    private int screenWidth = DisplayUtils.getScreenWidth(getContext());
    private PositionListener positionListener;

    public TouchPositionRelativeLayout(Context context) {
        super(context);
    }

    public TouchPositionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface PositionListener {
        void onTouchCurrentPositionUp(int progress);

        void onTouchCurrentPositionMove(int x, int progress);
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses getRawX, the screen x coordinate, not the x within this view. Progress is round(10
        // * rawX / screenWidth): on a 1080 px wide screen, rawX 540 gives 5 and rawX 1080 gives
        // 10.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                DebugLog.d("dev-video", "ACTION_MOVE x = " + event.getRawX());
                if (positionListener != null) {
                    positionListener.onTouchCurrentPositionMove((int) event.getRawX(), (int) Math.round(10 * (event.getRawX()) / screenWidth));
                }
                break;
            case MotionEvent.ACTION_UP:
                DebugLog.d("dev-video", "ACTION_UP x = " + event.getRawX());
                if (positionListener != null) {
                    positionListener.onTouchCurrentPositionUp((int) Math.round(10 * (event.getRawX()) / screenWidth));
                }
                break;
        }
        // Returning true for every action, including ACTION_DOWN, makes the platform deliver the
        // following MOVE and UP events to this view.
        return true;
    }

}
