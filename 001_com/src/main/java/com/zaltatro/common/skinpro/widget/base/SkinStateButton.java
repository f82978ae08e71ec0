/*
 * Button whose enabled flag follows an integer state: setButtonState stores it and maps 0 and 2 to
 * enabled and 1 to disabled.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SkinStateButton extends Button {

    private
    @ButtonState
    int buttonState;

    /**
     * Source-only marker that lists no values, so any int is accepted; a value other than 0, 1 or
     * 2 is stored but leaves the enabled flag as it was.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonState {
    }

    public SkinStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinStateButton(Context context) {
        super(context);
    }

    public void setButtonState(@ButtonState int buttonState) {
        this.buttonState = buttonState;
        updateEnabled();
    }

    private void updateEnabled() {
        switch (buttonState) {
            case 0:
                setEnabled(true);
                break;
            case 1:
                setEnabled(false);
                break;
            case 2:
                setEnabled(true);
                break;
        }
    }
}
