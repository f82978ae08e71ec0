package com.zaltatro.common.base.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zaltatro.common.app.KGCommonApplication;

/** A bitmap drawable whose bitmap is freed with release once the drawable is no longer shown. */
public class ReleasableBitmapDrawable extends BitmapDrawable {

    public ReleasableBitmapDrawable(Bitmap bitmap) {
        super(KGCommonApplication.getContext().getResources(), bitmap);
    }

    /** Shows the given bitmap in place of the current one (a loaded image over the default). */
    public void updateBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void release() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
