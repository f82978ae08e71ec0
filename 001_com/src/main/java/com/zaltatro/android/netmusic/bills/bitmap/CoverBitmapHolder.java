/*
 * Holds one Bitmap, set once in the constructor and returned unchanged by getBitmap.
 */
package com.zaltatro.android.netmusic.bills.bitmap;

import android.graphics.Bitmap;

public class CoverBitmapHolder {
    private final Bitmap bitmap;

    public CoverBitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
