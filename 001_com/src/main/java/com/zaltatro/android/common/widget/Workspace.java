package com.zaltatro.android.common.widget;

/**
 * The workspace's listener type. WorkspaceLayoutListener extends its Callback and adds the
 * bounds and container calls; nothing else of the workspace is used.
 */
public class Workspace {

	public interface Callback {
	}
}
