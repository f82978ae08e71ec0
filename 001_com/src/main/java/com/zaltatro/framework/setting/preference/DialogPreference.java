/*
 * Opens an AlertDialog when the preference is clicked and reports on dismissal whether the
 * positive button was the last one pressed. showDialog builds the dialog from the stored title,
 * icon, button texts and either an inflated custom layout or the plain message. It lets subclasses
 * adjust the builder, registers with the context when that is a PreferenceFragment, and shows the
 * dialog. Button clicks only record the button; onDismiss unregisters, drops the dialog and calls
 * onDialogClosed. A dialog showing during instance-state save is stored with its own state and
 * reopened on restore.
 */
package com.zaltatro.framework.setting.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;

public abstract class DialogPreference extends Preference
        implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PreferenceFragment.Dismissible {
    private CharSequence message, title;
    private Drawable icon;
    private CharSequence positiveText, negativeText;

    private AlertDialog.Builder builder;

    private Dialog dialog;
    /**
     * Zero means no custom layout, so the dialog shows the message text instead.
     */
    private int layoutResource;
    /**
     * Button id written by onClick(DialogInterface, int) and read by onDismiss.
     */
    private int clickedButton;

    public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    public DialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharSequence getMessage() {
        return message;
    }

    @Override
    protected void onClick() {
        // A null state opens a fresh dialog; onRestoreInstanceState passes saved dialog state
        // instead.
        showDialog(null);
    }

    protected void showDialog(Bundle state) {
        Context context = getContext();

        // Reset before every show, so closing without a button (back key or outside touch) reports
        // a negative result.
        clickedButton = DialogInterface.BUTTON_NEGATIVE;

        builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(icon)
                .setPositiveButton(positiveText, this)
                .setNegativeButton(negativeText, this);

        // A custom view replaces the builder message; the message then reaches it only through
        // onBindDialogView's lookup of the platform message id.
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(message);
        }

        // Runs after the defaults are set, so subclasses can override title, buttons or content.
        onPrepareDialogBuilder(builder);

        // Paired with unregisterDismissible in onDismiss. Every dialog shown here must reach
        // onDismiss. The settings screen closes a dialog still open when it is destroyed.
        if (getContext() instanceof PreferenceFragment) {
            ((PreferenceFragment) getContext()).registerDismissible(this);
        }

        Dialog dialog = builder.create();
        // Kept so onSaveInstanceState and dismissDialog can reach the open dialog; onDismiss
        // clears it.
        this.dialog = dialog;
        if (state != null) {
            // Saved widget state is applied after creation and before show.
            dialog.onRestoreInstanceState(state);
        }

        if (needInputMethod()) {
            adjustSoftInput(dialog);
        }

        // Set on the created dialog right before show, so every dismissal reaches onDismiss and
        // the unregister call.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    private void adjustSoftInput(Dialog dialog) {
        Window window = dialog.getWindow();
        // Keeps the soft keyboard visible and resizes the window to fit around it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected View onCreateDialogView() {
        if (layoutResource == 0) return null;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layoutResource, null);
    }

    protected void onBindDialogView(View view) {
        View dialogMessageView = view.findViewById(android.R.id.message);

        if (dialogMessageView != null) {
            final CharSequence message = getMessage();
            // The message view is hidden when the message is null or empty; a view that is not a
            // TextView is only shown or hidden, never filled.
            int newVisibility = View.GONE;

            if (!TextUtils.isEmpty(message)) {
                if (dialogMessageView instanceof TextView) {
                    ((TextView) dialogMessageView).setText(message);
                }

                newVisibility = View.VISIBLE;
            }

            if (dialogMessageView.getVisibility() != newVisibility) {
                dialogMessageView.setVisibility(newVisibility);
            }
        }
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only records the button; the dialog closes itself and onDismiss reports the result.
        clickedButton = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getContext() instanceof PreferenceFragment) {
            ((PreferenceFragment) getContext()).unregisterDismissible(this);
        }

        // Cleared before the callback, so later saves see no dialog and onDialogClosed can open a
        // new one through showDialog.
        this.dialog = null;
        // Example: the positive button gives true; negative, neutral or no press gives false.
        onDialogClosed(clickedButton == DialogInterface.BUTTON_POSITIVE);
    }

    protected void onDialogClosed(boolean positiveResult) {
    }

    @Override
    public void dismissDialog() {
        Dialog dialog = this.dialog;
        // Does nothing when no dialog is open; dismissing runs onDismiss through the listener.
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        } else {
            return;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Nothing extra is saved unless a dialog is on screen.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.dialogShowing = true;
        myState.dialogState = dialog.onSaveInstanceState();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Reopens the dialog with its saved contents after the superclass state is restored.
        if (myState.dialogShowing) {
            showDialog(myState.dialogState);
        }
    }

    private static class SavedState extends BaseSavedState {
        boolean dialogShowing;
        Bundle dialogState;

        public SavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;

            // Uses the application's class loader so Parcelable values in the dialog bundle can be
            // resolved; the int and the bundle are read in the order writeToParcel writes them.
            ClassLoader loader = KGCommonApplication.getContext().getClassLoader();
            dialogState = source.readBundle(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Subclasses return true to open the dialog with the soft keyboard shown.
     */
    protected boolean needInputMethod() {
        return false;
    }
}
