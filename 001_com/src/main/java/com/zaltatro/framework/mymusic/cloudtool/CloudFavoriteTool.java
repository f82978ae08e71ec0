package com.zaltatro.framework.mymusic.cloudtool;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds songs to and removes them from a playlist: the rows go into the playlist tables at once,
 * and for a cloud playlist (list type 2) of the signed-in user the added tracks are then sent
 * through CloudModifySongTask, and the removed ones in a delete_songs request.
 */
public class CloudFavoriteTool {
    private static final String TAG = "CloudFavoriteTool";

    /** The most songs one playlist holds. */
    public static final int MAX_SONGS_PER_PLAYLIST = 1000;

    /** True while an add or remove runs; playlist refresh notifications are dropped meanwhile. */
    public static volatile boolean isBusy;

    private static CloudFavoriteTool instance;

    private static int busyCount;

    private static synchronized void beginBusy() {
        busyCount++;
        isBusy = true;
    }

    private static synchronized void endBusy() {
        isBusy = --busyCount > 0;
    }

    private final Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    private CloudFavoriteTool() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public static synchronized CloudFavoriteTool getInstance() {
        if (instance == null) {
            instance = new CloudFavoriteTool();
        }
        return instance;
    }

    /** No new playlist operation starts while another one runs. */
    public static boolean isOperationAllowed() {
        return !isBusy;
    }

    public static boolean isPlaylistFull(Context context, int songCount) {
        return songCount >= MAX_SONGS_PER_PLAYLIST;
    }

    /**
     * False when there is no playlist or nothing to add, or when the songs would not fit; with
     * showTip the user is told that the playlist is full.
     */
    public static boolean canAddToPlaylist(Playlist playlist, List<? extends KGMusic> songs, boolean showTip) {
        if (playlist == null || songs == null || songs.isEmpty()) {
            return false;
        }
        int count = PlaylistSongDao.countSongs(playlist.getPlaylistId());
        if (isPlaylistFull(KGCommonApplication.getContext(), count + songs.size() - 1)) {
            if (showTip) {
                KGCommonApplication.showMsg(KGCommonApplication.getContext().getString(R.string.fav_error_songsisfull));
            }
            return false;
        }
        return true;
    }

    /** Gives a song without a database id the id of its row in the songs table. */
    public static void fixSongId(Playlist playlist, KGMusic music, String reason) {
        if (music == null || music.getId() > 0) {
            return;
        }
        long id = SongDao.insertMusic(music);
        if (id > 0) {
            music.setId(id);
        }
        DebugLog.log(TAG, "fixSongId " + reason + ": " + id + " in "
                + (playlist == null ? -1 : playlist.getPlaylistId()));
    }

    public static void fixSongId(Playlist playlist, KGSong song, String reason) {
        if (song == null || song.getId() > 0) {
            return;
        }
        KGMusic music = KGMusic.fromSong(song);
        fixSongId(playlist, music, reason);
        if (music.getId() > 0) {
            song.setId(music.getId());
        }
    }

    /**
     * Removes the songs with these song ids from the playlist's cloud copy and returns whether the
     * cloud took the delete; a playlist without a cloud copy has nothing to tell it. The caller
     * deletes the local rows when this returns true; a playlist that no longer exists returns false.
     */
    public static boolean addSongs(Context context, long[] songIds, int playlistId) {
        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
        if (playlist == null || songIds == null || isBusy) {
            return false;
        }
        return !isCloudPlaylist(playlist) || deleteFromCloud(playlist, cloudFileIds(playlistId, songIds));
    }

    public void addToPlaylist(boolean upload, List<? extends KGMusic> songs, Playlist playlist,
            boolean addMode, boolean collectFlag, String tipText, String source, boolean newPlaylist,
            FeeCallback feeCallback) {
        addToPlaylist(upload, songs, playlist,
                new CloudMusicModel(addMode, collectFlag, tipText, source, newPlaylist), feeCallback);
    }

