package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The album-buy prompt: a message dialog with a second line under the message (the price or the
 * copyright note) that keeps the code of the option the user chose, so that the choice can be
 * repeated after a login.
 */
public class WheelDialog extends MessageDialog {
    private TextView subMessageView;
    private int resultCode = -1;

    public WheelDialog(Context context) {
        super(context);
    }

    /**
     * The line goes right under the message view; an empty text hides it.
     */
    public void setSubMessage(String subMessage) {
        if (subMessageView == null) {
            subMessageView = new TextView(getContext());
            ViewGroup parent = (ViewGroup) messageView.getParent();
            parent.addView(subMessageView, parent.indexOfChild(messageView) + 1);
        }
        subMessageView.setText(subMessage);
        subMessageView.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
