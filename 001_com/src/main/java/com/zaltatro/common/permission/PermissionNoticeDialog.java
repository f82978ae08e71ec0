/*
 * A non-cancelable two-button notice dialog whose body text comes from getContentText, by default
 * PermissionLabelUtil.getNoticeString. Each button runs its listener and then dismisses the
 * dialog.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;

public class PermissionNoticeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private OnClickListener negativeClickListener;
    private OnClickListener positiveClickListener;

    PermissionNoticeDialog(@NonNull final Context mContext) {
        super(mContext, ResourceIds.Style.PopDialogTheme);
        this.mContext = mContext;
        this.setContentView(ResourceIds.Layout2.permission_notice_dialog_layout);
        final View viewById = this.findViewById(ResourceIds.Id.permission_notice_root);
        ((TextView) this.findViewById(ResourceIds.Id.permission_notice_content)).setText(this.getContentText());
        (this.mPositiveBtn = (Button) viewById.findViewById(ResourceIds.Id.permission_notice_ok)).setOnClickListener(this);
        (this.mNegativeBtn = (Button) viewById.findViewById(ResourceIds.Id.permission_notice_cancel)).setOnClickListener(this);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public PermissionNoticeDialog setPositiveTextAndListener(final String text, final OnClickListener positiveClickListener) {
        // A button stays in its layout-defined state until a text and listener are set.
        this.mPositiveBtn.setVisibility(View.VISIBLE);
        this.mPositiveBtn.setText(text);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public PermissionNoticeDialog setNegativeTextAndListener(final String text, final OnClickListener negativeClickListener) {
        this.mNegativeBtn.setVisibility(View.VISIBLE);
        this.mNegativeBtn.setText(text);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    /**
     * A button whose listener was never set does nothing, not even dismiss. The dialog is
     * non-cancelable, so it then stays open until dismissed elsewhere.
     */
    public void onClick(final View view) {
        if (view == this.mPositiveBtn) {
            if (this.positiveClickListener != null) {
                // Both buttons pass which = 0, so a listener can't tell them apart by that
                // argument.
                this.positiveClickListener.onClick(this, 0);
                this.dismiss();
            }
        } else if (view == this.mNegativeBtn) {
            if (this.negativeClickListener != null) {
                this.negativeClickListener.onClick(this, 0);
                this.dismiss();
                return;
            }
        }
    }

    public void show() {
        // Skips showing when its Context is a finishing Activity, since adding a window for such
        // an Activity can fail.
        if (this.mContext instanceof Activity && ((Activity) this.mContext).isFinishing()) {
            return;
        }
        super.show();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set.
     */
    protected CharSequence getContentText() {
        return PermissionLabelUtil.getNoticeString();
    }
}
