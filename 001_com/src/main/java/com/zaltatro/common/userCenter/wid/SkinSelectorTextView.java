/*
 * A follow-style button whose label comes from an integer type set through setCurrType, and whose
 * text colour depends on that type and on the view state. Colours and tint filters are read from
 * the skin engine only when applySkin runs. Each drawable state change or type change recalculates
 * the colour, and pressed, selected or focused state forces white. While the type is still -1,
 * colour updates are skipped.
 */
package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinSelectorTextView extends TextView implements SkinAware {
    private int normalColor;
    private int selectedColor;
    private int pressedColor;
    private int greyColor;
    private ColorFilter normalFilter;
    private ColorFilter selectedFilter;
    /**
     * -1 means no type has been set; updateTextColor returns without touching the text colour.
     */
    private int currType = -1;

    private Drawable followedIcon;
    private Drawable followAddIcon;
    private Drawable followEachIcon;
    private Drawable inviteContactIcon;
    private ColorFilter pressedFilter;
    private ColorFilter greyFilter;

    public SkinSelectorTextView(Context context) {
        super(context);
    }

    public SkinSelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SkinSelectorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called only from applySkin, so colours stay 0 and icons and filters stay null until the
     * first skin update.
     */
    private void initResources() {
        normalColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        greyColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        pressedColor = Color.WHITE;

        normalFilter = SkinEngine.getInstance().createTintFilter(normalColor);
        selectedFilter = SkinEngine.getInstance().createTintFilter(selectedColor);
        pressedFilter = SkinEngine.getInstance().createTintFilter(pressedColor);
        greyFilter = SkinEngine.getInstance().createTintFilter(greyColor);
        followedIcon = getResources().getDrawable(ResourceIds.DrawableRes2.kg_ic_followed);
        followEachIcon = getResources().getDrawable(ResourceIds.DrawableRes2.kg_ic_follow_each);
        followAddIcon = getResources().getDrawable(ResourceIds.DrawableRes2.kg_ic_follow_add);
        inviteContactIcon = getResources().getDrawable(ResourceIds.DrawableRes2.kg_ic_invite_contact);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextColor();
    }

    /**
     * Types 1 and 3 keep normalColor, types 4 and 5 use greyColor, and every other type (0, 2, 6,
     * …) uses pressedColor, which is white. Because initResources reads normal, selected and grey
     * from the same skin colour type, types 1, 3, 4 and 5 currently look alike. Pressed, selected
     * or focused state then overrides any of these with white.
     */
    private void updateTextColor() {
        int color = normalColor;
        ColorFilter colorFilter = normalFilter;

        if (currType == -1) {
            return;
        }

        switch (currType) {
            case 1://follow
            case 3://follow_each
                break;
            case 4://invite
                color = greyColor;
                break;
            case 5://follow_all
                color = greyColor;
                break;
            default:
                color = pressedColor;
                colorFilter = selectedFilter;
                break;
        }
        // Each recalculation removes all compound drawables, so no icon stays next to the label.
        setCompoundDrawables(null, null, null, null);
        if (isPressed() || isSelected() || isFocused()) {
            color = pressedColor;
        }
        setTextColor(color);
    }


    @Override
    public void applySkin() {
        // The colours must be reloaded before recomputing, because initResources is the only place
        // they are assigned. Until then they stay 0.
        initResources();
        updateTextColor();
    }

    //1 已关注  0 关注
    public void setCurrType(int currType) {
        // Label by type: 1 gives 已关注, 3 gives 互相关注, 4 gives 邀请TA, 5 and 6 give 全部关注, and any other
        // value gives 关注.
        this.currType = currType;
        if (this.currType == 1) {
            setText("已关注");
        } else if (this.currType == 3) {
            setText("互相关注");
        } else if (this.currType == 4) {
            setText("邀请TA");
        } else if (this.currType == 5 || this.currType == 6) {
            setText("全部关注");
        } else {
            setText("关注");
        }

        updateTextColor();
    }
}
