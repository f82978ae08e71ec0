/*
 * Shows a full-width pop-up tip with a close button and a button that opens
 * ParentalPatternStateActivity, and either button dismisses the dialog. The base constructor
 * inflates the body through createBodyView, which stores rootView. The constructor then calls
 * releaseBlur to look up the views and attach this dialog as their click listener, and only after
 * that calls applyBlur to fill in the texts. The dialog type chooses which content string appears
 * and whether the second text line is shown.
 */
package com.zaltatro.common.youngmode;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.setting.ParentalPatternStateActivity;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.widget.KGTransButton;
import com.zaltatro.common.widget.KGTransTextView;

public class YoungModeBuyTipDialog extends PopDialog implements View.OnClickListener {
    private KGTransButton closeButton;
    /**
     * Kept from the constructor and used both for string resources and to start the activity from
     * the jump button.
     */
    private Context context20;
    /**
     * A value of 1 selects the main content and shows the second line; any other value selects the
     * other content and hides that line.
     */
    private int dialogType;
    private KGTransTextView jumpView;
    private TextView titleText;
    // Set while the base constructor builds the body view, so these must not have initializers
    private TextView contentText2;
    private TextView contentText;
    private View rootView;

    @Override
    public void onClick(View v) {
        // Dispatches on view id, so a click from a view with neither id does nothing.
        int p = ResourceIds.Id.dialog_close_btn;
        if (v.getId() == p) {
            dismiss();
        } else if (v.getId() == ResourceIds.Id.jump_to_young_mode_btn) {
            Intent intent = new Intent(this.context20, ParentalPatternStateActivity.class);
            this.context20.startActivity(intent);
            dismiss();
        }
    }

    public YoungModeBuyTipDialog(Context context, int dialogType) {
        super(context);
        // The argument overwrites this on the next lines, so the value passed in is always the one
        // used.
        this.dialogType = 1;
        this.context20 = context;
        this.dialogType = dialogType;
        setButtonMode(3);
        setTitleVisible(false);
        // Zeroing the container padding and the pop layout's top margin lets the inflated layout
        // sit directly against the pop frame.
        getBodyContainer().setPadding(0, 0, 0, 0);
        ((FrameLayout.LayoutParams) getPopLayout().getLayoutParams()).topMargin = 0;
        // The order is required. rootView already exists from createBodyView, releaseBlur fills in
        // the text view fields, and applyBlur writes into those fields, so swapping the two calls
        // would dereference null views.
        releaseBlur();
        applyBlur();
    }

    private void applyBlur() {
        if (this.dialogType == 1) {
            this.contentText2.setVisibility(View.VISIBLE);
            this.contentText.setText(this.context20.getResources().getString(ResourceIds.StringRes2.yong_mode_buy_tip_dialog_content));
        } else {
            this.contentText2.setVisibility(View.GONE);
            this.contentText.setText(this.context20.getResources().getString(ResourceIds.StringRes2.yong_mode_buy_tip_dialog_other_content));
        }
        // Both branches set the same title with an empty format argument, so login state does not
        // change what the title shows.
        if (UserVipHelper.hasLoginUser()) {
            this.titleText.setText(this.context20.getResources().getString(ResourceIds.StringRes2.yong_mode_buy_tip_dialog_title, ""));
        } else {
            this.titleText.setText(this.context20.getResources().getString(ResourceIds.StringRes2.yong_mode_buy_tip_dialog_title, ""));
        }
    }

    @Override
    protected View createBodyView() {
        // The layout is inflated without a parent, so it takes its layout params from the
        // container that PopDialog puts it in.
        this.rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.yong_mode_buy_tip_dialog_layout, null);
        return this.rootView;
    }

    private void releaseBlur() {
        // Each id must exist in the layout, because the click listeners are set on the found views
        // without a null check.
        this.titleText = (TextView) this.rootView.findViewById(ResourceIds.Id.dialog_title);
        this.contentText = (TextView) this.rootView.findViewById(ResourceIds.Id.dialog_content);
        this.contentText2 = (TextView) this.rootView.findViewById(ResourceIds.Id.dialog_content_2);
        this.jumpView = (KGTransTextView) this.rootView.findViewById(ResourceIds.Id.jump_to_young_mode_btn);
        this.jumpView.setOnClickListener(this);
        this.closeButton = (KGTransButton) this.rootView.findViewById(ResourceIds.Id.dialog_close_btn);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        // The decor view gets the same horizontal inset on both sides, and the width is set to -1
        // (MATCH_PARENT) and the height to -2 (WRAP_CONTENT). The dialog therefore spans the
        // screen minus that inset and is as tall as its content.
        int dropDialogMargin = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.hw_90px_height);
        window.getDecorView().setPadding(dropDialogMargin, 0, dropDialogMargin, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
    }
}
