/*
 * Binds a list of ThemeItem entries to grid cells, each showing a sized thumbnail, a title, a
 * selected marker, a privilege tag and, in edit mode, a delete button. notifyDataSetChanged
 * rereads the current skin name and custom skin path from SkinPrefs, recomputes the ThemeState of
 * every non-null item, tells the SkinItemListener, and only then lets BaseAdapter redraw. Each
 * cell stores its list position in view tags. The shared click handlers read that position back to
 * report a thumbnail click to the ThumbClickListener or a delete to the listener. setItems and
 * setEditMode only change fields, so a notifyDataSetChanged call must follow before the grid
 * reflects them.
 */
package com.zaltatro.android.skin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.android.skin.download.ProgressStore;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.ThemeSetEvent;
import com.zaltatro.android.skin.listener.ThumbClickListener;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.utils.ThemeSizeUtils;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class SkinGridAdapter extends BaseAdapter {
    /**
     * Receives delete requests and a callback on each notifyDataSetChanged; it may be null, in
     * which case both are skipped.
     */
    private final SkinItemListener actionListener;
    /**
     * Skin name from SkinPrefs, read at construction and again on each notifyDataSetChanged; it is
     * compared as a file path suffix to decide which item is in use.
     */
    private String currentSkinName;
    private final Context context;
    /**
     * When false, every bound cell keeps its delete button hidden and tagged -1.
     */
    private boolean editMode;
    /**
     * Optional; when null, no item is ever marked DOWNLOADING.
     */
    private final ProgressStore downloadChecker;
    /**
     * Backing rows, indexed by grid position; entries may be null and are then shown as the
     * default item built by SkinThemeHelper.
     */
    private final ArrayList<ThemeItem> items = new ArrayList<>();
    /**
     * Custom skin path from SkinPrefs, refreshed in notifyDataSetChanged; local items must match
     * it to count as in use.
     */
    private String lastSkinKey;
    /**
     * Matched by theme id in updateItemStates to decide whether an otherwise current item needs an
     * update.
     */
    private final ArrayList<ThemeItem> serverItems = new ArrayList<>();
    private ThumbClickListener thumbClickListener;
    private final int thumbHeight;
    private final int thumbWidth;

    /**
     * Shared by every thumbnail; the Integer tag set in getItemView is the item's index in items.
     */
    private final View.OnClickListener thumbClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (SkinGridAdapter.this.thumbClickListener != null) {
                SkinGridAdapter.this.thumbClickListener.onThumbClicked(view, SkinGridAdapter.this.items.get(position), SkinPreviewController.PreviewSource.LOCAL);
            }
        }
    };

    /**
     * The tag stays -1 unless edit mode stored a real position, so the range check drops clicks on
     * a hidden or stale button; the click is traced before the listener handles the removal.
     */
    private final View.OnClickListener deleteClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (SkinGridAdapter.this.actionListener != null && position != -1 && position < SkinGridAdapter.this.items.size()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(SkinGridAdapter.this.context, EasyTraceIds.CLICK_DELETE_SKIN));
                SkinGridAdapter.this.actionListener.onItemDelete(position);
            }
        }
    };

    /**
     * onItemDelete receives an index into items, the same index removeItem expects.
     */
    interface SkinItemListener {
        void onDataChanged();

        void onItemDelete(int position);
    }

    /**
     * Cached child views of one recycled cell, stored as that cell's tag.
     */
    class ViewHolder2 {
        ImageView thumb;
        KGImageView privilegeTag;
        View deleteButton;
        KGCommonCircularImageView selectedTip;
        TextView titleView;
    }

    /**
     * Thumbnail size comes from ThemeSizeUtils as [width, height] and is used both for the layout
     * params of each newly inflated cell and for Glide's override.
     */
    public SkinGridAdapter(Context context, SkinItemListener actionListener, ProgressStore downloadChecker) {
        this.context = context;
        this.downloadChecker = downloadChecker;
        this.actionListener = actionListener;
        this.currentSkinName = SkinPrefs.getSkinName();
        int[] dims = ThemeSizeUtils.getThemeItemSize();
        this.thumbWidth = dims[0];
        this.thumbHeight = dims[1];
    }

    /**
     * Without a ProgressStore, downloads in progress are not detected when states are recomputed.
     */
    public SkinGridAdapter(Context context, SkinItemListener actionListener) {
        this(context, actionListener, (ProgressStore) null);
    }

    @Override // android.widget.BaseAdapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.BaseAdapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Ids are plain positions, so they shift when rows are removed or replaced.
     */
    @Override // android.widget.BaseAdapter
    public long getItemId(int position) {
        return (long) position;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public void setThumbClickListener(ThumbClickListener thumbClickListener2) {
        this.thumbClickListener = thumbClickListener2;
    }

    /**
     * Reuses the ViewHolder2 of convertView when one is given; otherwise it inflates the cell
     * once, sizes the thumbnail and attaches the shared click handlers. Every bind then resets the
     * delete button, privilege tag and selected marker, because a recycled cell still carries the
     * previous item's state.
     */
    private View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.skin_grid_item, parent, false);
            holder = new ViewHolder2();
            holder.thumb = (ImageView) convertView.findViewById(R.id.skin_bg);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
            holder.privilegeTag = (KGImageView) convertView.findViewById(R.id.skin_privilege_tag);
            params.height = this.thumbHeight;
            params.width = this.thumbWidth;
            holder.thumb.setLayoutParams(params);
            holder.thumb.setOnClickListener(this.thumbClickHandler);
            holder.selectedTip = (KGCommonCircularImageView) convertView.findViewById(R.id.selected_bg_tip);
            holder.deleteButton = convertView.findViewById(R.id.kg_skin_change_delete);
            holder.titleView = (TextView) convertView.findViewById(R.id.skin_tx_title);
            holder.deleteButton.setOnClickListener(this.deleteClickHandler);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
            holder.thumb.setContentDescription("");
        }
        ThemeItem item = this.items.get(position);
        // Null entries fall back to a default item; this cast needs the adapter's Context to be an
        // AbsBaseActivity.
        if (item == null) {
            item = new SkinThemeHelper((AbsBaseActivity) this.context).createDefaultItem();
        }
        holder.deleteButton.setVisibility(View.GONE);
        holder.thumb.setTag(position);
        // -1 marks the delete button as inactive until updateDeleteButton stores a real position.
        holder.deleteButton.setTag(-1);
        if (item.isDefaultType()) {
            holder.thumb.setImageResource(R.drawable.custom_bg_default);
            // Binding itself marks the default item USING whenever the stored skin name is
            // "defalut_skin".
            if (this.currentSkinName.equals("defalut_skin")) {
                item.setState(ThemeState.USING);
            }
        } else if (item.isAddEntry()) {
            holder.thumb.setImageResource(R.drawable.kg_skin_add_btn);
        } else {
            // Clears any value held under the comm_volley_view_tag key, then Glide loads the
            // item's thumbnail at the fixed cell size and falls back to kg_skin_thumb_default on
            // error.
            holder.thumb.setTag(R.id.comm_volley_view_tag, null);
            Glide.with(this.context).load(item.getThumb()).override(this.thumbWidth, this.thumbHeight).error(R.drawable.kg_skin_thumb_default).into(holder.thumb);
            // Only these downloaded themes can get a delete button; the default and add entries
            // never do.
            updateDeleteButton(position, holder, item);
        }
        if (position >= 0 && position < this.items.size()) {
            holder.titleView.setText(item.getThemeTitle());
        }
        holder.selectedTip.setVisibility(isUsingSkin(position) ? View.VISIBLE:View.GONE);
        // The first matching privilege check picks the tag drawable; a privilege of zero or less,
        // or a positive one that matches none of the checks, hides the tag.
        if (item.getPrivilege() > 0) {
            if (item.isPrivilegeFree()) {
                holder.privilegeTag.setImageResource(R.drawable.skin_privilege_vip);
                holder.privilegeTag.setVisibility(View.VISIBLE);
            } else if (item.isPrivilegeVip()) {
                holder.privilegeTag.setImageResource(R.drawable.skin_privilege_music_package);
                holder.privilegeTag.setVisibility(View.VISIBLE);
            } else if (item.isPrivilegeExtra()) {
                holder.privilegeTag.setImageResource(R.drawable.skin_privilege_pay_album);
                holder.privilegeTag.setVisibility(View.VISIBLE);
            } else {
                holder.privilegeTag.setVisibility(View.GONE);
            }
        } else {
            holder.privilegeTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Outside edit mode the button stays as getItemView left it: hidden, with tag -1.
     */
    private void updateDeleteButton(int position, ViewHolder2 holder2, ThemeItem item) {
        if (this.editMode) {
            holder2.deleteButton.setVisibility(View.VISIBLE);
            holder2.deleteButton.setTag(position);
        }
    }

    /**
     * States must be recomputed before super notifies observers; otherwise the redraw would show
     * the previous in-use and update markers.
     */
    @Override
    public void notifyDataSetChanged() {
        this.currentSkinName = SkinPrefs.getSkinName();
        this.lastSkinKey = SkinPrefs.getCustomSkinPath();
        updateItemStates();
        if (this.actionListener != null) {
            this.actionListener.onDataChanged();
        }
        super.notifyDataSetChanged();
    }

    // Recomputes each item's state from the current skin, downloads and local files.
    private void updateItemStates() {
        // Null entries are skipped. A local item is USING only when its file path ends with the
        // current skin name and its backup dir path equals lastSkinKey; otherwise it is USE. Any
        // other item is DOWNLOADING while the ProgressStore holds its path. If it is the default
        // item or its file exists, a version check picks USE or UPDATE instead. An item with no
        // file that is not the default keeps its earlier state.
        Iterator<ThemeItem> it = this.items.iterator();
        while (it.hasNext()) {
            ThemeItem item = it.next();
            if (item != null) {
                String path = item.getThemeFilePath();
                if (item.isLocalType()) {
                    if (!path.endsWith(this.currentSkinName) || !item.getBackupDirPath().equals(this.lastSkinKey)) {
                        item.setState(ThemeState.USE);
                    } else {
                        item.setState(ThemeState.USING);
                    }
                } else if (this.downloadChecker == null || TextUtils.isEmpty(path) || !this.downloadChecker.contains(path)) {
                    if (item.isDefaultType() || (!TextUtils.isEmpty(path) && FileUtils.isExist(path))) {
                        // Equal or higher still yields UPDATE if a server item with the same id
                        // compares as MIN_LOWER against it, and the last matching server item
                        // decides. Lower results force UPDATE, and any other status leaves the
                        // state unchanged.
                        String versionStatus = SkinVerChecker.getInstance().compareWithCurrent(item.getSkinVersion());
                        switch (versionStatus) {
                            case "MAX_HIGHER":
                            case "MIN_HIGHER":
                            case "EQUAL":
                                String minVer = null;
                                Iterator<ThemeItem> it2 = this.serverItems.iterator();
                                while (it2.hasNext()) {
                                    ThemeItem serverItem = it2.next();
                                    if (serverItem.getThemeId() == item.getThemeId()) {
                                        minVer = SkinVerChecker.getInstance().compareVersions(serverItem.getSkinVersion(), item.getSkinVersion());
                                    }
                                }
                                if (minVer == null || !"MIN_LOWER".equals(minVer)) {
                                    item.setState(ThemeState.USE);
                                } else {
                                    item.setState(ThemeState.UPDATE);
                                }
                                break;
                            case "MAX_LOWER":
                            case "MIN_LOWER":
                                item.setState(ThemeState.UPDATE);
                                break;
                            default:
                                break;
                        }
                        // Runs after the version check, so an item that both needs an update and
                        // is in use becomes UPDATE_USING rather than plain USING.
                        if (item.getThemeFilePath().endsWith(this.currentSkinName)) {
                            if (item.getState() == ThemeState.UPDATE) {
                                item.setState(ThemeState.UPDATE_USING);
                            } else {
                                item.setState(ThemeState.USING);
                            }
                        }
                    }
                } else {
                    item.setState(ThemeState.DOWNLOADING);
                }
            }
        }
    }

    /**
     * Replaces the rows without notifying; states stay stale until notifyDataSetChanged is called.
     */
    public void setItems(ArrayList<ThemeItem> servers) {
        this.items.clear();
        this.items.addAll(servers);
    }

    /**
     * An index at or past the end is ignored. Otherwise the item's backup directory is deleted
     * before the row is dropped, then states are recomputed and a ThemeSetEvent is posted on the
     * default EventBus.
     */
    public void removeItem(int index) {
        if (index >= this.items.size()) {
            return;
        }
        FileUtils.deleteFile(this.items.get(index).getBackupDirPath());
        this.items.remove(index);
        notifyDataSetChanged();
        EventBus.getDefault().post(new ThemeSetEvent());
    }

    /**
     * Takes effect on the next bind; visible cells redraw only after notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode2) {
        this.editMode = editMode2;
    }

    /**
     * Positions at or past the end return false, and null entries are judged as the default item.
     * A local item also needs a non-empty lastSkinKey that its backup dir path ends with. For
     * example, a path ending in the skin name but with a different backup dir is not marked
     * selected.
     */
    public boolean isUsingSkin(int position) {
        if (position >= this.items.size()) {
            return false;
        }
        ThemeItem item = this.items.get(position);
        if (item == null) {
            item = new SkinThemeHelper((AbsBaseActivity) this.context).createDefaultItem();
        }
        boolean fileMatch = item.getThemeFilePath().endsWith(this.currentSkinName);
        return item.isLocalType() ? fileMatch && !TextUtils.isEmpty(this.lastSkinKey) && item.getBackupDirPath().endsWith(this.lastSkinKey) : fileMatch;
    }
}
