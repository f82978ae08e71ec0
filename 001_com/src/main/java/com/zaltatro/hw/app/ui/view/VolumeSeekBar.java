/*
 * Vertical volume bar that handles touches itself. A press with little movement becomes a click,
 * and a drag past the paging touch slop sets progress relative to where the finger went down. It
 * also stretches the thumb drawable to the screen width when the size changes. The gesture state
 * (start Y, start progress, dragging flag) is reset on each ACTION_DOWN.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

import com.zaltatro.android.common.widget.VerticalSeekBar;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;

/**
 * @Description: 音量进度条(支持点击和滑动,增加了SeekBar支持滑动的代码)
 */
public class VolumeSeekBar extends VerticalSeekBar {
    private static final String TAG = VolumeSeekBar.class.getSimpleName();
    private int touchSlop;
    private float downY = 0.0f;
    private int downProgress = 0;
    private boolean isDragging = false;
    private Context context;

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public VolumeSeekBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
        init();
    }

    public VolumeSeekBar(Context paramContext) {
        super(paramContext);
        this.context = paramContext;
        init();
    }

    private void init() {
        this.seekEnabled = false;
        // The scaled paging slop from ViewConfiguration, in pixels, is how far a finger must
        // travel before the gesture counts as a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        int screenWidth = DeviceUtils.getScreenWidth(context);
        // Runs only when the screen width is known and differs from the thumb width. It then moves
        // the right edge of the thumb bounds to the screen width.
        if (screenWidth > 0 && screenWidth != getThumbWight()) {
            if (DebugLog.isDebug)
                DebugLog.e(TAG, "onSizeChanged()>>thumbWight:" + this.getThumbWight() + "   " + screenWidth);

            // The offset is read before setThumb and set again afterwards, so replacing the thumb
            // leaves it unchanged.
            int offset = getThumbOffset();

            Drawable drawable = getmThumb();
            Rect bounds = drawable.getBounds();
            Rect newBounds = new Rect(bounds.left, bounds.top, screenWidth, bounds.bottom);
            //重新设置滑块的大小

            drawable.setBounds(newBounds);
            this.setThumb(drawable);
            this.setThumbOffset(offset);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (!this.isEnabled()) {
            // While disabled, touches are consumed only if the view is clickable or
            // long-clickable, and progress never changes.
            return isClickable() || isLongClickable();
        } else {
            // ACTION_MASK strips the pointer index, so multi-touch variants of these actions still
            // match the cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isDragging = false;
                    downY = event.getY();
                    downProgress = getProgress();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (!isDragging) {
                        final float y = event.getY();
                        // Movement below the slop never changes progress. The move that crosses it
                        // only sets the flag, and later moves seek.
                        if (Math.abs(downY - y) >= touchSlop) {
                            isDragging = true;
                        }
                    } else {
                        seekByDrag(event);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        seekByDrag(event);
                    } else {
                        // A tap without a drag is reported as a click and leaves progress as it
                        // was.
                        performClick();
                    }
                    break;
                default:
                    break;
            }
        }
        // Super is never called, so the base bar's own touch seeking does not run, and every event
        // is consumed while enabled.
        return true;
    }

    private void seekByDrag(MotionEvent event) {
        float newY = event.getY();
        float yDif = newY - downY;
        // A height of 0 or less skips the update.
        float barHeight = getMeasuredHeight();

        if (barHeight <= 0) {
            return;
        }

        int range = getMax();
        // Moving up gives a negative yDif and raises progress. Example: max 100, height 400 px,
        // finger 40 px up gives round(-40 * 100 / 400 * 1.5) = -15, so progress = downProgress +
        // 15. The 1.5 factor covers the full range in two thirds of the height.
        int od = Math.round(yDif * range / barHeight * 1.5f);
        int progress = downProgress - od;
        // Clamped to 0..max, so dragging past either end pins the value.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > range) {
            progress = range;
        }

        setProgress(progress);
    }
}
