/*
 * Factories for the NetTaskInfo records that the fee-dialog APM helpers write as "te", "fs" and
 * "position". Every record has retry count 1; createE2Report uses code "E2" with the given number
 * as detail, while each other factory uses code "E4" with the fixed detail its own name carries.
 */
package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class ApmNetReports {
	public static NetTaskInfo createReport100005() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100005");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100006() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100006");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100007() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100007");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100009() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100009");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100010() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100010");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100011() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100011");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100012() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100012");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100013() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100013");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	/**
	 * ListenDownloadApm and PrivilegeFeeApm substitute this record whenever their reportNetResult
	 * receives null.
	 */
	public static NetTaskInfo createReport100014() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100014");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	public static NetTaskInfo createReport100015() {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E4");
		netTaskInfo.setDetail("100015");
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

	/**
	 * The detail is the decimal form of code, so createE2Report(-3) yields code "E2", detail "-3"
	 * and retry count 1.
	 */
	public static NetTaskInfo createE2Report(int code) {
		NetTaskInfo netTaskInfo = new NetTaskInfo();
		netTaskInfo.setCode("E2");
		netTaskInfo.setDetail(String.valueOf(code));
		netTaskInfo.setRetryCount(1);
		return netTaskInfo;
	}

}
