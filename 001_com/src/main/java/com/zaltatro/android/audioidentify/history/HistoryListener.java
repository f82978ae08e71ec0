/*
 * Callback contract for changes to the identify history: a clear with no data, plus load, add and
 * update callbacks that each pass the MusicHunterRecord list together with a KGMusicForUI list.
 */
package com.zaltatro.android.audioidentify.history;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MusicHunterRecord;

import java.util.ArrayList;

/**
 *
 * 听歌识曲曲库变化接口
 *
 */
public interface HistoryListener {

    /**
     * Carries no lists, unlike the three data callbacks below.
     */
    void onHistoryCleared();

    /**
     * 曲库数据初始化完毕后回调
     *
     * @param list 曲库数据列表
     */
    void onDataLoaded(ArrayList<MusicHunterRecord> list, ArrayList<KGMusicForUI> sourcelist);

    /**
     * 听歌识曲有新数据时回调
     *
     * @param list 曲库数据列表
     */
    void onDataAdded(ArrayList<MusicHunterRecord> list, ArrayList<KGMusicForUI> sourcelist);

    /**
     * 听歌识曲有数据修改时回调
     *
     * @param list 曲库数据列表
     */
    void onDataUpdated(ArrayList<MusicHunterRecord> list, ArrayList<KGMusicForUI> sourcelist);
}
