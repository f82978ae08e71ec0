package com.zaltatro.android.app.userfeedback.history.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.PopDialog;

/** A question with two answers, asked before the feedback page gives up what was written. */
public class FeedbackConfirmDialog extends PopDialog {

    private TextView messageView;

    public FeedbackConfirmDialog(Context context) {
        super(context);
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
}
