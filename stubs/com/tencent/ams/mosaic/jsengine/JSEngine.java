// Stand-in for the Mosaic dynamic ad JS engine (com.tencent.ams.mosaic.jsengine), which no registry serves: only the members this app calls. It evaluates no JS.
package com.tencent.ams.mosaic.jsengine;

import android.util.Log;

import com.tencent.ams.hippo.quickjs.android.JSContext;
import com.tencent.ams.hippo.quickjs.android.JSFunction;

/**
 * The engine that runs an ad's JS. No JS runs here: no native API is registered and a JS
 * function call is reported as not run.
 */
public class JSEngine {
	private static final String TAG = "JSEngine";

	private final JSContext mJSContext = new JSContext();
	private NativeApiProvider mNativeApiProvider;

	public JSContext getJSContext() {
		return mJSContext;
	}

	public NativeApiProvider getNativeApiProvider() {
		return mNativeApiProvider;
	}

	public void callJsFunction(JSFunction function, Object[] args, JSFunctionCallListener listener) {
		Log.i(TAG, "callJsFunction: no JS engine, not run");
		if (listener != null) {
			listener.onFail();
		}
	}

	/**
	 * Told when a JS function call has not run.
	 */
	public interface JSFunctionCallListener {
		void onFail();
	}
}
