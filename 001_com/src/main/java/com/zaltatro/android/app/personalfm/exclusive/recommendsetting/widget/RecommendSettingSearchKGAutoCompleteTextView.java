/*
 * Search field that, when built and again on each applySkin call, tints a search icon and its
 * background with the skin engine's secondary text colour and sets fixed padding. applySkin also
 * sets the text and hint colours before restyling.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * Search box that tints its leading icon and background with the skin's secondary text colour;
 * applySkin reapplies all of it.
 */
public class RecommendSettingSearchKGAutoCompleteTextView extends KGAutoCompleteTextView implements SkinAware {

    /**
     * Reloaded from resources on every restyle, so a new tint replaces the old one rather than
     * adding to it.
     */
    private Drawable searchIcon;

    public RecommendSettingSearchKGAutoCompleteTextView(Context context) {
        super(context);
        applySkinStyle();
    }

    public RecommendSettingSearchKGAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkinStyle();
    }

    public RecommendSettingSearchKGAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySkinStyle();
    }


    private void applySkinStyle() {

        searchIcon = getContext().getResources().getDrawable(R.drawable.kg_search_img_unenable);

        int textColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        ColorFilter filter = SkinEngine.getInstance().createTintFilter(textColor);
        if (searchIcon != null) {
            // mutate() gives this view its own drawable state, so the colour filter does not
            // spread to other drawables loaded from the same resource.
            searchIcon = searchIcon.mutate();
            searchIcon.setColorFilter(filter);
            setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        }
        // The background from the layout or style is tinted in place; with no background this step
        // is skipped.
        if (getBackground() != null) {
            getBackground().mutate().setColorFilter(filter);
        }

        setCompoundDrawablePadding(DisplayUtils.dipToPx(getContext(), 10.0F));
        // Padding becomes 10 dp left, 30 dp right and 0 top and bottom, replacing any padding
        // given in the layout each time the style is applied.
        setPadding(DisplayUtils.dipToPx(getContext(), 10.0F), 0, DisplayUtils.dipToPx(getContext(), 30.0F), 0);
    }

    @Override
    public void applySkin() {
        setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        setHintTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        applySkinStyle();
    }
}
