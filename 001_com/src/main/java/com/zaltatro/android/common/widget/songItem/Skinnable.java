/*
 * A contract for objects that reapply the current skin styling when asked.
 */
package com.zaltatro.android.common.widget.songItem;

public interface Skinnable {
	public void applySkin();
}
