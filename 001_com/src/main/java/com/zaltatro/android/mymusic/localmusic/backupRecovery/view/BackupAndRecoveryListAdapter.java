package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.listener.BackupModels;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenter;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云备份歌曲列表
 */

public class BackupAndRecoveryListAdapter extends
        AbstractKGRecyclerAdapter<KGSong> {

    private Context context;
    /**
     * One flag per song at the same index. It is rebuilt only by setSongs with reset, and
     * toggling, select-all and binding all index into it by song position, so it must hold a flag
     * for each song.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
    /**
     * Kept in step by toggleItem and setAllSelected only; it is never recounted from the flags.
     */
    private int checkedCount;
    private LayoutInflater inflater;
    private ArrayList<String> songHashes = new ArrayList<String>();
    /**
     * Reused by getBackupItems, which clears and refills it on each call.
     */
    private ArrayList<BackupModels.BackupItem> backupItems = new ArrayList<BackupModels.BackupItem>();
    private SelectionListener selectionListener;
    private int itemHeight;
    /**
     * When true, the song getters return the whole list without reading the flags; toggleItem
     * clears it when a row is unchecked.
     */
    private boolean selectAll = false;

    public BackupAndRecoveryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Row height in pixels, applied to each row by SongViewHolder.
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setSelectAll(boolean selectAll) {
        // Only stores the flag; the per-song flags and the count are left as they are.
        this.selectAll = selectAll;
    }

    /**
     * Drops all flags and the selectAll shortcut, then reports a count of 0 to the listener.
     */
    public void clearSelection() {
        if (checkedStates != null) {
            selectAll = false;
            checkedStates.clear();
            checkedCount = 0;
            notifySelectionChanged();
        }
    }

    public void setSongs(List<KGSong> mList, boolean reset) {
        // Flags are rebuilt, all false, only when reset is true and the list has songs; otherwise
        // the old flags stay as they are.
        setList(mList);
        if (reset && mList != null && mList.size() > 0) {
            checkedStates.clear();
            for (int i = 0; i < mList.size(); i++) {
                checkedStates.add(false);
            }
        }
    }

    /**
     * 获取选中的歌曲数组
     *
     * @return 选中的歌曲数组
     */
    public KGSong[] getCheckedSongsArray() {
        // Sized to the full list so toArray can fill it in place when everything is selected; the
        // other branch builds its own exact-size array.
        KGSong[] checkedSongs = new KGSong[getItemCount()];
        ArrayList<KGSong> songList = getDataList();
        // Returns null, not an empty array, when there are no songs.
        if (songList != null && songList.size() > 0) {
            if (selectAll) {
                checkedSongs = songList.toArray(checkedSongs);
            } else {
                ArrayList<KGSong> tempList = new ArrayList<KGSong>();
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        tempList.add(getDataList().get(i));
                    }
                }
                checkedSongs = tempList.toArray(new KGSong[tempList.size()]);
            }
        } else {
            return null;
        }
        return checkedSongs;
    }

    /**
     * 获取选中的歌曲List
     *
     * @return 选中的歌曲List
     */
    public ArrayList<KGSong> getCheckedSongs() {
        if (selectAll) {
            // With selectAll set, the list from getDataList is returned as is rather than a new
            // filtered list.
            return getDataList();
        } else {
            ArrayList<KGSong> tempList = new ArrayList<KGSong>();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    tempList.add(getDataList().get(i));
                }
            }
            return tempList;
        }
    }

    /**
     * 是否没有选中
     */
    public boolean isNoneSelected() {
        // selectAll counts as a selection on its own, whatever the flags say.
        if (selectAll) {
            return false;
        }
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取选中的歌曲缓存项
     *
     * @return 歌曲缓存项
     */
    public ArrayList<BackupModels.BackupItem> getBackupItems() {
        // The same list object is returned on every call, so a caller holding an earlier result
        // sees it cleared and refilled. Only the flags are read, not selectAll; setAllSelected
        // sets every flag, so both agree after it.
        backupItems.clear();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                KGSong song = getDataList().get(i);
                // Null songs are skipped, so the item count can be lower than the number of
                // checked flags.
                if (song != null) {
                    BackupModels.BackupItem item = new BackupModels.BackupItem();
                    item.hash = song.getFileHash();
                    item.path = song.getFilePath();
                    backupItems.add(item);
                }
            }
        }
        return backupItems;
    }

    /**
     * 切换选中的项
     */
    public void toggleItem(int position) {
        checkedStates.set(position, !checkedStates.get(position));
        // With checkedCount 2, checking a row makes it 3 and unchecking one makes it 1.
        checkedCount = checkedStates.get(position) ? checkedCount + 1 : checkedCount - 1;
        // Unchecking clears selectAll, but checking the last unchecked row does not set it.
        if (!checkedStates.get(position)) {
            selectAll = false;
        }
        notifyItemChanged(position + 1);
        notifySelectionChanged();
    }

    /**
     * 全选与全不选
     */
    public void setAllSelected(boolean selected) {
        selectAll = selected;
        // Needs a flag for every song, as set only replaces existing entries and throws past the
        // end.
        for (int i = 0; i < getItemCount(); i++) {
            checkedStates.set(i, selected);
        }
        checkedCount = selected ? getItemCount() : 0;
        notifyDataSetChanged();
    }

    private void notifySelectionChanged() {
        // Without a listener, count changes are kept but not reported.
        if (selectionListener != null) {
            selectionListener.onCountChanged(checkedCount);
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root params from XML are not applied; the
        // holder sets full width and itemHeight itself.
        return new SongViewHolder(inflater.inflate(R.layout.backup_and_recovery_list_item, null), itemHeight);
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((SongViewHolder) holder).bindData(getItem(position), position, this);
    }

    /**
     * Receives checkedCount after toggleItem and clearSelection.
     */
    public interface SelectionListener {
        void onCountChanged(int count);
    }

    static class SongViewHolder extends KGRecyclerView.ViewHolder<KGSong> {
        TextView songNameView, singerNameView;
        FrameLayout checkboxLayout;
        SkinCustomCheckbox checkBox;
        ImageView downloadedIcon;

        public SongViewHolder(View itemView, int itemHeight) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name_tv);
            singerNameView = (TextView) itemView.findViewById(R.id.singer_name_tv);
            checkboxLayout = (FrameLayout) itemView.findViewById(R.id.checkbox_rly);
            checkBox = (SkinCustomCheckbox) itemView.findViewById(R.id.checkbox);
            downloadedIcon = (ImageView) itemView.findViewById(R.id.downloaded_iv);
            // -1 is MATCH_PARENT, so rows fill the width and take the fixed item height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, itemHeight);
            itemView.setLayoutParams(params);
        }

        @Override
        public void bindData(KGSong bean, int position, Object item) {
            super.bindData(bean, position, item);
            if (bean != null) {
                // The third bind argument carries the adapter; without one, the box shows
                // unchecked.
                BackupAndRecoveryListAdapter mAdapter = (BackupAndRecoveryListAdapter) item;
                boolean isChecked = false;
                if (mAdapter != null) {
                    isChecked = mAdapter.checkedStates.get(position);
                }
                checkboxLayout.setVisibility(View.VISIBLE);
                checkBox.setChecked(isChecked);
                songNameView.setText(bean.getSongName());
                singerNameView.setText(bean.getSingerName());
                // 根据皮肤设置颜色
                int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
                int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
                int noCopyRightColor = ColorUtils.withAlpha(primaryColor, .3f);
                if (FeeChecker.isCopyrightRestricted(bean.getPrivilegeInfo()) && FeeChecker.isNoPrivilege(bean.getPrivilegeInfo())) {
                    if (DebugLog.enabled) {
                        DebugLog.log("BackupAndRecoveryListAdapter", "无版权歌曲: " + bean.getFileName());
                    }
                    songNameView.setTextColor(noCopyRightColor);
                    singerNameView.setTextColor(noCopyRightColor);
                } else {
                    songNameView.setTextColor(primaryColor);
                    singerNameView.setTextColor(secondaryColor);
                }
                // The song counts as downloaded if either its own flag or the local-check map says
                // so.
                boolean isLocal = isSongDownloaded(bean);
                if (bean.isDownloaded() || isLocal) {
                    // A positive map result is written back to the song, and the flag is never
                    // cleared here, so the song stays shown as downloaded on later binds even if
                    // the map later says false.
                    bean.setDownloaded(true);
                    downloadedIcon.clearAnimation();
                    downloadedIcon.setBackgroundResource(R.drawable.ico_download_success);
                    downloadedIcon.setVisibility(View.VISIBLE);
                } else {
                    downloadedIcon.setBackgroundDrawable(null);
                    downloadedIcon.setVisibility(View.GONE);
                }
            }
        }

        private boolean isSongDownloaded(KGSong bean) {
            // containsKey guards the unboxing of get, so songs not yet checked count as not
            // downloaded.
            return BackupPresenter.localSongMap.containsKey(bean.getKey()) &&
                    BackupPresenter.localSongMap.get(bean.getKey());
        }
    }
}
