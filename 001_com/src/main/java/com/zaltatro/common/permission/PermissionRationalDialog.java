/*
 * A two-button rationale dialog with a title, a body and an optional location line. Texts are
 * fixed at construction and bound to views in onCreate. The positive button reports to the click
 * listener, the negative one to the cancel listener, and touches outside the window go to a
 * separate outside listener. None of the three dismisses the dialog by itself.
 */
package com.zaltatro.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zaltatro.common.ResourceIds;

public class PermissionRationalDialog extends Dialog implements View.OnClickListener {
    private String mContentText;
    private TextView mContentTv;
    private TextView mLocationTv;
    private String mLocationText;
    private OnClickListener mOnClickListener;
    private OnCancelListener mOnOutsideClickListener;
    private TextView mNegativeBtn;
    private OnCancelListener mOnCancelListener;
    private TextView mPositiveBtn;
    private String mTitleText;
    private TextView mTitleTv;

    @Deprecated
    public PermissionRationalDialog(@NonNull final Context context, @StringRes final int n, @StringRes final int n2, @StringRes final int n3) {
        super(context, ResourceIds.Style.PopDialogTheme);
        this.mOnClickListener = null;
        this.mOnCancelListener = null;
        this.mOnOutsideClickListener = null;
        this.mLocationText = "";
        this.mTitleText = context.getString(n);
        this.mContentText = context.getString(n2);
        this.mLocationText = context.getString(n3);
    }

    @Deprecated
    public PermissionRationalDialog(@NonNull final Context context, final String mTitleText, final String mContentText) {
        super(context, ResourceIds.Style.PopDialogTheme);
        this.mOnClickListener = null;
        this.mOnCancelListener = null;
        this.mOnOutsideClickListener = null;
        // Left empty here, so onCreate hides the location line.
        this.mLocationText = "";
        this.mTitleText = mTitleText;
        this.mContentText = mContentText;
    }

    @Deprecated
    public PermissionRationalDialog(@NonNull final Context context, final String mTitleText, final String mContentText, final String mLocationText) {
        super(context, ResourceIds.Style.PopDialogTheme);
        this.mOnClickListener = null;
        this.mOnCancelListener = null;
        this.mOnOutsideClickListener = null;
        this.mLocationText = "";
        this.mTitleText = mTitleText;
        this.mContentText = mContentText;
        this.mLocationText = mLocationText;
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Views exist only after this call, which runs when the dialog is first created. Texts
        // therefore have to come through a constructor before then.
        this.setContentView(ResourceIds.Layout2.permission_rational_dialog);
        (this.mTitleTv = (TextView) this.findViewById(ResourceIds.Id.permission_rational_dialog_title)).setText(this.mTitleText);
        this.mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        (this.mContentTv = (TextView) this.findViewById(ResourceIds.Id.permission_rational_dialog_content)).setText(this.mContentText);
        final TextView mLocationTv = (TextView) this.findViewById(ResourceIds.Id.permission_rational_dialog_location);
        this.mLocationTv = mLocationTv;
        // An empty location is gone, so it takes no space.
        if (TextUtils.isEmpty(this.mLocationText)) {
            mLocationTv.setVisibility(View.GONE);
        } else {
            mLocationTv.setVisibility(View.VISIBLE);
            this.mLocationTv.setText(this.mLocationText);
        }
        (this.mPositiveBtn = (TextView) this.findViewById(ResourceIds.Id.positiveBtn)).setOnClickListener(this);
        (this.mNegativeBtn = (TextView) this.findViewById(ResourceIds.Id.negativeBtn)).setOnClickListener(this);
    }

    public void onClick(final View currentFocus) {
        // Buttons are told apart by view id, and the click listener gets which = 0. Neither branch
        // dismisses, so the listener must do it.
        if (currentFocus.getId() == ResourceIds.Id.positiveBtn) {
            if (this.mOnClickListener != null) {
                this.mOnClickListener.onClick(this, 0);
            }
        } else if (currentFocus.getId() == ResourceIds.Id.negativeBtn && this.mOnCancelListener != null) {
            this.mOnCancelListener.onCancel(this);
        }
    }

    public void setOnClickListener(final OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * This replaces Dialog.setOnCancelListener without calling super, so the listener is stored
     * only here. The negative button invokes it, but a Back-key cancel does not.
     */
    public void setOnCancelListener(final OnCancelListener mOnCancelListener) {
        this.mOnCancelListener = mOnCancelListener;
    }

    public void setOnOutsideClickListener(final OnCancelListener mOnOutsideClickListener){
        this.mOnOutsideClickListener = mOnOutsideClickListener;
    }

    public boolean onTouchEvent(@NonNull final MotionEvent motionEvent) {
        // The outside listener fires before the default handling, which still runs, so any
        // cancel-on-touch-outside setting also applies.
        if (this.isOutOfBounds(this.getContext(), motionEvent) && this.mOnOutsideClickListener != null) {
            this.mOnOutsideClickListener.onCancel(this);
        }
        return super.onTouchEvent(motionEvent);
    }

    private boolean isOutOfBounds(final Context context, final MotionEvent motionEvent) {
        if (this.getWindow() != null) {
            final int n = (int) motionEvent.getX();
            final int n2 = (int) motionEvent.getY();
            final int scaledWindowTouchSlop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            final View decorView = this.getWindow().getDecorView();
            // Bounds are the decor view's size widened by the window touch slop on each side. For
            // example, with slop 16 and width 600, x = -20 or x = 620 is outside, but x = 610 is
            // inside. Without a window nothing counts as outside.
            if (n < -scaledWindowTouchSlop || n2 < -scaledWindowTouchSlop || n > decorView.getWidth() + scaledWindowTouchSlop || n2 > decorView.getHeight() + scaledWindowTouchSlop) {
                return true;
            }
        }
        return false;
    }
}
