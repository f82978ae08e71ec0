/*
 * Keeps playlists and favorites in step between the local database and the cloud, and is used as a
 * single shared instance. For most operations the local database change happens first; then, for
 * list type 2 only, a task goes to CloudTaskDispatcher, and an intent is broadcast so listeners
 * can refresh. Results are shown as toasts through a handler on the main looper, so callers on any
 * thread can report them. The class also holds a static queue of pending favorite strings, a
 * single playlist-limit dialog, a one-time merge of local playlists after login, and builders for
 * request header maps.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloud.CloudPlaylistInfo;
import com.zaltatro.framework.mymusic.cloud.PlaylistListRequest;
import com.zaltatro.framework.mymusic.cloud.SortedPlaylistGroup;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask.SelectionMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudPlaylistManager
{
    /**
     * Bound to the application's main looper at construction, so sendToastMessage can be called
     * from a worker thread and the toast still runs on the main thread.
     */
    private ToastHandler handler = new ToastHandler(
            KGCommonApplication.getContext().getMainLooper());
    /**
     * Handles only messages whose what is 1; obj carries the toast text and arg1 the icon drawable
     * resource id; other codes are ignored.
     */
    private class ToastHandler extends Handler {

        public ToastHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String name = (String) msg.obj;
                String my_fav_playlist_Name = KGCommonApplication
                        .getContext().getString(R.string.kg_navigation_my_fav);
                // No toast is shown when the text is null, empty, or equal to the string resource
                // kg_navigation_my_fav. Any other text gets a short icon toast.
                if (name == null || name.equals("") || name.equals(my_fav_playlist_Name)) {

                } else {
                    CustomToast.showIconToast(KGCommonApplication.getContext(),
                            msg.arg1, name,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly built instance
     * to another thread.
     */
    private static volatile CloudPlaylistManager instance;
    /**
     * The reference is never reassigned, and both accessors lock on this list itself, so adds and
     * drains from different threads do not interleave.
     */
    private static List<String> pendingFavorites = new ArrayList<String>();
    /**
     * Set when a sync after login is queued and cleared once that sync attempt has run.
     */
    public static volatile boolean pendingSync;

    /**
     * Lazy double-checked init: the unlocked null test skips locking once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static CloudPlaylistManager getInstance()
    {
        if (instance == null) {
            synchronized (CloudPlaylistManager.class) {
                if (instance == null) {
                    instance = new CloudPlaylistManager();
                }
            }
        }
        return instance;
    }

    private CloudPlaylistManager()
    {
    }

    /**
     * Appends without checking for duplicates, so registering the same string twice queues it
     * twice until the next takePendingFavorites.
     */
    public static void registerPlaylistToFav(String playlistList)
    {
        synchronized (pendingFavorites) {
            if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "registerPlaylistToFav " + playlistList);
            }
            pendingFavorites.add(playlistList);
        }
    }

    /**
     * Drains the queue atomically under the list's lock: the returned list keeps insertion order,
     * and the shared queue is left empty. When nothing is queued it returns a new empty list,
     * never null.
     */
    public static List<String> takePendingFavorites()
    {
        synchronized (pendingFavorites) {
            final List<String> favorites = new ArrayList<String>();
            // Each element is removed through the iterator as it is copied, which is allowed
            // during iteration, and the lock keeps registerPlaylistToFav from adding midway.
            for (Iterator<String> it = pendingFavorites.iterator(); it.hasNext();) {
                final String s = it.next();
                it.remove();
                favorites.add(s);
            }
            return favorites;
        }
    }

    /**
     * deletePlaylistLocally runs for every list type, but the cloud task (dispatch code 5, keyed
     * by playlist id) is sent only for list type 2. The success broadcast is sent in every case.
     */
    public void addNetFavorite(final Playlist playlist) {
        final CloudRenamePlaylistTask localTask = new CloudRenamePlaylistTask(playlist);
        localTask.deletePlaylistLocally();

        if (playlist.getListType() == 2) {
            final CloudTaskDispatcher dispatcher = CloudTaskDispatcher.getInstance();
            dispatcher.dispatch(5, playlist.getPlaylistId(), localTask);
        }
        BroadcastUtils.send(new Intent("com.zaltatro.viper.add_net_fav_success"));
    }

    /**
     * Batch form: the whole list is added to a single sort task, and it is dispatched with code 4
     * only when listType is 2. The broadcast is sent unconditionally, as in addNetFavorite.
     */
    public void addNetFavorites(final int listType, final ArrayList<Playlist> playlists) {
        final CloudPlaylistSortTask task = new CloudPlaylistSortTask(listType);
        task.addPlaylists(playlists);
        if (listType == 2) {
            CloudTaskDispatcher.getInstance().dispatch(4, task);
        }
        BroadcastUtils.send(new Intent("com.zaltatro.viper.add_net_fav_success"));
    }

    /**
     * Three outcomes: a result of type 144 gives its cloud entries converted one by one with
     * toPlaylist; status 30227 or 409 gives an empty list; anything else, including a null result,
     * gives null. Callers can therefore tell an empty answer from an unusable one.
     */
    public static ArrayList<Playlist> fetchPlaylists(final long user_id) {
        final SortedPlaylistGroup dd = new PlaylistListRequest(user_id, 2).getResult();
        ArrayList<Playlist> list;
        if (dd != null && dd.getType() == 144) {
            list = new ArrayList<Playlist>();
            final ArrayList<CloudPlaylistInfo> cloudList = dd.getPlaylists();
            for (int j = 0; j < cloudList.size(); ++j) {
                final CloudPlaylistInfo ci = cloudList.get(j);
                list.add(ci.toPlaylist());
            }
        }
        else if (dd != null && (dd.getStatus() == 30227 || dd.getStatus() == 409)) {
            list = new ArrayList<Playlist>(0);
        }
        else {
            list = null;
        }
        return list;
    }

    /**
     * Type 1 swaps in the album success and failure texts; every other type keeps the playlist
     * texts. The actual work is done by cancelFavoritePlaylist.
     */
    public boolean cancelFavorite(final Context context, final int id, final int type) {
        String successText = context.getString(R.string.kg_tip_cancelplaylist_success);
        String failText = context.getString(R.string.kg_tip_cancelplaylist_fail);

        if (type == 1) {
            successText = context.getString(R.string.kg_tip_cancelalbum_success);
            failText = context.getString(R.string.kg_tip_cancelalbum_fail);
        }

        return cancelFavoritePlaylist(context, id, successText, failText);
    }

    /**
     * An id with no local row gives a failure toast and false. Otherwise the database delete runs
     * first, and for list type 2 the cloud delete (code 3) is dispatched whether or not the local
     * delete succeeded. The return value and the toast reflect only the local result.
     */
    public boolean cancelFavoritePlaylist(final Context context, final int playlistId, final String successText, final String failText) {
        final Playlist playList = KGPlayListDao.getPlaylistById(playlistId);

        if (playList != null) {
            final CloudDeletePlaylistTask task = new CloudDeletePlaylistTask(playList);
            final boolean result_localDelete = task.deleteFromDatabase();

            if (playList.getListType() == 2) {
                CloudTaskDispatcher.getInstance().dispatch(3, playList.getPlaylistId(), task);
            }

            if (result_localDelete) {
                // The is_delete extra lets receivers of the shared add_net_fav_success action tell
                // a removal from an addition.
                final Intent intent = new Intent("com.zaltatro.viper.add_net_fav_success");
                intent.putExtra("is_delete", true);
                BroadcastUtils.send(intent);
                sendToastMessage(successText, R.drawable.common_toast_succeed);
            } else {
                sendToastMessage(failText, R.drawable.common_toast_fail);
            }

            return result_localDelete;
        } else {
            sendToastMessage(failText, R.drawable.common_toast_fail);
        }

        return false;
    }

    /**
     * Builds a fresh playlist from the album arguments: trackCount fills the recommend type, song
     * count and collect count; albumId goes through setCreateTime; play mode 2 and media type 1
     * are set. It then saves all the given songs through favoriteSongs, with the collect flag set
     * and the album type name.
     */
    private void favoriteAlbumMusic(final String fullName, final int albumId,
            final String name, final int trackCount, final Activity activity,
            final List<KGMusic> musicList,
            final FeeCallback feeCallback) {
        final Playlist playlist = new Playlist();
        playlist.setName(name);
        playlist.setPlayMode(2);
        playlist.setRecommendType(trackCount);
        playlist.setSongCount(trackCount);
        playlist.setCollectCount(trackCount);
        playlist.setIntroduction(fullName);
        playlist.setCreateTime(albumId);
        playlist.setMediaType(1);

        final CloudMusicModel model = new CloudMusicModel();
        model.setTipText(activity.getString(R.string.kg_collect_album_playlist_success));
        model.setCollectFlag(true);
        model.setExtra(null);
        model.setSelectionMode(SelectionMode.ALl);
        model.setTypeName("专辑");
        CloudFavoriteTool.getInstance().favoriteSongs(musicList, playlist, model, activity,
                feeCallback);
    }

    /**
     * Ids are checked twice: songs with a global id of 0 or below get fixSongId before conversion,
     * and the converted music gets it again after, each pass tagged with its own label. The
     * playlist built here serves only those fixSongId calls; favoriteAlbumMusic builds a separate
     * Playlist with the same fields for the save.
     */
    public void favoriteAlbumSongs(final String fullName, final int albumId,
            final String name, final int trackCount,
            final Activity activity, final List<KGSong> songList, final FeeCallback feeCallback) {
        final Playlist playlist = new Playlist();

        playlist.setName(name);
        playlist.setPlayMode(2);
        playlist.setRecommendType(trackCount);
        playlist.setSongCount(trackCount);
        playlist.setCollectCount(trackCount);
        playlist.setIntroduction(fullName);
        playlist.setCreateTime(albumId);
        playlist.setMediaType(1);

        if (songList != null) {
            for (KGSong kgSong : songList) {
                if ((kgSong != null) && kgSong.getGlobalId() <= 0) {
                    CloudFavoriteTool.fixSongId(playlist, kgSong,
                            "favoriteorUnFavPlayListByAlbumKgSong fromKGSongs before");
                }
            }
        }

        final List<KGMusic> musicList = KGMusic.fromSongs(songList);

        if (musicList != null) {
            for (KGMusic kgMusic : musicList) {
                if ((kgMusic != null) && kgMusic.getGlobalId() <= 0) {
                    CloudFavoriteTool.fixSongId(playlist, kgMusic,
                            "favoriteorUnFavPlayListByAlbumKgSong after fromKGSongs");
                }
            }
        }
        favoriteAlbumMusic(fullName, albumId, name, trackCount,
                activity, musicList, feeCallback);
    }

    public void favoritePlaylist(final Playlist playlist, final Activity activity,
            final List<? extends KGMusic> musicList, final FeeCallback feeCallback) {
        // When the limit is reached, checkPlaylistLimit has already shown its dialog, so this just
        // returns with nothing saved.
        if (!checkPlaylistLimit(activity)) {
            return;
        }
        // Media type 1 is what separates a favorited playlist from addMusicToPlaylist, which sets
        // 0 before the same addToPlaylist call.
        playlist.setMediaType(1);
        final CloudMusicModel model = new CloudMusicModel(false, true, activity.getString(R.string.kg_collect_playlist_success2), null, true);
        model.setSelectionMode(SelectionMode.ALl);
        model.setTypeName("歌单");
        CloudFavoriteTool.getInstance().addToPlaylist(true, musicList, playlist, model, feeCallback);
    }

    public void addMusicToPlaylist(final Playlist playlist, final Activity activity,
            final CloudMusicModel playlistModel, final List<? extends KGMusic> musicList,
            final FeeCallback feeCallback) {
        // Media type 0, unlike addMusicToPlaylistAsDefault and favoritePlaylist, which both set 1;
        // otherwise the call is the same.
        playlist.setMediaType(0);
        CloudFavoriteTool.getInstance().addToPlaylist(true, musicList, playlist, playlistModel, feeCallback);

    }

    public void addMusicToPlaylistAsDefault(final Playlist playlist, final Activity activity,
            final CloudMusicModel playlistModel, final List<? extends KGMusic> musicList, final FeeCallback feeCallback) {
        playlist.setMediaType(1);
        CloudFavoriteTool.getInstance().addToPlaylist(true, musicList, playlist, playlistModel, feeCallback);
    }

    public void createPlaylistAndAddMusic(final Activity activity, final List<? extends KGMusic
            > list, final String playlistName, final String tipText, final CloudMusicModel playListModel, final FeeCallback feeCallback) {
        // The new playlist gets only its name. The caller's model is changed in place (collect
        // flag set, tip text replaced) before favoriteSongs reads it.
        final Playlist playlist = new Playlist();
        playlist.setName(playlistName);
        playListModel.setCollectFlag(true);
        playListModel.setTipText(tipText);
        CloudFavoriteTool.getInstance().favoriteSongs(list, playlist, playListModel, activity, feeCallback);
    }

    public void createPlaylistWithSource(final Activity activity, final List<? extends KGMusic
            > list, final String playlistName, final String tipText, final CloudMusicModel playListModel, final String source, final FeeCallback feeCallback) {
        final Playlist playlist = new Playlist();
        playlist.setName(playlistName);
        // Same as createPlaylistAndAddMusic, except the source string is also stored as the
        // playlist's icon URL template.
        playlist.setIconUrlTemplate(source);
        playListModel.setCollectFlag(true);
        playListModel.setTipText(tipText);
        CloudFavoriteTool.getInstance().favoriteSongs(list, playlist, playListModel, activity, feeCallback);
    }
    /**
     * Holds at most one limit dialog: a new one is built only when none exists or the current one
     * is not showing, and the dismiss listener sets this back to null.
     */
    private MessageDialog dialog;

    /**
     * The count comes from a different query depending on login: logged-in users count type-2
     * favorite playlists, guests count cloud playlists. The limit triggers one below the
     * configured maximum; for example, with a max of 200 a count of 199 already returns false.
     * False is returned even when a dialog is already on screen and no new one is made.
     */
    public boolean checkPlaylistLimit(final Context context) {
        final int cloudFavoritePlaylistCount;
        if (UserVipHelper.getLoginUserId() != 0) {
            cloudFavoritePlaylistCount = KGPlayListDao.countPlaylistsWithFavorite(2, false);
        } else {
            cloudFavoritePlaylistCount = KGPlayListDao.countCloudPlaylists();
        }
        final int playlistMax = CommonSettingPrefs.getInstance().getCloudPlaylistMaxCount();
        DebugLog.debug("wwhCloudMax", "用户ID：" + UserVipHelper.getLoginUserId() + "当前歌单数: :" + cloudFavoritePlaylistCount + "--max :" + playlistMax);
        if (cloudFavoritePlaylistCount >= playlistMax - 1) {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new MessageDialog(context);
                dialog.setTitleVisible(false);
                dialog.setButtonMode(0);
                dialog.setNegativeText("知道了");
                dialog.setMessage("歌单数超过上限" + playlistMax + "，无法创建新歌单，请删除后再添加。");
                dialog.show();
                // The listener is attached after show(); clearing the field on dismiss is what
                // lets a later call build and show a fresh dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialogInterface) {
                        dialog = null;
                    }
                });
            }
            return false;
        }
        return true;
    }
    /**
     * 同步本地歌单
     */
    public boolean mergeLocalPlaylists(final Activity activity, final FeeCallback feeCallback) {
        // These counters enforce upload quotas only when sync is not enabled for the user. They
        // start from the songs and non-favorite playlists already on the cloud, so the quota
        // includes what was uploaded earlier.
        int total_song_upload_request_count = 0;
        int total_playlist_upload_request_count = 0;
        boolean needTips = false;
        boolean isVip = false;
        Playlist lfavPlaylist = null;
        try {
            final ArrayList<Playlist> localPlaylists = KGPlayListDao.getLocalPlaylists();
            final ArrayList<Playlist> netPlaylists = KGPlayListDao.getPlaylistsByType(2);

            final long user_id = UserVipHelper.getLoginUserId();

            // Without a logged-in user nothing is merged. The finally block still runs but skips
            // setting the merged flag, because the user id is not positive.
            if (user_id <= 0) {
                isVip = false;
                total_song_upload_request_count = 0;
                total_playlist_upload_request_count = 0;
                if (DebugLog.isEnabled()) {
                    DebugLog.error("playListMerger", "User is no login.");
                }
                return false;
            }
            // PlaylistMerger.isSyncEnabled decides whether the quota checks and counting below
            // apply at all; when it is true, every limit branch is skipped.
            isVip = PlaylistMerger.isSyncEnabled();

            if (!isVip) {
                total_song_upload_request_count = PlaylistMerger.sumSongCount(netPlaylists);
                total_playlist_upload_request_count = PlaylistMerger.countNonFavPlaylists(netPlaylists);
            }
            // For each local playlist, it first loads the songs not yet synced for this user. It
            // then either adds them to a cloud playlist with the same name or creates a new cloud
            // playlist for them.
            for (int i = 0; i < localPlaylists.size(); ++i) {
                Playlist localPlaylist = localPlaylists.get(i);
                final List<KGPlaylistMusic> localPlaylistSong = PlaylistSongDao.getSongsNotSyncedTo(localPlaylist.getPlaylistId(), user_id, "用户登录第一次同步");
                boolean isRepete = false;
                for (int j = 0; j < netPlaylists.size(); ++j) {
                    Playlist netPlaylist = netPlaylists.get(j);
                    // The name comparison is exact and case-sensitive, and the first match wins. A
                    // local playlist with a null name never matches, so it is always treated as
                    // new.
                    if (localPlaylist.getName() != null && localPlaylist.getName().equals(netPlaylist.getName())) {
                        // From here on, localPlaylist refers to the matching cloud playlist, so
                        // the setListType and upload below act on that object.
                        localPlaylist = netPlaylist;
                        isRepete = true;
                        break;
                    }
                }
                localPlaylist.setListType(2);
                if (DebugLog.isEnabled()) {
                    DebugLog.error("playListMerger", " localPlaylists:[" + localPlaylist.getName() + "," + isRepete + "," + user_id + "]");
                }
                if (!isVip) {
                    // Once the song quota is used up, the loop stops for all remaining playlists,
                    // not just this one; the favorites step after the loop checks the quota again.
                    if (!PlaylistMerger.canSyncSongs(total_song_upload_request_count, isVip)) {
                        break;
                    }
                    // Applies only to a new playlist that needs uploading. Below the playlist
                    // quota it is counted. At or past the quota, it is uploaded only if
                    // checkPlaylistLimit passes, and then it is not counted; otherwise it is
                    // skipped and the limit dialog may appear.
                    if (!isRepete && PlaylistMerger.needsUserUpdate(localPlaylist, localPlaylistSong, user_id)) {
                        if (!PlaylistMerger.canSyncPlaylists(total_playlist_upload_request_count, isVip)) {
                            if (!checkPlaylistLimit(activity)) {
                                continue;
                            }
                        } else {
                            ++total_playlist_upload_request_count;
                        }
                    }
                }
                // The choice is capped by the running song total. The counter then grows by the
                // number actually chosen, so later playlists get less of the quota.
                final List<KGMusic> songs = PlaylistMerger.chooseSyncMusics(localPlaylistSong, total_song_upload_request_count, isVip);
                if (!isVip) {
                    total_song_upload_request_count += songs.size();
                }
                // A new playlist is created in the cloud with all tips hidden, and needTips is set
                // whenever this upload is made, even if songs is empty.
                if (!isRepete) {
                    if (PlaylistMerger.needsUserUpdate(localPlaylist, localPlaylistSong, user_id)) {
                        final CloudMusicModel cloudMusicModel = new CloudMusicModel();
                        cloudMusicModel.setTipText("");
                        cloudMusicModel.setCollectFlag(false);
                        cloudMusicModel.setExtra(null);
                        cloudMusicModel.setHideTip(true);
                        cloudMusicModel.setLabel("用户登录第一次同步");
                        CloudFavoriteTool.getInstance().favoriteSongs(songs, localPlaylist, cloudMusicModel, activity, feeCallback);
                        needTips = true;
                    }
                }
                else if (songs.size() > 0) {
                    CloudFavoriteTool.getInstance().addToPlaylist(true, songs, localPlaylist, false, false, null, null, false, feeCallback);
                    needTips = true;
                }
            }
            // The playlist with id 1 is handled after the loop. If a type-2 playlist named with
            // kg_navigation_my_fav exists, the songs go into it; otherwise this local playlist
            // itself is uploaded.
            lfavPlaylist = KGPlayListDao.getPlaylistById(1L);
            if (lfavPlaylist != null) {
                final List<KGPlaylistMusic> localPlaylistSong2 = PlaylistSongDao.getSongsNotSyncedTo(lfavPlaylist.getPlaylistId(), user_id, "用户登录第一次同步");
                final Playlist myAllEx = KGPlayListDao.getPlaylistByName(activity.getString(R.string.kg_navigation_my_fav), 2);
                boolean hasFav = false;
                if (myAllEx != null) {
                    hasFav = true;
                }
                // Runs either for users with sync enabled or while song quota remains. Only the
                // first needs no quota check, because canSyncSongs is not consulted when isVip is
                // true.
                if (isVip || PlaylistMerger.canSyncSongs(total_song_upload_request_count, isVip)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("playListMerger", " localPlaylists:[" + lfavPlaylist.getName() + "," + lfavPlaylist + "," + user_id + "]");
                    }
                    final List<KGMusic> songs2 = PlaylistMerger.chooseSyncMusics(localPlaylistSong2, total_song_upload_request_count, isVip);
                    if (!isVip) {
                        total_song_upload_request_count += songs2.size();
                    }
                    if (hasFav) {
                        // This checks the size of the unsynced local list, not of the chosen
                        // songs2. The target is re-read by the cloud playlist's id and marked type
                        // 2 before the add.
                        if (localPlaylistSong2.size() > 0) {
                            lfavPlaylist = KGPlayListDao.getPlaylistById(myAllEx.getPlaylistId());
                            lfavPlaylist.setListType(2);
                            CloudFavoriteTool.getInstance().addToPlaylist(true, songs2, lfavPlaylist, false, false, null, null, false, feeCallback);
                            needTips = true;
                        }
                    }
                    else {
                        // With no cloud favorite yet, the local id-1 playlist is marked type 2 and
                        // uploaded. needTips becomes true only if songs were actually chosen.
                        lfavPlaylist.setListType(2);
                        final CloudMusicModel cloudMusicModel2 = new CloudMusicModel();
                        cloudMusicModel2.setTipText(activity.getString(R.string.kg_navigation_my_fav));
                        cloudMusicModel2.setCollectFlag(false);
                        cloudMusicModel2.setExtra(null);
                        CloudFavoriteTool.getInstance().favoriteSongs(songs2, lfavPlaylist, cloudMusicModel2, activity, feeCallback);
                        if (songs2 != null && songs2.size() > 0) {
                            needTips = true;
                        }
                    }
                }
                // needTips is returned only on this path. When no playlist with id 1 exists, the
                // method returns false even if uploads happened in the loop above.
                return needTips;
            }
            return false;
        }
        catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error("合并本地歌单出错");
            }
            e.printStackTrace();
            return false;
        }
        finally {
            // The merged flag is set for any logged-in user, whether the merge returned early,
            // finished, or threw, so this merge attempt counts as done.
            if (UserVipHelper.getLoginUserId() > 0) {
                SettingPreferences.getInstance().setLocalNetPlaylistMerged(true);
            }
            if (DebugLog.isEnabled()) {
                DebugLog.error("playListMerger", " needTips:[" + needTips + "]");
                if (!isVip && DebugLog.enabled) {
                    DebugLog.error("playListMerger", " playListMerger over:[" + "playlistCount=" + total_playlist_upload_request_count + "," + "songCount=" + total_song_upload_request_count + "," + UserVipHelper.getLoginUserId() + "]");
                }
            }
        }
    }

    /**
     * Packs the text and icon into a what=1 message for ToastHandler; sending it through the
     * main-looper handler keeps the toast off the caller's thread.
     */
    private void sendToastMessage(String name, int resId) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = name;
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    /**
     * Returns a map holding a single fixed KG-TID entry.
     */
    public static Map<String, String> getTidHeaders() {
        return RequestParamsBuilder.create().put("KG-TID", "27").build();
    }

    /**
     * Lists the named parameters, then calls sign() and supplies signKey. How each named value is
     * filled in and how the signature is computed are left to RequestParamsBuilder.
     */
    public static Map<String, String> getSignedHeaders(String signKey) {
        return RequestParamsBuilder.create()
                .with("appid")
                .with("clientver")
                .with("clienttime")
                .with("mid")
                .with("dfid")
                .with("plat")
                .sign()
                .withSignKey(signKey)
                .build();
    }

    /**
     * A logged-in user gets userid and token added to dfid and mid. Otherwise only dfid and mid
     * are included, so callers receive a map in both cases.
     */
    public static Map<String, String> getUserHeaders() {
        if (UserVipHelper.hasLoginUser()) {
            return RequestParamsBuilder.create()
                    .with("dfid")
                    .with("mid")
                    .put("userid", UserVipHelper.getLoginUserId())
                    .put("token", UserVipHelper.getTokenOrCloud())
                    .build();
        }
        return RequestParamsBuilder.create().with(
                "dfid").with("mid").build();
    }
}
