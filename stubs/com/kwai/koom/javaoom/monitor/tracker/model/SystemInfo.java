// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.monitor.tracker.model;

/**
 * The process's Java heap figures, read anew on refresh.
 */
public class SystemInfo {
	public static final SystemInfo INSTANCE = new SystemInfo();

	private long javaHeapMax;
	private long javaHeapUsed;

	private SystemInfo() {
	}

	public synchronized void refresh() {
		Runtime runtime = Runtime.getRuntime();
		javaHeapMax = runtime.maxMemory();
		javaHeapUsed = runtime.totalMemory() - runtime.freeMemory();
	}
}
