package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.AppPackageNames;

/**
 * Notice with the fx tip's title and content; only the acknowledgement button is shown.
 */
public class FxTipDialog extends ButtonDialog {

    public FxTipDialog(Activity context, AppPackageNames.FxTipInfo info) {
        super(context);
        // Same plain message layout as ClearConfirmDialog: one text view under the title.
        setContentView(R.layout.dialog_clear_comfirm);
        setTitleText(info.getTitle());
        ((TextView) findViewById(R.id.dialog_delete_textview)).setText(info.getContent());
        setCancelText("知道了");
        setOkVisible(false);
    }
}
