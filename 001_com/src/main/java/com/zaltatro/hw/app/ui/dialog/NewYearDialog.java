/*
 * Shows a reward popup whose button dismisses it. The constructor pads the window sides by 14% of
 * the screen width, inflates the layout and binds the icon, message and reward label. showReward
 * then fills them in: "&" in the message becomes a line break, and the reward type picks the label
 * and icon. showReward writes to views assigned in bindViews, so it needs the layout to have
 * inflated.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class NewYearDialog extends DialogControl {
    private View contentView;
    private ImageView iconView;
    private TextView messageText;
    private TextView rewardText;

    public NewYearDialog(@NonNull Context context) {
        super(context, R.style.fx_custom_dialog_style);
        this.applyWindowStyle(context);
        contentView = View.inflate(context, R.layout.viper_new_year_dialog, null);
        this.setContentView(contentView);
        // Set to false here, but bindViews sets it back to true at its end. Outside taps therefore
        // cancel unless contentView was null.
        this.setCanceledOnTouchOutside(false);
        bindViews();
    }

    /**
     * Type 1 gives "碎片*N" with the shard icon, and type 2 gives "N天会员*1" with the VIP icon. For
     * example, type 2 with rewardNum 7 gives "7天会员*1". Any other type leaves the label empty with
     * the shard icon. A message of "a&b" shows as two lines. rewardString must not be null because
     * replace is called on it.
     */
    public void showReward(String rewardString, int rewardType, int rewardNum) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("ViperNewYearDialog", "rewardString:" + rewardString + " rewardType:" + rewardType + " rewardNum:" + rewardNum);
        }
        // This local shadows the rewardText field, which is why the field is reached through this
        // below.
        String rewardText = "";
        int rewardIconRes = R.drawable.viper_new_year_shard_icon;
        if (rewardType == 1) {
            rewardText = "碎片*" + rewardNum;
        } else if (rewardType == 2) {
            rewardText = rewardNum + "天会员*1";
            rewardIconRes = R.drawable.viper_new_year_vip_icon;
        }
        messageText.setText(rewardString.replace("&", "\n"));
        this.rewardText.setText(rewardText);
        iconView.setImageResource(rewardIconRes);
    }

    protected void applyWindowStyle(Context context) {
        Window dialogWindow = this.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // 14% per side: on a 1080 px screen that is (int)151.2 = 151 px of padding on each side.
        int sidePadding = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.14f);
        dialogWindow.getDecorView().setPadding(sidePadding, 0, sidePadding, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        dialogWindow.setAttributes(layoutParams);
    }

    private void bindViews() {
        if (contentView == null) {
            return;
        }
        iconView = contentView.findViewById(R.id.viper_new_year_icon);
        messageText = contentView.findViewById(R.id.viper_new_year_text);
        rewardText = contentView.findViewById(R.id.viper_new_year_reward_text);

        Button okButton = contentView.findViewById(R.id.viper_new_year_btn);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // Overrides the false set in the constructor, so once binding completes, tapping outside
        // cancels the dialog.
        this.setCanceledOnTouchOutside(true);
    }
}
