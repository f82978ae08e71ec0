/*
 * Times each message a Looper dispatches by pairing consecutive println calls: the first marks the
 * start and the next marks the end. Any message whose run took longer than the limit is reported
 * through ErrorReporter. This happens only in debug mode.
 */
package com.zaltatro.common.app.debug.handler;

import android.util.Printer;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 记录大于要求时间的 Message
 * 
 */

public class KGLooperPrinter implements Printer {

    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkMode {
    }

    private boolean inProgress;
    private long startTime;
    private int mode;
    private String lastMessage;

    @Override
    public void println(String message) {
        if (!DebugLog.isDebugMode()){
            return;
        }
        if (!inProgress) {
            //开始标记
            startTime = System.currentTimeMillis();
            inProgress = true;
            lastMessage = message;
        } else {
            //结束标记
            inProgress = false;
            if (isOverTime(startTime, System.currentTimeMillis())) {
                ErrorReporter.report("这个Handler执行了一个超过预期时长的操作, 详细信息: " + lastMessage);
            }
        }
    }



    private boolean isOverTime(long startTime, long endTime) {
        long intervalTime = endTime - startTime;
        // mode is not assigned in this class, so it stays 0 and the limit is 4000 ms. For example,
        // a start of 10000 and an end of 14500 give 4500, which is reported.
        long maxTime = mode == 0 ? 4000 : 2000;
        //超时时间
        return intervalTime > maxTime;
    }

}
