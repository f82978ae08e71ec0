package com.zaltatro.android.app.msgchat.image.manager;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures on the device, by folder, and the ones chosen to send: one selection that the album
 * grid and the preview share. Listeners hear each change of the selection.
 */
public class ImageSelectionManager {
    private static final String ALL_ALBUMS_NAME = "所有图片";
    private static final ImageSelectionManager INSTANCE = new ImageSelectionManager();

    public interface SelectionListener {
        void onSelectionChanged(int selectCount);
    }

    private final List<ImageItem> selected = new ArrayList<ImageItem>();
    private final List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    private List<ImageItem> allImages = new ArrayList<ImageItem>();
    private final Map<String, AlbumItem> albums = new LinkedHashMap<String, AlbumItem>();
    private final Map<String, List<ImageItem>> albumImages = new LinkedHashMap<String, List<ImageItem>>();
    private boolean originalSelected;

    public static ImageSelectionManager getInstance() {
        return INSTANCE;
    }

    /** Reads the device's pictures, newest first, and groups them by folder. */
    public synchronized List<ImageItem> loadAllImages() {
        allImages = new ArrayList<ImageItem>();
        albums.clear();
        albumImages.clear();
        Context context = KGCommonApplication.getContext();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.setPath(cursor.getString(0));
                item.setSize(cursor.getLong(1));
                String bucketId = cursor.getString(2);
                allImages.add(item);
                AlbumItem album = albums.get(bucketId);
                if (album == null) {
                    album = new AlbumItem(bucketId, cursor.getString(3));
                    albums.put(bucketId, album);
                    albumImages.put(bucketId, new ArrayList<ImageItem>());
                }
                album.add(item);
                albumImages.get(bucketId).add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<ImageItem>(allImages);
    }

    public synchronized List<AlbumItem> getAlbums() {
        return new ArrayList<AlbumItem>(albums.values());
    }

    /** The pictures of a folder; all of them for null. */
    public synchronized List<ImageItem> getAlbumImages(AlbumItem album) {
        List<ImageItem> images = album == null ? allImages : albumImages.get(album.getBucketId());
        return images == null ? new ArrayList<ImageItem>() : new ArrayList<ImageItem>(images);
    }

    public String getAlbumName(AlbumItem album) {
        return album == null ? ALL_ALBUMS_NAME : album.getName();
    }

    /** Marks each picture selected or not, as the selection holds it. */
    public synchronized void syncSelectState(List<ImageItem> images) {
        for (ImageItem item : images) {
            item.setSelected(selected.contains(item));
        }
    }

    public void select(ImageItem item) {
        synchronized (this) {
            if (item == null || selected.contains(item)) {
                return;
            }
            item.setSelected(true);
            selected.add(item);
        }
        notifyChanged();
    }

    public void unselect(ImageItem item) {
        synchronized (this) {
            if (item == null || !selected.remove(item)) {
                return;
            }
            item.setSelected(false);
        }
        notifyChanged();
    }

    public synchronized int getSelectedCount() {
        return selected.size();
    }

    public synchronized List<ImageItem> getSelectedImages() {
        return new ArrayList<ImageItem>(selected);
    }

    public synchronized List<ImageItem> getSelectedSnapshot() {
        return new ArrayList<ImageItem>(selected);
    }

    public void clearSelection() {
        synchronized (this) {
            for (ImageItem item : selected) {
                item.setSelected(false);
            }
            selected.clear();
        }
        notifyChanged();
    }

    /** Selects again those of the given pictures whose files are still on the device. */
    public void restoreSelection(List<ImageItem> items) {
        synchronized (this) {
            for (ImageItem item : items) {
                int index = allImages.indexOf(item);
                if (index >= 0 && !selected.contains(item)) {
                    ImageItem current = allImages.get(index);
                    current.setSelected(true);
                    selected.add(current);
                }
            }
        }
        notifyChanged();
    }

    public synchronized boolean isOriginalSelected() {
        return originalSelected;
    }

    public synchronized void setOriginalSelected(boolean originalSelected) {
        this.originalSelected = originalSelected;
    }

    public synchronized void addSelectionListener(SelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    /** The album screen is closed: forgets the pictures read and the selection. */
    public synchronized void release() {
        allImages = new ArrayList<ImageItem>();
        albums.clear();
        albumImages.clear();
        selected.clear();
        originalSelected = false;
    }

    private void notifyChanged() {
        List<SelectionListener> copy;
        int count;
        synchronized (this) {
            copy = new ArrayList<SelectionListener>(listeners);
            count = selected.size();
        }
        for (SelectionListener listener : copy) {
            listener.onSelectionChanged(count);
        }
    }
}
