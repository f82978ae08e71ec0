package com.zaltatro.android.monthlyproxy;

import android.content.Context;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.viper.R;

/**
 * The monthly traffic package's message dialog: one message above an OK and a cancel button, whose
 * clicks go to the ButtonCallback. The package's states that the screens report (1 opened, 2
 * unsubscribed, 3 trial started, 4 trial cancelled, 9 not opened) each have their message.
 */
public class MonthlyProxyDialog extends ButtonDialog {

    private final TextView messageView;

    public MonthlyProxyDialog(Context context, ButtonCallback callback) {
        super(context, callback);
        setContentView(R.layout.monthly_proxy_dialog);
        messageView = (TextView) findViewById(R.id.common_dialog_content_text);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /** Shows the message of the package state; a state without one leaves the message as it is. */
    public void setMessageId(int state) {
        int resId = getStateMessage(state);
        if (resId != 0) {
            messageView.setText(resId);
        }
    }

    private static int getStateMessage(int state) {
        switch (state) {
            case 1:
                return R.string.unicom_unsub_new_text_sub_succeed;
            case 2:
                return R.string.unicom_unsub_new_text_unsub_succeed;
            case 3:
                return R.string.monthly_proxy_try_succeed;
            case 4:
                return R.string.monthly_proxy_try_cancel_succeed;
            case 9:
                return R.string.monthly_proxy_not_opened;
            default:
                return 0;
        }
    }

    /** A message with a single OK button (okTextId) that only closes the dialog. */
    public static MonthlyProxyDialog create(Context context, String message, int okTextId) {
        MonthlyProxyDialog dialog = new MonthlyProxyDialog(context, null);
        dialog.setMessage(message);
        dialog.setCancelVisible(false);
        dialog.setOkText(okTextId);
        return dialog;
    }

    public static void showMessage(Context context, String message) {
        create(context, message, R.string.btn_iknow).show();
    }

    public static void showStatus(Context context, int state) {
        MonthlyProxyDialog dialog = create(context, null, R.string.btn_iknow);
        dialog.setMessageId(state);
        dialog.show();
    }
}
