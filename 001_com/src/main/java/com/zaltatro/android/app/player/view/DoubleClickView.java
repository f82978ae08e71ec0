package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch area of the player page that tells single taps from double taps. Taps come from its own
 * touches or, when the pages above it take the touch, from setEventUp(true); a second tap within
 * the double-tap timeout makes a double tap, else the tap is reported as a single one once the
 * timeout passes.
 */
public class DoubleClickView extends View {

    public interface OnDoubleClickListener {
        void onDoubleClick();

        void onSingleClick();
    }

    private final int touchSlop;
    private OnDoubleClickListener listener;
    private float downX;
    private float downY;
    private boolean tapPending;

    private final Runnable singleTap = new Runnable() {
        @Override
        public void run() {
            tapPending = false;
            if (listener != null) {
                listener.onSingleClick();
            }
        }
    };

    public DoubleClickView(Context context) {
        this(context, null);
    }

    public DoubleClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.listener = listener;
    }

    /** A tap ended on the area while another view handled the touch. */
    public void setEventUp(boolean up) {
        if (up) {
            onTapUp();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    onTapUp();
                }
                return true;
            default:
                return true;
        }
    }

    private void onTapUp() {
        if (tapPending) {
            removeCallbacks(singleTap);
            tapPending = false;
            if (listener != null) {
                listener.onDoubleClick();
            }
        } else {
            tapPending = true;
            postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(singleTap);
        tapPending = false;
        super.onDetachedFromWindow();
    }
}
