// Stand-in for the DK dynamic ad engine (com.tencent.ams.dsdk), which no registry serves: only the members this app calls. It creates no engine and serves no ad.
package com.tencent.ams.dsdk.core.hippy;

import com.tencent.ams.dsdk.core.DKEngine;

/**
 * Finds the engine behind a Hippy engine id. This stand-in never creates an engine, so there is none.
 */
public class DKEngineInstanceManager {
	public static DKEngine getEngine(int engineId) {
		return null;
	}
}
