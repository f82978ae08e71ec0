/*
 * Cuts a bitmap into a circle or a rounded rectangle on a new ARGB_8888 bitmap of the same size.
 * It can first draw a stroked outline when a border colour and width are set. The image itself is
 * painted through a BitmapShader, so only pixels inside the shape stay visible.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * GLIDE框架BITMAP变形支持，并支持实现正圆形和圆角的处理
 */
public class BorderedCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    /**
     * Selects between the circle path and the rounded-rectangle path in transform; the constructor
     * fixes it to true.
     */
    private final boolean isCircle;

    private final int borderColor;
    private final int borderWidth;

    private final float cornerRadiusX;
    private final float cornerRadiusY;

    public BorderedCropTransformation(Context context) {
        super(context);
        this.isCircle = true;
        this.borderColor = 0;
        this.borderWidth = 0;
        this.cornerRadiusX = 0;
        this.cornerRadiusY = 0;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output takes the source's size, not outWidth/outHeight, so the shader draws each
        // source pixel at the same coordinates.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);

        // The outline is drawn only when borderColor is non-zero and borderWidth is positive.
        if (borderColor != 0 && borderWidth > 0) {
            final Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);

            if (isCircle) {
                // The oval box is a square as wide as the shorter side, centred on the longer one.
                // For 200x100, widthLower is false, absWidthHeight = 50 and centerWidthHeight =
                // 150, giving a box from (50, 0) to (150, 100), each edge pulled in by
                // borderWidth.
                boolean widthLower = width < height;
                float absWidthHeight = Math.abs(width - height) / 2.0f;
                float centerWidthHeight = Math.abs(width + height) / 2.0f;
                canvas.drawOval(new RectF(
                        (widthLower ? 0 : absWidthHeight) + borderWidth,
                        (widthLower ? absWidthHeight : 0) + borderWidth,
                        (widthLower ? width : centerWidthHeight) - borderWidth,
                        (widthLower ? centerWidthHeight : height) - borderWidth), borderPaint);
            } else {
                canvas.drawRoundRect(new RectF(0, 0, width, height),
                        cornerRadiusX, cornerRadiusY, borderPaint);
            }
        }

        final Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        if (isCircle) {
            // The radius is half the shorter side less the border; for a 200x100 bitmap with
            // borderWidth 4, this gives 50 - 4 = 46.
            float radius = (width > height ? height : width) / 2.0f - borderWidth;
            // width / 2 is integer division, so an odd width of 101 puts the centre at 50.
            canvas.drawCircle(width / 2, height / 2, radius, bitmapPaint);

        } else {
            // The image rectangle is inset by borderWidth on every side, so it sits inside the
            // stroked outline.
            canvas.drawRoundRect(new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth),
                    cornerRadiusX, cornerRadiusY, bitmapPaint);
        }
        return bitmap;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
