/*
 * Text view whose color follows the skin. It uses the headline color normally and the pressed
 * headline color while clickable and pressed, selected or focused. setClickable also switches the
 * alpha between normalAlpha and pressedAlpha, and applySkin recomputes the color for the current
 * state.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * <p>
 * 可点击的文字
 * </p>
 */
public class KGTransClickableTextView extends TextView implements SkinAware {

    /**
     * Read only by setClickable, so a change takes effect on the next setClickable call.
     */
    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;

    public KGTransClickableTextView(Context context) {
        super(context);
        applyNormalTextColor();
    }

    public KGTransClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNormalTextColor();
    }

    public KGTransClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyNormalTextColor();
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    private void applyNormalTextColor() {
        setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
    }

    private void updateTextColor() {
        // A non-clickable view keeps the normal color even when pressed, selected or focused.
        if (isClickable()) {
            if (isPressed() || isSelected() || isFocused()) {
                setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_PRESSED_TEXT));
            } else {
                setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            }
        } else {
            setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // With the defaults, setClickable(false) dims the view to 0.3 and setClickable(true)
        // returns it to 1.0.
        setAlpha(clickable ? normalAlpha : pressedAlpha);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs on every press, focus or selection change, so the color tracks the current state.
        super.drawableStateChanged();
        updateTextColor();
    }

    @Override
    public void applySkin() {
        updateTextColor();
    }
}
