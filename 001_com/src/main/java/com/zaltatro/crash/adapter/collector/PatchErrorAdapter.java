/*
 * Stores the whole crash log as a patch error under a key built from the current patch version,
 * and passes it to Small.reportError. When a crashed thread is given, the log is stored a second
 * time without a key.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.android.support.multidex.PatchErrorStore;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.crash.zip.CrashUtil;

public class PatchErrorAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        try {
            String patchError = crashBean.crashLog.toString();
            PatchErrorStore.setPatchError(CrashUtil.buildPatchKey(PatchInfo.getCurrentVersion(),
                    0), patchError);
            net.jaltador.small.Small.reportError(patchError);
            if (crashedThread != null) {
                PatchErrorStore.setPatchError(patchError);
            }
        } catch (OutOfMemoryError error) {
            // Copying a large log can run out of memory; in that case a marker goes into the
            // report instead of the failure spreading.
            crashBean.append("setPatchError_oom<br />");
        }
    }
}
