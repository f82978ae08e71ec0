package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame of a popup that points at a view outside it: a triangle on the right edge, level with
 * the target's centre. The strip right of the popup's body is the touch area: a tap there (on the
 * way to the target) is handed to the listener. A null target (anchorY -1) draws nothing.
 */
public class IndicatorLayout extends FrameLayout {

    public interface OnTouchAreaClickListener {
        void onTouchAreaClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Rect targetRect;
    private int anchorY = -1;
    private OnTouchAreaClickListener listener;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
    }

    public void setOnTouchAreaClickListener(OnTouchAreaClickListener listener) {
        this.listener = listener;
    }

    /** targetRect: the target's bounds on screen; anchorY: the popup's top on screen. */
    public void updateIndicator(Rect targetRect, int anchorY) {
        this.targetRect = targetRect == null ? null : new Rect(targetRect);
        this.anchorY = anchorY;
        invalidate();
    }

    private boolean hasIndicator() {
        return targetRect != null && anchorY >= 0;
    }

    /** The body's right edge: the first child's, else the whole width. */
    private int bodyRight() {
        return getChildCount() > 0 ? getChildAt(0).getRight() : getWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!hasIndicator()) {
            return;
        }
        int size = Math.max(1, (getWidth() - bodyRight()) / 2);
        int y = Math.max(size, Math.min(getHeight() - size, targetRect.centerY() - anchorY));
        int x = bodyRight();
        path.reset();
        path.moveTo(x, y - size);
        path.lineTo(x + size, y);
        path.lineTo(x, y + size);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() < bodyRight()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTouchAreaClick();
        }
        return true;
    }
}
