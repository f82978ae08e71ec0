/*
 * A slot provider that also reacts to position changes, toggles refreshing and reloads;
 * SongNameModel reads getPositions to decide what to request.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

public interface RoomListProvider extends SlotProvider {

    void onPositionChanged(int pos);

    void setRefreshEnabled(boolean event);

    void reload();

    List<RoomInfo> getRoomList();

    List<Integer> getPositions();
}
