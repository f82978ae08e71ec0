/*
 * Wraps ButtonDialog around the clear-confirm layout and lets callers replace its message text;
 * button clicks go to the ButtonCallback handed to the base constructor.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.R;

public class ClearConfirmDialog extends ButtonDialog {
    private Activity activity;
    private TextView messageView;

    public ClearConfirmDialog(Activity context, ButtonDialog.ButtonCallback callback) {
        super(context, callback);
        this.activity = context;
        setContentView(R.layout.dialog_clear_comfirm);
        messageView = (TextView) findViewById(R.id.dialog_delete_textview);
    }

    /**
     * Works only after the constructor has looked up messageView.
     */
    public void setMessage(String message){
        messageView.setText(message);
    }
}
