package com.zaltatro.common.loading;

import android.content.Context;

import com.zaltatro.common.widget.KGProgressDialog;

/** A page's loading dialog (the common progress dialog with its loading view). Built with {@link LoadingDialogBuilder}. */
public class LoadingDialog extends KGProgressDialog {

    LoadingDialog(Context context) {
        super(context);
    }
}
