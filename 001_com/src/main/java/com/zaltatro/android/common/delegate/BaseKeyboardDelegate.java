package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The input bar of a page that opens the soft keyboard over its own content: the subclass finds
 * the views (the input box, its container, the footer space under the bar and the activity's
 * content view) and registers layoutListener on the content view. The listener follows the
 * keyboard: while it is up the footer space takes its height, so the bar stays above it, and the
 * subclass is told through setFinished(true); when it goes down, through setFinished(false).
 */
public abstract class BaseKeyboardDelegate {

    protected Activity activity;
    protected EditText inputEditText;
    protected View inputContainer;
    protected Drawable hintDrawable;
    /** The kind of input the page asks for (setInputMode); the subclass lays the bar out by it. */
    protected int mode;
    /** The activity's content view, whose visible height shows whether the keyboard is up. */
    protected View contentView;
    protected int contentHeight;
    protected View footerSpace;
    protected ViewGroup.LayoutParams footerSpaceParams;
    private boolean inputShowing;

    protected final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (contentView == null) {
                return;
            }
            Rect visible = new Rect();
            contentView.getWindowVisibleDisplayFrame(visible);
            int rootHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootHeight - visible.bottom;
            // Less than a sixth of the screen is a navigation or status bar, not a keyboard.
            boolean showing = keyboardHeight > rootHeight / 6;
            if (footerSpace != null && footerSpaceParams != null) {
                int height = showing ? keyboardHeight : 0;
                if (footerSpaceParams.height != height) {
                    footerSpaceParams.height = height;
                    footerSpace.setLayoutParams(footerSpaceParams);
                }
            }
            contentHeight = contentView.getHeight();
            if (showing != inputShowing) {
                inputShowing = showing;
                setFinished(showing);
            }
        }
    };

    public BaseKeyboardDelegate(Activity activity) {
        this.activity = activity;
    }

    /** The bar changes between its resting state and its state over the keyboard (finish true). */
    protected abstract void setFinished(boolean finish);

    /** The skin changed: the bar takes its colours again. */
    public abstract void finishLoading();

    public abstract void clearInput();

    public abstract void showReplyHint();

    public abstract void showKeyboard();

    public abstract void showReplyInput();

    public abstract void setCheckBoxChecked(boolean isChecked);

    /** The input takes the focus and the keyboard comes up. */
    public abstract void isFinished();

    /** The send buttons take this drawable resource as their background. */
    public abstract void onPageSizeChanged(int sizePer);

    /** The note-sign image of the bar's bottom row. */
    public abstract ImageView hideLoading();

    /** The views are let go; the subclass drops what it registered. */
    public void onDestroy() {
    }

    public void setInputMode(int mode) {
        this.mode = mode;
    }

    public boolean isInputShowing() {
        return inputShowing;
    }

    public EditText getEditText() {
        return inputEditText;
    }

    /** Puts the cursor in the input box and brings the keyboard up. */
    protected void focusInput() {
        if (activity != null && inputEditText != null) {
            DisplayUtils.showSoftInput(activity, inputEditText);
        }
    }

    /** The page goes to the background: the keyboard goes down. */
    public void onPause() {
        if (activity != null && inputEditText != null) {
            DisplayUtils.hideSoftInput(activity, inputEditText);
        }
    }

    public void onStop() {
        onPause();
    }

    public void release() {
        onPause();
        onDestroy();
    }
}
