/*
 * Read-only access to a network record and its from-cache and reported flags.
 */
package com.zaltatro.framework.netmusic.search;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * 网络记录源头
 */
public interface NetRecordSource {
	
	public NetTaskInfo getNetRecord();
	
	public boolean isFromCache();
	
	public boolean isReported();
}
