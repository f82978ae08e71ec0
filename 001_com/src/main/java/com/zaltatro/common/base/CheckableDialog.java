package com.zaltatro.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * A message dialog with a check box under the message, for a choice such as "always allow" that
 * the owner reads when a button is clicked.
 */
public class CheckableDialog extends MessageDialog {
    // Set in createBodyView, which runs inside the super constructor: no initializer here, or it
    // would clear the box again.
    private CheckBox checkBox;

    public CheckableDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView() {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.addView(super.createBodyView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox = new CheckBox(getContext());
        body.addView(checkBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return body;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBoxText(CharSequence text) {
        checkBox.setText(text);
    }

    public void setCheckBoxChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
