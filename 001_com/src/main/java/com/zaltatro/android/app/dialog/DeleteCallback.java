package com.zaltatro.android.app.dialog;

import android.content.Intent;

/**
 * Hears the answer to a delete confirmation dialog; the intent is the result intent the dialog
 * was given.
 */
public interface DeleteCallback {

    /** The user confirmed: the delete goes ahead. */
    void onConfirm(Intent intent);

    /** The user cancelled. */
    void onCancel(Intent intent);
}
