package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可拖动的歌词: 上下拖动时显示中线, 松手后把中线所在行的开始时间交给 SlidingListener。
 */
public class SlideLyricView extends LyricView {

    /**
     * Told of a slide; the time slid to is kept between getSlideStartTime and getSlideEndTime when
     * the end is after the start.
     */
    public interface SlidingListener {
        long getSlideStartTime();

        void onSlideTo(long time);

        long getSlideEndTime();

        void onSlideStart();
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showMiddleLine = true;
    private boolean canSlide = true;
    private boolean autoGrow;
    private SlidingListener slidingListener;
    private boolean sliding;
    private float downY;
    /** rows dragged, positive when the lyric moves up */
    private float slideRows;

    public SlideLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStrokeWidth(1);
    }

    public void setShowMiddleLine(boolean showMiddleLine) {
        this.showMiddleLine = showMiddleLine;
        refresh();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setSlidingListener(SlidingListener slidingListener) {
        this.slidingListener = slidingListener;
    }

    /**
     * @param autoGrow the height follows the lyric's rows, up to maxRows
     */
    public void setAutoGrow(boolean autoGrow) {
        this.autoGrow = autoGrow;
        requestLayout();
    }

    public void setMiddleLineColor(int color) {
        linePaint.setColor(color);
        refresh();
    }

    @Override
    public void setLyricData(LyricData data) {
        super.setLyricData(data);
        if (autoGrow) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LyricData data = getLyricData();
        if (autoGrow && data != null && data.getWords() != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int rows = Math.max(1, maxRows > 0 ? Math.min(maxRows, data.getWords().length) : data.getWords().length);
            setMeasuredDimension(getMeasuredWidth(), (int) (rows * getRowHeight() + 2 * paddingY));
        }
    }

    @Override
    protected float getScrollRows() {
        return super.getScrollRows() + (sliding ? slideRows : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sliding && showMiddleLine) {
            float y = getHeight() / 2f;
            canvas.drawLine(paddingX, y, getWidth() - paddingX, y, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LyricData data = getLyricData();
        if (!canSlide || data == null || data.getRowBeginTime() == null || data.getLyricType() == LyricData.TYPE_TEXT) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && Math.abs(event.getY() - downY) > getRowHeight() / 4) {
                    sliding = true;
                    if (slidingListener != null) {
                        slidingListener.onSlideStart();
                    }
                }
                if (sliding) {
                    slideRows = (downY - event.getY()) / getRowHeight();
                    refresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    long[] begin = data.getRowBeginTime();
                    int row = Math.round(getScrollRows());
                    row = Math.max(0, Math.min(begin.length - 1, row));
                    sliding = false;
                    slideRows = 0;
                    if (slidingListener != null && begin.length > 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        long time = begin[row];
                        long start = slidingListener.getSlideStartTime();
                        long end = slidingListener.getSlideEndTime();
                        if (end > start) {
                            time = Math.max(start, Math.min(end, time));
                        }
                        slidingListener.onSlideTo(time);
                    }
                    refresh();
                }
                return true;
            default:
                return true;
        }
    }
}
