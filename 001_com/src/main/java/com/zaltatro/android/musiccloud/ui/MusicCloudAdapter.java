/*
 * Adapts a list of MusicCloudFile entries to recycler rows built from PlayingItemContainer and
 * SongItem, binding each row's checked state, edit-mode icons, current-song colouring, tag icon
 * and quality icon. The quick menu opened on one row is collapsed through dispatchAction, which
 * both menu item clicks and setMenuAnimationListener use; a menu item's action runs only when the
 * collapse animation ends. Upload button and text clicks pass the row's MusicCloudFile, taken from
 * the view tag, to an OnUploadClickListener. Row ids come from cloud file ids, so getItemId and
 * getItemIds agree for every row that has data.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.adapter.CloudPlayingViewRecyclerAdapter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.HashMap;
import java.util.List;

/**
 * 音乐云--数据适配器
 *
 */
public class MusicCloudAdapter extends CloudPlayingViewRecyclerAdapter<MusicCloudFile> implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shared helper that turns a quality code into an icon index and then into a bitmap for each
     * row.
     */
    private QualityIconHelper qualityHelper;
    private static int VIEW_TYPE_ITEM = 1;
    private static int VIEW_TYPE_HEADER = 2;

    private MenuAdapter2 menuAdapter;
    private MenuItemActionListener menuClickHandler;
    private DelegateFragment fragment;
    /**
     * Row whose quick menu is open; dispatchAction animates only when this is zero or more.
     */
    private int selectedPosition;
    /**
     * True while a quick menu is expanded; dispatchAction clears it whether or not an animation
     * ran.
     */
    private boolean selectionActive;
    /**
     * Song id to check status (1 means checked); when present for a positive song id it overrides
     * the file's own isChecked value during binding.
     */
    private HashMap<Long, Integer> checkedStates;
    private MyFavUtils.FavParams favParams;
    private OnUploadClickListener uploadListener;
    /**
     * When true, non-edit rows hide the toggle menu button and bindSong shows the upload area with
     * the file size instead of the toggle menu.
     */
    private boolean toggleMenuHidden;
    private boolean canUseNetService;
    /**
     * Each holder reads this listener once, in its constructor, so it must be assigned before
     * holders are created; changing it later leaves existing rows on the old listener.
     */
    private View.OnClickListener insetPlayClickListener;
    private View.OnClickListener toggleMenuClickListener;

    public MusicCloudAdapter(DelegateFragment fragment) {
        super(fragment.getContext(), fragment);
        this.fragment = fragment;
        qualityHelper = QualityIconHelper.getInstance(fragment.getContext());
    }

    /**
     * The position indexes the quick menu's adapter, not the song list; the menu handler gets
     * selectedPosition as read when the collapse animation ends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = (MenuItem) menuAdapter.getItem(position);
        dispatchAction(new QuickMenuHelper.MenuAnimationListener() {
            @Override
            public void onMenuAnimationEnd(Animation animation) {
                menuClickHandler.onMenuItemClick(
                        item, selectedPosition, view);
            }

            @Override
            public int getMenuId() {
                return item.getItemId();
            }
        }, true);
    }

    @Override
    public int[] getAllPositions() {
        // Every data index in order, e.g. three files give {0, 1, 2}; an empty list gives an empty
        // array.
        int[] list = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            list[i] = i;
        }
        return list;
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener action) {
        // Collapses without lazy animation; a null action makes the collapse target position -1.
        dispatchAction(action, false);
    }

    @Override
    protected KGRecyclerView.ViewHolder createItemViewHolder(PlayingItemContainer itemContainer, int viewType) {
        return new MusicCloudViewHolder(itemContainer);
    }

    @Override
    protected boolean canShowPlayingItem(int position, View convertView,
                        KGRecyclerView.ViewHolder holder, MusicCloudFile item,
                        int viewType) {
        SongItem songItem = (SongItem) ((PlayingItemContainer) convertView).songItem;
        // Always answers false for every row.
        return false;
    }


    /**
     * The collapse is animated only when a menu is open at a valid row; a null action passes -1 as
     * the target row. selectionActive is cleared and the selected row redrawn even when nothing
     * was animated.
     */
    public void dispatchAction(QuickMenuHelper.MenuAnimationListener action, boolean lazy) {
        if (selectionActive && selectedPosition >= 0) {
            KGRecyclerView recycler = fragment.getRecyclerViewDelegate().getRecyclerView();
            QuickMenuHelper
                    .animateMenuExpand(-1,
                            action == null ? -1 : selectedPosition, recycler, true, lazy, action);
        }
        selectionActive = false;
        refreshItem(selectedPosition,
                false);
    }

    @Override
    public long getItemId(int position) {
        // Uses the cloud file id so ids stay stable across reordering; rows without a file fall
        // back to the base id.
        if (getItem(position) != null) {
            return getItem(position).getCloudFileId();
        }
        return super.getItemId(position);
    }

    @Override
    public long[] getItemIds() {
        // Same id scheme as getItemId, index-aligned with getDatas().
        List<MusicCloudFile> files = getDatas();
        long[] ids = new long[files.size()];
        for (int i = 0; i < files.size(); i++) {
            ids[i] = files.get(i).getCloudFileId();
        }
        return ids;
    }


    @Override
    public void onClick(View v) {
        // Button and text act alike; the view's tag must hold the row's MusicCloudFile, and with
        // no listener the click is ignored.
        switch (v.getId()) {
            case R.id.kg_musiccloud_upload_btn:
            case R.id.kg_musiccloud_upload_tv:
                if (uploadListener != null) {
                    MusicCloudFile file = (MusicCloudFile) v.getTag();
                    uploadListener.onUploadClick(file);
                }
                break;
        }
    }

    public interface OnUploadClickListener {
        void onUploadClick(MusicCloudFile item);
    }

    private class MusicCloudViewHolder extends PlayingItemContainerViewHolder {
        private SongItem songItem;

        public MusicCloudViewHolder(PlayingItemContainer itemView) {
            super(itemView);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row spans the
            // list.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            songItem = (SongItem) itemView.songItem;
            songItem.getInsetPlayIcon().setOnClickListener(insetPlayClickListener);
            songItem.getToggleMenuBtn().setOnClickListener(toggleMenuClickListener);
        }

        @Override
        public void bindPlaceholder(int position, View view, MusicCloudFile item, int status) {
            super.bindPlaceholder(position, view, item, status);
            // A null item keeps only the base class binding.
            if (item == null)
                return;
            songItem.setEditMode(isEditMode());
            songItem.setAudioSelectedPos(position);
            // Example: isChecked() is false but checkedStates maps song id 42 to 1, so
            // selectStatus becomes 1; a song id of 0 or less never consults the map.
            int selectStatus = item.isChecked() ? 1 : 0;
            if (checkedStates != null) {
                if (item.getSongId() > 0 && checkedStates.containsKey(item.getSongId())) {
                    selectStatus = checkedStates.get(item.getSongId());
                }
            }

            // Writes the resolved status back so the file and the bound view agree.
            item.setChecked(selectStatus == 1);
            songItem.bindData((Object) item, 6);
            songItem.setCanUseNetService(canUseNetService);
            if (favParams != null) {
                new MyFavUtils.FavParams(favParams.getOwner(), item,
                        favParams.getListInfo(), favParams.getSource());
            }
            // 8 is View.GONE; the inset play icon and indicator are hidden on every bound row.
            songItem.getInsetPlayIcon().setVisibility(8);
            songItem.getIndicator().setVisibility(8);
            // In edit mode only the left icon container is shown (0 is View.VISIBLE) and the
            // toggle button's visibility is left as it was.
            if (isEditMode()) {
                songItem.getLeftIconContainer().setVisibility(0);
            } else {
                songItem.getLeftIconContainer().setVisibility(8);
                if (toggleMenuHidden) {
                    songItem.getToggleMenuBtn().setVisibility(8);
                } else {
                    songItem.getToggleMenuBtn().setVisibility(0);
                }
            }


            // Files with status -1 show the tag icon.
            if (item.getStatus() == -1) {
                songItem.getTagIconView().setVisibility(0);
            } else {
                songItem.getTagIconView().setVisibility(8);
            }
            // The file currently playing gets headline colour and full alpha; other rows use the
            // primary colour.
            if (PlaybackServiceUtil.isCurrentSong(item)) {
                songItem.getSongNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                songItem.getSingerNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                songItem.getSongNameView().setAlpha(1.0f);
                songItem.getSingerNameView().setAlpha(1.0f);
            } else {
                songItem.getSongNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                songItem.getSingerNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            }
            // Quality is recomputed only for checked rows, from bitrate, sample rate, bit depth,
            // extension, size and duration, and stored on the file; unchecked rows show their
            // stored quality.
            if (selectStatus == 1) {
                int quality = QualityIconHelper.detectQualityWithSize(
                        item.getBitrate(), item.getSampleRate(), item.getBitDepth(), item.getExtName(),
                        item.getFileSize(), item.getDuration());
                item.setQuality(quality);
            }
            songItem
                    .getQualityIcon()
                    .setImageBitmap(
                            qualityHelper
                                    .getBitmapForCode(qualityHelper.toIconIndex(item.getQuality())));
        }

        @Override
        public void bindSong(int position, View anchor, MusicSource action, MusicCloudFile item) {
            // With the toggle menu hidden the row shows the upload area with the formatted file
            // size; otherwise the toggle menu is shown and the upload area hidden.
            super.bindSong(position, anchor, action, item);
            PlayingItemContainer itemContainer = (PlayingItemContainer) anchor;
            if (toggleMenuHidden) {
                itemContainer.getToggleMenu().setVisibility(8);
                itemContainer.bindUpload(MusicCloudUtils.formatSize(item.getSize()), item);
            } else {
                itemContainer.getToggleMenu().setVisibility(0);
                itemContainer.hideUpload();
            }
        }
    }
}
