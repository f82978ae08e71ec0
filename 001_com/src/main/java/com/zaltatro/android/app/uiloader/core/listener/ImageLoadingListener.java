package com.zaltatro.android.app.uiloader.core.listener;

import android.view.View;

import com.zaltatro.android.app.uiloader.core.assist.FailReason;

/** Callbacks for the stages of loading an image into a view. */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Object loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
