package com.zaltatro.hw.app.dialog;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Shows the quality settings' notices in the app's message dialog; either button closes it.
 */
public class QualityDialogHelper {
    private final Context context;

    public QualityDialogHelper(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }
}
