// Stand-in for the Megvii MegLive face check SDK, which no registry serves: only the members this app calls. There is no camera or face service here, so every check fails.
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
	void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
