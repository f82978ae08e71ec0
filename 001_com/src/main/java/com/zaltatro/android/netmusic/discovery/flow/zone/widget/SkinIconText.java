/*
 * A TextView whose compound drawables and text take their colors from the skin engine. Each
 * drawable is tinted with the basic widget color, and the text uses the headline color when liked
 * and the secondary color otherwise. applySkin and setLike both recompute the colors, and
 * pressing, focusing or selecting dims the view.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinIconText extends TextView implements SkinAware {
    private boolean like;

    /**
     * Constructors apply no colors; they take effect only after applySkin or setLike is called.
     */
    public SkinIconText(Context context) {
        super(context);
    }

    public SkinIconText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinIconText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any one of the three states gives alpha 0.4; only when all three are off does alpha
        // return to 1.
        boolean dr = isPressed() || isFocused() || isSelected();
        setAlpha(dr ? 0.4f : 1);
    }

    private void updateColors() {
        // getCompoundDrawables returns four slots (left, top, right, bottom); empty slots are null
        // and are skipped.
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                int basicWidget = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
                drawable.setColorFilter(SkinEngine.getInstance().createTintFilter(basicWidget));
            }
        }

        int textColor;
        if (like) {
            textColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        } else {
            textColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        }
        setTextColor(textColor);
    }

    @Override
    public void applySkin() {
        updateColors();
    }

    public void setLike(boolean like) {
        this.like = like;
        updateColors();
    }
}
