/*
 * Check box whose check marks are tinted with a single color: the skin's basic widget color, or a
 * stub color set by the caller that overrides it. onFinishInflate loads the on and off icons,
 * copies them as the disabled variants and passes the colors to the base class. updateColors
 * repeats that step whenever the stub color or the skin changes.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.base.AbsSkinCheckBox;

public class SkinCheckBoxWithSameColor extends AbsSkinCheckBox {

	private Integer stubColor = null;
	
	public SkinCheckBoxWithSameColor(Context context) {
		super(context);
		// Views created in code are not inflated, so the inflation hook is called here to load the
		// drawables.
		onFinishInflate();
	}

	public SkinCheckBoxWithSameColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		checkedDrawable = getResources().getDrawable(ResourceIds.DrawableIds.kg_check_on_icon);
		uncheckedDrawable = getResources().getDrawable(ResourceIds.DrawableIds.kg_check_off_icon);
		// The casts require both icons to be bitmap drawables. The disabled variants share the
		// bitmap but are separate drawable objects.
		if(checkedDrawable != null && ((BitmapDrawable)checkedDrawable).getBitmap() != null)
			checkedDisabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable)checkedDrawable).getBitmap());
		if(uncheckedDrawable != null && ((BitmapDrawable)uncheckedDrawable).getBitmap() != null)
			uncheckedDisabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable)uncheckedDrawable).getBitmap());
		updateColors();
		setButtonDrawable(uncheckedDrawable);
	}

	/**
	 * Passing null goes back to the skin color.
	 */
	public void setStubColor(Integer stubColor){
		this.stubColor = stubColor;
		updateColors();
	}
	
	public void updateColors(){
		int uncheckedTextColor = stubColor != null ? stubColor.intValue() : SkinEngine.getInstance(
		).getColorByType(SkinColorType.BASIC_WIDGET);
		int checkedTextColor = stubColor != null ? stubColor.intValue() : SkinEngine.getInstance(
				).getColorByType(SkinColorType.BASIC_WIDGET);
		int checkedDisabledTextColor = stubColor != null ? stubColor.intValue() : SkinEngine.getInstance(
				).getColorByType(SkinColorType.BASIC_WIDGET);
        setColorFilters(uncheckedTextColor, checkedTextColor, checkedDisabledTextColor);
    }

   @Override
    public void applySkin() {
        updateColors();
    }
}
