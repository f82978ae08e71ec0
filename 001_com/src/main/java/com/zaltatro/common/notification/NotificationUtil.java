package com.zaltatro.common.notification;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;

public class NotificationUtil {
    /**
     * Set by the playback service in its own process; it stays null until setNotification runs.
     */
    private static NotificationService notification = null;
    private static String TAG = "KGNotificationUtil";

    /**
     * The process that holds the playback service answers with the service's notification (set in its
     * initServices); any other process asks the background service through CommonServiceUtil2.
     */
    public static NotificationService getNotification() {
        if (DebugLog.isDebug) {
            DebugLog.e(TAG, "getKGNotification");
        }

        if (KGCommonApplication.isSupportProcess() || notification != null) {
            return notification;
        } else {
            return CommonServiceUtil2.getNotificationService();
        }
    }

    public static void setNotification(NotificationService notification) {
        if (DebugLog.isDebug) {
            DebugLog.e(TAG, "setKGNotification");
        }
        NotificationUtil.notification = notification;
    }
}
