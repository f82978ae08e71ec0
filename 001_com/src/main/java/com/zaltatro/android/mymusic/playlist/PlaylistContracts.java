/*
 * Declares, as two nested interfaces, what the playlist screens must offer to the code that drives
 * them. PlaylistFragmentView covers a page's show, hide, resume and destroy events, loading and
 * progress display, a result with success and fail counts, and batch editing with total and
 * selected counts, and it hands out its activity, worker Looper, adapter, UserMusicStats and
 * current Playlist. PlaylistListView covers showing playlists with a rank and total, filter, edit
 * and refreshing states, selecting all or none, and reading playlists by group or by selection.
 */
package com.zaltatro.android.mymusic.playlist;

import android.os.Looper;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.LoseMusicStatistics.UserMusicStats;

import java.util.ArrayList;

public class PlaylistContracts {

    public interface PlaylistFragmentView {
        void onPageShow();
        void onPageHide();
        void onPageResume();
        void onPageDestroy();
        void showDeviceList(ArrayList<DeviceInforsResult.DeviceSubEntity> deviceList);
        void setLoading(boolean loading);
        /**
         * isUpload tells which kind of operation the success and fail counts describe.
         */
        void showResult(boolean isUpload, int success, int fail);
        /**
         * Takes a percentage, while showProgressValue takes the raw total and current counts
         * instead.
         */
        void setProgress(int progressPercent);
        void showProgressValue(int total, int current);
        void setEditable(boolean editable);
        void updateCount(int total, int selected);
        void setBatchMode(boolean isBatchMode);
        boolean isDataReady();
        AbsBaseActivity getContext();
        String getPagePath();
        String getSourcePath();
        Looper getWorkLooper();
        UserMusicStats getPresenter();
        MyCloudPlayListAdapter getAdapter();
        void onDataLoaded();
        void showEmptyView();
        void hideEmptyView();
        Playlist getCurrentPlaylist();
        void onStartLoad();
        void onLoadFinished();
        void waitForFragmentFirstStart();
    }

    public interface PlaylistListView {
        void showLoading();

        void hideLoading();

        void showPlaylists(ArrayList<Playlist> playlists, int rank, int total);

        void setFilterMode(int type);

        void notifyDataChanged();

        void setEditMode(boolean isEditMode);

        void setRefreshing(boolean refreshing);

        boolean isEditMode();

        int getPlaylistCount();

        ArrayList<Playlist> getAllPlaylists();

        ArrayList<Playlist> getMyPlaylists();

        ArrayList<Playlist> getCreatedPlaylists();

        ArrayList<Playlist> getCollectedPlaylists();

        ArrayList<Playlist> getSelectedPlaylists();

        boolean isAllSelected();

        boolean hasPlaylists();

        void selectAll();

        void clearSelection();

        void addPlaylist(Playlist playlist);

        /**
         * Removes by list position rather than by playlist, so the position must match the view's
         * current order.
         */
        void removePlaylistAt(int position);

        void refreshList();

        /** Drops the lists of the account that is gone. */
        void clearData();
    }
}
