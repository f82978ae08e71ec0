/*
 * Category button that shows an outlined background when idle, and a filled one with white text
 * when pressed, selected or focused. applySkin reloads and re-tints both backgrounds from
 * resources and then reapplies the state. drawableStateChanged reruns the state step, and every
 * invalidate call reruns the full skin refresh.
 */
package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

/*
	歌手分类的Button
*/
public class DiscoverySingerCategoryTextView extends TextView implements SkinAware {
    private Drawable solidBackground;
    private Drawable strokeBackground;
    private Drawable pressedBackground;

    private int normalTextColor;
    private int selectedTextColor;

    /**
     * Only this constructor loads skin resources. Instances built with attrs keep null backgrounds
     * until applySkin runs.
     */
    public DiscoverySingerCategoryTextView(Context context) {
        super(context);
        init(context);
    }

    public DiscoverySingerCategoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverySingerCategoryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        applySkin();
    }

    private void loadResources() {
        // Drawables are reloaded on every call, the filled one tinted with the COMMON_WIDGET
        // colour and the outline with the LINE colour.
        solidBackground = getContext().getResources().getDrawable(R.drawable.kg_discovery_singer_category_item_solid_corner);
        solidBackground.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)));
        strokeBackground = getContext().getResources().getDrawable(R.drawable.kg_discovery_singer_category_item_stroke_corner);
        strokeBackground.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.LINE)));
        // A drawable from setPressedBackgroundDrawable replaces the tinted filled background and
        // is not tinted here.
        if (pressedBackground != null)
            solidBackground = pressedBackground;

        normalTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        selectedTextColor = 0xFFFFFFFF;
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    private void updateState() {

        setBackgroundDrawable(!isPressed() && !isSelected() && !isFocused() ? strokeBackground : solidBackground);

        // In the layout editor the skin engine is skipped and the text stays black.
        int textColor = 0xFF000000;
        if (!isInEditMode())
            textColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);

        // White text goes with the filled background; the idle state uses the skin's primary text
        // colour.
        setTextColor(isPressed() || isSelected() || isFocused() ?
                0xFFFFFFFF : textColor);
    }

    /**
     * This drawable is kept when loadResources runs again on applySkin; passing null restores
     * the skin drawable.
     */
    public void setPressedBackgroundDrawable(Drawable drawable) {
        pressedBackground = drawable;
        solidBackground = drawable;
    }

    @Override
    public void applySkin() {
        // Edit mode skips resource loading, so previews keep the backgrounds unset.
        if (!isInEditMode()) {
            loadResources();
            updateState();
        }
    }

    @Override
    public void invalidate() {
        // Each redraw request reloads the skin, so the current colours apply whenever the view is
        // invalidated.
        super.invalidate();
        applySkin();
    }
}
