/*
 * An image view tinted with the skin's COMMON_WIDGET colour while useColorFilter is true, with the
 * tint cleared otherwise. applySkin is the only place the filter is set, and it runs on skin
 * changes and from setUseColorFilter.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinCCImageView extends KGImageView implements SkinAware {
    private boolean useColorFilter = true;

    public SkinCCImageView(Context context, AttributeSet attrs, int defStyle) {
        // applySkin is not called here, so no filter is applied until applySkin or
        // setUseColorFilter runs.
        super(context, attrs, defStyle);
    }

    /**
     * Re-applies at once, so toggling the flag takes effect without waiting for a skin change.
     */
    public void setUseColorFilter(boolean useColorFilter) {
        this.useColorFilter = useColorFilter;
        applySkin();
    }

    /**
     * Both shorter constructors chain into the three-argument one, with a null attribute set and a
     * defStyle of -1.
     */
    public SkinCCImageView(Context context) {
        this(context, null);
    }

    public SkinCCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    public void applySkin() {
        if (useColorFilter) {
            setColorFilter(SkinEngine.getInstance().getColorByType(
                    SkinColorType.COMMON_WIDGET));
        } else {
            clearColorFilter();
        }
    }
}
