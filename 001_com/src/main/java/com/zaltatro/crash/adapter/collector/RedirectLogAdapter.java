/*
 * Appends the redirected stdout and stderr text and a file-descriptor count from Redirecter to the
 * bean's extra log; startRedirect is what starts that redirection.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.android.redirect.Redirecter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.crash.CrashBean;

public class RedirectLogAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    public static void startRedirect() {
        Redirecter.start();
    }

    private void appendRedirectLog(StringBuilder record) {
        try {
            // Selects which record to read: 1 for the foreground process, 2 otherwise.
            final int currentProcess = KGCommonApplication.isForeProcess() ? 1 : 2;
            String str = "stdout: " + Redirecter.getStdout(currentProcess);
            String stderr = "stderr: " + Redirecter.getStderr(currentProcess);
            String fdcount = "fdcount: " + Redirecter.getFdCount();

            record.append(str);
            record.append("\n");
            record.append(stderr);
            record.append("\n");
            record.append(fdcount);
            record.append("\n");
        } catch (Error error) {
            // Only Errors are caught here, and they leave a marker with the message; exceptions go
            // up to the manager.
            record.append("重定向日志异常:" + error.getMessage());
        }
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        appendRedirectLog(crashBean.extraLog);
    }
}
