/*
 * Extends Tinker's default patch result service to report outcomes: on success it reports the
 * merge, stores the patch version as an integer and reports the update; on failure it logs and
 * reports a merge error.
 */
package com.zaltatro.common.app;

import android.util.Log;

import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import net.jaltador.small.PatchApmReporter;

public class KgTinkerResultService extends DefaultTinkerResultService {

	@Override
	public void onPatchResult(final PatchResult result) {
		super.onPatchResult(result);
		if (result.isSuccess) {
			PatchApmReporter.getInstance().reportMergeSuccess();
			// The version is turned into text and parsed back, with 0 given as the fallback.
			PatchInfo.setVersion(StorageUtils.parseIntOr(PatchInfo.getPatchVersion()
					+ "", 0));
			PatchApmReporter.getInstance().reportUpdateUsercodeSuccess();
		} else {
			Log.d("tinker", "onPatchResult false");
			try {
				PatchApmReporter.getInstance().reportMergeError();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
