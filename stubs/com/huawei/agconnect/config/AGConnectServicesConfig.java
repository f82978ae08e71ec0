// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's AppGallery Connect settings, read from the JSON stream given to overlayWith. A
 * value is looked up by its path, such as "client/app_id".
 */
public class AGConnectServicesConfig {
	private static AGConnectServicesConfig sInstance;

	private JSONObject config = new JSONObject();

	private AGConnectServicesConfig() {
	}

	public static synchronized AGConnectServicesConfig fromContext(Context context) {
		if (sInstance == null) {
			sInstance = new AGConnectServicesConfig();
		}
		return sInstance;
	}

	public synchronized void overlayWith(LazyInputStream lazyInputStream) {
		InputStream in = lazyInputStream.open();
		if (in == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			config = new JSONObject(out.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public synchronized String getString(String path) {
		JSONObject node = config;
		String[] keys = path.split("/");
		for (int i = 0; i < keys.length - 1; i++) {
			node = node.optJSONObject(keys[i]);
			if (node == null) {
				return null;
			}
		}
		return node.has(keys[keys.length - 1]) ? node.optString(keys[keys.length - 1]) : null;
	}
}
