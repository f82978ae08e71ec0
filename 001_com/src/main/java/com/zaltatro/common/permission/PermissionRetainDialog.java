/*
 * A non-cancelable dialog with a positive and a negative button. Each button forwards its click to
 * a caller-supplied listener and then closes the dialog. The layout is inflated in the
 * constructor, so the chained setters can be called before show().
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;

/**
 * 最后一次机会弹窗，强引导授权
 */
public class PermissionRetainDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so show() can check whether an Activity host is finishing.
     */
    private Context mContext;


    private DialogInterface.OnClickListener positiveClickListener;
    private DialogInterface.OnClickListener negativeClickListener;


    private Button mPositiveBtn;
    private Button mNegativeBtn;

    /**
     * Package-private, so it can only be built from this package. Back and outside touches are
     * both disabled, which leaves the two buttons as the only way to close it.
     */
    PermissionRetainDialog(@NonNull Context context) {
        super(context, ResourceIds.Style.PopDialogTheme);

        this.mContext = context;
        setContentView(ResourceIds.Layout2.permission_retain_notice_dialog_layout);
        final View popDialog = findViewById(ResourceIds.Id.permission_notice_root);
        mPositiveBtn = (Button) popDialog.findViewById(ResourceIds.Id.permission_notice_ok);
        TextView mContentTv = (TextView) findViewById(ResourceIds.Id.permission_notice_content);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn = (Button) popDialog.findViewById(ResourceIds.Id.permission_notice_cancel);
        mNegativeBtn.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    /**
     * Returns this so calls can be chained. A later call replaces both the text and the listener.
     */
    public PermissionRetainDialog setPositiveTextAndListener(String text, DialogInterface.OnClickListener onClickListener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setText(text);
        positiveClickListener = onClickListener;
        return this;
    }

    public PermissionRetainDialog setNegativeTextAndListener(String text, DialogInterface.OnClickListener onClickListener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setText(text);
        negativeClickListener = onClickListener;
        return this;
    }


    /**
     * The listener runs before dismiss(). If a button has no listener, tapping it does nothing and
     * the dialog stays open. The listener always receives 0 as the which argument, whichever
     * button was pressed.
     */
    @Override
    public void onClick(View view) {
        if (view == mPositiveBtn) {
            if (positiveClickListener != null) {
                positiveClickListener.onClick(this, 0);
                dismiss();
            }

        } else if (view == mNegativeBtn) {
            if (negativeClickListener != null) {
                negativeClickListener.onClick(this, 0);
                dismiss();
            }
        }

    }

    /**
     * This avoids showing a window on an Activity that is already finishing. A host that is not an
     * Activity is never checked.
     */
    @Override
    public void show() {
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        super.show();
    }


}
