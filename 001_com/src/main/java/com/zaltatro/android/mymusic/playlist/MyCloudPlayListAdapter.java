/*
 * Binds a mixed list of group headers and playlists to recycler rows, and gives each playlist row
 * an inline action menu drawn as a grid. Rows whose playlist id is -1 or -2 render as headers for
 * the self-created and collected groups; every other row renders as a playlist row. All rows share
 * one Menu and one MenuAdapter, which rebuildMenu refills for the selected row each time
 * selectItem runs. A menu tap first closes the menu and then reports the chosen item with the
 * selected row's position to the callback. updateData filters the list by a type whose bits also
 * set which groups are shown as expanded, and each list replacement recomputes the first created
 * and first collected playlist.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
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

import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.hw.app.mymusic.ViperMyClouldAlbumListFragment;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MyCloudPlayListAdapter extends AbstractKGRecyclerAdapter<Playlist> implements AdapterView.OnItemClickListener {
    /**
     * View types returned by getItemViewType; onCreateViewHolder maps them to the two holder
     * classes.
     */
    private final int TYPE_GROUP = 1;
    private final int TYPE_ITEM = 2;

    /**
     * menuOpen says whether the row at selectedPosition shows its menu; selectedPosition stays at
     * the last tapped row even after the menu closes, so later menu actions still refer to it.
     */
    private boolean menuOpen = false;
    private int selectedPosition = -1;

    private Context context;
    private LayoutInflater inflater;
    private PlaylistListener listener;
    private int sortMode;
    private Menu menu;
    private String sourceTag;
    private View.OnClickListener groupClickListener;
    private DelegateFragment fragment;
    private float density;
    private MenuAdapter2 menuAdapter;
    private MenuItemActionListener menuCallback;
    /**
     * Set from bits of the display flags; only the header arrows read them: down when expanded, up
     * otherwise.
     */
    private boolean createdExpanded;
    private boolean favExpanded;

    public interface PlaylistListener {}

    @Override
    public Playlist getItem(int position) {
        return getPlaylist(position);
    }

    /**
     * The menu and its adapter are created before rebuildMenu runs, since rebuildMenu clears and
     * fills them; with no selection yet it leaves the menu empty.
     */
    public MyCloudPlayListAdapter(DelegateFragment fragment, ArrayList<Playlist> data,
                                  int sortMode, MenuItemActionListener menuCallback,
                                  View.OnClickListener groupClickListener, String sourceTag) {
        super(data);
        context = fragment.getActivity();
        this.fragment = fragment;
        this.groupClickListener = groupClickListener;
        this.inflater = fragment.getLayoutInflater(null);
        this.menuCallback = menuCallback;
        this.sortMode = sortMode;
        this.menu = DisplayUtils.createMenu(context);
        this.menuAdapter = new MenuAdapter2(context, menu);
        this.sourceTag = sourceTag;
        rebuildMenu();
        // Two dip converted to pixels with the display metrics of the fragment's resources.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, fragment.getResources().getDisplayMetrics());
    }

    /**
     * Fills the shared menu for the selected row; the position is checked against the list size
     * because the list may have shrunk since the row was tapped.
     */
    private void rebuildMenu() {
        menu.clear();

        if (selectedPosition != -1 && selectedPosition < dataList.size()) {
            Playlist playlist = dataList.get(selectedPosition);
            // Download is shown for every selected playlist but is disabled when its track count
            // is zero or less.
            menu.add(0, R.id.pop_rightmenu_download, 0, R.string.pop_rightmenu_download).setIcon(
                    R.drawable.audio_list_item_rightmenu_down).setEnabled(!isEmptyPlaylist(playlist));
            // Delete, and rename for media type 0, are added for media type 1 or for any name
            // other than the two fixed names compared here.
            if (playlist.getMediaType() == 1 || (!"我喜欢".equals(playlist.getName()) && !"默认收藏".equals(playlist.getName()))) {
                if (playlist.getMediaType() == 0) {
                    // The label reads rename when the login user id is 0 and edit otherwise.
                    menu.add(0, R.id.pop_rightmenu_rename, 0,
                            UserVipHelper.getLoginUserId() == 0 ? R.string.pop_rightmenu_rename : R.string.pop_rightmenu_edit)
                            .setIcon(R.drawable.audio_list_item_rightmenu_rename);
                }
                menu.add(0, R.id.pop_rightmenu_delete, 0, R.string.pop_rightmenu_delete).setIcon(
                        R.drawable.audio_list_item_rightmenu_delete);
            }
            // A playlist with one of the two fixed names also gets a delete entry, added disabled,
            // so onItemClick ignores a tap on it.
            if ("我喜欢".equals(playlist.getName()) || "默认收藏".equals(playlist.getName())) {
                menu.add(0, R.id.pop_rightmenu_delete, 0, R.string.pop_rightmenu_delete).setIcon(
                        R.drawable.audio_list_item_rightmenu_delete).setEnabled(false);
            }
        }

        // Every menu grid shares menuAdapter, so this one notify refreshes whichever grid is
        // visible.
        menuAdapter.notifyDataSetChanged();
    }

    private boolean isEmptyPlaylist(Playlist model) {
        if (model == null) {
            return false;
        }
        return model.getTrackCount() <= 0;
    }

    /**
     * Negative ids -1 and -2 mark the two group headers; every other id, including other negative
     * values, is drawn as a playlist row.
     */
    @Override
    public int getItemViewType(int position) {
        Playlist playlist = getPlaylist(position);
        if (playlist.getPlaylistId() == -1 || playlist.getPlaylistId() == -2) {
            return TYPE_GROUP;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            View convertView = inflater.inflate(R.layout.kg_playlist_group_item, parent, false);
            return new GroupViewHolder(convertView);
        } else if (viewType == TYPE_ITEM) {
            View convertView = inflater.inflate(R.layout.kg_playlist_list_item, parent, false);
            return new PlaylistViewHolder(convertView);
        }
        // An unknown view type yields null, and onBindViewHolder skips null holders.
        return null;
    }

    @Override
    public void onBindViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) holder.bind(getPlaylist(position), position);
    }

    /**
     * Clamps the position into the list, so a stale position past the end returns the last row:
     * position 10 in a four-row list yields row 3.
     */
    public Playlist getPlaylist(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getDataList().size()) {
            position = getDataList().size() - 1;
        }
        return (Playlist) super.getItem(position);
    }

    /**
     * The playlist id serves as the row id, so the headers report -1 and -2.
     */
    @Override
    public long getItemId(int position) {
        if (getPlaylist(position) != null) {
            return getPlaylist(position).getPlaylistId();
        }
        return -1;
    }

    /**
     * Handles taps on the menu grid, so position indexes the menu adapter, not the list; disabled
     * entries do nothing, and the menu closes before the action runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = (MenuItem) menuAdapter.getItem(position);
        if (item != null && item.isEnabled()) {
            closeMenu();
            dispatchMenuItem(item, view);
        }
    }

    /**
     * Passes the list row the menu belongs to, not the grid position of the tapped entry.
     */
    private void dispatchMenuItem(MenuItem item, View view) {
        if (menuCallback != null) {
            menuCallback.onMenuItemClick(item, selectedPosition, view);
        }
    }

    /**
     * A tap on the row that is already selected toggles its menu; a tap on any other row opens
     * that row's menu and moves the selection there.
     */
    public void selectItem(int position) {
        // Remembers the row whose menu was open so it can be collapsed and redrawn. Example: open
        // on 2, tap 5 gives last 2 and opens 5; tapping 5 again gives last 5, and -1 is passed as
        // the row to expand.
        int lastPosition = menuOpen ? selectedPosition : -1;

        if (selectedPosition == position) {
            menuOpen = !menuOpen;
        } else {
            menuOpen = true;
        }
        selectedPosition = position;
        // Rebuilt before the rows are redrawn so the new row's grid picks up the entries for its
        // own playlist.
        rebuildMenu();

        if (fragment != null) {
            QuickMenuHelper.animateMenuExpand(menuOpen ? selectedPosition : -1,
                    lastPosition, fragment.getRecyclerViewDelegate().getRecyclerView(), null);
            refreshItem(selectedPosition, false);
            if (lastPosition >= 0) {
                refreshItem(lastPosition, false);
            }
        }

        // A trace is reported only when a menu opens on a valid row; the album list fragment
        // reports media type 2 in place of the playlist's own type.
        if (menuOpen && getDataList() != null && getDataList().size() > position && position >= 0) {
            Playlist playlist = (Playlist) getDataList().get(position);
            if (playlist != null) {
                if (fragment instanceof ViperMyClouldAlbumListFragment) {
                    PlaylistTraceReporter.getInstance().reportPlaylistTrace(2, playlist.getName(), 20);
                } else {
                    PlaylistTraceReporter.getInstance().reportPlaylistTrace(playlist.getMediaType(), playlist.getName(), 20);
                }
            }
        }
    }

    /**
     * Collapses the open menu at once, without animation, then clears the flag and redraws the
     * selected row; selectedPosition is kept.
     */
    public void closeMenu() {
        if (menuOpen) {
            if (selectedPosition >= 0 && fragment != null) {
                QuickMenuHelper.setMenuExpandedImmediately(-1, selectedPosition, fragment.getRecyclerViewDelegate().getRecyclerView());
            }
        }

        menuOpen = false;
        refreshItem(selectedPosition, false);
    }

    /**
     * Drops a deleted playlist from the rows and closes the row menu, whose position no longer
     * holds it; the caller redraws.
     */
    public void removePlaylist(Playlist playlist) {
        if (dataList != null && dataList.remove(playlist)) {
            menuOpen = false;
        }
    }

    /** The number of playlists in the list, the group headers (negative ids) left out. */
    public int getPlaylistCount() {
        int count = 0;
        if (dataList != null) {
            for (Playlist playlist : dataList) {
                if (playlist != null && playlist.getPlaylistId() >= 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only read in PlaylistViewHolder.bind, so the new value shows on the next bind.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    /**
     * Bit 0x0002 marks the created group as expanded and bit 0x0001 marks the collected group; a
     * value of 3 sets both.
     */
    public void setDisplayFlags(int display) {
        createdExpanded = (display & 0x0002) > 0;
        favExpanded = (display & 0x0001) > 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlaylistType {
    }

    /**
     * The same type value sets the expanded flags and picks the rows kept, so type 2 both expands
     * the created group and keeps only media type 0 playlists.
     */
    public void updateData(ArrayList<Playlist> data, @PlaylistType int type) {
        setDisplayFlags(type);
        data = filterByType(data, type);
        setList(data);
    }

    /**
     * Every list replacement goes through here, so the top playlists are recomputed each time the
     * list changes.
     */
    @Override
    public void setList(List list) {
        super.setList(list);
        updateTopPlaylists();
    }

    private Playlist topCreatedPlaylist = null;
    private Playlist topFavPlaylist = null;

    /**
     * Finds the first self-created playlist other than the two fixed names, and the first
     * collected playlist, starting the scans after the group headers.
     */
    private void updateTopPlaylists() {
        long start = SystemClock.elapsedRealtime();
        if (dataList == null || dataList.isEmpty()) {
            topCreatedPlaylist = null;
            topFavPlaylist = null;
            return;
        }

        int createdIndex = 0;
        int favIndex = 0;
        // -1 marks the header of the self-created group, -2 the header of the collected group
        if (dataList.get(0).getPlaylistId() == -1) {
            if (hasOnlyGroupHeaders()) {
                // With the collected header directly after the created one, the created group is
                // empty and the collected playlists start at row 2.
                createdIndex = 1;
                favIndex = 2;
            } else {
                createdIndex = 1;
                favIndex = dataList.get(0).getTrackCount() + 2;
            }
        } else {
            // Without headers both scans start at row 0.
            createdIndex = 0;
            favIndex = 0;
        }

        // The first media type 1 row ends the search, since the collected section has begun.
        for (int i = createdIndex; i < getItemCount(); i++) {
            Playlist playlist = dataList.get(i);
            if (playlist.getMediaType() == 0 && !"我喜欢".equals(playlist.getName()) && !"默认收藏".equals(playlist.getName())) {
                topCreatedPlaylist = playlist;
                break;
            } else if (playlist.getMediaType() == 1) {
                break;
            }
        }

        for (int i = favIndex; i < getItemCount(); i++) {
            Playlist playlist = dataList.get(i);
            if (playlist.getMediaType() == 1) {
                topFavPlaylist = playlist;
                break;
            }
        }
        if (DebugLog.isDebug() && DebugLog.logEnabled) {
            long used = SystemClock.elapsedRealtime() - start;
            DebugLog.log("MyCloudPlayListAdapter", "checkTopPlaylist pay time:" + used);
        }
    }

    /**
     * True when the list opens with the created header and either holds nothing else or goes
     * straight on to the collected header.
     */
    private boolean hasOnlyGroupHeaders() {
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        return dataList.get(0).getPlaylistId() == -1
                && (dataList.size() <= 1 || dataList.get(1).getPlaylistId() == -2);
    }

    /**
     * Headers (negative ids) are always kept and null entries dropped; type 1 keeps media type 1
     * playlists, type 2 keeps media type 0, type 3 keeps all, and any other type keeps only the
     * headers.
     */
    private ArrayList<Playlist> filterByType(ArrayList<Playlist> data, @PlaylistType int type) {
        ArrayList<Playlist> ret = new ArrayList<>();
        if (data == null) {
            return ret;
        }
        for (int i = 0, len = data.size(); i < len; i++) {
            Playlist playlist = data.get(i);
            if (playlist == null) {
                continue;
            }
            if (playlist.getPlaylistId() >= 0) {
                switch (type) {
                    case 1:
                        if (playlist.getMediaType() == 1) {
                            ret.add(playlist);
                        }
                        break;
                    case 2:
                        if (playlist.getMediaType() == 0) {
                            ret.add(playlist);
                        }
                        break;
                    case 3:
                        ret.add(playlist);
                        break;
                    default:
                        break;
                }
            } else {
                ret.add(playlist);
            }

        }
        return ret;
    }

    /**
     * 仅更新歌单信息（歌单名），列表无变化
     */
    public void updatePlaylistName(long playlistId, String name) {
        // Every row with a matching id is renamed in place; nothing is redrawn here, so the caller
        // must refresh.
        if (dataList != null) {
            for (Playlist playlist : dataList) {
                if (playlist != null && playlistId == playlist.getPlaylistId()) {
                    playlist.setName(name);
                }
            }
        }
    }

    /**
     * Row for one playlist: cover, name, intro, song counts, download state and the inline menu
     * grid.
     */
    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder<Playlist> {

        ImageView icon;
        TextView listName;
        TextView byName;
        TextView numberText;
        ImageView likeIcon;
        ImageView menuToggle;
        GridView menuGrid;
        ImageView pixImage;
        View itemLayout;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            icon = itemView.findViewById(R.id.playlist_icon);
            pixImage = itemView.findViewById(R.id.playlist_pix_image);
            listName = itemView.findViewById(R.id.playlist_listname);
            byName = itemView.findViewById(R.id.playlist_by_name);
            numberText = itemView.findViewById(R.id.playlist_number);
            menuToggle = itemView.findViewById(R.id.btn_toggle_menu);
            menuToggle.setOnClickListener(menuClickListener);
            menuGrid = itemView.findViewById(R.id.list_menu_gridview);
            itemLayout = itemView.findViewById(R.id.kg_groud_item_layout);
            likeIcon = itemView.findViewById(R.id.playlist_play_like);

            int menuCount = menu.size();
            if (menuCount == 1) {
                menuGrid.setNumColumns(1);
            }

            // The grid is bound to the shared menu adapter and its taps go to the adapter's
            // onItemClick.
            menuGrid.setAdapter(menuAdapter);
            menuGrid.setOnItemClickListener(MyCloudPlayListAdapter.this);
            menuGrid.setNumColumns(menu.size());
        }

        @Override
        public void bind(Playlist playlist, int position) {
            // The column count is reset on each bind because the shared menu holds different
            // entries for each selection.
            menuGrid.setNumColumns(menu.size());

            menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getRightMenuBgColor());

            // Holders are recycled, so a rotation left over from an earlier row is stopped first.
            icon.clearAnimation();
            if (playlist.getSource() <= 0) {
                icon.setVisibility(View.GONE);
            }
            // In edit mode 1 the cloud id picks the icon: 2 shows a spinning downloading icon and
            // 3 a waiting icon.
            if (playlist.getEditMode() == 1) {
                if (playlist.getCloudId() == 1) {
                    if (sortMode == 1) {
                        if (playlist.getSource() <= 0) {
                            icon.setVisibility(View.GONE);
                        }
                    }
                } else if (playlist.getCloudId() == 2) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setBackgroundResource(R.drawable.ico_downloading_small);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.downloading_music_rotate);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    icon.startAnimation(rotateAnimation);
                } else if (playlist.getCloudId() == 3) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setBackgroundResource(R.drawable.ico_fav_list_download_wait);
                }
            }

            listName.setText(playlist.getName());

            // Source equal to a nonzero track count shows the all-downloaded text; a source from 1
            // up to the track count shows the total and the source count; anything else shows the
            // total alone. Example: 10 tracks with source 4 takes the middle case.
            if (playlist.getSource() == playlist.getTrackCount() && playlist.getSource() != 0) {
                numberText.setText(playlist.getSource() + "首，全部已下载");
            } else if (playlist.getSource() > 0 && playlist.getSource() <= playlist.getTrackCount()) {
                numberText.setText(context.getResources().getString(R.string.numofsongs, playlist.getTrackCount() + "")
                        + "，" + playlist.getSource() + "首已下载");
            } else {
                numberText.setText(context.getResources().getString(R.string.numofsongs, playlist.getTrackCount() + ""));
            }

            // The bound position is stored on the toggle so menuClickListener can tell which row
            // was tapped.
            menuToggle.setTag(R.id.local_play_list_number, position);

            String icoPath = playlist.getIconUrl(76);
            int defaultSpecialIco;
            if (context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName())) {
                defaultSpecialIco = R.drawable.kg_my_fav_list_default_icon;
            } else {
                defaultSpecialIco = R.drawable.viper_special_default_bg2;
            }
            // Type 1 lists load the size-76 icon, unless the URL is empty or the list carries the
            // favourites name, in which case the default drawable is set directly.
            if (playlist.getListType() == 1) {
                if (!(TextUtils.isEmpty(icoPath)) && !(context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName()))) {
                    com.bumptech.glide.Glide.with(fragment).load(icoPath)
                            .error(defaultSpecialIco).fitCenter().into(pixImage);
                } else {
                    pixImage.setImageResource(defaultSpecialIco);
                }
            } else {
                // Loading an empty string lets the error drawable stand in as the cover.
                if (TextUtils.isEmpty(icoPath) || (!TextUtils.isEmpty(icoPath) && context.getString(R.string.kg_navigation_my_fav).equals(playlist.getName()))) {
                    com.bumptech.glide.Glide.with(fragment).load("")
                            .error(defaultSpecialIco).error(defaultSpecialIco).fitCenter().into(pixImage);
                } else {
                    String itemPic;
                    // The size template in the URL is filled with 93 for URLs containing
                    // soft/collection and with 150 otherwise, and the resolved URL is kept as the
                    // image's tag.
                    if (playlist.getIconUrl(0).contains("soft/collection")) {
                        icoPath = playlist.getIconUrl(-1);
                        itemPic = icoPath.replace("{size}", "93");
                    } else {
                        icoPath = playlist.getIconUrl(-1);
                        itemPic = icoPath.replace("{size}", "150");
                    }
                    pixImage.setTag(itemPic);
                    com.bumptech.glide.Glide.with(fragment).load(itemPic)
                            .error(defaultSpecialIco).error(defaultSpecialIco).fitCenter().into(pixImage);
                }
            }

            byName.setText(playlist.getIntroduction());

            // Grid visibility is set only when QuickMenuHelper does not mark this position as
            // expanded, so a bind does not override the expand animation.
            if (selectedPosition == position && menuOpen) {
                if (!QuickMenuHelper.isPositionExpanded(position)) {
                    menuGrid.setVisibility(View.VISIBLE);
                }
            } else {
                if (!QuickMenuHelper.isPositionExpanded(position)) {
                    menuGrid.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Header row for the created (-1) or collected (-2) group; the create button opens the
     * create-playlist screen.
     */
    private class GroupViewHolder extends KGRecyclerView.ViewHolder<Playlist> {

        TextView groupText;
        TextView countText;
        ImageView createIcon;
        ImageView sortIcon;
        ImageView arrowIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            groupText = itemView.findViewById(R.id.playlist_group_text);
            countText = itemView.findViewById(R.id.playlist_count_text);
            createIcon = itemView.findViewById(R.id.iv_create);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            arrowIcon = itemView.findViewById(R.id.iv_group_arrow);
            createIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCloudPlayListFragment.openCreatePlaylist(fragment.getContext());
                }
            });
        }

        @Override
        public void bind(Playlist playlist, int position) {
            // Each control carries the header id as its tag, so the one shared group listener can
            // tell the two groups apart.
            groupText.setTag(playlist.getPlaylistId());
            groupText.setOnClickListener(groupClickListener);
            countText.setTag(playlist.getPlaylistId());
            countText.setOnClickListener(groupClickListener);
            arrowIcon.setTag(playlist.getPlaylistId());
            arrowIcon.setOnClickListener(groupClickListener);
            sortIcon.setTag(playlist.getPlaylistId());
            sortIcon.setOnClickListener(groupClickListener);

            if (playlist.getPlaylistId() == -1) {
                createIcon.setVisibility(View.VISIBLE);
                groupText.setText("自建歌单");
                countText.setText(String.valueOf(playlist.getTrackCount()));
                // The created group shows its sort icon from 4 entries when a user is logged in
                // and from 3 otherwise; the collected group needs 2.
                int threshold = UserVipHelper.hasLoginUser() ? 4 : 3;
                sortIcon.setVisibility(playlist.getTrackCount() >= threshold ? View.VISIBLE : View.GONE);
                if (createdExpanded) {
                    arrowIcon.setImageResource(R.drawable.hw_viper_icon_arrow_down);
                } else {
                    arrowIcon.setImageResource(R.drawable.hw_viper_icon_arrow_up);
                }
            } else if (playlist.getPlaylistId() == -2) {
                createIcon.setVisibility(View.GONE);
                groupText.setText("收藏歌单");
                countText.setText(String.valueOf(playlist.getTrackCount()));
                sortIcon.setVisibility(playlist.getTrackCount() >= 2 ? View.VISIBLE : View.GONE);
                if (favExpanded) {
                    arrowIcon.setImageResource(R.drawable.hw_viper_icon_arrow_down);
                } else {
                    arrowIcon.setImageResource(R.drawable.hw_viper_icon_arrow_up);
                }
            }
        }
    }

    /**
     * Reads the row position stored on the toggle in bind; as rows are rebound the tag follows the
     * latest position.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.local_play_list_number);
            selectItem(position);
        }
    };

}
