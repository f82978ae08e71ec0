/*
 * Declares two empty nested worker classes that have no members.
 */
package com.zaltatro.common.datacollect;

/** 远程调用中的几个worker的统一注册和声明 */
public class RemoteCallerForDataCollect {

	public static class SupportWorker {
	}

	public static class ForeWorker {
	}
}
