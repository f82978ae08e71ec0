/*
 * An ImageView that tints its image with one of two color filters, chosen by selection state. The
 * colors come from the CommentImageView attributes, or, when skin_enable is set, from the skin's
 * secondary-text and comment-name colors, which then override the XML values. applySkin rebuilds
 * both filters and applies the one that matches isSelected. setSelected only swaps between the
 * filters already built. The constructor calls applySkin once, so both filters exist before later
 * selection changes.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

public class CommentSupportIcon extends ImageView implements SkinAware {
    private ColorFilter normalFilter;

    private ColorFilter selectedFilter;

    boolean skinEnabled = false;

    int normalColor;

    int selectedColor;

    public CommentSupportIcon(Context context) {
        this(context, null);
    }

    public CommentSupportIcon(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CommentSupportIcon(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        if (attributeSet != null && false | attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false)) {
            this.skinEnabled = true;
        }
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CommentImageView);
            // Index 0 is the normal color and index 1 the selected color; both default to 0 when
            // absent.
            this.normalColor = obtainStyledAttributes.getColor(0, 0);
            this.selectedColor = obtainStyledAttributes.getColor(1, 0);
            obtainStyledAttributes.recycle();
        }
        applySkin();
    }

    @Override
    public void applySkin() {
        updateColorFilters();
        applyColorFilter();
    }

    private void updateColorFilters() {
        // With skin enabled, these assignments overwrite the XML colors on every call, so the XML
        // values never reach the filters.
        if (this.skinEnabled) {
            this.normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
            this.selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME);
        }
        this.normalFilter = SkinEngine.getInstance().createTintFilter(this.normalColor);
        this.selectedFilter = SkinEngine.getInstance().createTintFilter(this.selectedColor);
    }

    @Override
    public void setSelected(boolean z) {
        // The super call comes first, so applyColorFilter reads the new selection state.
        super.setSelected(z);
        applyColorFilter();
    }

    private void applyColorFilter() {
        setColorFilter(isSelected() ? this.selectedFilter : this.normalFilter);
    }
}
