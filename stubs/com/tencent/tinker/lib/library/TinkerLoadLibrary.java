// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.lib.library;

import android.content.Context;

/**
 * Loads native libraries shipped in a patch. This stand-in loads no patch, so there are none to
 * install and the application's own libraries stay in use.
 */
public class TinkerLoadLibrary {
	public static void installNavitveLibraryABI(Context context, String currentABI) {

	}
}
