// Stand-in for the live (fanxing) plug-in's wake-up handling, which this app does not hold: only the member this app calls. The live plug-in can't be had here, so a wake-up message opens nothing beyond the room jump the caller already made.
package com.zaltatro.fanxing.waken;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

public class FanxingWakenHelper {

    private FanxingWakenHelper() {
    }

    /** The live plug-in's answer to a tapped "fxwaken" message; without the plug-in there is none. */
    public static void handleWaken(MsgEntity msg) {
    }
}
