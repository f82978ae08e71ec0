// Stand-in for the Hippy JS engine (com.tencent.mtt.hippy), which no registry serves: only the members this app calls. No Hippy engine runs here.
package com.tencent.mtt.hippy.modules;

/**
 * The answer to one JS call of a native method: resolved with a result or rejected with an error.
 */
public interface Promise {
	void resolve(Object value);

	void reject(Object error);
}
