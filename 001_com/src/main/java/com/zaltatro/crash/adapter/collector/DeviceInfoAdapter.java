/*
 * Fills common crash fields and a block of version lines for both kinds of dispatch.
 * collectStrings and collect share appendCommonInfo and differ only in the text they append
 * afterwards. appendCommonInfo sets the time, pid, process name and logging flags on the bean, and
 * calls appendDeviceInfo for the app, patch, channel and bundle versions.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.os.Process;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.CrashRecord;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.fanxing.util.Logger2;

public class DeviceInfoAdapter implements com.zaltatro.crash.adapter.collector.StringInfoAdapter, com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    private void appendDeviceInfo(CrashBean crashBean, Context context) {
        crashBean.append("\ncrashVersion=" + DeviceInfoUtils.getAppVersionCode(context) + "\n");
        crashBean.append("patchId=" + PatchInfo.getPatchId() + "\n");
        crashBean.append("packageChannelID=" + DeviceInfoUtils.getDefaultChannel(context) + "\n");
        crashBean.append("preversion=" + DeviceInfoUtils.getCoverInstallDate(context) + "\n");

        // Writes one line per AppBundle value as name:version; if one bundle fails, the error is
        // printed and the loop moves on to the next.
        for (net.jaltador.small.AppBundle app : net.jaltador.small.AppBundle.values()) {
            try {
                String appVerName = app.getName() + ":" + net.jaltador.small.Small.getBundleVersion(app);
                crashBean.append(appVerName + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void appendCommonInfo(CrashBean data, Context context) {
        data.crashTime = System.currentTimeMillis();
        //标识是否上报过崩溃
        data.hasReported = CrashRecord.getCrashCount() > 0;
        data.pid = Process.myPid();
        data.processName = KGCommonApplication.processName;
        appendDeviceInfo(data, context);
        // logEnabled is 1 if either console or file logging is on, while fileLogEnabled tracks
        // file logging alone. File-only logging gives 1 and 1; console-only gives 1 and 0.
        data.logEnabled = (Logger2.loggingEnabled || Logger2.fileLoggingEnabled) ? 1 : 0;
        data.fileLogEnabled = Logger2.fileLoggingEnabled ? 1 : 0;
    }

    @Override
    public void collectStrings(CrashBean data, String ip, String exception, String dmppath, Context context) {
        appendCommonInfo(data, context);
        data.append("<br />");
    }

    @Override
    public void collect(CrashBean data, Thread caughtThread, Throwable e, Context context) {
        appendCommonInfo(data, context);
        // Thread id and name follow the device block; caughtThread is dereferenced here, so it
        // must not be null.
        data.append(" tid: " + caughtThread.getId() + " " + caughtThread.getName() + "<br />");
    }
}
