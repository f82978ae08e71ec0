/*
 * Turns a Glide-decoded bitmap into a small, blurred copy. It first scales the bitmap down to at
 * most 100 pixels wide, then runs BitmapBlur blurPasses times at blurRadius, and returns the last
 * result.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;

/**
 * 模糊处理遮罩层
 */
public class BlurTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private int blurRadius = 0;
    private int blurPasses = 0;
    public BlurTransformation(Context context, int blurRadius, int blurPasses) {
        super(context);
        this.blurRadius = blurRadius;
        this.blurPasses = blurPasses;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return applyBlur(pool,toTransform);
    }

    private Bitmap applyBlur(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }
        // Blurring a sixth of the width, capped at 100, keeps each pass cheap; a 1200x800 source
        // gives width min(200, 100) = 100 and height 800*100/1200 = 66.
        int width = Math.min(bitmap.getWidth() / 6, 100);
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        // A source narrower than 6 pixels gives width 0, so Math.max keeps both sides at least 1.
        Bitmap out = Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
        for (int i = 0; i < blurPasses; i++) {
            Bitmap blurred = BitmapBlur.blur(KGCommonApplication.getContext(), out, blurRadius);
            if (blurred == null) {
                break;
            }
            // Each earlier pass result is recycled once the next pass replaces it, but the source
            // is not, because it is recycled after the loop; a null result ends the loop and keeps
            // the last good bitmap.
            if (out != bitmap) {
                out.recycle();
            }
            out = blurred;
        }
        //直接关闭，不使用池，尽快回收
        bitmap.recycle();
        return out;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
