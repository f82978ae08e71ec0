/*
 * Slide lyric view whose constructors all lead to the three-argument one, which only sets the
 * inherited lineSpacing to 8 dp converted to pixels.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.lyric.widget.KGSlideLyricView;
import com.zaltatro.common.utils.DisplayUtils;

public class IdentifyResultLyricView extends KGSlideLyricView{

	public IdentifyResultLyricView(Context context) {
		this(context, null);
	}
	
	public IdentifyResultLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IdentifyResultLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		lineSpacing = DisplayUtils.dip2px(context, 8.0f);
		
	}
}
