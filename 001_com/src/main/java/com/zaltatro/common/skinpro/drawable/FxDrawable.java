package com.zaltatro.common.skinpro.drawable;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;

/**
 * The playing-row background of a recommended ("one rec one") row: a plain tint of the skin's
 * widget colour at a fifth of its alpha, so the row stands apart from ordinary playing rows (which
 * use the bold line colour).
 */
public class FxDrawable extends ColorDrawable {

    public FxDrawable() {
        super(tint(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)));
    }

    private static int tint(int color) {
        return Color.argb(Color.alpha(color) / 5, Color.red(color), Color.green(color), Color.blue(color));
    }
}
