/*
 * Event carrying selected ids, names and two flags; the sets are stored as passed rather than
 * copied, and allowMobile has no getter.
 */
package com.zaltatro.android.musiccloud;

import java.util.HashSet;

public class UploadSelection {


	private HashSet<Integer> ids;
	private HashSet<String> names;
    private boolean allowMobile;
    private boolean forceSync;

    public UploadSelection(boolean allowMobile, boolean forceSync, HashSet<Integer> ids, HashSet<String> names) {
        this.names = names;
        this.ids = ids;
        this.allowMobile = allowMobile;
        this.forceSync = forceSync;
    }

    public HashSet<Integer> getIds() {
		return ids;
	}

	public HashSet<String> getNames() {
		return names;
	}

    public boolean isForceSync() {
        return forceSync;
    }
}
