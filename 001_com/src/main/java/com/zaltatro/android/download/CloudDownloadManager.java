package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the playlists that are switched to offline complete after a cloud sync: songs that the
 * sync brought into such a playlist are queued on DownloadManager's offline downloads.
 */
public class CloudDownloadManager {

    private static volatile CloudDownloadManager instance;

    public static CloudDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CloudDownloadManager.class) {
                if (instance == null) {
                    instance = new CloudDownloadManager();
                }
            }
        }
        return instance;
    }

    /** Queues every offline playlist's current songs; songs already queued keep their download. */
    public void checkPending() {
        DownloadManager manager = DownloadManager.getInstance();
        for (long playlistId : manager.getOfflineStatus()) {
            List<KGPlaylistMusic> songs = PlaylistSongDao.loadPlaylistSongs((int) playlistId, false, null);
            if (songs == null || songs.isEmpty()) {
                continue;
            }
            List<KGMusic> musics = new ArrayList<>();
            for (KGPlaylistMusic song : songs) {
                if (song != null && song.getMusic() != null) {
                    musics.add(song.getMusic());
                }
            }
            manager.queueDownloads(musics, playlistId);
        }
    }
}
