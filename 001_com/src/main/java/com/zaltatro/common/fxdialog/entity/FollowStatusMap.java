package com.zaltatro.common.fxdialog.entity;

import java.util.Map;

/** What is sung now in each of a set of rooms, by room id, with the reply's status (1 success). */
public class FollowStatusMap {
    public int status;
    public Map<Long, FollowStatus> songStatusMap;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setFailed() {
        status = 0;
    }

    /** The song of one room; isSing 1 when it is sung, else played. */
    public static class FollowStatus {
        public String songName;
        public int isSing;
    }
}
