// Stand-in for the Mosaic dynamic ad JS engine (com.tencent.ams.mosaic.jsengine), which no registry serves: only the members this app calls. It evaluates no JS.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.mosaic.jsengine.common.NativeBridge;

import java.util.Map;

/**
 * The host's native APIs that JS calls by module and method name.
 */
public interface NativeApiProvider {
	void invoke(String module, String method, NativeBridge.MethodParams params, ResultCallBack callBack);

	interface ResultCallBack {
		void onResult(Map<?, ?> result, int errCode);
	}
}
