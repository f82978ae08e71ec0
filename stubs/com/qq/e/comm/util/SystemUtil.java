// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.util;

public class SystemUtil {
	private static volatile String sProcessName;

	/**
	 * Names the process that the ad SDK runs in.
	 */
	public static void setProcessName(String processName) {
		sProcessName = processName;
	}
}
