/*
 * Shows one icon drawable tinted with a stored color: the color is read from the skin's
 * BASIC_WIDGET at construction or supplied through setIcon, and a default drawable is used after
 * inflation when none was set. applySkin re-tints with that stored color instead of reading the
 * engine again.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinBasicIconImageView extends ImageView implements SkinAware  {

    private Drawable iconDrawable;
    /**
     * The field initializer runs in each construction, after the ImageView constructor, querying
     * the engine once per instance.
     */
    int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);

    public void setIcon(Drawable iconDrawable,int basicColor){
        if (iconDrawable!=null){
            this.iconDrawable = iconDrawable;
        }
        this.basicColor = basicColor;
        setTint(this.basicColor);
        setImageDrawable(iconDrawable);
    }

    public SkinBasicIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (iconDrawable==null){
            iconDrawable = getResources().getDrawable(ResourceIds.drawable.local_folder_list_item_pressed);
        }
        setTint(basicColor);
        setImageDrawable(iconDrawable);
    }

    public void setTint(int basicColor) {
        ColorFilter filter = SkinEngine.getInstance().createTintFilter(basicColor);
        if (iconDrawable!=null){
            // mutate keeps the filter on this view's drawable instead of one shared through the
            // resource cache.
            iconDrawable = iconDrawable.mutate();
            iconDrawable.setColorFilter(filter);
        }
    }

    @Override
    public void applySkin() {
        setTint(basicColor);
    }
}
