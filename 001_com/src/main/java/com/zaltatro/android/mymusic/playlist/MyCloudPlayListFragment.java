package com.zaltatro.android.mymusic.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.DeleteCallback;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.musiczone.MyCloudPlayListEditFragment;
import com.zaltatro.android.mymusic.FavAudioSubFragmentBase;
import com.zaltatro.android.mymusic.LoseMusicStatistics;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncThread;
import com.zaltatro.framework.mymusic.cloudtool.sync.SyncCallback;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist tab of the favourites page: the created playlists (header -1) and the collected
 * ones (header -2), loaded, counted and synced by MyCloudPlaylistPresenter. A subclass gives the
 * page index, the count it publishes and the login and sync hooks.
 */
public abstract class MyCloudPlayListFragment extends FavAudioSubFragmentBase
        implements View.OnClickListener, PlaylistContracts.PlaylistFragmentView {

    protected PlaylistContracts.PlaylistListView playlistDelegate = new MyCloudPlaylistPresenter(this);
    protected View noLoginLayout;
    private MyCloudPlayListAdapter adapter;
    private View emptyView;
    private View loadingView;
    private View createButton;
    private Playlist selectedPlaylist;
    private boolean viewReady = false;

    /**
     * The arguments of the playlist's song page (MyCloudMusicListFragment). A created playlist
     * (media type 0) carries the login user as its creator, a collected one its own creator.
     */
    public static Bundle buildPlaylistArgs(Playlist playlist) {
        Bundle b = new Bundle();
        b.putInt("activity_index_key", 19);
        b.putBoolean("is_cloud_playlist", UserVipHelper.getLoginUserId() > 0);
        b.putString("title_key", playlist.getName());
        b.putInt("playlist_id", playlist.getPlaylistId());
        b.putInt("list_id", playlist.getSongCount());
        b.putInt("cloudListId", playlist.getPosition());
        b.putLong("cloudUserId", UserVipHelper.getLoginUserId());
        b.putString("playlist_name", playlist.getName());
        b.putInt("source_type", 0);
        String labelName = playlist.getMediaType() == 0 ? "自建歌单" : "收藏歌单";
        b.putBoolean("from_discovery", false);
        b.putString("key_custom_identifier", labelName);
        if (playlist.getMediaType() == 0) {
            b.putString("list_user_pix_path", CommonSettingPrefs.getInstance().getUserImageSavePath());
            b.putLong("list_user_id", UserVipHelper.getLoginUserId() == 0 ? -1 : UserVipHelper.getLoginUserId());
            b.putString("list_user_name", UserVipHelper.getNickname());
        } else {
            b.putString("list_user_pix_path", "");
            b.putLong("list_user_id", playlist.getCreateTime());
            b.putString("list_user_name", playlist.getIntroduction());
        }
        b.putInt("list_type", playlist.getMediaType());
        b.putInt("status", playlist.getEditMode());
        b.putInt("list_source", playlist.getPlayMode());
        b.putString("intro", playlist.getBackgroundImage());
        b.putInt("versionCode", playlist.getMediaType() == 1 ? playlist.getSortType() : playlist.getFlag());
        b.putInt("musiclib_id", playlist.getCollectCount());
        b.putString("list_source_path", "/收藏/歌单/");
        return b;
    }

    /**
     * Opens the new-playlist dialog. A guest is sent to login first, and no list is created
     * while a cloud sync runs.
     */
    public static void openCreatePlaylist(AbsBaseActivity activity) {
        if (CloudSyncThread.isRunning) {
            CustomToast.showIconToast(activity, -1, "歌单同步中，请稍后再点新建歌单~", 0).show();
        } else if (LoginManager.isLoggedIn()) {
            CloudPlaylistHelper.getInstance().createPlaylistAndAddSongs(activity, new ArrayList<KGSong>(),
                    activity.getString(R.string.kg_my_cloud_playlist_activity_new_playlist_success_message),
                    new CloudDialogCallback() {
                    }, "MyCloudPlayListFragment");
        } else {
            NavigationUtils.startLogin(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_my_cloud_playlist_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        enableRecyclerViewDelegate(new RecyclerViewDelegate.RecyclerViewCallback() {
            @Override
            public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
                Playlist playlist = adapter.getPlaylist(position);
                // Group headers (ids -1 and -2) open nothing.
                if (playlist == null || playlist.getPlaylistId() <= 0) {
                    return;
                }
                playlistDelegate.addPlaylist(playlist);
                startFragment(MyCloudMusicListFragment.class, buildPlaylistArgs(playlist));
            }

            @Override
            public void onMenuItemClick(MenuItem item, int position, View anchor) {
                selectedPlaylist = adapter.getPlaylist(position);
                if (selectedPlaylist != null) {
                    onPlaylistMenuClick(item.getItemId(), selectedPlaylist);
                }
            }
        });
        playlistDelegate.hideLoading();
        noLoginLayout = findViewById(R.id.no_login_layout);
        noLoginLayout.setOnClickListener(this);
        emptyView = findViewById(R.id.common_empty);
        createButton = emptyView.findViewById(R.id.common_create_new);
        createButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_bar);
        // 0 for a guest's offline lists, 1 for the cloud lists, as the presenter sets it on reload.
        adapter = new MyCloudPlayListAdapter(this, playlistDelegate.getMyPlaylists(), UserVipHelper.getLoginUserId() == 0 ? 0 : 1,
                getRecyclerViewDelegate().getMenuItemActionListener(), groupClickListener, getSourcePath());
        adapter.setDisplayFlags(playlistDelegate.getPlaylistCount());
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().setMenuEnabled(true);
        viewReady = true;
    }

    // Header rows: the sort icon opens the group's sort page, the other views fold the group.
    private final View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int headerId = (Integer) v.getTag();
            if (v.getId() == R.id.iv_sort) {
                Bundle bundle = new Bundle();
                bundle.putInt("playlist_type", headerId == -1 ? 1 : 2);
                startFragment(MyPlaylistSortFragment.class, bundle);
                return;
            }
            playlistDelegate.setFilterMode(headerId);
            playlistDelegate.removePlaylistAt(headerId);
            onPageShow();
        }
    };

    private void onPlaylistMenuClick(int itemId, final Playlist playlist) {
        if (itemId == R.id.pop_rightmenu_download) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            List<KGPlaylistMusic> list = PlaylistSongDao.getPlaylistSongs(playlist.getPlaylistId(),
                    MediaPathConstants.cloudPlaylistPath + "/" + playlist.getName());
            if (list != null && list.size() > 0) {
                KGMusic[] musics = new KGMusic[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    musics[i] = list.get(i).getMusic();
                }
                downloadMusicWithSelector(musics, getSourcePath() + "/" + playlist.getName());
            }
        } else if (itemId == R.id.pop_rightmenu_rename) {
            // A guest renames in place; a logged-in user edits the playlist on its own page.
            if (UserVipHelper.getLoginUserId() == 0) {
                CloudPlaylistHelper.getInstance().renamePlaylist(getContext(), playlist);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("playlistId", playlist.getPlaylistId());
                startFragment(MyCloudPlayListEditFragment.class, bundle);
            }
        } else if (itemId == R.id.pop_rightmenu_delete) {
            // A logged-in user needs the service and a network; a guest deletes locally.
            if (UserVipHelper.getLoginUserId() != 0) {
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.kg_mycloud_playlist_cant_delete);
                    return;
                }
            }
            KGSystemUtil.deleteLocalAudioByFileId(getContext(), new long[0], 14, "删除歌单",
                    "确定删除歌单“" + playlist.getName() + "”？", null, null, new DeleteCallback() {
                        @Override
                        public void onConfirm(Intent resultIntent) {
                            CloudPlaylistManager.getInstance().cancelFavorite(getContext(), playlist.getPlaylistId(), 0);
                        }

                        @Override
                        public void onCancel(Intent resultIntent) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_create_new) {
            openCreatePlaylist(getContext());
        } else if (v.getId() == R.id.no_login_layout) {
            NavigationUtils.startLogin(getContext());
        }
        ClickEventTrace.reportCouldPlaylist(v.getId(), getSourcePath());
    }

    /*
     * The favourites playlist tab stands in two versions. Each page hook below (isDataReady,
     * getPresenter, onPlayStarted, getPageIndex, onUserLogin, onUserLogout, onPageEnter, sync,
     * resetNormalStateOnUI, showNoLoginTip, showProgressValue) hands on to the hook of the same
     * job under the other version's name, which holds the default; a tab overrides either name.
     */
    @Override
    public boolean isDataReady() {
        return hasBeenVisible();
    }

    /** Whether the page has been shown to the user. */
    public boolean hasBeenVisible() {
        return false;
    }

    @Override
    public LoseMusicStatistics.UserMusicStats getPresenter() {
        return getCloudInfo();
    }

    /** The login user's counts of favourites that the presenter compares the lists with. */
    public LoseMusicStatistics.UserMusicStats getCloudInfo() {
        return null;
    }

    @Override
    public void onPlayStarted() {
        refreshList();
    }

    /** A song started playing: the rows redraw. */
    public void refreshList() {
        super.onPlayStarted();
    }

    @Override
    public int getPageIndex() {
        return getListType();
    }

    /** The page index (tab type) of this playlist tab. */
    public int getListType() {
        return super.getPageIndex();
    }

    @Override
    public void onUserLogin() {
        loadPlaylistCount();
    }

    /** A user logged in: the playlist count is loaded anew. */
    public void loadPlaylistCount() {
        super.onUserLogin();
    }

    @Override
    public void onUserLogout() {
        resetPlaylistCount();
    }

    /** The user logged out: the playlist count goes back to 0. */
    public void resetPlaylistCount() {
        super.onUserLogout();
    }

    @Override
    public void sync(SyncCallback syncCallback) {
        startSync(syncCallback);
    }

    /** Syncs the tab's playlists with the cloud; the callback hears the start and the end. */
    public void startSync(SyncCallback syncCallback) {
        super.sync(syncCallback);
    }

    @Override
    public void showProgressValue(int total, int current) {
        onPlaylistCountChanged(total, current);
    }

    /** The count of the page's playlists changed (type: the page index the count is for). */
    public void onPlaylistCountChanged(int totalCount, int type) {
    }

    @Override
    public void onPageEnter() {
        loadCloudPlaylists();
    }

    public void loadCloudPlaylists() {
        // Only the first entry starts the load.
        if (!isAlive()) {
            return;
        }
        if (!initialized) {
            onPageResume();
            playlistDelegate.refreshList();
            playlistDelegate.notifyDataChanged();
        }
        initialized = true;
    }

    /** Called when a sync of this tab ends or is dropped; the page's sync indicator stops. */
    public void resetNormalStateOnUI() {
        stopSync();
    }

    /** The tab's sync ends or is dropped. */
    public void stopSync() {
    }

    protected void showNoLoginTip() {
        updateHeaderVisibility();
    }

    /** Shows the login tip to a guest. */
    protected void updateHeaderVisibility() {
        if (noLoginLayout != null) {
            noLoginLayout.setVisibility(UserVipHelper.hasLoginUser() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean supportsDownload() {
        return false;
    }

    @Override
    public void onDataChanged() {
        playlistDelegate.notifyDataChanged();
    }

    @Override
    public void onPageShow() {
        adapter.updateData(playlistDelegate.getMyPlaylists(), playlistDelegate.getPlaylistCount());
        getRecyclerViewDelegate().refreshAdapter(adapter);
    }

    @Override
    public void onPageResume() {
        // Loading bar instead of the list and the empty view, once the views are bound.
        if (viewReady) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageDestroy() {
        if (playlistDelegate.getMyPlaylists() == null || playlistDelegate.getMyPlaylists().isEmpty()) {
            onPageHide();
            return;
        }
        if (!viewReady) {
            return;
        }
        // A page entered during a sync traces its counts once the sync is over.
        if (!CloudSyncThread.isRunning && playlistDelegate.isEditMode()) {
            playlistDelegate.selectAll();
            playlistDelegate.setEditMode(false);
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.VISIBLE);
        showNoLoginTip();
    }

    @Override
    public void onPageHide() {
        if (!viewReady) {
            return;
        }
        if (!CloudSyncThread.isRunning && playlistDelegate.isEditMode()) {
            playlistDelegate.selectAll();
            playlistDelegate.setEditMode(false);
        }
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        getRecyclerViewDelegate().getRecyclerView().setVisibility(View.GONE);
        showNoLoginTip();
    }

    @Override
    public void onDataLoaded() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                onPageDestroy();
                hideEmptyView();
                playlistDelegate.notifyDataChanged();
                dismissProgressDialog();
                playlistDelegate.selectAll();
            }
        });
    }

    @Override
    public void setLoading(final boolean failed) {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                onPageDestroy();
                dismissProgressDialog();
                hideEmptyView();
                // The load failure toast is shown only to logged-in users.
                if (failed && UserVipHelper.getLoginUserId() > 0) {
                    updateCount(R.string.kg_get_cloud_list_fail, R.drawable.common_toast_fail);
                }
                playlistDelegate.selectAll();
            }
        });
    }

    // Both come from the presenter when a sync is over or has no account to run for.
    @Override
    public void showEmptyView() {
        resetNormalStateOnUI();
    }

    @Override
    public void hideEmptyView() {
        resetNormalStateOnUI();
    }

    @Override
    public void showResult(boolean success, int messageRes, int iconRes) {
        if (success) {
            updateCount(messageRes, iconRes);
        }
    }

    @Override
    public void updateCount(final int messageRes, final int iconRes) {
        if (getContext() == null) {
            return;
        }
        final String text = getContext().getResources().getString(messageRes);
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showIconToast(getContext(), iconRes, text, 0).show();
            }
        });
    }

    @Override
    public void setProgress(int songCount) {
        // A logged-in user has no use for the guest's login tip any more.
        if (UserVipHelper.getLoginUserId() != 0L) {
            SettingPreferences.getInstance().setCloudlistIsLoginTips(false);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // A guest's rows get their menu only while there is something to edit.
        getRecyclerViewDelegate().setMenuEnabled(editable);
    }

    @Override
    public void showDeviceList(ArrayList<DeviceInforsResult.DeviceSubEntity> deviceList) {
    }

    @Override
    public void setBatchMode(boolean isBatchMode) {
    }

    @Override
    public MyCloudPlayListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Playlist getCurrentPlaylist() {
        return selectedPlaylist;
    }

    @Override
    public void onStartLoad() {
        // After a logout the page shows the guest's lists with the login tip.
        showNoLoginTip();
    }

    @Override
    public void onLoadFinished() {
        // The SIM state changed: rows redraw their free-traffic marks.
        if (getRecyclerViewDelegate() != null) {
            getRecyclerViewDelegate().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        playlistDelegate.showLoading();
    }
}
