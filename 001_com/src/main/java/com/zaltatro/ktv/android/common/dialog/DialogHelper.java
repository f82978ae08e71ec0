/*
 * Static helpers that build, configure and show a MessageDialog in one call and return it. The
 * confirm helpers and showCustomDialog all end in showConfigurableDialog. It fills in a default
 * message, hides the title when none is given, picks a button mode when exactly one label is
 * present, sets the texts and shows the dialog. Any exception from show is caught there.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.common.R;

public class DialogHelper {

    public static Dialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return showCancelableConfirmDialog(true, context, message, listener);
    }

    public static Dialog showCancelableConfirmDialog(boolean cancelable, Context context, String message, DialogInterface.OnClickListener listener) {
        // With an empty title and an empty negative label, showConfigurableDialog hides the title
        // and selects button mode 1 with only the confirm text.
        return showConfigurableDialog(cancelable, context, "", message, context.getString(R.string.ktv_confirm), listener, "", null);
    }

    public static Dialog showConfigurableDialog(boolean cancelable, Context context, String title,
                                                CharSequence message, String positiveString,
                                                DialogInterface.OnClickListener positiveListener,
                                                String negativeString,
                                                DialogInterface.OnClickListener negativeListener) {
        if (TextUtils.isEmpty(message)) {
            // An empty or null message falls back to the app name string.
            message = context.getString(R.string.common_app_name);
        }
        final MessageDialog messageDialog = new MessageDialog(context);
        // Passed as applySkin's isDefault flag, so false applies the skin text colour and
        // background.
        messageDialog.applySkin(cancelable);
        messageDialog.setNegativeListener(negativeListener);
        messageDialog.setPositiveListener(positiveListener);
        if (TextUtils.isEmpty(title)) {
            messageDialog.setTitleVisible(false);
        } else {
            messageDialog.setTitle(title);
            messageDialog.setTitleVisible(true);
        }
        // Mode 0 is chosen when only the negative label is given and mode 1 when only the positive
        // one is; with both or neither, the mode is left as it was.
        if (TextUtils.isEmpty(positiveString) && !TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(0);
        }
        if (!TextUtils.isEmpty(positiveString) && TextUtils.isEmpty(negativeString)) {
            messageDialog.setButtonMode(1);
        }
        messageDialog.setMessage(message);
        if (!TextUtils.isEmpty(positiveString)) {
            messageDialog.setPositiveText(positiveString);
        }
        if (!TextUtils.isEmpty(negativeString)) {
            messageDialog.setNegativeText(negativeString);
        }
        // Back can cancel the dialog, while touches outside it do not.
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(false);

        if (!messageDialog.isShowing()) {
            // Any exception from show is printed, and the dialog is still returned, possibly not
            // showing.
            try {
                messageDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return messageDialog;
    }

    public static Dialog showCustomDialog(Context context, String title,
                                          CharSequence message, String positiveString,
                                          DialogInterface.OnClickListener positiveListener,
                                          String negativeString,
                                          DialogInterface.OnClickListener negativeListener) {
        // Same as showConfigurableDialog with cancelable true, which keeps the unskinned look
        // because applySkin(true) changes nothing.
        return showConfigurableDialog(true, context, title, message, positiveString, positiveListener, negativeString, negativeListener);
    }

}
