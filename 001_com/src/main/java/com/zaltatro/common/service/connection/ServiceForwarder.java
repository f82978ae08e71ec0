/*
 * Relays events to a single static ForeCommon target; each method does nothing until setTarget
 * supplies one, and exceptions from the call are reported to StatReporter and printed rather than
 * passed to the caller.
 */
package com.zaltatro.common.service.connection;

import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.service.ForeCommon;
import com.zaltatro.common.statistics.request.StatReporter;

/**
 * Forwards calls to the registered target; failures are reported and swallowed.
 */
public class ServiceForwarder {
    /**
     * Shared by all three forwarding methods; setTarget(null) turns forwarding off again.
     */
    private static ForeCommon target;

    public static void setTarget(ForeCommon target) {
        ServiceForwarder.target = target;
    }

    public static void reportItem(PlayControl item) {
        try {
            if (target != null) {
                // Only the item's hashCode is passed on; a null item throws here and the catch
                // below handles it.
                target.onCodeChanged(item.hashCode());
            }
        } catch (Exception e) {
            StatReporter.getInstance().reportError(e);
            e.printStackTrace();
        }
    }

    public static void sendCode(int code) {
        try {
            if (target != null) {
                target.onUnicomStatus(code);
            }
        } catch (Exception e) {
            StatReporter.getInstance().reportError(e);
            e.printStackTrace();
        }
    }

    public static void sendText(String text) {
        try {
            if (target != null) {
                target.onAccountChanged(text);
            }
        } catch (Exception e) {
            StatReporter.getInstance().reportError(e);
            e.printStackTrace();
        }
    }

}
