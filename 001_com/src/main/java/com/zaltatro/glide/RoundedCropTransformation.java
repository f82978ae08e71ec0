/*
 * Draws a bitmap as a rounded rectangle on a new ARGB_8888 bitmap of the same size. When a border
 * colour and width are set, it first fills the full rounded rectangle with that colour. It then
 * paints the image through a BitmapShader into a rectangle inset by borderWidth, so the fill shows
 * as a frame around it.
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
public class RoundedCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    private final boolean isCircle;

    private final int borderColor;
    private final int borderWidth;

    private final float cornerRadiusX;
    private final float cornerRadiusY;


    public RoundedCropTransformation(Context context, int borderColor, int borderWidth,
                                     float cornerRadiusX, float cornerRadiusY) {
        super(context);
        // The constructor fixes the shape to a rounded rectangle, so transform takes the
        // non-circle paths.
        this.isCircle = false;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        // The background fill is drawn only when borderColor is non-zero and borderWidth is
        // positive.
        if (borderColor != 0 && borderWidth > 0) {
            // No style is set, so this paint fills with the border colour rather than stroking.
            final Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            if (isCircle) {
                boolean widthLower = width < height;
                float absWidthHeight = Math.abs(width - height) / 2.0f;
                float centerWidthHeight = Math.abs(width + height) / 2.0f;
                canvas.drawOval(new RectF(
                        widthLower ? 0 : absWidthHeight,
                        widthLower ? absWidthHeight : 0,
                        widthLower ? width : centerWidthHeight,
                        widthLower ? centerWidthHeight : height), borderPaint);
            } else {
                canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadiusX, cornerRadiusY, borderPaint);
            }
        }

        final Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // CLAMP tiling stretches edge pixels beyond the source bounds, but the shapes drawn here
        // stay inside them.
        bitmapPaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        if (isCircle) {
            float radius = (width > height ? height : width) / 2.0f - borderWidth;
            canvas.drawCircle(width / 2, height / 2, radius, bitmapPaint);

        } else {
            // The image is drawn after the fill, so it covers the fill except for a band
            // borderWidth wide. For 100x80 with borderWidth 3, the image rectangle is (3, 3, 97,
            // 77).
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
