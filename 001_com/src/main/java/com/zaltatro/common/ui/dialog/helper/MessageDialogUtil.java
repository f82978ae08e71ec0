package com.zaltatro.common.ui.dialog.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * Shows a plain message dialog, with the same rules as SsaDialogActivity's: an empty title hides
 * the title area; an empty button text gives a single "我知道了" button, otherwise "取消" stands
 * next to the given text.
 */
public class MessageDialogUtil {

    public static void show(Activity activity, String title, DialogClickListener listener,
                                     String message, String buttonText) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(activity);
        if (TextUtils.isEmpty(buttonText)) {
            dialog.setButtonMode(1);
            dialog.setPositiveText("我知道了");
        } else {
            dialog.setButtonMode(2);
            dialog.setNegativeText("取消");
            dialog.setPositiveText(buttonText);
        }
        if (listener != null) {
            dialog.setClickListener(listener);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        } else {
            dialog.setTitleVisible(false);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.show();
    }
}
