/*
 * Static replacements for ActivityManager queries. getRunningTasks always gives an empty list.
 * Every getRunningAppProcesses overload ends in the Context version, which builds its list from
 * the calling process and the running services, without ever calling
 * ActivityManager.getRunningAppProcesses.
 */
package com.zaltatro.framework.hack.pandoraex;

import android.app.ActivityManager;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

public class MethodReplace {
    
    /**
     * Returns a new, empty, mutable list; neither activityManager nor maxNum is read.
     */
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<ActivityManager.RunningTaskInfo>();
        return result;
    }

    /**
     * 获取正在运行的进行列表
     *
     * @param activityManager activityManager
     * @return 进程列表
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        // The ActivityManager passed in is ignored; the list is built from the application context
        // that KGCommonApplication holds.
        return getRunningAppProcesses(KGCommonApplication.getContext());
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return getRunningAppProcesses(KGCommonApplication.getContext());
    }

    /**
     * @param context context
     * @return 进程列表
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        try {

            // All entries share this one importance: FOREGROUND when DisplayUtils reports the app
            // in front, otherwise SERVICE.
            int appImportance = DisplayUtils.isAppForeground(context) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            // The first entry always describes the calling process, by its name and its own pid.
            ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
            mRunningAppProcessInfo.processName = ProcessUtils.getCurrentProcessName(context);
            mRunningAppProcessInfo.pid = android.os.Process.myPid();
            mRunningAppProcessInfo.importance = appImportance;
            result.add(mRunningAppProcessInfo);

            final ActivityManager customeManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 100 services are requested, and each becomes its own entry, so a process
            // running two services shows up twice with the same name and pid.
            final List<ActivityManager.RunningServiceInfo> list = customeManager.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo item : list) {
                ActivityManager.RunningAppProcessInfo RunningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                RunningAppProcessInfo.processName = item.process;
                RunningAppProcessInfo.pid = item.pid;
                RunningAppProcessInfo.importance = appImportance;
                result.add(RunningAppProcessInfo);
            }
        } catch (Exception e) {
            // On an exception, the entries added so far are still returned, so the result is never
            // null.
            DebugLog.printException(e);
        }
        return result;
    }
}
