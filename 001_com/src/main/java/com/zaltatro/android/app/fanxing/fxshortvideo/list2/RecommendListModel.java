/*
 * Loads recommended rooms in pages of at most 4 through LiveRoomListRequest. After a primary
 * request fails or is served from cache, it switches to the fallback fetch mode and keeps using it
 * until page 1 is requested again. The page-1 result is also reported to FxStatTracker. Each page
 * is filtered by excludedUserIds, capped at 4 rooms and wrapped as CategorizedItem under the
 * recommend label, and its rooms and user ids are appended to rooms and userIds. pageItems holds
 * only that page: pause() appends it to items, setLoading(false) replaces items with it, and
 * setLoading(true) resets paging.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.fanxing.live.hall.data.LiveRoomListRequest;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.stat.FxStatTracker;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 推荐的房间列表
 */
public class RecommendListModel implements ItemChannel<RoomInfo> {

    private final RoomTag label = new RoomTag("推荐的", "");
    private FocusListView view;
    private boolean loading;
    private boolean hasMore;
    /**
     * Items of the last fetched page only, at most 4.
     */
    List<FocusListItem<RoomInfo>> pageItems;

    private List<FocusListItem<RoomInfo>> items;
    /**
     * Author ids of the kept rooms, appended per room; loadCount and setLoading(true) clear it.
     */
    private List<Long> userIds;

    /**
     * Raw rooms behind the items. loadCount clears this list but pause() does not, so it grows
     * with each extra page loaded by pause().
     */
    private List<RoomInfo> rooms;
    private Subscription subscription;
    /**
     * Last page that produced at least one item; 0 before any page has.
     */
    private int pageIndex = 0;
    /**
     * Sticky switch to the fallback fetch mode; it is set after a failed primary request and reset
     * only when page 1 is requested.
     */
    private boolean useFallback = false;

    private List<Integer> excludedUserIds;


