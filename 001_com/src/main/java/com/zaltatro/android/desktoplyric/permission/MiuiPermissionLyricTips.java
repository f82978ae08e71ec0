/*
 * Picks MIUI tip strings by permissionType, turns blur on only for types 2 and 3, and resolves an
 * intent to the MIUI security center's permission editor. The editor lookup tries two activities
 * in turn, then falls back to the app-details page only below Lollipop.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.viper.R;

public class MiuiPermissionLyricTips extends LyricPermissionDialog {

	public MiuiPermissionLyricTips(Context context, int type) {
		super(context, type);
	}

	@Override
	protected boolean applyBlur() {
		// Only types 2 and 3 enable blur; every other type, including 1, 4 and 15, returns false.
		return permissionType == 2
				|| permissionType == 3;
	}

	@Override
	protected String getPathToastText() {
		// Type 1 and any unmatched type get the same plain MIUI text; only types 4 and 15 switch
		// to the v8 text, for example type 15 gives the v8 txt1 string.
		if (permissionType == 1)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
		if (permissionType == 4
				|| permissionType == 15)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt1);
		return  context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
	}

	@Override
	protected String getActToastText() {
		if (permissionType == 1)
			 return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
		if (permissionType == 4
				|| permissionType == 15)
			return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_v8_secondary_txt2);
		return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
	}

	@Override
	protected Intent releaseBlur() {
	    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
	    intent.putExtra("extra_pkgname", context.getPackageName());
	    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
	    // The same intent, with its action and extra_pkgname extra, is kept across attempts; only
	    // the target component changes.
	    if (canHandleIntent(intent)) return intent;

        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        if (canHandleIntent(intent)) return intent;

	    // On Lollipop and later, when neither editor activity resolves, no app-details fallback is
	    // offered and the result is null.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
	    }
	    return null;
	}
}
