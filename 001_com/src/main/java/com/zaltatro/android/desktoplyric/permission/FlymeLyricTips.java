/*
 * Gives the desktop lyric permission dialog the Flyme tip strings, no blur, and an intent aimed at
 * the Meizu security app's per-app screen, passing this package name as the packageName extra.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.viper.R;

/**
 * 类描述：flyme的桌面歌词提示
 */
public class FlymeLyricTips extends LyricPermissionDialog {

	public FlymeLyricTips(Context context, int type) {
		super(context, type);
	}

	@Override
	protected String getPathToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt1);
	}

	@Override
	protected boolean applyBlur() {
		return false;
	}

	@Override
	protected String getActToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_flyme_secondary_txt2);
	}

	@Override
	protected Intent releaseBlur() {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
		intent.putExtra("packageName", context.getPackageName());
		// When canHandleIntent rejects the explicit component, for example on a device without
		// that security app, the method yields null instead of the intent.
		if (canHandleIntent(intent)) {
		    return intent;
		} 
		return null;
	}
}
