/*
 * Computes the appkey sent by the UMS builders. It concatenates the fields in a fixed order, with
 * the product key taken from the manifest, then returns the MD5 of the result.
 */
package com.zaltatro.fanxing.stats;

import android.content.Context;

import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;

public class SignUtil {
	// appkey = MD5(productId + productKey + currentTime + deviceid + imei + "kugou")
	public static String sign(Context ctx, String productId, String currentTime, String deviceid, String imei) {
		String productKey = DeviceInfo2.getProductKey(ctx);
		StringBuffer buffer = new StringBuffer();
		// A null argument is appended as the text null, and an empty product key adds nothing.
		String appKey = buffer.append(productId)
				.append(productKey)
				.append(currentTime)
				.append(deviceid)
				.append(imei)
				.append("kugou")
				.toString();

		return Md5Helper.getMd5(appKey);
	}
}
