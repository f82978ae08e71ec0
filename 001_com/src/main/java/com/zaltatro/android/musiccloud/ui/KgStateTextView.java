/*
 * A TextView that shows one of two states, start or pause, each as a label with a left icon, and
 * tints both icons with the skin's widget color. The labels and icons come from layout attributes
 * and fall back to resource defaults. setState switches between the two states, and applySkin
 * tints them again when the skin changes.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.viper.R;

/**
 * 一个状态双装的TextView
 */
public class KgStateTextView extends KGTransTextView  implements SkinAware {
	private String startText;
	private Drawable startIcon;

	private String pauseText;
	private Drawable pauseIcon;

	/**
	 * 0 shows the start pair and 1 the pause pair; the value starts at 0.
	 */
	private int state;

	private static final int STATE_START = 0;
	private static final int STATE_PAUSE = 1;
	
	private Context context;

	public KgStateTextView(Context context, AttributeSet attrs) {
		// Passes a defStyle of -1 on to the three-argument constructor.
		this(context, attrs, -1);
	}

	public KgStateTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		applyAttributes(attrs);

		// Tinting runs before updateView, so the drawables are already tinted when they are set.
		applySkinColors();
		updateView();
	}

	/**
	 * 获取自定义属性
	 */
	private void applyAttributes(AttributeSet attrs) {
		// Attribute indices are 2 for start text, 3 for start icon, 0 for pause text and 1 for
		// pause icon; a missing or empty value falls back to a string or drawable resource.
		TypedArray a = getResources().obtainAttributes(attrs,
				R.styleable.KgStateTextView);

		if (a == null)
			return;
		
		// start
		startText = a.getString(2);
		if (TextUtils.isEmpty(startText)) {
			startText = context.getResources().getString(R.string.kg_musiccloud_uploading_all_start);
		}
		
		startIcon = a.getDrawable(3);
		if (startIcon == null) {
			startIcon = context.getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_start);
		}
		
		// pause
		pauseText = a.getString(0);
		if (TextUtils.isEmpty(pauseText)) {
			pauseText = context.getResources().getString(R.string.kg_musiccloud_uploading_all_pause);
		}
		
		pauseIcon = a.getDrawable(1);
		if (pauseIcon == null) {
			pauseIcon = context.getResources().getDrawable(R.drawable.kg_musiccloud_upload_all_pause);
		}
		
		a.recycle();
	}

	/**
	 * 更新view
	 */
	private void updateView() {
		switch (state) {
		case STATE_START:
			setText(startText);
			setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
			break;
		case STATE_PAUSE:
			setText(pauseText);
			setCompoundDrawablesWithIntrinsicBounds(pauseIcon, null, null, null);
			break;
		// Any state other than 0 or 1 hides the view with GONE.
		default:
			setVisibility(GONE);
			break;
		}
	}

	public void setState(int state) {
		this.state = state;
		updateView();
	}

	public int getCurrentState() {
		return state;
	}

	@Override
	public void applySkin() {
		applySkinColors();
		updateView();
		invalidate();
	}

	/**
	 * 应用皮肤
	 */
	private void applySkinColors() {
		int color = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
		ColorFilter filter = SkinEngine.getInstance().createTintFilter(color);

		// The icons stay null if obtainAttributes returned null, so each one is checked before
		// use.
		if (startIcon != null) {
			startIcon.setColorFilter(filter);
		}
		if (pauseIcon != null) {
			pauseIcon.setColorFilter(filter);
		}
	}
}
