/*
 * Hides one child of the map's internal root view after the first global layout pass, then removes
 * its own layout listener so the hiding runs only once. The constructor starts this through
 * hideLogo, and the register object lives in a field until the listener drops it.
 */
package com.zaltatro.android.app.player.runmode.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.amap.api.maps.TextureMapView;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

public class MapViewWithoutLogo extends TextureMapView {

	private ViewTreeObserverRegister observerRegister;

	public MapViewWithoutLogo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapViewWithoutLogo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		hideLogo();
	}

	private void hideLogo() {
		observerRegister = new ViewTreeObserverRegister();
		observerRegister.register(this, new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The map's content is this view's first child; if it isn't there yet, getChildAt
				// returns null and nothing is hidden, but the listener is still unregistered
				// below.
				ViewGroup viewRoot = (ViewGroup) MapViewWithoutLogo.this.getChildAt(0);
				if (viewRoot != null) {
					// the third child of the map's root view holds the logo
					View logoView = viewRoot.getChildAt(2);
					if (viewRoot != null && logoView != null) {
						logoView.setVisibility(View.GONE);
					}
				}

				// Unregistering after the first pass stops this from running on every later
				// layout; nulling the field makes a repeated callback skip the unregister.
				if (observerRegister != null) {
					observerRegister.unregister();
					observerRegister = null;
				}
			}
		});
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
