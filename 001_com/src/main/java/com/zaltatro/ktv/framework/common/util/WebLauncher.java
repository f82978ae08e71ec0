/*
 * Opens the web-view fragment, loaded by class name, through FragmentLauncher and logs a
 * statistics event; empty URLs are ignored. openWebFragment forwards the caller's bundle.
 * openWebUrl builds a bundle holding the URL under "web_url", plus optional cache flags.
 */
package com.zaltatro.ktv.framework.common.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

public class WebLauncher {

	/**
	 * url is only checked for emptiness; it is not put into args.
	 */
	public static void openWebFragment(String url, Bundle args) {
		try {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			@SuppressWarnings("rawtypes")
			Class webwiewFragment = Class.forName("com.zaltatro.android.app.flexowebview.KGFelxoWebFragment");
			FragmentLauncher.startFragment(webwiewFragment, args);
			FanxingStatistics.onEvent(KGCommonApplication.getContext(), "");
		} catch (Exception e) {
			// Only this launcher resets FmModuleLoader on failure; openWebUrl just prints the
			// trace.
			FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
			e.printStackTrace();
		}
	}
	
	public static void openWebUrl(String url,boolean resetCacheFlags) {
		try {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("web_url", url);
			// When true, the three fragment flags are set to false explicitly; when false, they
			// are left unset.
			if (resetCacheFlags) {
				bundle.putBoolean("kg_felxo_web_fragment_no_cache_mode",
						false);
				bundle.putBoolean(
						"kg_felxo_web_fragment_destroy_clear_cache", false);
				bundle.putBoolean(
						"kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
			}
			@SuppressWarnings("rawtypes")
			Class webwiewFragment = Class.forName("com.zaltatro.android.app.flexowebview.KGFelxoWebFragment");
			FragmentLauncher.startFragment(webwiewFragment,bundle);
			FanxingStatistics.onEvent(KGCommonApplication.getContext(),"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
