/*
 * Carries a map from Long keys to follow status entries, plus an int status. The field starts at
 * 0, but the only constructor overwrites it with its argument.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.entity.FollowStatusMap;

import java.util.Map;

public class FollowStatusEvent {
	private Map<Long, FollowStatusMap.FollowStatus> statusMap;
	private int status = 0;

	public FollowStatusEvent(Map<Long, FollowStatusMap.FollowStatus> statusMap, int status) {
		this.statusMap = statusMap;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public Map<Long, FollowStatusMap.FollowStatus> getStatusMap() {
		return this.statusMap;
	}
}
