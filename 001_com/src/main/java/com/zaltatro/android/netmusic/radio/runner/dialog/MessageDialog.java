/*
 * A PopDialog whose body is one text view; setButtonListeners adapts the dialog's positive and
 * negative clicks to plain View.OnClickListener callbacks.
 */
package com.zaltatro.android.netmusic.radio.runner.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class MessageDialog extends PopDialog {
    private TextView messageView;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView() {
        // messageView is assigned only here, so setMessage needs this body to have been created
        // first.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_body_message, null);
        messageView = view.findViewById(R.id.text);
        if (DebugLog.isDebug) {
            DebugLog.info("demodev", "AlertDialog makeBodyView()");
        }
        return view;
    }

    /**
     * message is a string resource id, not text.
     */
    public void setMessage(int message) {
        messageView.setText(message);
    }

    public void setButtonListeners(final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (positiveListener != null) {
                    // The listener receives null as its View argument, and a null listener makes
                    // this click do nothing.
                    positiveListener.onClick(null);
                }
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }

            @Override
            public void onNegativeClick() {
                if (negativeListener != null) {
                    negativeListener.onClick(null);
                }
            }
        });
    }
}
