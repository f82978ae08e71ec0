/*
 * Builds and shows two kinds of modal dialog on an Activity: a message dialog that touching
 * outside cannot close, and a ProgressDialog that can't be cancelled except, optionally, by the
 * back key. The progress dialog is returned so the caller can dismiss it.
 */
package com.zaltatro.framework.common.utils.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;

public class DialogHelper {

    /**
     * Button mode 0 and an empty positive text are passed straight to MessageDialog.
     */
    public static void showAlertDialog(Activity activity, String title,
                                       String msg) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        dialog.setPositiveText("");
        dialog.setMessage(msg);
        dialog.setButtonMode(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static ProgressDialog showProgressDialog(Activity activity,
                                                    CharSequence title, CharSequence msg, boolean indeterminate,
                                                    boolean keypress) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setIndeterminate(indeterminate);
        // Cancel is off, so without keypress the caller must dismiss the returned dialog itself.
        dialog.setCancelable(false);
        if (keypress)
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("BLUE", "BaseHelper ProgressDialog: onKey "
                                + keyCode);
                    }

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        dialog.show();
        return dialog;
    }

}
