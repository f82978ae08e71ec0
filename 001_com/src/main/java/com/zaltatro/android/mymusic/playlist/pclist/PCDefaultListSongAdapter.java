/*
 * Adapts a list of KGSong into recycler rows, with an edit mode that swaps row buttons for
 * checkboxes and a quick-menu grid that opens under one row at a time. SongViewHolder.bindData
 * colours and decorates each row from playback state, fee flags and the downloadStates map. The
 * toggle button goes to expandMenu, which rebuilds the shared Menu, hands it to the shared
 * MenuAdapter2, updates menuOpen and expandedPosition, animates, and then rebinds the old and new
 * rows. Picking a grid item closes the menu first, and menuCallback runs only when the close
 * animation ends. Tapping the song icon flies it toward the playlist, then reports the queued
 * songs through SongActionListener.
 */
package com.zaltatro.android.mymusic.playlist.pclist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.AbstractRecyclerEditModeAdapter;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.common.widget.ImageTextView;
import com.zaltatro.android.netmusic.RightMenuUtils;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.common.player.decoder.PlayerDeviceChecker;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PCDefaultListSongAdapter extends AbstractRecyclerEditModeAdapter<KGSong> {

    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private Context context;
    /**
     * Positions whose icon was tapped, shared by all holders. Each finished fly animation reports
     * and clears every queued entry, so one callback can report several songs and a later callback
     * can find the list empty.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private MenuAdapter2 menuAdapter;
    private Menu menu;
    /**
     * Row that owns the quick menu, or -1 before any row has been expanded; closeMenu leaves it
     * set, so together with menuOpen it decides which row shows the grid.
     */
    private int expandedPosition;
    private MenuItemActionListener menuCallback;
    private boolean menuOpen;
    /**
     * Song hash to download flag, filled by callers through getDownloadStates. A true entry makes
     * a row show as downloaded, and bindData then copies it into the song itself.
     */
    private ConcurrentHashMap<String, Boolean> downloadStates = new ConcurrentHashMap<>();
    /**
     * Pixel height of one row of menu buttons; updateGridLayout doubles it when the menu needs two
     * rows.
     */
    private int itemMenuHeight;

    /** True until the page hands over its first song list (setLoading(false)). */
    private boolean loading = true;

    /**
     * Only stores the flag; it triggers no redraw.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Status updates wait while the list loads: the load's own redraw shows them. */
    public boolean isUpdatePaused() {
        return loading;
    }

    /**
     * The list is stored through setData before menuAdapter exists, and menu may be null, in which
     * case expandMenu returns without opening anything.
     */
    public PCDefaultListSongAdapter(Context context,
                                    MenuItemActionListener menuCallback,
                                    Menu menu,
                                    ArrayList<KGSong> songs,
                                    DelegateFragment fragment) {
        this.menuOpen = false;
        this.expandedPosition = -1;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.menuCallback = menuCallback;
        this.menu = menu;
        itemMenuHeight = context.getResources().getDimensionPixelSize(R.dimen.list_menu_item_height);
        this.fragment = fragment;
        setData(songs);
        menuAdapter = new MenuAdapter2(context);
    }

    private SongActionListener songActionListener;

    interface SongActionListener {
        void onSongSelected(KGSong song);
    }
    public void setSongActionListener(SongActionListener songActionListener) {
        this.songActionListener = songActionListener;
    }

    public void setMenuOpen(boolean menuOpen) {
        this.menuOpen = menuOpen;
    }
    /**
     * Returns the live map, not a copy, so entries written by the caller show up on the next bind.
     */
    public ConcurrentHashMap getDownloadStates() {
        return downloadStates;
    }

    /**
     * Download flags that bindData has already copied into songs through setDownloaded stay on
     * those songs after the map is cleared.
     */
    public void clearDownloadStates() {
        if(downloadStates != null) {
            downloadStates.clear();
        }
    }

    /**
     * Returns every song in the list, not only checked ones, in an array sized by getDataCount.
     */
    public KGSong[] getSelectedSongs() {
        return getDatas().toArray(new KGSong[getDataCount()]);
    }

    @Override
    public int[] getAllPositions() {
        // Lists positions 0 to n-1; with three songs the result is {0, 1, 2}. The local array only
        // shadows the field of the same name.
        int[] selectedPositions = new int[getDataCount()];
        for(int i = 0; i < getDataCount(); i++) {
            selectedPositions[i] = i;
        }
        return selectedPositions;
    }
    /**
     * The collapse animation runs only while a row is open. When nothing is open the listener is
     * never handed on, so its callbacks never run. Either way the menu is marked closed and the
     * recorded row is rebound.
     */
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener, boolean hasMenuSelect) {
        if (this.menuOpen && this.expandedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1, this.expandedPosition, this.fragment.getRecyclerViewDelegate().getRecyclerView(),
                    false, hasMenuSelect, listener);
        }

        this.menuOpen = false;
        refreshItem(this.expandedPosition, false);
    }

    @Override
    public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener listener) {
        // Closes the menu with no item chosen, passing the caller's listener to the collapse
        // animation.
        closeMenu(listener, false);
    }

    @Override
    public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, inflated with no parent.
        return new SongViewHolder(inflater.inflate(R.layout.recent_week_ranklist_item_layout, null));
    }

    @Override
    public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        KGSong song = getItem(position);
        songViewHolder.bindData(song, position, this);
    }

    /**
     * Row holder. It is an inner class because it reads and changes the adapter's shared menu
     * state: menu, menuAdapter, expandedPosition, menuOpen and selectedPositions.
     */
    private class SongViewHolder extends KGRecyclerView.ViewHolder<KGSong> implements View.OnClickListener, AdapterView.OnItemClickListener{

        public ImageView indicatorView;
        public SkinBasicIconBtn iconButton;
        public SkinCustomCheckbox checkBox;
        public TextView songNameView;
        public TextView singerNameView;
        public ImageView mvTagView;
        public ImageView chargeIconView;
        public ImageView localIconView;
        public BtnToggleMenu toggleMenuView;
        public GridView menuGrid;
        public ImageTextView positionView;
        private CommentMenuHelper commentHelper = null;

        public SongViewHolder(View view) {
            super(view);
            indicatorView = view.findViewById(R.id.indicator);
            iconButton = view.findViewById(R.id.audio_item_icon);
            checkBox = view.findViewById(R.id.checkBox);
            songNameView = view.findViewById(R.id.song_name);
            singerNameView = view.findViewById(R.id.singer_name);
            mvTagView = view.findViewById(R.id.audio_item_mv_tag);
            chargeIconView = view.findViewById(R.id.musicfees_charge_icon);
            localIconView = view.findViewById(R.id.audio_item_local_icon);
            toggleMenuView = view.findViewById(R.id.btn_toggle_menu);
            menuGrid = view.findViewById(R.id.audio_list_menu_gridview);
            // The grid starts hidden; updateGridLayout decides on each bind whether it shows.
            menuGrid.setVisibility(View.GONE);
            positionView = view.findViewById(R.id.position_icon);
        }

        @Override
        public void bindData(KGSong song, int position, Object com) {
            super.bindData(song, position, com);

            if(song == null) {
                return;
            }

            // Every row is given the same MenuAdapter2. Only one row shows the grid at a time, so
            // they never need different menus at once.
            menuGrid.setAdapter(menuAdapter);
            menuGrid.setOnItemClickListener(this);

            positionView.setVisibility(View.GONE);
            menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getRightMenuBgColor());
            // The bound position is kept in view tags for the click handlers, so a handler sees
            // the position from the last bind.
            toggleMenuView.setTag(R.id.net_song_position, position);
            iconButton.setTag(R.id.audio_list_adapter_position, position);
            toggleMenuView.setOnClickListener(this);
            iconButton.setOnClickListener(this);

            boolean isCurrSong = PlaybackServiceUtil.isCurrentSong(song);

            indicatorView.setVisibility(isCurrSong ? View.VISIBLE : View.INVISIBLE);



            int mainTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
            int secondTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
            // Disabled text is the primary text colour at 30% alpha.
            int disableTextColor = ColorUtils.withAlpha(mainTextColor, 0.3f);


            // The containsKey check comes before get so that a missing hash never unboxes null.
            boolean isDownloadFinish =
                    song.isDownloaded() || (downloadStates.containsKey(song.getHash()) && downloadStates.get(song.getHash()));

            // Colour precedence: the playing song always gets headline colour. Other songs are
            // dimmed only if paid, unplayable and not downloaded, so a paid, unplayable but
            // downloaded song keeps normal colours.
            if (isCurrSong) {
                songNameView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                singerNameView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            } else if (FeeChecker.isPaid(song.getChargeInfo())
                    && FeeChecker.isUnplayable(song.getChargeInfo())
                    && !isDownloadFinish) {
                songNameView.setTextColor(disableTextColor);
                singerNameView.setTextColor(disableTextColor);
            } else {
                songNameView.setTextColor(mainTextColor);
                singerNameView.setTextColor(secondTextColor);
            }

            String name = song.getSongName();
            String singerName = song.getSingerName();

            songNameView.setText(name);
            singerNameView.setText(singerName);

            // Edit mode hides the icon, MV tag and menu toggle and shows the checkbox container.
            // The checked state comes from LoginManager.isPositionSelected, not from this adapter.
            if(isEditMode()) {
                iconButton.setVisibility(View.GONE);
                mvTagView.setVisibility(View.GONE);
                toggleMenuView.setVisibility(View.GONE);
                ((View) checkBox.getParent()).setVisibility(View.VISIBLE);
                checkBox.setChecked(LoginManager.isPositionSelected(position));

                if(FeeChecker.isFree(MusicFeeInfoConverter.toMusicFeeInfo(song))) {
                    chargeIconView.setVisibility(View.GONE);
                    songNameView.setPadding(0, 0, 0, 0);
                } else {
                    chargeIconView.setVisibility(View.VISIBLE);
                    // 29dp of right padding keeps the song name clear of the charge icon; free
                    // songs get no padding.
                    songNameView.setPadding(0, 0, DeviceUtils.dpToPx(context, 29f), 0);
                }
            }else {
                // In normal mode the MV tag shows only when the song has an MV hash and
                // PlayerDeviceChecker.isType2345() holds, and then 25dp of padding makes room for
                // it.
                iconButton.setVisibility(View.VISIBLE);
                toggleMenuView.setVisibility(View.VISIBLE);
                ((View) checkBox.getParent()).setVisibility(View.GONE);
                chargeIconView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(song.getMvHash()) && PlayerDeviceChecker.isType2345()) {
                    mvTagView.setVisibility(View.VISIBLE);
                    songNameView.setPadding(0, 0, DeviceUtils.dpToPx(context, 25f), 0);
                } else {
                    mvTagView.setVisibility(View.GONE);
                    songNameView.setPadding(0, 0, 0, 0);
                }
            }

            // Runs on every bind because holders are reused, so a row that once held the open menu
            // must be hidden again.
            updateGridLayout(position, song);

            if(isDownloadFinish) {
                // Copies a true map flag into the song, so isDownloaded alone is enough on later
                // binds.
                if (downloadStates.containsKey(song.getHash()) && downloadStates.get(song.getHash()) && !song.isDownloaded()) {
                    song.setDownloaded(true);
                }
                localIconView.clearAnimation();
                localIconView.setBackgroundResource(R.drawable.ico_download_success);
                localIconView.setVisibility(View.VISIBLE);
            } else {
                // Clears both the icon background and its visibility, since a reused holder may
                // still show the success icon.
                localIconView.setBackgroundDrawable(null);
                localIconView.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.audio_item_icon) {
                showSongMenu(v);
            } else if (id == R.id.btn_toggle_menu) {
                onToggleMenuClick(v);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read before closing. menuCallback runs only after the close animation
            // ends, with expandedPosition, which closeMenu does not reset, so it is still the row
            // the menu belonged to.
            if(menuCallback != null && menuAdapter != null) {
                final MenuItem menuItem = (MenuItem) menuAdapter.getItem(position);
                closeMenu(new QuickMenuHelper.MenuAnimationListener() {
                    @Override
                    public void onMenuAnimationEnd(Animation animation) {
                        menuCallback.onMenuItemClick(menuItem, expandedPosition, view);
                    }

                    @Override
                    public int getMenuId() {
                        // Reports which item was chosen so the close animation can know it.
                        return menuItem.getItemId();
                    }
                }, true);
            }
        }


        private void showSongMenu(View v) {
            // Queues the tapped row's position; the animation callback reads the shared queue, not
            // this value.
            Integer position = (Integer) v.getTag(R.id.audio_list_adapter_position);

            selectedPositions.add(position);

            com.zaltatro.android.common.utils.FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {

                @Override
                public void onAnimationFinished() {
                    for(Integer i : selectedPositions) {
                        KGSong song = getItem(i);
                        if(songActionListener != null) {
                            songActionListener.onSongSelected(song);
                        }
                    }
                    selectedPositions.clear();
                }
            });
        }

        /**
         * 点击小三角图标时会触发
         */
        private void onToggleMenuClick(View v) {
            Object epos = v.getTag(R.id.net_song_position);
            // Does nothing when the tag is missing or not an Integer.
            if (epos != null && epos instanceof Integer) {
                int efp_position = ((Integer) epos).intValue();
                expandMenu(efp_position);
            }
        }

        /**
         * opened means this tap lands on the row that is already open, so it will close it.
         * wasExpanded keeps the previously open row for a rebind. The early returns come before
         * any state change, so a null or empty menu or a missing song leaves the menu as it was.
         */
        private void expandMenu(int expandPosition) {
            int oldPosition = -1;
            boolean opened = expandPosition == expandedPosition && menuOpen;
            boolean wasExpanded = menuOpen;

            if(wasExpanded) {
                oldPosition = expandedPosition;
            }

            if(menu == null || menu.size() < 1) {
                return;
            }

            if(menuAdapter == null) {
                return;
            }

            KGSong song = getItem(expandPosition);
            if(song == null) {
                return;
            }
            if(song != null) {
                // The menu is replaced with the result of changeDownloadIconState, which works
                // from the song's fee info.
                menu = KGSystemUtil.changeDownloadIconState(MusicFeeInfoConverter.toMusicFeeInfo(song), menu);
            }
            // Gives the comment helper opened, which is true when this tap closes the row.
            updateCommentBar(opened, song.getHash());
            // The accompaniment item is removed up front; only the URL lookup's answer can add it
            // back.
            setAccompanimentItem(false);

            RightMenuUtils.toggleMv(!TextUtils.isEmpty(song.getMvHash()), menu);
            RightMenuUtils.toggleSetRing(true, menu);
            RightMenuUtils.toggleShare(true, menu);

            // The cache is looked up by the fragment's class name and may be null, in which case
            // no lookup runs.
            MusicUrlCache cache = MusicUrlCache.getInstance(fragment.getClass().getName());
            if(cache != null) {
                String hash = song.getHash();
                if(!TextUtils.isEmpty(hash)) {
                    cache.requestUrl(String.valueOf(song.getSongId()), hash, new MusicUrlCache.UrlCallback() {
                        @Override
                        public void onResult(MusicUrlCache musicUrlCache, boolean b, String s) {
                            // The answer arrives later. It is applied only if the cache says s is
                            // still its current hash, so a late reply for an earlier song does not
                            // change the menu.
                            if(musicUrlCache.isCurrentHash(s)) {
                                refreshMenuItems(b, song);
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            // The adapter gets the updated menu before the open state flips.
            menuAdapter.setMenu(menu);
            // Tapping the open row closes it, and tapping any other row opens that one. For
            // example, with row 2 open, tapping row 5 sets oldPosition 2, menuOpen true and
            // expandedPosition 5. Tapping row 5 again then sets menuOpen false.
            if(expandedPosition == expandPosition) {
                menuOpen = !menuOpen;
            } else {
                menuOpen = true;
            }

            expandedPosition = expandPosition;

            // -1 as the target means collapse only; oldPosition, if set, is collapsed too.
            QuickMenuHelper.animateMenuExpand(menuOpen ? expandedPosition : -1, oldPosition,
                    fragment.getRecyclerViewDelegate().getRecyclerView(), null);

            refreshItem(expandedPosition, false);

            // The previously open row is rebound so its grid is hidden. When it is the same row it
            // is simply rebound twice.
            if(oldPosition >= 0) {
                refreshItem(oldPosition, false);
            }

        }

        private void updateCommentBar(boolean opened, String hash) {
            // One CommentMenuHelper per holder, created on first use.
            if(commentHelper == null) {
                commentHelper = new CommentMenuHelper();
            }

            commentHelper.updateMenu(opened, menuAdapter, menu, hash);
        }

        /**
         * 刷新右键菜单状态
         */
        private void refreshMenuItems(boolean opened, KGSong song){
            // When the lookup returns true, share, set-ring and MV are switched off, the
            // accompaniment item is added, and the three are switched back on, MV only if the song
            // has an MV hash. When it returns false, only the accompaniment item is removed.
            if(opened) {
                RightMenuUtils.toggleShare(false, menu);
                RightMenuUtils.toggleSetRing(false, menu);
                RightMenuUtils.toggleMv(false, menu);
                setAccompanimentItem(true);
                RightMenuUtils.toggleMv(!TextUtils.isEmpty(song.getMvHash()), menu);
                RightMenuUtils.toggleSetRing(true, menu);
                RightMenuUtils.toggleShare(true, menu);
            } else {
                setAccompanimentItem(false);
            }
        }
        private void setAccompanimentItem(boolean isVideoSong) {


            if(isVideoSong) {
                // Any existing entry is removed first so the item is never added twice.
                if(menu.findItem(R.id.pop_rightmenu_accom) != null) {
                    menu.removeItem(R.id.pop_rightmenu_accom);
                }
                // Uses the menu size plus one as the item's order; with six items left the order
                // is 7.
                int priority = menu.size();
                menu.add(0, R.id.pop_rightmenu_accom, priority + 1, R.string.pop_rightmenu_accom)
                        .setIcon(R.drawable.audio_list_item_rightmenu_accom);
            } else{
                if(menu.findItem(R.id.pop_rightmenu_accom) != null) {
                    menu.removeItem(R.id.pop_rightmenu_accom);
                }
            }

        }

        private void updateGridLayout(int position, KGSong song) {
            // Up to five items fit in one row with as many columns as items. More than five use
            // five columns and twice the row height; seven items, for example, give five columns
            // at itemMenuHeight × 2.
            if(expandedPosition == position && menuOpen) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuGrid.getLayoutParams();
                if(menu.size() > 5) {
                    menuGrid.setNumColumns(5);
                    params.height = itemMenuHeight * 2;
                } else {
                    menuGrid.setNumColumns(menu.size());
                    params.height = itemMenuHeight;
                }

                menuGrid.setLayoutParams(params);
                if(menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
                // Visibility is set here only while QuickMenuHelper does not report this position
                // as expanded; otherwise the helper's state is left as it is.
                if(!QuickMenuHelper.isPositionExpanded(position)) {
                    menuGrid.setVisibility(View.VISIBLE);
                }
            } else {
                if(isEditMode() || !QuickMenuHelper.isPositionExpanded(position)) {
                    menuGrid.setVisibility(View.GONE);
                }

            }

            // Edit mode always hides the grid, whatever the menu state.
            if (isEditMode()) {
                menuGrid.setVisibility(View.GONE);
            }
        }
    }


}
