/*
 * Times the privilege fee check on the APM entry APM_CHECK_PRIVILEGE_FEE_DIALOG: beginFeeCheck
 * starts it and reportFeeCheck closes it, adding a failure flag and net result when the response
 * is not a success. reportParam and reportNetResult add key-value pairs to the running entry.
 */
package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;

/**
 * 付费弹窗检查的 apm 统计
 * 
 */
public class PrivilegeFeeApm {

	// Download、DownloadManager -> 0，Listen -> 1，其他 -> -1
	public static int mapDownloadType(String metaEvent) {
		int downloadType = -1;
		if ("Download".equals(metaEvent)
				|| "DownloadManager".equals(metaEvent)) {
			downloadType = 0;
		} else if ("Listen".equals(metaEvent)) {
			downloadType = 1;
		}
		return downloadType;
	}

	public static void beginFeeCheck() {
		ApmReporter.getInstance().startData(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, -2);

	}

	public static void reportFeeCheck(MusicFeesResponse response,
			NetTaskInfo netTaskInfo, int value) {

		// Only a null response or a status other than 1 counts as failure; on success only the end
		// of the timing is recorded.
		if (response == null || response.getStatus() != 1) {
			reportFlag(false);
			// A request detail other than "200" is reported as the net result; otherwise, with
			// status 0, detail "200" and value 5, the E2 record gives te "E2", fs "5", position
			// "1".
			if (netTaskInfo != null && !"200".equals(netTaskInfo.getDetail())) {
				// 请求出错了
				reportNetResult(netTaskInfo);
			} else {
				reportNetResult(ApmNetReports.createE2Report(value));

			}

		}

		// The entry ends on every path, success or failure.
		ApmReporter.getInstance().endData(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, -2);

	}

	public static void reportParam(int value) {
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, "para",
				String.valueOf(value));
	}

	public static void reportNetResult(NetTaskInfo ti) {
		if (null == ti) {
			ti = ApmNetReports.createReport100014();
		}
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, "te", ti.getCode());
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, "position",
				String.valueOf(ti.getRetryCount()));
		ApmReporter.getInstance().addKeyValue(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, "fs",
				ti.getDetail());
	}

	public static void reportFlag(boolean isSucceed) {
		ApmReporter.getInstance().reportFlag(
				ApmDataEnum.APM_CHECK_PRIVILEGE_FEE_DIALOG, isSucceed);
	}


}
