/*
 * Drives a recommendation banner that shows one singer item at a time, skipping rooms the user has
 * already seen or closed. bind must run first. refresh starts a pipeline that loads two persisted
 * id sets and the item list on io threads, then picks the next item from a pending queue on the
 * main thread. For that item, the two images and the follow state are loaded on an io thread
 * before applyData fills the view. The queue, currentItem and the loading flag are shared by these
 * steps; loading blocks clicks until the load ends, and waitForLoad lets a background thread block
 * on it.
 */
package com.zaltatro.android.app.fanxing.recbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.app.fanxing.entity.FanxingListItem;
import com.zaltatro.android.app.fanxing.protocol.SingerListLoader;
import com.zaltatro.android.app.fanxing.spv.cache.FanxingStatsReporter;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ExtraTagTask;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KanRecBannerController {
    /**
     * Room ids the user has seen or closed; items whose id is here are left out whenever the queue
     * is rebuilt.
     */
    private IdCache shownIdsCache = new ShownIdsCache();
    /**
     * Room ids of the last loaded list, compared with a new list to tell whether it changed and
     * whether the old queue can be resumed.
     */
    private IdCache loadedIdsCache = new LoadedIdsCache();
    /**
     * Unshown items waiting to be displayed, head first; pollNext(true) keeps the last one here so
     * it can be shown again on the next refresh.
     */
    private ArrayDeque<FanxingListItem> pendingQueue = new ArrayDeque<>();
    private Subscription subscription = null;
    private List<FanxingListItem> itemList = new ArrayList<>();
    private FanxingListItem currentItem = null;
    private boolean loading = false;
    /**
     * Starts with no permits; waitForLoad callers block on it until releaseLoadLock hands out one
     * permit per waiter counted in loadWaiters. loading and loadWaiters are changed only while
     * holding this object's monitor.
     */
    private Semaphore loadSemaphore = new Semaphore(0);
    private int loadWaiters = 0;
    /**
     * Runs follow-state and follow requests; its callbacks come from the inner
     * BannerActionCallback, so they act on this controller's fields.
     */
    private KanRecBannerDataSource dataSource = new BannerActionCallback();
    private PopDialog dialog = null;
    private AbsFrameworkFragment fragment;
    private KanRecBannerView bannerView;
    /**
     * Set by setActive; reportExposure sends nothing while false.
     */
    private boolean active = false;
    /**
     * Reused map handed to FanxingStatsReporter, holding one entry for the last queued item.
     */
    private HashMap<String, String> extraParams = new HashMap<>();

    /**
     * refresh and every listener read fragment and bannerView, so this must run before either.
     */
    public void bind(AbsFrameworkFragment fragment, KanRecBannerView bannerView) {
        this.fragment = fragment;
        this.bannerView = bannerView;
        bindListeners();
    }

    /**
     * All tracking goes through here; a null event sends nothing, and the fs flag is applied only
     * when non-null, so callers pass null when there is no outcome to report.
     */
    private static final void trackEvent(TraceEvent event, String data, Boolean fs) {
        if (event == null) return;
        Context context = KGCommonApplication.getContext();
        ExtraTagTask task = new ExtraTagTask(context, event, data);
        task.setSource("\u63a8\u8350/\u660e\u661f\u7528Sampleplayer");
        if (fs != null) task.applyFsState(fs);
        BackgroundServiceUtil.trackTask(task);
    }

    private static final void trackEventWithId(TraceEvent event, long id, Boolean fs) {
        trackEvent(event, String.valueOf(id), fs);
    }

    /**
     * Follow and unfollow use separate events; whether the request succeeded goes in the fs flag.
     */
    private static final void traceFollow(long typeId, boolean isFollow, boolean success) {
        TraceEvent event = isFollow ? EasyTraceIds.KAN_REC_BANNER_FOLLOW : EasyTraceIds.KAN_REC_BANNER_UNFOLLOW;
        trackEventWithId(event, typeId, success);
    }

    private static final void trackItemTypeId(FanxingListItem item, TraceEvent event, Boolean fs) {
        if (item != null) {
            trackEventWithId(event, item.typeId, fs);
        }
    }

    private static final void trackItemViewerCount(FanxingListItem item, TraceEvent event, Boolean fs) {
        if (item != null) trackEventWithId(event, item.viewerCount, fs);
    }

    /**
     * Reports the payload value that matches the item's rank: the link scheme for rank 1, the
     * badge level for rank 2, and nothing for other ranks or a null payload.
     */
    private static final void trackItemLink(FanxingListItem item, TraceEvent event) {
        if (item != null && item.payload != null) {
            Object payload = item.payload;
            switch (item.rank) {
                case 1:
                    trackEvent(event, ((FanxingListItem.ItemLink) payload).scheme, null);
                    break;
                case 2:
                    trackEventWithId(event, ((FanxingListItem.ItemBadge) payload).level, null);
                    break;
            }
        }
    }

    private void bindListeners() {
        // The close handler tracks before changing state, and marks the item shown before
        // hideBanner clears currentItem; in the other order add would receive null and the room
        // would be offered again.
        bannerView.setCloseBannerListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackItemViewerCount(currentItem, EasyTraceIds.KAN_REC_BANNER_CLOSE, true);
                // If this is the last queued item, drop it so pollNext no longer returns it.
                clearQueueIfCurrent();
                shownIdsCache.add(currentItem);
                hideBanner();
            }
        });

        bannerView.setFollowSingerListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onFollowChanged(b);
            }
        });

        bannerView.setShowSingerDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackItemTypeId(currentItem, EasyTraceIds.KAN_REC_BANNER_SINGER_DETAIL, null);
                showSingerDetail();
            }
        });

        bannerView.setOnClickBannerListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click event's fs flag records whether playback was actually opened.
                boolean success = onClickBanner();
                trackItemViewerCount(currentItem, EasyTraceIds.KAN_REC_BANNER_CLICK, success);
            }
        });

        bannerView.setOnClickVideoDescriptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoDescription();
                trackItemLink(currentItem, EasyTraceIds.KAN_REC_BANNER_VIDEO_DESCRIPTION_CLICK);
            }
        });
    }

    /**
     * Checks run in order: a live activity, no follow request already running, a logged-in user,
     * and a loaded current item. Following is requested straight away; unfollowing first asks for
     * confirmation, and that request is sent from the dialog's positive button.
     */
    private void onFollowChanged(boolean isFollow) {
        FragmentActivity activity = fragment.getActivity();
        if (!DisplayUtils.isActivityAlive(activity)) return;
        if (dataSource.isRequesting()) return;  //正在执行关注歌手操作
        if (!UserVipHelper.hasLoginUser()) {
            KGSystemUtil.startLoginFragment(activity, false, false);
            return;
        }

        if (loading || currentItem == null) return;
        if (isFollow) {
            dataSource.requestFollow(currentItem.typeId, isFollow);
        } else { //取消关注
            getDialog().show();
        }
    }

    private void showSingerDetail() {
        FragmentActivity activity = fragment.getActivity();
        if (!DisplayUtils.isActivityAlive(activity)) return;

        if (loading || currentItem == null) return;
        AdvertiseUtils.openSingerDetail(fragment, currentItem.typeId, currentItem.title, null);
    }

    /**
     * Returns true only when playback was opened; it returns false while loading or when no item
     * is showing.
     */
    private boolean onClickBanner() {
        FragmentActivity activity = fragment.getActivity();
        boolean ret = false;
        if (!DisplayUtils.isActivityAlive(activity)) return ret;
        if (loading || currentItem == null) return ret;

        AdvertiseUtils.openMvPlayback(fragment, currentItem.link, currentItem.nickname, currentItem.tag,
                currentItem.description, currentItem.startTime,
                11, 12);
        ret = true;
        return ret;
    }

    /**
     * Rank 0 items have no description action, and applyData also makes their description
     * unclickable. Rank 1 casts the payload to a link and opens it as a web page; rank 2 casts it
     * to a badge and opens album detail. Other ranks do nothing.
     */
    private void openVideoDescription() {
        if (loading || currentItem == null || currentItem.rank == 0)
            return;
        Object payload = currentItem.payload;

        switch (currentItem.rank) {
            case 1: {
                FanxingListItem.ItemLink linkPayload = (FanxingListItem.ItemLink) payload;
                AdvertiseUtils.openFlexoWeb(fragment, linkPayload.url, linkPayload.scheme);
                break;
            }
            case 2: {
                FanxingListItem.ItemBadge badgePayload = (FanxingListItem.ItemBadge) payload;
                AdvertiseUtils.openAlbumDetail(fragment, badgePayload.level, currentItem.typeId,
                        badgePayload.text, badgePayload.color, badgePayload.icon, badgePayload.bgColor, false);
                break;
            }
        }
    }

    /**
     * Creates the unfollow confirmation dialog once and then reuses it. The positive button reads
     * currentItem at click time, so it unfollows whatever item is showing then, and it skips the
     * request if one is already running.
     */
    private PopDialog getDialog() {
        if (dialog != null) return dialog;
        dialog = SingerFocusHelper.createUnfocusDialog(fragment.getActivity());
        dialog.setClickListener(new DialogClickListener() {
            public void onPositiveClick() {
                if (currentItem != null && !dataSource.isRequesting())
                    dataSource.requestFollow(currentItem.typeId, false);
            }

            public void onNegativeClick() {
                dialog.dismiss();
            }

            public void onOptionClick(DialogOption option) {
            }
        });
        return dialog;
    }

    /**
     * True when item is the only entry left in the queue, i.e. the last item that pollNext(true)
     * put back. Such an item is shown again on later refreshes and is marked shown only when the
     * user closes it.
     */
    private boolean isCurrent(FanxingListItem item) {
        return item != null && pendingQueue.peek() == item && pendingQueue.size() == 1;
    }

    private void clearQueueIfCurrent() {
        if (isCurrent(currentItem)) {
            pendingQueue.clear();
        }
    }

    public void reportExposure() {
        if (!active) return;
        trackItemViewerCount(currentItem, EasyTraceIds.KAN_REC_BANNER_EXPOSURE, null);
        trackItemLink(currentItem, EasyTraceIds.KAN_REC_BANNER_VIDEO_DESCRIPTION_EXPOSURE);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Starts a new load on the main thread; it does nothing without a network or while a load is
     * running. Permits left over from an earlier load are drained so that a new waitForLoad caller
     * blocks until this load finishes.
     */
    public void refresh(boolean silentRefresh) {
        ErrorReporter.checkMainThread();
        if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) return;
        if (loading) return;

        currentItem = null;
        synchronized (loadSemaphore) {
            loadSemaphore.drainPermits();
            loading = true;
        }
        Observable<FanxingListItem> source = buildLoadSource();
        subscribeLoad(source, silentRefresh);
    }

    /**
     * Each call first cancels the previous subscription and any pending data-source work. The map
     * step runs per item on an io thread and blocks until the cover image, the description image
     * and the follow state have all arrived. If any of them fails, the error handler starts over
     * with the next queued item without putting the failed one back, so items are tried in turn
     * until one loads or the queue empties.
     */
    private void subscribeLoad(Observable<FanxingListItem> source, final boolean silentRefresh) {
        unsubscribe();

        subscription = source.observeOn(Schedulers.io()).map(new Func1<FanxingListItem, Object>() {
            @Override
            public Object call(FanxingListItem item) {
                // A null item means nothing is left to show; it passes through as null so the
                // subscriber hides the banner.
                if (item == null) return null;
                List<BannerItem> list = Observable.merge(loadImage(0, item.cover), loadImage(1, item.description),
                        buildFollowState(item))
                        .toList()
                        .toBlocking()
                        .single();
                return new Pair<FanxingListItem, List<BannerItem>>(item, list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object objData) {
                Pair<FanxingListItem, List<BannerItem>> data = (Pair<FanxingListItem, List<BannerItem>>) objData;
                // Waiters are released before the view changes, both on success and on the empty
                // result.
                releaseLoadLock();
                if (data == null) {
                    hideBanner();
                } else {
                    applyData(data.first, data.second);
                    reportExposure();
                    // A silent refresh skips the load event but still reports exposure.
                    if (!silentRefresh)
                        trackItemViewerCount(currentItem, EasyTraceIds.KAN_REC_BANNER_LOAD, null);
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                //fetch next video item
                Observable<FanxingListItem> source = Observable.just(pollNext(false));
                subscribeLoad(source, silentRefresh);
            }
        });
    }

    /**
     * Emits a type-2 BannerItem carrying the follow flag the data source reports, then completes;
     * a null flag adds nothing to the list.
     */
    private Observable<BannerItem> buildFollowState(final FanxingListItem item) {
        return Observable.create(new Observable.OnSubscribe<BannerItem>() {
            @Override
            public void call(final Subscriber<? super BannerItem> subscriber) {
                dataSource.loadFollowState(item.typeId)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean follow) {
                                if (follow != null) subscriber.onNext(new BannerItem(2, follow));
                                subscriber.onCompleted();
                            }
                        });
            }
        });
    }

    /**
     * Takes the next item from the pending queue.
     *
     * @param peek if true, the last remaining item is put back into the queue
     * @return item, or null if the queue is empty
     */
    private FanxingListItem pollNext(boolean peek) {
        FanxingListItem item = pendingQueue.isEmpty() ? null : pendingQueue.pollFirst();

        // Example: queue [A, B] with peek gives A and leaves [B]; queue [A] gives A and leaves
        // [A], so the last item stays current.
        if (peek && item != null && pendingQueue.isEmpty()) {
            pendingQueue.addLast(item);
        }
        return item;
    }

    /**
     * Builds the pipeline that refresh subscribes to. The two id caches are loaded and the item
     * list is fetched in parallel on io threads; only the list fetch emits items, and toList waits
     * for all three. The queue decision then runs on the main thread and the loaded-id save on an
     * io thread, yielding the next item to display or null.
     */
    private Observable<FanxingListItem> buildLoadSource() {
        Observable<FanxingListItem> loadShownIds = Observable.create(new Observable.OnSubscribe<FanxingListItem>() {
            @Override
            public void call(Subscriber<? super FanxingListItem> subscriber) {
                // Loading and saving in one step writes out any ids that were marked shown before
                // the cache was read.
                shownIdsCache.load();
                shownIdsCache.save();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());

        Observable<FanxingListItem> loadLoadedIds = Observable.create(new Observable.OnSubscribe<FanxingListItem>() {
            @Override
            public void call(Subscriber<? super FanxingListItem> subscriber) {
                loadedIdsCache.load();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());

        // The shared list field is cleared and refilled by the loader on an io thread at every
        // refresh.
        final List<FanxingListItem> list = this.itemList;
        Observable<FanxingListItem> singer2Items = Observable.create(new Observable.OnSubscribe<FanxingListItem>() {
            @Override
            public void call(Subscriber<? super FanxingListItem> subscriber) {
                SingerListLoader loader = new SingerListLoader();
                list.clear();
                loader.loadSingers(10, list);
                for (FanxingListItem item : list) {
                    subscriber.onNext(item);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io());

        return Observable.merge(loadShownIds, loadLoadedIds, singer2Items)
                .toList().observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<FanxingListItem>, FanxingListItem>() {
                    @Override
                    public FanxingListItem call(List<FanxingListItem> itemList) {
                        // newItems counts unshown items, and validIds counts items already in the
                        // loaded-id set, whose size is oldSize. With no unshown items both flags
                        // stay false, the queue is cleared and null comes back, which hides the
                        // banner. If some items are unshown and the list matches the last one (all
                        // three counts equal), the queue is kept and rebuilt only once it has run
                        // empty; otherwise it is rebuilt. Example: 10 items, all 10 ids already
                        // loaded, 3 unshown, and 2 still queued: the queue is kept and its head
                        // returned.
                        boolean isPending = false;
                        boolean isChanged = false;
                        int newItems = 0;
                        int validIds = 0;
                        //try find unshown item
                        for (FanxingListItem item : itemList) {
                            newItems += shownIdsCache.contains(item) ? 0 : 1;
                            validIds += loadedIdsCache.contains(item) ? 1 : 0;
                        }
                        int oldSize = loadedIdsCache.count();
                        //there are unshown items
                        if (newItems > 0) {
                            //Items changed, rebuild queue from new list
                            isChanged = true;

                            if (validIds == oldSize && oldSize == itemList.size()) {
                                //Items didn't change, continue from breakpoint
                                isPending = true;
                                isChanged = pendingQueue.isEmpty();
                            }
                        }

                        if (!isPending) {
                            pendingQueue.clear();
                        }

                        if (isChanged) {
                            pendingQueue.clear();
                            // The loaded-id set is replaced by the new list's ids; every item is
                            // recorded, even one already shown, so the next refresh can compare
                            // lists.
                            loadedIdsCache.clearPending();
                            for (FanxingListItem item : itemList) {
                                loadedIdsCache.add(item);
                                //only unshown items are queued
                                if (!shownIdsCache.contains(item)) {
                                    pendingQueue.add(item);
                                }
                            }
                        }

                        // Peek mode keeps the last queued item in the queue; see isCurrent.
                        return pollNext(true);
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<FanxingListItem, FanxingListItem>() {

                    @Override
                    public FanxingListItem call(FanxingListItem item) {
                        // Writes the loaded ids to storage only when they differ from what is
                        // stored.
                        loadedIdsCache.save();

                        // Extra stats params are set only for the last queued item, keyed by its
                        // tag with its viewer count as the value.
                        if (isCurrent(item)) {
                            HashMap<String, String> extraParams = KanRecBannerController.this.extraParams;
                            extraParams.clear();
                            extraParams.put(item.tag, String.valueOf(item.viewerCount));
                            FanxingStatsReporter.setExtraParams(extraParams);
                        }
                        return item;
                    }
                });
    }

    /**
     * Releases one permit per counted waiter and clears loading in a single step under the
     * monitor, so waitForLoad cannot count a new waiter between the two.
     */
    private void releaseLoadLock() {
        synchronized (loadSemaphore) {
            if (loadWaiters > 0) loadSemaphore.release(loadWaiters);
            loadWaiters = 0;
            loading = false;
        }
    }

    /**
     * Once the image has loaded, emits a BannerItem with the sized url rather than the bitmap. A
     * null bitmap only completes, and a load failure is passed on as an error, which makes
     * subscribeLoad move to the next item. Type 0 becomes the singer icon and type 1 the video
     * preview.
     */
    private Observable<BannerItem> loadImage(final int type, String imageUrl) {
        Context context = KGCommonApplication.getContext();
        final String _imageUrl = DisplayUtils.getSizedImageUrl(context, imageUrl, 1, false);

        return Observable.create(new Observable.OnSubscribe<BannerItem>() {
            @Override
            public void call(final Subscriber<? super BannerItem> subscriber) {
                Glide.with(fragment).load(_imageUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                        subscriber.onError(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String s, Target<Bitmap> target, boolean isFromMemoryCache, boolean b) {
                        if (bitmap != null) {
                            subscriber.onNext(new BannerItem(type, _imageUrl));
                        }
                        subscriber.onCompleted();
                        return false;
                    }
                }).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Results for a singer other than the one now showing are ignored, for example when the banner
     * moved on while the request was running.
     */
    private void updateFollowState(long typeId, boolean isFollow) {
        ErrorReporter.checkMainThread();
        if (currentItem != null && currentItem.typeId == typeId) {
            bannerView.setSingerFollowed(isFollow);
        }
    }

    private void resetFollowed() {
        bannerView.setSingerFollowed(false);
    }

    /**
     * Blocks a background thread until the running load finishes, and returns at once when no load
     * is running. An interrupt ends the wait early without rethrowing.
     */
    public void waitForLoad() {
        ErrorReporter.checkNotMainThread();
        synchronized (loadSemaphore) {
            if (!loading) return;
            loadWaiters++;
        }
        try {
            loadSemaphore.acquire();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Does nothing before bind or while no item is showing.
     */
    private void updateCommentCount() {
        if (bannerView != null && currentItem != null) {
            bannerView.setCommentCount(currentItem.sortable.getCount());
        }
    }

    /**
     * Items other than the last queued one are marked shown as soon as they are displayed. The
     * icon is set to the default and the follow toggle is reset before the loaded resources are
     * applied, so values from the previous item do not remain when the list lacks an entry of that
     * type.
     */
    private void applyData(FanxingListItem item, List<BannerItem> bannerList) {
        ErrorReporter.checkMainThread();

        if (item == null || bannerList == null) return;

        //mark item to saved list if item is not current
        if (!isCurrent(item)) shownIdsCache.add(item);
        //update current viewing item
        currentItem = item;

        //update views
        bannerView.setSingerIcon(R.drawable.icon_singer_image_default);
        bannerView.setSingerName(currentItem.title);
        bannerView.setVideoDescription(currentItem.statName);
        bannerView.setPlayCount(currentItem.status);
        bannerView.setVideoDuration(currentItem.duration);
        bannerView.setContentViewVisibility(View.VISIBLE);
        bannerView.setSingerSettledVisibility(currentItem.sourceType == 1);
        updateCommentCount();
        resetFollowed();
        //if false, videoDescription click event will not attach
        bannerView.setVideoDescriptionClickable(currentItem.rank != 0);

        //apply resources loaded from cache or network
        for (BannerItem bannerItem : bannerList) {
            bannerItem.applyTo(bannerView);
        }
    }

    /**
     * Cancels running data-source requests as well as the load subscription.
     */
    private void unsubscribe() {
        dataSource.cancel();
        Subscription s = subscription;
        if (s != null) {
            s.unsubscribe();
        }
    }

    /**
     * Also releases any waitForLoad callers, so closing or destroying the banner during a load
     * does not leave them blocked.
     */
    private void hideBanner() {
        currentItem = null;
        releaseLoadLock();
        bannerView.setContentViewVisibility(View.GONE);
        unsubscribe();
    }

    public void onPause() {
        dataSource.onPause();
    }

    public void onDestroy() {
        dataSource.onDestroy();
        hideBanner();
        // Shown ids are written on a background task after the banner is torn down.
        shownIdsCache.saveAsync();
    }

    public void refreshComments() {
        updateCommentCount();
    }

    /**
     * Keeps a set of room ids persisted through CacheManager under key(), plus an in-memory
     * pending set; subclasses decide how the two relate. Every method except saveAsync is
     * synchronized on the cache.
     */
    private abstract static class IdCache {
        private CacheManager cacheManager;
        private HashSet<Integer> persistedIds; //id cache
        private HashSet<Integer> pendingIds = new HashSet<>();

        public synchronized void load() {
            // Reads the stored set only once per cache; a missing or unreadable value starts an
            // empty set.
            if (cacheManager != null) return;
            cacheManager = CacheManager.get(KGCommonApplication.getContext());
            try {
                persistedIds = (HashSet<Integer>) cacheManager.getAsObject(key());
            } catch (Throwable e) {
                persistedIds = null;
                if (DebugLog.DEBUG) DebugLog.e(e);
            }
            if (persistedIds == null) {
                persistedIds = new HashSet<>();
            }
            syncFrom(persistedIds, pendingIds);
        }

        /**
         * Writes to storage only when mergeIds reports a change.
         */
        public synchronized void save() {
            if (mergeIds(persistedIds, pendingIds)) {
                cacheManager.put(key(), persistedIds);
            }
        }

        public void saveAsync() {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    save();
                }
            });
        }

        /**
         * Null items are ignored; ids are room ids, so items that share a roomId count as one.
         */
        public synchronized void add(FanxingListItem item) {
            if (item != null) pendingIds.add(item.roomId);
        }

        /**
         * An id counts as present when it is in either set.
         */
        public synchronized boolean contains(FanxingListItem item) {
            if (item == null) return false;
            int id = item.roomId;
            if (persistedIds != null && persistedIds.contains(id)) {
                return true;
            }

            return pendingIds.contains(id);
        }

        public synchronized void clearPending() {
            pendingIds.clear();
        }

        public synchronized int count() {
            return countIds(persistedIds, pendingIds);
        }

        protected abstract String key();

        protected abstract void syncFrom(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds);

        protected abstract boolean mergeIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds);

        protected abstract int countIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds);
    }

    /**
     * Pending ids are rooms marked shown since the last save. Saving adds them to the stored set,
     * from which nothing is removed, and count is the sum of both sets.
     */
    private static final class ShownIdsCache extends IdCache {

        @Override
        protected void syncFrom(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            //do nothing
        }

        @Override
        protected boolean mergeIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            if (pendingIds.isEmpty()) return false;
            load();
            persistedIds.addAll(pendingIds);
            pendingIds.clear();
            return true;
        }

        @Override
        protected int countIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            return persistedIds.size() + pendingIds.size();
        }

        @Override
        protected String key() {
            return "acache_key_kan_rec_banner_shown_ids";
        }
    }

    /**
     * The pending set is a working copy of the stored one: load copies the stored ids into it,
     * clearPending followed by add rebuilds it for a new list, and save replaces the stored set
     * when the copy differs. count is the copy's size.
     */
    private static final class LoadedIdsCache extends IdCache {
        @Override
        protected void syncFrom(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            pendingIds.clear();
            pendingIds.addAll(persistedIds);
        }

        @Override
        protected boolean mergeIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            if (pendingIds.equals(persistedIds)) return false;

            persistedIds.clear();
            persistedIds.addAll(pendingIds);
            return true;
        }

        @Override
        protected int countIds(HashSet<Integer> persistedIds, HashSet<Integer> pendingIds) {
            return pendingIds.size();
        }

        @Override
        protected String key() {
            return "acache_key_kan_rec_banner_loaded_ids";
        }
    }

    /**
     * One resource for the banner, applied by type: 0 is the singer icon url, 1 the video preview
     * url, 2 the follow flag. Other types are ignored.
     */
    private static final class BannerItem {
        public int type;
        public Object value;

        public BannerItem(int type, Object value) {
            this.type = type;
            this.value = value;
        }

        public void applyTo(KanRecBannerView view) {
            switch (type) {
                case 0:
                    view.setSingerIcon((String) value);
                    break;
                case 1:
                    view.setVideoPreview((String) value);
                    break;
                case 2:
                    view.setSingerFollowed((Boolean) value);
                    break;
            }
        }
    }

    /**
     * Toasts and follow events are sent only for request type 2; results of any other type only
     * update the toggle.
     */
    private final class BannerActionCallback extends KanRecBannerDataSource {
        @Override
        protected void onFollowResult(long typeId, boolean isFollow, int requestType) {
            updateFollowState(typeId, isFollow);

            if (requestType == 2) {
                FragmentActivity activity = fragment.getActivity();
                SingerFocusHelper.showFocusResultToast(activity, isFollow);
                traceFollow(typeId, isFollow, true);
            }
        }

        @Override
        protected void onFollowFailed(long typeId, boolean isFollow, String errmsg, int requestType) {
            if (requestType == 2) {
                traceFollow(typeId, isFollow, false);
                FragmentActivity activity = fragment.getActivity();
                SingerFocusHelper.showFocusFailureToast(activity, isFollow);
            }
        }

        /**
         * When a load starts, a follow-state refresh is requested for the singer now showing.
         */
        @Override
        protected void onLoadStart() {
            super.onLoadStart();
            if (currentItem != null) {
                refreshFollowState(currentItem.typeId);
            }
        }

        /**
         * The toggle is reset to unfollowed when a load ends.
         */
        @Override
        protected void onLoadEnd() {
            super.onLoadEnd();
            resetFollowed();
        }
    }
}
