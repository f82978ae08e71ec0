/*
 * Tints its image with one of two colour filters built from layout colours. It switches to the
 * press tint while the view is pressed, selected or focused. The skin engine builds both filters
 * once, in the constructor, and every drawable state change picks the matching one again.
 */
package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinSelectorImageView extends ImageView {
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public SkinSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null attrs both filters stay null, and setColorFilter(null) then leaves the image
        // untinted in every state.
        initColors(attrs);
    }

    private void initColors(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, ResourceIds.StyleableRes2.SkinSelectorImageView, 0, 0);
            // A missing colour attribute reads as 0, and that 0 is passed to createTintFilter as
            // it is.
            int normalColor = typedArray.getColor(ResourceIds.StyleableRes2.SkinSelectorImageView_normal_color, 0);
            int pressColor = typedArray.getColor(ResourceIds.StyleableRes2.SkinSelectorImageView_press_color, 0);

            normalFilter = SkinEngine.getInstance().createTintFilter(normalColor);
            pressedFilter = SkinEngine.getInstance().createTintFilter(pressColor);
            typedArray.recycle();
        }
    }

    private void updateColorFilter() {
        // Any one of pressed, selected or focused is enough to use the press tint; only when all
        // three are false does the normal tint apply.
        setColorFilter(isPressed() || isSelected() || isFocused() ? pressedFilter : normalFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        updateColorFilter();
    }
}
