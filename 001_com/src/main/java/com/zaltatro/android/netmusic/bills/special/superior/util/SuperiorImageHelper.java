package com.zaltatro.android.netmusic.bills.special.superior.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zaltatro.android.app.player.musicpage.view.BitmapHelper;

/**
 * Bitmap steps of the header backgrounds: fitting a cover to the header and laying a tint over it.
 */
public class SuperiorImageHelper {

    /**
     * Scales the bitmap to cover width x height, keeping its aspect ratio, and crops the overflow
     * evenly from both sides. Null when there is no bitmap or no size.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0
                || width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.max(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Draws top over bottom, both from the top-left corner. */
    public static Bitmap mergeBitmaps(Bitmap bottom, Bitmap top) {
        return BitmapHelper.mergeBitmaps(bottom, top);
    }
}
