/*
 * Tracks, as strings of comma-terminated user ids, which users a local list and its songs were
 * synced for, and provides counts and limit checks used around playlist sync. formatUserId builds
 * each entry, appendUserId and containsUserId work on the joined string, and updateLocalPlaylist
 * and updateLocalSongs apply it to the local list that shares the synced list's name. Without the
 * cloud flag, songs are capped at 2000 and playlists at 100.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that record which logged-in users a local playlist and its songs were synced for.
 */
public class PlaylistMerger {
    /**
     * An empty string becomes just the new entry, even for an id of 0 or below; otherwise such an
     * id, or one already present, leaves the string unchanged. For example, "12," with 5 gives
     * "12,5,".
     */
    public static String appendUserId(String str, long userId) {
        String idStr = formatUserId(userId);
        if (TextUtils.isEmpty(str)) {
            return idStr;
        }
        if (userId <= 0 || str.contains(idStr)) {
            return str;
        }
        return str + idStr;
    }

    /**
     * A non-empty song list always needs an update; otherwise the list needs one only while its
     * nickname lacks this user's entry.
     */
    public static boolean needsUserUpdate(Playlist playlist, List<KGPlaylistMusic> songs, long userId) {
        if (songs != null && !songs.isEmpty()) {
            return true;
        }
        String nickname = playlist.getNickname();
        return !containsUserId(nickname, userId);
    }

