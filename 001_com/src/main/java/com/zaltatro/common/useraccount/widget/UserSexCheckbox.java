/*
 * A CheckBox for choosing a sex that shows a selected or normal icon, plus a not-check copy of the
 * selected bitmap, all tinted from the current skin. Drawables passed to the two setters before
 * inflation take the place of the default sex icons loaded in onFinishInflate. applyColorFilters
 * rereads the skin colors on every call: the selected icon gets COMMON_WIDGET, and the normal and
 * not-check icons get BASIC_WIDGET. applySkin simply reruns it. setChecked and setIsNotCheck
 * choose which drawable the button shows.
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

public class UserSexCheckbox extends CheckBox implements SkinAware {
    private Drawable normalButtonDrawable;
	private Drawable selectedButtonDrawable;
    private Drawable notCheckDrawable;
    
	public Drawable normalDrawable;
	public Drawable pressedDrawable;

	/**
	 * The argument becomes normalButtonDrawable; setmPressDrawableId sets
	 * selectedButtonDrawable the same way, so the calls may come in either order.
	 */
	public void setmNormalDrawableId(Drawable drawable){
		normalDrawable = drawable;
		normalButtonDrawable=drawable;
	}
	
	public void setmPressDrawableId(Drawable drawable){
		pressedDrawable = drawable;
		selectedButtonDrawable=drawable;
	}
    public UserSexCheckbox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The defaults load only for drawables still null at inflation, so setters called earlier
        // win and setters called later do not re-run this step.
        if(selectedButtonDrawable == null) selectedButtonDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_reg_sex_seleted);
        if(normalButtonDrawable == null) normalButtonDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_reg_sex_ormal);
        // The not-check drawable reuses the selected bitmap with its own filter; the cast needs a
        // BitmapDrawable, including one passed to setmPressDrawableId.
        if (null != selectedButtonDrawable && null != ((BitmapDrawable) selectedButtonDrawable).getBitmap()) {
            notCheckDrawable = new BitmapDrawable(getResources(),
                    ((BitmapDrawable) selectedButtonDrawable).getBitmap());
        }
        applyColorFilters();
        setButtonDrawable(isChecked() ? selectedButtonDrawable : normalButtonDrawable);
    }

    public void applyColorFilters() {
        // The colors are fetched on every call, so applySkin picks up the current skin rather than
        // values cached at construction.
        int common_widget_color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        int basic_wideget = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);

        ColorFilter selected_filter = SkinEngine.getInstance().createTintFilter(common_widget_color);
        ColorFilter notcheck_filter = SkinEngine.getInstance().createTintFilter(basic_wideget);
        if (notCheckDrawable != null)
            notCheckDrawable.setColorFilter(notcheck_filter);
        if (selectedButtonDrawable != null)
        	selectedButtonDrawable.setColorFilter(selected_filter);
        if (normalButtonDrawable != null)
        	normalButtonDrawable.setColorFilter(notcheck_filter);
    }
    
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked) {
            setButtonDrawable(selectedButtonDrawable);
        }
        else {
            setButtonDrawable(normalButtonDrawable);
        }
    }

    @Override
    public void applySkin()
    {
        applyColorFilters();
    }
    
    /**
     * true shows the not-check drawable whatever the checked state; false falls back to the
     * selected or normal icon according to isChecked().
     */
    public void setIsNotCheck(boolean isNotCheck){
    	if (isNotCheck) {
    		setButtonDrawable(notCheckDrawable);
    	}else if(isChecked()){
            setButtonDrawable(selectedButtonDrawable);
    	}else{
            setButtonDrawable(normalButtonDrawable);
    	}
	}
}
