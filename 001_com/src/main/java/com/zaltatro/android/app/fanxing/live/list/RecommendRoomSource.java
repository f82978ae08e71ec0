/*
 * Loads pages of up to 80 rooms for the hall list and keeps them as tagged items. loadPage fetches
 * on an IO thread through fetchPage, which may switch to the cached request, drops users in the
 * filter list, and collects on the main thread. rooms and userIds grow as each room arrives, while
 * items is replaced (page 1) or appended to (later pages) only at completion. Page 1 reports
 * change type 3 and later pages a range change. onPageSelected asks for the next page only while
 * the last result had one and no load is running.
 */
package com.zaltatro.android.app.fanxing.live.list;

import com.zaltatro.android.app.fanxing.live.hall.data.LiveRoomListRequest;
import com.zaltatro.android.app.fanxing.live.list.view.RoomIdListener;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.android.app.fanxing.live.stat.FxStatTracker;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RecommendRoomSource implements RoomIdListener {
    /**
     * Number of the last page that completed; onError leaves it unchanged.
     */
    private int page = 1;
    /**
     * Once set, later pages go straight to the request made with true; a page 1 load resets it.
     */
    private boolean useCache = false;
    /**
     * True while a loadPage subscription runs; it blocks onPageSelected.
     */
    private boolean refreshing;
    private final RoomTag recommendTag = new RoomTag("推荐", "");
    private RoomListener callback;
    /**
     * Holds hasNextPage of the last fetched result, set in toRoomObservable.
     */
    private boolean loading;
    private List<Item<RoomInfo>> items;
    private List<Long> userIds;
    private List<RoomInfo> rooms;
    private List<Long> filterUserIds;
    private Subscription subscription;

    public RecommendRoomSource(RoomListener callback) {
        this.callback = callback;
        // Capacity 80 matches the page size requested and the take limit.
        this.userIds = new ArrayList(80);
        this.rooms = new ArrayList(80);
        this.items = new ArrayList(80);
    }

    @Override
    public void refresh(boolean clean) {
        // Only rooms and userIds are emptied here; items keeps the old rows until page 1 completes
        // and replaces them.
        this.userIds.clear();
        this.rooms.clear();
        loadPage(1);
    }

    @Override
    public void onPageSelected(int position) {
        // Skipped when the last result reported no next page or a load is in progress.
        if (!this.loading || this.refreshing) {
            return;
        }
        loadPage(this.page + 1);
    }

    @Override
    public List<Long> getRoomIds() {
        return this.userIds;
    }

    @Override
    public List<RoomInfo> getRoomInfos() {
        return this.rooms;
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(this.subscription);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        if (this.items.size() > position) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public void onRoomIdsChanged(List<Long> ids) {
        this.filterUserIds = ids;
    }

    private void loadPage(final int pageNumber) {
        // Cancels the previous load so only one chain writes to the lists.
        SubscriptionUtils.unsubscribe(this.subscription);
        this.refreshing = true;
        this.subscription = Observable.just(Integer.valueOf(pageNumber)).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public final Object call(Object obj) {
                return RecommendRoomSource.this.fetchPage((Integer) obj);
            }
        }).flatMap(new Func1() {
            @Override
            public final Object call(Object obj) {
                return RecommendRoomSource.this.toRoomObservable((LiveRoomListRequest.LiveRoomListResult) obj);
            }
        }).filter(new Func1() {
            @Override
            public final Object call(Object obj) {
                return RecommendRoomSource.this.shouldShowRoom((RoomInfo) obj);
            }
        }).take(80).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            ArrayList<Item<RoomInfo>> results = new ArrayList<>();

            @Override
            public void onError(Throwable e) {
                RecommendRoomSource.this.refreshing = false;
                notifyCallback();
            }

            private void notifyCallback() {
                // Reads the page field, so after an error the reported type reflects the last
                // completed page, not the failed one.
                if (RecommendRoomSource.this.page == 1) {
                    RecommendRoomSource.this.callback.onItemChanged(3);
                } else {
                    RecommendRoomSource.this.callback.onRangeChanged(3, 0);
                }
            }

            @Override
            public void onNext(Object o) {
                addRoom((RoomInfo) o);
            }

            public void addRoom(RoomInfo info) {
                RoomItem item = new RoomItem(info);
                item.setTag(RecommendRoomSource.this.recommendTag);
                this.results.add(item);
                // rooms and userIds fill room by room, ahead of items, which changes only in
                // onCompleted.
                RecommendRoomSource.this.rooms.add(info);
                RecommendRoomSource.this.userIds.add(Long.valueOf(info.userId));
            }

            @Override
            public void onCompleted() {
                // page advances only here, on success.
                RecommendRoomSource.this.page = pageNumber;
                if (RecommendRoomSource.this.page == 1) {
                    RecommendRoomSource.this.items.clear();
                    RecommendRoomSource.this.items.addAll(this.results);
                } else {
                    RecommendRoomSource.this.items.addAll(this.results);
                }
                notifyCallback();
                RecommendRoomSource.this.refreshing = false;
            }
        });
    }

    // Loads a page, falling back to the cached list when the fresh request gives nothing usable.
    public LiveRoomListRequest.LiveRoomListResult fetchPage(Integer page) {
        // A first page always tries the fresh request first.
        if (page.intValue() == 1) {
            this.useCache = false;
        }
        LiveRoomListRequest request = new LiveRoomListRequest();
        LiveRoomListRequest.LiveRoomListResult result = null;
        if (this.useCache) {
            result = request.fetchRoomList(true, page.intValue(), 80);
        } else {
            LiveRoomListRequest.LiveRoomListResult result2 = request.fetchRoomList(false, page.intValue(), 80);
            // A null result, missing rooms or a result marked from cache switches this page and
            // all later pages of the run to the request made with true.
            if (result2 == null || result2.getRooms() == null || result2.isFromCache()) {
                this.useCache = true;
                result2 = request.fetchRoomList(true, page.intValue(), 80);
            }
            result = result2;
        }
        // Stats are recorded for page 1 only: flagged unless the result is a cache fallback or
        // empty, type 3 for a direct result and 1 for a fallback, with the error code as the
        // source.
        if (page.intValue() == 1) {
            FxStatTracker.getInstance().setFlagged((result.isCacheFallback() || result.isEmpty()) ? false : true);
            FxStatTracker.getInstance().setSource(String.valueOf(result.getErrorCode()));
            FxStatTracker.getInstance().setType(!result.isCacheFallback() ? 3 : 1);
        }
        return result;
    }

    public Observable<RoomInfo> toRoomObservable(LiveRoomListRequest.LiveRoomListResult result) {
        // Side effect: records whether a further page exists, which onPageSelected reads.
        this.loading = result.hasNextPage();
        return Observable.from(result.getRooms());
    }

    public Boolean shouldShowRoom(RoomInfo info) {
        // With no filter list, every room passes.
        if (CollectionUtils.isEmpty((Collection) this.filterUserIds) || !this.filterUserIds.contains(info.userId)) {
            return true;
        }
        return false;
    }
}
