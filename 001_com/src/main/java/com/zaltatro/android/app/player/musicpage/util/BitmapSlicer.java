/*
 * Static helpers that mirror a bitmap top to bottom or cut a full-width strip from its top or
 * bottom edge.
 */
package com.zaltatro.android.app.player.musicpage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.IntRange;

public class BitmapSlicer {
    public static Bitmap flipVertical(Bitmap bitmap){
        if(bitmap ==null)return null;
        int width = bitmap.getWidth();
        int height =bitmap.getHeight();
        Bitmap flipedBitmap = Bitmap.createBitmap(width, height,bitmap.getConfig());
        Canvas canvas = new Canvas(flipedBitmap);
        Matrix matrix = new Matrix();
        // Scaling y by -1 maps row y to -y, and adding height shifts the result back into range,
        // so row 0 lands at the bottom and the last row at the top.
        matrix.preScale(1,-1);
        matrix.postTranslate(0, height);
        canvas.drawBitmap(bitmap, matrix,null);
        return flipedBitmap;
    }

    public static Bitmap cropTop(Bitmap bitmap, @IntRange(from = Integer.MIN_VALUE,to = Integer.MAX_VALUE) int height){
        // Keeps rows 0 to height-1; Bitmap.createBitmap throws IllegalArgumentException if height
        // is not positive or exceeds the source height.
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),height);
    }
    public static Bitmap cropBottom(Bitmap bitmap,@IntRange(from = Integer.MIN_VALUE,to = Integer.MAX_VALUE) int height){
        // Starts at getHeight()-height, so on a 100-pixel bitmap a height of 30 keeps rows 70 to
        // 99.
        return Bitmap.createBitmap(bitmap,0,bitmap.getHeight()-height,bitmap.getWidth(),height);
    }
}
