/*
 * Image button tinted with the skin's basic widget color, with a switch to turn the tint off.
 * canChange gates applySkin: while it is false, applySkin does nothing, and the null filter set by
 * setCanChange stays in place.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinCanConfigCommonIconBtn extends ImageButton implements SkinAware {

	  private ColorFilter basicFilter;
	  /**
	   * True by default, yet no constructor applies the tint; it appears on the first applySkin or
	   * setCanChange(true).
	   */
	  private boolean canChange = true;

	    public SkinCanConfigCommonIconBtn(Context context) {
	        super(context);
	    }

	    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    private void loadColorFilter() {
	        int basicColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
	        // A new filter is built on each call so that it matches the current skin.
	        basicFilter = SkinEngine.createTintFilter(basicColor);
	    }
	    

	    public void setCanChange(boolean isCanChange)
	    {
	    	canChange = isCanChange;
	    	if (canChange)
	    	{
	    		applySkin();
	    	}
	    	else
		    {
				setColorFilter(null);
	    		
		    }
	    }
	    


	    @Override
	    public void applySkin() {
	    	if (canChange)
	    	{
	    		loadColorFilter();
	        	setColorFilter(basicFilter);
	    	}
	       
	    }

	}
