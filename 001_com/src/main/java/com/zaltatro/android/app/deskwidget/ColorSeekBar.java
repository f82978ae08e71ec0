package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picking bar: a horizontal gradient through the seed colours with a round thumb. The
 * position runs from 0 to 100; the colour at a position is interpolated between its two
 * neighbouring seeds. Dragging reports each change and the release.
 */
public class ColorSeekBar extends View {

    public interface OnSeekChangedListener {
        void onSeekChanged(int color, int progress);

        void onSeekStopped(int color, int progress);
    }

    private static final int MAX_PROGRESS = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private int[] colorSeeds = {Color.WHITE, Color.BLACK};
    private int progress;
    private OnSeekChangedListener listener;
    private final float density;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    public void setColorSeeds(int[] colors) {
        if (colors != null && colors.length > 0) {
            colorSeeds = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors.clone();
            barPaint.setShader(null);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    /** The colour at the current position. */
    public int getColor() {
        return colorAt(progress);
    }

    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        this.listener = listener;
    }

    private int colorAt(int progress) {
        float pos = progress * (colorSeeds.length - 1) / (float) MAX_PROGRESS;
        int index = Math.min((int) pos, colorSeeds.length - 2);
        float t = pos - index;
        int from = colorSeeds[index];
        int to = colorSeeds[index + 1];
        return Color.argb(mix(Color.alpha(from), Color.alpha(to), t), mix(Color.red(from), Color.red(to), t),
                mix(Color.green(from), Color.green(to), t), mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    private float thumbRadius() {
        return Math.min(getHeight() / 2f, 9 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        float barHeight = 4 * density;
        float cy = getHeight() / 2f;
        barRect.set(getPaddingLeft() + radius, cy - barHeight / 2, getWidth() - getPaddingRight() - radius, cy + barHeight / 2);
        if (barPaint.getShader() == null) {
            barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        float cx = barRect.left + barRect.width() * progress / MAX_PROGRESS;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, radius * 0.7f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || barRect.width() <= 0) {
            return false;
        }
        int newProgress = Math.round((event.getX() - barRect.left) * MAX_PROGRESS / barRect.width());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                setProgress(newProgress);
                if (listener != null) {
                    listener.onSeekChanged(getColor(), progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(newProgress);
                if (listener != null) {
                    listener.onSeekStopped(getColor(), progress);
                }
                return true;
            default:
                return true;
        }
    }
}
