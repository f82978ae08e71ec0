/*
 * A generic permission dialog with an optional title, a body container and up to two buttons. The
 * constructor hides every optional element, and each chained setter reveals only the element it
 * fills. The divider between the buttons appears once both have been set, in either order. A
 * button click always closes the dialog before its listener runs.
 */
package com.zaltatro.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zaltatro.common.ResourceIds;

public class SingleProcessPermissionDialog extends Dialog implements View.OnClickListener {

    private DialogInterface.OnClickListener positiveClickListener;
    private DialogInterface.OnClickListener negativeClickListener;

    private Button mPositiveBtn;
    private Button mNegativeBtn;
    /**
     * Shown only when both buttons are visible.
     */
    private View verticalDivider;

    private TextView mTitle;
    private FrameLayout mBodyArea;

    /**
     * The layout is inflated here, so the setters can work on the views before show(). Unlike
     * PermissionRetainDialog, cancelable behaviour is left at the Dialog default.
     */
    SingleProcessPermissionDialog(@NonNull Context context) {
        super(context, ResourceIds.Style.PopDialogTheme);

        setContentView(ResourceIds.Layout2.permission_dialog_layout);
        final View popDialog = findViewById(ResourceIds.Id.ll_pop_dialog);
        mTitle = (TextView) popDialog.findViewById(ResourceIds.Id.title);
        mBodyArea = (FrameLayout) popDialog.findViewById(ResourceIds.Id.bodyArea);
        mNegativeBtn = (Button) popDialog.findViewById(ResourceIds.Id.negativeBtn);
        mPositiveBtn = (Button) popDialog.findViewById(ResourceIds.Id.positiveBtn);
        verticalDivider = popDialog.findViewById(ResourceIds.Id.verticalDivider);
        mTitle.setVisibility(View.GONE);
        mNegativeBtn.setVisibility(View.GONE);
        mPositiveBtn.setVisibility(View.GONE);
        verticalDivider.setVisibility(View.GONE);
        mNegativeBtn.setOnClickListener(this);
        mPositiveBtn.setOnClickListener(this);
    }


    /**
     * Takes a string resource id, not text, so the title is resolved against the dialog's context.
     */
    public SingleProcessPermissionDialog setTitleString(@StringRes int title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;

    }

    /**
     * Each call adds another child to the FrameLayout, so several views stack on top of one
     * another instead of lining up.
     */
    public SingleProcessPermissionDialog addBodyView(View view) {
        mBodyArea.addView(view);
        return this;
    }


    /**
     * The divider check relies on call order. For example, if setNegativeTextAndListener ran
     * first, the negative button is visible and the divider turns on here. If it ran second, it
     * turns the divider on itself.
     */
    public SingleProcessPermissionDialog setPositiveTextAndListener(@StringRes int text, DialogInterface.OnClickListener onClickListener) {
        if (mNegativeBtn.getVisibility() == View.VISIBLE) {
            verticalDivider.setVisibility(View.VISIBLE);
        }
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(text);
        positiveClickListener = onClickListener;
        return this;
    }

    public SingleProcessPermissionDialog setNegativeTextAndListener(@StringRes int text, DialogInterface.OnClickListener onClickListener) {
        if (mPositiveBtn.getVisibility() == View.VISIBLE) {
            verticalDivider.setVisibility(View.VISIBLE);
        }
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(text);
        negativeClickListener = onClickListener;
        return this;
    }


    /**
     * dismiss() runs first, so the dialog closes even when no listener was set. Both buttons pass
     * 0 as which, so a listener cannot tell them apart from that argument.
     */
    @Override
    public void onClick(View view) {
        if (view == mPositiveBtn) {
            dismiss();
            if (positiveClickListener != null) {
                positiveClickListener.onClick(this, 0);
            }

        } else if (view == mNegativeBtn) {
            dismiss();
            if (negativeClickListener != null) {
                negativeClickListener.onClick(this, 0);
            }
        }
    }


}
