/*
 * Appends the throwable's stack trace to the crash log with newlines turned into <br />, lets
 * CrashMgr.processLog work on the log, and sets the crash key from summarizeStack.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.CrashMgr;

import java.util.LinkedList;
import java.util.List;

public class StackTraceAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable throwable, Context context) {
        String trace = Log.getStackTraceString(throwable);
        if (!TextUtils.isEmpty(trace)) {
            crashBean.crashLog.append(trace.replace("\n", "<br />"));
        }
        CrashMgr.processLog(crashBean.crashLog);
        crashBean.crashKey = summarizeStack(throwable);
    }

    /**
     * 汇总堆栈用于聚合
     *
     * @param throwable 异常
     * @return 用于聚合的key
     */
    public static String summarizeStack(Throwable throwable) {
        if (null == throwable) {
            return "";
        }
        String defKey = throwable.getClass().getName();
        String nativeKey = throwable.getClass().getName();
        int detailTopCount = 0;
        int deepCount = 0;
        // Inserting each cause at the front puts the root cause first, so its frames are the first
        // to shape both keys.
        List<Throwable> throwableList = new LinkedList<>();
        while (null != throwable) {
            throwableList.add(0, throwable);
            throwable = throwable.getCause();
        }
        for (Throwable t : throwableList) {
            StackTraceElement[] elements = t.getStackTrace();
            for (StackTraceElement stackTraceElement : elements) {
                String methodStack = "|" + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName();
                // Frames with a file name that doesn't contain .java count as detail frames and
                // also carry their line number; frames with no file name never count.
                if (stackTraceElement.getFileName() != null && !stackTraceElement.getFileName().contains(".java")) {
                    methodStack += ":" + stackTraceElement.getLineNumber();
                    nativeKey += methodStack;
                    detailTopCount++;
                    // The fifth detail frame ends the walk early and returns the native key.
                    if (detailTopCount >= 5) {
                        return nativeKey;
                    }
                }
                // defKey takes the first eight frames overall, whether they are detail frames or
                // not.
                if (deepCount < 8) {
                    defKey += methodStack;
                    deepCount++;
                }
            }
        }
        // Example: four detail frames in total give nativeKey, three or fewer give defKey. Both
        // keys start with the outermost throwable's class name, even though their frames begin
        // with the root cause.
        return detailTopCount > 3 ? nativeKey : defKey;
    }

}
