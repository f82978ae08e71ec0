package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that turns translucent while pressed: it shows the pressed alpha then and the
 * normal alpha otherwise, unless the effect is switched off.
 */
public class KGTransButton extends Button {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    public KGTransButton(Context context) {
        super(context);
    }

    public KGTransButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
        updateAlpha();
    }

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
        updateAlpha();
    }

    /** Enables or disables the button and shows it at the given alpha. */
    public void setEnabledAlpha(boolean enabled, float alpha) {
        setEnabled(enabled);
        setNormalAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void updateAlpha() {
        setAlpha(enableTrans && isPressed() ? pressedAlpha : normalAlpha);
    }
}
