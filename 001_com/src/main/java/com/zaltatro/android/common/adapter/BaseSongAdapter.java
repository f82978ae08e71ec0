package com.zaltatro.android.common.adapter;

import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.List;

/**
 * Base of the song list adapters that can enter edit (multi-select) mode, see EditModeDelegate.
 * Holds the shown items; subclasses give the rows and may narrow which rows are selectable.
 */
public abstract class BaseSongAdapter<T> extends AbstractKGAdapter<T> {

    private boolean editMode;

    public BaseSongAdapter() {
    }

    public BaseSongAdapter(List<T> list) {
        super(list);
    }

    /** Replaces the shown items with a copy of the given list (null clears it). */
    public void setMusicList(List<T> list) {
        setData(list);
    }

    /** Number of data rows (rows that can be selected in edit mode). */
    public int getDataCount() {
        return getCount();
    }

    /** Number of songs the list holds; a subclass that keeps songs apart from the rows counts them too. */
    public int getTotalSize() {
        return getCount();
    }

    /** Takes every song out of the list. */
    public void clearSongs() {
        getDatas().clear();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** List positions of the selectable rows, used by "select all" in edit mode. */
    public int[] getAllPositions() {
        int count = getDataCount();
        int[] positions = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = i;
        }
        return positions;
    }

    /** Ids of the rows returned by {@link #getAllPositions()}, in the same order. */
    public long[] getItemIds() {
        int[] positions = getAllPositions();
        long[] ids = new long[positions.length];
        for (int i = 0; i < positions.length; i++) {
            ids[i] = getItemId(positions[i]);
        }
        return ids;
    }

    /** Who hears the taps on the rows' quick menus; null while rows are being selected. */
    protected QuickMenuHelper.MenuListener menuListener;

    public void setMenuListener(QuickMenuHelper.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Closes an open quick menu of a row. This base has no row menu, so the listener is told at
     * once that no animation runs.
     */
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener) {
        if (listener != null) {
            listener.onMenuAnimationEnd(null);
        }
    }
}
