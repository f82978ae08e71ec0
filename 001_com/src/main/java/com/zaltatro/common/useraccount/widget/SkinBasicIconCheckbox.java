/*
 * A CheckBox whose button shows one of three tinted drawables: unchecked, checked, and a not-check
 * copy built from the checked bitmap. setDrawables may supply the first two and their colors; any
 * that are still null at inflation default to the password hide and show icons. All three colors
 * start as the skin's BASIC_WIDGET color. applyColorFilters turns them into SkinEngine tint
 * filters, and applySkin reruns it with the stored colors. setChecked and setIsNotCheck pick which
 * drawable the button shows.
 */
package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinBasicIconCheckbox extends CheckBox implements SkinAware {
	
	/**
	 * The colors are read from SkinEngine when the view is constructed, so all three are the same
	 * until setDrawables replaces them.
	 */
	int uncheckedColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
	int checkedColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
	int notCheckColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
	private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    private Drawable notCheckDrawable;
    /**
     * A null drawable argument keeps the current one, but the colors are always replaced, and the
     * not-check color copies the unchecked color.
     */
    public void setDrawables(Drawable uncheckedDr, Drawable checkedDr,int uncheckedColorId,int checkedColorId) {
        if (checkedDr != null) {
            checkedDrawable = checkedDr;
        }
        if (uncheckedDr != null) {
            uncheckedDrawable = uncheckedDr;
        }
        uncheckedColor = uncheckedColorId;
        checkedColor=checkedColorId;
        notCheckColor=uncheckedColorId;
        applyColorFilters(uncheckedColor, checkedColor, notCheckColor );
        setButtonDrawable(uncheckedDr);
    }

    public SkinBasicIconCheckbox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // mutate() gives these drawables their own state, so the color filter set below does not
        // tint other users of the same resource.
        if(checkedDrawable == null) checkedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.reg_hide_password).mutate();
        if(uncheckedDrawable == null) uncheckedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.reg_show_password).mutate();
        // The not-check drawable shares the checked bitmap but is a separate drawable with its own
        // filter. It is built only here, so a later setDrawables does not rebuild it, and a
        // checked drawable that is not a BitmapDrawable fails the cast.
        if (null != checkedDrawable && null != ((BitmapDrawable) checkedDrawable).getBitmap()) {
        	notCheckDrawable = new BitmapDrawable(getResources(),
                    ((BitmapDrawable) checkedDrawable).getBitmap());
        }
        // The filters are applied before the drawable is set, so the first frame already shows the
        // tint.
        applyColorFilters(uncheckedColor, checkedColor, notCheckColor);
        setButtonDrawable(isChecked() ? checkedDrawable : uncheckedDrawable);
    }

    public void applyColorFilters(int uncheckedColorId, int checkedColorId, int notCheckColor) {
        ColorFilter uncheched_filter = SkinEngine.getInstance().createTintFilter(uncheckedColorId);
        ColorFilter checked_filter = SkinEngine.getInstance().createTintFilter(checkedColorId);
        ColorFilter notcheck_filter = SkinEngine.getInstance().createTintFilter(notCheckColor);
        // The null checks are needed because setDrawables can run before onFinishInflate has
        // created the drawables.
        if (notCheckDrawable != null)
            notCheckDrawable.setColorFilter(notcheck_filter);
        if (checkedDrawable != null)
        	checkedDrawable.setColorFilter(checked_filter);
        if (uncheckedDrawable != null)
        	uncheckedDrawable.setColorFilter(uncheched_filter);
    }
    
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked) {
            setButtonDrawable(checkedDrawable);
        }
        else {
            setButtonDrawable(uncheckedDrawable);
        }
    }
    

    @Override
    public void applySkin()
    {
        applyColorFilters(uncheckedColor, checkedColor, notCheckColor);
    }
    
    /**
     * true forces the not-check drawable whatever the checked state; false shows the drawable that
     * matches isChecked().
     */
    public void setIsNotCheck(boolean isNotCheck){
    	if (isNotCheck) {
    		setButtonDrawable(notCheckDrawable);
    	}else if(isChecked()){
    		setButtonDrawable(checkedDrawable);
    	}else{
    		setButtonDrawable(uncheckedDrawable);
    	}
	}
}
