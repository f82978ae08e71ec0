package com.zaltatro.fm.nearpage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the category grid on the near page (fm_near_category).
 */
public class FmCategoryViewPager extends ViewPager {

	public FmCategoryViewPager(Context context) {
		super(context);
	}

	public FmCategoryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
