/*
 * Two callbacks, implemented by ImmersePlayerView and ViperPlayerView, that receive album art and
 * play/pause state.
 */
package com.zaltatro.android.app.player.musicpage.view;

import android.graphics.Bitmap;

/**
 * setAlbumImage:更新专辑封面
 * setPlaying:播放暂停状态改变
 */
public interface PlayerViewContract {
    void setAlbumImage(Bitmap bitmap);

    void setPlaying(boolean b);
}
