// Stand-in for the Mosaic dynamic ad JS engine (com.tencent.ams.mosaic.jsengine), which no registry serves: only the members this app calls. It evaluates no JS.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.hippo.quickjs.android.JSContext;
import com.tencent.ams.hippo.quickjs.android.JSObject;

import java.util.Map;

/**
 * Reads JS values into Java ones.
 */
public class QuickJSUtils {
	/**
	 * The object's properties as a map. No JS engine runs here, so a JS object has none to read:
	 * the answer is null, as for a missing object.
	 */
	public static Map<String, Object> covertJSObjectToMap(JSContext context, JSObject jsObject) {
		return null;
	}
}
