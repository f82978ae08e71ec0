/*
 * Button that drops to 30% opacity while pressed, selected or focused and is fully opaque
 * otherwise, recomputing alpha on every drawable-state change.
 */
package com.zaltatro.android.userCenter.photo.photogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DeletePressedButton extends Button {

    public DeletePressedButton(Context context) {
        super(context);
    }

    public DeletePressedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeletePressedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateAlpha() {
        float alpha;
        if (this.isPressed() || this.isSelected() || this.isFocused()) {
            alpha = 0.3f;
        } else {
            alpha = 1.0f;
        }
        setAlpha(alpha);
    }

    @Override
    protected void drawableStateChanged() {
        // The super call runs first so the framework's own drawable-state update happens before
        // alpha changes.
        super.drawableStateChanged();
        updateAlpha();
    }
}
