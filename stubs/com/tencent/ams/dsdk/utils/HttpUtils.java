// Stand-in for the DK dynamic ad engine (com.tencent.ams.dsdk), which no registry serves: only the members this app calls. It creates no engine and serves no ad.
package com.tencent.ams.dsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for JSON text.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * Fetches url, trying once more for each retry; null when no try answers 200.
	 */
	public static String getHttpJson(String url, int timeout, int retryTimes) {
		for (int i = 0; i <= retryTimes; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					return out.toString("UTF-8");
				}
			} catch (Exception e) {
				DLog.i(TAG, "getHttpJson failed: " + e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return null;
	}
}
