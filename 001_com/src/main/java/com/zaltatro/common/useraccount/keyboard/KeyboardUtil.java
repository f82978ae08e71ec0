package com.zaltatro.common.useraccount.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.zaltatro.common.R;

import java.util.List;

/**
 * The account pages' own keyboard for password fields, so the system keyboard never sees a
 * password. It shows at the bottom of the window over the page (PpKeyBoardView draws its keys) with
 * a letter, a numeric and a symbol layout, and pushes the page's scroll view up so the field stays
 * visible. With a password key set, each typed character is stored XORed with it (the field's
 * show-password button decodes the text while held; then characters go in plain).
 */
public class KeyboardUtil {
    /** Keys that switch layouts and the "done" key, as the keyboard XML gives them. */
    private static final int KEY_TO_NUMERIC = 123123;
    private static final int KEY_TO_FUNCTION = 789789;
    private static final int KEY_TO_LETTER = 456456;
    private static final int KEY_NUMERIC_TO_LETTER = 741741;

    public static Keyboard NUMERIC;
    public static Keyboard LETTER;
    public static Keyboard FUNCTION;
    private static Keyboard current;

    /** Whether the keyboard is up. */
    public boolean isShowing;

    private final View anchor;
    private final View scrollView;
    private final PpKeyBoardView keyboardView;
    private final PopupWindow popup;
    private EditText editText;
    private int pwdKey;
    private boolean plainText;
    private boolean shifted;
    private int scrollPadding = -1;
    private int nextFocusId = -1;

    /** For a page: its root view and the scroll view to push up (may be null). */
    public KeyboardUtil(Activity activity, View rootView, View scrollView) {
        this(rootView, activity, rootView, scrollView);
    }

    /** For a dialog: its window's decor view anchors the keyboard. */
    public KeyboardUtil(View decorView, Activity activity, View contentView, View scrollView) {
        this.anchor = decorView;
        this.scrollView = scrollView;
        Context context = activity != null ? activity : decorView.getContext();
        if (LETTER == null) {
            Context app = context.getApplicationContext();
            LETTER = new Keyboard(app, R.xml.kg_keyboard_letter);
            NUMERIC = new Keyboard(app, R.xml.kg_keyboard_numeric);
            FUNCTION = new Keyboard(app, R.xml.kg_keyboard_function);
        }
        keyboardView = new PpKeyBoardView(context, null);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(actionListener);
        popup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The layout shown now (or last shown). */
    public static Keyboard getKeyboard() {
        return current;
    }

    /** The XOR key of the password fields; 0 or less stores characters as typed. */
    public void setPwdKey(int pwdKey) {
        this.pwdKey = pwdKey;
    }

    /** Fields that use the system keyboard: touching one puts this keyboard away. */
    public void setEditTexts(EditText[] others) {
        for (EditText other : others) {
            other.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing) {
                        hideKeyboard();
                        restoreLayout();
                    }
                    return false;
                }
            });
        }
    }

    /** While the held show-password button shows the text decoded, keys go in plain. */
    public void onPasswordVisibilityChanged(boolean shown) {
        plainText = shown;
    }

    /**
     * Shows the letter layout for the field. imeAction names the "done" key: EditorInfo.IME_ACTION_NEXT
     * gives "下一项" (moving on to the view with id nextFocusId), anything else "完成".
     */
    public void showKeyboard(EditText edit, int imeAction, int nextFocusId) {
        editText = edit;
        edit.setShowSoftInputOnFocus(false);
        edit.requestFocus();
        this.nextFocusId = nextFocusId;
        String doneLabel = imeAction == EditorInfo.IME_ACTION_NEXT ? "下一项" : "完成";
        for (Keyboard keyboard : new Keyboard[]{LETTER, NUMERIC, FUNCTION}) {
            for (Keyboard.Key key : keyboard.getKeys()) {
                if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                    key.label = doneLabel;
                }
            }
        }
        setKeyboard(LETTER);
        if (!popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        isShowing = true;
        pushLayout();
    }

    /** Puts the keyboard away. */
    public void hideKeyboard() {
        isShowing = false;
        hideKeyboardLayout();
    }

    /** Removes the keyboard's window from the screen. */
    public void hideKeyboardLayout() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Gives the scroll view back the room it lent the keyboard. */
    public void restoreLayout() {
        if (scrollView != null && scrollPadding >= 0) {
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                    scrollView.getPaddingRight(), scrollPadding);
            scrollPadding = -1;
        }
    }

    /** Forgets the field it typed into. */
    public void clearState() {
        editText = null;
        plainText = false;
        shifted = false;
        LETTER.setShifted(false);
        for (Keyboard.Key key : LETTER.getKeys()) {
            if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
                key.label = key.label.toString().toLowerCase();
            }
        }
        keyboardView.invalidateAllKeys();
    }

    private void pushLayout() {
        if (scrollView == null) {
            return;
        }
        keyboardView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (scrollPadding < 0) {
            scrollPadding = scrollView.getPaddingBottom();
        }
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                scrollView.getPaddingRight(), scrollPadding + keyboardView.getMeasuredHeight());
        if (scrollView instanceof ScrollView && editText != null) {
            final EditText target = editText;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int[] field = new int[2];
                    int[] scroll = new int[2];
                    target.getLocationInWindow(field);
                    scrollView.getLocationInWindow(scroll);
                    ((ScrollView) scrollView).smoothScrollBy(0, field[1] - scroll[1] - target.getHeight());
                }
            });
        }
    }

    private void setKeyboard(Keyboard keyboard) {
        current = keyboard;
        keyboardView.setKeyboard(keyboard);
        keyboardView.invalidateAllKeys();
    }

    private void type(char c) {
        if (editText == null) {
            return;
        }
        if (pwdKey > 0 && !plainText) {
            c = (char) (c ^ pwdKey);
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
    }

    private void delete() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }

    private void done() {
        EditText edit = editText;
        hideKeyboard();
        restoreLayout();
        View next = edit != null && nextFocusId > 0 ? edit.getRootView().findViewById(nextFocusId) : null;
        if (next != null) {
            next.requestFocus();
        }
    }

    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    delete();
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    shifted = !shifted;
                    LETTER.setShifted(shifted);
                    List<Keyboard.Key> keys = LETTER.getKeys();
                    for (Keyboard.Key key : keys) {
                        if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
                            key.label = shifted ? key.label.toString().toUpperCase() : key.label.toString().toLowerCase();
                        }
                    }
                    keyboardView.invalidateAllKeys();
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    hideKeyboard();
                    restoreLayout();
                    break;
                case Keyboard.KEYCODE_DONE:
                    done();
                    break;
                case KEY_TO_NUMERIC:
                    setKeyboard(NUMERIC);
                    break;
                case KEY_TO_FUNCTION:
                    setKeyboard(FUNCTION);
                    break;
                case KEY_TO_LETTER:
                case KEY_NUMERIC_TO_LETTER:
                    setKeyboard(LETTER);
                    break;
                default:
                    char c = (char) primaryCode;
                    type(shifted && current == LETTER ? Character.toUpperCase(c) : c);
                    break;
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
