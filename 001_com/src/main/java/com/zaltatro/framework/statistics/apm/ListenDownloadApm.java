/*
 * Static helpers for the single APM entry APM_LISTEN_DOWNLOAD_FEE_DIALOG: beginFeeDialog starts
 * it, the report methods add key-value pairs and a success flag, and endFeeDialog ends it.
 * isFeeDialogShown asks the reporter whether that entry is still running.
 */
package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class ListenDownloadApm {

	/**
	 * Keeps the last value passed to setParamValue, starting at 2, shared by every caller in the
	 * process.
	 */
	public static int paraValue = 2;

	public static boolean isFeeDialogShown() {
		return ApmReporter.getInstance().isRunning(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG);
	}

	public static void beginFeeDialog() {
		ApmReporter.getInstance().startData(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, -2);
	}

	public static void endFeeDialog() {

		ApmReporter.getInstance().endData(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, -2);
	}

	public static void setParamValue(int value) {
		paraValue = value;
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "para",
				String.valueOf(value));
	}

	public static void reportMType(int mtype) {
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "m_type",
				String.valueOf(mtype));
	}

	public static void reportNetResult(NetTaskInfo ti) {
		if (null == ti) {
			// A null result is reported as the 100014 record: te "E4", position "1", fs "100014".
			ti = ApmNetReports.createReport100014();
		}
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "te", ti.getCode());
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "position",
				String.valueOf(ti.getRetryCount()));
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "fs",
				ti.getDetail());
	}

	public static void reportFlag(boolean isSucceed) {
		ApmReporter.getInstance().reportFlag(
				ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, isSucceed);
	}
}
