package com.zaltatro.android.mv.fanxing;

/**
 * Drives the matching of the song that is playing with a live fanxing room while an MV screen is
 * open. The screen calls start once it shows, resume when it comes back to the front, stop when
 * it goes away, and onSongChanged with the new song name each time the song changes.
 */
public interface FanxingController {

    void start();

    void resume();

    void stop();

    void onSongChanged(String songName);
}
