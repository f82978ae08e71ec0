/*
 * Extends Workspace.Callback with notices of new bounds and of an attached container view.
 */
package com.zaltatro.android.common.widget;

import android.view.ViewGroup;

public interface WorkspaceLayoutListener extends Workspace.Callback {
	void onBoundsChanged(int left, int top, int right, int bottom);
	void onContainerAttached(ViewGroup container);
}
