package com.zaltatro.android.share;

import android.app.Activity;

import com.zaltatro.common.widget.KGProgressDialog;

/**
 * The progress shown while a share is prepared. The share runs on a worker thread, so both calls
 * may come from any thread; the dialog itself is shown and closed on the activity's UI thread.
 */
public class ShareProgressDialog {

    private final Activity activity;
    private KGProgressDialog dialog;

    public ShareProgressDialog(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new KGProgressDialog(activity);
                }
                dialog.show();
            }
        });
    }

    public void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
