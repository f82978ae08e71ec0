package com.zaltatro.common.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input row: an optional left label, the text field, a clear button that shows while the
 * focused field holds text, a tip (error) icon that the form shows when the input is wrong, and
 * an arrow that the owner may show and handle.
 */
public class KGInputEditText extends LinearLayout {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public interface OnFocusChangedListener {
        void onFocusChanged(View v, boolean hasFocus);
    }

    private final LinearLayout linearLayout;
    private final TextView leftText;
    private final EditText editText;
    private final ImageView clearIcon;
    private final ImageView tipIcon;
    private final ImageView arrowIcon;
    private OnTextChangedListener onTextChangedListener;
    private OnFocusChangedListener onFocusChangedListener;

    public KGInputEditText(Context context) {
        this(context, null);
    }

    public KGInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayout = this;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftText = new TextView(context);
        leftText.setVisibility(GONE);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        clearIcon = new ImageView(context);
        clearIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setVisibility(GONE);
        tipIcon = new ImageView(context);
        tipIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        tipIcon.setVisibility(GONE);
        arrowIcon = new ImageView(context);
        arrowIcon.setImageResource(android.R.drawable.arrow_down_float);
        arrowIcon.setVisibility(GONE);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        addView(clearIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(arrowIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
                if (onFocusChangedListener != null) {
                    onFocusChangedListener.onFocusChanged(KGInputEditText.this, hasFocus);
                }
            }
        });
    }

    private void updateClearIcon() {
        clearIcon.setVisibility(editText.hasFocus() && editText.length() > 0 && editText.isEnabled() ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public ImageView getClearIcon() {
        return clearIcon;
    }

    public ImageView getArrowIcon() {
        return arrowIcon;
    }

    public boolean isArrowShown() {
        return arrowIcon.getVisibility() == VISIBLE;
    }

    public void setShowTipIcon(boolean show) {
        tipIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowTipIcon() {
        return tipIcon.getVisibility() == VISIBLE;
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Hides the typed characters (true) or shows them (false). */
    public void setPassword(boolean password) {
        editText.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        editText.setTransformationMethod(password ? PasswordTransformationMethod.getInstance() : null);
        editText.setSelection(editText.length());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnTextChanged(OnTextChangedListener listener) {
        onTextChangedListener = listener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        onFocusChangedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        updateClearIcon();
    }

    @Override
    public boolean hasFocus() {
        return editText.hasFocus();
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
    }
}
