package com.zaltatro.android.app.uiloader.cache;

import android.graphics.Bitmap;

import com.zaltatro.android.app.uiloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A cache of image files keyed by image uri.
 */
public interface FileCache {

    /** The cached file of the image, or null when it is not cached. */
    File getFile(String imageUri);

    /** Stores the stream's data as the image's file; false when it was not stored. */
    boolean putStream(String imageUri, InputStream imageStream, IoUtils.CopyProgressListener listener) throws IOException;

    /** Stores the bitmap as the image's file; false when it was not stored. */
    boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;
}
