/*
 * Turns a list of followed items into room-info objects on the io scheduler and delivers them as
 * one list on the Android main thread. A subscriber gets exactly one emission, in the same order
 * as the input.
 */
package com.zaltatro.fanxing.enterproxy;

import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RoomInfoLoader {

    public static Observable<List<RoomInfo>> toRoomInfoObservable(final List<FollowItem> list) {
        // A null input is swapped for an empty list, so the Observable still emits once with an
        // empty list instead of failing.
        final List<FollowItem> finalList = list == null ? new ArrayList<FollowItem>() : list;
        return Observable.from(finalList)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        FollowItem item = (FollowItem) o;
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.imgPath = item.getLogo();
                        // The room id is narrowed to int, which keeps only the low 32 bits of
                        // larger values.
                        roomInfo.roomId = (int) item.getRoomId();
                        roomInfo.kugouId = item.kugouId;
                        roomInfo.songName = item.songName;
                        // The same logo fills both the cover image and the user avatar.
                        roomInfo.userLogo = item.getLogo();
                        roomInfo.liveStatus = item.getLiveStatus();
                        // 数据来自关注列表，直接标记为已关注
                        roomInfo.isMyFocus = true;
                        return roomInfo;
                    }
                })
                .toList()
                // 在主线程接收结果
                .observeOn(AndroidSchedulers.mainThread());

    }
}
