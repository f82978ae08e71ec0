/*
 * Binds lyric-search results to list rows and runs the expandable quick menu attached to each row.
 * getView colours the title and singer by playing and fee state, and re-applies cached highlight
 * ranges to the lyric text when the skin colour has changed. It also shows the grid menu under the
 * row that is currently expanded. showMenu and the close methods share selectedPosition and
 * menuExpanded, and each ends with notifyDataSetChanged so getView redraws from that state.
 * Download taps are queued in pendingPositions and handled on the handler after a fly-in
 * animation.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Song4LyricSearch;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.netmusic.RightMenuUtils;
import com.zaltatro.android.netmusic.search.SearchCache;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.decoder.PlayerDeviceChecker;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索词点歌的步骤的adapter。
 */
public class SearchLyricAdapter extends BaseSongAdapter<Song4LyricSearch> implements AdapterView.OnItemClickListener {

    private static final String TAG = "c";
    private DelegateFragment fragment;
    private Context context;
    public LayoutInflater inflater;
    private boolean menuExpanded = false;
    /**
     * A single drawable built from the theme colour is shared as the grid-menu background of every
     * row.
     */
    private Drawable skinBackground = null;
    private int itemWidth = -1;
    /**
     * The row whose quick menu was last opened. Menu actions are reported against this position.
     */
    private int selectedPosition = -1;
    /**
     * Set to "right" by showMenu. onItemClick then closes the menu with an animation before
     * running the chosen action.
     */
    private String animDirection = "left";
    private int lastPosition = -1;
    private static int STATE_EXPANDED = 1;
    private static int STATE_COLLAPSED = 2;
    private int menuState = 0;
    private ListView listView = null;
    private LyricItemListener lyricListener;
    /**
     * Refreshed in notifyDataSetChanged from IpCheckHelper. When false, rows without a visible
     * local icon are drawn dimmed.
     */
    private boolean networkAvailable = true;
    private Bitmap downloadIcon;
    /**
     * Height of one grid-menu row. Menus with more than five items use twice this height.
     */
    private float menuItemHeight;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in getView, so untagged views are ignored.
            if (v.getTag() == null) return;
            int position = (Integer) v.getTag();
            showMenu(position);
        }
    };

    private MenuAdapter2 gridAdapter;
    private Menu primaryMenu;
    private Menu secondaryMenu;
    private Menu currentMenu;
    private MenuItemActionListener menuCallback;


    /**
     * Positions tapped for download whose fly animation has not finished yet. The handler drains
     * the whole list at once.
     */
    private List<Integer> pendingPositions = new ArrayList<>();

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Integer position = (Integer) v.getTag();
            pendingPositions.add(position);
            FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    // Each finished animation posts message 1. If rows 3 and 5 are tapped quickly,
                    // the first message adds both songs and the second finds the list empty.
                    handler.sendEmptyMessage(1);
                }
            });
        }
    };


    public SearchLyricAdapter(DelegateFragment fragment, ArrayList<Song4LyricSearch> songs, Menu primaryMenu, Menu secondaryMenu, ListView listView, View.OnClickListener onClickListener,
                              View.OnClickListener onClickListener2, View.OnClickListener onClickListener3,
                              MenuItemActionListener menuCallback, LyricItemListener lyricItemListener) {
        super(songs);
        this.fragment = fragment;
        this.context = this.fragment.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridAdapter = new MenuAdapter2(context);
        this.primaryMenu = primaryMenu;
        this.secondaryMenu = secondaryMenu;
        // The guard in showMenu checks currentMenu, so it starts as the primary menu. showMenu
        // then switches it to the secondary menu for every row.
        this.currentMenu = primaryMenu;
        this.listView = listView;
        this.menuCallback = menuCallback;
        initBackground();
        // Icon size is the local-icon height dimension minus one pixel, used for both sides of the
        // scaled download bitmap.
        int imgBound = (int) (context.getResources().getDimension(R.dimen.audio_item_local_icon_height)) - 1;
        menuItemHeight = context.getResources().getDimension(R.dimen.list_menu_item_height);
        downloadIcon = ImageUtil.getScaledBitmap(context.getResources(), R.drawable.ico_download_success, imgBound, imgBound);
        lyricListener = lyricItemListener;
    }

    private void initBackground() {
        skinBackground = new ColorDrawable(context.getResources().getColor(SkinUtils.getCurrentTheme().getRightMenuBgColor()));
    }

    /**
     * Estimates the width left for a row's text: screen width minus 5dp title padding, the icon
     * margins, the lyric icon width (0 if that bitmap is missing or recycled), the default item
     * icon width, and 30dp for the singer.
     */
    public int getTextWidth() {
        int lyricWith = 0;
        Bitmap lyricIcon = BitmapUtils3.getBitmap(context.getResources(), R.drawable.kg_search_lyric_icon);
        if (lyricIcon != null && !lyricIcon.isRecycled()) {
            lyricWith = lyricIcon.getWidth();
        }
        int bitmapPadding = (int) (context.getResources().getDimension(R.dimen.kg_audio_item_icon_margin_left) + context.getResources().getDimension(R.dimen.kg_audio_item_icon_margin_right));
        int titlePadding = 5;
        int iconWidth = BitmapFactory.decodeResource(context.getResources(), R.drawable.audio_item_icon_local_default).getWidth();
        int singerWith = 30;
        return DisplayUtils.getScreenSize(context)[0] - DeviceUtils.dpToPx(context, titlePadding) - bitmapPadding - lyricWith - iconWidth - DeviceUtils.dpToPx(context, singerWith);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        LyricViewHolder holder;
        // Fresh rows wire the menu button, the download icon and the grid menu to this adapter's
        // shared listeners once. Recycled rows reuse that wiring through the holder in the tag.
        if (convertView == null) {
            v = inflater.inflate(R.layout.search_lyric_result_list_item, null);
            holder = new LyricViewHolder();
            holder.indicator = (ImageView) v.findViewById(R.id.indicator);
            holder.singerImage = (ImageView) v.findViewById(R.id.singer_image);
            holder.localMusicIcon = (ImageView) v.findViewById(R.id.search_result_local_music_icon);
            holder.itemBackground = (RelativeLayout) v.findViewById(R.id.common_divider_item_bg);
            holder.menuButton = (ImageView) v.findViewById(R.id.btn_toggle_menu);
            holder.resultBackground = (RelativeLayout) v.findViewById(R.id.search_result_bg);
            holder.dividerTitle = (TextView) v.findViewById(R.id.common_divider_item_title);
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.singerView = (TextView) v.findViewById(R.id.singer);
            holder.lyricView = (TextView) v.findViewById(R.id.lyric);
            holder.menuButton.setOnClickListener(menuClickListener);
            holder.localMusicIcon.setOnClickListener(downloadClickListener);
            holder.gridMenu = (GridView) v.findViewById(R.id.audio_list_menu_gridview);
            holder.gridMenu.setOnItemClickListener(this);
            holder.gridMenu.setAdapter(gridAdapter);
            holder.mvIcon = (ImageView) v.findViewById(R.id.audio_item_mv_icon);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            holder.localIcon = (ImageView) v.findViewById(R.id.audio_item_local_icon);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (LyricViewHolder) v.getTag();
        }
        holder.checkBox.setVisibility(View.GONE);
        holder.gridMenu.setBackgroundDrawable(skinBackground);
        // Positions past the data still get the checkbox and background reset, but are returned
        // without binding.
        if (position >= getCount()) {
            return v;
        }
        // The parent width is cached from the first bind only.
        if (itemWidth == -1) {
            itemWidth = parent.getMeasuredWidth();
        }
        Song4LyricSearch song = getItem(position);
        holder.resultBackground.setVisibility(View.VISIBLE);
        holder.itemBackground.setVisibility(View.GONE);
        int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        // Priority is the playing song first (headline colour), then the fee check (30% alpha),
        // then normal colours. The network check further down can still dim the row.
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            holder.singerView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
            if (FeeChecker.hasBit4AndBit1Fee(song.getFeeInfo())) {
                holder.titleView.setTextColor(ColorUtils.withAlpha(primaryColor, 0.3f));
                holder.singerView.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3f));
            } else {
                holder.titleView.setTextColor(primaryColor);
                holder.singerView.setTextColor(secondaryColor);
            }
        }
        // The local mark appears only when the song has a local file and its fee info does not
        // hide the mark.
        if (song.hasLocalFile() && !FeeChecker.isLocalMarkHidden(song.getFeeInfo())) {
            holder.localIcon.setVisibility(View.VISIBLE);
        } else {
            holder.localIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(song.getSongName());
        holder.singerView.setText(song.getSingerName());
        // Lyric text comes from the song itself first, then the cache entry for its key, then an
        // empty string. The cache entry is looked up either way because its ranges are needed
        // below.
        SearchCache.CacheEntry ece = (SearchCache.CacheEntry) SearchCache.getInstance().getLyricCache().get(song.getSongKey());
        SpannableStringBuilder ssb;
        if (null != song.getLyricText()) {
            ssb = song.getLyricText();
        } else {
            if (null != ece) {
                ssb = ece.text;
            } else {
                ssb = new SpannableStringBuilder("");
            }
        }
        if (ssb != null && ece != null) {
            int color = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            int color_org = getItem(position).getHighlightColor();
            // Only when the song's stored highlight colour differs from the skin's headline colour
            // is the text rebuilt from its plain string, dropping old spans, and the cached ranges
            // re-coloured.
            if (color_org != color) {
                ArrayList<Integer[]> ranges = ece.ranges;
                int len;
                ssb = new SpannableStringBuilder(ssb.toString());
                if (ranges != null) {
                    len = ssb.length();
                    for (int i = 0; i < ranges.size(); i++) {
                        Integer[] r = ranges.get(i);
                        // A range is applied only if it has two values, start is not after end,
                        // start is below the text length and end does not exceed it. Other ranges
                        // are skipped.
                        if (r != null && r.length >= 2 && r[0] < len && r[1] <= len && r[0] <= r[1]) {
                            ssb.setSpan(new ForegroundColorSpan(color), r[0], r[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        // The result is stored back on the song, so later binds take it from the song instead of
        // the cache.
        song.setLyricText(ssb);
        holder.lyricView.setText(ssb);


        holder.lyricView.setVisibility(View.VISIBLE);

        // Rows that have no local copy and are bound while the network flag is false are dimmed.
        // The lyric is reset to plain text so highlight spans do not show through the faded
        // colour.
        if (!networkAvailable && holder.localIcon.getVisibility() != View.VISIBLE) {
            holder.titleView.setTextColor(ColorUtils.withAlpha(primaryColor, 0.3f));
            holder.singerView.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3f));
            if (holder.lyricView.getText() != null) {
                holder.lyricView.setText(holder.lyricView.getText().toString());
            }
            holder.lyricView.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3f));
        } else {
            holder.lyricView.setTextColor(secondaryColor);
        }
        // Row views are tagged with the current position, which the shared click listeners read on
        // recycled rows.
        holder.localMusicIcon.setTag(position);
        holder.menuButton.setTag(position);
        holder.resultBackground.setTag(position);
        holder.titleView.setGravity(Gravity.LEFT);
        holder.titleView.setPadding(0, 0, 0, 0);
        holder.checkBox.setVisibility(View.INVISIBLE);
        holder.localMusicIcon.setVisibility(View.VISIBLE);
        holder.localMusicIcon.setImageResource(R.drawable.ic_audio_item_net);
        holder.singerImage.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.VISIBLE);
        // Only the selected, expanded row shows the grid. More than five items means five columns
        // and two rows. For example, seven items give 5 columns and a height of 2 ×
        // menuItemHeight, while four items give 4 columns and one row.
        if (selectedPosition == position && menuExpanded) {
            LinearLayout.LayoutParams params_grid = (LinearLayout.LayoutParams) holder.gridMenu.getLayoutParams();
            if (currentMenu.size() > 5) {
                holder.gridMenu.setNumColumns(5);
                params_grid.height = (int) (menuItemHeight * 2);
            } else {
                holder.gridMenu.setNumColumns(currentMenu.size());
                params_grid.height = (int) menuItemHeight;
            }
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            // The grid's visibility is changed only when QuickMenuHelper does not report this
            // position as expanded.
            if (!QuickMenuHelper.isPositionExpanded(position)) {
                holder.gridMenu.setVisibility(View.VISIBLE);
            }
        } else if ((!QuickMenuHelper.isPositionExpanded(position))) {
            holder.gridMenu.setVisibility(View.GONE);
        }

        lastPosition = position;
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is refreshed before rebinding so every getView in this pass sees the same
        // value.
        networkAvailable = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    public void showMenu(int position) {
        // Both values are taken before the state changes below. needCollapse is true only when the
        // tapped row's menu is already open.
        boolean needCollapse = position == selectedPosition && menuExpanded;
        int formerExpandPosition = menuExpanded ? selectedPosition : -1;
        if (currentMenu == null || currentMenu.size() < 1 || position < 0) {
            return;
        }
        KGSong item = getItem(position);
        if (item == null) {
            return;
        }
        // The secondary menu is always used and adjusted per song: download icon state, MV entry,
        // and set-ring entry. The result is handed to the grid adapter before the expand state
        // changes.
        currentMenu = secondaryMenu;
        currentMenu = KGSystemUtil.changeDownloadIconState(MusicFeeInfoConverter.toMusicFeeInfo(item), currentMenu);
        if ((!TextUtils.isEmpty(item.getMvHash())) && PlayerDeviceChecker.isType2345()) {
            updateMvMenu(true);
        } else {
            updateMvMenu(false);
        }
        RightMenuUtils.toggleSetRing(true, currentMenu);
        gridAdapter.setMenu(currentMenu);


        // Tapping the same row flips the menu; any other row always opens it. For example, with
        // row 2 open, tapping 2 closes it and animates from 2 to -1. Tapping 4 instead opens 4 and
        // animates from 2 to 4.
        if (selectedPosition == position && menuState != STATE_COLLAPSED) {
            menuExpanded = !menuExpanded;
        } else {
            menuExpanded = true;
            menuState = STATE_EXPANDED;
        }
        selectedPosition = position;
        animDirection = "right";
        // Height passed for the animation matches the rows used in getView: two rows for more than
        // five items, one otherwise.
        if (currentMenu.size() > 5) {
            QuickMenuHelper.setMenuHeight(menuExpanded ? selectedPosition : -1, formerExpandPosition, listView, menuItemHeight * 2);
        } else {
            QuickMenuHelper.setMenuHeight(menuExpanded ? selectedPosition : -1, formerExpandPosition, listView, menuItemHeight);
        }

        QuickMenuHelper.animateMenuExpand(menuExpanded ? selectedPosition : -1, formerExpandPosition, listView, null);

        updateComment(needCollapse, item.getSongKey());
        notifyDataSetChanged();
    }

    private CommentMenuHelper commentHelper = null;

    /**
     * Creates the comment helper on first use, then lets it update the current menu for this song
     * key.
     */
    private void updateComment(boolean needCollapse, String key) {
        if (commentHelper == null) {
            commentHelper = new CommentMenuHelper();
        }
        commentHelper.updateMenu(needCollapse, gridAdapter, currentMenu, key);
    }

    /**
     * Any existing MV item is removed first, so the menu never holds two. When the song has an MV
     * hash and the device type check passes, the item is added again at the end.
     */
    private void updateMvMenu(boolean hasMv) {
        if (hasMv) {
            if (DebugLog.isDebug) {
                DebugLog.e("Enter", "has mv");
            }
            if (currentMenu.findItem(R.id.pop_rightmenu_mv) != null) {
                currentMenu.removeItem(R.id.pop_rightmenu_mv);
            }
            currentMenu.add(0, R.id.pop_rightmenu_mv, currentMenu.size() + 1, R.string.pop_rightmenu_mv).setIcon(R.drawable.audio_list_item_rightmenu_mv);
        } else {
            if (DebugLog.isDebug) {
                DebugLog.e("Enter", "no mv");
            }
            if (currentMenu.findItem(R.id.pop_rightmenu_mv) != null) {
                currentMenu.removeItem(R.id.pop_rightmenu_mv);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        final MenuItem menuItem = (MenuItem) gridAdapter.getItem(position);
        if (animDirection.equals("right")) {
            closeMenuAnimated(new QuickMenuHelper.MenuAnimationListener() {
                @Override
                public void onMenuAnimationEnd(Animation a) {
                    performMenuAction(menuItem, view);
                }

                @Override
                public int getMenuId() {
                    return menuItem.getItemId();
                }
            });
        } else {
            performMenuAction(menuItem, view);
        }
    }

    /**
     * The action is reported with selectedPosition, the row whose menu was open, not the grid cell
     * index.
     */
    private void performMenuAction(MenuItem item, View view) {
        if (menuCallback != null && gridAdapter != null) {
            menuCallback.onMenuItemClick(item, selectedPosition, view);
        }
    }

    public void closeMenuAnimated(QuickMenuHelper.MenuAnimationListener listener) {
        // The animation runs only when a menu is open and a row is selected. Only then is the
        // listener handed on, so otherwise its callback is not reached through this path.
        if (menuExpanded && selectedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1, selectedPosition, listView, listener);
        }
        menuExpanded = false;
        notifyDataSetChanged();
    }

    @Override
    public int[] getAllPositions() {
        // Returns every index 0 to n-1 of the current data.
        int[] rets = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            rets[i] = i;
        }
        return rets;
    }

    @Override
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener) {
        resetMenuState(listener);
    }

    /**
     * Closes the menu with no animation by clearing the flag and rebinding.
     */
    public void resetMenuState(QuickMenuHelper.MenuAnimationListener listener) {
        menuExpanded = false;
        notifyDataSetChanged();
    }

    public interface LyricItemListener {

    }

    public void onLyricItemUpdated(String hash, int index) {
    }


    static class LyricViewHolder {
        ImageView indicator;
        ImageView singerImage;
        RelativeLayout itemBackground;
        TextView dividerTitle;
        TextView titleView;
        TextView singerView;
        ImageView localMusicIcon;
        ImageView menuButton;
        GridView gridMenu;
        RelativeLayout resultBackground;
        ImageView mvIcon;
        TextView lyricView;
        CheckBox checkBox;
        ImageView localIcon;

    }

    /**
     * Created without an explicit looper, so it handles messages on the thread that built the
     * adapter. sourceType 1 songs are added as they are; others are looked up by file id before
     * being added.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    for (Integer p : pendingPositions) {
                        Song4LyricSearch s = getItem(p);
                        if (s == null) {
                            continue;
                        }
                        if (s.getSourceType() == 1) {
                            PlaybackServiceUtil.addSong(context, s, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                        } else {
                            KGFile kgFile = DownloadFacade.getFileById(s.getFileId());
                            PlaybackServiceUtil.addSong(context, kgFile, false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
                        }
                        onLyricItemUpdated(s.getHash(), p);
                    }
                    pendingPositions.clear();
                    break;
            }
        }
    };

}
