package com.zaltatro.android.app.fanxing.live.gifplay.view;

import java.io.File;

/**
 * A list cell that can play a room's GIF animation over its cover.
 */
public interface GifPlayer {
    void startGif(File file);

    void pauseGif();

    void resumeGif();

    void stopGif();
}
