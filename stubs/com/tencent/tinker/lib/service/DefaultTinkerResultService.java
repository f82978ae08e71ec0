// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the outcome of a patch merge as the "patch_result" extra and hands it to
 * onPatchResult.
 */
public class DefaultTinkerResultService extends IntentService {
	public static final String RESULT_EXTRA = "patch_result";

	public DefaultTinkerResultService() {
		super("DefaultTinkerResultService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		PatchResult result = (PatchResult) intent.getSerializableExtra(RESULT_EXTRA);
		if (result != null) {
			onPatchResult(result);
		}
	}

	public void onPatchResult(PatchResult result) {
		Log.i("DefaultTinkerResultService", "patch result, success: " + result.isSuccess);
	}
}
