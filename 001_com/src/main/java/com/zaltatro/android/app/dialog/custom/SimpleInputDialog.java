/*
 * Runs a pop-up dialog whose body is one EditText. It inflates the EditText and returns it as the
 * body view. When shown, it paints the field with the skin's message-box color, focuses it, and
 * about 50 ms later puts the cursor at the end and asks for the soft keyboard. An optional input
 * filter caps the field at a set number of characters.
 */
package com.zaltatro.android.app.dialog.custom;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * 输入框长度限制,弹出输入框之后自动弹出虚拟键盘,自定义样式
 */
public class SimpleInputDialog extends PopDialog {
    protected EditText editText = null;
    /**
     * -1 means no limit; applyLengthFilter does nothing unless a positive value was set.
     */
    private int maxLength = -1;

    private View inputView;
    private Handler handler;

    public SimpleInputDialog(Context context) {
        super(context);
        inputView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.simple_input_dialog_item,
                null);
        // The inflated layout's root must itself be an EditText, or this cast throws.
        editText = (EditText) inputView;
        onDecorViewShown(editText);
        handler = new Handler();
    }

    public String applyBlur() {
        return editText.getText().toString().trim();
    }

    /**
     * The color is set before super.show() so the field shows in the current skin color.
     */
    @Override
    public void show() {
        int backgroundColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        editText.setBackgroundColor(backgroundColor);
        super.show();
        releaseBlur();
    }

    @Override
    protected View createBodyView() {
        return inputView;
    }

    /**
     * The keyboard request is delayed by 50 ms through the handler, not made at once, so that it
     * runs after show() returns.
     */
    private void releaseBlur() {
        editText.setFocusable(true);
        editText.requestFocus();
        handler.postDelayed(new Runnable() {
            public void run() {
                editText.setSelection(editText.getText().toString().length());
                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        }, 50L);
    }

    /**
     * Null becomes an empty string, and the cursor moves to the end; any exception from the field
     * is ignored.
     */
    public void setInputText(String text) {
        try {
            if (text == null) {
                text = "";
            }
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        } catch (Exception e) {
        }
    }

    public void setPrompt(String str) {
        setPositiveText(str);
    }

    public void setSubtitle(String str) {
        setNegativeText((CharSequence) str);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setMaxLength(int count) {
        maxLength = count;
    }

    /**
     * Must run after setMaxLength. It replaces every filter already on the field with the single
     * length filter.
     */
    public void applyLengthFilter() {
        if (maxLength > 0) {
            LengthFilter[] filters = new LengthFilter[1];
            filters[0] = new LengthFilter(maxLength);
            editText.setFilters(filters);
        }
    }

    public static class LengthFilter implements InputFilter {
        private int maxLength;

        public LengthFilter(int max) {
            maxLength = max;
        }

        /**
         * keep is the room left after removing the span being replaced. Example: maxLength 10,
         * dest 8 chars, replacing 2 (dend-dstart=2) gives keep = 10-(8-2) = 4, so pasting 6 chars
         * keeps only the first 4.
         */
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int keep = maxLength - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }
    }

}
