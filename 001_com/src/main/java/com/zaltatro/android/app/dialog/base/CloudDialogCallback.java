package com.zaltatro.android.app.dialog.base;

/**
 * The ClickCallback handed to the cloud playlist dialogs (add to playlist, create playlist).
 * Each step is optional; onComplete runs once the dialog's OK has been handled.
 */
public abstract class CloudDialogCallback implements ButtonDialog.ClickCallback {

    @Override
    public void onBeforeOk() {
    }

    @Override
    public void onAfterOk() {
        onComplete();
    }

    @Override
    public void onBeforeCancel() {
    }

    @Override
    public void onAfterCancel() {
    }

    public void onComplete() {
    }
}
