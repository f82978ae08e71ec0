/*
 * Runs an input dialog for naming a song list, with a byte-based length cap. A TextWatcher saves
 * the text before each edit and, after it, measures the text in bytes of the platform default
 * charset. Over the cap, it sends delete key events from the end until the text fits, then shows a
 * toast. Showing the dialog focuses the field and asks for the keyboard after a short delay;
 * dismissing it hides the keyboard first.
 */
package com.zaltatro.android.app.dialog.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.android.kuqun.playlist.ToastUtil;
import com.zaltatro.common.dialog8.popdialogs.InputDialog;
import com.zaltatro.common.utils.DebugLog;

public class SongListNameDialog extends InputDialog {
    protected View inputView = null;
    private boolean limitExceeded = false;
    /**
     * Measured in bytes, not characters, so multi-byte characters use up the limit faster than
     * ASCII.
     */
    private int maxLength = 60;
    private String lastText;
    InputMethodManager inputMethodManager;
    private TextWatcher textWatcher;

    public SongListNameDialog(Activity context) {
        super(context);
        inputMethodManager = (InputMethodManager) editText1.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        editText1.setHint("请输入歌单名称");
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Reset on each edit, so the toast shows only for an edit that went over the cap.
                limitExceeded = false;
                lastText = s.toString();
                DebugLog.log("demo_edt", " src : " + lastText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int input_length = s.toString().getBytes().length;
                // The watcher removes itself while it edits the text, since the delete events and
                // setText below would otherwise call it again.
                editText1.removeTextChangedListener(textWatcher);
                if (input_length > maxLength) {
                    int max = editText1.getEditableText().length();
                    editText1.setSelection(max);
                    // delete characters from the end until the byte length fits
                    for (int i = max; i > 0; i--) {
                        editText1.dispatchKeyEvent(new KeyEvent(
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        String str = editText1.getEditableText().toString();
                        if (str.getBytes().length > maxLength) {
                            continue;
                        } else {
                            lastText = str;
                            DebugLog.log("demo_edt_1", lastText);
                            editText1.setText(lastText);
                            editText1.setSelection(lastText.length());
                            break;
                        }
                    }
                    // Set after any overflow, even when the text already fit after one trimmed
                    // character.
                    limitExceeded = true;
                }
                editText1.addTextChangedListener(textWatcher);
                if (limitExceeded) {
                    ToastUtil.showToast("输入字数超过限制");
                }
            }
        };
        editText1.addTextChangedListener(textWatcher);
        // Turned off so that the dialog does not close by the default route; the negative button
        // closes it through onNegativeButtonClick.
        setDismissable(false);
        handler = new Handler();
    }

    private Handler handler;

    public String applyBlur() {
        return editText1.getText().toString().trim();
    }

    @Override
    public void show() {
        super.show();
        showSoftInputDelayed();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard only when the input method is active and a focused view has a window
        // token, since hideSoftInputFromWindow needs that token.
        if (inputMethodManager.isActive() && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.dismiss();
    }

    private void showSoftInputDelayed() {
        editText1.setFocusable(true);
        editText1.requestFocus();
        // The 50 ms post lets show() finish before the cursor moves and the keyboard is requested.
        handler.postDelayed(new Runnable() {
            public void run() {
                editText1.setSelection(editText1.getText().toString().length());
                inputMethodManager.showSoftInput(editText1, 0);
            }
        }, 50L);
    }

    public void setInputText(String text) {
        try {
            if (text == null) {
                text = "";
            }
            editText1.setText(text);
            editText1.setSelection(text.length());
        } catch (Exception e) {
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * After the base handling, the keyboard is hidden and the dialog dismissed, but only while it
     * is still showing, so it is not dismissed twice.
     */
    @Override
    protected void onNegativeButtonClick() {
        super.onNegativeButtonClick();
        if (isShowing()) {
            hideKeyboard(editText1);
            dismiss();
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }
}