    /**
     * As above, with the page the songs were downloaded from (sourcePath, a text) as the model's
     * source name. Typed Object so that a null last argument still picks the FeeCallback form.
     */
    public void addToPlaylist(boolean upload, List<? extends KGMusic> songs, Playlist playlist,
            boolean addMode, boolean collectFlag, String tipText, String source, boolean newPlaylist,
            Object sourcePath) {
        CloudMusicModel model = new CloudMusicModel(addMode, collectFlag, tipText, source, newPlaylist);
        model.setSourceName(sourcePath != null ? sourcePath.toString() : null);
        addToPlaylist(upload, songs, playlist, model, null);
    }

    public void addToPlaylist(List<? extends KGMusic> songs, Playlist playlist, CloudMusicModel model) {
        addToPlaylist(true, songs, playlist, model, null);
    }

    /** Adds the songs on the worker thread; the tip shows on the main thread afterwards. */
    public void addToPlaylist(final boolean upload, final List<? extends KGMusic> songs,
            final Playlist playlist, final CloudMusicModel model, FeeCallback feeCallback) {
        if (songs == null || songs.isEmpty() || playlist == null) {
            return;
        }
        final List<KGMusic> copy = new ArrayList<KGMusic>(songs);
        worker.post(new Runnable() {
            @Override
            public void run() {
                final int added = insertSongs(upload, copy, playlist, model);
                if (model != null && model.isHideTip()) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showAddTip(added, model);
                    }
                });
            }
        });
    }

    /** Creates the playlist first when it has no row yet, then adds the songs to it. */
    public void favoriteSongs(final List<? extends KGMusic> songs, final Playlist playlist,
            final CloudMusicModel model, Activity activity, final FeeCallback feeCallback) {
        if (playlist == null) {
            return;
        }
        if (playlist.getPlaylistId() <= 0) {
            if (playlist.getListType() == 0) {
                playlist.setListType(UserVipHelper.getLoginUserId() != 0 ? 2 : 1);
            }
            long id = KGPlayListDao.insertPlaylistRow(playlist, true);
            if (id <= 0) {
                return;
            }
            playlist.setPlaylistId((int) id);
            if (model != null) {
                model.setNewPlaylist(true);
            }
        }
        if (songs != null && !songs.isEmpty()) {
            addToPlaylist(true, songs, playlist, model, feeCallback);
        }
    }

    /** Adds the songs at once, on the calling thread; true when at least one row was added. */
    public boolean addToFavorite(Context context, Playlist playlist, List<? extends KGMusic> songs) {
        if (playlist == null || songs == null || songs.isEmpty()) {
            return false;
        }
        return insertSongs(true, new ArrayList<KGMusic>(songs), playlist, null) > 0;
    }

    public boolean removeFromPlaylist(Context context, List<?> songs, int playlistId, boolean upload) {
        return removeFromPlaylist(context, songs, playlistId, upload, false, null);
    }

    /**
     * Deletes the songs (KGPlaylistMusic, KGMusic or KGSong) from the playlist by hash. True when
     * at least one row went. The page that asked (source) and whether the user did it show in
     * the log.
     */
    public boolean removeFromPlaylist(Context context, List<?> songs, int playlistId, boolean upload,
            boolean byUser, String source) {
        if (songs == null || songs.isEmpty()) {
            return false;
        }
        List<String> hashes = new ArrayList<String>();
        for (Object song : songs) {
            String hash = hashOf(song);
            if (!TextUtils.isEmpty(hash)) {
                hashes.add(hash);
            }
        }
        if (hashes.isEmpty()) {
            return false;
        }
        long[] songIds = new long[hashes.size()];
        for (int i = 0; i < songIds.length; i++) {
            KGPlaylistMusic row = PlaylistSongDao.findByHash(playlistId, hashes.get(i));
            songIds[i] = row == null ? -1 : row.getSongId();
        }
        int[] fileIds = cloudFileIds(playlistId, songIds);
        int rows;
        beginBusy();
        try {
            rows = PlaylistSongDao.deleteByHashes(playlistId, hashes.toArray(new String[hashes.size()]));
        } finally {
            endBusy();
        }
        DebugLog.log(TAG, "removed " + rows + " from " + playlistId + " (" + source + ", by user: " + byUser + ")");
        if (rows > 0 && upload) {
            requestCloudDelete(KGPlayListDao.getPlaylistById(playlistId), fileIds);
        }
        return rows > 0;
    }

    /** Asks with the given message, then removes the songs from the playlist. */
    public void removeMusics(final Context context, final List<?> songs, final int playlistId, String message) {
        confirm(context, message, new Runnable() {
            @Override
            public void run() {
                removeFromPlaylist(context, songs, playlistId, true, true, null);
            }
        });
    }

    /** Asks (with a default question for an empty message), then deletes the songs by id. */
    public void deleteSongs(final Context context, final long[] songIds, final int playlistId,
            String message, final boolean upload) {
        if (songIds == null || songIds.length == 0) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.dialog_delete_edit_title, songIds.length,
                    playlistName(playlistId));
        }
        confirm(context, message, new Runnable() {
            @Override
            public void run() {
                int[] fileIds = cloudFileIds(playlistId, songIds);
                int rows = PlaylistSongDao.deleteSongsByIds(playlistId, songIds);
                if (rows > 0 && upload) {
                    requestCloudDelete(KGPlayListDao.getPlaylistById(playlistId), fileIds);
                }
            }
        });
    }

    /**
     * Stores the order of newList: the song at position i gets order weight i + 1. Songs of
     * oldList that newList no longer holds are left as they are.
     */
    public void updateSort(final Context context, List<? extends KGMusic> newList,
            List<? extends KGMusic> oldList, final Playlist playlist) {
        if (newList == null || playlist == null) {
            return;
        }
        final List<KGPlaylistMusic> sorted = new ArrayList<KGPlaylistMusic>(newList.size());
        for (int i = 0; i < newList.size(); i++) {
            KGMusic music = newList.get(i);
            KGPlaylistMusic row = new KGPlaylistMusic(music, null);
            row.setPlaylistId(playlist.getPlaylistId());
            row.setSongId(music.getId());
            row.setMixId(music.getMixId());
            row.setOrderWeight(i);
            sorted.add(row);
        }
        worker.post(new Runnable() {
            @Override
            public void run() {
                PlaylistSongDao.updateOrderWeights(1, sorted);
                requestCloudSync(context, playlist);
            }
        });
    }

    /** Drops the operations not yet started. */
    public void cancel() {
        worker.removeCallbacksAndMessages(null);
    }

    private int insertSongs(boolean upload, List<KGMusic> songs, Playlist playlist, CloudMusicModel model) {
        int playlistId = playlist.getPlaylistId();
        String source = model == null ? null : model.getSource();
        List<KGPlaylistMusic> added = new ArrayList<KGPlaylistMusic>();
        beginBusy();
        try {
            int weight = PlaylistSongDao.getMaxOrderWeight(playlistId);
            for (KGMusic music : songs) {
                if (music == null || !TextUtils.isEmpty(music.getHashValue())
                        && PlaylistSongDao.findByHash(playlistId, music.getHashValue()) != null) {
                    continue;
                }
                long songId = SongDao.insertMusic(music);
                if (songId <= 0 || PlaylistSongDao.existsSong(playlistId, songId)) {
                    continue;
                }
                music.setId(songId);
                ContentValues values = PlaylistSongDao.buildSongValues(playlistId, songId, 0, ++weight);
                values.put("mix_id", music.getMixId());
                values.put("addtime", System.currentTimeMillis());
                if (KGCommonApplication.getContext().getContentResolver()
                        .insert(PlaylistSongTable.playlistSongTagUri, values) == null) {
                    continue;
                }
                KGPlaylistMusic row = new KGPlaylistMusic(music, source);
                row.setPlaylistId(playlistId);
                row.setSongId((int) songId);
                row.setOrderWeight(weight);
                row.setMusic(music);
                added.add(row);
            }
        } finally {
            endBusy();
        }
        if (upload && !added.isEmpty() && isCloudPlaylist(playlist)) {
            new CloudModifySongTask(playlist, KGCommonApplication.getContext(), added).run();
        }
        return added.size();
    }

    private void showAddTip(int added, CloudMusicModel model) {
        Context context = KGCommonApplication.getContext();
        if (added <= 0) {
            return;
        }
        if (model != null && !TextUtils.isEmpty(model.getTipText())) {
            KGCommonApplication.showMsg(model.getTipText());
        } else {
            KGCommonApplication.showMsg(context.getString(R.string.kg_tip_added_to_playlist_success));
        }
    }

    private static boolean isCloudPlaylist(Playlist playlist) {
        return playlist != null && playlist.getListType() == 2 && UserVipHelper.getLoginUserId() != 0;
    }

    /** Sends the playlist's current songs to its cloud copy on the worker thread. */
    private static void requestCloudSync(final Context context, final Playlist playlist) {
        if (!isCloudPlaylist(playlist)) {
            return;
        }
        getInstance().worker.post(new Runnable() {
            @Override
            public void run() {
                List<KGPlaylistMusic> songs = PlaylistSongDao.loadPlaylistSongs(playlist.getPlaylistId(), false, TAG);
                new CloudModifySongTask(playlist, context, songs).run();
            }
        });
    }

    /** The cloud file ids of the songs in the playlist, read before their rows go. */
    private static int[] cloudFileIds(int playlistId, long[] songIds) {
        int[] fileIds = new int[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            fileIds[i] = PlaylistSongDao.getCloudFid(songIds[i], playlistId);
        }
        return fileIds;
    }

    /** Tells the playlist's cloud copy of the deletion on the worker thread. */
    private static void requestCloudDelete(final Playlist playlist, final int[] fileIds) {
        if (!isCloudPlaylist(playlist)) {
            return;
        }
        getInstance().worker.post(new Runnable() {
            @Override
            public void run() {
                deleteFromCloud(playlist, fileIds);
            }
        });
    }

    /**
     * Sends one delete_songs request for the files with these cloud file ids (those without one,
     * never uploaded, are left out); true when the reply has status 1.
     */
    private static boolean deleteFromCloud(final Playlist playlist, int[] fileIds) {
        final JSONArray files = new JSONArray();
        for (int fileId : fileIds) {
            if (fileId > 0) {
                files.put(fileId);
            }
        }
        if (files.length() == 0) {
            return true;
        }
        CloudRequest request = new CloudRequest() {
            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("listid", playlist.getPosition());
                    json.put("list_ver", playlist.getFlag());
                    json.put("type", playlist.getMediaType());
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < files.length(); i++) {
                        data.put(new JSONObject().put("fileid", files.getInt(i)));
                    }
                    json.put("data", data);
                    return new ByteArrayEntity(RequestEncryptor.encrypt(json.toString(), "UTF-8",
                            getEncryptKey(), getEncryptIv()));
                } catch (Exception e) {
                    DebugLog.log(TAG, "delete body: " + e);
                    return null;
                }
            }

            @Override
            public String getUrl() {
                return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlDeleteSongsV4);
            }

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getRequestModuleName() {
                return "CloudMusic";
            }
        };
        DecryptingRequest<boolean[]> response = new DecryptingRequest<boolean[]>(request.getEncryptKey(), request.getEncryptIv()) {
            @Override
            public void getResponseData(boolean[] done) {
                try {
                    done[0] = responseText != null && new JSONObject(responseText).optInt("status") == 1;
                } catch (Exception e) {
                    DebugLog.log(TAG, "delete reply: " + e);
                }
            }

            @Override
            public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
            }

            @Override
            public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
            }

            @Override
            public ResponseTypeChecker.ResponseChecker getResponseType() {
                return ResponseTypeChecker.ResponseChecker.jsonChecker;
            }
        };
        boolean[] done = new boolean[1];
        try {
            RequestExecutor2.create().execute(request, response);
            response.getResponseData(done);
        } catch (Exception e) {
            DebugLog.log(TAG, "cloud delete failed: " + e);
        }
        return done[0];
    }

    private static String playlistName(int playlistId) {
        Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
        return playlist == null ? "" : playlist.getName();
    }

    private static String hashOf(Object song) {
        if (song instanceof KGPlaylistMusic) {
            return ((KGPlaylistMusic) song).getHashValue();
        } else if (song instanceof KGMusic) {
            return ((KGMusic) song).getHashValue();
        } else if (song instanceof KGSong) {
            return ((KGSong) song).getHashValue();
        }
        return null;
    }

    private static void confirm(Context context, String message, final Runnable onConfirm) {
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setTitleVisible(false);
        dialog.setMessage(message);
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                getInstance().worker.post(onConfirm);
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
