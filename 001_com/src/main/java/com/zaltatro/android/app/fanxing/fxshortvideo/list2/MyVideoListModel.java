/*
 * Pages through the user's own short videos using FocusListRequest. fetchPage requests one page on
 * the io scheduler and stores the server's hasNext flag. It merges the page into the accumulated
 * videos list and wraps the whole merged list as FixedTypeItem entries in pendingItems, then emits
 * 1 or 0. loadCount() empties the videos and returns a fetch of page 1 for the caller to subscribe
 * to. pause() fetches the next page itself while hasMore is set, and then replaces items with
 * pendingItems. View notifications use code 2.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.fanxing.fxshortvideo.protocol.FocusListRequest;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoFocusList;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的视频列表
 */
public class MyVideoListModel implements ItemChannel<ShortVideoItemEntity> {

    private final RoomTag label = new RoomTag("我的视频", "");
    private FocusListView view;
    private boolean loading;
    /**
     * Copied from the last response's hasNext; it starts false, so pause() does nothing until a
     * fetch has reported more pages, and setLoading can also clear it.
     */
    private boolean hasMore;
    /**
     * Holds wrappers for every video merged so far, not just the last page; each fetch rebuilds
     * it.
     */
    List<FocusListItem<ShortVideoItemEntity>> pendingItems;

    private List<FocusListItem<ShortVideoItemEntity>> items;

    /**
     * Accumulated videos across pages; each fetch replaces the list with a new merged copy, and
     * loadCount empties it.
     */
    private List<ShortVideoItemEntity> videos;
    private Subscription subscription;
    /**
     * Page most recently requested; fetchPage records it even when that page came back empty.
     */
    private int pageIndex = 1;

    public MyVideoListModel(FocusListView view) {
        this.view = view;
        this.items = new ArrayList<>();
        this.videos = new ArrayList<>();
    }

    @Override
    public void pause() {
        // Paging stops once the server reports no next page or while a fetch is running.
        if (!hasMore || loading) {
            return;
        }
        SubscriptionUtils.unsubscribe(subscription);
        final int nextPage = pageIndex + 1;
        subscription = fetchPage(nextPage, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {

                    private boolean hasResult = false;

                    @Override
                    public void onCompleted() {
                        loading = false;
                        if (hasResult && !CollectionUtils.isEmpty(pendingItems)) {
                            pageIndex = nextPage;
                            // Items are replaced rather than appended because pendingItems already
                            // covers every page; after two pages of 10 distinct videos each, it
                            // holds 20.
                            items.clear();
                            items.addAll(pendingItems);
                        }
                        view.notifyChanged(2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        if (DebugLog.isDebug()) {
                            e.printStackTrace();
                        }
                        view.notifyChanged(2);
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

    @Override
    public Observable<Integer> loadCount() {
        // With videos empty, the merge for page 1 returns just that page, so pendingItems holds
        // only page 1.
        videos.clear(); // 刷新需要清空
        return fetchPage(1, true);
    }

    /**
     * 根据页和页大小拉取
     * @param page
     * @param rebuild 为true表示是刷新和load，false 就是loadMore
     * @return 当前页是否含有数据
     */
    private Observable<Integer> fetchPage(final int page, final boolean rebuild) {
        loading = true;
        return Observable.just(page)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<ShortVideoItemEntity>>() {
                    @Override
                    public Observable<ShortVideoItemEntity> call(Integer page) {
                        ShortVideoFocusList result = new FocusListRequest().requestFocusList(page);
                        // Written on the io thread, before the page is merged.
                        hasMore = result.hasNext;
                        List<ShortVideoItemEntity> infos = new ArrayList<>();
                        if (result.getList() != null) {
                            infos.addAll(result.getList());
                        }
                        // Example: videos [A,B] and page [B2,C], where B2 equals B, merge to
                        // [A,B2,C], and all three are emitted, not just the new page.
                        videos = mergeVideos(videos, infos);
                        return Observable.from(videos);
                    }
                })
                .map(new Func1<ShortVideoItemEntity, FocusListItem<ShortVideoItemEntity>>() {

                    @Override
                    public FocusListItem<ShortVideoItemEntity> call(ShortVideoItemEntity info) {
                        FocusListItem<ShortVideoItemEntity> item = new FixedTypeItem<ShortVideoItemEntity>(info);
                        return item;
                    }
                })
                .toList()
                .flatMap(new Func1<List<FocusListItem<ShortVideoItemEntity>>, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> call(List<FocusListItem<ShortVideoItemEntity>> focusListItems) {
                        pendingItems = focusListItems;
                        // Recorded whether or not the fetch produced any items.
                        pageIndex = page;
                        boolean hasResult = pendingItems != null && !pendingItems.isEmpty();
                        return Observable.just(hasResult ? 1 : 0);
                    }
                });
    }

    @Override
    public List<ShortVideoItemEntity> getItems() {
        return videos;
    }

    @Override
    public List<Integer> getIds() {
        // This model always returns null here, not an empty list.
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FocusListItem<ShortVideoItemEntity> getItem(int i) {
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(subscription);
    }

    @Override
    public List<FocusListItem<ShortVideoItemEntity>> getItemWrappers() {
        return items;
    }

    /**
     * items is emptied and loading is reset whatever the argument. With false and a fetched
     * pendingItems, items is refilled and the view is notified with code 2. Otherwise hasMore is
     * cleared, which stops pause() from paging further.
     */
    @Override
    public void setLoading(boolean loading) {
        this.items.clear();
        this.loading = false;
        if (!loading && pendingItems != null) {
            // 加载结束，合并视图
            items.addAll(pendingItems);
            view.notifyChanged(2);
        } else {
            this.hasMore = false;
        }
    }

    @Override
    public boolean isLoaded() {
        return loading;
    }

    /**
     * Returns a new list: current's entries in order, each replaced in place by an incoming entry
     * that equals it (by indexOf), followed by the remaining incoming entries in their original
     * order. Matched entries are removed from the incoming list itself.
     */
    private List<ShortVideoItemEntity> mergeVideos(List<ShortVideoItemEntity> current, List<ShortVideoItemEntity> incoming) {
        List<ShortVideoItemEntity> list = new ArrayList<>(current); // 副本
        // 没有数据就直接返回就行了
        if (incoming.isEmpty()) {
            return list;
        }
        if(list.isEmpty()){
            list.addAll(incoming);
            return list;
        }

        // 已存在的相同条目就替换掉
        Iterator<ShortVideoItemEntity> iterator = incoming.iterator();
        while (iterator.hasNext()) {
            ShortVideoItemEntity next = iterator.next();
            // Null entries are never matched; they stay in incoming and are appended at the end.
            if (next == null) {
                continue;
            }
            int place = list.indexOf(next);
            if (place >= 0) {
                list.set(place, next);
                iterator.remove();
            }
        }
        list.addAll(incoming);
        return list;
    }
}
