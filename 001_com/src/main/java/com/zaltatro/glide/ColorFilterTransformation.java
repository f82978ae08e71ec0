/*
 * Tints every drawn pixel of a bitmap with one colour. It draws the source through a SRC_ATOP
 * PorterDuff filter onto a same-sized bitmap taken from Glide's pool, then wraps that bitmap as a
 * pooled resource.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

/**
 * 支持GLIDE图片使用删选颜色涂抹
 */
public class ColorFilterTransformation implements Transformation<Bitmap> {
    private com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;
    private int color;

    public ColorFilterTransformation(Context context, int color) {
        // Uses the pool of the process-wide Glide instance for the given context.
        this(Glide.get(context).getBitmapPool(), color);
    }

    public ColorFilterTransformation(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, int color) {
        this.bitmapPool = bitmapPool;
        this.color = color;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // getConfig() can be null for some bitmaps; ARGB_8888 is used then so the pool lookup and
        // allocation always get a config.
        Bitmap.Config config =
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap bitmap = bitmapPool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)); //使用颜色过滤进行删选
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        // Wrapping the bitmap in a BitmapResource tied to the pool lets Glide return it to that
        // pool once the resource is released.
        return com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // The colour is part of the id, so results tinted with different colours get different
        // cache keys.
        return "ColorFilterTransformation(color=" + color + ")";
    }
}
