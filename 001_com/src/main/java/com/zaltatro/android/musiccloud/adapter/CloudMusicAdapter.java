/*
 * Backs a ListView of cloud song entries, drawing each row with a multi-select checkbox, a greyed
 * status label for rows that cannot be picked, and an inline grid of quick-menu actions. Selection
 * lives in selectedPositions and allSelected, while five position lists mark rows as unselectable;
 * all of them hold indices into items, so they must be reset when the list is replaced. The
 * setters and selection methods do not refresh the view, so callers call notifyDataSetChanged
 * afterwards, whereas toggleMenu and closeMenu refresh it themselves. getView reads menuExpanded,
 * expandedPosition and expandedItemId to size and hide each row's menu grid.
 */
package com.zaltatro.android.musiccloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.musiccloud.bean.SongPageBean;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class CloudMusicAdapter extends BaseAdapter {
    private Context context;
    private List<SongPageBean.SongEntry> items = new ArrayList<>();
    private LayoutInflater inflater;
    private RequestManager requestManager;
    private boolean selectMode;
    private boolean allSelected;
    /**
     * Row indices the user has checked, stored as boxed Integers, so removal must go by value (see
     * toggleSelection).
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * This and the four lists below hold row indices that getView greys out and isSelectable
     * rejects; each is only tested with contains, so order and duplicates do not change how a row
     * is drawn.
     */
    private List<Integer> transferredPositions = new ArrayList<>();
    private List<Integer> uploadingPositions = new ArrayList<>();
    private List<Integer> missingPositions = new ArrayList<>();
    private List<Integer> unsupportedPositions = new ArrayList<>();
    private List<Integer> oversizePositions = new ArrayList<>();

    private MenuItemActionListener actionListener;
    private Menu menu;
    private MenuAdapter2 menuAdapter;
    private boolean menuExpanded = false;
    /**
     * Row index of the open menu, or -1; closeMenu leaves it set so the menu click callback can
     * still report the row after the menu has closed.
     */
    private int expandedPosition = -1;
    /**
     * Identifies the row whose menu is open by the entry's getDuration value rather than its
     * index, so getView can find that entry again after rows shift; -1 until a menu is first
     * opened.
     */
    private long expandedItemId = -1;
    /**
     * Height of one row of menu cells, read from a dimension resource; a grid of more than five
     * actions gets twice this height.
     */
    private float itemHeight;

    private ListView listView;

    public CloudMusicAdapter(Context context, ListView listView, List<SongPageBean.SongEntry> items, MenuItemActionListener listener, Menu menu, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listView = listView;
        actionListener = listener;
        this.menu = menu;
        menuAdapter = new MenuAdapter2(this.context);
        this.itemHeight = context.getResources().getDimension(R.dimen.hw_140px_height);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Indices past the end yield null, which getView and toggleMenu check before using the
        // entry; negative indices are not guarded.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @Nullable
    public CharSequence[] getAutofillOptions() {
        // Reports no autofill options for this list.
        return new CharSequence[0];
    }

    public void setItems(List<SongPageBean.SongEntry> items) {
        // Replaces the list reference without copying or refreshing; the position lists still
        // point at the old indices until they are reset.
        this.items = items;
    }

    public List<SongPageBean.SongEntry> getItems() {
        return items;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clearSelection() {
        allSelected = false;
        selectedPositions.clear();
    }

    public List<SongPageBean.SongEntry> getSelectedItems() {
        List<SongPageBean.SongEntry> selectedItems = new ArrayList<>();
        // Walks items in list order, so the result follows row order, not the order rows were
        // checked, and stored positions past the end are skipped; selectedPositions [4, 1] yields
        // entry 1 then entry 4.
        for (int position = 0; position < items.size(); position++) {
            SongPageBean.SongEntry item = items.get(position);
            if (selectedPositions.contains(position)) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void setTransferredPositions(List<Integer> transferredPositions) {
        this.transferredPositions = transferredPositions;
    }

    public List<Integer> getTransferredPositions() {
        return transferredPositions;
    }

    public List<Integer> getUploadingPositions() {
        return uploadingPositions;
    }

    public void setUploadingPositions(List<Integer> uploadingPositions) {
        this.uploadingPositions = uploadingPositions;
    }

    public List<Integer> getMissingPositions() {
        return missingPositions;
    }

    public List<Integer> getUnsupportedPositions() {
        return unsupportedPositions;
    }

    public void setUnsupportedPositions(List<Integer> unsupportedPositions) {
        this.unsupportedPositions = unsupportedPositions;
    }

    public List<Integer> getOversizePositions() {
        return oversizePositions;
    }

    public void setOversizePositions(List<Integer> oversizePositions) {
        this.oversizePositions = oversizePositions;
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // Boxing the value makes List.remove drop the matching element; remove(int) would
            // instead remove by index and could throw.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
        // Marks all-selected when checked rows plus every unselectable row add up to the item
        // count: with 10 items, 3 transferred and 7 checked, 3 + 7 = 10, so allSelected becomes
        // true. List sizes are summed as they are, so an index held in two lists counts twice.
        if (selectedPositions.size() + transferredPositions.size() + uploadingPositions.size() + missingPositions.size() + unsupportedPositions.size() + oversizePositions.size() == items.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    public void toggleSelectAll() {
        // The selection is rebuilt from scratch: toggling off leaves it empty, toggling on fills
        // it with every selectable index. With 5 items and index 2 uploading, turning it on
        // selects 0, 1, 3 and 4.
        selectedPositions.clear();
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
            for (int position = 0; position < getItems().size(); position++) {
                if (isSelectable(position)) {
                    selectedPositions.add(position);
                }
            }
        }
    }

    /**
     * A row is selectable only if it appears in none of the five status lists.
     */
    public boolean isSelectable(int index) {
        return !(transferredPositions.contains(index) || uploadingPositions.contains(index) || missingPositions.contains(index)
                || unsupportedPositions.contains(index) || oversizePositions.contains(index));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        View view;

        // View holder pattern: child views are looked up once when a row is inflated and cached in
        // its tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new FileViewHolder();
            view = inflater.inflate(R.layout.baidu_disk_file_list_item, null);
            holder.nameView = (TextView) view.findViewById(androidx.media.R.id.title);
            holder.sizeView = (TextView) view.findViewById(R.id.size_view);
            holder.iconView = (ImageView) view.findViewById(androidx.media.R.id.icon);
            holder.toggleMenuView = (ImageView) view.findViewById(R.id.btn_toggle_menu);
            holder.menuGridView = (GridView) view.findViewById(R.id.audio_list_menu_gridview);
            // The menu grid starts hidden; the rest of this method only ever hides it again and
            // never makes it visible.
            holder.menuGridView.setVisibility(View.GONE);
            holder.statusView = (TextView) view.findViewById(R.id.disk_upload_status_text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_check_box);
            holder.arrowView = (ImageView) view.findViewById(R.id.disk_arrow);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
            view = convertView;
        }
        SongPageBean.SongEntry item = (SongPageBean.SongEntry) getItem(position);
        if (item != null) {
            // The row index is stored on the icon and checkbox so code reading these views can map
            // them back to an entry.
            holder.iconView.setTag(position);
            holder.checkBox.setTag(position);
            holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // Entries whose id is 6 get their own look: an arrow, no size or status text, no menu
            // button, and a checkbox that is always enabled.
            if (item.getId() == 6) {
                holder.statusView.setVisibility(View.GONE);
                holder.toggleMenuView.setVisibility(View.GONE);
                holder.nameView.setText(item.getUrl());
                holder.sizeView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.disk_file_list_icon);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);

                holder.checkBox.setEnabled(true);
                // allSelected overrides the stored positions so the box shows checked; otherwise
                // it mirrors selectedPositions.
                if (!allSelected) {
                    if (selectedPositions.contains(position)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    holder.checkBox.setChecked(true);
                }
                applyTextState(holder.nameView, holder.statusView, true);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                boolean isTransferred = transferredPositions.contains(position);
                boolean isUploading = uploadingPositions.contains(position);
                boolean isMissing = missingPositions.contains(position);
                boolean isUnsupported = unsupportedPositions.contains(position);
                boolean isOversize = oversizePositions.contains(position);
                boolean disabled = isTransferred || isUploading || isMissing || isUnsupported || isOversize;

                // Unselectable rows are unchecked and disabled whatever allSelected says, so
                // select-all never shows them checked.
                if (disabled) {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                    String status = "其他";
                    // When a row sits in several lists, the first match in this order wins:
                    // transferred, uploading, missing, unsupported, oversize.
                    if (isTransferred) {
                        status = "已转存";
                    } else if (isUploading) {
                        status = "上传中";
                    } else if (isMissing) {
                        status = "文件不存在";
                    } else if (isUnsupported) {
                        status = "不支持该格式";
                    } else if (isOversize) {
                        // The oversize label depends on the upload limit level preference: any
                        // nonzero level picks the first label, zero picks the second.
                        status = CommonSettingPrefs.getInstance().getUploadLimitLevel() != 0 ? "超过1G" : "超过100M";
                    }
                    holder.iconView.setImageResource(R.drawable.disk_music_file_list_disable_icon);
                    applyTextState(holder.nameView, holder.statusView, false);
                    holder.statusView.setVisibility(View.VISIBLE);
                    // Name width shrinks to 12 ems to leave room for the status text; enabled rows
                    // below get 16.
                    holder.nameView.setMaxEms(12);
                    holder.statusView.setText(status);
                } else {
                    holder.checkBox.setEnabled(true);
                    holder.iconView.setImageResource(R.drawable.disk_music_file_list_icon);
                    applyTextState(holder.nameView, holder.statusView, true);
                    holder.statusView.setVisibility(View.GONE);
                    holder.nameView.setMaxEms(16);
                    if (!allSelected) {
                        if (selectedPositions.contains(position)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    } else {
                        holder.checkBox.setChecked(true);
                    }
                }
                // The menu button is hidden here, but it is still tagged and wired so
                // toggleMenuListener can read the row index.
                holder.toggleMenuView.setVisibility(View.GONE);
                holder.nameView.setText(item.getUrl());
                holder.sizeView.setText(DisplayUtils.formatFileSize(item.getSize()));
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.toggleMenuView.setTag(position);
                holder.toggleMenuView.setOnClickListener(toggleMenuListener);
                holder.menuGridView.setOnItemClickListener(menuItemClickListener);
                // Every row shares one menuAdapter, which toggleMenu fills with the current menu.
                holder.menuGridView.setAdapter(menuAdapter);
                // Matches the open menu by duration, then records this row's current index in
                // expandedPosition so later callbacks use where the entry now sits.
                if (expandedItemId == item.getDuration() && menuExpanded) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.menuGridView.getLayoutParams();
                    expandedPosition = position;
                    // More than five actions wrap into five columns over two rows: 7 actions give
                    // 5 columns at twice itemHeight, while 3 actions give 3 columns at one
                    // itemHeight.
                    if (menu.size() > 5) {
                        holder.menuGridView.setNumColumns(5);
                        layoutParams.height = (int) (itemHeight * 2);
                    } else {
                        holder.menuGridView.setNumColumns(menu.size());
                        layoutParams.height = (int) itemHeight;
                    }
                    holder.menuGridView.setLayoutParams(layoutParams);
                    // Whether the grid stays visible follows QuickMenuHelper's record of expanded
                    // positions; this method only hides it.
                    if (!QuickMenuHelper.isPositionExpanded(position)) {
                        holder.menuGridView.setVisibility(View.GONE);
                    }
                } else {
                    if (!QuickMenuHelper.isPositionExpanded(position)) {
                        holder.menuGridView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Picks skin colours: both texts use the disabled colour when off; when on, the name gets the
     * primary and the status the secondary text colour.
     */
    private void applyTextState(TextView name, TextView status, boolean enable) {
        if (!enable) {
            name.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            status.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            name.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
            status.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        }
    }

    class FileViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        ImageView toggleMenuView;
        GridView menuGridView;
        TextView statusView;
        CheckBox checkBox;
        ImageView arrowView;
    }

    private View.OnClickListener toggleMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.debug("aaaaaa", "aaaaaa");
            // Clicks do nothing when there are no actions or the view carries no row tag.
            if (menu == null || menu.size() < 1) {
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            // A tag that is not an Integer raises a ClassCastException here, which is logged
            // instead of crashing the list.
            try {
                Integer position = (Integer) v.getTag();
                toggleMenu(position);
            } catch (Exception e) {
                DebugLog.error("test", "下载管理适配器出现异常---" + e.getMessage());
            }
        }
    };

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (actionListener == null || menuAdapter == null) {
                return;
            }
            // The menu item is read before closing so the callback can still use it once the close
            // animation ends.
            final MenuItem menuItem = (MenuItem) menuAdapter.getItem(position);
            // The action fires only when the close animation ends, with the row from
            // expandedPosition; if no menu is open, closeMenu never passes the listener on and the
            // action is not reported.
            closeMenu(new QuickMenuHelper.MenuAnimationListener() {

                @Override
                public void onMenuAnimationEnd(Animation animation) {
                    if (actionListener != null) {
                        actionListener.onMenuItemClick(menuItem, expandedPosition, view);
                    }
                }

                @Override
                public int getMenuId() {
                    return menuItem.getItemId();
                }
            });
        }
    };

    public void toggleMenu(int position) {
        // The previously open row is captured before any state changes so QuickMenuHelper can
        // collapse it while opening the new one.
        int oldExpandedPosition = menuExpanded ? expandedPosition : -1;
        if (menu == null || menu.size() < 1 || menuAdapter == null) {
            return;
        }
        // Refreshes the shared grid adapter with the current actions before rows are redrawn.
        menuAdapter.setMenu(menu);

        if (getItem(position) == null) {
            return;
        }
        SongPageBean.SongEntry item = (SongPageBean.SongEntry) getItem(position);
        // Tapping the same entry again flips its menu; tapping a different entry always opens it
        // there, which closes the old one because only one id is tracked.
        if (expandedItemId == item.getDuration()) {
            menuExpanded = !menuExpanded;
        } else {
            menuExpanded = true;
        }
        expandedPosition = position;
        expandedItemId = item.getDuration();
        // Only a two-row grid has its height set through QuickMenuHelper; single-row grids rely on
        // the layout params getView applies.
        if (menu.size() > 5) {
            QuickMenuHelper.setMenuHeight(menuExpanded ? expandedPosition : -1, oldExpandedPosition, listView, itemHeight * 2);
        }
        notifyDataSetChanged();
    }

    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener) {
        // The animation runs only when a menu is open at a valid row; the flag is cleared and the
        // list redrawn either way.
        if (menuExpanded && expandedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1, expandedPosition, listView, listener);
        }
        menuExpanded = false;
        notifyDataSetChanged();
    }
}
