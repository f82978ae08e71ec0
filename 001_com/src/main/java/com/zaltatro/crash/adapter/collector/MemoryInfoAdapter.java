/*
 * Appends free device memory in MB, free system storage in KB, and this process's maximum, total
 * and free heap in MB.
 */
package com.zaltatro.crash.adapter.collector;

import android.content.Context;

import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.crash.CrashBean;

public class MemoryInfoAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        crashBean.append("availableMemory=" + DisplayUtils.getAvailableMemory(context) + "M;");
        crashBean.append(";availableSystemSize=" + StorageUtils.getAvailableSystemSizeKb() + "KB;");
        // Each long byte count is cast to int before the two divisions by 1024; e.g. 268435456
        // bytes gives 256 M.
        int maxProcessMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
        crashBean.append(";ProMaxMemory=" + maxProcessMemory + "M," +
                "ProTotalMemory=" + (int) Runtime.getRuntime().totalMemory() / 1024 / 1024 + "M," +
                "ProFreeMemory=" + (int) Runtime.getRuntime().freeMemory() / 1024 / 1024 + "M;");
    }
}
