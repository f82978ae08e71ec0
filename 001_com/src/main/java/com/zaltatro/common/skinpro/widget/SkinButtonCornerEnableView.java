/*
 * Corner button variant that also shows a disabled state: it stays at 30% opacity while disabled,
 * and when enabled it dims only while pressed, selected or focused.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SkinButtonCornerEnableView extends SkinButtonCornerView
{

	public SkinButtonCornerEnableView(Context context)
	{
		super(context);
	}

	public SkinButtonCornerEnableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SkinButtonCornerEnableView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateAlpha()
	{
		// The enabled check comes first, so a disabled view is dimmed even when it is not pressed.
		if (isEnabled())
		{
			if (isPressed() || isSelected() || isFocused())
			{
				setAlpha(0.3f);
			} else
			{
				setAlpha(1.0f);
			}
		}else
		{
			setAlpha(0.3f);
		}
	}
	
}
