package com.zaltatro.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen across its width (or fills the screen in
 * fullScreenMode), and can slide out downwards. The change listener hears each show and dismiss.
 */
public class KGBottomDialog extends Dialog {

    /** Hears the dialog come up and go away. */
    public interface OnDialogChangeListener {
        void onDialogChanged(boolean showing);
    }

    protected Context mContext;
    /** Set by a subclass whose layout fills the screen: the window is then not fitted to the bottom. */
    protected boolean fullScreenMode;
    private final OnDialogChangeListener changeListener;

    public KGBottomDialog(Context context, OnDialogChangeListener listener) {
        super(context);
        this.mContext = context;
        this.changeListener = listener;
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The dialog's content. */
    public void setBodyView(View view) {
        setContentView(view);
    }

    /** Called right before the dialog comes up. */
    protected void onBeforeShow() {
    }

    /** Called once the dialog is up. */
    protected void onShow() {
    }

    @Override
    public void show() {
        show2();
    }

    /** Puts the dialog up at the bottom of the screen; show() and showDialog() come here. */
    public void show2() {
        onBeforeShow();
        super.show();
        Window window = getWindow();
        if (window != null && !fullScreenMode) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        onShow();
        if (changeListener != null) {
            changeListener.onDialogChanged(true);
        }
    }

    public void showDialog() {
        show2();
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    /** Takes the dialog away; dismiss() comes here. */
    public void dismissDialog() {
        super.dismiss();
        if (changeListener != null) {
            changeListener.onDialogChanged(false);
        }
    }

    /** Takes the dialog away unless its activity is finishing, through dismissIfAlive. */
    public void dismissIfAliveFlag() {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        dismissIfAlive();
    }

    protected void dismissIfAlive() {
        dismissDialog();
    }

    /** Slides the dialog out downwards, then takes it away. */
    public void dismissToBottom() {
        Window window = getWindow();
        final View content = window == null ? null : window.getDecorView();
        if (content == null || !isShowing()) {
            dismissDialog();
            return;
        }
        content.animate().translationY(content.getHeight()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                content.setTranslationY(0);
            }
        }).start();
    }
}
