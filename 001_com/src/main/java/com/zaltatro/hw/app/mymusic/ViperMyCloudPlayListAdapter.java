/*
 * Adapts a list of cloud playlists to rows showing name, cover, song counts, a download-state icon
 * and an inline grid menu that expands under the row. One Menu and one MenuAdapter2 serve every
 * row: toggleItemMenu records the selected row, updateMenu refills the menu for that playlist,
 * QuickMenuHelper animates the expand or collapse, and the list is redrawn. A tap on a grid item
 * closes the menu and passes the MenuItem with the selected row position to the
 * MenuItemActionListener. setData and removePlaylist recompute the first created and first
 * collected playlist after any leading header rows, while updateCover and updatePlaylistName patch
 * entries in place.
 */
package com.zaltatro.hw.app.mymusic;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mymusic.playlist.PlaylistTraceReporter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.hw.app.fragment.ViperMainFragment;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ViperMyCloudPlayListAdapter extends AbstractKGAdapter<Playlist> implements AdapterView.OnItemClickListener {
    private String source;
    private DelegateFragment fragment;
    private Context context;
    private Menu menu;
    private MenuAdapter2 menuAdapter;
    private MenuItemActionListener actionListener;
    private LayoutInflater inflater;
    /**
     * menuOpen and selectedPosition together describe the inline menu; -1 means no row has been
     * picked, and hideMenu leaves selectedPosition set so dispatchMenuItem can still report the
     * row.
     */
    private boolean menuOpen = false;
    private int selectedPosition = -1;

    private int listType;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaylistType {
    }

    /**
     * getView writes the row position into the toggle button's tag on every bind, so a recycled
     * button reports the row it currently shows.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.local_play_list_number);
            toggleItemMenu(position);
        }
    };

    private int pendingPosition = 0;
    private PlaylistMenuListener menuListener;

    private String importPlaylistName;

    /**
     * Filled by updateTopPlaylists with the first created and the first collected playlist; both
     * become null when the list is empty.
     */
    private Playlist customPlaylist = null;
    private Playlist collectedPlaylist = null;

    public interface PlaylistMenuListener {
    }

    public ViperMyCloudPlayListAdapter(DelegateFragment fragment, ArrayList<Playlist> data,
                                       int listType,
                                       MenuItemActionListener actionListener, String source) {
        super(data);
        context = fragment.getActivity();
        this.fragment = fragment;
        inflater = fragment.getLayoutInflater(null);
        this.actionListener = actionListener;
        this.listType = listType;
        // One menu and adapter are shared by all rows; with no selection (-1) updateMenu leaves
        // the menu empty.
        menu = DisplayUtils.createMenu(context);
        menuAdapter = new MenuAdapter2(context, menu);
        this.source = source;

        // Resolved once so row binding and menu building can compare playlist names against the
        // imported-playlist name.
        importPlaylistName = context.getResources().getString(
                R.string.viper_import_playlist_string);

        updateMenu();
    }

    private void updateMenu() {
        menu.clear();
        // Guards the selected index against a list that no longer reaches that position.
        if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
            Playlist current = dataList.get(selectedPosition);
            DelegateFragment tmp = fragment;
            // The refresh runs before getUserId() is read below for the rename or edit label, and
            // only when hosted by ViperMainFragment.
            if (tmp != null && tmp instanceof ViperMainFragment) {
                UserVipHelper.refresh();
            }

            // An empty playlist still lists download, but disabled, so onItemClick ignores a tap
            // on it.
            boolean emptyList = isEmptyPlaylist(current);

            // 下载
            menu.add(Menu.NONE, R.id.pop_rightmenu_download, 0, R.string.pop_rightmenu_download)
                    .setIcon(R.drawable.audio_list_item_rightmenu_down)
                    .setEnabled(!emptyList);
            // 收藏的歌单，或“我喜欢”“默认收藏”以外的歌单
            if (current.getMediaType() == 1
                    || !("我喜欢".equals(current.getName()) || "默认收藏".equals(current.getName()))) {
                // Examples: a collected playlist (media type 1) gets download and delete; a
                // created playlist (media type 0) whose name is neither built-in name gets
                // download, rename or edit, and delete. The rename label is used when getUserId()
                // returns 0, the edit label otherwise.
                if (current.getMediaType() == 0) {//创建的歌单
                    menu.add(Menu.NONE, R.id.pop_rightmenu_rename, 0, UserVipHelper.getUserId() == 0 ? R.string.pop_rightmenu_rename : R.string.pop_rightmenu_edit)
                            .setIcon(R.drawable.audio_list_item_rightmenu_rename);
                }
                menu.add(Menu.NONE, R.id.pop_rightmenu_delete, 0, R.string.pop_rightmenu_delete)
                        .setIcon(R.drawable.audio_list_item_rightmenu_delete);
            }

            // 我喜欢/默认收藏/导入其他app歌单 不能删除
            if ("我喜欢".equals(current.getName()) || "默认收藏".equals(current.getName()) || importPlaylistName.equals(current.getName())) {
                // Rows with either built-in name or the imported-playlist name get a delete entry
                // that is shown disabled.
                menu.add(Menu.NONE, R.id.pop_rightmenu_delete, 0, R.string.pop_rightmenu_delete)
                        .setIcon(R.drawable.audio_list_item_rightmenu_delete)
                        .setEnabled(false);
            }
        }
        // Notified even when the menu was only cleared, so the grids reflect the current entries.
        menuAdapter.notifyDataSetChanged();
    }

    private boolean isEmptyPlaylist(Playlist current) {
        if (current == null) {
            // A null playlist counts as non-empty; a track count of zero or below counts as empty.
            return false;
        }
        boolean emptyList = current.getTrackCount() <= 0;
        return emptyList;
    }

    @Override
    public Playlist getItem(int position) {
        return getPlaylist(position);
    }

    /**
     * Clamps instead of failing: with five entries, position -5 reads entry 0 and position 7 reads
     * entry 4.
     */
    public Playlist getPlaylist(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getDataList().size()) {
            position = getDataList().size() - 1;
        }
        return (Playlist) super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Because of the clamping, an out-of-range position reports the id of the nearest end
        // entry; -1 comes only from a null entry.
        if (null == getPlaylist(position)) {
            return -1;
        } else {
            return getPlaylist(position).getPlaylistId();
        }
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    public void setPendingPosition(int pos) {
        pendingPosition = pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLog.d("ViperMyCloudPlayListAdapter", "getView");
        ViewHolder2 holder;
        Playlist item = getPlaylist(position);
        // A view without a holder tag is inflated fresh, and only then are the click listeners and
        // the shared menu adapter attached.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.viper_playlist_list_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.playlist_icon);
            holder.pixImage = (ImageView) convertView.findViewById(R.id.playlist_pix_image);
            holder.listName = (TextView) convertView.findViewById(R.id.playlist_listname);
            holder.byName = (TextView) convertView.findViewById(R.id.playlist_by_name);
            holder.numberText = (TextView) convertView.findViewById(R.id.playlist_number);
            holder.toggleMenuButton = (ImageView) convertView.findViewById(R.id.btn_toggle_menu);
            holder.toggleMenuButton.setOnClickListener(menuClickListener);
            holder.menuGrid = (GridView) convertView.findViewById(R.id.list_menu_gridview);
            holder.itemLayout = convertView.findViewById(R.id.kg_groud_item_layout);
            holder.playLikeIcon = (ImageView) convertView.findViewById(R.id.playlist_play_like);

            if (menu.size() == 1) {
                holder.menuGrid.setNumColumns(1);
            }
            holder.menuGrid.setAdapter(menuAdapter);
            holder.menuGrid.setOnItemClickListener(this);
            // The column count follows the menu size and is reapplied to recycled views, since the
            // menu is rebuilt on each selection.
            holder.menuGrid.setNumColumns(menu.size());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
            holder.menuGrid.setNumColumns(menu.size());
        }

        holder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getRightMenuBgColor());

        holder.icon.clearAnimation();
        holder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getRightMenuBgColor());
        holder.icon.clearAnimation();

        // The state icon is hidden first and shown only for edit mode 1 with cloud id 2 (rotating
        // downloading icon) or 3 (waiting icon), so a recycled row drops an earlier icon.
        holder.icon.setVisibility(View.GONE);

        if (item.getEditMode() == 1) {
            if (item.getCloudId() == 1) {
                if (listType == 1) {
                    holder.icon.setVisibility(View.GONE);
                }
            } else if (item.getCloudId() == 2) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(R.drawable.ico_downloading_small);
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.downloading_music_rotate);
                operatingAnim.setInterpolator(new LinearInterpolator());
                holder.icon.startAnimation(operatingAnim);
            } else if (item.getCloudId() == 3) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(R.drawable.ico_fav_list_download_wait);
            }
        }

        holder.listName.setText(item.getName());
        // getSource() is weighed against the track count: source 10 of 10 takes the first caption,
        // 3 of 10 the second, while 0, or 12 of 10, falls to the plain song count.
        if (item.getSource() == item.getTrackCount() && item.getSource() != 0) {
            holder.numberText.setText(item.getSource() + "首，全部已下载");
        } else if (item.getSource() > 0 && item.getSource() <= item.getTrackCount()) {
            holder.numberText.setText(context.getResources().getString(R.string.numofsongs, item.getTrackCount()) + "，" + item.getSource() + "首已下载");
        } else {
            holder.numberText.setText(context.getResources().getString(R.string.numofsongs,
                    item.getTrackCount()));
        }
        // Refreshed on every bind so menuClickListener reads this row's position.
        holder.toggleMenuButton.setTag(R.id.local_play_list_number, position);

        String resolvedIconUrl;
        String resolvedImgUrl;

        resolvedImgUrl = item.getIconUrl(76);
        // Each special playlist name (favourites, default collection, imported) gets its own
        // badge; other rows hide it because views are recycled.
        if (context.getString(R.string.kg_navigation_my_fav).equals(item.getName())) {
            holder.playLikeIcon.setVisibility(View.VISIBLE);
            holder.playLikeIcon.setImageResource(R.drawable.playlist_fav_like_icon);
        } else if (context.getString(R.string.kg_my_cloud_playlist_default_list).equals(
                item.getName())) {
            holder.playLikeIcon.setVisibility(View.VISIBLE);
            holder.playLikeIcon.setImageResource(R.drawable.playlist_default_collect_icon);
        } else if (importPlaylistName.equals(item.getName())) {
            holder.playLikeIcon.setVisibility(View.VISIBLE);
            holder.playLikeIcon.setImageResource(R.drawable.playlist_import_other_app_playlist_icon);
        } else {
            holder.playLikeIcon.setVisibility(View.GONE);
        }

        // List type 1 loads the 76-size icon URL as given; the favourites row always keeps the
        // default cover.
        if (item.getListType() == 1) {
            if (!TextUtils.isEmpty(resolvedImgUrl)
                    && !context.getString(R.string.kg_navigation_my_fav).equals(item.getName())) {
                Glide.with(fragment).load(resolvedImgUrl)
                        .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                        .fitCenter().into(holder.pixImage);
            } else {
                holder.pixImage.setImageResource(R.drawable.viper_special_default_bg2);
            }
        } else {
            if (!TextUtils.isEmpty(resolvedImgUrl)
                    && !context.getString(R.string.kg_navigation_my_fav).equals(item.getName())) {
                // Otherwise the URL template's {size} becomes 93 for addresses containing
                // soft/collection and 150 for the rest.
                if (item.getIconUrl(0).contains("soft/collection")) {
                    resolvedIconUrl = item.getIconUrl(-1).replace("{size}", "93");
                } else {
                    resolvedIconUrl = item.getIconUrl(-1).replace("{size}", "150");
                }
                // The resolved URL is kept on the image view's tag.
                holder.pixImage.setTag(resolvedIconUrl);

                Glide.with(fragment).load(resolvedIconUrl)
                        .placeholder(R.drawable.viper_special_default_bg2).error(R.drawable.viper_special_default_bg2)
                        .fitCenter().into(holder.pixImage);
            } else {
                // An empty path still goes through Glide with the default cover as placeholder and
                // error image, rather than setting the resource directly as the list-type-1 branch
                // does.
                Glide.with(fragment).load("").placeholder(R.drawable.viper_special_default_bg2)
                        .error(R.drawable.viper_special_default_bg2)
                        .fitCenter().into(holder.pixImage);
            }

        }

        holder.byName.setVisibility(View.GONE);

        // Visibility is set only for positions QuickMenuHelper does not report as expanded; such
        // positions keep the state the helper left them in.
        if (selectedPosition == position && menuOpen) {// 打开菜单
            if (!QuickMenuHelper.isPositionExpanded(position)) {
                holder.menuGrid.setVisibility(View.VISIBLE);
            }
        } else {// 关闭菜单
            if (!QuickMenuHelper.isPositionExpanded(position)) {
                holder.menuGrid.setVisibility(View.GONE);
            }
        }

        // 导入的歌单使用默认封面，隐藏歌曲数量和菜单按钮
        if (importPlaylistName.equals(item.getName())) {
            // Runs after the cover and caption code, so it overrides the cover loaded above with
            // the default image and hides the count and menu button for the imported playlist.
            holder.pixImage.setImageResource(R.drawable.viper_special_default_bg2);
            holder.listName.setText(item.getName());
            holder.numberText.setVisibility(View.GONE);
            holder.toggleMenuButton.setVisibility(View.GONE);
        } else {
            // Restored for every other row, since a recycled view may come from the imported row.
            holder.numberText.setVisibility(View.VISIBLE);
            holder.toggleMenuButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Missing or disabled entries, such as download on an empty playlist, do nothing and leave
        // the menu open.
        MenuItem item = (MenuItem) menuAdapter.getItem(position);
        if (item == null || !item.isEnabled()) {
            return;
        }
        // The menu closes before dispatch; selectedPosition is kept, so the listener gets the row
        // the menu belonged to.
        hideMenu();

        dispatchMenuItem(item, view);

    }

    private void dispatchMenuItem(MenuItem item, View view) {
        if (actionListener != null) {
            actionListener.onMenuItemClick(item, selectedPosition, view);
        }

    }

    public void toggleItemMenu(int position) {
        // Trace: with the menu open on row 2, tapping row 2 closes it (prev 2, toggle -1); tapping
        // row 4 instead keeps it open and moves it (prev 2, toggle 4). prev stays -1 when nothing
        // was open.
        int prevSelectedPosition = -1;
        if (menuOpen) {
            prevSelectedPosition = selectedPosition;
        }
        if (selectedPosition == position) {
            menuOpen = !menuOpen;
        } else {
            menuOpen = true;
        }
        selectedPosition = position;

        updateMenu();

        int toggleItem = -1;
        if (menuOpen) {
            toggleItem = selectedPosition;
        }
        // Without a fragment neither the animation nor the redraw runs, though the menu state has
        // changed.
        if (fragment != null) {
            QuickMenuHelper.animateMenuExpand(toggleItem, prevSelectedPosition, fragment.getListDelegate().getListView(), null);
            notifyDataSetChanged();
        }

        // Only opening a menu is reported, and only for a position inside the list.
        if (menuOpen && getDataList() != null && getDataList().size() > position && position >= 0) {
            Playlist playlist = getDataList().get(position);
            if (null != playlist) {
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(playlist.getMediaType(), playlist.getName(), 20);
            }
        }
    }

    public void hideMenu() {
        // The collapse animation runs only if a menu was open; the redraw runs in every case.
        if (menuOpen && selectedPosition >= 0 && fragment != null) {
            QuickMenuHelper.animateMenuExpand(-1, selectedPosition, fragment.getListDelegate().getListView(), null);
        }
        menuOpen = false;
        notifyDataSetChanged();
    }

    public void setMenuListener(PlaylistMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void setData(List<Playlist> data) {
        // New data can shift header rows, so the top playlists are recomputed.
        super.setData(data);

        updateTopPlaylists();
    }

    /** A list type of the PlaylistType values, as given to the constructor; the rows read it. */
    public void setPlaylistType(@PlaylistType int type) {
        listType = type;
    }

    /**
     * Drops a deleted playlist from the rows and closes the row menu, whose position no longer
     * holds it. The top playlists are recomputed; the caller redraws.
     */
    public void removePlaylist(Playlist playlist) {
        // A playlist that is not in the list changes nothing.
        if (dataList.remove(playlist)) {
            menuOpen = false;
            updateTopPlaylists();
        }
    }

    private void updateTopPlaylists() {
        long time = SystemClock.elapsedRealtime();
        if ((dataList == null) || (dataList.isEmpty())) {
            customPlaylist = null;
            collectedPlaylist = null;
            return;
        }
        //从头开始找第一个创建的歌单
        int index1 = 0;
        //跳过喜欢的歌曲后开始找第一个收藏的歌单
        int index2 = 0;

        // A leading id of -1 marks a header: created playlists are searched from 1, collected ones
        // from 2, or from 2 plus that header's track count when no id -2 follows; a header with
        // track count 3 gives index 5.
        if (dataList.get(0).getPlaylistId() == -1) {
            index1 = 1;
            if (hasPlaceholderHeader()) {
                index2 = 2;
            } else {
                index2 = 2 + dataList.get(0).getTrackCount();
            }
        }

        // Scans created playlists (media type 0), skipping the two built-in names; reaching a
        // collected playlist first stops without a result.
        for (int i = index1; i < getCount(); i++) {
            Playlist playlist = dataList.get(i);
            if (playlist.getMediaType() == 0) {
                //创建的歌单需要排除“我喜欢”和“默认收藏”
                if (("我喜欢").equals(playlist.getName()) || ("默认收藏").equals(playlist.getName())) {

                } else {
                    customPlaylist = playlist;
                    break;
                }
            } else if (playlist.getMediaType() == 1) {
                break;
            }
        }
        // Takes the first media type 1 entry from index2 onward.
        for (int i = index2; i < getCount(); i++) {
            Playlist playlist = dataList.get(i);
            if (playlist.getMediaType() == 1) {
                collectedPlaylist = playlist;
                break;
            }
        }

        if (DebugLog.isDebug() && DebugLog.logEnabled) {
            DebugLog.d("MyCloudPlayListAdapter", "checkTopPlaylist pay time:" + (SystemClock.elapsedRealtime() - time));
        }
    }

    /**
     * True when the first entry has id -1 and is alone or followed by an entry with id -2.
     */
    private boolean hasPlaceholderHeader() {
        if ((dataList == null) || (dataList.isEmpty())) {
            return false;
        }
        return ((dataList.get(0).getPlaylistId() == -1))
                && ((dataList.size() <= 1) || (dataList.get(1).getPlaylistId() == -2));
    }

    /**
     * Gives the playlist with that id its new cover and redraws the list on the main thread (the
     * cover event arrives on a background thread).
     */
    public void updateCover(final int listId, final String coverUrl) {
        if (dataList == null) return;
        // Posted to the main looper so the list mutation and notifyDataSetChanged happen on the UI
        // thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the list may change between posting and running.
                if (dataList == null) return;
                boolean changed = false;
                for (Playlist playlist : dataList) {
                    if (playlist != null && playlist.getPlaylistId() == listId) {
                        playlist.setIconUrlTemplate(coverUrl);
                        changed = true;
                    }
                }
                if (changed) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void updatePlaylistName(long cId, String name) {
        if (dataList == null) return;

        // Every entry whose id equals cId is renamed; nothing here calls notifyDataSetChanged, so
        // the new name shows on the next redraw.
        for (Playlist playlist : dataList) {
            if (playlist == null) continue;
            // Entries are matched by playlist id against cId, and every match takes the new name.
            if (cId == playlist.getPlaylistId()) {
                playlist.setName(name);
            }
        }
    }

    /**
     * Holds the row's child views, found once at inflation and stored as the row's tag.
     */
    private class ViewHolder2 {
        ImageView icon;
        ImageView pixImage;
        TextView listName;
        TextView byName;
        TextView numberText;
        ImageView toggleMenuButton;
        GridView menuGrid;
        View itemLayout;
        ImageView playLikeIcon;
    }

}
