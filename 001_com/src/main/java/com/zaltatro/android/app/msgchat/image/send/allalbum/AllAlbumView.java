/*
 * Callbacks the album presenter uses to update the picker: selected-image strip, album list, album
 * title with images, empty state, limit message and opening the preview.
 */
package com.zaltatro.android.app.msgchat.image.send.allalbum;

import android.content.Context;

import java.util.List;

import com.zaltatro.android.app.msgchat.image.base.BaseView;
import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;

public interface AllAlbumView extends BaseView {

    void refreshSelectedImages(List<ImageItem> items);

    void refreshSelectAlbumsData(List<AlbumItem> list);

    void refreshContentData(String s, List<ImageItem> list);

    void showEmptyView();

    void showCanNotSelectedMore();

    void startPreviewUI(Context context);
}
