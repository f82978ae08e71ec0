/*
 * Draws a circular playback-progress indicator over this layout's children, inside the top-left
 * square whose side is the smaller of width and height. setProgress takes a value in thousandths
 * and stores it as a fraction of one turn, then invalidates. dispatchDraw paints the children
 * first, then an optional ring, an optional rotating sweep-gradient tail, the progress arc and an
 * optional dot at the arc's head. With the field defaults, only the ring and the progress arc are
 * drawn. applySkin takes a new color from the skin engine and clears the cached gradient, so the
 * next draw rebuilds it.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KGMiniPlayingBarPlayBtnProgressBg extends FrameLayout implements SkinAware {

    public KGMiniPlayingBarPlayBtnProgressBg(Context context) {
        super(context);
        initPaints();
    }

    public KGMiniPlayingBarPlayBtnProgressBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public KGMiniPlayingBarPlayBtnProgressBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Fraction of a full turn, stored as raw/1000: setProgress(250) gives 0.25, an arc of 90
     * degrees.
     */
    private float progress;
    private boolean enableProgress = true;
    public void setEnableProgress(boolean enableProgress){
        this.enableProgress = enableProgress;
    }
    private boolean enableCircle = true;
    public void setEnableCircle(boolean enableCircle) {
        this.enableCircle = enableCircle;
    }
    private Paint ringPaint, progressPaint, sweepPaint, dotPaint;
    private SweepGradient sweepGradient;
    private RectF arcBounds;
    private Path path;
    private float[] pointsA;
    private float[] pointsB;
    private boolean drawProgressArc = true;
    private boolean drawSweep = false;
    private boolean drawDot = false;
    private float ringStrokeWidth;
    private float progressStrokeWidth;
    /**
     * Assigned only in the ring branch of dispatchDraw, and the dot's position reads it.
     */
    private float radius;
    /**
     * Built on first draw as {color, color, tab background}; applySkin then overwrites the first
     * two entries in place.
     */
    private int[] gradientColors;
    /**
     * Reset to false in initPaints and again in applySkin, just before it picks the skin color
     * type.
     */
    boolean playing;
    private int color;

    private void initPaints() {
        playing = false;
        // Starts white. Only applySkin switches this to a skin color.
        color = getResources().getColor(ResourceIds.ColorIds.white);


        ringStrokeWidth = DisplayUtils.toPx(1);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(ResourceIds.ColorIds.viper_main_tab_view_bg_color));
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        progressStrokeWidth = DisplayUtils.toPx(1);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        // Round caps give the progress arc rounded ends; the sweep paint uses BUTT so its tail
        // ends flat.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        arcBounds = new RectF();

        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setDither(true);
        sweepPaint.setStrokeCap(Paint.Cap.BUTT);
        sweepPaint.setStrokeWidth(progressStrokeWidth);
        sweepPaint.setStyle(Paint.Style.STROKE);
        // SRC_ATOP keeps the sweep only where pixels are already drawn beneath it, such as the
        // children and the ring.
        sweepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        dotPaint = new Paint();
        dotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        pointsA = new float[2];
        pointsB = new float[2];
        path = new Path();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (DebugLog.enabled) {
            DebugLog.log("zhpu_canvas", "canvas  " + progress);
        }
        // Side of the drawing square; a 40x50 view gives 40, with the centre at (20, 20).
        int rangWidth = Math.min(getWidth(), getHeight());

        if (enableCircle){
            float centX = rangWidth * 1f / 2;
            float centY = centX;
            // Half the stroke is taken off so the ring stays inside the square: 40 px with a 3 px
            // stroke gives a radius of 20 - 1.5 = 18.5.
            radius = centX - ringStrokeWidth / 2;
            canvas.drawCircle(centX, centY, radius, ringPaint);
        }

        if (gradientColors == null) {
            // The color holds solid for the first eighth of the sweep, then fades to the tab
            // background by the quarter turn (stops 0, 0.125, 0.25).
            gradientColors = new int[]{color, color, getResources().getColor(ResourceIds.ColorIds.viper_main_tab_view_bg_color)};
        }
        // Built once and cached. The centre comes from the size at that first draw, and it is only
        // rebuilt after applySkin clears it.
        if (sweepGradient == null) {
            sweepGradient = new SweepGradient(rangWidth * 1f / 2, rangWidth * 1f / 2,

                    gradientColors,
                    new float[]{0, 0.125f, 0.25f}

            );

            Matrix mMatrix = new Matrix();
            // SweepGradient starts at 3 o'clock; rotating -90 degrees about the centre moves its
            // start to 12 o'clock, where the arcs start.
            mMatrix.setRotate(-90f, rangWidth * 1f / 2, rangWidth * 1f / 2);
            sweepGradient.setLocalMatrix(mMatrix);
            sweepPaint.setShader(sweepGradient);
        }

        if (enableProgress){
            float halfStrokeWidth = progressStrokeWidth * 1f / 2;
            // The bounds are inset by half the stroke on each side so the arc stroke isn't clipped
            // at the view edge.
            arcBounds.set(halfStrokeWidth, halfStrokeWidth, rangWidth * 1f - halfStrokeWidth, rangWidth * 1f - halfStrokeWidth);
            if (drawSweep) {
                if (DebugLog.enabled) {
                    DebugLog.log("zhpu_arc", "p*3 " + (progress * 360));
                }
                // Up to 90 degrees the tail grows from the top. Past that, a fixed 90-degree arc
                // is rotated so it ends at the progress angle: at 0.5, the canvas turns 90 degrees
                // and the tail spans 90 to 180 degrees from the top.
                if (progress * 360 <= 90) {
                    canvas.drawArc(arcBounds, -90, progress * 360, false, sweepPaint);
                } else {
                    // save and restore keep the rotation away from the progress arc and the dot
                    // drawn after it.
                    canvas.save();
                    float rotate = progress * 360 - 90;
                    canvas.rotate(rotate, rangWidth * 1f / 2, rangWidth * 1f / 2);
                    canvas.drawArc(arcBounds, -90, 90, false, sweepPaint);
                    canvas.restore();
                }
            }

            if (drawProgressArc) {
                canvas.drawArc(arcBounds, -90, progress * 360, false, progressPaint);
            }


            if (drawDot) {
                // The playback state is read on every draw: while playing, the dot has radius 2
                // and a glow of 2 in DisplayUtils px units; otherwise radius 1 and no shadow.
                boolean isPlaying = PlaybackServiceUtil.isPlaying();
                dotPaint.setColor(getResources().getColor(ResourceIds.ColorIds.white));
                dotPaint.setShadowLayer(isPlaying ? DisplayUtils.toPx(2) : 0, 0, 0, getResources().getColor(ResourceIds.ColorIds.white));
                // The dot sits at angle progress*360 - 90 degrees on the ring: at 0.25 that is 0
                // degrees, so (centre + radius, centre), the 3 o'clock point.
                double x = rangWidth * 1f / 2 + radius * Math.cos(Math.toRadians(progress * 360 - 90));
                double y = rangWidth * 1f / 2 + radius * Math.sin(Math.toRadians(progress * 360 - 90));
                float px;
                if (isPlaying) {
                    px = DisplayUtils.toPx(2);
                } else {
                    px = DisplayUtils.toPx(1);
                }
                canvas.drawCircle((float) x, (float) y, px, dotPaint);
            }
        }
    }

    public void setProgress(float progress) {
        // Exact float comparison of the scaled value, so a repeated value skips logging and
        // invalidation.
        float temp = progress / 1000f;
        if (this.progress == temp) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("zhpu_propro", "progress " + progress);
        }
        this.progress = progress / 1000f;
        invalidate();
    }

    @Override
    public void applySkin() {
        // A null gradient makes the next dispatchDraw rebuild the shader with the new colors and
        // the current size.
        sweepGradient = null;
        playing = false;
        // playing was just set to false, so this always picks COMMON_WIDGET.
        color = SkinEngine.getInstance().getColorByType(playing ? SkinColorType.PLAYINGBAR_PROGRESS : SkinColorType.COMMON_WIDGET);
        // If the array doesn't exist yet, the next draw builds it from the new color.
        if (gradientColors != null) {
            gradientColors[0] = gradientColors[1] = color;
        }
        progressPaint.setColor(color);
        invalidate();
    }
}
