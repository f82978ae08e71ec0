package com.zaltatro.android.app.uiloader.core.request;

import com.zaltatro.android.app.uiloader.core.assist.ImageSize;
import com.zaltatro.android.app.uiloader.core.assist.ScaleType;

/** One load of an image: its uri, the size it is decoded for and how it is fitted. */
public class ImageLoadRequest {

    private final String uri;
    private final ImageSize targetSize;

    public ImageLoadRequest(String uri, ImageSize targetSize, ScaleType scaleType) {
        this.uri = uri;
        this.targetSize = targetSize;
    }

    public String getUri() {
        return uri;
    }
}
