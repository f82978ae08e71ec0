// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.monitor.utils;

public enum SizeUnit {
	BYTE(1);

	private final long bytes;

	SizeUnit(long bytes) {
		this.bytes = bytes;
	}

	public float toKB(long value) {
		return value * bytes / 1024f;
	}
}
