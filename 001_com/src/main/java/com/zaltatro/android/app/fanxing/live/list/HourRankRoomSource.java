/*
 * Picks one room from the collection star list and exposes it as a single tagged item for the hall
 * list. A refresh or page selection cancels any pending request and fetches the list on an IO
 * thread. It then drops the room shown now and any user in the filter list set by
 * onRoomIdsChanged, and on the main thread keeps one random survivor. The result replaces rooms,
 * userIds and currentRoom together, and the callback receives change type 4 on completion and on
 * error alike.
 */
package com.zaltatro.android.app.fanxing.live.list;

import com.zaltatro.android.app.fanxing.live.hall.data.CollectionStarListRequest;
import com.zaltatro.android.app.fanxing.live.list.view.RoomIdListener;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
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

public class HourRankRoomSource implements RoomIdListener {
    private RoomItem<RoomInfo> currentRoom;
    private RoomListener callback;
    /**
     * User ids to exclude; null or empty means only the current room is filtered. The list is held
     * by reference as passed in.
     */
    private List<Long> filterUserIds;
    /**
     * True from the start of a load until onCompleted or onError; onPageSelected skips loading
     * while it is set, refresh does not.
     */
    private boolean loading;
    private final RoomTag rankLabel = new RoomTag("小时榜", null);
    private Subscription subscription;
    private List<RoomInfo> rooms;
    private List<Long> userIds;

    public HourRankRoomSource(RoomListener callback) {
        this.callback = callback;
        this.userIds = new ArrayList();
        this.rooms = new ArrayList();
    }

    @Override
    public void refresh(boolean clean) {
        // The clean flag is ignored; a refresh restarts the load even if one is in progress,
        // cancelling it.
        loadHourRank();
    }

    @Override
    public void onPageSelected(int position) {
        if (this.loading) {
            return;
        }
        loadHourRank();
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
        // At most one room is exposed, so the count is 0 before the first successful load or after
        // a load that left no usable room.
        return this.currentRoom == null ? 0 : 1;
    }

    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        // The position is ignored; every index returns the single current room, or null when there
        // is none.
        return this.currentRoom;
    }

    private void loadHourRank() {
        // Cancelling first means only the latest request can write to the shared lists.
        SubscriptionUtils.unsubscribe(this.subscription);
        this.loading = true;
        RoomItem<RoomInfo> roomItem = this.currentRoom;
        // The id of the room shown now is captured before the request so the new pick differs from
        // it; with no room yet, 0 is used as the excluded id.
        final long currentKugouId = roomItem == null ? 0L : roomItem.getItem().getKugouId();
        this.subscription = Observable.just(Long.valueOf(currentKugouId)).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).flatMap(new Func1() {
            @Override
            public final Object call(Object obj) {
                return HourRankRoomSource.fetchHourRankRooms((Long) obj);
            }
        }).filter(new Func1() {
            @Override
            public final Object call(Object obj) {
                return HourRankRoomSource.this.shouldShowRoom(currentKugouId, (RoomInfo) obj);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            private List<RoomInfo> results = new ArrayList();

            public void addRoom(RoomInfo info) {
                if (info != null) {
                    info.isHourRank = true;
                    this.results.add(info);
                }
            }

            @Override
            public void onCompleted() {
                // Clearing before the pick means an empty result leaves no room at all rather than
                // the previous one.
                HourRankRoomSource.this.userIds.clear();
                HourRankRoomSource.this.rooms.clear();
                HourRankRoomSource.this.currentRoom = null;
                if (!this.results.isEmpty()) {
                    // Show one randomly chosen room of the hour rank.
                    RoomInfo info = this.results.get((int) (Math.random() * this.results.size()));
                    HourRankRoomSource.this.rooms.add(info);
                    HourRankRoomSource.this.userIds.add(Long.valueOf(info.userId));
                    HourRankRoomSource.this.currentRoom = new RoomItem(info);
                    HourRankRoomSource.this.currentRoom.setTag(HourRankRoomSource.this.rankLabel);
                }
                notifyCallback();
                HourRankRoomSource.this.loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // Only the flag is reset here; the lists and currentRoom keep the previous pick.
                HourRankRoomSource.this.loading = false;
                notifyCallback();
            }

            @Override
            public void onNext(Object o) {
                addRoom((RoomInfo) o);
            }

            private void notifyCallback() {
                HourRankRoomSource.this.callback.onItemChanged(4);
            }
        });
    }

    /**
     * The argument is not used; each call builds a new star list request, which runs on the IO
     * scheduler of the chain in loadHourRank.
     */
    static Observable<RoomInfo> fetchHourRankRooms(Long l) {
        return Observable.from(new CollectionStarListRequest().fetchStarList().getRooms());
    }

    // Skips the room already shown and rooms of users listed by other sources.
    public Boolean shouldShowRoom(long currentKugouId, RoomInfo roomInfo) {
        // A null or empty filter list excludes nothing beyond the current room.
        if (roomInfo.getKugouId() == currentKugouId || (!CollectionUtils.isEmpty((Collection) this.filterUserIds) && this.filterUserIds.contains(roomInfo.userId))) {
            return false;
        }
        return true;
    }

    @Override
    public void onRoomIdsChanged(List<Long> ids) {
        // Only stored; it takes effect at the filter step of the next load.
        this.filterUserIds = ids;
    }
}
