/*
 * Scales a bitmap to fill exactly outWidth x outHeight, keeping its aspect ratio. It centres the
 * scaled image and cuts off the overflow on the longer axis.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 居中适应GLIDE框架BITMAP变形支持
 */
public class CenterCropTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    public CenterCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        float scale;
        float dx = 0;
        float dy = 0;
        Matrix m = new Matrix();
        // Cross-multiplying compares the two aspect ratios without division. If the source is
        // relatively wider, it is scaled to the target height and centred horizontally. For a
        // 200x100 source into 100x100, 20000 > 10000, so scale = 1.0 and dx = (100 - 200) * 0.5 =
        // -50.
        if (toTransform.getWidth() * outHeight > outWidth * toTransform.getHeight()) {
            scale = (float) outHeight / (float) toTransform.getHeight();
            dx = (outWidth - toTransform.getWidth() * scale) * 0.5f;
        } else {
            // Otherwise the source is scaled to the target width and centered vertically, so
            // extra height is cut evenly from the top and bottom.
            scale = (float) outWidth / (float) toTransform.getWidth();
            dy = (outHeight - toTransform.getHeight() * scale) * 0.5f;
        }
        m.setScale(scale, scale);
        // Rounding the offset to whole pixels puts the image on pixel boundaries.
        m.postTranslate(Math.round(dx), Math.round(dy));
        // A pooled bitmap of the target size is reused when one is free; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, m, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
