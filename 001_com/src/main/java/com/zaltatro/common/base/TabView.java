package com.zaltatro.common.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * One tab of MainTopBar: its icon, taken from the skin under the given name (the built-in
 * drawable when the skin has none) and taken again on updateSkin. The tab's selected state
 * reaches the icon, so a selector drawable shows it. The icon with the tab's dot is kept too.
 */
public class TabView extends FrameLayout {

    private final ImageView icon;
    private String skinName;
    private int iconRes;
    private int dotImageRes;

    public TabView(Context context) {
        super(context);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(icon, params);
    }

    public void setSkinIcon(String skinName, int iconRes) {
        this.skinName = skinName;
        this.iconRes = iconRes;
        updateSkin();
    }

    /** The tab's icon with its dot. */
    public void setDotImageResource(int dotImageRes) {
        this.dotImageRes = dotImageRes;
    }

    public void updateSkin() {
        if (skinName != null) {
            icon.setImageDrawable(SkinEngine.getInstance().getDrawable(skinName, iconRes));
        }
    }
}
