/*
 * Binds identified songs to rows that each hold a SongItem, a hidden inline menu grid and a play
 * button; the play button adds the tagged song to playback after a fly-in animation. A toggle tap
 * calls toggleMenu, which refreshes the download icon in the shared menu, flips or moves the open
 * menu using menuShown and menuPosition, and rebinds. toggleMenu then scrolls the hosting
 * MoreIdentifyFragment's ListView so the opened menu fits on screen. menuCallback closes the menu
 * after any item click and reports menuPosition as the target row.
 */
package com.zaltatro.android.audioidentify.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.zaltatro.android.audioidentify.AbstractMenuItemClickListener;
import com.zaltatro.android.audioidentify.MoreIdentifyFragment;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class IdentifyMusicAdapter extends AbstractKGAdapter<KGMusicForUI> {

    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;

    // 菜单
    private Menu menu;
    /**
     * One adapter is shared by all rows' grids, and toggleMenu updates its Menu before the grid
     * shows.
     */
    private MenuAdapter2 gridAdapter;
    /**
     * Reassigned to each newly inflated row's grid; toggleMenu resets the column count and adapter
     * on this grid.
     */
    private GridView gridView;
    private boolean menuShown = false;
    private int highlightPosition = -1;

    /**
     * context comes from the fragment's activity. The passed menu must be non-empty for the inline
     * menu to open, since toggleMenu returns early otherwise.
     */
    public IdentifyMusicAdapter(DelegateFragment fragment, MenuItemActionListener menuAdapter, Menu menu) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.menuAdapter = menuAdapter;
        this.menu = menu;
        inflater = LayoutInflater.from(context);
        gridAdapter = new MenuAdapter2(context);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public KGMusicForUI getItem(int position) {
        return getMusic(position);
    }

    /**
     * Returns null outside 0..size-1 and stamps the identify download source 10012 on every fetch.
     */
    public KGMusicForUI getMusic(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        dataList.get(position).setDownloadSource(10012);
        return dataList.get(position);
    }

    public void setHighlight(int position) {
        this.highlightPosition = position;
    }

    class MusicViewHolder {
        GridView menuGrid;
        SongItem songItem;
    }

    private View createView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.audio_identify_history_list_music_item1, null);
            holder = new MusicViewHolder();
            holder.songItem = ((SongItem) convertView.findViewById(R.id.song_item));
            holder.menuGrid = ((GridView) convertView.findViewById(R.id.audio_list_menu_gridview));
            gridView = holder.menuGrid;
            gridView.setOnItemClickListener(menuCallback);
            gridView.setAdapter(gridAdapter);

            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        holder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getMenuBgResId());
        KGMusicForUI kgSong = getMusic(position);
        // The play button is tagged with the same song object so that playClickListener can read
        // it back.
        holder.songItem.bindMusicInfo(kgSong, position);

        holder.songItem.getInsetPlayIcon().setTag(kgSong);
        holder.songItem.getInsetPlayIcon().setOnClickListener(playClickListener);

        holder.menuGrid.setNumColumns(menu.size());

        holder.songItem.getToggleMenuBtn().setTag(R.id.net_song_position, position);
        holder.songItem.getToggleMenuBtn().setOnClickListener(menuClickListener);

        // Only the row at menuPosition shows its grid while menuShown is true; every other row,
        // including recycled views, is hidden.
        if (menuPosition == position && menuShown) {
            holder.menuGrid.setVisibility(View.VISIBLE);
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } else {
            holder.menuGrid.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The row whose inline menu is open or was last opened; it is -1 until toggleMenu first runs.
     */
    int menuPosition = -1;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object posObj = v.getTag(R.id.net_song_position);
            if (posObj == null || !(posObj instanceof Integer)) {
                return;
            }
            int position = ((Integer) posObj).intValue();
            // Toggle taps always pass isRefreshDownload as true, so the download icon is refreshed
            // and an open menu can be closed by tapping its own row again.
            if (position > -1) {
                toggleMenu(position, true);
            }
        }

    };

    public void toggleMenu(int position, boolean isRefreshDownload) {
        // With the menu open and no refresh requested, the only effect is a rebind.
        if (menuShown && !isRefreshDownload) {
            notifyDataSetChanged();
        } else {
            try {
                // Captured before menuShown changes, so the scroll step below knows whether the
                // menu was just opened.
                boolean wasHidden = !menuShown;
                // 显示菜单
                if (menu == null || menu.size() < 1) {
                    return;
                }
                if (gridAdapter == null) {
                    return;
                }

                // The download icon is set from the fee info of the song at this position before
                // the grid shows the menu.
                this.menu = KGSystemUtil.changeDownloadIconState(MusicFeeInfoConverter.toMusicFeeInfo(getMusic(position)), menu);
                gridAdapter.setMenu(menu);

                gridView.setNumColumns(menu.size());
                gridView.setAdapter(gridAdapter);

                // Tapping the row whose menu is open closes it, and tapping it while closed opens
                // it; any other row opens its own menu and takes over. For example, with the menu
                // open at 3, tapping 3 closes it and tapping 5 moves it to 5.
                if (menuPosition == position && isRefreshDownload) {
                    menuShown = !menuShown;
                } else {
                    menuShown = true;
                }

                menuPosition = position;

                notifyDataSetChanged();
                // Requires the fragment to be a MoreIdentifyFragment. Any cast or layout failure
                // here lands in the catch, which only skips the scroll because the rebind has
                // already run.
                ListView listView = ((MoreIdentifyFragment) fragment).getListView();
                int listHeight = listView.getHeight();
                float songItemHeight = context.getResources().getDimension(R.dimen.list_item_height);
                float menuItemHeight = context.getResources().getDimension(R.dimen.list_menu_item_height);
                int firstViewPosition = listView.getFirstVisiblePosition();
                View selectedView = listView.getChildAt(0);
                int headerCount = listView.getHeaderViewsCount();
                // Converts the adapter position into a child index of the visible ListView, which
                // equals position + headerCount - firstVisible. For example, position 4 with one
                // header and first visible 2 gives child 3.
                int targetViewPosition = (position + 1) - (firstViewPosition - (headerCount - 1));
                View targetView = listView.getChildAt(targetViewPosition);

                if (menuShown) {
                    // Scrolls only when the space below the row is at most one song item high.
                    int bottom = listHeight - targetView.getBottom();
                    if (bottom <= songItemHeight) {
                        if (wasHidden) {
                            // For a newly opened menu, the overflow includes the menu height. With
                            // a 1000 px list, a row bottom at 950 and a 120 px menu, extra is 70,
                            // so the first visible row's top moves up 70 px.
                            int extra = (int) (targetView.getBottom() + menuItemHeight - listHeight);
                            if (targetView.getBottom() + menuItemHeight > listHeight) {
                                listView.setSelectionFromTop(firstViewPosition, -extra + selectedView.getTop());
                            }
                        } else {
                            // When the menu was already open, only the row's own overflow below
                            // the list bottom is scrolled away.
                            int extra = targetView.getBottom() - listHeight;
                            if (targetView.getBottom() > listHeight) {
                                listView.setSelectionFromTop(firstViewPosition, -extra + selectedView.getTop());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showServiceUnavailable(context);
                return;
            }

            final KGMusic track = (KGMusic) v.getTag();
            FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // Refer code 2730 and source type 3 are set on the result of KGMusic.copyOf,
                    // not on the tagged list item.
                    KGMusic mMusic = KGMusic.copyOf(track);
                    mMusic.setReferCode(2730);
                    mMusic.setSourceType(3);
                    try {
                        PlaybackServiceUtil.addSong(context, mMusic, false, fragment.getPagePath(), fragment
                                .getContext().getMusicFeesDelegate());
                    } catch (CommonException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private MenuItemActionListener menuAdapter;

    private AbstractMenuItemClickListener menuCallback = new AbstractMenuItemClickListener() {

        @Override
        public void afterClick() {
            // Any menu item click closes the menu and rebinds the rows.
            menuShown = false;
            notifyDataSetChanged();
        }

        @Override
        public int getPosition() {
            // Menu actions target the row whose menu was last toggled.
            return menuPosition;
        }

        @Override
        public MenuItemActionListener getCallback() {
            return menuAdapter;
        }

        @Override
        public MenuAdapter2 getAdapter() {
            return gridAdapter;
        }
    };
}
