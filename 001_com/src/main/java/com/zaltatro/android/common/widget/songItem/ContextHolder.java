/*
 * Base for helpers that keep the Context given at construction for subclasses.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;

public abstract class ContextHolder {
	protected Context context;
	public ContextHolder(Context context) {
		this.context = context;
	}
}
