/*
 * Coordinates the photo picker between a MediaSelection model and an AlbumsView. loadData shows
 * the loading view, starts a background album scan whose result goes to refreshSelectAlbumsData,
 * and shows the current album's items at once. Selecting an album either shows its cached items or
 * starts a load for that album. Background work runs as AsyncTasks on a two-thread pool, and
 * results return on the main thread in onPostExecute. release cancels the tracked tasks and shuts
 * the pool down, while selection changes go straight to the model and to the view's selected
 * count.
 */
package com.zaltatro.android.gallery.albums;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.android.gallery.data.AlbumInfo;
import com.zaltatro.android.gallery.data.CameraMediaItem;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.gallery.data.MediaSelection;
import com.zaltatro.android.gallery.preview.PreviewDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支持相册选择交互的Presenter
 */
public class AlbumsPresenter {
    private final AlbumsView view;
    /**
     * Two threads, so the album scan and an item load can run at the same time.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Holds started tasks so release can cancel them; a task removes itself once it delivers its
     * results.
     */
    private final List<AsyncTask> runningTasks = new ArrayList<>();
    /**
     * A single shared instance; deliverItems uses contains so it is never inserted twice into the
     * same list.
     */
    public final MediaItem cameraItem = new CameraMediaItem();
    private MediaSelection selectionModel;
    private boolean showCamera = false; // 显示拍照按钮

    public AlbumsPresenter(AlbumsView view, boolean showCamera) {
        this.view = view;
        this.selectionModel = new MediaSelection();
        this.showCamera = showCamera;
    }

    public void addSelectedPaths(List<String> datas) {
        for (String data : datas) {
            // Only the path comes from the input; the other constructor arguments are fixed
            // values.
            MediaItem item = new MediaItem(null, data, "", -1, -1, -1, -1);
            this.selectionModel.add(item);
        }
    }

    public void loadData() {
        view.showLoadingView();

        LoadAlbumsTask task = new LoadAlbumsTask();
        //noinspection unchecked
        this.runningTasks.add(task.executeOnExecutor(executor));

        view.refreshSelectedImages(selectionModel.getSelectedCount());
        // Runs right after the scan is queued, without waiting for it, and shows whatever items
        // the current album already holds.
        showItems(selectionModel.getCurrentAlbum().items);
    }

    void selectAlbum(AlbumInfo album) {
        selectionModel.setCurrentAlbum(album);

        // An album whose items list is empty is loaded in the background; otherwise its cached
        // items are shown at once.
        if (album.items.isEmpty()) {
            loadAlbumItems(album);
        } else {
            showItems(album.items);
        }
    }

    void reloadCurrentAlbum() {
        AlbumInfo info = selectionModel.getCurrentAlbum();
        if (info.needsReload) {
            loadAlbumItems(info);
        }
    }

    private void loadAlbumItems(AlbumInfo album) {
        // compareAndSet lets only one load per album run at a time; deliverItems clears the flag
        // when results arrive.
        if (album.loading.compareAndSet(false, true)) {
            LoadItemsTask task = new LoadItemsTask(album);
            //noinspection unchecked
            this.runningTasks.add(task.executeOnExecutor(executor));
        }
    }

    private void showItems(List<MediaItem> items) {
        List<MediaItem> lastList = new ArrayList<>();
        for (MediaItem item: items) {
            Log.d("test_album","size: "+item.getPath());
            File picFile = new File(item.getPath());
            // Drops items whose path is not an existing regular file, e.g. photos deleted since
            // the scan; the choice between empty and content view uses only the survivors.
            if(picFile.isFile() && picFile.exists()){
                lastList.add(item);
            }
        }

        if (lastList.size() == 0) {
            view.showEmptyView();
        } else {
            view.showContentView();
        }

        // The filtered list is passed even when empty, so the grid is cleared too.
        view.refreshContentData(lastList);
    }

    void selectItem(MediaItem item) {
        selectionModel.add(item);
        view.refreshSelectedImages(selectionModel.getSelectedCount());
    }

    void unselectItem(MediaItem item) {
        selectionModel.remove(item);
        view.refreshSelectedImages(selectionModel.getSelectedCount());
    }

    void startPreview(List<MediaItem> availableItems, int index) {
        // The preview reads selection, items and index from this singleton, so all three are set
        // before the preview UI starts.
        PreviewDataHolder.getInstance().setSelection(selectionModel);
        PreviewDataHolder.getInstance().setItems(availableItems);
        PreviewDataHolder.getInstance().setCurrentIndex(index);

        view.startPreviewUI();
    }

    void refreshSelectedCount() {
        view.refreshSelectedImages(selectionModel.getSelectedCount());
    }

    List<MediaItem> getSelectedItems() {
        return selectionModel.getSelectedItems();
    }

    int getSelectedCount() {
        return this.selectionModel.getSelectedCount();
    }

    boolean isSelected(MediaItem item) {
        return this.selectionModel.isSelected(item);
    }

    int getSelectionOrder(MediaItem item) {
        return this.selectionModel.getSelectionOrder(item);
    }

    public void release() {
        // Iterates over a copy because finishing tasks remove themselves from runningTasks.
        for (AsyncTask task : new ArrayList<>(this.runningTasks)) {
            try {
                task.cancel(true);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        try {
            this.executor.shutdown();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private class LoadAlbumsTask extends AsyncTask {
        protected List<AlbumInfo> loadAlbums(Object... params) {
            return selectionModel.loadAlbums(view.getContext());
        }

        protected void deliverAlbums(List<AlbumInfo> albums) {
            view.refreshSelectAlbumsData(albums);
            runningTasks.remove(this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAlbums(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverAlbums((List<AlbumInfo>) o);
        }
    }

    private class LoadItemsTask extends AsyncTask {
        @NonNull
        private AlbumInfo album;

        public LoadItemsTask(@NonNull AlbumInfo album) {
            this.album = album;
        }

        protected List<MediaItem> loadItems(Object... params) {
            return album.loadItems(view.getContext());
        }

        protected void deliverItems(List<MediaItem> items) {
            album.loading.set(false);
            // With showCamera set, the camera item comes first: a null or empty result becomes a
            // list holding only it, and otherwise it is prepended unless already present.
            if (showCamera) {
                if (items == null || items.isEmpty()) {
                    items = new ArrayList<MediaItem>();
                    items.add(cameraItem);
                } else {
                    if (!items.contains(cameraItem)) {
                        items.add(0, cameraItem);
                    }
                }
            }
            // Results for an album the user has since left are not shown; e.g. album A finishing
            // after B was selected only clears A's loading flag.
            if (album == selectionModel.getCurrentAlbum()) {
                showItems(items);
            }

            runningTasks.remove(this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverItems((List<MediaItem>) o);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
