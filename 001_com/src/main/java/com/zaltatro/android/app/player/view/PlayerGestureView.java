package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.zaltatro.framework.lyric2.EventLyricView;

/**
 * The touch area over a lyric: a tap tells the listener onLyricClick, a press held for the long-press
 * time onLyricLongClick, and lifting the finger onLyricRelease (the last two for a
 * EventLyricView.LyricClickListener), as a lyric view itself does. A finger that moves off the
 * touch slop is no tap.
 */
public class PlayerGestureView extends FrameLayout {

    private EventLyricView.OnLyricViewClickListener lyricViewClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean longPressed;
    private boolean moved;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (lyricViewClickListener instanceof EventLyricView.LyricClickListener) {
                ((EventLyricView.LyricClickListener) lyricViewClickListener).onLyricLongClick();
            }
        }
    };

    public PlayerGestureView(Context context) {
        this(context, null);
    }

    public PlayerGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLyricViewClickListener(EventLyricView.OnLyricViewClickListener listener) {
        this.lyricViewClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                moved = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (lyricViewClickListener instanceof EventLyricView.LyricClickListener) {
                    ((EventLyricView.LyricClickListener) lyricViewClickListener).onLyricRelease();
                }
                if (!longPressed && !moved) {
                    if (lyricViewClickListener != null) {
                        lyricViewClickListener.onLyricClick(this);
                    } else {
                        performClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (lyricViewClickListener instanceof EventLyricView.LyricClickListener) {
                    ((EventLyricView.LyricClickListener) lyricViewClickListener).onLyricRelease();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
