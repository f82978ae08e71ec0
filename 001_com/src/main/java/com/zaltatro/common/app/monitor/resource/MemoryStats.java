/*
 * Builds a one-shot memory snapshot holding system available and total memory in megabytes, the
 * ActivityManager low-memory threshold and the Debug.MemoryInfo of one process. Total memory comes
 * from ActivityManager on API 16 and above, and from the first line of /proc/meminfo below that.
 */
package com.zaltatro.common.app.monitor.resource;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.zaltatro.common.app.monitor.MonitorUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryStats {
    public static MemorySnapshot getMemoryStats(Context context, int pid) {
        ActivityManager manager = ((ActivityManager) context.getSystemService("activity"));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);

        // Shifting bytes right by 20 divides by 1,048,576, so 3,221,225,472 bytes becomes 3072 MB.
        long availMb = mi.availMem >> 20; // in mb
        long totalMb = (Build.VERSION.SDK_INT < 16 ? getTotalMemoryMb() : mi.totalMem >> 20);

        Debug.MemoryInfo[] memoryInfos = manager.getProcessMemoryInfo(new int[]{pid });

        MemorySnapshot snapshot = new MemorySnapshot();
        // Copied without conversion, so threshold stays in bytes unlike the MB fields.
        snapshot.threshold = mi.threshold;
        snapshot.totalMb = totalMb;
        snapshot.availMb = availMb;
        // The result has one entry per requested pid, so index 0 belongs to the given pid.
        snapshot.processInfo = memoryInfos[0];

        return snapshot;
    }

    public static final class MemorySnapshot {
        public long threshold;
        public long totalMb;
        public long availMb;
        public boolean lowMemory;

        public Debug.MemoryInfo processInfo;
    }

    private static long getTotalMemoryMb() {
        // System Total Memory
        FileReader reader0 = null;
        BufferedReader reader1 = null;
        long sysMemory = 0;
        try {
            reader0 = new FileReader("/proc/meminfo");
            reader1 = new BufferedReader(reader0, 8 * 1024);
            String infoString1 = reader1.readLine();
            if(infoString1!=null){
                // The first line is MemTotal in kB: "MemTotal:  3882384 kB" splits into three
                // tokens, and 3882384 / 1024 gives 3791 MB. An IOException or an empty file leaves
                // the result at 0.
                String[] infoArray = infoString1.split("\\s+");
                sysMemory = Integer.valueOf(infoArray[1]);
            }
            reader1.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            MonitorUtils.closeQuietly(reader0);
            MonitorUtils.closeQuietly(reader1);
        }

        return sysMemory / 1024;
    }
}
