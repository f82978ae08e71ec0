/*
 * Groups the callback interface through which loaded devices, songs, song info and playlist pages,
 * errors, an empty state and changes in network, select-mode, refresh and loading state are passed
 * on.
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;

import java.util.ArrayList;

public interface PCListContract {
    interface PCListCallback {
        void onDevicesLoaded(int count, ArrayList<DeviceInforsResult.DeviceSubEntity> devices);
        void onSongsLoaded(ArrayList<KGSong> songs);
        void onSongInfoUpdated(String songName, String artistName, String quality, int duration);
        void onSongsAdded(ArrayList<KGSong> songs);
        /**
         * Playlist pages arrive with a hasMore flag that says whether more pages can follow.
         */
        void onPlaylistsLoaded(boolean hasMore, ArrayList<PCListPresenter.SongItem> items);
        void onError();
        void onNetworkChanged(boolean available);
        void onSelectModeChanged(boolean inSelectMode);
        void onRefreshingChanged(boolean refreshing);
        void onEditStart();
        void onEmpty();
        void onLoadingChanged(boolean isLoading);
        void onDevicesUpdated(ArrayList<DeviceInforsResult.DeviceSubEntity> devices);
        void onRefresh();
    }
}
