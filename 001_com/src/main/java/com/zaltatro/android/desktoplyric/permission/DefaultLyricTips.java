/*
 * Feeds ConfiguredPermissionDialog the desktop lyric permission configuration string, read afresh
 * from the AudioSettingsPreferences singleton on each call.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;

import com.zaltatro.android.desktoplyric.ConfiguredPermissionDialog;
import com.zaltatro.common.settings.AudioSettingsPreferences;

/**
 * 类描述：默认的桌面歌词权限方案
 */
public class DefaultLyricTips extends ConfiguredPermissionDialog {

	public DefaultLyricTips(Context context, int type) {
		super(context,type);
	}

	@Override
	protected String getPermissionConfig() {
		return AudioSettingsPreferences.getInstance().getDesktopLyricPermission();
	}
}
