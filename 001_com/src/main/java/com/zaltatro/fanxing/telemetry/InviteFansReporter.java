/*
 * Sends two invite-fans analytics events through FanxingStatistics, writing a debug log first when
 * DebugLog.isDebug is set.
 */
package com.zaltatro.fanxing.telemetry;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

public class InviteFansReporter {

    public static void reportShowTimes(Context ctx, int sendTimes){
        // Counts of zero or less are dropped. The count is sent as a string value.
        if(sendTimes > 0) {
            if (DebugLog.isDebug) {
                DebugLog.debug("key value", "sendTimes" + sendTimes);
            }
            FanxingStatistics.onEvent(ctx, "fx_invitefans_show", String.valueOf(sendTimes));
        }
    }


    public static void reportEnterRoom(Context ctx){
        if (DebugLog.isDebug) {
            DebugLog.debug("key value", "sendEnterRoom");
        }
        // The enter-room event always carries the value "1".
        FanxingStatistics.onEvent(ctx, "fx_invitefans_room", "1");
    }
}
