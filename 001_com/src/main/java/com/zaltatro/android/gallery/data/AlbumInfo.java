package com.zaltatro.android.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One folder (bucket) of the media store's pictures; a null bucketId stands for all pictures.
 * Its items are loaded on demand into {@link #items}; {@link #loading} lets one load run at a time.
 */
public class AlbumInfo {
    public final String bucketId;
    public final String name;
    public String coverPath;
    public int count;
    public final List<MediaItem> items = new ArrayList<MediaItem>();
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /** True until the items have been loaded once. */
    public boolean needsReload = true;

    public AlbumInfo(String bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    /**
     * Queries the album's pictures, newest first, and keeps them in {@link #items}.
     */
    public List<MediaItem> loadItems(Context context) {
        List<MediaItem> result = new ArrayList<MediaItem>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        List<String> args = new ArrayList<String>();
        String selection = bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        if (bucketId != null) {
            args.add(bucketId);
        }
        String mimeSelection = MediaSelection.mimeSelection(args);
        if (mimeSelection != null) {
            selection = selection == null ? mimeSelection : selection + " AND " + mimeSelection;
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selection == null ? null : args.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Uri itemUri = Uri.withAppendedPath(uri, String.valueOf(cursor.getLong(0)));
                    result.add(new MediaItem(itemUri, cursor.getString(1), cursor.getString(2),
                            cursor.getLong(3), cursor.getInt(4), cursor.getInt(5), 0));
                }
            } finally {
                cursor.close();
            }
        }
        synchronized (items) {
            items.clear();
            items.addAll(result);
        }
        count = result.size();
        if (!result.isEmpty()) {
            coverPath = result.get(0).getPath();
        }
        needsReload = false;
        return result;
    }
}
