package com.zaltatro.android.app.uiloader.core.listener;

import android.view.View;

/** Progress of an image's download: bytes received so far and the expected total. */
public interface ImageLoadingProgressListener {
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
