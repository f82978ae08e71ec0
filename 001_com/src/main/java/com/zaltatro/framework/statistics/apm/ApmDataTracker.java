package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.utils.StringUtils;

/**
 * Wraps one ApmDataEnum, and every timing call uses id -2.
 */
public class ApmDataTracker {
	private final ApmDataEnum dataEnum;
	private final ApmReporter apm;
	private String source;

	private boolean reported = false;

	public ApmDataTracker(ApmDataEnum data) {
		dataEnum = data;
		apm = ApmReporter.getInstance();
	}

	public void startReport() {
		apm.startData(dataEnum, -2);
		// Set when timing starts. Only setReported clears it; abortReport leaves it unchanged.
		reported = true;
	}

	/**
	 * 当前是否已经开始统计
	 * */
	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean isReported) {
		this.reported = isReported;
	}

	/** Discards what was recorded so far for this entry. */
	public void abortReport() {
		apm.removeByType(dataEnum);
	}

	/**
	 * Adds fs=8 only when no fee was shown and a source was set by reportNetShare, reportShare,
	 * reportNetFee or reportNoFee.
	 */
	public void reportFeeState(boolean isFeeShow, boolean requestSuccess) {
		if (!isFeeShow && StringUtils.isNotEmpty(source)) {
			apm.addKeyValue(dataEnum, "fs", String.valueOf(8));
		}
	}

	/** Stores the time since the start as the entry's "mid" value: the network request ended. */
	public void endRequest() {
		apm.recordRaw(dataEnum, -2);
	}

	/** Ends the timing now and sends the entry. */
	public void finishReport() {
		apm.endData(dataEnum, -2);
	}

	/** Marks the entry failed and fixes its end time; completeReport sends it. */
	public void failReport() {
		apm.reportFlag(dataEnum, false);
		apm.stopData(dataEnum, -2);
	}

	public void completeReport() {
		apm.endData(dataEnum, -2);
	}

	public void reportNetShare() {
		source = "net";
		apm.addKeyValue(dataEnum, "fs", "02");
		apm.addKeyValue(dataEnum, "te", "E3");
		apm.addKeyValue(dataEnum, "position", "00");
	}

	/**
	 * The te argument goes to "position" and the position argument goes to "para"; "te" is always
	 * E3.
	 */
	public void reportShare(String te, String fs, String position) {
		source = "net";
		apm.addKeyValue(dataEnum, "fs", fs);
		apm.addKeyValue(dataEnum, "te", "E3");
		apm.addKeyValue(dataEnum, "position", te);
		apm.addKeyValue(dataEnum, "para", position);
	}

	public void reportNetFee() {
		source = "net";
		apm.addKeyValue(dataEnum, "fs", String.valueOf(7));
	}

	public void reportNoFee() {
		// The record is discarded before fs=7 is added.
		source = "no";
		stopFeeReport();
		apm.addKeyValue(dataEnum, "fs", String.valueOf(7));
	}

	public void stopFeeReport() {
		apm.removeByType(dataEnum);
	}

	public void setState2(int state2) {
		apm.addKeyValue(dataEnum, "state_2", String.valueOf(state2));
		// A state2 of 1 or 2 discards the record after state_2 has been added.
		if (state2 == 1 || state2 == 2) {
			stopFeeReport();
		}
	}

	/**
	 * Adds a request's net result: its code as "te", its detail as "fs" and its retry count as
	 * "position", the keys PrivilegeFeeApm.reportNetResult uses.
	 */
	public void reportNetResult(NetTaskInfo info) {
		apm.addKeyValue(dataEnum, "te", info.getCode());
		apm.addKeyValue(dataEnum, "fs", info.getDetail());
		apm.addKeyValue(dataEnum, "position", String.valueOf(info.getRetryCount()));
	}

	public void setState1(int para) {
		apm.addKeyValue(dataEnum, "state_1", String.valueOf(para));
	}

	public void setTab(int para) {
		apm.addKeyValue(dataEnum, "tab", String.valueOf(para));
	}

	public void setPara2(int para) {
		apm.addKeyValue(dataEnum, "para2", String.valueOf(para));
	}

	public void setPara3(String para) {
		apm.addKeyValue(dataEnum, "para3", String.valueOf(para));
	}

	/**
	 * @param value
	 *            false 表示失败，true 表示成功
	 */
	public void setFlag(boolean value) {
		apm.reportFlag(dataEnum, value);
	}

}
