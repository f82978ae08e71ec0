/*
 * Declares the callback that reports a match: the room info, the caller's current song name, the
 * looked-up status and a time offset in milliseconds.
 */
package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.mv.request.RoomInfoHolder;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;

public class FxMvMatcherCallbacks {
    public interface MatchCallback {
        void onMatched(
                RoomInfoHolder.RoomInfo2 mCurrentSong,
                String songName,
                FollowStatusMap.FollowStatus statuses,
                long offsetMillihSeconds);
    }
}
