/*
 * Mutable implementation of NetRecordSource. It stores a network task record and the from-cache
 * and reported flags, which stay null or false until set. Only this class has setters, so code
 * that reads through the interface cannot change them.
 */
package com.zaltatro.framework.netmusic.search;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * 网络记录持有者
 */
public class NetRecordHolder implements NetRecordSource {

	private NetTaskInfo netRecord;

	private boolean fromCache;

	private boolean reported;

	@Override
	public NetTaskInfo getNetRecord() {
		return netRecord;
	}

	public void setNetRecord(NetTaskInfo netRecord) {
		this.netRecord = netRecord;
	}

	@Override
	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}
	@Override
	public boolean isReported() {
		return reported;
	}
	
	
}
