/*
 * A TextView that colors its text with the skin's secondary-text color normally and with its
 * comment-name color when selected. Each constructor calls applySkin to load both colors. Later
 * applySkin calls reload them from the current skin, while setSelected only reapplies the stored
 * pair without reloading.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CommentSupportText extends TextView implements SkinAware {

    private int normalColor;

    private int selectedColor;

    public CommentSupportText(Context context) {
        super(context);
        applySkin();
    }

    public CommentSupportText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applySkin();
    }

    public CommentSupportText(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applySkin();
    }

    @Override
    public void applySkin() {
        loadColors();
        applyTextColor();
    }

    private void loadColors() {
        this.normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        this.selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME);
    }

    @Override
    public void setSelected(boolean z) {
        // The super call comes first, so isSelected in applyTextColor reflects the new state.
        super.setSelected(z);
        applyTextColor();
    }

    private void applyTextColor() {
        setTextColor(isSelected() ? this.selectedColor : this.normalColor);
    }
}
