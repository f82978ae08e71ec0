/*
 * Pairs the photo wall screen's view and presenter. The presenter loads, pages, deletes and
 * uploads photos. The view switches between loading, empty and photo-list states, toggles a
 * load-more footer, shows string-resource toasts, dismisses progress and can open network
 * settings.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import androidx.annotation.StringRes;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.userCenter.photo.base.PhotoItem;

import java.util.List;

public class PhotoWallContract {

    interface PhotoWallView extends BaseView<PhotoWallPresenter> {
        void showLoading();

        void showEmpty();

        void showPhotos(List<PhotoItem> items);

        void showToast4(@StringRes int id);

        void showLoadingMore();

        void onPhotoDeleted(int position);

        void hideLoadingMore();

        void disableLoadMore();

        void openNetworkSettings();

        void dismissProgress();
    }

    interface PhotoWallPresenter extends BasePresenter<PhotoWallView> {
        void loadPhotos();

        void loadMore();

        void deletePhoto(int position);

        void uploadPhoto(String localPath, String url);
    }
}
