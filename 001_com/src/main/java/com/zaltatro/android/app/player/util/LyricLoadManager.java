package com.zaltatro.android.app.player.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/**
 * Loads the playing song's album and singer names for the player menu, off the main thread, and
 * hands them back on it. A song is loaded once until another song is asked for.
 */
public class LyricLoadManager {

    /** The request and its result, as the page's menu receives it. */
    public static class LyricLoadRequest extends com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest {
        public LyricLoadRequest(Bundle data) {
            super(data);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String loadedHash;

    /** Whether the song still needs loading: false for an empty hash or the song loaded last. */
    public boolean canLoad(String hash) {
        return !TextUtils.isEmpty(hash) && !hash.equals(loadedHash);
    }

    public void requestLoad(Bundle data, final ResultCallback<LyricLoadRequest, Void> callback) {
        final LyricLoadRequest request = new LyricLoadRequest(data);
        loadedHash = request.hash;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (request.albumId > 0) {
                    SongEntity album = AlbumInfoDao.getAlbumById(request.albumId);
                    if (album != null) {
                        request.albumName = album.getAlbumName();
                        request.singerName = album.getArtistName();
                    }
                }
                if (TextUtils.isEmpty(request.singerName) && !TextUtils.isEmpty(request.trackName)) {
                    String[] parts = BackgroundServiceUtil.getAllHosts(request.trackName);
                    if (parts != null && parts.length > 0) {
                        request.singerName = parts[0];
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(request);
                        }
                    }
                });
            }
        }, "player-menu-song").start();
    }
}
