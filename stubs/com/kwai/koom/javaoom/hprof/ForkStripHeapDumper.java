// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.hprof;

import com.kwai.koom.javaoom.fastdump.ForkJvmHeapDumper;

/**
 * Writes a heap dump. Forking and stripping need KOOM's native code, so this writes the full
 * dump in process.
 */
public class ForkStripHeapDumper {
	private static final ForkStripHeapDumper INSTANCE = new ForkStripHeapDumper();

	public static ForkStripHeapDumper getInstance() {
		return INSTANCE;
	}

	public boolean dump(String path) {
		return ForkJvmHeapDumper.getInstance().dump(path);
	}
}
