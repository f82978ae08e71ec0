/*
 * A tag whose text and border share one fixed color parsed from a hex string, so applySkin leaves
 * its look unchanged.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget2;

import android.graphics.Color;

public class RedFlowTagDrawable extends FlowTagDrawable{

    public RedFlowTagDrawable(String text, int width, int height) {
        super(text, width, height);
    }

    @Override
    public int getTextColor() {
        return Color.parseColor("#e60012");
    }

    @Override
    public int getBorderColor() {
        return getTextColor();
    }

}
