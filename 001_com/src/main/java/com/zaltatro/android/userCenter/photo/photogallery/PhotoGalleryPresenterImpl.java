/*
 * Shows the photo list held by the shared PhotoDataSource singleton in a gallery view, and passes
 * paging and deletion requests on to that source. attachView stores the view and registers this
 * presenter as a listener, so the source's callbacks for load-more results, deletions and the
 * empty state reach the view; detachView unregisters it. loadMore and removePhoto only start work.
 * The view is updated later from onLoadMoreSucceeded, onLoadMoreFailed, onItemDeleted or
 * onNoItemAvailable.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import com.zaltatro.android.userCenter.photo.base.PhotoDataListener;
import com.zaltatro.android.userCenter.photo.base.PhotoDataSource;
import com.zaltatro.common.utils.DebugLog;

public class PhotoGalleryPresenterImpl
        implements PhotoDataListener, PhotoGalleryContract.PhotoGalleryPresenter {
    private PhotoGalleryContract.PhotoGalleryView view;

    @Override
    public void attachView(PhotoGalleryContract.PhotoGalleryView view) {
        this.view = view;
        PhotoDataSource.getInstance().addListener(this);
    }

    @Override
    public void detachView() {
        PhotoDataSource.getInstance().removeListener(this);
    }

    @Override
    public void loadData(long userId) {
        // userId is not used; the view gets whatever list the shared source already holds.
        view.showData(PhotoDataSource.getInstance().getPhotoItems());
    }

    @Override
    public void loadMore(long userId, int position) {
        if (canLoadMore(position)) {
            if (DebugLog.enabled) {
                DebugLog.log("photo gallery", "hhhh 能够加载更多");
            }
            // The new page is shown later by onLoadMoreSucceeded, which sends the whole list
            // again.
            PhotoDataSource.getInstance().loadMore(userId);
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("photo gallery", "hhhh 不能够加载更多");
            }
        }
    }

    // Load more once the position is within the last three items, more data exists and the source is idle
    private boolean canLoadMore(int position) {
        // With 20 items held, positions 17 and up pass the first test (17 >= 20 - 3).
        if (position >= PhotoDataSource.getInstance().getPhotoItems().size() - 3 &&
                PhotoDataSource.getInstance().hasMore() &&
                PhotoDataSource.getInstance().getLoadState() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onLoadMoreSucceeded() {
        view.showData(PhotoDataSource.getInstance().getPhotoItems());
    }

    @Override
    public void onLoadMoreFailed(String errMsg) {
        view.showMessage(errMsg);
    }

    /**
     * The gallery ignores the upload, refresh and full-load-failure callbacks.
     */
    @Override
    public void onUploadSucceeded(String fileName, String url) {

    }

    @Override
    public void onUploadFailed(String errMsg) {

    }

    @Override
    public void onRefreshed() {

    }

    @Override
    public void removePhoto(int position) {
        PhotoDataSource.getInstance().deletePhoto(position);
    }

    @Override
    public void onItemDeleted(int position) {
        view.dissmissLoading();
        view.onPhotoItemRemoved();
    }

    @Override
    public void onNoItemAvailable() {
        view.dissmissLoading();
    }

    @Override
    public void onLoadFailed(String errMsg) {
    }
}
