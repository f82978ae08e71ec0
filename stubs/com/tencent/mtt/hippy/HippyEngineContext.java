// Stand-in for the Hippy JS engine (com.tencent.mtt.hippy), which no registry serves: only the members this app calls. No Hippy engine runs here.
package com.tencent.mtt.hippy;

/**
 * What a native module sees of the engine that loaded it.
 */
public interface HippyEngineContext {
	int getEngineId();
}
