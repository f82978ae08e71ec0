package com.zaltatro.android.common.adapter;

import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A KGRecyclerView adapter over a list of T that a recycler edit mode (EditModeDelegate2) works
 * on: it switches the rows into edit mode and answers which rows and ids a select-all takes.
 * Positions are data positions, without the recycler's headers.
 */
public abstract class AbstractRecyclerEditModeAdapter<T> extends KGRecyclerView.Adapter {

    protected final ArrayList<T> datas = new ArrayList<>();
    private boolean editMode;

    public ArrayList<T> getDatas() {
        return datas;
    }

    /** Replaces the rows; call notifyDataSetChanged after. */
    public void setData(List<T> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
    }

    /** Empties the rows; call notifyDataSetChanged after. */
    public void clearData() {
        datas.clear();
    }

    /** Null outside the rows. */
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public int getDataCount() {
        return datas.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Closes the row's open quick menu; the listener, when given, hears when the menu's animation
     * ends. The edit mode calls it with null before the rows become selectable.
     */
    public abstract void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener);

    /** Every row, for a select-all. */
    public int[] getAllPositions() {
        int[] positions = new int[getDataCount()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        return positions;
    }

    /** How many rows a select-all takes; the select-all box is checked when the checked count equals it. */
    public int getSelectedCount() {
        return getAllPositions().length;
    }

    /** The ids of every row, in the order of getAllPositions. */
    public long[] getSongIds() {
        long[] ids = new long[getDataCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = getItemId(i);
        }
        return ids;
    }
}
