/*
 * Drives the photo wall for one fixed user id through the shared PhotoDataSource singleton.
 * Loading, paging and uploading first pass checkNetwork, then ask the source to refresh, page or
 * upload; deletion goes straight to the source. The source reports back through the
 * PhotoDataListener callbacks, which read its item list again. They switch the view between
 * loading, empty and photo states, or hide the load-more footer and the progress dialog.
 * attachView must run before any action, because it stores the view that every action and callback
 * uses and registers this presenter with the source.
 */
package com.zaltatro.android.userCenter.photo.photowall;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.userCenter.photo.base.PhotoDataListener;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class PhotoWallPresenterImpl implements PhotoDataListener, PhotoWallContract.PhotoWallPresenter {
    private PhotoWallContract.PhotoWallView view;
    private long userId;

    public PhotoWallPresenterImpl(long userId) {
        this.userId = userId;
    }

    @Override
    public void attachView(PhotoWallContract.PhotoWallView view) {
        this.view = view;
        PhotoDataSource.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        // Resets the shared source when the wall's view is destroyed.
        PhotoDataSource.getInstance().reset();
    }

    @Override
    public void loadPhotos() {
        if (!checkNetwork()) {
            return;
        }
        view.showLoading();
        PhotoDataSource.getInstance().refreshPhotos(userId);
    }

    @Override
    public void loadMore() {
        if (!checkNetwork()) {
            // Hiding the footer also clears the fragment's scroll-loading flag, so a later scroll
            // can try again.
            view.hideLoadingMore();
            return;
        }
        // The footer is shown before the state check, so a request that is already running leaves
        // it visible until that request's success or failure callback hides it.
        view.showLoadingMore();
        // A load is already in progress
        if (PhotoDataSource.getInstance().getLoadState() == 2) {
            return;
        }
        PhotoDataSource.getInstance().loadMore(userId);
    }

    @Override
    public void deletePhoto(int position) {
        PhotoDataSource.getInstance().deletePhoto(position);
    }

    @Override
    public void uploadPhoto(String localPath, String url) {
        if (!checkNetwork()) {
            return;
        }
        PhotoDataSource.getInstance().uploadPhoto(localPath, url);
    }

    /**
     * Returns false and updates the view in two cases. With no network, it shows a toast and the
     * empty state. When the user is not logged in, it opens the settings screen and shows the
     * empty state only if no photos are held, so a wall that is already loaded stays visible.
     */
    protected boolean checkNetwork() {
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            view.showToast4(R.string.no_network);
            view.showEmpty();
            return false;
        }
        boolean loggedIn = LoginManager.isLoginSuccessful();
        if (!loggedIn) {
            view.openNetworkSettings();

            if (PhotoDataSource.getInstance().getPhotoItems().isEmpty()) {
                view.showEmpty();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRefreshed() {
        view.showPhotos(PhotoDataSource.getInstance().getPhotoItems());
    }

    @Override
    public void onLoadMoreSucceeded() {
        view.hideLoadingMore();
        view.showPhotos(PhotoDataSource.getInstance().getPhotoItems());
        // Once the source reports no more pages, scroll-triggered paging is switched off.
        if (!PhotoDataSource.getInstance().hasMore()) {
            view.disableLoadMore();
        }
    }

    @Override
    public void onUploadSucceeded(String fileName, String url) {
        view.dismissProgress();
        // An empty url falls back to a full reload. Otherwise the url is put first in the source's
        // list and the list is redrawn.
        if (TextUtils.isEmpty(url)) {
            loadPhotos();
        } else {
            PhotoDataSource.getInstance().addFirstPhoto(url);
            view.showPhotos(PhotoDataSource.getInstance().getPhotoItems());
        }
    }

    @Override
    public void onUploadFailed(String errMsg) {
        view.dismissProgress();
    }

    @Override
    public void onItemDeleted(int position) {
        view.dismissProgress();
        view.onPhotoDeleted(position);
    }

    @Override
    public void onNoItemAvailable() {
        view.dismissProgress();
    }

    @Override
    public void onLoadMoreFailed(String errMsg) {
        view.hideLoadingMore();
    }

    @Override
    public void onLoadFailed(String errMsg) {
        if (PhotoDataSource.getInstance().getPhotoItems().isEmpty()) {
            view.showEmpty();
        } else {
            view.showPhotos(PhotoDataSource.getInstance().getPhotoItems());
        }
    }
}
