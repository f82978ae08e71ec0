/*
 * Relative layout whose alpha drops to 0.3 while pressed, focused or selected and returns to 1.0
 * otherwise. It is recomputed on each drawable state change and fades the children along with the
 * layout.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * <p>
 * 共用透明按压效果
 * </p>
 */
public class KGTransRelativeLayout extends RelativeLayout {

    public KGTransRelativeLayout(Context context) {
        super(context);
    }

    public KGTransRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float currentAlpha = 1.0f;
        if (isPressed() || isFocused() || isSelected()) {
            currentAlpha = 0.3f;
        } else {
            currentAlpha = 1.0f;
        }
        setAlpha(currentAlpha);
    }

}
