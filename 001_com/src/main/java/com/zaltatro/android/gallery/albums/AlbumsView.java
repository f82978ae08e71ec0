/*
 * Callbacks the album presenter uses to reach its screen: a Context for loading, grid, album and
 * count updates, and loading, empty, content and preview states.
 */
package com.zaltatro.android.gallery.albums;

import android.content.Context;

import com.zaltatro.android.gallery.data.AlbumInfo;
import com.zaltatro.android.gallery.data.MediaItem;

import java.util.List;

/**
 * 图集Presenter支撑的View
 *
 */
public interface AlbumsView {
    Context getContext();
    void refreshContentData(List<MediaItem> items);
    void refreshSelectAlbumsData(List<AlbumInfo> albums);
    void refreshSelectedImages(int n);
    void showLoadingView();
    void showEmptyView();
    void showContentView();
    void startPreviewUI();
}
