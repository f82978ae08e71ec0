/*
 * Draws three bars whose heights cycle through an eight-frame pattern, each bar at a different
 * phase. An Rx interval on the io scheduler advances frameIndex every 100 ms and calls
 * postInvalidate, which allows a redraw to be requested from a non-UI thread. onDraw maps
 * frameIndex through computeBarY to each bar's top end. All sizes come from a density-derived unit
 * computed once in setup, and onMeasure reports that fixed square regardless of the parent's
 * constraints.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Three-bar level animation drawn as round-capped strokes. Its timer starts when the view is
 * attached to a window and stops when it is detached.
 */
public class MvWaveView extends View {

    private Paint paint = null;

    /**
     * Stays in 0..7; it is written on the io thread and read by onDraw on the UI thread.
     */
    private int frameIndex;

    private float unit;

    private float barSpacing;

    private float firstBarX;

    private float secondBarX;

    private float thirdBarX;

    private int height;

    private int width;

    private Subscription subscription;

    public MvWaveView(Context context) {
        super(context);
        setup();
    }

    public MvWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public MvWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff71c43e);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Density is rounded to the nearest integer and halved: density 3.0 gives (int)3.5 = 3 and
        // a unit of 1.5, and density 2.625 gives the same.
        unit = (int) (displayMetrics.density + 0.5) / 2f;
        // With a unit of 1.5, barSpacing is 4.5 (also the stroke width), the bars sit at x 2.25,
        // 15.75 and 29.25, and the box is 33x33 px.
        barSpacing = 3 * unit;

        // The first bar's center is half a stroke in, and each next center steps by one stroke
        // width plus 6 units.
        firstBarX = barSpacing / 2;
        secondBarX = barSpacing * 1.5f + 6 * unit;
        thirdBarX = barSpacing * 2.5f + 12 * unit;

        height = (int) (22 * unit);
        width = (int) (22 * unit);

        paint.setStrokeWidth(barSpacing);
    }

    private void startWave() {
        // Advance the animation frame every 100 ms
        subscription =
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(
                                new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        // aLong counts ticks from 0, so frames run 0..7
                                        // repeatedly, one full cycle every 800 ms.
                                        frameIndex = (int) (aLong % 8);
                                        if (DebugLog.isDebug) {
                                            DebugLog.log("devuser1", "aLong:" + aLong);
                                        }
                                        // While the view or an ancestor is not visible, the redraw
                                        // is skipped but the timer keeps running.
                                        if (isShown()) {
                                            postInvalidate();
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
    }

    /**
     * Stops the timer. It starts again the next time the view is attached to a window.
     */
    public void stopWave() {
        // The guard makes repeated calls, or a call before the first attach, do nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            if (DebugLog.isDebug) {
                DebugLog.log("devuser3", "unsubscribe");
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startWave();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopWave();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each line runs from the bottom edge (y = height) up to the computed y; canvas y grows
        // downward, so a smaller y draws a longer bar. Offsets 0, 6 and 2 put the three bars at
        // different phases.
        canvas.drawLine(firstBarX, height, firstBarX, computeBarY(frameIndex), paint);
        canvas.drawLine(secondBarX, height, secondBarX, computeBarY(frameIndex + 6), paint);
        canvas.drawLine(thirdBarX, height, thirdBarX, computeBarY(frameIndex + 2), paint);
        if (DebugLog.isDebug) {
            DebugLog.log("devuser2 ", "onDraw");
        }
    }

    private float computeBarY(int frameIndex) {
        float barHeight;
        // Frame 0 ends at barSpacing/2, a full bar with its round cap just inside the top; frame 4
        // ends at height, leaving only the cap dot; frames 1-3 mirror 5-7. With height 33 and
        // barSpacing 4.5, frame 2 gives 2.25 + 16.5 = 18.75.
        switch (frameIndex % 8) {
            case 0:
                barHeight = barSpacing / 2;
                break;
            case 1:
                barHeight = barSpacing / 2 + height * 0.25f;
                break;
            case 2:
                barHeight = barSpacing / 2 + height * 0.5f;
                break;
            case 3:
                barHeight = barSpacing / 2 + height * 0.8f;
                break;
            case 4:
                barHeight = height;
                break;
            case 5:
                barHeight = barSpacing / 2 + height * 0.8f;
                break;
            case 6:
                barHeight = barSpacing / 2 + height * 0.5f;
                break;
            case 7:
                barHeight = barSpacing / 2 + height * 0.25f;
                break;
            default:
                barHeight = 0;
                break;
        }
        return barHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored; the size is the 22-unit square from setup.
        setMeasuredDimension(width, height);
    }
}
