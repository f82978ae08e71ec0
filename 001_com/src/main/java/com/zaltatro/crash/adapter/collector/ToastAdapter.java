/*
 * For crashes in Toast$TN.handleShow, reads a hexadecimal id after the LinearLayout marker in the
 * crash log, and appends ToastRecorder's records for that id to the extra log.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.common.toast.ToastRecorder;
import com.zaltatro.crash.CrashBean;

public class ToastAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    private void appendToastInfo(StringBuilder stack, StringBuilder templet) {
        try {
            int toastId = 0;
            int anchor = stack.indexOf("android.widget.LinearLayout{");
            // The marker must be found past index 0, so a marker at the very start counts as
            // absent. With no id found, toastId stays 0 and the records for 0 are still dumped.
            if (anchor > 0) {
                anchor += "android.widget.LinearLayout{".length();
                int right = stack.indexOf(" ", anchor);
                if (right > 0) {
                    String hex = stack.substring(anchor, right);
                    toastId = Integer.parseInt(hex, 16);
                }
            }
            templet.append(ToastRecorder.dumpRecords(toastId) + "\n");
        } catch (Exception e) {
            // A bad hex string throws NumberFormatException, which is printed and skips the dump.
            e.printStackTrace();
        }
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        //解析Toast信息
        if (crashBean.contains("Toast$TN.handleShow")) {
            appendToastInfo(crashBean.crashLog, crashBean.extraLog);
        }
    }
}
