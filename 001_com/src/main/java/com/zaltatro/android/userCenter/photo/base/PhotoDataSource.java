/*
 * Holds one process-wide photo list together with its paging position, total count and listeners.
 * refreshPhotos, loadMore, uploadPhoto and deleteRemote each run a protocol call on an RxJava IO
 * thread. They then switch to the Android main thread to update the list and notify every non-null
 * listener. The page requested is read from pageNum when the IO work runs, so refreshPhotos resets
 * it to 1 and loadMore advances it before subscribing. Each subscription is handed to the shared
 * RequestManager, and reset returns the store to its starting values and also drops all listeners.
 */
package com.zaltatro.android.userCenter.photo.base;

import android.text.TextUtils;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.userCenter.photo.protocol.PhotoDeleteProtocol;
import com.zaltatro.android.userCenter.photo.protocol.PhotoListProtocol;
import com.zaltatro.android.userCenter.photo.protocol.PhotoUploadProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoDataSource {
    // 1: idle, 2: fetching from server
    private int loadState = 1;
    /**
     * Starts as a synchronized list. mergePhotos swaps in a plain ArrayList when this list is
     * empty, so a caller of getPhotoItems may still hold the earlier reference.
     */
    private List<PhotoItem> photoItems = Collections.synchronizedList(new ArrayList<PhotoItem>());
    /**
     * Page number the next fetch sends; fetchPhotoList reads it when the IO work runs, not when
     * the request is started.
     */
    private int pageNum = 1;
    /**
     * Page count the pager adapter reads: taken from the server on refresh, from the local list
     * size after loadMore, and moved by one on single adds and deletes.
     */
    private int totalCount = 0;
    private boolean hasMore = true;
    /**
     * Plain list of observers that also accepts nulls, which is why every dispatch loop skips null
     * entries.
     */
    private List<PhotoDataListener> listeners = new ArrayList<>();
    /**
     * Shared RequestManager that receives each subscription made here.
     */
    private RequestManager subscriptions = RequestManager.getInstance();

    /**
     * Source-retained marker with no members; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS {
    }

    private PhotoDataSource() {
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE once, when InstanceHolder is first loaded by
     * the first call here.
     */
    public static PhotoDataSource getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PhotoDataSource INSTANCE = new PhotoDataSource();
    }

    public List<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void addListener(PhotoDataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PhotoDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Appends one item and sets totalCount to 1, whatever the list already held.
     */
    public void addPhotoItem(PhotoItem photoItem) {
        photoItems.add(photoItem);
        totalCount = 1;
    }

    /**
     * Inserts an item with only a URL and type, state and sortIndex all 0 at index 0. This shifts
     * every existing position up by one and raises totalCount by one.
     */
    public void addFirstPhoto(String photoUrl) {
        PhotoItem photoItem = new PhotoItem();
        photoItem.setState(0);
        photoItem.setType(0);
        photoItem.setSortIndex(0);
        photoItem.setUrl(photoUrl);
        photoItems.add(0, photoItem);
        totalCount += 1;
    }

    /**
     * Appends the batch and sets totalCount to the batch size alone. It sets pageNum to 0, so the
     * next loadMore requests page 1, and its callback clears the list before merging. For example,
     * 10 items added here are replaced by server page 1.
     */
    public void addAllPhotos(ArrayList<PhotoItem> list) {
        photoItems.addAll(list);
        totalCount = list.size();
        pageNum = 0;
    }

    /**
     * Reloads from page 1; on success the whole list is replaced by the server page and totalCount
     * comes from the server.
     */
    public void refreshPhotos(long userId) {
        pageNum = 1;
        setLoadState(2);

        Subscription subscription = Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, PhotoListProtocol.PhotoListResult>() {
                    @Override
                    public PhotoListProtocol.PhotoListResult call(Long userId) {
                        return fetchPhotoList(userId.longValue());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PhotoListProtocol.PhotoListResult>() {
                    @Override
                    public void call(PhotoListProtocol.PhotoListResult result) {
                        // Back to idle before branching, so both outcomes end with loadState 1.
                        setLoadState(1);
                        if (result.isSuccess()) {
                            totalCount = result.getTotalCount();
                            // Clearing in place keeps the list reference that getPhotoItems handed
                            // out.
                            photoItems.clear();
                            photoItems.addAll(result.getPhotoList());
                            updateHasMore(result);
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onRefreshed();
                                }
                            }
                        } else {
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onLoadFailed("网络异常");
                                }
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void updateHasMore(PhotoListProtocol.PhotoListResult result) {
        hasMore = result.hasMore();
    }

    /**
     * Advances pageNum before subscribing, so fetchPhotoList asks for the next page, e.g. 1 after
     * a refresh becomes 2.
     */
    public void loadMore(long userId) {
        pageNum += 1;
        setLoadState(2);
        Subscription subscription = Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, PhotoListProtocol.PhotoListResult>() {
                    @Override
                    public PhotoListProtocol.PhotoListResult call(Long userId) {
                        return fetchPhotoList(userId.longValue());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PhotoListProtocol.PhotoListResult>() {
                    @Override
                    public void call(PhotoListProtocol.PhotoListResult result) {
                        setLoadState(1);
                        if (result.isSuccess()) {
                            // pageNum is read when the result arrives. It is 1 here after
                            // addAllPhotos had set it to 0, and then the list is rebuilt from page
                            // 1 instead of appended to.
                            if (pageNum == 1) {
                                photoItems.clear();
                            }
                            mergePhotos(result.getPhotoList());
                            // Count comes from the merged local list here, not from the server
                            // total that refreshPhotos uses.
                            totalCount = photoItems.size();
                            updateHasMore(result);
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onLoadMoreSucceeded();
                                }
                            }
                        } else {
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onLoadMoreFailed("网络异常");
                                }
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Uploads the file on an IO thread. filePath and photoId go back unchanged to
     * onUploadSucceeded so listeners can match the result; photoId is not passed to the protocol.
     */
    public void uploadPhoto(final String filePath, final String photoId) {
        Subscription subscription = Observable.just(filePath)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, PhotoUploadProtocol.UploadResult>() {
                    @Override
                    public PhotoUploadProtocol.UploadResult call(String s) {
                        return new PhotoUploadProtocol().upload(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PhotoUploadProtocol.UploadResult>() {
                    @Override
                    public void call(PhotoUploadProtocol.UploadResult uploadResult) {
                        // Posted before the success check, so every finished upload announces a
                        // photo change, whether it succeeded or not.
                        EventBus.getDefault().post(new PhotoChangedEvent());

                        if (uploadResult.isSuccess()) {
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onUploadSucceeded(filePath, photoId);
                                }
                            }
                        } else {
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onUploadFailed("网络异常");
                                }
                            }
                        }
                        // The toast is chosen after listener dispatch: success first, then two
                        // specific error codes with their own text, then the generic network-error
                        // string resource.
                        if (uploadResult.isSuccess()) {
                            ToastUtils.showToast(KGCommonApplication.getContext(), "上传成功");
                        } else if (uploadResult.getErrorCode() == 31725) {
                            ToastUtils.showToast(KGCommonApplication.getContext(), "上传照片超过限制");
                        } else if (uploadResult.getErrorCode() == 31727) {
                            ToastUtils.showToast(KGCommonApplication.getContext(), "您已上传过这张照片");
                        } else {
                            ToastUtils.showToastById(KGCommonApplication.getContext(), R.string.net_error);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Builds a fresh protocol per call with the current pageNum, so the page requested depends on
     * the field value when this runs on the IO thread.
     */
    private PhotoListProtocol.PhotoListResult fetchPhotoList(long userId) {
        return new PhotoListProtocol().request(userId, pageNum);
    }

    /**
     * Appends only items whose URL matches no item held before the loop, so two equal URLs inside
     * the same incoming page are both kept. Example: held [a, b] plus page [b, c] gives [a, b, c].
     */
    private void mergePhotos(List<PhotoItem> list) {
        if (photoItems == null || photoItems.size() == 0) {
            // The empty case replaces the list with a new ArrayList copy of the page instead of
            // adding to the existing list.
            photoItems = new ArrayList<>(list);
        } else {
            List<PhotoItem> oldList = new ArrayList<>(photoItems);
            for (PhotoItem item : list) {
                boolean repeat = false;
                for (PhotoItem pi : oldList) {
                    // Null items never count as duplicates, so a null in the page is appended.
                    if (item != null && pi != null && TextUtils.equals(item.getUrl(), pi.getUrl())) {
                        repeat = true;
                        break;
                    }
                }
                if (!repeat) {
                    photoItems.add(item);
                }
            }
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns every field to its starting value and also removes all listeners, so views must
     * register again after a reset.
     */
    public void reset() {
        pageNum = 1;
        hasMore = true;
        loadState = 1;
        totalCount = 0;
        photoItems.clear();
        listeners.clear();
    }

    /**
     * Only the upper bound is checked: an index past the end gives null, and callers must not pass
     * a negative position.
     */
    public PhotoItem getPhoto(int position) {
        if (position >= photoItems.size()) {
            return null;
        }
        return photoItems.get(position);
    }

    /**
     * An out-of-range position sends onNoItemAvailable and returns false. Otherwise it returns
     * true once the remote delete has started, before its outcome is known.
     */
    public boolean deletePhoto(final int position) {
        if (position < 0 || position >= photoItems.size()) {
            for (PhotoDataListener listener : listeners) {
                if (listener != null) {
                    listener.onNoItemAvailable();
                }
            }
            return false;
        }

        final PhotoItem item = photoItems.get(position);
        deleteRemote(item, position);
        return true;
    }

    /**
     * The delete runs on IO and its result is handled in a map on the main thread; the empty
     * subscribe() only starts the chain.
     */
    private void deleteRemote(final PhotoItem item, final int position) {
        Subscription subscription = Observable.just(item)
                .subscribeOn(Schedulers.io())
                .map(new Func1<PhotoItem, PhotoDeleteProtocol.DeleteResult>() {
                    @Override
                    public PhotoDeleteProtocol.DeleteResult call(PhotoItem item) {
                        return new PhotoDeleteProtocol().delete(item);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<PhotoDeleteProtocol.DeleteResult, Object>() {
                    @Override
                    public Object call(PhotoDeleteProtocol.DeleteResult result) {
                        // Status 1 takes the success path; any other value shows the failure
                        // toast.
                        if (result.getStatus() == 1) {
                            ToastUtils.showToast(KGCommonApplication.getContext(), "删除照片成功");
                            EventBus.getDefault().post(new PhotoChangedEvent());
                            if (photoItems == null || photoItems.size() == 0) {
                                return null;
                            }
                            // Removal uses the captured item, not the index. If a refresh replaced
                            // the list meanwhile, nothing is removed, totalCount stays and no
                            // listener is called.
                            if (!photoItems.remove(item)) {
                                return null;
                            }
                            totalCount -= 1;
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onItemDeleted(position);
                                }
                            }
                        } else {
                            ToastUtils.showToast(KGCommonApplication.getContext(), "删除照片失败");
                            // Listeners get onItemDeleted on failure too, with the same position,
                            // so they redraw although the item is still in the list.
                            for (PhotoDataListener listener : listeners) {
                                if (listener != null) {
                                    listener.onItemDeleted(position);
                                }
                            }
                        }

                        return null;
                    }
                })
                .subscribe();
        subscriptions.add(subscription);
    }
}
