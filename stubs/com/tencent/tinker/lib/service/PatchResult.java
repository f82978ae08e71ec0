// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.lib.service;

import java.io.Serializable;

/**
 * The outcome of merging a patch.
 */
public class PatchResult implements Serializable {
	public boolean isSuccess;
}
