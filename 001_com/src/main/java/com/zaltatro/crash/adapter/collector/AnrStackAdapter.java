/*
 * Adds the main thread's current stack to the report when the bean contains the text
 * ANRAppManager.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.os.Looper;

import com.zaltatro.crash.CrashBean;

public class AnrStackAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable throwable, Context context) {
        if (crashBean.contains("ANRAppManager")) {
            Looper mainLooper = Looper.getMainLooper();
            StackTraceElement[] stackTrace = mainLooper.getThread().getStackTrace();
            // The stack is read at collect time, so it shows where the main thread is now, not
            // where it was when the report began; null elements are skipped.
            crashBean.append("\nCurrent mainThread strace\n");
            for (StackTraceElement item : stackTrace) {
                if (null != item) {
                    crashBean.append(item.toString());
                    crashBean.append("\n");
                }
            }
        }
    }
}
