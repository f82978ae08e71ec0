package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistStatusDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of the cloud playlist sync that CloudSyncThread runs, and the pages waiting on it:
 * a page starts a sync with load and hears its start, each new list, and its end. While it runs
 * the track counts of the lists fetched so far are kept for the pages that show the lists. A
 * logout cancels the sync for the user it was started for.
 */
public class CloudLoadCallback {

    /** A page waiting on a cloud sync. */
    public interface CloudLoadListener {
        /** The sync started. */
        default void onStart() {
        }

        /** The sync ended; success tells whether the lists came. */
        default void onFinish(boolean success) {
        }

        /** The sync was cancelled by a logout. */
        default void onCancel() {
        }

        /** The songs of one more list were fetched. */
        default void onNewListGot() {
        }

        /** The sync ended with the lists in. */
        default void onSuccess() {
        }

        /** The sync failed; needExit when no user is logged in any more. */
        default void onFailure(boolean needExit) {
        }
    }

    private static final int TYPE_SYNC = 0;

    private static final CloudLoadCallback instance = new CloudLoadCallback();

    /** Track counts of the lists fetched by the running sync, by local playlist id. */
    public static final Map<Integer, Integer> pendingCounts = new ConcurrentHashMap<>();

    /** A list was fetched since the pages last reloaded theirs. */
    public static volatile boolean busy;

    private static volatile boolean favSyncing;

    private static final List<CloudLoadListener> listeners = new ArrayList<>();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;

    public static CloudLoadCallback getInstance() {
        return instance;
    }

    /** Starts a sync for the logged-in user and tells the listener how it goes. */
    public static void load(CloudLoadListener listener) {
        load(listener, true);
    }

