package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A ImageButton that turns translucent while pressed: it shows the pressed alpha then and the
 * normal alpha otherwise, unless the effect is switched off.
 */
public class KGTransImageButton extends ImageButton {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    private boolean enableTrans = true;

    public KGTransImageButton(Context context) {
        super(context);
    }

    public KGTransImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransImageButton(Context context, AttributeSet attrs, int defStyle) {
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

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void updateAlpha() {
        setAlpha(enableTrans && isPressed() ? pressedAlpha : normalAlpha);
    }
}
