package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A text that shows the skin's accent colour while selected and the colour of its normal skin type
 * otherwise.
 */
public class SelectableTextView extends TextView implements SkinAware {
    private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    public void setNormalColorType(SkinColorType type) {
        normalColorType = type;
        applySkin();
    }

    @Override
    public void applySkin() {
        setTextColor(createTextColors(SkinEngine.getInstance().getColorByType(normalColorType)));
    }

    /** The text colours for the given normal colour. */
    protected ColorStateList createTextColors(int normalColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), normalColor});
    }
}
