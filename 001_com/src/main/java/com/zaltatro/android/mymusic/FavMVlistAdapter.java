/*
 * Backs a list of favourite music videos, binding each MV to a row that shows cover, type tag,
 * name, source text and a download mark. The row has two modes: in select mode a checkbox replaces
 * the edit icon, and the chosen MVs live in a lazily created list whose size is reported to the
 * fragment after each change. Outside select mode the edit icon opens a three-item menu grid under
 * its row. expandedPosition is the one shared state bind reads to decide which row's menu is open,
 * so every handler sets it before rebinding rows. Menu taps go to onMenuAction, which runs
 * download, share or delete through the fragment.
 */
package com.zaltatro.android.mymusic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.common.utils.MvFileUtil;
import com.zaltatro.android.common.widget.MenuGridView;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.common.widget.songItem.SongItemImageView;
import com.zaltatro.android.mv.care.ExpandAnimUtil;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.SizeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavMVlistAdapter extends KGRecyclerView.Adapter {
    private FavMVlistFragment fragment;
    private ArrayList<MV> mvList;
    private boolean selectMode;
    private ArrayList<MV> selectedList;
    private LayoutInflater inflater;
    /**
     * Index of the row whose menu grid is open, or -1 when none; setting it to a new index
     * replaces the old one, so at most one row is open.
     */
    private int expandedPosition = -1;
    private int itemHeight;
    /**
     * Pixels to scroll when an opened menu sits near the list bottom; starts at one item height
     * and becomes two once a menu opens while none was open.
     */
    private int scrollDistance;
    /**
     * Menu grid height, measured on the first expand and reused for every row after that; 0 means
     * not yet measured.
     */
    private int measuredMenuHeight;

    public FavMVlistAdapter(FavMVlistFragment fragment, ArrayList<MV> mvList) {
        this.fragment = fragment;
        this.mvList = mvList;
        this.inflater = LayoutInflater.from(fragment.getContext());
        // getDimension returns a float pixel size, which the cast truncates.
        this.itemHeight = (int) fragment.getResources().getDimension(R.dimen.playing_bar_height_without_shadow);
        this.scrollDistance = itemHeight;
    }

    public ArrayList<MV> getMvList() {
        return mvList;
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.kg_fav_mvlist_item, null);
        return new MvViewHolder(itemView);
    }

    /**
     * Returns null only when no list was given; an index outside the list still throws from
     * ArrayList.get.
     */
    public MV getMv(int position) {
        if (mvList == null) {
            return null;
        }
        return mvList.get(position);
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        holder.bind(getMv(position), position);
    }

    @Override
    public int getDataCount() {
        return mvList == null ? 0 : mvList.size();
    }

    /**
     * Enters select mode with the given row added, closing any open menu first; it always reports
     * a count of 1, and the full rebind swaps every row's edit icon for a checkbox.
     */
    public void startSelection(int position) {
        expandedPosition = -1;
        setSelectMode(true);
        getSelectedList().add(mvList.get(position));
        fragment.updateSelectedCount(1);
        notifyDataSetChanged();
    }

    /**
     * Adds without checking for duplicates and rebinds only this row so its checkbox shows the new
     * state.
     */
    public void selectItem(int position) {
        getSelectedList().add(mvList.get(position));
        fragment.updateSelectedCount(getSelectedList().size());
        refreshItem(position, false);
    }

    /**
     * ArrayList.remove drops the first element equal to this MV and does nothing when it is
     * absent, though the count is reported either way.
     */
    public void deselectItem(int position) {
        getSelectedList().remove(mvList.get(position));
        fragment.updateSelectedCount(getSelectedList().size());
        refreshItem(position, false);
    }

    public void exitSelection() {
        setSelectMode(false);
        getSelectedList().clear();
        fragment.updateSelectedCount(0);
        notifyDataSetChanged();
    }

    /**
     * Unlike exitSelection, this keeps select mode on and only unchecks every row.
     */
    public void clearSelection() {
        getSelectedList().clear();
        fragment.updateSelectedCount(0);
        notifyDataSetChanged();
    }

    /**
     * Clearing first keeps each MV in the selection once, so the reported count equals
     * getDataCount.
     */
    public void selectAll() {
        getSelectedList().clear();
        getSelectedList().addAll(mvList);
        fragment.updateSelectedCount(getDataCount());
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the positions stored in view tags shift along with the list.
     */
    public void removeItem(int position) {
        mvList.remove(position);
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Created on first use, so callers never see null.
     */
    public ArrayList<MV> getSelectedList() {
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        return selectedList;
    }

    /**
     * Returns null when there is no layout manager or the row at that index is not currently laid
     * out.
     */
    private static View findItemView(KGRecyclerView recyclerView, int index) {
        LinearLayoutManager layoutManager = recyclerView.getLinearLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        return layoutManager.findViewByPosition(index);
    }

    /**
     * menuId is the item's index in the grid, following buildMenu's order: 0 download, 1 share, 2
     * delete; any other value does nothing.
     */
    private void onMenuAction(int menuId, int position, AdapterView<?> adapter) {
        if (menuId == 0) {
            // Download
            if (!com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden()) {
                com.zaltatro.common.network.ipcheck.IpCheckHelper.showForbiddenTip(1011);
                return;
            }
            if (!SystemUtils.isNetworkAvailable(fragment.getActivity())) {
                fragment.showToast(R.string.no_network);
                return;
            }
            if (!com.zaltatro.android.app.login.LoginManager.isOnlineMode()) {
                SystemUtils.showOfflineModeDialog(fragment.getActivity());
                return;
            }
            if (SystemUtils.needsDownloadConfirm(fragment.getActivity())) {
                SystemUtils.showDownloadConfirm(fragment.getActivity(), "继续下载", 1);
                return;
            }
            if (!SystemUtils.hasSdCard()) {
                com.zaltatro.android.kuqun.playlist.ToastUtil.showToast("没有SD卡，暂时不能下载哦");
                return;
            }
            if (!SystemUtils.hasSdCard()) {
                KGApplication.showMsg(fragment.getString(R.string.mv_save_no_sdcard));
                return;
            }
            // Compares this MV's file size with free space; see hasEnoughStorage.
            if (!hasEnoughStorage(getMv(position).getFileSize())) {
                KGApplication.showMsg(fragment.getString(R.string.mv_save_no_enough_storeage));
                return;
            }
            // With every guard passed, the position is handed to the fragment's playMvAt.
            fragment.playMvAt(position);
        } else if (menuId == 1) {
            // Share
            if (!SystemUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                fragment.showToast(R.string.no_network);
                return;
            }
            if (!com.zaltatro.android.app.login.LoginManager.isOnlineMode()) {
                SystemUtils.showOfflineModeDialog(fragment.getContext());
                return;
            }
            fragment.shareMv(position);
        } else if (menuId == 2) {
            // Delete
            MV selectMv = getMv(position);
            // File ids come from two sources that may overlap: finished download tasks and
            // matching cached files.
            ArrayList<Long> fileIds = new ArrayList<>();
            String[] taskIds = selectMv.getDownloadKeys();
            if (taskIds != null && taskIds.length > 0) {
                List<DownloadTask> downloadTasks = com.zaltatro.framework.database.DownloadTaskDao.queryTasksByKeys(new ArrayList<>(Arrays.asList(taskIds)));
                if (downloadTasks != null && !downloadTasks.isEmpty()) {
                    for (DownloadTask downloadTask : downloadTasks) {
                        // Only tasks with a positive file id and state 3 contribute an id.
                        if (downloadTask.getFileId() <= 0L || downloadTask.getState() != 3) {
                            continue;
                        }
                        fileIds.add(downloadTask.getFileId());
                    }
                }
            }
            // Cached files count only when a valid select entity exists; each file with a positive
            // id updates the entity with its quality and format, and is kept when MvSelectUtil
            // reports a match.
            MvSelectDialog.MvSelectEntity selectEntity = com.zaltatro.android.mv.util.MvSelectUtil.createSelectEntity(selectMv);
            if (selectEntity != null && selectEntity.isValid()) {
                List<KGFile> kgFiles = MvCacheUtils.getMvFiles(selectMv);
                if (kgFiles != null && !kgFiles.isEmpty()) {
                    for (int i = 0; i < kgFiles.size(); i++) {
                        KGFile kgFile = kgFiles.get(i);
                        if (kgFile.getFileId() > 0) {
                            selectEntity.update(MvFileUtil.getMvQuality(kgFile), com.zaltatro.common.entity.FileFormat.fromExtension(kgFile.getExtName()));
                            if (com.zaltatro.android.mv.util.MvSelectUtil.isMatched(selectEntity)) {
                                fileIds.add(kgFile.getFileId());
                            }
                        }
                    }
                }
            }
            // Drops repeats while keeping first-seen order; for example ids [7, 9, 7] become [7,
            // 9].
            ArrayList<Long> finalIds = new ArrayList<>();
            for (Long id : fileIds) {
                if (!finalIds.contains(id)) {
                    finalIds.add(id);
                }
            }
            // Unboxes into a primitive array for the delete call; it is empty when no ids were
            // found.
            long[] fileIdsArray = new long[finalIds.size()];
            for (int i = 0; i < finalIds.size(); i++) {
                fileIdsArray[i] = finalIds.get(i);
            }
            // The row position travels in the Intent's "tag" extra and comes back in the callback,
            // where moveMvTo receives it, or -1 if the extra is missing; cancelling does nothing.
            KGSystemUtil.deleteLocalAudioByFileId(fragment.getContext(), fileIdsArray, 13, "删除视频",
                    "确定将该视频从收藏中移除？", "同时删除已下载的本地文件",
                    new Intent().putExtra("tag", position), new com.zaltatro.android.app.dialog.DeleteCallback() {
                        @Override
                        public void onConfirm(Intent data) {
                            fragment.moveMvTo(data.getIntExtra("tag", -1));
                        }

                        @Override
                        public void onCancel(Intent data) {
                        }
                    });
        }
    }

    // Free space must exceed the file size by more than 50
    private boolean hasEnoughStorage(long fileSize) {
        // Both sides use the same unit from SizeUtils.toMegabytes; with 200 available, a 120 file
        // leaves 80 and passes, while a 160 file leaves 40 and fails.
        return SystemUtils.getAvailableSpace() > SizeUtils.toMegabytes(fileSize)
                && SystemUtils.getAvailableSpace() - SizeUtils.toMegabytes(fileSize) > 50L;
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    public void setExpandedPosition(int position) {
        this.expandedPosition = position;
    }

    /**
     * Caches one row's views. Because holders are reused for other rows, bind resets visibility,
     * padding, checkbox state and drawables on every call.
     */
    private class MvViewHolder extends KGRecyclerView.ViewHolder<MV> {
        private SkinCustomCheckbox checkBox;
        private KGImageView coverImage;
        private ImageView typeTag;
        private TextView nameText;
        private TextView singerText;
        private SongItemImageView editIcon;
        private MenuGridView menuGrid;
        private LinearLayout contentLayout;

        public MvViewHolder(View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.mv_checkbox);
            this.coverImage = itemView.findViewById(R.id.mv_image);
            this.typeTag = itemView.findViewById(R.id.mvTag_iv);
            this.nameText = itemView.findViewById(R.id.mvName_tv);
            this.singerText = itemView.findViewById(R.id.mvSingerNamee_tv);
            this.editIcon = itemView.findViewById(R.id.mvEdit_iv);
            this.menuGrid = itemView.findViewById(R.id.fav_mvlist_menu_gridview);
            this.contentLayout = itemView.findViewById(R.id.right_layout_content_ly);
        }

        @Override
        public void bind(MV mv, int position) {
            if (FavMVlistAdapter.this.isSelectMode()) {
                this.editIcon.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.VISIBLE);
                if (FavMVlistAdapter.this.getSelectedList().contains(mv)) {
                    this.checkBox.setChecked(true);
                } else {
                    this.checkBox.setChecked(false);
                }
                // Select mode sets a right padding that the normal branch resets to 0, so a reused
                // row never keeps the other mode's padding.
                this.contentLayout.setPadding(this.contentLayout.getPaddingLeft(), this.contentLayout.getPaddingTop(),
                        this.contentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.kg_group_item_arrow_padding_right),
                        this.contentLayout.getPaddingBottom());
            } else {
                this.editIcon.setVisibility(View.VISIBLE);
                // The tag carries this row's position to EditClickListener; a fresh listener is
                // attached on each bind.
                this.editIcon.setTag(position);
                this.editIcon.setOnClickListener(new EditClickListener());
                this.checkBox.setVisibility(View.GONE);
                this.contentLayout.setPadding(this.contentLayout.getPaddingLeft(), this.contentLayout.getPaddingTop(), 0,
                        this.contentLayout.getPaddingBottom());
            }

            // Only the row at expandedPosition gets a menu adapter and animates open. Other rows
            // collapse only when their grid is not already GONE, so rebinding a closed row does
            // not replay the collapse.
            if (FavMVlistAdapter.this.expandedPosition == position) {
                this.menuGrid.setAdapter(new MenuAdapter2(FavMVlistAdapter.this.fragment.getContext(),
                        buildMenu(FavMVlistAdapter.this.fragment.getContext())));
                this.menuGrid.setOnItemClickListener(new MenuItemClickListener());
                this.menuGrid.setTag(position);
                // measure(0, 0) passes unspecified specs, so the grid reports its natural height,
                // which is then shared by every row.
                if (FavMVlistAdapter.this.measuredMenuHeight == 0) {
                    this.menuGrid.measure(0, 0);
                    FavMVlistAdapter.this.measuredMenuHeight = this.menuGrid.getMeasuredHeight();
                }
                ExpandAnimUtil.expand(this.menuGrid, FavMVlistAdapter.this.measuredMenuHeight);
            } else if (this.menuGrid.getVisibility() != View.GONE) {
                ExpandAnimUtil.collapse(this.menuGrid);
            }

            String url = SystemUtils.resolveImageUrl(FavMVlistAdapter.this.fragment.getContext(), mv.getCoverUrl(), 2, false);
            com.bumptech.glide.Glide.with(FavMVlistAdapter.this.fragment).load(url).error(R.drawable.local_mv_default_icon).into(this.coverImage);
            // Type 1 gets the short-video tag and a 来自 prefix, other types the MV tag and a 歌手
            // prefix; an empty singer name shows 未知来源 in both cases.
            if (mv.getType() == 1) {
                this.typeTag.setImageResource(R.drawable.kg_kan_all_tag_short_mv);
                this.singerText.setText(StringUtils.isEmpty(mv.getSingerName()) ? "未知来源" : ("来自 " + mv.getSingerName()));
            } else {
                this.typeTag.setImageResource(R.drawable.kg_kan_all_tag_mv);
                this.singerText.setText(StringUtils.isEmpty(mv.getSingerName()) ? "未知来源" : ("歌手 " + mv.getSingerName()));
            }
            this.nameText.setText(mv.getMvName());
            // Downloaded MVs get a leading icon with 5 dp padding; others have it cleared so a
            // reused row does not keep it.
            if (mv.isDownloaded()) {
                this.singerText.setCompoundDrawablesWithIntrinsicBounds(FavMVlistAdapter.this.fragment.getContext().getResources().getDrawable(R.drawable.kg_ico_download_success), null, null, null);
                this.singerText.setCompoundDrawablePadding(SystemUtils.dip2px(FavMVlistAdapter.this.fragment.getContext(), 5.0f));
            } else {
                this.singerText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        /**
         * The order values 1, 2 and 3 fix the grid positions 0, 1 and 2 that onMenuAction switches
         * on.
         */
        private Menu buildMenu(Context context) {
            Menu menu = DisplayUtils.createMenu(context);
            menu.add(0, R.id.pop_rightmenu_download, 1, R.string.pop_rightmenu_download)
                    .setIcon(R.drawable.audio_list_item_rightmenu_down);
            menu.add(0, R.id.pop_rightmenu_shareto, 2, R.string.pop_rightmenu_share)
                    .setIcon(R.drawable.audio_list_item_rightmenu_share);
            menu.add(0, R.id.pop_rightmenu_delete, 3, R.string.pop_rightmenu_delete)
                    .setIcon(R.drawable.audio_list_item_rightmenu_delete);
            return menu;
        }
    }

    /**
     * A tap opens this row's menu, moves the open menu here from another row, or closes it when
     * this row is already open.
     */
    private class EditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (position != FavMVlistAdapter.this.expandedPosition) {
                if (FavMVlistAdapter.this.expandedPosition == -1) {
                    FavMVlistAdapter.this.expandedPosition = position;
                    refreshItem(position, false);
                    // Set before the scroll check below, so even this first opening scrolls by two
                    // item heights.
                    FavMVlistAdapter.this.scrollDistance = FavMVlistAdapter.this.itemHeight * 2;
                } else {
                    // The old row is rebound while expandedPosition is -1 so it collapses, then
                    // the new row is rebound after the index is set so it expands; reversing the
                    // steps would leave both in the wrong state.
                    int oldPosition = FavMVlistAdapter.this.expandedPosition;
                    FavMVlistAdapter.this.expandedPosition = -1;
                    refreshItem(oldPosition, false);
                    FavMVlistAdapter.this.expandedPosition = position;
                    refreshItem(position, false);
                }

                View itemView = FavMVlistAdapter.findItemView(fragment.recyclerView, FavMVlistAdapter.this.expandedPosition);
                if (itemView != null) {
                    int bottom = itemView.getBottom();
                    int listHeight = fragment.recyclerView.getHeight();
                    // Scrolls when less than two item heights remain below the row; for example a
                    // 1000 px list, row bottom 900 and item height 60 leave 100 px, which is under
                    // 120, so it scrolls.
                    if (listHeight - bottom < FavMVlistAdapter.this.itemHeight * 2) {
                        // The animator yields only the int values 0 and 1, so each update scrolls
                        // by nothing or by one full scrollDistance.
                        ValueAnimator animator = ValueAnimator.ofInt(0, 1);
                        animator.setDuration(100L);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int fraction = (Integer) animation.getAnimatedValue();
                                fragment.recyclerView.smoothScrollBy(0, fraction * FavMVlistAdapter.this.scrollDistance);
                            }
                        });
                        animator.start();
                    }
                }
            } else {
                // Tapping the already open row clears the index and rebinds it, which collapses
                // its grid.
                FavMVlistAdapter.this.expandedPosition = -1;
                refreshItem(position, false);
            }
        }
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int menuId, long id) {
            // The position comes from the grid's tag set in bind, not from the click arguments,
            // whose index becomes menuId.
            int position = (Integer) adapter.getTag();
            onMenuAction(menuId, position, adapter);
            // The menu is closed after every action, including ones stopped by a guard.
            FavMVlistAdapter.this.expandedPosition = -1;
            refreshItem(position, false);
        }
    }
}
