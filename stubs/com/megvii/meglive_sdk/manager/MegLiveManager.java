// Stand-in for the Megvii MegLive face check SDK, which no registry serves: only the members this app calls. There is no camera or face service here, so every check fails.
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

/**
 * Runs a face liveness check: preDetect prepares it, startDetect runs it. With no camera and no
 * face service here, preparation ends with an error and detection never succeeds.
 */
public class MegLiveManager {
	private static final int ERROR_NO_SERVICE = 1001;
	private static final String MESSAGE_NO_SERVICE = "FACE_CHECK_UNAVAILABLE";

	private static MegLiveManager sInstance;

	private String token;

	private MegLiveManager() {
	}

	public static synchronized MegLiveManager getInstance() {
		if (sInstance == null) {
			sInstance = new MegLiveManager();
		}
		return sInstance;
	}

	public void setManifestPack(Context context, String packageName) {
	}

	public void setVerticalDetectionType(int type) {
	}

	public void preDetect(Context context, String token, String language, String host, PreCallback callback) {
		this.token = token;
		callback.onPreStart();
		callback.onPreFinish(token, ERROR_NO_SERVICE, MESSAGE_NO_SERVICE);
	}

	public void startDetect(DetectCallback callback) {
		callback.onDetectFinish(token, ERROR_NO_SERVICE, MESSAGE_NO_SERVICE, "");
	}
}
