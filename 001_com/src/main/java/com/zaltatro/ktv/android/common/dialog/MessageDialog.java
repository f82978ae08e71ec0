/*
 * A PopDialog whose body is one inflated message text view, with stored listeners for its two
 * buttons. createContentView keeps the TextView, so setMessage and applySkin work only after the
 * body view has been created. The negative-button hook and initLayout each pass this dialog and 0
 * to their listener when one is set.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;

public class MessageDialog extends AbstractLayoutDialog {
    private static final int layoutId = R.layout.dialog_body_message;

    private TextView messageView;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent; the lookup fills messageView for the later setters.
        View rootView = LayoutInflater.from(getContext()).inflate(layoutId, null);
        messageView = (TextView) rootView.findViewById(R.id.text);
        return rootView;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    protected void onNegativeButtonClick() {
        if (negativeListener != null) {
            // Nothing happens when no negative listener was set.
            negativeListener.onClick(this, 0);
        }
    }

    /** PopDialog's positive-button hook. */
    @Override
    protected void initLayout() {
        // The positive listener runs from initLayout; nothing happens when it is null.
        if (positiveListener != null) {
            positiveListener.onClick(this, 0);
        }
    }

    public void applySkin(boolean isDefault) {
        // false applies the skin text colour and background; true keeps the layout's own styling.
        if (!isDefault) {
            messageView.setTextColor(context.getResources().getColor(R.color.skin_primary_text));
            setSkinBackground(false, R.drawable.skin_dialog_bg);
        }
    }
}
