package com.zaltatro.android.app.dialog.listener;

/** Told when the user confirms what a dialog asked, for example the name of a new playlist. */
public interface OnConfirmListener {

    void onConfirm();
}
