/*
 * Glide bitmap transformation. It optionally centre-crops the source to a square, then paints a
 * dark-to-clear gradient over the top 38% and a clear-to-dark gradient over the bottom 29%
 * directly on that bitmap. transform picks the crop and hands the bitmap to createRoundBitmap.
 * createRoundBitmap rebuilds the paint, gradients and rectangle on every call and stores them in
 * instance fields. getId feeds Glide's cache key.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * Crops the image to a square and darkens its top and bottom with gradients.
 */
public class GradientCropTransform extends BitmapTransformation {

    private Paint paint;
    private LinearGradient topGradient;
    private LinearGradient bottomGradient;
    private RectF rect;
    private int radius;
    /**
     * Nothing in this class assigns it after initialisation; its value is part of getId.
     */
    boolean cropToSquare = true;


    Context context;

    public GradientCropTransform(Context context)
    {
        super(context);
        this.context = context;

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap;
        if (cropToSquare) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // Centre crop: a 400×300 source gives size 300, x 50 and y 0, which keeps the middle
            // 300×300.
            int size = Math.min(width, height);

            int x = (width - size) / 2;
            int y = (height - size) / 2;
            bitmap = BitmapUtils3.cropBitmap(toTransform, x, y, size, size);
        } else {
            bitmap = Bitmap.createBitmap(toTransform);
        }
        return createRoundBitmap(bitmap);
    }

    // Draws the top and bottom gradients directly onto the given bitmap
    private Bitmap createRoundBitmap(Bitmap bitmap) {

        Bitmap result = bitmap;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        radius = DisplayUtils.dip2px(10.0F);
        rect = new RectF();
        Canvas canvas = new Canvas(result);

        int height = result.getHeight();
        // The top band fades from black_60alpha at y 0 to fully transparent (0) at 38% of the
        // height; for a 300 px bitmap that covers 0 to 114.
        topGradient = new LinearGradient(0, 0, 0, height * 0.38F, context.getResources().getColor(R.color.black_60alpha), 0, Shader.TileMode.CLAMP);
        // The bottom band fades from transparent at 71% of the height to black_70 at the bottom.
        // With null positions the two colours sit at the ends, so for 300 px the fade covers 213
        // to 300.
        bottomGradient = new LinearGradient(0, height * 0.71000004F, 0, height, new int[] { 0, context.getResources().getColor(R.color.black_70) }, null, Shader.TileMode.CLAMP);

        this.rect.left = 0;
        this.rect.right = result.getWidth();
        this.rect.top = 0;
        this.rect.bottom = height * 0.38F;
        this.paint.setShader(this.topGradient);
        canvas.drawRect(this.rect, this.paint);
        this.rect.left = 0;
        this.rect.right = result.getWidth();
        this.rect.top = height * 0.71000004F;
        this.rect.bottom = height;
        this.paint.setShader(this.bottomGradient);
        canvas.drawRect(this.rect, this.paint);
        return result;
    }

    @Override
    public String getId() {
        // Includes cropToSquare so cropped and uncropped results get separate cache entries.
        return GradientCropTransform.class.getCanonicalName() + String.valueOf(cropToSquare);
    }


}
