/*
 * Player hook the host gets from KtvTargetManager.getPlayerDelegate. It is bound to an Activity
 * and a mini playing bar, fed an opus list or a song id and name, driven by start, pause, resume,
 * stop and setProgress, and queried for the current opus and play state.
 */
package com.zaltatro.ktv.delegate;

import android.app.Activity;

import com.zaltatro.common.base.ktvplayingbar.KtvMiniBarListener;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;

import java.util.List;

/**
 * K歌播放相关的回调
 * */
public interface KtvPlayingCallback {

    void bindActivity(Activity act);
    void setPlayingBar(KtvMiniBarListener listener);
    /***
     * 设置作品列表
     */
    void setOpusList(List<KtvGenericOpus> opusList);
    //-----------播放器的控制
    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void setProgress(int progress);
    /**
     * @return 目前在播放器播播放的歌曲和作品的数据
     * */
    KtvGenericOpus getCurrentOpus();
    /**
     * @return 播放器是否正在播放
     * */
    boolean isPlaying();
    void setSongInfo(long songId, String songName);
}
