/*
 * Answers and toggles whether what is playing on the lock screen is a favorite. It covers two
 * sources: a buffering FM radio entry, which is checked and flipped through FmModuleHelper's
 * collected flag, or the current song identified by its hash, which is checked against a favorites
 * playlist. The singleton exists only when the lock screen channel is enabled and the process is
 * supported; otherwise getInstance returns null, so callers must check it. Both public methods
 * resolve the favorites playlist the same way, by name first and then by id 1 for a logged-out
 * user or a missing name match, so a change to that rule belongs in both.
 */
package com.zaltatro.android.app.lockscreen.b;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.lockscreen.LockScreenChannel;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

public class LockScreenFavoriteManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LockScreenFavoriteManager instance;

    private LockScreenFavoriteManager() {
    }

    public static LockScreenFavoriteManager getInstance() {
        // The gate is checked on every call before the cached instance, so null comes back
        // whenever either condition is false, even after an instance was created.
        if (!LockScreenChannel.isMiuiLockScreenEnabled() || !KGCommonApplication.isSupportProcess()) {
            return null;
        }
        if (instance == null) {
            synchronized (LockScreenFavoriteManager.class) {
                if (instance == null) {
                    instance = new LockScreenFavoriteManager();
                }
            }
        }
        return instance;
    }

    public boolean isCurrentInFavorites() {
        // While FM is buffering, the radio entry takes precedence over any song hash, and a
        // missing entry counts as not favorited.
        if (KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            RadioEntry kGFmCurrentEntry = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
            return kGFmCurrentEntry != null && FmModuleHelper.isCollected(kGFmCurrentEntry.getRadioId());
        }
        String currentSongHash = PlaybackServiceUtil.getCurrentHash();
        // With no current hash, for example when nothing is loaded, nothing can be in the
        // playlist.
        if (TextUtils.isEmpty(currentSongHash)) {
            return false;
        }
        Playlist playlistByName = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        // A user id of 0 forces the id-1 playlist even when the named one exists, so logged-out
        // users always read that list.
        if (UserVipHelper.getLoginUserId() == 0 || playlistByName == null) {
            playlistByName = KGPlayListDao.getPlaylistById(1L);
        }
        // A positive result from findPlaylistIdByHash is taken to mean the song is in that
        // playlist.
        return playlistByName != null && PlaylistSongDao.findPlaylistIdByHash((long) playlistByName.getPlaylistId(), currentSongHash) > 0;
    }

    /**
     * Reads the current favorite state from the same sources as isCurrentInFavorites and flips it;
     * the boolean argument is not read here.
     */
    public void toggleFavorite(boolean z) {
        if (KGFmPlaybackServiceUtil.isKGFmBuffering()) {
            RadioEntry kGFmCurrentEntry = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
            if (kGFmCurrentEntry == null) {
                return;
            }
            // Already collected: uncollect and show the cancel tip; otherwise collect and show the
            // success tip.
            if (FmModuleHelper.isCollected(kGFmCurrentEntry.getRadioId())) {
                FmModuleHelper.setCollected(kGFmCurrentEntry, false, 0);
                Toast.makeText(KGCommonApplication.getContext(), ResourceIds.StringRes2.fm_collect_cancel_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            FmModuleHelper.setCollected(kGFmCurrentEntry, true, 0);
            Toast.makeText(KGCommonApplication.getContext(), ResourceIds.StringRes2.fm_collect_success_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        LoginManager.checkLoginState();
        String currentSongHash = PlaybackServiceUtil.getCurrentHash();
        KGMusic song = SongDao.findByHash(currentSongHash);
        // A song with no local record can be neither added nor removed, so the call does nothing.
        if (song == null) {
            return;
        }
        Playlist playlistByName = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if (UserVipHelper.getLoginUserId() == 0 || playlistByName == null) {
            playlistByName = KGPlayListDao.getPlaylistById(1L);
        }
        if (playlistByName == null) {
            return;
        }
        // If the song is present, remove it, undo its playlist download only when the playlist's
        // edit mode is 1, then broadcast so audio lists refresh; a failed removal changes nothing.
        if (PlaylistSongDao.findPlaylistIdByHash((long) playlistByName.getPlaylistId(), currentSongHash) > 0) {
            KGPlaylistMusic playlistSong = PlaylistSongDao.findByHash(playlistByName.getPlaylistId(), currentSongHash);
            if (playlistSong != null) {
                ArrayList<KGPlaylistMusic> toRemove = new ArrayList<>();
                toRemove.add(playlistSong);
                if (CloudFavoriteTool.getInstance().removeFromPlaylist(KGCommonApplication.getContext(), toRemove, playlistByName.getPlaylistId(), false)) {
                    if (playlistByName.getEditMode() == 1) {
                        DownloadManager.getInstance().removePlaylistDownload(playlistSong.getMusicId(), playlistByName.getPlaylistId());
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
                    return;
                }
                return;
            }
            return;
        }
        // If the song is not present, add its record through the cloud tool, tagging the call with
        // this class's simple name.
        ArrayList toAdd = new ArrayList();
        toAdd.add(song);
        CloudFavoriteTool.getInstance().addToPlaylist(true, toAdd, playlistByName, false, true, null, LockScreenFavoriteManager.class.getSimpleName(), false, null);
    }
}
