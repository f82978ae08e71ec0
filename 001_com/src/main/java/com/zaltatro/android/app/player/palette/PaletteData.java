package com.zaltatro.android.app.player.palette;

import android.graphics.Bitmap;

/**
 * A cover whose colours are picked: whether it is the album's own cover, its small and big
 * bitmaps, and the colours once picked.
 */
public class PaletteData {
    public boolean hasCover;
    public Bitmap smallCover;
    public Bitmap bigCover;
    public PaletteColors colors;
}
