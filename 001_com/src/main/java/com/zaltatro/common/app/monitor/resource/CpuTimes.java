/*
 * Reads cumulative CPU time counters, in clock ticks, from the Linux proc filesystem: the whole
 * system's from /proc/stat and one process's from /proc/<pid>/stat. Callers take the difference of
 * two readings to get a usage share. On API 26 and above both methods return 0 without reading
 * anything, and an IOException also yields 0.
 */
package com.zaltatro.common.app.monitor.resource;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * CPU Times
 */
public class CpuTimes {
    /*
     * 取总的CPU时间
     */
    public static long totalCpuTime() {
        if (Build.VERSION.SDK_INT >= 26) {
            return 0L;
        }

        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cpuInfos == null) {
            return 0;
        }
        // The aggregate line begins "cpu" and two spaces, so splitting on single spaces leaves an
        // empty token at index 1, and indices 2 to 8 are user, nice, system, idle, iowait, irq and
        // softirq ticks.
        return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
    }

    public static long processCpuTime(int pid) {
        if (Build.VERSION.SDK_INT >= 26) {
            return 0L;
        }

        String[] cpuInfos = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            cpuInfos = load.split(" ");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cpuInfos == null) {
            return 0;
        }
        // Indices 13 to 16 are utime, stime, cutime and cstime: the user and system ticks of the
        // process and of its waited-for children.
        return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
    }
}
