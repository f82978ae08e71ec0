/*
 * An image button that installs one fixed drawable resource as its background in every
 * constructor. It does not implement SkinAware, so applySkin-driven skin changes never reach it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.ResourceIds;

public class SkinPlayerIconBtn extends ImageButton {

    public SkinPlayerIconBtn(final Context context) {
        super(context);
        initBackground();
    }

    public SkinPlayerIconBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public SkinPlayerIconBtn(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    private void initBackground() {
       // The drawable is looked up again for each instance at construction and never changed
       // afterwards.
       setBackgroundDrawable(getResources().getDrawable(ResourceIds.DrawableRes.discovery_palyer_btn_background));
    }

}
