package com.zaltatro.android.common.imagecrop;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Looks pictures up in the device's media store.
 */
public class ImageManager {

    /**
     * The pictures under uri, a media-store image uri or a file uri. sort orders a listing of the
     * set (1 oldest first); looking one picture up by its uri does not depend on it.
     */
    public static ImageSet load(ContentResolver resolver, Uri uri, int sort) {
        return new ImageSet(resolver, uri, sort);
    }
}
