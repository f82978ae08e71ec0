package com.zaltatro.android.scan.widget;

import android.app.Activity;

import com.zaltatro.android.app.dialog.base.ButtonDialog;

/**
 * Asks before a running scan is left: OK and cancel go to the given callback.
 */
public class ScanExitDialog extends ButtonDialog {

    public ScanExitDialog(Activity context, ButtonCallback buttonCallback) {
        super(context, buttonCallback);
    }
}
