/*
 * Adds title handling to BaseDialog for dialogs whose content comes from setContentView. Once
 * content is set, onContentChanged finds the title TextView and a divider view, and it throws if
 * either is missing. BaseDialog's layout, option and skin-crop paths are turned off. A helper
 * hides the soft keyboard.
 */
package com.zaltatro.android.app.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;

public abstract class TitleDialog extends BaseDialog {
    private View dividerLine;
    protected TextView titleText;

    public TitleDialog(Activity context) {
        super(context);
    }

    public TitleDialog(Context context) {
        super(context);
    }

    protected void onInitData(Bundle extras) {
    }

    /**
     * A title dialog's content comes from setContentView (BaseDialog(Context)), so it has no shared
     * layout, skin crop or option list.
     */
    @Override
    protected int getLayoutRes() {
        throw new UnsupportedOperationException("TitleDialog sets its content with setContentView");
    }

    @Override
    protected Bitmap cropBitmap(Bitmap fullSkinImg, int x, int y, int width, int height) {
        return null;
    }

    @Override
    public void addOption(DialogOption option) {
        throw new UnsupportedOperationException("TitleDialog has no option list");
    }

    /**
     * Runs when setContentView installs content, so titleText is null before then. Subclasses call
     * super first so that the title views exist before they look up their own.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleText = (TextView) findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_title_text);
        if (titleText == null) {
            throw new RuntimeException("Your content must have a TextView whose id " +
                    "attribute is 'R.id.common_dialog_title_text'");
        }

        dividerLine = findViewById(com.zaltatro.common.ResourceIds.Id.common_dialog_divider_line);
        if (dividerLine == null) {
            throw new RuntimeException("Your content must have a ImageButton whose id " +
                    "attribute is 'R.id.common_dialog_divider_line'");
        }
    }

    /**
     * Uses the given view's window token, so the view must be attached to a window for the hide to
     * take effect.
     */
    public void hideInputMethod(View v) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void setTitleText(String titleText) {
        this.titleText.setText(titleText);
    }

    /**
     * The int overload treats its argument as a string resource id, not as a number to display.
     */
    public void setTitleText(int total) {
        this.titleText.setText(total);
    }
}
