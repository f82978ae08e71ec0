/*
 * Web page fragment for the wish-song screens that renders with a software layer. After a page
 * loads it reloads it up to two more times, unless error code 122 has been reported first.
 * onWebViewError and onPageLoaded share the autoReloadEnabled flag and reloadCount.
 */
package com.zaltatro.android.wishsongs.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class WishSongsBaseFragment extends KGFelxoWebFragment {
	private boolean autoReloadEnabled = true;
	private int reloadCount = 0;

	@TargetApi(11)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Layer types exist from API 11 on, so older devices skip this call.
		if (DisplayUtils.getSdkVersion() >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onWebViewError(int errorCode) {
		super.onWebViewError(errorCode);
		if (errorCode == 122) {
			autoReloadEnabled = false;
		}
	}

	@Override
	protected void onPageLoaded(String url) {
		super.onPageLoaded(url);
		// 未出现122错误时最多自动重新加载两次
		if (autoReloadEnabled) {
			// Each reload triggers onPageLoaded again: load, reload 1, reload 2, then stop.
			// reloadCount is never reset, so the limit holds for the fragment's whole life.
			if (reloadCount < 2) {
				if (DebugLog.isDebug) {
					DebugLog.e("devtag","WishSongsBaseFragment reload WebView url@"+url);
				}
				reloadPage();
				reloadCount++;
				autoReloadEnabled = true;
			}
		}
	}
}
