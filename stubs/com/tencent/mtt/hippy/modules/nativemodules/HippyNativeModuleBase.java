// Stand-in for the Hippy JS engine (com.tencent.mtt.hippy), which no registry serves: only the members this app calls. No Hippy engine runs here.
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

/**
 * The base of a native module: it keeps the context of the engine that loaded it.
 */
public class HippyNativeModuleBase {
	protected HippyEngineContext mContext;

	public HippyNativeModuleBase(HippyEngineContext context) {
		mContext = context;
	}

	public void destroy() {
	}
}
