/*
 * Estimates overall CPU load as a percentage from the aggregate first line of /proc/stat,
 * comparing each reading with the one before. sample reads the file at most once per interval and
 * returns the last result to calls that come sooner. parseStat turns the counter changes into a
 * percentage and stores the new counters for the next sample.
 */
package com.zaltatro.common.sysmonitor;

import com.zaltatro.common.utils.DebugLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CpuLoadSampler {
	private long intervalMs = 1000; //采样频率
	private long lastSampleTime = 0; //毫秒
	private long lastTotal = 0;
    private long lastIdle = 0;
	private int cpuLoad = 0;
	private BufferedReader statReader = null;
	
    /**
     * 设置采样频率（如不设置，则默认为1000毫秒一次）
     * @param interval 每多少毫秒采样一次
     */
	public CpuLoadSampler(long interval) {
		if(interval > 0) {
			intervalMs = interval;
		}else {
			intervalMs = 1000;
		}
	}
	/**
	 * 采样
	 * @return 本次采样得到的CPU百分比，或者-1
	 */
	public int sample() {
		if(System.currentTimeMillis() - lastSampleTime < intervalMs) {
			DebugLog.log("CpuLoadInfo","request sample time less then interval " + intervalMs + " ms");
			return cpuLoad;
		}
		String string = "";

		// The reader is opened for each sample and closed after one line, so every reading sees
		// fresh counters.
		if(null == statReader) {
			try {
				statReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
			}catch(Exception e) {
                e.printStackTrace();
            }
        }
        
		try {
			// If opening failed, the exception here is caught, and the empty string that remains
			// makes parseStat return -1.
			string = statReader.readLine();
			statReader.close();
			statReader = null;
		} catch(Exception e) {
            e.printStackTrace();
        }
		// Set even when the read failed, so the next attempt also waits a full interval.
		lastSampleTime = System.currentTimeMillis();
		try {
			return parseStat(string);
		} catch(NumberFormatException e) {
			return -1;
		}
	}
	private int parseStat(String string) {
		// The first line starts with "cpu" and two spaces, so splitting on single spaces leaves an
		// empty token at index 1 and user time at index 2. Indices 2 to 8 are user, nice, system,
		// idle, iowait, irq and softirq.
		String[] tStrings = string.split(" ");
		if(tStrings.length < 9) {
			return -1;
		}
		long user = Long.parseLong(tStrings[2]);
		long nice = Long.parseLong(tStrings[3]);
		long sys = Long.parseLong(tStrings[4]);
		long idle = Long.parseLong(tStrings[5]);
		long total = user + nice + sys + idle + Long.parseLong(tStrings[6])
				+ Long.parseLong(tStrings[7]) + Long.parseLong(tStrings[8]);
		long idledelta = idle - lastIdle;

		long totaldelta = total - lastTotal;
		// Busy ticks since the last sample. If total rises from 1000 to 1200 and idle from 800 to
		// 950, load is 50 of 200, or 25%. The first call compares with zero and so gives the
		// average since boot.
		long load = totaldelta - idledelta;
		if(totaldelta == 0) {
			cpuLoad = 0;
		}else
			cpuLoad = (int) (load * 100 / totaldelta);
			
		lastIdle = idle;
		lastTotal = total;
		DebugLog.log("CpuLoadInfo",String.format("cpu load: load/total %d/%d percent %d%%", load, totaldelta, cpuLoad));
		return cpuLoad;
	}
}
