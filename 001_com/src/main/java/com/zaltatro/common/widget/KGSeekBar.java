package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The app's seek bar. It can mark a song's climax: a range of the bar drawn over the track and a
 * point that, tapped, moves the bar there and tells its listener. With tap and drag disabled,
 * a touch moves nothing and runs the unable-tap callback instead.
 */
public class KGSeekBar extends SeekBar {

    /** Hears the climax point: tapped (fromTip: on its tip), hidden, or beyond what may be heard unpaid. */
    public interface onAudioClimaxPointClickListener {
        void onClimaxPointHide();

        void onClimaxPointClick(boolean fromTip);

        void onClimaxPointNeedPay(int reason, float percent);
    }

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float climaxStart;
    private float climaxEnd;
    private boolean climaxRangeShown;
    private float climaxPoint;
    private boolean disableTapAndDrag;
    private Runnable onUnableTapCallback;
    private onAudioClimaxPointClickListener climaxPointClickListener;

    public KGSeekBar(Context context) {
        super(context);
        init();
    }

    public KGSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** The plain style of the climax marks. */
    public void init() {
        rangePaint.setColor(0x66FFFFFF);
        pointPaint.setColor(0xFFFFFFFF);
        invalidate();
    }

    /** Clears the climax range and point. */
    public void resetClimax() {
        climaxRangeShown = false;
        setClimaxPointPosPercentage(0);
    }

    /** The start of the marked range as a fraction of the bar. */
    public float getMinPercentage() {
        return climaxStart;
    }

    /** The end of the marked range as a fraction of the bar. */
    public float getMaxPercentage() {
        return climaxEnd;
    }

    public int getMinProgress() {
        return Math.round(getMax() * climaxStart);
    }

    public int getMaxProgress() {
        return Math.round(getMax() * climaxEnd);
    }

    /** Marks the climax range as fractions of the bar; show false clears it. */
    public void setClimaxRange(float start, float end, boolean show) {
        climaxStart = start;
        climaxEnd = end;
        climaxRangeShown = show && end > start;
        invalidate();
    }

    /** Puts the climax point at the fraction of the bar; 0 hides it. */
    public void setClimaxPointPosPercentage(float percent) {
        boolean wasShown = climaxPoint > 0;
        climaxPoint = Math.max(0, Math.min(1, percent));
        if (wasShown && climaxPoint == 0 && climaxPointClickListener != null) {
            climaxPointClickListener.onClimaxPointHide();
        }
        invalidate();
    }

    public void setAudioClimaxPointClickListener(onAudioClimaxPointClickListener listener) {
        climaxPointClickListener = listener;
    }

    public void setDisableTapAndDrag(boolean disable) {
        disableTapAndDrag = disable;
    }

    public void setOnUnableTapCallback(Runnable callback) {
        onUnableTapCallback = callback;
    }

    /** Tints the played part of the bar and the thumb. */
    public void setPlayedProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /** As setPlayedProgressColor; a colour of 0 takes the tint off, back to the bar's own drawable. */
    public void setProgressColor(Context context, int color) {
        if (color == 0) {
            setProgressTintList(null);
            setThumbTintList(null);
        } else {
            setPlayedProgressColor(color);
        }
    }

    /** Tints the secondary (buffered) part of the bar. */
    public void setSecondaryColor(int color) {
        setSecondaryProgressTintList(ColorStateList.valueOf(color));
    }

    /** The colour of the climax point. */
    public void setClimaxPointColor(int color) {
        pointPaint.setColor(color);
        invalidate();
    }

    /** The colour of the marked range (the climax, or the part that may be heard). */
    public void setPromptPaintColor(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    private float trackX(float fraction) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        return left + width * fraction;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        if (climaxRangeShown) {
            float half = density;
            canvas.drawRect(trackX(climaxStart), centerY - half, trackX(climaxEnd), centerY + half, rangePaint);
        }
        if (climaxPoint > 0) {
            canvas.drawCircle(trackX(climaxPoint), centerY, 3 * density, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (disableTapAndDrag) {
            if (event.getAction() == MotionEvent.ACTION_UP && onUnableTapCallback != null) {
                onUnableTapCallback.run();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && climaxPoint > 0 && climaxPointClickListener != null
                && Math.abs(event.getX() - trackX(climaxPoint)) <= 12 * getResources().getDisplayMetrics().density) {
            super.onTouchEvent(event);
            setProgress(Math.round(getMax() * climaxPoint));
            climaxPointClickListener.onClimaxPointClick(false);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
