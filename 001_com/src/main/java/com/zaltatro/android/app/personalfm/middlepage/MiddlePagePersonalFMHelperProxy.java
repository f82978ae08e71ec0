/*
 * Static entry points that forward personal FM cache edits and queries to the PersonalFmManager
 * singleton and start an upload through UploadManager2.
 */
package com.zaltatro.android.app.personalfm.middlepage;

import java.util.Arrays;

import com.zaltatro.android.app.personalfm.upload.UploadManager2;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;

public class MiddlePagePersonalFMHelperProxy {

    /**
     * 数据缓存到缓存中
     */
    public static void addSongsToCache(Object[] songs) {
        // Songs are added only when the cache currently yields songs; otherwise the call does
        // nothing.
        PersonalFmManager.getInstance().appendSongs(songs);
    }

    public static void addSongsConInfosToChche(Object[] infos) {
        PersonalFmManager.getInstance().addConInfos(infos);
    }

    /**
     * 异步上传
     */
    public static void asycncUpload() {
        UploadManager2.getInstance(KGCommonApplication.getContext()).startUpload();
    }

    /**
     * 更新缓存信息，设定是否只更新第一首歌之后
     */
    public static void editPersonalFmCache(Object[] updateSongArray, boolean isPlayImmediately) {
        // The Object[] is copied into a KGSong[], so an Object[] that holds KGSongs is accepted.
        KGSong[] songs = updateSongArray == null ? null
                : Arrays.copyOf(updateSongArray, updateSongArray.length, KGSong[].class);
        // isPlayImmediately reaches updateSongQueue as excludeCur: true keeps the first cached
        // song and puts the new ones after it, false appends. An element that is not a KGSong
        // makes the copy above throw ArrayStoreException.
        PersonalFmManager.getInstance().updateSongQueue(songs, isPlayImmediately);
    }

    /**
     * 删除私人FM缓存列表的第一首歌
     */
    public static void deleteFirstCache() {
        PersonalFmManager.getInstance().removeFirstSong();
    }

    /**
     * 当前正在播放的私人FM歌曲
     */
    public static KGSong getCurPersonalSong() {
        return PersonalFmManager.getInstance().getCurPersonalSong();
    }

    /**
     * 当前缓存大小
     */
    public static int getCurCacheSize() {
        return PersonalFmManager.getInstance().getCurCacheSize();
    }
}
