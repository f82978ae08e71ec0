/*
 * Loads one typeface from the app's bundled font asset on first use and serves that same instance
 * afterwards.
 */
package com.zaltatro.android.app.player.runmode.common;

import android.content.Context;
import android.graphics.Typeface;

public class RunModeFontManager {
	private static volatile RunModeFontManager instance = null;

	private Context context;
	private Typeface typeface;

	private RunModeFontManager(Context context) {
		// Holding the application context keeps the process-long singleton from pinning an
		// activity; later calls ignore their context argument.
		this.context = context.getApplicationContext();
		typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Manrope-SemiBold.otf");
	}

	public static RunModeFontManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RunModeFontManager.class) {
				if (instance == null) {
					instance = new RunModeFontManager(context);
				}
			}
		}
		return instance;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}
