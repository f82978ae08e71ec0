package com.zaltatro.android.share.countersign;

import android.app.Dialog;

import com.zaltatro.android.share.countersign.delegate.DialogDelegate;

/**
 * The countersign dialog's page while a countersign is being made or read: it shows only the
 * loading layout, whose close and back buttons DialogDelegate binds.
 */
public class LoadingSignDelegate extends DialogDelegate {

    public LoadingSignDelegate(Dialog dialog) {
        super(dialog);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
