package com.zaltatro.common.notification;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;

public class NotificationUtil {
    /**
     * Returned only in the support process; it stays null until setNotification runs.
     */
    private static NotificationService notification = null;
    private static String TAG = "KGNotificationUtil";

    /**
     * Outside the support process the stored field is ignored, and the service comes from
     * CommonServiceUtil2.
     */
    public static NotificationService getNotification() {
        if (DebugLog.isDebug) {
            DebugLog.e(TAG, "getKGNotification");
        }

        if (KGCommonApplication.isSupportProcess()) {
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
