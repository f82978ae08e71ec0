package com.zaltatro.common.widget;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap resource drawn in one colour: its shape keeps its alpha, its pixels take the tint.
 */
public class TintedBitmapDrawable extends BitmapDrawable {

    public TintedBitmapDrawable(Resources res, int resId, int tint) {
        super(res, BitmapFactory.decodeResource(res, resId));
        setColorFilter(tint, PorterDuff.Mode.SRC_IN);
    }
}
