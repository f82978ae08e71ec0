// Stand-in for the DK dynamic ad engine (com.tencent.ams.dsdk), which no registry serves: only the members this app calls. It creates no engine and serves no ad.
package com.tencent.ams.dsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's worker threads: one pool for work that must start at once.
 */
public class WorkThreadManager {
	private static final WorkThreadManager INSTANCE = new WorkThreadManager();

	private final ExecutorService mImmediateThreadPool = Executors.newCachedThreadPool();

	public static WorkThreadManager getInstance() {
		return INSTANCE;
	}

	public ExecutorService getImmediateThreadPool() {
		return mImmediateThreadPool;
	}
}
