/*
 * A TextView that, while skinning is on (the default), takes the skin's COMMON_WIDGET colour at
 * 0.14 alpha as its background and HEADLINE_TEXT as its text colour. Colours are read from the
 * SkinEngine singleton whenever applyTheme runs: at construction and on each setSkinEnabled call.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;

public class CmtAddNewView extends TextView {

	private boolean skinEnabled = true;

	public CmtAddNewView(Context context) {
		super(context);
		applyTheme();
	}

	public CmtAddNewView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyTheme();
	}

	public CmtAddNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTheme();
	}

	public void setSkinEnabled(boolean enabled) {
		// Turning skinning off leaves the colours already applied in place, because applyTheme
		// only writes while enabled.
		this. skinEnabled = enabled;
		applyTheme();
	}

	private void applyTheme() {
		if (skinEnabled) {
			setBackgroundColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.14F));
			setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
		}
	}

}
