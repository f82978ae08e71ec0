/*
 * Shows a three-button feedback dialog in which each button reports its own FmFeedbackTask code
 * through the background service and then closes the dialog.
 */
package com.zaltatro.android.app.personalfm.feedback;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.app.dialog.base.TitleDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.FmFeedbackTask;
import com.zaltatro.viper.R;

public class FeedbackDialog extends TitleDialog implements View.OnClickListener {


    /**
     * The content view must be set before the findViewById calls, or the buttons would not be
     * found.
     */
    public FeedbackDialog(Activity ownerActivity) {
        super(ownerActivity);

        setContentView(R.layout.dialog_fm_feedback);
        findViewById(R.id.btn_exact).setOnClickListener(this);
        findViewById(R.id.btn_inaccuracy).setOnClickListener(this);
        findViewById(R.id.btn_dimiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a code: btn_exact sends 0, btn_inaccuracy sends 1 and btn_dimiss
        // sends 2. Any other view id does nothing and leaves the dialog open.
        switch (view.getId()) {
            case R.id.btn_exact :
                BackgroundServiceUtil.trackTask(new FmFeedbackTask(getContext(), 0));
                dismiss();
                break;
            case R.id.btn_inaccuracy:
                BackgroundServiceUtil.trackTask(new FmFeedbackTask(getContext(), 1));
                dismiss();
                break;
            case R.id.btn_dimiss :
                BackgroundServiceUtil.trackTask(new FmFeedbackTask(getContext(), 2));
                dismiss();
                break;
            default :
                break;
        }
    }
}
