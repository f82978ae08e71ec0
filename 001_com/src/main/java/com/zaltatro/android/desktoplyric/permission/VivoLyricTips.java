/*
 * Gives the desktop lyric permission dialog the vivo tip strings, no blur, and an intent to a vivo
 * soft-permission detail screen found by probing two vendor packages. Clicking settings stores a
 * vivo desktop lyric check flag in CommonSettingPrefs.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.viper.R;

/**
 * 类描述：vivo的桌面歌词提示
 */
public class VivoLyricTips extends LyricPermissionDialog {

	public VivoLyricTips(Context context, int type) {
		super(context,type);
	}

	@Override
	protected String getPathToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_vivo_secondary_txt1);
	}

	@Override
	protected boolean applyBlur() {
		return false;
	}

	@Override
	protected String getActToastText() {
		return context.getResources().getString(R.string.dialog_lyric_tips_for_vivo_secondary_txt2);
	}

	@Override
	protected Intent releaseBlur() {
		Intent intent = new Intent();
		// This extra is keyed packagename in lower case, unlike the packageName key used by the
		// Flyme and OPPO variants.
		intent.putExtra("packagename", context.getPackageName());

		// The iqoo.secure activity is tried first, then the permissionmanager one; null is
		// returned when neither resolves.
		intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
		if(canHandleIntent(intent))
			return intent;

		intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
		if(canHandleIntent(intent))
			return intent;

		return null;
	}

	@Override
    protected void onSettingsClicked() {
	    // Only the flag is set here; the parent's onSettingsClicked is not called.
	    CommonSettingPrefs.getInstance().setVivoDeskLyricCheck(true);
	}
}
