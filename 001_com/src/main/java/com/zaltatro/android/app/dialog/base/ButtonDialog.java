/*
 * Builds the shared OK/Cancel layer for dialogs whose content layout must supply a bottom divider,
 * a button divider, an OK button and a Cancel button. When the content is set, onContentChanged
 * looks these views up and attaches two internal click listeners. Each click runs in a fixed
 * order: ClickCallback before-hook, subclass hook, keyboard hide, ButtonCallback with the extras
 * bundle, the public listener, ClickCallback after-hook, then dismiss. Cancel always dismisses; OK
 * dismisses only while auto-dismiss is on.
 */
package com.zaltatro.android.app.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class ButtonDialog extends TitleDialog {
    /**
     * Assigned in onContentChanged, so they stay null until content is set; setters such as
     * setOkText will fail if called before setContentView.
     */
    protected Button okButton, cancelButton;
    private View bottomDividerLine, buttonDividerLine;
    protected ClickCallback callback;
    private ButtonCallback buttonCallback;
    /**
     * Created only by the ButtonCallback constructors and null otherwise; it is read only inside
     * the buttonCallback != null branches, so the null case never reaches the callback.
     */
    protected Bundle extras;
    private boolean dismissOnOk = true;

    /**
     * The subclass hook runs before the keyboard hides, and onInitData fills extras just before
     * the ButtonCallback reads it.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onBeforeCancel();
            }
            onCancelClick(v);
            hideInputMethod(v);
            if (buttonCallback != null) {
                onInitData(extras);
                buttonCallback.onCancelButtonClick(extras);
            }
            if (cancelListener != null) cancelListener.onClick(v);
            if (callback != null) {
                callback.onAfterCancel();
            }
            // Cancel dismisses after every other step, whatever auto-dismiss says.
            dismiss();
        }
    };
    protected View.OnClickListener cancelListener = null;
    protected View.OnClickListener okListener = null;
    /**
     * Same order as cancel, but the last two steps depend on dismissOnOk.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onBeforeOk();
            }
            onOkClick(v);
            hideInputMethod(v);
            if (buttonCallback != null) {
                onInitData(extras);
                buttonCallback.onOKButtonClick(extras);
            }
            if (okListener != null) okListener.onClick(v);
            // When false, okListener has already run but onAfterOk is skipped and the dialog stays
            // open.
            if (dismissOnOk) {
                if (callback != null) {
                    callback.onAfterOk();
                }
                dismiss();
            }
        }
    };

    public interface ClickCallback {
        void onBeforeOk();

        void onAfterOk();

        void onBeforeCancel();

        void onAfterCancel();
    }

    public interface ButtonCallback {
        void onOKButtonClick(Bundle data);

        void onCancelButtonClick(Bundle data);
    }

    public ButtonDialog(Activity context) {
        super(context);
    }

    public ButtonDialog(Context context) {
        super(context);
    }

    /**
     * Only these two constructors store a ButtonCallback and create the bundle it receives.
     */
    public ButtonDialog(Activity context, ButtonCallback buttonCallback) {
        this(context);
        this.buttonCallback = buttonCallback;
        extras = new Bundle();
    }

    public ButtonDialog(Context context, ButtonCallback buttonCallback) {
        this(context);
        this.buttonCallback = buttonCallback;
        extras = new Bundle();
    }

    /**
     * Subclasses override this to put values into extras; it runs on every button click that has a
     * ButtonCallback.
     */
    @Override
    protected void onInitData(Bundle extras) {
    }

    protected void onOkClick(View v) {

    }

    protected void onCancelClick(View v) {

    }

    /**
     * Runs after TitleDialog has found the title views. A missing view throws a RuntimeException
     * here, at the time content is set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        bottomDividerLine = findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_bottom_divider_line);
        if (bottomDividerLine == null) {
            throw new RuntimeException("Your content must have a ImageButton whose id " +
                    "attribute is 'R.id.common_dialog_bottom_divider_line'");
        }
        buttonDividerLine = findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_button_divider_line);
        if (buttonDividerLine == null) {
            throw new RuntimeException("Your content must have a ImageButton whose id " +
                    "attribute is 'R.id.common_dialog_button_divider_line'");
        }

        okButton = (Button) findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_btn_ok);
        if (okButton == null) {
            throw new RuntimeException("Your content must have a ImageButton whose id " +
                    "attribute is 'R.id.common_dialog_btn_ok'");
        }
        cancelButton = (Button) findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_btn_cancel);
        if (cancelButton == null) {
            throw new RuntimeException("Your content must have a ImageButton whose id " +
                    "attribute is 'R.id.common_dialog_btn_cancel'");
        }

        // Wired only after all four lookups succeed, so a partly matching layout never gets live
        // buttons.
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

    }

    @Override
    public void setTitleText(String titleText) {
        this.titleText.setText(titleText);
    }

    @Override
    public void setTitleText(int total) {
        this.titleText.setText(total);
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * The try/catch covers a layout without a title_bar view: findViewById returns null, and the
     * exception from setVisibility is ignored.
     */
    public void setTitleBarVisible(boolean visible) {
        try {
            if (visible) {
                findViewById(com.zaltatro.common.ResourceIds.Id.title_bar).setVisibility(View.VISIBLE);
            } else {
                findViewById(com.zaltatro.common.ResourceIds.Id.title_bar).setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    public void setBottomDividerVisible(boolean visible) {
        if (visible) {
            bottomDividerLine.setVisibility(View.VISIBLE);
        } else {
            bottomDividerLine.setVisibility(View.GONE);
        }
    }

    public void setCancelText(int TextResourceId) {
        cancelButton.setText(TextResourceId);
    }

    public void setCancelText(String mCancelText) {
        cancelButton.setText(mCancelText);
    }

    public void setOkText(String mOKText) {
        okButton.setText(mOKText);
    }

    public void setOkText(int TextResourceId) {
        okButton.setText(TextResourceId);
    }

    /**
     * The button divider follows the OK button, so hiding OK also removes the line between the two
     * buttons.
     */
    public void setOkVisible(boolean visible) {
        okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        buttonDividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** False keeps the dialog open after OK (and skips onAfterOk); cancel still dismisses. */
    public void setAutoDismiss(boolean autoDismiss) {
        dismissOnOk = autoDismiss;
    }

}
