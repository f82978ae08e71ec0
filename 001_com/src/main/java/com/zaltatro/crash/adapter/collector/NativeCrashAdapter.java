/*
 * Turns the strings from a native crash into report content: the exception text plus a hash key,
 * the dump path as the attachment, and the crash key native.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.CrashLogger;

public class NativeCrashAdapter implements com.zaltatro.crash.adapter.collector.StringInfoAdapter {

    @Override
    public void collectStrings(CrashBean crashBean, String signal, String exception, String dmpPath, Context context) {
        // An empty exception is replaced by a fixed message that names the dump path, and that
        // message is logged.
        if (TextUtils.isEmpty(exception)) {
            exception = "signal 0 从ndk传入的exception is empty, dmpPath is " + dmpPath;
            CrashLogger.log("exception " + exception);
        }
        // The key hashes the text together with the current time, so the same exception gives a
        // different key on each call.
        String hashCode = "<br />hashkey:" + (exception + System.currentTimeMillis()).hashCode();
        crashBean.append(exception + hashCode);
        if(dmpPath == null) {
            dmpPath = "";
            CrashLogger.log("dmpPath is null");
        }
        crashBean.attachmentPath = dmpPath;
        crashBean.crashKey = "native";
    }
}
