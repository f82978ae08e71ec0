/*
 * Shows a fixed-size permission dialog for the floating ball. It fills one tips line from the
 * provider and wires the close and settings buttons to dismiss and then notify an optional
 * DialogClickListener. It also sizes the root layout from the screen width.
 */
package com.zaltatro.android.app.overlay.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.overlay.tips.TipsProvider;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.utils.DisplayUtils;

public class BallPermissionDialog extends DialogControl implements OverlayDialog {

    private DialogClickListener clickListener = null;

    private TipsProvider tipsProvider;

    public BallPermissionDialog(@NonNull Context context, TipsProvider tipsProvider) {
        super(context, ResourceIds.Style.PopDialogTheme);
        this.tipsProvider = tipsProvider;
        setContentView(ResourceIds.Layout2.layout_identify_ball_permission_dialog);
        ((TextView) findViewById(ResourceIds.Id.text_view_title)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(ResourceIds.Id.text_view_tips)).setText(this.tipsProvider.getSecondaryText1() + ">" + this.tipsProvider.getSecondaryText2());

        findViewById(ResourceIds.Id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies; with a null listener the click only closes the
                // dialog.
                BallPermissionDialog.this.dismiss();
                if (clickListener != null)
                    clickListener.onNegativeClick();
            }
        });
        findViewById(ResourceIds.Id.button_setting_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BallPermissionDialog.this.dismiss();
                if (clickListener != null)
                    clickListener.onPositiveClick();
            }
        });
        View layout = findViewById(ResourceIds.Id.root_view_layout);
        // Width is 75% of the screen and height is 1.18 times that width, truncated to int: a 1080
        // px screen gives 810 by 955.
        int width = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.75);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = width;
        params.height = (int) ((double) width * 1.18);
        layout.setLayoutParams(params);
        // Touches outside the dialog don't cancel it.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void setClickListener(DialogClickListener clickListener) {
        // The listener is read at click time, so setting it any time before a click still takes
        // effect.
        this.clickListener = clickListener;
    }
}
