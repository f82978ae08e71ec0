/*
 * Toggles a song in the favourites playlist as a Runnable, which ShiquIntentHandler runs on the io
 * scheduler. It first makes sure the song has a local SongDao row, inserting one if needed, and
 * sets the source and add-type fields. It then picks the playlist and asks FavoriteChecker whether
 * the hash is already in it. If the hash is not there, the add goes to CloudFavoriteTool with the
 * tag identify_operation_fav, which is the tag FavoriteReceiverHolder acts on. If it is there, the
 * task removes the entry itself and announces the change.
 */
package com.zaltatro.android.audioidentify.helper;

import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class AddFavoriteTask implements Runnable {
    private KGSong song;
    private String pagePath;
    private FeeCallback musicFeesDelegate;

    public AddFavoriteTask(KGSong song, FeeCallback musicFeesDelegate, String pagePath) {
        this.song = song;
        this.pagePath = pagePath;
        this.musicFeesDelegate = musicFeesDelegate;
    }

    @Override
    public void run() {
        String hash = song.getHash();
        // An existing row for this hash is reused, and only a new song is inserted. A non-positive
        // row id stops the task with a toast before any playlist work starts.
        KGMusic kgMusic = SongDao.findByHash(hash);
        if (kgMusic == null) {
            kgMusic = song.toKGMusic();
            long recId = SongDao.insertMusic(kgMusic);
            if (recId <= 0L) {
                KGApplication.showMsg(KGApplication.getContext().getString(R.string.unable_add_like));
                return;
            }
            kgMusic.setId(recId);
        }
        // These fields are set on both the new and the reused object so the add call sees them,
        // but nothing in this method writes them back to the database.
        kgMusic.setSourceType(2730);
        kgMusic.setSongId(song.getSongId());
        kgMusic.setAddType(3);
        kgMusic.setPagePath(pagePath);
        List<KGMusic> musicList = new ArrayList<>();
        musicList.add(kgMusic);
        Playlist favPlaylist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        long userId = UserVipHelper.getLoginUserId();
        // With no logged-in user (id 0) or no playlist found by name and type 2, the playlist with
        // id 1 is used. FavoriteChecker applies the same rule, so the check and the toggle look at
        // the same playlist.
        if (userId == 0L || favPlaylist == null) {
            favPlaylist = KGPlayListDao.getPlaylistById(1L);
        }
        try {
            // Not yet a favourite means add and return. An asynchronous add reports its outcome
            // through FavoriteReceiverHolder, not here.
            if (!FavoriteChecker.isFavorite(song.getHash())) {
                CloudFavoriteTool.getInstance().addToPlaylist(true, musicList, favPlaylist, false, true, null, "identify_operation_fav", false, musicFeesDelegate);
                return;
            }
            // The check said favourite, but no playlist row exists for this hash, so there is
            // nothing to remove and the task returns without a message.
            KGPlaylistMusic favoritePlaylistMusic = PlaylistSongDao.findByHash(favPlaylist.getPlaylistId(), hash);
            if (favoritePlaylistMusic == null) {
                return;
            }

            List<KGPlaylistMusic> list = new ArrayList<>();
            list.add(favoritePlaylistMusic);
            boolean result = CloudFavoriteTool.getInstance().removeFromPlaylist(KGApplication.getContext(), list, favPlaylist.getPlaylistId(), false);
            // Only after a successful removal does the task drop the playlist's download entry
            // (when edit mode is 1), broadcast an audio-list refresh and show the removed toast.
            if (result) {
                if (favPlaylist != null && favPlaylist.getEditMode() == 1) {
                    DownloadManager.getInstance().removePlaylistDownload(favoritePlaylistMusic.getMusicId(), favPlaylist.getPlaylistId());
                }
                BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                KGApplication.showMsg(KGApplication.getContext().getString(R.string.delete_favourite));
            }
        } catch (Exception e) {
            // Any exception from the check, add or remove is only logged, and the user sees no
            // message.
            if (DebugLog.enabled) {
                DebugLog.log("danielho", "添加失败");
            }
            DebugLog.log("musichunter", "添加失败");
        }
    }
}
