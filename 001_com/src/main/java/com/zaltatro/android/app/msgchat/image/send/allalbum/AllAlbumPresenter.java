/*
 * Drives the album picker screen. It loads images and albums on the io scheduler through RxJava
 * and posts the results to AllAlbumView on the main thread. Selection and preview actions go to
 * the ImageSelectionManager and AlbumSessionManager singletons. start must run first: it shows
 * loading, registers the selection listener, then reloads the images and restores the prior
 * selection before loading an album and the album list. currentAlbum lets a finished album load
 * discard itself when a newer request has replaced it, and destroy undoes the listener
 * registration.
 */
package com.zaltatro.android.app.msgchat.image.send.allalbum;

import android.os.Handler;

import java.util.List;

import com.zaltatro.android.app.msgchat.image.base.BasePresenter;
import com.zaltatro.android.app.msgchat.image.entity.AlbumItem;
import com.zaltatro.android.app.msgchat.image.entity.AlbumLoadResult;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.app.msgchat.image.manager.AlbumSessionManager;
import com.zaltatro.android.app.msgchat.image.manager.ImageSelectionManager;
import com.zaltatro.android.app.msgchat.image.send.ImageSizeUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AllAlbumPresenter extends BasePresenter<AllAlbumView, Object> {

    ImageSelectionManager selectManager;

    private static final String EMPTY = "";

    /**
     * Limit passed to ImageSizeUtil.canSelectMore. It stays 0 until setMaxCount is called.
     */
    private int maxCount;

    public AllAlbumPresenter(AllAlbumView view) {
        super();
        selectManager = ImageSelectionManager.getInstance();
        this.view = view;
    }

    public void start() {
        view.showLoadingView();
        // The view starts with a null selection list before the reload below runs.
        view.refreshSelectedImages(null);
        selectManager.addSelectionListener(selectListener);
        resetSelection();
    }

    private void resetSelection() {
        // Reads all images and a snapshot of the current selection on the io scheduler. Then, on
        // the main thread, it clears the selection and re-applies that snapshot. Only after that
        // are the null album and the album list loaded, so their select flags follow the restored
        // set.
        addSubscription(Observable.just((Object) null).map(new Func1<Object, AlbumLoadResult>() {
            @Override
            public AlbumLoadResult call(Object o) {
                AlbumLoadResult result = new AlbumLoadResult();
                result.images = selectManager.loadAllImages();
                result.selected = selectManager.getSelectedSnapshot();
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumLoadResult>() {
                    @Override
                    public void call(AlbumLoadResult albumLoadResult) {
                        selectManager.clearSelection();
                        selectManager.restoreSelection(albumLoadResult.selected);
                        loadAlbum(null);
                        loadAlbumList();
                    }
                }));
    }

    private AlbumItem currentAlbum;

    public void loadAlbum(final AlbumItem albumItem) {
        // Recorded before the async work starts, so the subscriber can tell whether this request
        // is still the latest one. null is what resetSelection passes.
        currentAlbum = albumItem;
        addSubscription((Observable.just(albumItem)).subscribeOn(Schedulers.io())
                .map(new Func1<AlbumItem, List<ImageItem>>() {
                    @Override
                    public List<ImageItem> call(AlbumItem albumItem) {
                        // Runs on the io scheduler: fetches the album's images and syncs their
                        // select flags with the manager before they reach the view.
                        List<ImageItem> snapshot = selectManager.getAlbumImages(albumItem);
                        selectManager.syncSelectState(snapshot);
                        return snapshot;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ImageItem>>() {
                    @Override
                    public void call(List<ImageItem> list) {
                        // A load that a later album choice overtook is dropped.
                        if (albumItem != currentAlbum) {
                            return;
                        }
                        // A null or empty list shows the empty state, but the title and list are
                        // still passed to refreshContentData.
                        if (list == null || list.size() < 1) {
                            view.showEmptyView();
                        } else {
                            view.showContentView();
                        }
                        view.refreshContentData(getAlbumTitle(currentAlbum), list);
                    }
                }));
    }

    /**
     * new Handler() binds to the Looper of the thread that fires the callback, so that thread must
     * have one. The refresh runs after the current notification returns, not inside it.
     */
    private ImageSelectionManager.SelectionListener selectListener = new ImageSelectionManager.SelectionListener() {
        @Override
        public void onSelectionChanged(int selectCount) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshSelectedImages2();
                }
            });
        }
    };

    /**
     * A count of exactly 1 turns single-select mode on in the session; any other value turns it
     * off.
     */
    public void setMaxCount(int count) {
        maxCount = count;
        AlbumSessionManager.getInstance().setSingleSelectMode(count == 1);
    }

    private String getAlbumTitle(AlbumItem albumItem) {
        return selectManager.getAlbumName(albumItem);
    }

    /**
     * Re-runs loadAlbum with the last requested album, which also makes this call the newest for
     * the stale-result check.
     */
    public void reloadAlbum() {
        loadAlbum(currentAlbum);
    }

    public void loadAlbumList() {
        addSubscription(Observable.just((Object) null).subscribeOn(Schedulers.io())
                .map(new Func1<Object, List<AlbumItem>>() {
                    @Override
                    public List<AlbumItem> call(Object o) {
                        return selectManager.getAlbums();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AlbumItem>>() {
                    @Override
                    public void call(List<AlbumItem> list) {
                        view.refreshSelectAlbumsData(list);
                    }
                }));
    }

    /**
     * When canSelectMore rejects maxCount, the view shows its limit message and nothing is
     * selected.
     */
    public void selectImage(ImageItem data) {
        if (!ImageSizeUtil.canSelectMore(maxCount)) {
            view.showCanNotSelectedMore();
            return;
        }
        selectManager.select(data);
    }

    public void unselectImage(ImageItem data) {
        selectManager.unselect(data);
    }

    public void refreshSelectedImages2() {
        List<ImageItem> images = selectManager.getSelectedImages();
        view.refreshSelectedImages(images);
    }

    /**
     * Hands the current selection to the session as the preview list. The start index and
     * preview-selected flag keep whatever values they last had.
     */
    public void previewSelected() {
        AlbumSessionManager.getInstance().setPreviewImages(selectManager.getSelectedImages());
        view.startPreviewUI(null);
    }

    /**
     * All three values are stored in the session before startPreviewUI is called.
     */
    public void startPreview(List<ImageItem> canPreviewItems, int index, boolean previewSelected) {
        AlbumSessionManager.getInstance().setPreviewImages(canPreviewItems);
        AlbumSessionManager.getInstance().setStartIndex(index);
        AlbumSessionManager.getInstance().setPreviewSelected(previewSelected);
        view.startPreviewUI(null);
    }

    /**
     * Sets a selectable flag on each selected image and returns that same list. When more may be
     * selected, an item over the size limit or disabled gets false and every other item gets true.
     * At the limit, every item gets false. Example: selectable true with an item failing
     * isWithinSizeLimit gives false.
     */
    public List<ImageItem> markSelectableImages() {
        List<ImageItem> snapshot = selectManager.getSelectedImages();
        boolean selectable = ImageSizeUtil.canSelectMore(maxCount);
        for (ImageItem item : snapshot) {
            if (selectable && (!ImageSizeUtil.isWithinSizeLimit(item.getSize()) || item.isDisabled())) {
                item.setSelectable(false);
            } else {
                item.setSelectable(selectable);
            }
        }
        return snapshot;
    }

    @Override
    public void destroy() {
        super.destroy();
        selectManager.removeSelectionListener(selectListener);
        selectManager.release();
    }
}
