package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.MyMusicCounter;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;

import java.util.ArrayList;

/**
 * Contract of the "my" page's playlist part: the page shows the self-built and collected lists
 * that the presenter loads from the playlist tables and syncs with the cloud.
 */
public interface MyPlaylistContract {

    interface View {
        void onPlaylistsLoaded();

        void onPlaylistsEmpty();

        MyCloudPlayListAdapter getCloudPlayListAdapter();

        MyMusicCounter.Listener getMyMusicListener();

        boolean isEditMode();

        void onSyncStarted();

        void onSyncFinished();

        void onRefreshStarted();

        void hideLoadingView();

        void onShowToast(boolean show, int msgResId, int iconResId);

        Playlist getSelectedPlaylist();

        void refreshPlaylistView();

        void onCloudPlaylistLoaded(boolean isNetError);

        void onLocalPlaylistLoaded();

        void showResToastWithIcon(int msgStrId, int iconResId);

        void postPlaylistChanged(boolean isCloudPL);

        void onPlaylistsCleared();

        void onPlaylistCountChanged(int count);

        void onPlaylistRangeChanged(int start, int end);

        void onDevicesLoaded(ArrayList<DeviceInforsResult.DeviceSubEntity> list);

        void onSyncStateChanged(boolean enable);

        AbsBaseActivity getContext();

        String getPagePath();
    }

    interface Presenter {
        void start();

        void loadLocalPlaylists();

        void loadCloudPlaylists(boolean showResult);

        void onPlayLaterAdded();

        void onPlaylistClick(Playlist playlist);

        ArrayList<Playlist> getMyPlaylists();

        ArrayList<Playlist> getFavPlaylists();

        ArrayList<Playlist> getAllPlaylists();

        void stopPolling();

        boolean isPolling();

        void setPolling(boolean polling);

        boolean isLocalFavLoaded();

        void setPlaylistTop(ArrayList<Playlist> list, int playlistId, int listType);

        void destroy();
    }
}
