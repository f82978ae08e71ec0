package com.zaltatro.ringtone.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;

/**
 * A ringtone question with a message and, in button mode 2, a cancel and a confirm button. A
 * confirm listener hears only the confirm button.
 */
public class ConfirmDialog extends PopDialog {

    /** Hears the confirm button; the view is the dialog's body. */
    public interface DialogClickListener {
        void onClick(View v);
    }

    private TextView messageView;

    public ConfirmDialog(Context context, int buttonMode) {
        super(context);
        setButtonMode(buttonMode);
    }

    public void setMessage(CharSequence message) {
        if (messageView == null) {
            messageView = new TextView(getContext());
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getContext().getResources().getDisplayMetrics());
            messageView.setPadding(padding, padding, padding, padding);
            getBodyContainer().addView(messageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        messageView.setText(message);
    }

    public void setOnConfirmListener(final DialogClickListener listener) {
        setClickListener(new com.zaltatro.common.dialog8.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                listener.onClick(getBodyContainer());
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }
}
