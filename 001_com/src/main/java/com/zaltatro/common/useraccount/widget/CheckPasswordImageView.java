/*
 * A press-and-hold eye button that shows the text of one or more password fields while a finger is
 * down, and masks them again on release, cancel, or a drag of more than 100 pixels. On ACTION_DOWN
 * it clears each field's transformation method and, when pwdKey is positive, XORs every character
 * with the key before writing it back. Masking applies the same XOR again, which restores the form
 * the field held before the reveal. showingText records the current state so that masking runs the
 * XOR only after a reveal. Each change is reported to the optional KeyboardUtil and
 * CheckTextListener.
 */
package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.preferences.PreferenceHelper;
import com.zaltatro.common.skinpro.widget.SkinBEImageview;
import com.zaltatro.common.useraccount.keyboard.KeyboardTransformationMethod;
import com.zaltatro.common.useraccount.keyboard.KeyboardUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

public class CheckPasswordImageView extends SkinBEImageview implements View.OnTouchListener {

    /**
     * onTextShownChanged receives true when the text is revealed on touch-down and false each time
     * it is masked again.
     */
    public interface CheckTextListener {
        void onTextShownChanged(boolean isChecked);
    }

    public CheckPasswordImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is its own touch listener, so onTouch below handles every gesture on it.
        setOnTouchListener(this);
    }

    public CheckPasswordImageView(Context context) {
        this(context, null);
    }

    public CheckPasswordImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The varargs array replaces any earlier one; null skips all field updates, while the icon and
     * callbacks still change.
     */
    public void setInputEditText(KGInputEditText... inputEditTexts) {
        this.inputEditTexts = inputEditTexts;
    }

    private KGInputEditText[] inputEditTexts;
    private KeyboardUtil keyboardUtil;
    private CheckTextListener checkTextListener;
    /**
     * downX and downY are the touch-down point, the origin for the drag distance measured in
     * ACTION_MOVE.
     */
    private float downX = 0;
    private float downY = 0;
    private boolean showingText;// 密码当前是否可见

    public boolean isShowingText() {
        return showingText;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.reg_show_password));
            showingText = true;
            if (keyboardUtil != null) {
                keyboardUtil.onPasswordVisibilityChanged(true);
            }
            if (checkTextListener != null) {
                checkTextListener.onTextShownChanged(true);
            }

            if (inputEditTexts != null) {
                for (KGInputEditText inputEditText : inputEditTexts) {
                    Editable text = inputEditText.getEditText().getText();
                    DebugLog.debug("qmr", "CheckPasswordImageView showText");
                    int len = text.length();
                    // With a key of 0 or less, the text is written back unchanged and only the
                    // masking is removed. With key 3, for example, the character '1' (49) becomes
                    // 49 ^ 3 = 50, and masking turns it back to 49.
                    if (pwdKey > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            sb.append((char) (text.charAt(i) ^ pwdKey));//^异或双向解码、加码
                        }
                        DebugLog.debug("qmr", "CheckPasswordImageView realText");
                        inputEditText.setText(sb.toString());
                    }
                    inputEditText.getEditText().setTransformationMethod(null);
                    inputEditText.setPassword(false);
                    // XOR keeps the length the same, so len taken before setText still puts the
                    // cursor at the end.
                    inputEditText.setSelection(len);
                }
            }
            // The hint toast appears on the first reveal only, because the preference is cleared
            // right after it is shown.
            if (PreferenceHelper.isShowPasswordTip()) {
                ToastUtils.show(getContext(), "长按该按钮可查看密码");
                PreferenceHelper.setShowPasswordTip(false);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // This is the straight-line distance in pixels from the down point; a move of 60
            // across and 80 down gives exactly 100, which does not pass the threshold, while 61
            // and 80 gives about 100.6 and masks.
            double distance =
                    Math.sqrt((event.getX() - downX) * (event.getX() - downX) + (event.getY() - downY)
                            * (event.getY() - downY));
            if (distance > 100) {
                setImageDrawable(getResources()
                        .getDrawable(ResourceIds.DrawableRes2.reg_hide_password));
                if (inputEditTexts != null) {
                    for (KGInputEditText inputEditText : inputEditTexts) {
                        inputEditText.setPassword(true);
                        inputEditText.getEditText().setTransformationMethod(
                                new KeyboardTransformationMethod());
                        Editable text = inputEditText.getEditText().getText();
                        int len = text.length();
                        // After the first masking drag, showingText is false, so later MOVE events
                        // reset the icon and masking without a second XOR.
                        if (showingText && pwdKey > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < len; i++) {
                                sb.append((char) (text.charAt(i) ^ pwdKey));//^异或双向解码、加码
                            }
                            DebugLog.debug("qmr", "CheckPasswordImageView showText");
                            inputEditText.setText(sb.toString());
                        }
                        inputEditText.setSelection(len);
                    }
                }
                showingText = false;
                if (keyboardUtil != null) {
                    keyboardUtil.onPasswordVisibilityChanged(false);
                }
                if (checkTextListener != null) {
                    checkTextListener.onTextShownChanged(false);
                }
            }
            break;
        default:
            break;
        }
        // UP, CANCEL and every other action mask the fields. After a masking drag, showingText is
        // already false, so the closing UP does no XOR.
        if (event.getAction() != MotionEvent.ACTION_DOWN
                && event.getAction() != MotionEvent.ACTION_MOVE) {
            setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.reg_hide_password));
            if (inputEditTexts != null) {
                for (KGInputEditText inputEditText : inputEditTexts) {
                    inputEditText.setPassword(true);
                    inputEditText.getEditText().setTransformationMethod(
                            new KeyboardTransformationMethod());
                    Editable text = inputEditText.getEditText().getText();
                    int len = text.length();
                    if (showingText && pwdKey > 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < len; i++) {
                            sb.append((char) (text.charAt(i) ^ pwdKey));//^异或双向解码、加码
                        }
                        DebugLog.debug("qmr", "CheckPasswordImageView showText");
                        inputEditText.setText(sb.toString());
                    }
                    // The length is read again from the field after any setText, so the cursor
                    // goes to the end of the current text.
                    inputEditText.setSelection(inputEditText.getEditText().getText().length());
                }
            }
            showingText = false;
            if (keyboardUtil != null) {
                keyboardUtil.onPasswordVisibilityChanged(false);
            }
            if (checkTextListener != null) {
                checkTextListener.onTextShownChanged(false);
            }
        }
        // Returning true takes the whole gesture, so the view's own onTouchEvent, and any click
        // listener on it, never runs.
        return true;
    }

    /**
     * The XOR key; it stays 0 until setPwdKey is called, and at 0 the text is never transformed.
     */
    private int pwdKey;

    public void setPwdKey(int key) {
        pwdKey = key;
    }

    public void setKeyboardUtil(KeyboardUtil keyboardUtil) {
        this.keyboardUtil = keyboardUtil;
    }

    public void setCheckTextListener(CheckTextListener listener) {
        checkTextListener = listener;
    }

}
