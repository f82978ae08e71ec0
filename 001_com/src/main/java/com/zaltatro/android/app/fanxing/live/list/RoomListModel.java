/*
 * Fetches page 1 of recommended rooms, 80 per request, and keeps at most 10 as tagged items sorted
 * by each room's own position field. A room is dropped when its user is in the id list given to
 * onRoomIdsChanged, when its position is in the list given to setExcludedPositions, or when its
 * position is negative. Items are addressed by that position field rather than by list index:
 * getRoomItem searches for it, and countBefore and removeAndCountBefore count the items placed
 * before a given position. refresh, which onPageSelected also runs, clears the id and room lists
 * and reloads; clear cancels the load.
 */
package com.zaltatro.android.app.fanxing.live.list;

import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.app.fanxing.live.hall.data.RecommendRoomListRequest;
import com.zaltatro.android.app.fanxing.live.hall.data.RecommendRoomListRequest.RecommendRoomResult;
import com.zaltatro.android.app.fanxing.live.list.view.RoomIdListener;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RoomListModel implements RoomIdListener {

    private List<Item<RoomInfo>> items;
    private List<Long> userIds;
    private List<RoomInfo> rooms;

    private List<Long> excludedUserIds;
    private List<Integer> excludedPositions;

    private RoomListener listener;

    private Subscription subscription;

    private boolean loading;

    private final RoomTag recommendTag = new RoomTag("合集推荐", "");

    public RoomListModel(RoomListener listener) {
        this.listener = listener;

        userIds = new ArrayList<>(80);
        rooms = new ArrayList<>(80);
        items = new ArrayList<>(80);
    }

    @Override
    public void onRoomIdsChanged(List<Long> roomIds) {
        // The caller's list is kept by reference, so later changes to it affect the filter of the
        // next load.
        excludedUserIds = roomIds;
    }

    /**
     * Removes every item whose position is in excludes and returns how many remaining items have a
     * smaller position than position. For positions 2, 5 and 9, excludes [5] and position 8, it
     * removes 5 and returns 1. Null items are skipped, neither counted nor removed, and rooms and
     * userIds are left as they are.
     */
    public int removeAndCountBefore(int position, List<Integer> excludes) {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        Iterator<Item<RoomInfo>> iter = items.iterator();
        int count = 0;
        Item<RoomInfo> item;
        int pos;
        while (iter.hasNext()) {
            item = iter.next();
            if (item == null || item.getItem() == null) {
                continue;
            }

            pos = item.getItem().position;
            if (excludes != null && excludes.contains(pos)) {
                iter.remove();
                continue;
            }

            if (pos >= position) {
                continue;
            }

            count++;
        }

        return count;
    }

    /**
     * Same count without any removal. For positions 2, 5 and 9 and position 5 it returns 1,
     * because the comparison is strict.
     */
    public int countBefore(int position) {
        if (items == null || items.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            Item<RoomInfo> item = items.get(i);
            if (item == null || item.getItem() == null) {
                continue;
            }
            if (item.getItem().position < position) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up by the room's position field, not by index. With positions 3 and 7, getRoomItem(7)
     * returns the second item and getRoomItem(1) returns null.
     */
    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        for (Item<RoomInfo> item : items) {
            if (item == null || item.getItem() == null) {
                continue;
            }

            if (item.getItem().position == position) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void refresh(boolean isAuto) {
        // Ids and rooms are cleared now but items only when the load ends, so the old items stay
        // readable in the meantime; isAuto has no effect.
        userIds.clear();
        rooms.clear();

        loadRooms(1);
    }

    @Override
    public void onPageSelected(int position) {
        refresh(false);
    }

    @Override
    public List<Long> getRoomIds() {
        return userIds;
    }

    @Override
    public List<RoomInfo> getRoomInfos() {
        return rooms;
    }

    @Override
    public void clear() {
        SubscriptionUtils.unsubscribe(subscription);
    }

    private void loadRooms(int page) {
        // Cancelling the previous subscription keeps its subscriber from replacing items once this
        // load has started.
        SubscriptionUtils.unsubscribe(subscription);

        loading = true;
        subscription = Observable.just(Integer.valueOf(page))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RecommendRoomResult>() {
                    @Override
                    public RecommendRoomResult call(Integer i) {
                        // The page size of 80 matches the initial capacity of the three lists.
                        return new RecommendRoomListRequest().fetchRecommendRooms(i, 80);
                    }
                })
                .flatMap(new Func1<RecommendRoomResult, Observable<RoomInfo>>() {
                    @Override
                    public Observable<RoomInfo> call(RecommendRoomResult result) {
                        return Observable.from(result.getRooms());
                    }
                })
                .filter(new Func1<RoomInfo, Boolean>() {
                    @Override
                    public Boolean call(RoomInfo room) {
                        // The checks run in order and any match drops the room. A negative
                        // position is dropped as well, so every stored position is zero or above.
                        if (!CollectionUtils.isEmpty(excludedUserIds)
                                && excludedUserIds.contains(room.userId)) {
                            return false;
                        }

                        if (!CollectionUtils.isEmpty(excludedPositions)
                                && excludedPositions.contains(room.position)) {
                            return false;
                        }

                        if (room.position < 0) {
                            return false;
                        }

                        return true;
                    }
                })
                .take(10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RoomInfo>() {

                    ArrayList<Item<RoomInfo>> results = new ArrayList<>();

                    @Override
                    public void onNext(RoomInfo room) {
                        collect(room);
                    }

                    @Override
                    public void onCompleted() {
                        if (!results.isEmpty()) {
                            Collections.sort(results, new Comparator<Item<RoomInfo>>() {
                                @Override
                                public int compare(Item<RoomInfo> o1, Item<RoomInfo> o2) {
                                    // Subtraction cannot overflow here, because the filter only
                                    // let through positions of zero or more; positions 12, 3 and 7
                                    // sort to 3, 7 and 12.
                                    return o1.getItem().position - o2.getItem().position;
                                }
                            });
                        }

                        // Only items is sorted; rooms and userIds keep their arrival order.
                        items.clear();
                        items.addAll(results);

                        notifyLoaded();

                        loading = false;
                    }

                    private void notifyLoaded() {
                        listener.onItemChanged(7);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the success path, failure empties items, while rooms and userIds
                        // may keep entries collected before the error.
                        loading = false;

                        items.clear();
                        notifyLoaded();
                    }

                    public void collect(RoomInfo room) {
                        RoomItem<RoomInfo> item = new RoomItem<>(room);
                        item.setTag(recommendTag);

                        results.add(item);
                        rooms.add(room);
                        userIds.add(room.userId);
                    }
                });
    }

    public void setExcludedPositions(List<Integer> positions) {
        excludedPositions = positions;
    }
}
