/*
 * Closes a share screen: the main share activity finishes after 500 ms, a run share activity stays
 * open, and any other activity finishes at once.
 */
package com.zaltatro.framework.share.helper;

import android.app.Activity;

import com.zaltatro.android.app.player.runmode.runresult.RunShareActivity;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;

/**
 * 分享界面辅助类
 */
public class ShareActivityHelper {

	public static void finishShareActivity(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (activity instanceof KGShareMainActivity) {
			((KGShareMainActivity) activity).finishDelay(500L);
		} else if(activity instanceof RunShareActivity){
		}else {
			activity.finish();
		}
	}
}
