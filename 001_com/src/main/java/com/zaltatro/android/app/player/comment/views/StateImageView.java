package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/** An icon tinted in the skin's widget colour, like StateTextView's text follows the skin. */
public class StateImageView extends ImageView {

    public StateImageView(Context context) {
        this(context, null);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkin();
    }

    /** Tints the icon in the current skin's widget colour. */
    public void applySkin() {
        setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
    }
}
