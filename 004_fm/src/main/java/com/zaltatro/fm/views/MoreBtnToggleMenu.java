package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.modulefm.R;

/**
 * 实现更多界面按钮切换的时候换肤功能
 */
public class MoreBtnToggleMenu extends ImageButton implements SkinWidget {
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;

	public MoreBtnToggleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called only from onSkinChanged(). Until then both filters are null, and applyColorFilter()
	 * clears any filter.
	 */
	private void updateFilters() {
		int normalColor = SkinManager.getInstance().getColorByType(SkinColorType.NORMAL);
		int pressedColor = SkinManager.getInstance().getColorByType(SkinColorType.PRESSED);

		normalFilter = SkinManager.getInstance().createColorFilter(normalColor);
		pressedFilter = SkinManager.getInstance().createColorFilter(pressedColor);
	}

	/**
	 * 始终使用固定的更多按钮图片，忽略传入的资源
	 */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(R.drawable.fm_item_more_btn_sel);
    }
    
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilter();
	}

	public void onSkinChanged() {
		updateFilters();
		applyColorFilter();
	}

	/**
	 * Focus counts as pressed, so keyboard focus shows the pressed colour.
	 */
	private void applyColorFilter() {
		 ColorFilter filter = null;
		 if (isPressed() || isFocused())
		 filter = pressedFilter;
		 else
		 filter = normalFilter;
		 this.setColorFilter(filter);
	}
}
