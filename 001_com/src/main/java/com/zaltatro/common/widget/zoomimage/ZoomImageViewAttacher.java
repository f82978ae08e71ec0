package com.zaltatro.common.widget.zoomimage;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * PhotoView's attacher under the name the image preview uses for its tap listener.
 */
public class ZoomImageViewAttacher extends PhotoViewAttacher {

    public ZoomImageViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
