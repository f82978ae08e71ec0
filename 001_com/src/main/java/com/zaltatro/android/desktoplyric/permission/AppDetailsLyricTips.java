/*
 * Supplies the desktop lyric permission dialog with the two MIUI secondary tip strings, turns blur
 * off, and builds the intent that opens the system app-details settings page for this app's own
 * package.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.viper.R;

/**
 * 类描述：添加了应用程序详情的桌面歌词提示
 */
public class AppDetailsLyricTips extends LyricPermissionDialog {

	public AppDetailsLyricTips(Context context, int type) {
		super(context, type);
	}

	@Override
	protected String getPathToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
	}

	@Override
	protected boolean applyBlur() {
		return false;
	}

	@Override
	protected String getActToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
	}

	@Override
	protected Intent releaseBlur() {
		// The app-details action expects data of the form package:<name>; Uri.fromParts builds
		// that from the scheme and this context's package name with no fragment.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		return intent;
	}
	
}
