// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage.utils;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Helpers of the landing-page modules.
 */
public class DynamicAdUtils {
	/**
	 * Rejects the promise with the error's code and message.
	 */
	public static void handlePromiseError(int code, String message, Promise promise) {
		if (promise == null) {
			return;
		}
		HippyMap error = new HippyMap();
		error.pushInt("code", code);
		error.pushString("message", message);
		promise.reject(error);
	}

	/**
	 * The page-data server's address for an ad's page. This stand-in knows no such server, so there is none.
	 */
	public static String buildPageDataUrl(String adId, String pageId, String productId, String channelId) {
		return null;
	}

	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String readFile(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