    /**
     * Empty text never contains an id, while non-empty text counts as containing any id of 0 or
     * below.
     */
    public static boolean containsUserId(String str, long userId) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (userId <= 0) {
            return true;
        }
        String idStr = formatUserId(userId);
        return str.contains(idStr);
    }

    public static String formatUserId(long userId) {
        return userId + ",";
    }

    /**
     * Does nothing unless the list id is 0 or more, songIds is non-empty and a user is logged in;
     * the array's values are not read. Songs of the same-named local list that are not yet synced
     * to the user get the user added to their sync ids.
     */
    public static void updateLocalSongs(long[] songIds, Playlist netPlaylist) {
        if (netPlaylist == null || netPlaylist.getPlaylistId() < 0) {
            return;
        }
        if (songIds != null && songIds.length > 0) {
            if (!UserVipHelper.hasLoginUser()) {
                return;
            }
            long userId = UserVipHelper.getLoginUserId();
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", " updateLocalPlaylistSongAfterSync:netPlaylist[" + netPlaylist.getPlaylistId() + "," + netPlaylist.getName() + "," + userId + "]");
            }
            Playlist localPlaylist = KGPlayListDao.getLocalPlaylistByName(netPlaylist.getName());
            if (localPlaylist == null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.error("playListMerger", " updateLocalPlaylistSongAfterSync: not exist localPlaylist.");
                    return;
                }
                return;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", " updateLocalPlaylistAfterSync:localPlaylist[" + localPlaylist.getPlaylistId() + "," + localPlaylist.getName() + "," + userId + "]");
            }
            List<KGPlaylistMusic> updateSongs = PlaylistSongDao.getSongsNotSyncedTo(localPlaylist.getPlaylistId(), userId, "");
            if (updateSongs != null && !updateSongs.isEmpty()) {
                PlaylistSongDao.updateSyncUserIds(updateSongs, userId);
                if (DebugLog.isEnabled()) {
                    DebugLog.error("playListMerger", "updatePlaylistSongUserIds:[" + localPlaylist.getName() + "," + userId + "]");
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * The list whose name matches the favorites resource string is skipped. For any other list,
     * the user's entry is appended to the same-named local list's nickname unless it is already
     * there, and written back by id.
     */
    public static void updateLocalPlaylist(Playlist netPlaylist) {
        if (netPlaylist == null || netPlaylist.getPlaylistId() < 0) {
            return;
        }
        String favName = KGCommonApplication.getContext().getString(com.zaltatro.common.ResourceIds.StringRes.kg_navigation_my_fav);
        if (netPlaylist.getName().equals(favName)) {
            if (DebugLog.enabled) {
                DebugLog.error("playListMerger", "updateLocalPlaylistAfterSync fav:[" + netPlaylist.getPlaylistId() + "," + netPlaylist.getName() + "]");
                return;
            }
            return;
        }
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        long userId = UserVipHelper.getLoginUserId();
        if (DebugLog.isEnabled()) {
            DebugLog.error("playListMerger", " updateLocalPlaylistAfterSync:netPlaylist[" + netPlaylist.getPlaylistId() + "," + netPlaylist.getName() + "," + userId + "]");
        }
        Playlist localPlaylist = KGPlayListDao.getLocalPlaylistByName(netPlaylist.getName());
        if (localPlaylist == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", " updateLocalPlaylistAfterSync: not exist localPlaylist.");
                return;
            }
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.error("playListMerger", " updateLocalPlaylistAfterSync:localPlaylist[" + localPlaylist.getPlaylistId() + "," + localPlaylist.getName() + "," + userId + "]");
        }
        String nickName = localPlaylist.getNickname();
        if (!containsUserId(nickName, userId)) {
            KGPlayListDao.buildIconUpdateById(localPlaylist.getPlaylistId(), appendUserId(nickName, userId));
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", localPlaylist.getTrackCount() + " updatePlaylistSyncUsersById:[" + localPlaylist.getName() + "," + userId + "]");
            }
        }
    }

    /**
     * Sum of track counts, or 0 for a null or empty list.
     */
    public static int sumSongCount(ArrayList<Playlist> playlists) {
        if (playlists == null || playlists.size() < 1) {
            return 0;
        }
        int total = 0;
        for (Playlist playlist : playlists) {
            total += playlist.getTrackCount();
        }
        return total;
    }

    public static int countNonFavPlaylists(ArrayList<Playlist> playlists) {
        if (playlists == null || playlists.size() < 1) {
            return 0;
        }
        String favName = KGCommonApplication.getContext().getString(com.zaltatro.common.ResourceIds.StringRes.kg_navigation_my_fav);
        // For example, four lists including the favorites list give 3; only one is subtracted even
        // if several share that name.
        for (Playlist playlist : playlists) {
            if (playlist.getName().equals(favName)) {
                // the favorites playlist is left out of the count
                return playlists.size() - 1;
            }
        }
        return playlists.size();
    }

    /**
     * Without the cloud flag, startIndex is the count already taken and songs are added until it
     * reaches 2000, so starting at 1998 with 5 songs returns 2. With the flag on, every song is
     * returned.
     */
    public static List<KGMusic> chooseSyncMusics(List<KGPlaylistMusic> playlistMusics, int startIndex, boolean cloudOn) {
        List<KGMusic> result = new ArrayList<>();
        for (KGPlaylistMusic song : playlistMusics) {
            if (!cloudOn && startIndex >= 2000) {
                break;
            }
            if (!cloudOn) {
                startIndex++;
            }
            result.add(song.getKGMusic());
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", "chooseCanSyncMusics:[" + song.getKGMusic().getMusicKey() + "," + UserVipHelper.getLoginUserId() + "]");
            }
        }
        if (DebugLog.isEnabled()) {
            DebugLog.error("playListMerger", " chooseCanSyncMusics result:[" + playlistMusics.size() + "," + result.size() + "]");
        }
        return result;
    }

    public static boolean isSyncEnabled() {
        return true;
    }

    /**
     * Without the cloud flag, song sync stops once the total reaches 2000; with it there is no
     * limit.
     */
    public static boolean canSyncSongs(int currentTotal, boolean cloudOn) {
        if (!cloudOn && currentTotal >= 2000) {
            return false;
        }
        return true;
    }

    /**
     * Without the cloud flag, playlist sync stops once the total reaches 100; with it there is no
     * limit.
     */
    public static boolean canSyncPlaylists(int currentTotal, boolean cloudOn) {
        if (!cloudOn && currentTotal >= 100) {
            return false;
        }
        return true;
    }
}
