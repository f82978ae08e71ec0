/*
 * Gives the desktop lyric permission dialog the MIUI secondary tip strings, no blur, and an intent
 * to the platform overlay-permission screen for this app's package.
 */
package com.zaltatro.android.desktoplyric.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltatro.android.desktoplyric.LyricPermissionDialog;
import com.zaltatro.viper.R;

public class MiuiOverlayLyricTips extends LyricPermissionDialog {

    public MiuiOverlayLyricTips(Context context, int type) {
        super(context, type);
    }

    @Override
    protected boolean applyBlur() {
        return false;
    }

    @Override
    protected String getPathToastText() {
        return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt1);
    }

    @Override
    protected String getActToastText() {
        return context.getResources().getString(R.string.dialog_lyric_tips_for_miui_secondary_txt2);
    }

    @Override
    protected Intent releaseBlur() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The overlay settings action takes a package:<name> URI; unlike the vendor variants, this
        // intent is returned without a canHandleIntent check, so the result is never null.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

}
