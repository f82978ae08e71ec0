// Stand-in for KOOM (Kuaishou OOM monitor), which no registry here serves: only the members this app calls.
package com.kwai.koom.javaoom.fastdump;

import android.os.Debug;

import java.io.File;
import java.io.IOException;

/**
 * Writes a heap dump. The forked dump needs KOOM's native code, so this dumps in process.
 */
public class ForkJvmHeapDumper {
	private static final ForkJvmHeapDumper INSTANCE = new ForkJvmHeapDumper();

	public static ForkJvmHeapDumper getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether a dump was written to the path.
	 */
	public boolean dump(String path) {
		try {
			Debug.dumpHprofData(path);
		} catch (IOException | RuntimeException e) {
			return false;
		}
		return new File(path).length() > 0;
	}
}
