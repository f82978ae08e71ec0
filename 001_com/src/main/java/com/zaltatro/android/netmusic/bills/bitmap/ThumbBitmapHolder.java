/*
 * Holds one Bitmap under its own type, set once in the constructor and returned unchanged by
 * getBitmap.
 */
package com.zaltatro.android.netmusic.bills.bitmap;

import android.graphics.Bitmap;

public class ThumbBitmapHolder {
    private final Bitmap bitmap;

    public ThumbBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
