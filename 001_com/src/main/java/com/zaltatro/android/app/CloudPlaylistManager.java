/*
 * Keeps an in-memory, grouped list of playlists in step with local broadcasts and reports a track
 * count through onCountUpdated. registerReceiver starts listening for login, logout, favourite,
 * download and cloud-sync actions and does a first refresh. Each refresh runs handleCloudUpdate on
 * an RxJava io thread, which reloads local or cloud playlists according to login state and updates
 * the count. While CloudSyncThread is running, it then polls again every second through the
 * navigation entry. setNavigationEntry must have been called before a refresh reaches those posts.
 */
package com.zaltatro.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.widget.KGNavigationLocalEntry;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudPlaylistManager {

    /**
     * 加载歌单的订阅
     */
    Subscription cloudSubscription;

    /**
     * Maps each action to a refresh. Most actions just reload playlists; the saved-music action
     * also recounts songs unless CloudFavoriteTool is busy, and logout resets the task dispatcher
     * and reloads. Actions that are registered but not listed here pass through every branch with
     * no effect.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.cloud_music_saved".equals(action)) {
                if (!CloudFavoriteTool.isBusy) {
                    refreshCloudCount();
                    refreshPlaylists();
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // 登录成功后刷新歌单
                refreshPlaylists();
            } else if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
                // 收藏有变更后刷新歌单
                refreshPlaylists();
            } else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                // 删除成功后刷新歌单
                refreshPlaylists();
            } else if ("com.zaltatro.viper.action.offline_list_refresh".equals(action)) {
                // 离线歌单有变动后更新一下列表
                if (intent.getStringExtra("hashvalue") != null) {
                    // The offline-list action triggers a refresh only when it carries a hashvalue
                    // extra.
                    refreshPlaylists();
                }
            } else if ("com.zaltatro.viper.cloud_music_download".equals(action)) {
                refreshPlaylists();
            } else if ("com.zaltatro.viper.cloud_playlist_updateed".equals(action)) {
                refreshPlaylists();
            } else if ("com.zaltatro.viper.mycloudplaylistfragment.got_first_playlist".equals(action)) {
                refreshPlaylists();
            } else if ("com.zaltatro.viper.cloud_update_coverpic_success".equals(action)) {
                refreshPlaylists();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // On logout, reloadPlaylists and the count update run directly on the thread that
                // delivers the broadcast, not on the io scheduler.
                CloudTaskDispatcher.getInstance().reset();
                reloadPlaylists();
                updateUnreadCount();
            }
        }
    };

    /**
     * The subscription for the song-count query; refreshCloudCount cancels an unfinished one
     * before starting the next.
     */
    private Subscription playlistSubscription;
    /**
     * The grouped list from the last reload, folder rows included; reloadPlaylists replaces it
     * wholesale with a new list.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Used to post the count callback and the one-second retry; the code dereferences it without a
     * null check.
     */
    private KGNavigationLocalEntry navigationEntry;

    public CloudPlaylistManager setNavigationEntry(KGNavigationLocalEntry navigationEntry) {
        this.navigationEntry = navigationEntry;
        return this;
    }

    private KGNavigationLocalEntry getNavigationEntry() {
        return navigationEntry;
    }

    /**
     * Registers through BroadcastUtils.registerLocal and then refreshes at once.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.viper.cloud_music_download");
        intentFilter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        intentFilter.addAction("com.zaltatro.viper.action.download_complete");
        intentFilter.addAction("com.zaltatro.viper.action.local_audio_change");
        intentFilter.addAction("com.zaltatro.viper.mycloudplaylistfragment.got_first_playlist");
        intentFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
        intentFilter.addAction("com.zaltatro.viper.cloud_update_coverpic_success");
        BroadcastUtils.registerLocal(actionReceiver, intentFilter);
        refreshPlaylists();
    }

    /**
     * Receives the count on the main thread from both refreshCloudCount and updateUnreadCount; it
     * does nothing here.
     */
    @MainThread
    public void onCountUpdated(int count) {

    }

    public void refreshCloudCount() {
        // An older count query still running is cancelled, so only the latest result reaches
        // onCountUpdated.
        if (playlistSubscription != null && !playlistSubscription.isUnsubscribed()) {
            playlistSubscription.unsubscribe();
        }
        // Counts all songs through PlaylistSongDao on an io thread and delivers the single number
        // on the main thread.
        playlistSubscription = Observable.create((Observable.OnSubscribe<Integer>) subscribeCount -> {
            int count = PlaylistSongDao.countAllSongs();
            subscribeCount.onNext(count);
            subscribeCount.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> onCountUpdated(count));
    }

    public void refreshPlaylists() {
        loadPlaylists(false);
    }

    /**
     * refresh is false for loads driven by broadcasts, which always reload, and true for the
     * delayed retry, which reloads only when CloudLoadCallback.needsReload() says so.
     */
    private void loadPlaylists(boolean refresh) {
        // Any previous load is unsubscribed before this one replaces it.
        if (cloudSubscription != null) {
            cloudSubscription.unsubscribe();
        }

        // The empty string emitted here is only a completion signal, and the subscriber ignores
        // it.
        cloudSubscription = Observable.create((Observable.OnSubscribe<String>) subscribeCloudUpdate -> {
            handleCloudUpdate(refresh);
            subscribeCloudUpdate.onNext("");
            subscribeCloudUpdate.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                });
    }

    @WorkerThread
    private void handleCloudUpdate(boolean refresh) {
        // Example: refreshPlaylists passes false, so the reload and count update run every time;
        // the retry passes true and skips them unless needsReload is true.
        if (!refresh || CloudLoadCallback.needsReload()) {
            reloadPlaylists();
            // 更新数量
            updateUnreadCount();
        }
        // When no sync is running the work ends here; otherwise another load is scheduled one
        // second later, and this repeats until isRunning turns false.
        if (!CloudSyncThread.isRunning) {
            return;
        }

        if (cloudSubscription != null) {
            cloudSubscription.unsubscribe();
        }

        // 同步进行中，一秒后再次加载
        getNavigationEntry().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadPlaylists(true);
                    }
                },
                1000
        );
    }


    /**
     * 汇总歌单的曲目数，没有时重新查询总数
     */
    private void updateUnreadCount() {
        // Sums track counts of real playlists only; the folder rows have ids -1 and -2 and fail
        // the id > 0 test. Example: rows (id -1, count 3), (5, 10), (6, 0), (7, 4) give 14.
        int unread = 0;
        for (int i = 0; playlists != null && i < playlists.size(); i++) {
            if (playlists.get(i).getPlaylistId() > 0 && playlists.get(i).getTrackCount() > 0) {
                unread += playlists.get(i).getTrackCount();
            }
        }
        // A positive sum is posted to onCountUpdated; a sum of zero falls back to querying the
        // song total from the database.
        if (unread > 0) {
            int finalUnread = unread;
            getNavigationEntry().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onCountUpdated(finalUnread);
                        }
                    }
            );
        } else {
            refreshCloudCount();
        }
    }


    /**
     * 加载歌单列表
     */
    public synchronized void reloadPlaylists() {
        // Synchronized because it runs both from the io-thread load and directly from the logout
        // broadcast.
        ArrayList<Playlist> tempList;
        // 未登录时加载本地歌单
        if (UserVipHelper.getLoginUserId() == 0) {
            tempList = loadLocalPlaylists();
        } else {
            tempList = loadCloudPlaylists();
        }

        if (tempList != null) {
            // Previous sources are remembered only when the old and new lists are the same length;
            // otherwise each new playlist keeps the source it was loaded with.
            HashMap<Integer, Integer> previousSource = new HashMap<>();
            if (playlists != null && playlists.size() == tempList.size()) {
                for (Playlist playlist : playlists) {
                    if (playlist != null) {
                        previousSource.put(playlist.getPlaylistId(), playlist.getSource());
                    }
                }
            }
            if (tempList.size() > 0) {
                for (Playlist playlist : tempList) {
                    if (playlist != null) {
                        // 同步进行中，更新歌单的曲目数量
                        if (CloudSyncThread.isRunning) {
                            // While a sync runs, a positive in-progress count from
                            // CloudLoadCallback overrides the loaded count; zero or less keeps the
                            // loaded value.
                            int trackCount = CloudLoadCallback.getTrackCount(playlist.getPlaylistId());
                            if (trackCount > 0) {
                                playlist.setTrackCount(trackCount);
                            }
                        }
                        // 沿用之前歌单的source
                        if (previousSource.containsKey(playlist.getPlaylistId())) {
                            // The match is by playlist id, so the folder rows (-1 and -2) also
                            // carry over their source.
                            playlist.setSource(previousSource.get(playlist.getPlaylistId()));
                        }
                        playlist.getPlaylistId();
                    }
                }
                // Writes the counts, possibly adjusted above, back through batchUpdateSongNum; the
                // list passed includes the folder rows.
                KGPlayListDao.batchUpdateSongNum(tempList);
            }
        }
        // A null result sets the field to null, and updateUnreadCount then treats the list as
        // empty.
        playlists = tempList;
    }


    // 本地歌单
    private ArrayList<Playlist> loadLocalPlaylists() {
        return groupPlaylists(KGPlayListDao.getPlaylistsWithFavorite(1, true));
    }

    /**
     * 按媒体类型把歌单分为两组，每组前面加一个文件夹项
     */
    public ArrayList<Playlist> groupPlaylists(ArrayList<Playlist> playlists) {
        // Splits by media type: 0 goes to audio, any other value to video. Each non-empty group
        // gets a header row with id -1 (audio) or -2 (video), media type -1, and a track count
        // equal to the group size. Example: [A type 0, V type 1, B type 0] becomes [header -1
        // count 2, A, B, header -2 count 1, V]. The input list is cleared, refilled and returned.
        ArrayList<Playlist> list4Audio = new ArrayList<>();
        ArrayList<Playlist> list4Video = new ArrayList<>();

        if (playlists != null) {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                if (playlist.getMediaType() == 0) {
                    list4Audio.add(playlist);
                } else {
                    list4Video.add(playlist);
                }
            }
        }

        if (list4Audio.size() > 0) {
            // 音频文件夹
            Playlist list4AudioMenu = new Playlist();
            list4AudioMenu.setPlaylistId(-1);
            list4AudioMenu.setMediaType(-1);
            list4AudioMenu.setTrackCount(list4Audio.size());
            list4Audio.add(0, list4AudioMenu);
        }

        if (list4Video.size() > 0) {
            // 视频文件夹
            Playlist list4VideoMenu = new Playlist();
            list4VideoMenu.setPlaylistId(-2);
            list4VideoMenu.setMediaType(-1);
            list4VideoMenu.setTrackCount(list4Video.size());
            list4Video.add(0, list4VideoMenu);
        }

        playlists.clear();
        playlists.addAll(list4Audio);
        playlists.addAll(list4Video);

        return playlists;
    }

    // 云端歌单
    public ArrayList<Playlist> loadCloudPlaylists() {
        return groupPlaylists(KGPlayListDao.getPlaylistsWithFavorite(2, true));
    }
}
