package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * One tab of the search page's two-way switch (a RadioGroup): a radio button drawn as text only,
 * in the skin's headline colour while checked and its secondary text colour otherwise.
 */
public class SwitchTabView extends RadioButton implements SkinAware {

    public SwitchTabView(Context context) {
        this(context, null);
    }

    public SwitchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        applySkin();
    }

    @Override
    public void applySkin() {
        int checked = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        int normal = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[0]},
                new int[]{checked, normal}));
    }
}
