package com.zaltatro.common.sharev2.tools;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TextView;

import com.zaltatro.common.share.adapter.ShareItem;
import android.widget.ImageView;

/**
 * A share screen shown as a dialog over the share activity. Closing the dialog without picking a
 * target closes the activity; a picked target is shared first and the share decides.
 */
public abstract class DialogExecutor extends ShareBaseFragment implements DialogInterface.OnDismissListener {

    protected Dialog dialog;
    protected TextView titleView;
    protected ImageView imageView;
    private boolean itemPicked = false;

    /** Builds the dialog that shows the share targets; null shows none. */
    protected abstract Dialog getBackgroundDrawable();

    protected void initViews() {
    }

    protected Resources getResources2() {
        return activity.getResources();
    }

    @Override
    public void onEnter() {
        initViews();
        dialog = getBackgroundDrawable();
        if (dialog != null) {
            dialog.show();
        }
    }

    /** Closes the share dialog; the activity stays until the share decides. */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            itemPicked = true;
            dialog.dismiss();
        }
    }

    protected void onShareItemClick(int position) {
        itemPicked = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        shareItemAt(position);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!itemPicked && activity != null && !activity.isFinishing()) {
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
