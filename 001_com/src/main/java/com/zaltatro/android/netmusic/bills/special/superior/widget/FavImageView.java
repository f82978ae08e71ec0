/*
 * Favourite-button image view whose overrides return fixed answers to ScaleAnimatorImageView's
 * queries. The exception is isDisabled, which reads the static favored flag shared by all
 * instances.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class FavImageView extends ScaleAnimatorImageView implements SkinAware {
	public FavImageView(Context context) {
		super(context,null);
	}

	public FavImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Static and volatile: one value for every instance, and writes are visible across threads.
	 */
	public static volatile boolean favored;


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	public boolean isDisabled() {
		return FavImageView.favored;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super result is discarded. Returning true consumes every touch event.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		}
		return true;
	}

	@Override
	public void onFavChanged() {
	}

    @Override
    public boolean isFavToggleable() {
        return true;
    }

    @Override
    public boolean isAutoChangeFavState() {
        return true;
    }

	@Override
	public boolean shouldDisableClick() {
		return false;
	}
}
