package com.zaltatro.android.app.player.model;

import android.graphics.Bitmap;

/**
 * One pass of the player's background blur: the bitmap to blur and whether the result is kept,
 * then the blurred bitmap once the pass is done.
 */
public class BlurRequest {
    public boolean isEnabled;
    public Bitmap sourceBitmap;
    public Bitmap blurredBitmap;
    public boolean isDone;
}
