package com.zaltatro.framework.service.preload;

import android.content.Context;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.FileHolders;

/**
 * 预加载下一首: 在当前歌曲播放时, 把下一首要播放的歌曲以它的音质下载到缓存 holder, 切歌时即可从缓存播放。
 * 停止播放时 KGPlayerManager 释放缓存 holder, 预加载随之结束。
 */
public class SongPreloader {

    private static volatile SongPreloader instance;

    private SongPreloader() {
    }

    public static SongPreloader getInstance(Context context) {
        if (instance == null) {
            synchronized (SongPreloader.class) {
                if (instance == null) {
                    instance = new SongPreloader();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the download of the song's file into the cache holder: an online song's file at the
     * given quality, a song made from a file that file. Nothing starts without a file.
     */
    public void preload(KGMusicWrapper wrapper, int quality) {
        if (wrapper == null) {
            return;
        }
        KGFile file = wrapper.getKGMusic() != null
                ? wrapper.getKGMusic().toKGFile(AudioQuality.fromCode(quality))
                : wrapper.getKGFile();
        if (file == null) {
            return;
        }
        DownloadFacade.startDownload(file, FileHolders.cacheHolder, true);
    }
}
