/*
 * Holds an Activity so callers can show a message on it through MessageDialogUtil, with no title.
 */
package com.zaltatro.framework.common.utils.dialog;

import android.app.Activity;

import com.zaltatro.common.ui.dialog.helper.MessageDialogUtil;

public class ActivityWrapper {
    Activity activity = null;

    public ActivityWrapper(Activity activity) {
        this.activity = activity;
    }

    //显示信息
    public void showMessage(String msg) {
        MessageDialogUtil.show(this.activity, null, null, msg, "");
    }


}
