package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

/**
 * A source of short-video data for the short-video tab: load() starts a request, release()
 * drops the pending result once the page goes away.
 */
public interface ShortVideoDataSource {
    void load();

    void release();
}
