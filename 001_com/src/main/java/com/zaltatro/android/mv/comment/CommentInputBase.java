package com.zaltatro.android.mv.comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * Shared part of the MV comment input bar: parent is the bar itself and holds the edit text
 * (comment_input_edittext). Focus on the edit text opens the input (onShowInput) and losing it
 * closes it (onHideInput); the send action of the keyboard submits the trimmed text (onSubmit).
 * setupEditText runs inside this constructor, before the subclass's own fields are initialised.
 */
public abstract class CommentInputBase {
    protected Activity activity;
    protected View inputLayout;
    protected EditText editText;

    protected CommentInputBase(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.inputLayout = parent;
        this.editText = (EditText) parent.findViewById(R.id.comment_input_edittext);
        setupEditText();
        if (editText != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        onShowInput();
                    } else {
                        onHideInput();
                    }
                }
            });
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                onSubmit(editText.getText().toString().trim());
                return true;
            });
        }
    }

    /** The comment being replied to, or null for a new comment. */
    public abstract Object getReplyTarget();

    public abstract void clearReplyTarget();

    protected void setupEditText() {
    }

    protected void onShowInput() {
    }

    protected void onHideInput() {
    }

    /** The input was sent: the keyboard goes down. */
    protected void onSubmit(String content) {
        DisplayUtils.hideSoftInput(activity, editText);
    }

    /** Empties the input; release runs it. */
    protected void reset() {
        clearInput();
    }

    public void setHint(CharSequence hint) {
        if (editText != null) {
            editText.setHint(hint);
        }
    }

    public void setHint(int resId) {
        if (editText != null) {
            editText.setHint(resId);
        }
    }

    public void clearInput() {
        if (editText != null) {
            editText.setText("");
        }
    }

    public void showKeyboard() {
        if (editText != null) {
            editText.requestFocus();
            DisplayUtils.showSoftInput(activity, editText);
        }
    }

    public void release() {
        reset();
        if (editText != null) {
            editText.setOnFocusChangeListener(null);
            editText.setOnEditorActionListener(null);
        }
        inputLayout = null;
    }
}
