package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;

import com.zaltatro.android.update.UpdateDialog;

/**
 * The update prompt of the settings' manual check: an UpdateDialog for the apk at apkPath, with no
 * patch, download url or version details.
 */
public class UpdateConfirmDialog extends UpdateDialog {

    public UpdateConfirmDialog(Context context, String apkHash, String title, String apkPath, String content,
                               int alertMode) {
        super(context, title, apkHash, null, apkPath, content, alertMode, false, null, null, false, 0, 0, null);
    }
}
