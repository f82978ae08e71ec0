// Stand-in for the Mosaic dynamic ad engine's utilities (com.tencent.ams.mosaic.utils), which no registry serves: only the members this app calls.
package com.tencent.ams.mosaic.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Helpers of the Mosaic engine.
 */
public class MosaicUtils {
	/**
	 * dp to px by the system display density.
	 */
	public static float dp2px(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}
}
