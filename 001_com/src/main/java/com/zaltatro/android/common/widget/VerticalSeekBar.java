package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: its minimum at the bottom, its maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {

    /** False: touches do not move the progress (a subclass that handles its own touches). */
    protected boolean seekEnabled = true;
    private boolean canSeekOnSide = true;
    private SeekBar.OnSeekBarChangeListener changeListener;

    /** Told of the bar's changes, with the bar itself as the source. */
    public interface OnSeekBarChangeListener {

        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(VerticalSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(VerticalSeekBar.this);
            }
        });
    }

    /** True: a touch anywhere along the bar moves the progress there; false: only the thumb drags. */
    public void setCanSeekOnSide(boolean canSeekOnSide) {
        this.canSeekOnSide = canSeekOnSide;
    }

    protected Drawable getmThumb() {
        return getThumb();
    }

    /** The width of the thumb's drawn bounds, 0 without a thumb. */
    protected int getThumbWight() {
        Drawable thumb = getThumb();
        return thumb == null ? 0 : thumb.getBounds().width();
    }

    /** Whether the touch lies on the thumb, measured along the bar (the thumb's width, as it is drawn turned). */
    private boolean isOnThumb(MotionEvent event) {
        Drawable thumb = getThumb();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (thumb == null || height <= 0 || getMax() <= 0) {
            return false;
        }
        float thumbY = getHeight() - getPaddingBottom() - height * (float) getProgress() / getMax();
        return Math.abs(event.getY() - thumbY) <= thumb.getIntrinsicWidth() / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !seekEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!canSeekOnSide && !isOnThumb(event)) {
                    return false;
                }
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                float fraction = height <= 0 ? 0 : (getHeight() - getPaddingBottom() - event.getY()) / height;
                int oldProgress = getProgress();
                super.setOnSeekBarChangeListener(null);
                setProgress(Math.round(Math.max(0f, Math.min(1f, fraction)) * getMax()));
                super.setOnSeekBarChangeListener(changeListener);
                if (changeListener != null && getProgress() != oldProgress) {
                    changeListener.onProgressChanged(this, getProgress(), true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (changeListener != null) {
                        changeListener.onStopTrackingTouch(this);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }
}
