/*
 * Pairs the gallery screen's presenter and view: the presenter takes a user id and gallery
 * positions to load, page and delete photos, and answers through the view with photo lists,
 * messages, removal notices and loading dismissal.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;

import java.util.List;

public class PhotoGalleryContract {
    interface PhotoGalleryPresenter extends BasePresenter<PhotoGalleryView> {
        void loadData(long userId);

        void loadMore(long userId, int position);

        void removePhoto(int position);
    }

    interface PhotoGalleryView extends BaseView<PhotoGalleryPresenter> {
        void showData(List<PhotoItem> data);

        void showMessage(String message);

        void onPhotoItemRemoved();

        void dissmissLoading();
    }
}
