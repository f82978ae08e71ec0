/*
 * Callbacks that PhotoDataSource sends to every registered non-null listener when a refresh, page
 * load, upload or delete finishes or fails.
 */
package com.zaltatro.android.userCenter.photo.base;

public interface PhotoDataListener {

    void onRefreshed();

    void onUploadSucceeded(String filePath, String photoId);

    void onUploadFailed(String message);

    void onLoadFailed(String s);

    void onLoadMoreFailed(String msg);

    void onLoadMoreSucceeded();

    void onNoItemAvailable();

    void onItemDeleted(int position);
}
