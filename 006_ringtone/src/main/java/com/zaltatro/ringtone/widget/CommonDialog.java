/*
 * Base dialog without a title bar whose content layout must contain an ok Button and a cancel
 * Button with fixed ids, looked up each time the content changes. The cancel button gets a default
 * listener that reports the click and dismisses. The ok button has no listener until one is set.
 * The text and listener setters need setContentView to have run first, since the button fields
 * stay null until then.
 */
package com.zaltatro.ringtone.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.moduleringtone.R;

public class CommonDialog extends Dialog {
    protected Context context;
    private Button cancelButton;
    private Button okButton;
    /**
     * Shared default for the cancel button: it reports the click, ignoring any failure, then
     * dismisses.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getForeCollector().onClick(v);
            } catch (Throwable e) {
            }
            CommonDialog.this.dismiss();
        }
    };

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Dialog calls this after setContentView; it re-finds both buttons so they match the current
     * layout, and throws a RuntimeException if either id is missing.
     */
    public void onContentChanged() {
        super.onContentChanged();
        okButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
        if (okButton == null) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is "
                            + "'R.id.ringtone_common_dialog_btn_ok'");
        }
        cancelButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        if (cancelButton == null) {
            throw new RuntimeException(
                    "Your content must have a ImageButton whose id attribute is "
                            + "'R.id.ringtone_common_dialog_btn_cancel'");
        }
        // Resets the cancel listener to the default on every content change, replacing any
        // listener set before it.
        cancelButton.setOnClickListener(buttonListener);
    }

    protected void setOkText(String value) {
        okButton.setText(value);
    }

    protected void setCancelText(String value) {
        cancelButton.setText(value);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    protected void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }


}
