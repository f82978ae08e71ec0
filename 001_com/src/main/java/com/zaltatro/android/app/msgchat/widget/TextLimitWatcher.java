package com.zaltatro.android.app.msgchat.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an input within a number of characters: what is typed beyond the limit is cut
 * off, and the listener (if any) hears of it.
 */
public class TextLimitWatcher implements TextWatcher {

    public interface TextLimitListener {
        void onLimitExceeded(EditText editText, Editable editable);
    }

    private final int maxLength;
    private final EditText editText;
    private TextLimitListener limitListener;

    public TextLimitWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    public void setLimitListener(TextLimitListener listener) {
        this.limitListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.length() > maxLength) {
            editable.delete(maxLength, editable.length());
            if (limitListener != null) {
                limitListener.onLimitExceeded(editText, editable);
            }
        }
    }
}
