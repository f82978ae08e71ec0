package com.zaltatro.android.mymusic.playlist;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.MyMusicCounter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistSortTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.mymusic.cloudtool.CloudTaskDispatcher;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of the "my" page's playlists. The lists come from the playlist table (type 2, the
 * cloud lists, for a logged-in user; type 1, the offline lists, for a guest); list type 0 is a
 * self-built list and any other a collected one. While a cloud sync runs the lists are re-read
 * once a second (polling), so the page shows them as they arrive.
 */
public class MyPlaylistPresenter implements MyPlaylistContract.Presenter {

    private static final long POLL_INTERVAL_MS = 1000;

    private MyPlaylistContract.View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Guarded by itself; replaced whole by each load. */
    private final ArrayList<Playlist> playlists = new ArrayList<>();
    private volatile boolean polling;
    private volatile boolean localFavLoaded;
    private boolean showSyncResult;
    /** Set by destroy (the page's view is gone), cleared by start. */
    private volatile boolean destroyed;
    private MyMusicCounter.Listener counterListener;
    /** Every read runs to its end, so a poll never drops the read that ends a sync. */
    private final CompositeSubscription loadTasks = new CompositeSubscription();
    private Subscription playLaterTask;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed || !polling) {
                return;
            }
            loadLocalPlaylists();
            if (CloudSyncThread.isRunning) {
                mainHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    private final CloudLoadCallback.CloudLoadListener cloudListener = new CloudLoadCallback.CloudLoadListener() {
        @Override
        public void onStart() {
            if (!destroyed) {
                view.onSyncStarted();
            }
        }

        @Override
        public void onFinish(final boolean success) {
            if (destroyed) {
                return;
            }
            view.onSyncFinished();
            view.onShowToast(showSyncResult && success, R.string.kg_cloud_music_updat_finish,
                    R.drawable.common_toast_succeed);
            readPlaylists(new Runnable() {
                @Override
                public void run() {
                    view.onCloudPlaylistLoaded(!success);
                }
            });
        }

        @Override
        public void onCancel() {
            if (!destroyed) {
                view.onSyncFinished();
                view.onCloudPlaylistLoaded(false);
            }
        }
    };

    public MyPlaylistPresenter(MyPlaylistContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        destroyed = false;
        counterListener = view.getMyMusicListener();
        MyMusicCounter.addListener(counterListener);
    }

    @Override
    public void loadLocalPlaylists() {
        readPlaylists(null);
    }

    /**
     * Reads the lists off the main thread, then shows them and runs andThen (if any) on the main
     * thread.
     */
    private void readPlaylists(final Runnable andThen) {
        loadTasks.add(Observable.just(UserVipHelper.getUserId() > 0 ? 2 : 1)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, ArrayList<Playlist>>() {
                    @Override
                    public ArrayList<Playlist> call(Integer type) {
                        return KGPlayListDao.getPlaylistsWithFavorite(type, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Playlist>>() {
                    @Override
                    public void call(ArrayList<Playlist> loaded) {
                        if (destroyed) {
                            return;
                        }
                        showPlaylists(loaded);
                        if (andThen != null) {
                            andThen.run();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                }));
    }

    private void showPlaylists(ArrayList<Playlist> loaded) {
        int oldCount;
        synchronized (playlists) {
            oldCount = playlists.size();
            playlists.clear();
            if (loaded != null) {
                playlists.addAll(loaded);
            }
        }
        localFavLoaded = true;
        int count = loaded == null ? 0 : loaded.size();
        if (count != oldCount) {
            view.onPlaylistCountChanged(count);
        }
        if (view.isEditMode()) {
            return;
        }
        view.refreshPlaylistView();
        MyCloudPlayListAdapter adapter = view.getCloudPlayListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (count == 0) {
            if (oldCount > 0) {
                view.onPlaylistsCleared();
            }
            view.onPlaylistsEmpty();
        }
    }

    @Override
    public void loadCloudPlaylists(boolean showResult) {
        if (destroyed) {
            return;
        }
        // A guest has no cloud lists: the offline ones are all there is.
        if (UserVipHelper.getUserId() <= 0) {
            view.onLocalPlaylistLoaded();
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            readPlaylists(new Runnable() {
                @Override
                public void run() {
                    view.onCloudPlaylistLoaded(true);
                }
            });
            return;
        }
        showSyncResult = showResult;
        view.onRefreshStarted();
        CloudLoadCallback.load(cloudListener);
        polling = true;
        mainHandler.removeCallbacks(pollTask);
        mainHandler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    @Override
    public void onPlayLaterAdded() {
        final Playlist playlist = destroyed ? null : view.getSelectedPlaylist();
        if (playlist == null) {
            return;
        }
        final AbsBaseActivity context = view.getContext();
        final String pagePath = view.getPagePath();
        if (playLaterTask != null) {
            playLaterTask.unsubscribe();
        }
        playLaterTask = Observable.just(playlist.getPlaylistId())
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, KGMusic[]>() {
                    @Override
                    public KGMusic[] call(Integer playlistId) {
                        List<KGPlaylistMusic> songs = PlaylistSongDao.getPlaylistSongs(playlistId, pagePath);
                        if (songs == null) {
                            return new KGMusic[0];
                        }
                        KGMusic[] musics = new KGMusic[songs.size()];
                        for (int i = 0; i < musics.length; i++) {
                            musics[i] = songs.get(i).getMusic();
                        }
                        return musics;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KGMusic[]>() {
                    @Override
                    public void call(KGMusic[] musics) {
                        if (musics.length > 0 && context != null) {
                            PlaybackServiceUtil.addSongs(KGCommonApplication.getContext(), musics, false, pagePath,
                                    context.getMusicFeesDelegate());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onPlaylistClick(Playlist playlist) {
        EasyTraceTask.trace(playlist.getListType(), "/收藏/歌单", playlist.getName());
    }

    @Override
    public ArrayList<Playlist> getMyPlaylists() {
        return filter(true);
    }

    @Override
    public ArrayList<Playlist> getFavPlaylists() {
        return filter(false);
    }

    /** A new list each call: the page adds its own rows to what it gets. */
    private ArrayList<Playlist> filter(boolean selfBuilt) {
        ArrayList<Playlist> result = new ArrayList<>();
        synchronized (playlists) {
            for (Playlist p : playlists) {
                if ((p.getListType() == 0) == selfBuilt) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    @Override
    public ArrayList<Playlist> getAllPlaylists() {
        synchronized (playlists) {
            return new ArrayList<>(playlists);
        }
    }

    @Override
    public void stopPolling() {
        mainHandler.removeCallbacks(pollTask);
    }

    @Override
    public boolean isPolling() {
        return polling;
    }

    @Override
    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    @Override
    public boolean isLocalFavLoaded() {
        return localFavLoaded;
    }

    /**
     * Moves the list to the top of its tab. The tab's lists keep their set of sort weights, handed
     * out again in the new order, as the sort page saves them (sort type 1 self-built, 2 collected).
     */
    @Override
    public void setPlaylistTop(ArrayList<Playlist> list, int playlistId, int listType) {
        ArrayList<Playlist> rows = new ArrayList<>();
        Playlist top = null;
        for (Playlist p : list) {
            // The page's own rows (such as the import entry) have no id.
            if (p.getPlaylistId() <= 0) {
                continue;
            }
            if (p.getPlaylistId() == playlistId) {
                top = p;
            } else {
                rows.add(p);
            }
        }
        if (top == null) {
            return;
        }
        // The rows stand in weight order, so the weights taken in that order, handed to the rows
        // in the new order, put the list first and shift the rows above its old place down by one.
        ArrayList<Integer> weights = new ArrayList<>();
        int oldIndex = 0;
        for (Playlist p : list) {
            if (p == top) {
                oldIndex = weights.size();
                weights.add(p.getWeight());
            } else if (rows.contains(p)) {
                weights.add(p.getWeight());
            }
        }
        rows.add(0, top);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setWeight(weights.get(i));
        }
        CloudPlaylistSortTask task = new CloudPlaylistSortTask(listType == 0 ? 1 : 2);
        task.addPlaylists(rows);
        boolean cloud = UserVipHelper.hasLoginUser();
        if (cloud) {
            CloudTaskDispatcher.getInstance().dispatch(4, task);
        } else {
            KGPlayListDao.batchUpdateWeights(rows);
        }
        if (!destroyed) {
            view.onPlaylistRangeChanged(0, oldIndex);
            view.postPlaylistChanged(cloud);
        }
        loadLocalPlaylists();
    }

    @Override
    public void destroy() {
        destroyed = true;
        stopPolling();
        polling = false;
        MyMusicCounter.removeListener(counterListener);
        loadTasks.clear();
        if (playLaterTask != null) {
            playLaterTask.unsubscribe();
        }
    }
}