    public RecommendListModel(FocusListView view) {
        this.view = view;
        this.items = new ArrayList<>();
        this.userIds = new ArrayList<>();
        this.rooms = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FocusListItem<RoomInfo> getItem(int i) {
        if (items.size() > i && i >= 0) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public Observable<Integer> loadCount() {
        userIds.clear();
        rooms.clear();
        // With hasMore set, a reload continues after pageIndex instead of restarting: pageIndex 2
        // with hasMore true fetches page 3, while hasMore false fetches page 1.
        return hasMore ? fetchPage(pageIndex + 1, 4) : fetchPage(1, 4);
    }

    @Override
    public void pause() {
        // Does nothing until a fetch has reported a next page, and nothing while a fetch is
        // running.
        if (!hasMore || loading) {
            return;
        }
        final int nextPage = pageIndex + 1;
        SubscriptionUtils.unsubscribe(subscription);
        subscription = fetchPage(nextPage, 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {

                    private boolean hasResult = false;

                    @Override
                    public void onCompleted() {
                        if (hasResult && !CollectionUtils.isEmpty(pageItems)) {
                            pageIndex = nextPage;
                            // Appended here, unlike in setLoading(false), because pageItems holds
                            // only the newly fetched page.
                            items.addAll(pageItems);
                        }
                        notifyViewChanged();
                        // loading is cleared after the notification, so isLoaded() still returns
                        // true inside the view callback.
                        loading = false;
                    }

                    private void notifyViewChanged() {
                        view.notifyChanged(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure items and pageIndex are left unchanged.
                        loading = false;
                        notifyViewChanged();
                    }

                    @Override
                    public void onNext(Object o) {
                        setHasResult((Integer) o);
                    }

                    public void setHasResult(Integer integer) {
                        hasResult = integer == 1;
                    }
                });
    }

    /**
     * 根据页和页大小拉取
     *
     * @param page
     * @param pageSize
     * @return 当前页是否含有数据
     */
    private Observable<Integer> fetchPage(final int page, final int pageSize) {
        loading = true;
        return Observable.just(page)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, LiveRoomListRequest.LiveRoomListResult>() {
                    @Override
                    public LiveRoomListRequest.LiveRoomListResult call(Integer i) {
                        if (i == 1) useFallback = false; // 回到第1页，重置
                        LiveRoomListRequest request = new LiveRoomListRequest();
                        LiveRoomListRequest.LiveRoomListResult listResult;
                        // 一旦请求无结果就改用 fallback 方式，直到回到第1页
                        if (useFallback) {
                            listResult = request.fetchRoomList(true, i, pageSize);
                        } else {
                            listResult = request.fetchRoomList(false, i, pageSize);
                            // A null result, a null room list or an answer served from cache
                            // counts as a failure, and the same page is requested again at once in
                            // fallback mode.
                            if (listResult == null || listResult.getRooms() == null || listResult.isFromCache()) {
                                useFallback = true;
                                listResult = request.fetchRoomList(true, i, pageSize);
                            }
                        }
                        // Only page 1 updates the tracker. The flag is set when the result is
                        // neither a cache fallback nor empty, the source is the error code as
                        // text, and the type is 1 for a cache fallback and 3 otherwise.
                        if (i == 1) {
                            FxStatTracker.getInstance().setFlagged(!listResult.isCacheFallback() && !listResult.isEmpty());
                            FxStatTracker.getInstance().setSource(String.valueOf(listResult.getErrorCode()));
                            FxStatTracker.getInstance().setType(listResult.isCacheFallback() ? 1 : 3);
                        }
                        return listResult;

                    }
                })
                .flatMap(new Func1<LiveRoomListRequest.LiveRoomListResult, Observable<RoomInfo>>() {
                    @Override
                    public Observable<RoomInfo> call(LiveRoomListRequest.LiveRoomListResult result) {
                        // hasMore follows the server's next-page flag even if every room is
                        // filtered out later.
                        hasMore = result.hasNextPage();
                        List<RoomInfo> infos = new ArrayList<>();
                        if (result.getRooms() != null && !result.getRooms().isEmpty()) {
                            infos.addAll(result.getRooms());
                        }
                        return Observable.from(infos);
                    }
                })
                .filter(new Func1<RoomInfo, Boolean>() {

                    @Override
                    public Boolean call(RoomInfo info) {
                        if (!CollectionUtils.isEmpty(excludedUserIds) && excludedUserIds.contains(info.userId)) {
                            return false;
                        }
                        return true;
                    }
                })
                .take(4)
                .map(new Func1<RoomInfo, FocusListItem<RoomInfo>>() {

                    @Override
                    public FocusListItem<RoomInfo> call(RoomInfo info) {
                        CategorizedItem item = new CategorizedItem(info);
                        item.setCategory(label);
                        // Only rooms that pass the filter and the cap reach rooms and userIds.
                        rooms.add(info);
                        userIds.add((long) info.userId);
                        return item;
                    }
                })
                .toList()
                .flatMap(new Func1<List<FocusListItem<RoomInfo>>, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> call(List<FocusListItem<RoomInfo>> focusListItems) {
                        pageItems = focusListItems;
                        boolean hasResult = pageItems != null && !pageItems.isEmpty();
                        if (hasResult) {
                            // pageIndex moves only on a non-empty page, so after an empty one the
                            // next pause() asks for the same page again.
                            pageIndex = page;
                        }
                        return Observable.just(hasResult ? 1 : 0);
                    }
                });
    }

    @Override
    public List<RoomInfo> getItems() {
        return rooms;
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(subscription);
    }

    @Override
    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        if (getItems() != null) {
            for (RoomInfo room : getItems()) {
                ids.add(room.getRoomId());
            }
        }
        return ids;
    }

    @Override
    public List<FocusListItem<RoomInfo>> getItemWrappers() {
        return items;
    }

    /**
     * Both branches reset loading and empty items. true clears hasMore, rooms and userIds without
     * notifying the view, so the next loadCount starts at page 1. false makes items hold only the
     * last page and notifies the view with code 3.
     */
    @Override
    public void setLoading(boolean reset) {
        this.loading = false;
        this.items.clear();
        if (reset) {
            hasMore = false; // 重置分页
            rooms.clear();
            userIds.clear();
        } else {
            // 加载结束，合并视图
            if (!CollectionUtils.isEmpty(pageItems)) {
                items.addAll(pageItems);
            }
            view.notifyChanged(3);
        }

    }

    @Override
    public boolean isLoaded() {
        // True while a fetch is in progress.
        return loading;
    }

}
