package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A song row's "more" button that opens the row's quick menu; its icon takes the skin's secondary
 * text colour.
 */
public class SongItemToggleBtn extends ImageView implements SkinAware {

    public SongItemToggleBtn(Context context) {
        this(context, null);
    }

    public SongItemToggleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
    }
}
