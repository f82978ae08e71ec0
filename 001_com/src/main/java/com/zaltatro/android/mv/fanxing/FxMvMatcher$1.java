/*
 * Adapts an Rx Action1 to MatchResultListener by casting each emitted value to RoomInfo2 and
 * forwarding it.
 */
package com.zaltatro.android.mv.fanxing;

import com.zaltatro.android.mv.request.RoomInfoHolder;

import rx.functions.Action1;

class FxMvMatcher$1 implements Action1 {
    FxMvMatcher.MatchResultListener listener;

    FxMvMatcher$1() {
    }

    @Override
    public void call(Object object) {
        handleResult((RoomInfoHolder.RoomInfo2) object);
    }

    public void handleResult(RoomInfoHolder.RoomInfo2 roomInfos) {
        // A null result or any status other than 1 counts as failure, and the possibly null room
        // info is still passed on.
        if (roomInfos == null || roomInfos.status != 1) {
            this.listener.onMatchResult(roomInfos, false);
        } else {
            this.listener.onMatchResult(roomInfos, true);
        }
    }
}
