/*
 * Answers whether the app may post notifications. A strategy is picked once in the static block by
 * SDK level. On KitKat and later it asks AppOpsManager, through reflection, about the app's
 * notification op; below KitKat it always answers true. Instances only bind a context and its
 * NotificationManager for the strategy call.
 */
package com.zaltatro.fanxing.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationHelper2 {

    private final NotificationManager notificationManager;
    private final Context context;
    /**
     * Static and assigned once when the class loads, so all instances share one strategy.
     */
    private static NotificationCheckStrategy strategy;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            strategy = new KitKatNotificationCheckStrategy();
        } else {
            strategy = new DefaultNotificationCheckStrategy();
        }
    }

    public static NotificationHelper2 createFor(Context context) {
        return new NotificationHelper2(context);
    }

    private NotificationHelper2(Context context) {
        this.context = context;
        // The NotificationManager is passed to the strategy, although neither strategy here reads
        // it.
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public boolean isNotificationEnabled() {
        return strategy.isNotificationEnabled(context, notificationManager);
    }

    static class KitKatNotificationCheckStrategy extends DefaultNotificationCheckStrategy {

        @Override
        public boolean isNotificationEnabled(Context context, NotificationManager notificationManager) {
            return AppOpsChecker.isOpPostNotificationAllowed(context);
        }

    }

    static class DefaultNotificationCheckStrategy implements NotificationCheckStrategy {

        @Override
        public boolean isNotificationEnabled(Context context, NotificationManager notificationManager) {
            return true;
        }

    }

    static class AppOpsChecker {

        /**
         * Looks up the checkOpNoThrow method and the OP_POST_NOTIFICATION field by reflection,
         * then checks that op for the app's uid and package. Only MODE_ALLOWED counts as enabled.
         */
        public static boolean isOpPostNotificationAllowed(Context context) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            // Starting value only. The call below is made only after this is replaced by the value
            // read from the field.
            int opPostNotification = 11;

            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE,
                        String.class });
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the object passed to get is ignored.
                opPostNotification = (Integer) opPostNotificationValue.get(Integer.class);

                int result = ((Integer) checkOpMethod.invoke(mAppOps, new Object[] { opPostNotification, uid, pkg }))
                        .intValue();
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (NoSuchFieldException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (RuntimeException e) {
            }

            // Every caught failure, such as a missing method or field on a given system build,
            // ends here, so the check reports enabled when it cannot tell.
            return true;
        }
    }

    interface NotificationCheckStrategy {
        public boolean isNotificationEnabled(Context context, NotificationManager notificationManager);
    }
}
