/*
 * Draws a bitmap rotated in 3D about its centre around the Y or X axis, animating the angle from
 * startAngle to endAngle over duration milliseconds. start records the start time and calls run,
 * which invalidates the drawable and reschedules itself every 30 ms until the duration has passed.
 * Each draw derives the current angle from elapsed time, so the timing does not depend on the
 * frame rate. When repeating, run swaps the faces and mirrors the angles before restarting, until
 * repeatCount turns have played, or without limit when it is -1. An optional back bitmap replaces
 * the front one in the second half of each turn.
 */
package com.zaltatro.ktv.android.common.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public class FlipDrawable extends Drawable implements Animatable, Drawable.Callback, Runnable {

    private boolean running = false; // 动画是否正在执行
    private boolean started = false; // 动画是否开始
    private boolean repeating = false; // 是否重复
    /**
     * Which bitmap leads the current turn; toggled by flipSides on each repeat.
     */
    private boolean showingFront = true;
    /**
     * Uptime in ms at which the current turn began; it is 0 before start, so the fraction in draw
     * then clamps to 1.
     */
    private long startTime = 0;
    private long duration = 1000;
    /**
     * -1 repeats without limit; otherwise repeating stops once cycleCount reaches this value, e.g.
     * 3 gives three turns in all.
     */
    private int repeatCount = -1; // 重复次数
    /**
     * Turns played so far; start sets it to 1 and flipSides raises it.
     */
    private int cycleCount = 0;
    private Bitmap frontBitmap = null;
    private Bitmap backBitmap = null;
    /**
     * Set by setBounds so that updateDestRect recomputes the centred target rectangle only after
     * the bounds change.
     */
    private boolean boundsDirty = true;
    private float startAngle; // 动画开始角度
    private float endAngle; // 动画结束角度
    private final float depth;
    private final boolean mirrored;
    private boolean halfTurn; // 动画过半后角度是否减去180度
    private int axis; // 翻转时旋转的坐标轴, 0 为 Y 轴, 其他为 X 轴
    private Matrix matrix;
    // Paint类是封装图形颜色样式信息的类。所有使用该画笔绘制出的几何图形、文本等对象都具有Paint的颜色、样式信息。
    private Paint paint;
    // 帮助实现3D效果的类
    private Camera camera;

    /**
     * Rectangle of the front bitmap's size, centred in the bounds; the bitmap is drawn into it.
     */
    private Rect destRect;
    private Interpolator interpolator;
    private Animation.AnimationListener animationListener;

    public FlipDrawable(Bitmap front, float startAngle, float endAngle, float depth,
                        boolean mirrored, boolean flip, int axis) {
        this.frontBitmap = front;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.depth = depth;
        this.mirrored = mirrored;
        this.halfTurn = flip;
        this.axis = axis;
        matrix = new Matrix();
        camera = new Camera();
        destRect = new Rect();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);// 对位图进行滤波和抖动处理
    }

    @Override
    public void setBounds(int left, int top, int right, int buttom) {
        super.setBounds(left, top, right, buttom);
        // Forces destRect to be recomputed on the next draw.
        boundsDirty = true;
    }

    public void setBackBitmap(Bitmap back) {
        this.backBitmap = back;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // SystemClock.uptimeMillis()获取的是距系统开机以来的毫秒数
        float interpolatedTime = (SystemClock.uptimeMillis() - startTime) * 1.0f / duration;// 根据动画duration,计算动画时间百分比
        // Elapsed time is clamped to 0..1; e.g. 250 ms into a 1000 ms turn gives 0.25 before the
        // interpolator is applied.
        if (interpolatedTime > 1.0f)
            interpolatedTime = 1f;
        if (interpolatedTime < 0.0f)
            interpolatedTime = 0f;
        // Interpolator 时间插值器，根据时间流逝的百分比(当前动画时间/总动画时长)计算出当前属性值改变的百分比
        if (interpolator != null) {
            interpolatedTime = interpolator.getInterpolation(interpolatedTime);// 根据时间流逝百分比,动态计算startAngle&endAngle中间那个真正的系数
        }

        // 根据动画执行百分比计算flipped角度
        float degrees = startAngle + (endAngle - startAngle) * interpolatedTime;// 获取执行此动画此刻的旋转角度
        boolean overHalf = (interpolatedTime > 0.5f);// 当前进行的程度是否已经超过一半;
        // Past the midpoint the rotated face looks away; subtracting 180 turns e.g. 135 into -45,
        // so the second half is drawn facing forward and unmirrored.
        if (overHalf && halfTurn) {
            degrees -= 180;// 翻转这张图片
        }

        float centerX = rect.centerX();
        float centerY = rect.centerY();
        // The Camera and Matrix are reused on every frame, so the matrix is reset and the camera
        // is saved and restored around each rotation.
        Camera camera = this.camera;
        final Matrix matrix = this.matrix;
        matrix.reset();
        camera.save();
        // 使用动态计算出的角度来旋转图片
        if (axis == 0) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }
        // 使用一个preTranslate和一个postTranslate来实现平移补偿
        camera.getMatrix(matrix);
        camera.restore();
        // The camera rotates about the origin, so the pre and post translations move the pivot to
        // the centre of the bounds.
        matrix.preTranslate(-centerX, -centerY);// 取中点,平移至原点时需要减去该值
        matrix.postTranslate(centerX, centerY);// 从原点移动到中点起点的平移量,平移至中点时需要加上该值
        // destRect is refreshed before concat and then drawn in the rotated coordinate space.
        updateDestRect();
        // Matrix和Canvas的关系就相当于坐标和坐标系的关系
        canvas.save();
        canvas.concat(matrix);// Matrix的运算正好相反，它是在原来已变换的基础上，再进行变换。在代码中，如果先调用了translate，再调用rotate，是先平移，再旋转

        drawFrame(canvas, interpolatedTime);
        canvas.restore();
    }

    private void drawFrame(Canvas canvas, float interpolatedTime) {
        // In the first half the leading face is the front bitmap when showingFront is set or when
        // there is no back bitmap.
        Bitmap bitmap = (showingFront || backBitmap == null) ? frontBitmap : backBitmap;
        // Past the midpoint the faces swap, e.g. a turn that leads with the front shows the back
        // from 0.5 on; with no back bitmap the front is shown throughout.
        if (interpolatedTime > 0.5f && backBitmap != null) {
            bitmap = showingFront ? backBitmap : frontBitmap;
        }
        canvas.drawBitmap(bitmap, null, destRect, paint);
    }

    // 设置动画内容绘制的边界矩形
    private void updateDestRect() {
        if (boundsDirty) {
            Rect bounds = getBounds();
            // Centres a rectangle of the front bitmap's own size in the bounds, so the bitmap is
            // not stretched to fill larger bounds.
            Gravity.apply(Gravity.CENTER, getIntrinsicWidth(), getIntrinsicHeight(), bounds, destRect);
        }
        boundsDirty = false;
    }

    @Override
    public void start() {
        started = true;
        // The first turn counts as cycle 1, so repeatCount counts total turns.
        cycleCount = 1;
        startTime = SystemClock.uptimeMillis();
        // run is called only when no tick chain is active; a second start while running only
        // resets the clock.
        if (!isRunning()) {
            run();
        }
        if (animationListener != null) {
            // The listener receives null because no Animation object exists here.
            animationListener.onAnimationStart(null);
        }
    }

    private void restartAnimation() {
        // Resets the clock for the next turn and starts the tick chain again if it was stopped.
        startTime = SystemClock.uptimeMillis();
        if (!isRunning()) {
            run();
        }
    }

    @Override
    public void stop() {
        started = false;
        if (isRunning()) {
            // Cancels the pending tick; no end callback is sent on this path.
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        // Each tick requests a redraw; the angle comes from elapsed time in draw, not from the
        // tick count.
        invalidateSelf();
        // Once the duration has passed, the chain stops unless a repeat is due.
        if (SystemClock.uptimeMillis() - startTime > duration) {
            unscheduleSelf(this);
            if (isRepeating()) {// 是否是重复播放的
                // E.g. with repeatCount 3, turns 1 and 2 restart and turn 3 falls through to
                // onAnimationEnd.
                if (repeatCount == -1 || cycleCount < repeatCount) {// 如果无限次重复或者重复的次数还没有达到预设值,则继续重复播放
                    flipSides();// 交换动画结束角度和起始角度,同时flip一次结束的次数++
                    restartAnimation();// 动画重播
                    if (animationListener != null) {
                        animationListener.onAnimationRepeat(null);
                    }
                    return;
                }
            }

            // 这种时候说明不是重复播放,也有可能重复播放次数次数达到预设值
            if (animationListener != null) {
                animationListener.onAnimationEnd(null);
            }
        } else {
            // Roughly 33 redraws per second while the turn is in progress.
            scheduleSelf(this, SystemClock.uptimeMillis() + 30); // 30 ms
        }
    }

    public boolean isRepeating() {
        return this.repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    private void flipSides() {
        showingFront = !showingFront;
        cycleCount++;
        // Mirrors the range for the return turn, e.g. 0 to 180 becomes 180 to 360.
        float temp = 360 - startAngle;
        startAngle = 360 - endAngle;
        endAngle = temp;
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        // Clearing running lets a later start or restartAnimation call run again.
        running = false;
        super.unscheduleSelf(what);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size comes from the front bitmap, so that bitmap must be set before bounds
        // or drawing are computed.
        return frontBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frontBitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        // Rotated frames leave parts of the bounds uncovered, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // These callbacks route a child drawable's invalidate and scheduling requests through this
        // drawable's own callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

}
