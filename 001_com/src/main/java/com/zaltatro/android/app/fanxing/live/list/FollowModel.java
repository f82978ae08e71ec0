/*
 * Loads the rooms the current user follows and keeps the live ones as tagged list items.
 * loadFollows clears the id lists and the shared RoomIdCache and cancels any running load. On an
 * IO thread it then fetches up to 200 followed rooms, caches them, flags each as followed and
 * drops excluded users. It also records rooms whose mobile or status fields mark them live into a
 * side list, and passes on at most 33 rooms that report isLivingMobile or isLivingPc. On the main
 * thread the survivors become items and the listener is notified. onPageSelected and refresh both
 * start a new load; clear only cancels it.
 */
package com.zaltatro.android.app.fanxing.live.list;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.fanxing.live.hall.data.FollowRoomListRequest;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionSource;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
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
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FollowModel implements TopicUnionSource {

    private List<Item<RoomInfo>> items;
    private List<Long> userIds;
    private List<RoomInfo> liveRooms;
    private List<Integer> excludedUserIds;

    /**
     * take(33) caps the stream, and onCompleted drops the 33rd item, so getCount never exceeds 32.
     */
    private final int capacity = 33;
    private final int fetchLimit = 200;
    private final RoomTag followTag = new RoomTag("我关注的", "");

    private RoomListener listener;

    private Subscription subscription;

    public FollowModel(RoomListener listener) {
        userIds = new ArrayList<>(capacity);
        liveRooms = new ArrayList<>(capacity);
        items = new ArrayList<>(capacity);

        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        loadFollows();
    }

    @Override
    public List<Long> getRoomIds() {
        return userIds;
    }

    @Override
    public void refresh(boolean isAuto) {
        loadFollows();
    }

    private void loadFollows() {
        userIds.clear();
        liveRooms.clear();
        RoomIdCache.getInstance().clearRoomIds();

        // Cancelling first stops an older request's subscriber from completing after this one
        // starts and overwriting the items it publishes.
        SubscriptionUtils.unsubscribe(subscription);
        // Each load gets a fresh local list, so a cancelled earlier load cannot add rooms to the
        // list that this load publishes.
        final List<RoomInfo> fetchedLiveRooms = new ArrayList<>(capacity);
        subscription = Observable.just(Long.valueOf(GlobalUserManager.getKugouId()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<RoomInfo>>() {
                    @Override
                    public Observable<RoomInfo> call(Long kugouId) {
                        if (DebugLog.isDebug()) {
                            DebugLog.e("LiveModel", "LiveFollowModel loadAll kugouId:" + kugouId);
                        }

                        // Only page 1 is requested. An exception from the request goes straight to
                        // onError and leaves items untouched.
                        SRoomAboutMeList response = new FollowRoomListRequest().fetchFollowRooms(kugouId, 1, fetchLimit);

                        List<RoomInfo> rooms = new ArrayList<>();
                        if (response.getRoomInfoList() != null) {
                            rooms.addAll(response.getRoomInfoList());
                        }

                        RoomIdCache.getInstance().addRoomInfos(rooms);
                        return Observable.from(rooms);
                    }
                })
                .filter(new Func1<RoomInfo, Boolean>() {
                    @Override
                    public Boolean call(RoomInfo room) {
                        room.isMyFocus = true;

                        if (!CollectionUtils.isEmpty(excludedUserIds)
                                && excludedUserIds.contains(room.userId)) {
                            return false;
                        }

                        // The side list is filled before the isLiving check and before take, so it
                        // can hold rooms that never become items. Once take has 33 rooms, upstream
                        // stops and later rooms are not examined.
                        if (room.isMobileLive == 1 || room.liveStatus == 2 || room.liveStatus == 1) {
                            fetchedLiveRooms.add(room);
                        }

                        return !room.isLivingMobile() && !room.isLivingPc() ? false : true;
                    }
                })
                .take(capacity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomInfo>() {

                    ArrayList<Item<RoomInfo>> results = new ArrayList<>();

                    @Override
                    public void onNext(RoomInfo room) {
                        collect(room);
                    }

                    @Override
                    public void onCompleted() {
                        // items is replaced only here, so during a load the previous items stay
                        // readable while getRoomIds is already empty.
                        liveRooms = fetchedLiveRooms;
                        items.clear();
                        if (!CollectionUtils.isEmpty(results)) {
                            items.addAll(results);
                            // collect added ids for all 33 rooms, so in this case getRoomIds lists
                            // one more id than getCount.
                            if (results.size() == capacity) {
                                items.remove(capacity - 1);
                            }
                        }

                        listener.onItemChanged(0);

                        // This is posted only after success; onError skips it.
                        EventBus.getDefault().post(new GetBatchStreamEvent(null));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebug()) {
                            e.printStackTrace();
                        }

                        // On failure the side list is still published, possibly partial, but items
                        // keep their previous contents.
                        liveRooms = fetchedLiveRooms;
                        listener.onItemChanged(0);
                    }

                    public void collect(RoomInfo room) {
                        RoomItem<RoomInfo> item = new RoomItem<>(room);
                        item.setTag(followTag);

                        results.add(item);
                        userIds.add(room.userId);
                    }
                });
    }

    @Override
    public List<RoomInfo> getRoomInfos() {
        return liveRooms;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        // position is a plain index into items, so a value out of range throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(subscription);
    }
}
