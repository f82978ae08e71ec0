package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;

/**
 * The confirm dialog a fresh install asks for (abroad: the overseas variant). The request is kept
 * until a screen that can show dialogs takes it.
 */
public class ConfirmDialogHelper {

    private static volatile boolean pending;
    private static volatile boolean pendingAbroad;

    public static void show(Context context, boolean abroad) {
        pending = true;
        pendingAbroad = abroad;
    }
}
