package com.zaltatro.android.common.imagecrop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A set of media-store pictures, read through one cursor that close releases.
 */
public class ImageSet {
    private final ContentResolver resolver;
    private final Uri baseUri;
    private final int sort;
    private Cursor cursor;

    ImageSet(ContentResolver resolver, Uri baseUri, int sort) {
        this.resolver = resolver;
        this.baseUri = baseUri;
        this.sort = sort;
    }

    /** The picture that uri names, or null when uri is null or the media store does not know it. */
    public ImageItem getItem(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new ImageItem(resolver, uri, uri.getPath());
        }
        Cursor c = uri.equals(baseUri) ? getCursor() : query(uri);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new ImageItem(resolver, uri, c.getString(0));
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null && c != cursor) {
                c.close();
            }
        }
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private Cursor getCursor() {
        if (cursor == null) {
            cursor = query(baseUri);
        }
        return cursor;
    }

    private Cursor query(Uri uri) {
        String order = MediaStore.Images.ImageColumns.DATE_TAKEN + (sort == 1 ? " ASC" : " DESC");
        try {
            return resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, order);
        } catch (Exception e) {
            return null;
        }
    }
}
