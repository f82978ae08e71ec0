/*
 * Reports whether the implementing object is currently selected.
 */
package com.zaltatro.android.mymusic.playlist;

public interface Selectable {
    boolean isSelected();
}
