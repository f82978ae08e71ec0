/*
 * Binds rows of a song ranking list: a rank badge, song and singer text, playback and download
 * markers, and an inline menu grid that opens under one row at a time. Row looks come from the
 * song plus shared adapter state. selectedPosition and menuState pick the row whose grid is open,
 * and isNetworkAvailable and sameListenHidden change styling. Edit mode swaps the row buttons for
 * a checkbox. Taps on a row's icon or menu toggle reach onClick, which queues the song or toggles
 * the grid. A grid item tap closes the grid first and reports the item to the
 * MenuItemActionListener only when the close animation ends. A single MenuAdapter2 feeds every
 * row's grid.
 */
package com.zaltatro.android.recentweek.adapter;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.adapter.BaseMenuAdapter;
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
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.decoder.PlayerDeviceChecker;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 最近一周单曲排行的列表适配器
 *
 */
public class RecentWeekRankListAdapter extends BaseMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Row positions queued by icon taps; flushPendingDownloads drains and clears them after the
     * fly animation.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * A row's grid is open only when menuState is true and that row equals selectedPosition;
     * closing keeps selectedPosition, so onItemClick can still report it.
     */
    private boolean menuState;
    private int selectedPosition;
    public LayoutInflater inflater;
    private DelegateFragment fragment;
    private Context context;
    private MenuAdapter2 gridAdapter;
    private Menu menu;
    /**
     * Pixel height of one row of menu items, used to size the grid at one or two rows.
     */
    private int menuItemHeight;
    private MenuItemActionListener menuCallback;
    private OnActionDoneListener actionListener;
    private boolean sameListenHidden;
    /**
     * Starts true and is replaced with IpCheckHelper.isIpForbidden() at every
     * notifyDataSetChanged; while false, rows without the downloaded marker get 30% text alpha.
     */
    private boolean isNetworkAvailable;
    /**
     * Created on first use in showMenuDialog.
     */
    private CommentMenuHelper menuDialog;

    public RecentWeekRankListAdapter(DelegateFragment fragment, List<KGSong> songs, MenuItemActionListener listener, Menu menu,
                                     View.OnClickListener clickListener) {
        // The fragment's activity must be an AbsSkinActivity, or this cast throws
        // ClassCastException.
        super((AbsSkinActivity) fragment.getActivity(), clickListener);
        this.menuState = false;
        this.selectedPosition = -1;
        this.sameListenHidden = false;
        this.isNetworkAvailable = true;
        this.menuDialog = null;
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.menuCallback = listener;
        this.menu = menu;
        this.menuItemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.list_menu_item_height);
        this.inflater = fragment.getLayoutInflater(null);
        this.setData(songs);
        this.gridAdapter = new MenuAdapter2(this.context);
    }

    public void setActionListener(OnActionDoneListener listener) {
        this.actionListener = listener;
    }

    public void setSameListenHidden(boolean hidden) {
        this.sameListenHidden = hidden;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        long start = System.currentTimeMillis();
        ViewHolder viewHolder;
        // A new row looks up its children once and keeps them in a ViewHolder tag. Every row's
        // grid shares gridAdapter and reports item taps to this adapter.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.recent_week_ranklist_item_layout, (ViewGroup)null);
            viewHolder = new ViewHolder();
            viewHolder.indicator = (ImageView)ViewHolderUtils.findViewCached(convertView, R.id.indicator);
            viewHolder.icon = (SkinBasicIconBtn)ViewHolderUtils.findViewCached(convertView, R.id.audio_item_icon);
            viewHolder.checkBox = (SkinCustomCheckbox)ViewHolderUtils.findViewCached(convertView, R.id.checkBox);
            viewHolder.positionIcon = (ImageTextView)ViewHolderUtils.findViewCached(convertView, R.id.position_icon);
            viewHolder.songName = (TextView)ViewHolderUtils.findViewCached(convertView, R.id.song_name);
            viewHolder.mvTag = (ImageView)ViewHolderUtils.findViewCached(convertView, R.id.audio_item_mv_tag);
            viewHolder.musicFeeIcon = (ImageView)ViewHolderUtils.findViewCached(convertView, R.id.musicfees_charge_icon);
            viewHolder.localIcon = (ImageView)ViewHolderUtils.findViewCached(convertView, R.id.audio_item_local_icon);
            viewHolder.singerName = (TextView)ViewHolderUtils.findViewCached(convertView, R.id.singer_name);
            viewHolder.menuToggle = (BtnToggleMenu)ViewHolderUtils.findViewCached(convertView, R.id.btn_toggle_menu);
            viewHolder.sameListenButton = (ImageButton)ViewHolderUtils.findViewCached(convertView, R.id.btn_same_listen);
            viewHolder.menuGrid = (GridView)ViewHolderUtils.findViewCached(convertView, R.id.audio_list_menu_gridview);
            viewHolder.divider = ViewHolderUtils.findViewCached(convertView, R.id.divider);
            viewHolder.menuGrid.setAdapter(this.gridAdapter);
            viewHolder.menuGrid.setOnItemClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The code below runs for new and recycled rows alike, so each look must be set in both
        // branches, or a recycled row keeps the previous song's state.
        viewHolder.menuGrid.setBackgroundResource(SkinUtils.getCurrentTheme().getMenuBgResId());
        // Positions are stored on the clickable views so onClick can find the row they belong to.
        viewHolder.icon.setTag(R.id.audio_list_adapter_position, Integer.valueOf(position));
        viewHolder.menuToggle.setTag(R.id.net_song_position, Integer.valueOf(position));
        viewHolder.icon.setOnClickListener(this);
        viewHolder.menuToggle.setOnClickListener(this);
        // 0 is View.VISIBLE.
        viewHolder.divider.setVisibility(0);
        KGSong kgsong = (KGSong)this.getItem(position);
        // A null item returns null before any binding is done.
        if(kgsong == null) {
            return null;
        } else {
            // The same-listen button shows only when not hidden and the song's flag is 1.
            if(this.sameListenHidden) {
                PlayerUtils.setViewsVisible(false, new View[]{viewHolder.sameListenButton});
            } else if(kgsong.getSameListenFlag() == 1) {
                PlayerUtils.setViewsVisible(true, new View[]{viewHolder.sameListenButton});
            } else {
                PlayerUtils.setViewsVisible(false, new View[]{viewHolder.sameListenButton});
            }

            boolean currentAudio = PlaybackServiceUtil.isCurrentSong(kgsong);
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the indicator keeps its space on rows
            // that are not playing.
            viewHolder.indicator.setVisibility(currentAudio?0:4);
            this.bindSongText(kgsong, viewHolder, currentAudio);
            // Edit mode hides the icon, MV tag, menu toggle and same-listen button, and shows the
            // checkbox container checked from LoginManager.isPositionSelected.
            if(this.isEditMode()) {
                PlayerUtils.setViewsVisible(false, new View[]{viewHolder.icon, viewHolder.mvTag, viewHolder.menuToggle, viewHolder.sameListenButton});
                PlayerUtils.setViewsVisible(true, new View[]{(View)viewHolder.checkBox.getParent()});
                viewHolder.checkBox.setChecked(LoginManager.isPositionSelected(Integer.valueOf(position)));
                // 8 is View.GONE.
                viewHolder.musicFeeIcon.setVisibility(8);
                viewHolder.songName.setPadding(0, 0, 0, 0);
            } else {
                PlayerUtils.setViewsVisible(true, new View[]{viewHolder.icon, viewHolder.menuToggle});
                PlayerUtils.setViewsVisible(false, new View[]{(View)viewHolder.checkBox.getParent()});
                viewHolder.musicFeeIcon.setVisibility(8);
                // The MV tag shows only when the song has an MV hash and the device check passes;
                // the 25dp right padding keeps the song name clear of the tag.
                if(!TextUtils.isEmpty(kgsong.getMvHash()) && PlayerDeviceChecker.isType2345()) {
                    PlayerUtils.setViewsVisible(true, new View[]{viewHolder.mvTag});
                    viewHolder.songName.setPadding(0, 0, DeviceUtils.dpToPx(this.context, 25.0F), 0);
                } else {
                    PlayerUtils.setViewsVisible(false, new View[]{viewHolder.mvTag});
                    viewHolder.songName.setPadding(0, 0, 0, 0);
                }
            }

            this.bindRankBadge(viewHolder, position);
            this.bindMenuGrid(position, viewHolder, kgsong);
            if(kgsong.isDownloaded()) {
                viewHolder.localIcon.clearAnimation();
                viewHolder.localIcon.setBackgroundResource(R.drawable.ico_download_success);
                viewHolder.localIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.localIcon.setBackgroundDrawable(null);
                viewHolder.localIcon.setVisibility(View.GONE);
            }

            // Runs after bindSongText and overrides its colors, including the headline color of
            // the current song.
            if(!this.isNetworkAvailable && viewHolder.localIcon.getVisibility() != View.VISIBLE) {
                viewHolder.singerName.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT), 0.3F));
                viewHolder.songName.setTextColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 0.3F));
            }

            if(DebugLog.enabled) {
                DebugLog.log("KGRecentWeekRankListAdapter", "getView: " + (System.currentTimeMillis() - start));
            }

            return convertView;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is read again before the list rebinds, so every visible row uses the new value.
        this.isNetworkAvailable = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    private void bindSongText(KGSong kgsong, ViewHolder viewHolder, boolean currentAudio) {
        int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        // Color order: the current song gets the headline color, then fee-required songs whose
        // privilege passes hasRequiredFlags get 30% alpha, and all others get normal colors.
        if(currentAudio) {
            viewHolder.singerName.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            viewHolder.songName.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        } else if(FeeChecker.isFeeRequired(kgsong.getPrivilege()) && this.hasRequiredFlags(kgsong.getPrivilege())) {
            viewHolder.songName.setTextColor(ColorUtils.withAlpha(primaryColor, 0.3F));
            viewHolder.singerName.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3F));
        } else {
            viewHolder.songName.setTextColor(primaryColor);
            viewHolder.singerName.setTextColor(secondaryColor);
        }

        String songname = kgsong.getSongName();
        String singername = kgsong.getSingerName();
        viewHolder.songName.setText(songname);
        viewHolder.singerName.setText(singername);
    }

    private void bindMenuGrid(int position, ViewHolder viewHolder, KGSong kgsong) {
        // Only the open row fills its grid; accompaniment and MV items are switched on the shared
        // menu for this song before the columns are counted.
        if(this.selectedPosition == position && this.menuState) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.menuGrid.getLayoutParams();
            RightMenuUtils.toggleAccom(kgsong.getAccompanyFlag() == 1, this.menu);
            RightMenuUtils.toggleMv(!TextUtils.isEmpty(kgsong.getMvHash()), this.menu);
            // Example: 7 items give 5 columns at 2 × menuItemHeight; 4 items give 4 columns at one
            // item height.
            if(this.menu.size() > 5) {
                viewHolder.menuGrid.setNumColumns(5);
                layoutParams.height = 2 * this.menuItemHeight;
            } else {
                viewHolder.menuGrid.setNumColumns(this.menu.size());
                layoutParams.height = this.menuItemHeight;
            }

            viewHolder.menuGrid.setLayoutParams(layoutParams);
            if(this.gridAdapter != null) {
                this.gridAdapter.notifyDataSetChanged();
            }

            // While QuickMenuHelper reports this position expanded, visibility is left as it is.
            if(!QuickMenuHelper.isPositionExpanded(position)) {
                viewHolder.menuGrid.setVisibility(0);
            }
        } else if(!QuickMenuHelper.isPositionExpanded(position)) {
            viewHolder.menuGrid.setVisibility(View.GONE);
        }

    }

    private void bindRankBadge(ViewHolder viewHolder, int position) {
        // The badge width is fixed at 20dp, converted to pixels.
        viewHolder.positionIcon.getLayoutParams().width = DisplayUtils.toPixels(this.context, 20.0F);
        // The label is the 1-based rank: position 0 gives "1" and the top_1 image; position 3
        // gives "4", drawn as text.
        if(rankLabel(position + 1).equals("1")) {
            viewHolder.positionIcon.setImageResource(R.drawable.kg_recent_week_ranklist_top_1);
            viewHolder.positionIcon.setShowImage(true);
        } else if(rankLabel(position + 1).equals("2")) {
            viewHolder.positionIcon.setImageResource(R.drawable.kg_recent_week_ranklist_top_2);
            viewHolder.positionIcon.setShowImage(true);
        } else if(rankLabel(position + 1).equals("3")) {
            viewHolder.positionIcon.setImageResource(R.drawable.kg_recent_week_ranklist_top_3);
            viewHolder.positionIcon.setShowImage(true);
        } else {
            viewHolder.positionIcon.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            viewHolder.positionIcon.setTextSize(DisplayUtils.toPixels(this.context, 12.0F));
            viewHolder.positionIcon.setText(this.rankLabel(position + 1));
            viewHolder.positionIcon.setShowImage(false);
        }

        viewHolder.positionIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the already 1-based rank, so no offset is added here.
     */
    private String rankLabel(int position) {
        return String.valueOf(position);
    }

    @Override
    public void closeMenu(final QuickMenuHelper.MenuAnimationListener listener) {
        // Closes without animation.
        this.dismissMenu(listener, false);
    }

    private void onDownloadClick(View view) {
        // Position tag set on this icon in getView.
        Integer position = (Integer)view.getTag(R.id.audio_list_adapter_position);
        this.selectedPositions.add(position);
        // The song is added only when the fly animation finishes; taps during one animation queue
        // up, and each flush adds every queued song.
        FlyAnimationUtil.flyInToPlaylist(this.context, view, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                RecentWeekRankListAdapter.this.flushPendingDownloads();
                if(RecentWeekRankListAdapter.this.actionListener != null) {
                    RecentWeekRankListAdapter.this.actionListener.onActionDone();
                }

            }
        });
    }

    private void flushPendingDownloads() {
        Iterator iterator = this.selectedPositions.iterator();

        while(iterator.hasNext()) {
            Integer position = (Integer)iterator.next();
            KGSong song = (KGSong)this.getItem(position.intValue());
            PlaybackServiceUtil.addSong(this.context, song, false, "105", this.fragment.getContext().getMusicFeesDelegate());
        }

        // Cleared so a later flush does not add the same songs again.
        this.selectedPositions.clear();
    }

    private void onToggleMenuClick(View view) {
        Object positionObject = view.getTag(R.id.net_song_position);
        // Views without an Integer position tag are ignored.
        if(positionObject != null && positionObject instanceof Integer) {
            this.toggleMenuAt(((Integer)positionObject).intValue());
        }

    }

    private void toggleMenuAt(int position) {
        // Example: row 2 open, tap row 5: prevSelection is 2, menuState becomes true and the
        // animation opens 5 and closes 2. Tapping row 5 again sets menuState false, so the expand
        // target is -1 and row 5 closes.
        boolean sameSelection = position == this.selectedPosition && this.menuState;
        int prevSelection = this.menuState?this.selectedPosition:-1;
        // With no menu, an empty menu or no grid adapter, the tap changes nothing.
        if(this.menu != null && this.menu.size() >= 1 && this.gridAdapter != null) {
            KGSong kgsong = (KGSong)this.getItem(position);
            if(kgsong != null) {
                // The menu's download icon is set for this song before the grid adapter receives
                // the menu.
                this.menu = KGSystemUtil.changeDownloadIconState(MusicFeeInfoConverter.toMusicFeeInfo(kgsong), this.menu);
            }

            this.gridAdapter.setMenu(this.menu);
            if(this.selectedPosition == position) {
                this.menuState = !this.menuState;
            } else {
                this.menuState = true;
            }

            this.selectedPosition = position;
            QuickMenuHelper.animateMenuExpand(this.menuState?this.selectedPosition:-1, prevSelection, this.fragment.getListDelegate().getListView(), null);
            if(kgsong != null) {
                this.showMenuDialog(sameSelection, kgsong.getHash());
            }
            // Rebinds rows, so bindMenuGrid shows the new open row.
            this.notifyDataSetChanged();
        }

    }

    private void showMenuDialog(boolean isSingle, String hash) {
        if(this.menuDialog == null) {
            this.menuDialog = new CommentMenuHelper();
        }

        this.menuDialog.updateMenu(isSingle, this.gridAdapter, this.menu, hash);
    }

    @Override
    public void onClick(View view) {
        // Only the row icon and the menu toggle are handled; other ids do nothing.
        switch(view.getId()) {
            case R.id.audio_item_icon:
                this.onDownloadClick(view);
                break;
            case R.id.btn_toggle_menu:
                this.onToggleMenuClick(view);
        }

    }

    public void dismissMenu(final QuickMenuHelper.MenuAnimationListener listener, boolean animate) {
        // The animation runs only when a grid is open; state is cleared and rows are rebound
        // either way.
        if(this.menuState && this.selectedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1, this.selectedPosition, this.fragment.getListDelegate().getListView(), false, animate, listener);
        }

        this.menuState = false;
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
        if(this.menuCallback != null && this.gridAdapter != null) {
            // The item is read before dismissal, and the callback runs on animation end with
            // selectedPosition, which dismissMenu leaves unchanged.
            final MenuItem item = (MenuItem)this.gridAdapter.getItem(position);
            this.dismissMenu(new QuickMenuHelper.MenuAnimationListener() {
                @Override
                public void onMenuAnimationEnd(Animation animation) {
                    RecentWeekRankListAdapter.this.menuCallback.onMenuItemClick(item, RecentWeekRankListAdapter.this.selectedPosition, view);
                }

                @Override
                public int getMenuId() {
                    return item.getItemId();
                }
            }, true);
        }

    }

    public boolean hasRequiredFlags(int value) {
        // True only when bits 1, 16 and 256 are all set. Example: 273 (1 + 16 + 256) gives true;
        // 17 gives false because bit 256 is missing; 0 or a negative value gives false.
        boolean result = value > 0 && (value & 1) == 1;
        result = result && (value & 16) == 16;
        result = result && (value & 256) == 256;
        return result;
    }

    public interface OnActionDoneListener {
        void onActionDone();
    }

    /**
     * Holds one row's child views, found once on inflation and reused when the row is recycled.
     */
    public static class ViewHolder {
        public BtnToggleMenu menuToggle;
        public ImageView indicator;
        public SkinBasicIconBtn icon;
        public SkinCustomCheckbox checkBox;
        public ImageTextView positionIcon;
        public TextView songName;
        public ImageView mvTag;
        public ImageView musicFeeIcon;
        public ImageView localIcon;
        public TextView singerName;
        public ImageButton sameListenButton;
        public GridView menuGrid;
        public View divider;

        public ViewHolder() {
        }
    }
}
