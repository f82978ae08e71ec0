/*
 * Callbacks that hand the view its song list or album details, each with a hasMore flag, and the
 * song list also with a showLoading flag.
 */
package com.zaltatro.android.netmusic.album.detail.ui.view;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.netmusic.album.detail.entity.AlbumDetailInfo2;

import java.util.List;

public interface AlbumSongsView {
    void showSongs(boolean showLoading, List<KGMusicForUI> songs, boolean hasMore);
    void showAlbum(AlbumDetailInfo2 album, boolean hasMore);
}
