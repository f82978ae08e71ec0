/*
 * A tag colored from the current skin, with the headline text color for the text and the common
 * widget color for the border, so applySkin picks up skin changes. Tags with a wrapped width are
 * capped at 55dp, and past that the text is cut.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget2;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinFlowTagDrawable extends FlowTagDrawable {


    public SkinFlowTagDrawable(String text, int width, int height) {
        super(text, width, height);
    }

    @Override
    public int getTextColor() {
        return SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
    }

    @Override
    public int getBorderColor() {
        return SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
    }

    @Override
    protected int getMaxWidth() {
        return DisplayUtils.dpToPx(KGApplication.getContext(), 55.0F);
    }
}
