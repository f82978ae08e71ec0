/*
 * Supplies the rows and view types behind the base edit-mode adapter's hooks. Type 274 rows get a
 * SongCommonViewHolder and type 275 rows a SongEmptyBarViewHolder; each holder receives this
 * adapter. The type of a row comes from the item's own getItemViewType. The edit-mode flag here is
 * only stored and read back; changing it does not refresh any row.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ViewHolderContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.RecommendSettingManager;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * Edit-mode adapter for the recommend-setting song list; rows come from the inherited datas.
 */
public class RecommendSettingSongAdapter extends AbstractRecyclerEditModeAdapter<ItemContracts.RecommendSettingItem> {

    private DelegateFragment fragment;

    private LayoutInflater inflater;

    /**
     * Set once from the constructor; public, so code holding the adapter can reach the manager.
     */
    public RecommendSettingManager recommendModel;

    private boolean editMode = false;


    public RecommendSettingSongAdapter(DelegateFragment fragment, RecommendSettingManager recommendSettingManager) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
        this.recommendModel = recommendSettingManager;
    }

    /**
     * Builds a holder from the view type; an unknown type is reported through ErrorReporter and
     * null is returned.
     */
    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 274:
                viewHolder = new ViewHolderContracts.SongCommonViewHolder(inflater, parent, this);
                break;
            case 275:
                viewHolder = new ViewHolderContracts.SongEmptyBarViewHolder(inflater, parent, this);
                break;
            default:
                ErrorReporter.report("没有设置itemViewType");
                return null;
        }
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; both kinds bind the item at
        // the same position.
        if (holder instanceof ViewHolderContracts.SongCommonViewHolder) {
            ((ViewHolderContracts.SongCommonViewHolder) holder).bindData(datas.get(position), position);
        } else if (holder instanceof ViewHolderContracts.SongEmptyBarViewHolder) {
            ((ViewHolderContracts.SongEmptyBarViewHolder) holder).bindData(datas.get(position), position);
        }
    }

    @Override
    public int getDataCount() {
        // A null datas counts as empty.
        if (datas != null) {
            return datas.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getDataViewType(int position) {
        if (datas == null) {
            ErrorReporter.report("没有设置数据");
        }
        // A row's type is whatever its item reports, so items must return 274 or 275 to get a
        // holder.
        return datas.get(position).getItemViewType();
    }

    /**
     * Returns every index in order, e.g. three rows give {0, 1, 2}; datas must be set.
     */
    @Override
    public int[] getAllPositions() {
        int[] selectPositions = new int[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            selectPositions[i] = i;
        }
        return selectPositions;
    }

    /**
     * Left empty, so the given listener is not kept or called.
     */
    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {

    }

    /**
     * Fills the array with row indexes, not stored ids, and leaves out the last row: four rows
     * give {0, 1, 2}.
     */
    @Override
    public long[] getSongIds() {
        long[] selectIds = new long[getDatas().size() - 1];
        for (int i = 0; i < getDatas().size() - 1; i++) {
            selectIds[i] = i;
        }

        return selectIds;
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Only stores the flag; callers must refresh the list themselves if rows depend on it.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
