/*
 * Shows the headset preference layout as a notice dialog: OK is hidden, cancel becomes the
 * acknowledgement button, and tapping outside also closes it.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Activity;
import android.graphics.Color;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.skin.SkinDrawables;

public class HeadsetPrefDialog extends ButtonDialog {

    private Activity activity;

    public HeadsetPrefDialog(Activity context) {
        super(context);
        this.activity = context;
        setContentView(R.layout.dialog_allheadsetpref_show);
        initViews();
    }

    public void initViews() {
        setCancelText("知道了");
        setBottomDividerVisible(false);
        // The color is resolved through SkinDrawables from a white literal against the activity.
        cancelButton.setTextColor(SkinDrawables.resolveColor(activity, Color.parseColor("#FFFFFF")));
        setOkVisible(false);
        setCanceledOnTouchOutside(true);
    }
}
