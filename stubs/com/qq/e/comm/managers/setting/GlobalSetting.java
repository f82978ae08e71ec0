// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.comm.managers.setting;

import com.qq.e.comm.managers.status.TGDeviceInfo;

/**
 * Settings shared by every ad request.
 */
public class GlobalSetting {
	private static volatile TGDeviceInfo sDeviceInfo;

	public static void setTGDeviceInfo(TGDeviceInfo deviceInfo) {
		sDeviceInfo = deviceInfo;
	}
}
