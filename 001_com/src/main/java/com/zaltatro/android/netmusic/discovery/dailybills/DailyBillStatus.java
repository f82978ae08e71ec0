/*
 * Pairs a status code with the network task record of a daily bill request.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class DailyBillStatus {
	private int status;
	private NetTaskInfo netRecord;
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public NetTaskInfo getNetRecord() {
		// Creates an empty record on first access, so this never returns null.
		if(netRecord==null){
			netRecord=new NetTaskInfo();
		}
		return netRecord;
	}
	public void setNetRecord(NetTaskInfo netRecord) {
		this.netRecord = netRecord;
	}
}
