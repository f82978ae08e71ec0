package com.zaltatro.uilib.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that can round some of its corners and draw a border around the image.
 */
public class KGUIImageView extends ImageView {
    private static final int CORNER_TOP_LEFT = 1;
    private static final int CORNER_TOP_RIGHT = 2;
    private static final int CORNER_BOTTOM_RIGHT = 4;
    private static final int CORNER_BOTTOM_LEFT = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private int corners;
    private int borderWidth;

    public KGUIImageView(Context context) {
        this(context, null);
    }

    public KGUIImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGUIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Rounds the corners named by the bits (1 top left, 2 top right, 4 bottom right, 8 bottom left)
     * with the radius (px).
     */
    public void setRoundCorner(int radius, int corners) {
        this.cornerRadius = radius;
        this.corners = corners;
        invalidate();
    }

    /** Rounds all four corners with the radius (px). */
    public void setCorner(float radius) {
        setRoundCorner(0, CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_RIGHT | CORNER_BOTTOM_LEFT);
        this.cornerRadius = radius;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** px; 0 draws no border */
    public void setBorderWidth(int width) {
        this.borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        boolean rounded = cornerRadius > 0 && corners != 0;
        if (rounded) {
            clipPath.reset();
            clipPath.addRoundRect(bounds, radii(), Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        if (rounded) {
            canvas.restore();
        }
        if (borderWidth > 0) {
            float inset = borderWidth / 2f;
            bounds.inset(inset, inset);
            clipPath.reset();
            clipPath.addRoundRect(bounds, rounded ? radii() : new float[8], Path.Direction.CW);
            canvas.drawPath(clipPath, borderPaint);
        }
    }

    private float[] radii() {
        float tl = (corners & CORNER_TOP_LEFT) != 0 ? cornerRadius : 0;
        float tr = (corners & CORNER_TOP_RIGHT) != 0 ? cornerRadius : 0;
        float br = (corners & CORNER_BOTTOM_RIGHT) != 0 ? cornerRadius : 0;
        float bl = (corners & CORNER_BOTTOM_LEFT) != 0 ? cornerRadius : 0;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
}
