package com.zaltatro.android.mymusic.playingcover;

import android.graphics.Bitmap;

/**
 * A view that shows the cover of the playing song, which PlayingCoverLoader hands it: first a
 * default image, then the loaded cover.
 */
public interface PlayingCoverTarget {

    void setPlayingCover(int resId);

    void setPlayingCover(Bitmap cover);
}
