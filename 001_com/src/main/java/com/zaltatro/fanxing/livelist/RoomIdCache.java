/*
 * Process-wide singleton holding two lists of room ids. addRoomInfos appends each room to both
 * lists, recentRoomIds also takes single adds and removals, and clearRoomIds empties both.
 * Duplicates are kept.
 */
package com.zaltatro.fanxing.livelist;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomIdCache {

    private static volatile RoomIdCache instance;

    private RoomIdCache() {

    }

    /**
     * Double-checked locking on the volatile field creates a single instance.
     */
    public static RoomIdCache getInstance() {
        if (instance == null) {
            synchronized (RoomIdCache.class) {
                if (instance == null) instance = new RoomIdCache();
            }
        }
        return instance;
    }

    private List<Integer> allRoomIds = new ArrayList<Integer>();

    private List<Integer> recentRoomIds = new ArrayList<Integer>();

    /**
     * 添加房间
     * @param roomInfos
     */
    public void addRoomInfos(List<RoomInfo> roomInfos) {
        if (roomInfos != null && roomInfos.size() > 0) {
            for (RoomInfo roomInfo : roomInfos) {
                allRoomIds.add(roomInfo.roomId);
                recentRoomIds.add(roomInfo.roomId);
            }
        }
    }

    public void addRecentRoomId(int roomId) {
        recentRoomIds.add(roomId);
    }

    public void removeRecentRoomId(int roomId) {
        // Integer.valueOf selects remove(Object), so removeRecentRoomId(0) on [5, 0] removes the
        // value 0 rather than index 0.
        recentRoomIds.remove(Integer.valueOf(roomId));
    }

    public void clearRoomIds() {
        allRoomIds.clear();
        recentRoomIds.clear();
    }

}
