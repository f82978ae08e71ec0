package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 响应点击的歌词控件: 点歌词、点空白、长按、松手, 以及点上方的信息(LyricHeaderMessage)。
 */
public class EventLyricView extends NewLyricView {

    public interface OnLyricViewClickListener {
        void onLyricClick(View view);

        /** a click while there is no lyric */
        void onEmptyClick();
    }

    /**
     * An OnLyricViewClickListener that also hears long presses and releases; override what is needed.
     */
    public static abstract class LyricClickListener implements OnLyricViewClickListener {
        @Override
        public void onLyricClick(View view) {
        }

        @Override
        public void onEmptyClick() {
        }

        public void onLyricLongClick() {
        }

        public void onLyricRelease() {
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick();
    }

    /**
     * What happens to the lyric; nothing is told yet.
     */
    public interface OnLyricEventListener {
    }

    private OnLyricViewClickListener lyricViewClickListener;
    private OnHeaderClickListener headerClickListener;
    private LyricHeaderMessage headerMessage;
    private boolean headerMessageVisible = true;
    private boolean longPressed;
    private boolean slid;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (lyricViewClickListener instanceof LyricClickListener) {
                ((LyricClickListener) lyricViewClickListener).onLyricLongClick();
            }
            if (longClickCallBack != null) {
                longClickCallBack.onLongClick(EventLyricView.this, getCurrentRow());
            }
        }
    };

    public EventLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLyricViewClickListener(OnLyricViewClickListener listener) {
        lyricViewClickListener = listener;
    }

    public void setLyricHeaderMessageClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setHeaderMessage(LyricHeaderMessage headerMessage) {
        this.headerMessage = headerMessage;
        refresh();
    }

    public void setHeaderMessageVisible(boolean visible) {
        headerMessageVisible = visible;
        refresh();
    }

    private boolean isHeaderShown() {
        return headerMessage != null && headerMessageVisible && isLyricLoaded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isHeaderShown()) {
            headerMessage.draw(canvas, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handleSlide(event)) {
            slid = true;
            removeCallbacks(longPress);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                slid = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (lyricViewClickListener instanceof LyricClickListener) {
                    ((LyricClickListener) lyricViewClickListener).onLyricRelease();
                }
                if (longPressed || slid) {
                    return true;
                }
                if (isHeaderShown() && headerMessage.contains(event.getX(), event.getY())) {
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick();
                    }
                } else if (lyricViewClickListener != null) {
                    if (isLyricLoaded()) {
                        lyricViewClickListener.onLyricClick(this);
                    } else {
                        lyricViewClickListener.onEmptyClick();
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (lyricViewClickListener instanceof LyricClickListener) {
                    ((LyricClickListener) lyricViewClickListener).onLyricRelease();
                }
                return true;
            default:
                return true;
        }
    }
}