    /**
     * Starts a sync for the logged-in user (with needCoverUpdate as the thread takes it) unless
     * one runs; the listener hears that sync either way.
     */
    public static void load(CloudLoadListener listener, boolean needCoverUpdate) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
        if (!CloudSyncThread.isRunning) {
            CloudTaskDispatcher.getInstance().dispatch(TYPE_SYNC, new CloudSyncThread(true, needCoverUpdate));
        }
    }

    /** After a login the user's lists are synced anew. */
    public static void handleLogin(Context context) {
        instance.cancelled = false;
        load(null, true);
    }

    public static boolean isLoading() {
        return CloudSyncThread.isRunning;
    }

    public static boolean isFavSyncing() {
        return favSyncing;
    }

    /** Whether a list was fetched since the last reload; asking clears it. */
    public static boolean needsReload() {
        boolean reload = busy;
        busy = false;
        return reload;
    }

    /** The track count of a list that the running sync fetched, else 0. */
    public static int getTrackCount(int playlistId) {
        Integer count = pendingCounts.get(playlistId);
        return count == null ? 0 : count;
    }

    public static int getLoadedCount(int playlistId) {
        return getTrackCount(playlistId);
    }

    /** Whether the sync made for this user is to stop: the user logged out or another logged in. */
    public boolean isCancelled(long userId) {
        return cancelled || userId != UserVipHelper.getLoginUserId();
    }

    /** A sync begins: the listeners hear it. */
    public void prepare() {
        for (CloudLoadListener listener : snapshot(false)) {
            post(listener, 0, false);
        }
    }

    /** A sync for the pages begins: the counts of an earlier one go. */
    public static void reset() {
        pendingCounts.clear();
        busy = false;
    }

    /** The cloud lists without those that the user deleted here and the cloud has not heard of yet. */
    public List<Playlist> filterPlaylists(List<Playlist> playlists) {
        List<Playlist> result = new ArrayList<>();
        if (playlists == null) {
            return result;
        }
        Set<Integer> deleted = PlaylistStatusDao.getPendingServerListIds(5);
        for (Playlist playlist : playlists) {
            if (playlist != null && !deleted.contains(playlist.getPosition())) {
                result.add(playlist);
            }
        }
        return result;
    }

    /** On logout: the running sync stops, its counts go and the waiting pages hear of the cancel. */
    public void clear() {
        cancelled = true;
        favSyncing = false;
        reset();
        for (CloudLoadListener listener : snapshot(true)) {
            post(listener, 3, false);
        }
    }

    public static void setFavSyncing(boolean syncing) {
        favSyncing = syncing;
        sendFavState();
    }

    /** The favourites list was synced: the pages that show it read it again. */
    public static void refreshFavorite() {
        favSyncing = false;
        sendFavState();
    }

    private static void sendFavState() {
        Intent intent = new Intent("com.zaltatro.viper.mymusic.fav.cloudsycing");
        intent.putExtra("KEY_SYNCING", favSyncing);
        intent.putExtra("KEY_SYNCING_REAL", CloudSyncThread.isRunning);
        BroadcastUtils.send(intent);
    }

    /** The songs of one more list were fetched. */
    public static void onPlaylistReady() {
        BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_playlist_updateed"));
        for (CloudLoadListener listener : snapshot(false)) {
            post(listener, 1, false);
        }
    }

    /** The sync ended: each waiting page hears the outcome once. */
    public static void onFinished(boolean success) {
        CloudPlaylistSync.getInstance().onSyncFinished(success);
        for (CloudLoadListener listener : snapshot(true)) {
            post(listener, 2, success);
        }
    }

    /**
     * Keeps a cloud list's tracks as the songs of the local list: new tracks are added (their
     * songs first, where the song table lacks them), moved ones updated and the ones gone from
     * the cloud removed; songs only on this device stay.
     */
    public static void saveTracks(Context context, int playlistId, TrackBatch batch) {
        if (batch == null || batch.getTracks() == null) {
            return;
        }
        List<KGPlaylistMusic> cloudSongs = new ArrayList<>();
        for (MusicTrackInfo track : batch.getTracks()) {
            cloudSongs.add(new KGPlaylistMusic(track, track.getSourcePath()));
        }
        HashMap<String, Long> songIds = SongDao.findIdsByPlaylistHash(cloudSongs);
        List<KGPlaylistMusic> newSongs = new ArrayList<>();
        for (KGPlaylistMusic song : cloudSongs) {
            if (songIds == null || !songIds.containsKey(song.getHashValue())) {
                newSongs.add(song);
            }
        }
        if (!newSongs.isEmpty()) {
            SongDao.insertPlaylistMusics(newSongs);
            songIds = SongDao.findIdsByPlaylistHash(cloudSongs);
        }
        Map<Integer, KGPlaylistMusic> localByCloudId = new HashMap<>();
        List<KGPlaylistMusic> localSongs = PlaylistSongDao.getPlaylistSongs(playlistId, null);
        if (localSongs != null) {
            for (KGPlaylistMusic song : localSongs) {
                if (song != null && song.getIsLocalMusic() < 1) {
                    localByCloudId.put(song.getCloudFid(), song);
                }
            }
        }
        List<KGPlaylistMusic> inserts = new ArrayList<>();
        List<KGPlaylistMusic> updates = new ArrayList<>();
        Set<Integer> cloudIds = new HashSet<>();
        for (KGPlaylistMusic song : cloudSongs) {
            Long songId = songIds == null ? null : songIds.get(song.getHashValue());
            if (songId == null) {
                continue;
            }
            song.setSongId(songId.intValue());
            song.setPlaylistId(playlistId);
            cloudIds.add(song.getCloudFid());
            KGPlaylistMusic local = localByCloudId.get(song.getCloudFid());
            if (local == null) {
                inserts.add(song);
            } else if (local.getSongId() != song.getSongId() || local.getOrderWeight() != song.getOrderWeight()) {
                updates.add(song);
            }
        }
        List<KGPlaylistMusic> deletes = new ArrayList<>();
        for (Map.Entry<Integer, KGPlaylistMusic> entry : localByCloudId.entrySet()) {
            if (!cloudIds.contains(entry.getKey())) {
                deletes.add(entry.getValue());
            }
        }
        PlaylistSongDao.syncPlaylistSongs(playlistId, inserts, updates, deletes);
    }

    private static List<CloudLoadListener> snapshot(boolean remove) {
        synchronized (listeners) {
            List<CloudLoadListener> copy = new ArrayList<>(listeners);
            if (remove) {
                listeners.clear();
            }
            return copy;
        }
    }

    /** Hands an event to a listener on the main thread: 0 start, 1 new list, 2 end, 3 cancel. */
    private static void post(final CloudLoadListener listener, final int event, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        listener.onStart();
                        break;
                    case 1:
                        listener.onNewListGot();
                        break;
                    case 2:
                        listener.onFinish(success);
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(UserVipHelper.getLoginUserId() <= 0);
                        }
                        break;
                    default:
                        listener.onCancel();
                        break;
                }
            }
        });
    }
}
