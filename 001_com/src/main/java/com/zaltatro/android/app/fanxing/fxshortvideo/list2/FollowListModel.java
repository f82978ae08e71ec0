/*
 * Builds the list of followed rooms that are currently live and hands it to a FocusListView.
 * fetchFollowRooms does the work: it requests the whole follow list once on the io scheduler and
 * refills the shared RoomIdCache. It then drops excluded users, records a broader set of rooms in
 * followedRooms, and wraps each live room as a CategorizedItem under the follow label. The
 * resulting list is stored in loadedItems, and the chain emits a single 1 or 0. Either pause()
 * subscribes and copies loadedItems into displayItems itself, or a caller subscribes to
 * loadCount() and later calls setLoading(false) to make the same copy.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.fanxing.live.hall.data.StarFollowListLoader;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.event.GetBatchStreamEvent;
import com.zaltatro.fanxing.livelist.RoomIdCache;
import com.zaltatro.fanxing.pro.imp.SRoomAboutMeList;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FollowListModel implements ItemChannel<RoomInfo> {
    /**
     * One shared tag instance is attached to every item this model produces.
     */
    private final RoomTag label = new RoomTag("我关注的", "");
    private FocusListView view;
    /**
     * Set true as soon as a fetch chain is built, and set back to false by pause's subscriber or
     * by setLoading; pause() will not start another fetch while it is true.
     */
    private boolean loading = false;

    /**
     * Null until the first fetch reaches its toList step; after that it holds the last fetched
     * live list, which may be empty.
     */
    private List<FocusListItem<RoomInfo>> loadedItems = null; // 加载器加载出来的条目
    private List<Integer> excludedUserIds;
    /**
     * Author ids of the rooms kept by the last fetch, one per displayed room in display order;
     * cleared before each fetch.
     */
    private List<Long> userIds = new ArrayList<>();
    /**
     * Filled in the filter step with rooms whose isMobileLive is 1 or liveStatus is 1 or 2; this
     * list, not displayItems, backs getItems and getIds.
     */
    private List<RoomInfo> followedRooms = new ArrayList<>();

    /**
     * Backs getCount, getItem and getItemWrappers; it is refilled from loadedItems only by pause's
     * subscriber and by setLoading.
     */
    private List<FocusListItem<RoomInfo>> displayItems = new ArrayList<>(); // 用于显示的条目

    private Subscription subscription;

    public FollowListModel(FocusListView view) {
        this.view = view;
    }


    /**
     * Starts a full refetch and subscribes to it, delivering results on the main thread; it
     * returns at once while a fetch is running. The old subscription is cancelled and both
     * collections are cleared first, so rooms from the previous fetch are not added twice.
     */
    @Override
    public void pause() {
        if (loading) {
            return;
        }
        SubscriptionUtils.unsubscribe(subscription);
        userIds.clear();
        followedRooms.clear();
        subscription = fetchFollowRooms()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {

                    // Set from the single 0/1 value emitted by fetchFollowRooms; it stays false if
                    // nothing was emitted.
                    private boolean hasResult = false;

                    @Override
                    public void onCompleted() {
                        loading = false;
                        displayItems.clear();
                        if (hasResult && !CollectionUtils.isEmpty(loadedItems)) {
                            // Replaces what was shown; displayItems is cleared above.
                            displayItems.addAll(loadedItems);
                        }
                        // The view is notified even when nothing was loaded, so an empty result
                        // leaves it showing an empty list.
                        view.notifyChanged(1);
                        EventBus.getDefault().post(new GetBatchStreamEvent(null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug()) {
                            e.printStackTrace();
                        }
                        // On failure displayItems keeps its old contents, but loading is reset so
                        // a later pause() can retry.
                        loading = false;
                        view.notifyChanged(1);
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
     * Returns the fetch without subscribing to it; loading is already true on return, and
     * displayItems changes only when setLoading(false) is called after the caller's subscription
     * completes.
     */
    @Override
    public Observable<Integer> loadCount() {
        userIds.clear();
        followedRooms.clear();
        return fetchFollowRooms();
    }

    @Override
    public List<RoomInfo> getItems() {
        return followedRooms;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public FocusListItem<RoomInfo> getItem(int i) {
        // Negative or too-large indices return null instead of throwing.
        if (i >= 0 && i < displayItems.size()) {
            return displayItems.get(i);
        }
        return null;
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(subscription);
    }

    @Override
    public List<Integer> getIds() {
        // Room ids come from followedRooms, whose condition differs from the live check that fills
        // displayItems, so the two lists need not match.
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
        return displayItems;
    }

    /**
     * Whatever the argument, loading ends up false and displayItems is emptied; only with false
     * and a fetched list is displayItems refilled and the view notified with code 1.
     */
    @Override
    public void setLoading(boolean loading) {
        this.loading = false;
        displayItems.clear();
        if (!loading && loadedItems != null) {
            // 加载结束，合并视图
            displayItems.addAll(loadedItems);
            view.notifyChanged(1);
        }
    }


    @Override
    public boolean isLoaded() {
        // True means a fetch is still in progress.
        return loading;
    }

    private Observable<Integer> fetchFollowRooms() {
        // Set when the chain is built, not when it is subscribed.
        loading = true;
        // 清空房间缓存
        RoomIdCache.getInstance().clearRoomIds();
        // Every step runs on the io scheduler, and toList collapses all rooms into one list, so
        // the chain emits exactly one Integer when it completes.
        return Observable.just(GlobalUserManager.getKugouId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<RoomInfo>>() {

                    @Override
                    public Observable<RoomInfo> call(Long kugouId) {
                        if (DebugLog.isDebug()) {
                            DebugLog.logError("IFocusItemModel", "LiveFollowModel loadAll" + " kugouId:" + kugouId);
                        }
                        // Only the first page is requested, with a page size of 999.
                        SRoomAboutMeList result = new StarFollowListLoader().fetchFollowList(1, 999);
                        List<RoomInfo> list = new ArrayList<RoomInfo>();
                        if (result.getRoomInfoList() != null) {
                            list.addAll(result.getRoomInfoList());
                        }

                        //添加至缓存
                        RoomIdCache.getInstance().addRoomInfos(list);

                        return Observable.from(list);
                    }
                })
                .filter(new Func1<RoomInfo, Boolean>() {

                    @Override
                    public Boolean call(RoomInfo info) {
                        // Each room reaching this step is marked as followed before the exclusion
                        // check, so excluded rooms are marked too.
                        info.isMyFocus = true;
                        if (!CollectionUtils.isEmpty(excludedUserIds) && excludedUserIds.contains(info.userId)) {
                            return false;
                        }
                        // Only rooms that were not excluded reach followedRooms.
                        if (info.isMobileLive == 1 || info.liveStatus == 2 || info.liveStatus == 1) {
                            followedRooms.add(info);
                        }
                        // 只保留正在直播的房间
                        return info.isLivingMobile() || info.isLivingPc();
                    }
                })
                .map(new Func1<RoomInfo, FocusListItem<RoomInfo>>() {

                    @Override
                    public FocusListItem<RoomInfo> call(RoomInfo info) {
                        CategorizedItem categorizedItem = new CategorizedItem(info);
                        categorizedItem.setCategory(label);
                        // The cast widens the int userId; this runs on the io thread.
                        userIds.add((long) info.userId);
                        return categorizedItem;
                    }
                })
                .toList()
                .flatMap(new Func1<List<FocusListItem<RoomInfo>>, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> call(List<FocusListItem<RoomInfo>> items) {
                        loadedItems = items;
                        // 1 means at least one live room was kept; an empty list yields 0.
                        return Observable.just(loadedItems == null || loadedItems.isEmpty() ? 0 : 1); // 有数据
                    }
                });
    }
}
