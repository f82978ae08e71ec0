/*
 * A pop dialog that tells the user about young mode and offers a jump button. The body is inflated
 * from yong_mode_tip_dialog_layout. Its text depends on YoungModeManager.getModeType, read in
 * createBodyView: state 1 gets the first-time text, and any other state gets the repeat text.
 * Building the dialog records the tip time and resets manager flags. Showing it saves the
 * tips-dialog time, and for state 2 also the password due time.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.viper.R;

public class YoungModeTipDialog extends PopDialog
        implements android.view.View.OnClickListener {
    /**
     * Turns off the timer flag and sets the limit flag only when youngModeState is 1 at this
     * point. The tip time is saved at construction, not when the dialog is shown.
     */
    public YoungModeTipDialog(Context context, YoungModeTipListener listener) {
        super(context);
        this.listener = listener;
        setButtonMode(3);
        setTitleVisible(false);
        getBodyContainer().setPadding(0, 0, 0, 0);
        ((FrameLayout.LayoutParams) getPopLayout().getLayoutParams()).topMargin = 0;
        YoungModeManager.setTimerFlag(false);
        if (youngModeState == 1) {
            YoungModeManager.setLimitFlag(true);
        }
        YoungModePreferences.getInstance().setYoungModeTipTime(
                System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog. The jump button first calls the listener, which may be
        // null.
        switch (v.getId()) {
            case R.id.dialog_finish_btn:
                dismiss();
                break;

            case R.id.jump_to_young_mode_btn:
                if (listener != null) {
                    listener.onJump();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected View createBodyView() {
        youngModeState = YoungModeManager.getModeType();
        contentView2 = LayoutInflater.from(getContext()).inflate(
                R.layout.yong_mode_tip_dialog_layout, null);
        applyBlur();
        return contentView2;
    }



    @Override
    public void show() {
        // The saves come after super.show, so they run only when showing returns normally.
        super.show();
        if (youngModeState == 2) {
            YoungModePreferences.getInstance().savePasswordDueTime();
        }
        YoungModePreferences.getInstance().saveTipsDialogTime();
    }

    /**
     * Spans the full width minus hw_90px_height of padding on each side, with the height wrapping
     * the content (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
     */
    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.hw_90px_height);
        window.getDecorView().setPadding(margin, 0, margin, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = -2;
        window.setAttributes(lp);
    }

    /**
     * Finds the body views in contentView2 and wires both buttons to this dialog's onClick, so it
     * must run after contentView2 is inflated. State 1 picks the first-time texts; every other
     * state picks the repeat texts.
     */
    private void applyBlur() {
        iconView = (ImageView) contentView2.findViewById(R.id.dialog_icon);
        introView = (TextView) contentView2.findViewById(R.id.dialog_intro);
        finishButton = (Button) contentView2.findViewById(R.id.dialog_finish_btn);
        jumpButton = (KGTransTextView) contentView2.findViewById(R.id.jump_to_young_mode_btn);
        jumpButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        if (youngModeState == 1) {
            introView.setText(context.getString(R.string.yong_mode_tip_dialog_content));
            jumpButton.setText("\u5f00\u542f\u9752\u5c11\u5e74\u6a21\u5f0f");
        } else {
            introView.setText(context.getString(R.string.yong_mode_tip_dialog_content_again));
            jumpButton.setText("\u91cd\u65b0\u8bbe\u7f6e\u5bc6\u7801");
        }
    }

    private View contentView2;
    private ImageView iconView; //icon
    private TextView introView; //intro
    private Button finishButton; //finishButton
    private KGTransTextView jumpButton; //jumpButton
    private YoungModeTipListener listener; //listener
    /**
     * Mode type from YoungModeManager. Value 1 changes the constructor flags and the texts, and
     * value 2 adds the password due-time save in show.
     */
    private int youngModeState; //youngModeState

    public static interface YoungModeTipListener {
        public abstract void onJump();
    }
}
