// Stand-in for the AMap 3D map SDK, whose served jar (com.amap.api:3dmap) runs only on ARM native code: only the members this app calls. It keeps the map state and draws no map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A map view. Its map counts as loaded after the first layout, while the view is created.
 */
public class TextureMapView extends FrameLayout {
	private final AMap map;
	private boolean created;

	public TextureMapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		map = new AMap(this);
	}

	TextureMapView(Context context, AMap map) {
		super(context);
		this.map = map;
		map.attach(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		created = true;
		if (isLaidOut()) {
			map.onLoaded();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (created) {
			post(new Runnable() {
				@Override
				public void run() {
					if (created) {
						map.onLoaded();
					}
				}
			});
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		created = false;
	}
}
