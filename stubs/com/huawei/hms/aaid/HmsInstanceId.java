// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/**
 * Asks HMS Core for a push token. HMS Core is not on this host, so no token is issued: the answer
 * is empty, as when the token would only come later through HmsMessageService.onNewToken.
 */
public class HmsInstanceId {
	private HmsInstanceId() {
	}

	public static HmsInstanceId getInstance(Context context) {
		return new HmsInstanceId();
	}

	public String getToken(String appId, String scope) throws ApiException {
		return "";
	}
}
