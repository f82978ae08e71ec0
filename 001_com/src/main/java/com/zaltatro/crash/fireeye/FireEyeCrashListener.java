/*
 * Callbacks handed to the crash SDK for each stage of handling a crash. The only data it supplies
 * is the extra data: the top task's class name as bytes, with the current fragment name appended
 * when one is set. The start and end hooks only log in debug builds. The extra message is empty,
 * and both onCrashHandleEnd and onCrashSaving return true.
 */
package com.zaltatro.crash.fireeye;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.zip.CrashLogger;
import com.lordaren.fireeye.crash.export.eup.CrashHandleListener;

/**
 * FireEyeCrashAnr sdk 各个阶段的回调
 */
public class FireEyeCrashListener implements CrashHandleListener {
    @Override
    public byte[] getCrashExtraData(boolean isNativeCrashed, String sigCode, String stack,
                                    String errorMessage, int messageType, long timeMillis) {
        // getBytes uses the platform default charset; when the task lookup fails, an empty array
        // is sent.
        return getTopTaskName().getBytes();
    }

    @Override
    public void onCrashHandleStart(boolean isNativeCrashed) {
        if (DebugLog.isDebug) {
            DebugLog.log("log.test.fireeye", "onCrashHandleStart:\nisNativeCrashed:" + isNativeCrashed);
        }
    }

    @Override
    public boolean onCrashHandleEnd(boolean isNativeCrashed) {
        if (DebugLog.isDebug) {
            DebugLog.log("log.test.fireeye", "onCrashHandleEnd:\nisNativeCrashed:" + isNativeCrashed);
        }
        return true;
    }

    @Override
    public String getCrashExtraMessage(boolean isNativeCrashed, String sigCode, String stack,
                                       String errorMessage, int messageType, long timeMillis) {
        return "" ;
    }

    @Override
    public boolean onCrashSaving(boolean isNativeCrashed, String sigCode, String stack, String errorMessage,
                                 int messageType, long timeMillis, String anrStack, String feedBackMessage,
                                 String feedBackMessage2, String feedBackMessage3) {

        return true;
    }

    /**
     * Any Throwable from the lookup, including a null result from getTopTaskInfo, is logged and
     * yields an empty string.
     */
    private String getTopTaskName() {
        try {
            String activityName = KGSystemUtil.getTopTaskInfo(true).className;
            if (ViewPagerFrameworkDelegate.currentFragmentName != null) {
                activityName += ViewPagerFrameworkDelegate.currentFragmentName;
            }
            return activityName;
        } catch (Throwable e) {
            CrashLogger.error(e);
        }
        return "";
    }
}
