package com.zaltatro.android.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zaltatro.android.gallery.GalleryConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's state: the items picked so far, in the order they were picked, and the album on show,
 * at first the album of all pictures.
 */
public class MediaSelection {
    private final List<MediaItem> selected = new ArrayList<MediaItem>();
    private final AlbumInfo allAlbum = new AlbumInfo(null, "所有图片");
    private AlbumInfo currentAlbum = allAlbum;

    public void add(MediaItem item) {
        if (item != null && !selected.contains(item)) {
            selected.add(item);
        }
    }

    public void remove(MediaItem item) {
        selected.remove(item);
    }

    public boolean isSelected(MediaItem item) {
        return selected.contains(item);
    }

    /** 1-based place of the item among the picked ones, 0 when it is not picked. */
    public int getSelectionOrder(MediaItem item) {
        return selected.indexOf(item) + 1;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<MediaItem> getSelectedItems() {
        return new ArrayList<MediaItem>(selected);
    }

    public AlbumInfo getCurrentAlbum() {
        return currentAlbum;
    }

    public void setCurrentAlbum(AlbumInfo album) {
        this.currentAlbum = album;
    }

    /**
     * Lists the picture folders of the media store, newest picture first, behind one album of all
     * pictures. Each album has its name, count and cover; its items load later.
     */
    public List<AlbumInfo> loadAlbums(Context context) {
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        List<String> args = new ArrayList<String>();
        String selection = mimeSelection(args);
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selection == null ? null : args.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        String allCover = null;
        int allCount = 0;
        Map<String, AlbumInfo> buckets = new LinkedHashMap<String, AlbumInfo>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(0);
                    String path = cursor.getString(2);
                    AlbumInfo album = buckets.get(bucketId);
                    if (album == null) {
                        album = new AlbumInfo(bucketId, cursor.getString(1));
                        album.coverPath = path;
                        buckets.put(bucketId, album);
                    }
                    album.count++;
                    if (allCover == null) {
                        allCover = path;
                    }
                    allCount++;
                }
            } finally {
                cursor.close();
            }
        }
        allAlbum.coverPath = allCover;
        allAlbum.count = allCount;
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        albums.add(allAlbum);
        albums.addAll(buckets.values());
        return albums;
    }

    /**
     * The condition that keeps the pictures of the gallery's MIME types, their values added to
     * args; null when the gallery lists every picture.
     */
    static String mimeSelection(List<String> args) {
        List<String> mimeTypes = GalleryConfig.getInstance().getMimeTypes();
        if (mimeTypes.isEmpty()) {
            return null;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
        for (int i = 0; i < mimeTypes.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        args.addAll(mimeTypes);
        return selection.append(')').toString();
    }
}
