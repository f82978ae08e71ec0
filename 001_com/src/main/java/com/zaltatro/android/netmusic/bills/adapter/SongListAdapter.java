/*
 * Turns a list of songs into list rows and handles the taps on them. getView fills each row from
 * the song at its position: name and singer text, badges, a favourite button, a rank number or
 * cover image, a check box in edit mode, and a download icon. Tapping a row's play icon queues the
 * song, the MV icon starts MV playback, and the favourite button adds the song to or removes it
 * from the favourites playlist. The menu buttons call openMenu, which loads the right menu into a
 * shared menu grid and shows a song dialog. Taps inside that grid reach onItemClick, which closes
 * the menu and runs the chosen action when the close animation ends. expandedPosition,
 * menuExpanded, menuDirection and the single gridView field hold the menu state that every row
 * shares. The short mode value decides which source codes are written onto songs as they are read
 * and queued.
 */
package com.zaltatro.android.netmusic.bills.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.BaseMenuAdapter;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.RightMenuUtils;
import com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.FansListFragment;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FavImageView;
import com.zaltatro.android.share.countersign.event.FlagHolder;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * songList, getLayoutInflater, isEditMode and getSongList are not declared here, so they come from
 * BaseMenuAdapter. The class is also the item-click listener of the row menu grids, so picks in a
 * grid arrive in onItemClick.
 */
public class SongListAdapter extends BaseMenuAdapter implements OnItemClickListener {
    /**
     * The mode field is a primitive short, so a test such as mode == MODE_RECOMMEND unboxes the
     * constant and compares numbers, not object identity. Callers pass a constant's shortValue()
     * into the constructors.
     */
    public static final Short MODE_DEFAULT = Short.valueOf((short) 0);
    public static final Short MODE_RECOMMEND = Short.valueOf((short) 1);
    public static final Short MODE_HISTORY = Short.valueOf((short) 2);
    public static final Short MODE_FAVORITE = Short.valueOf((short) 3);
    public static final Short MODE_RANK = Short.valueOf((short) 4);
    public static final Short MODE_ALBUM = Short.valueOf((short) 5);
    public static final Short MODE_LOCAL = Short.valueOf((short) 6);
    public static final Short MODE_DOWNLOAD = Short.valueOf((short) 7);
    public static final Short MODE_SEARCH = Short.valueOf((short) 8);
    public static final Short MODE_RADIO = Short.valueOf((short) 9);
    public static final Short MODE_RANK_BUY = Short.valueOf((short) 10);
    /** The list types the album and playlist pages give (playlist, new release, bought, singer). */
    public static final Short TYPE_SPECIAL = Short.valueOf((short) 11);
    /**
     * setNewPublish(true) is the only code shown that puts this value into mode.
     */
    public static final Short TYPE_NEW_PUBLISH = Short.valueOf((short) 12);
    public static final Short TYPE_ASSET = Short.valueOf((short) 13);
    public static final Short TYPE_SINGER = Short.valueOf((short) 14);
    /**
     * Built lazily by the first bound row that has a cover URL, then shared by all rows. It is the
     * Glide placeholder, the image shown when a load gives no bitmap, and the image for the
     * "album" head URL.
     */
    private RoundedDrawable defaultHeadDrawable;
    /**
     * Invoked after the play-icon animation has queued the selected songs, if one is present.
     */
    private UpdateCallback updateCallback;
    /**
     * Holds the menu grid of the most recently inflated row, because each inflation overwrites it.
     * openMenu and columnsClickListener configure this one grid, not the grid of the row that was
     * tapped.
     */
    private GridView gridView;
    /**
     * Read only when a row is inflated. True wires menuToggleListener to the menu buttons; false
     * wires guardedMenuToggleListener, which also skips negative positions.
     */
    private boolean useAltMenuClick;
    private boolean showCover;
    private boolean showFavButton;
    /**
     * Set once by setCallbacks. From then on the favourite button asks favChecker and calls
     * songCallback, instead of querying the database.
     */
    private boolean hasFavCallback;
    /**
     * Starts true, so rows hide their divider.
     */
    private boolean hideDivider;
    /**
     * Read only at inflation, so changing it does not affect rows that already exist.
     */
    private boolean enableIconClick;
    private String songHash;
    /**
     * Set together with songHash through setHashes. A row whose song matches both hashes gets its
     * indicator hidden before the current-song check sets it again.
     */
    private String tagHash;
    private boolean showHeader;
    /**
     * True by default. disableDownloadStatus turns it off, and then only the downloaded tick can
     * appear.
     */
    private boolean downloadStatusEnabled;
    /**
     * Its edit mode picks how the local icon is drawn. 0 shows a tick for downloaded songs, and 1
     * shows each song's download state.
     */
    private Playlist playlist;
    /**
     * When true, the level icon shows every row's 1-based rank, and the first three rows get
     * filled circles.
     */
    private boolean showRankStyle;
    /**
     * Chosen at inflation: true inflates net_song_list_item, false inflates the rank layout with a
     * buy-count text. It also decides how the secondary MV source path is found.
     */
    private boolean isSongList;
    /** Whether edit mode shows the rows' check boxes. */
    private boolean checkable = true;
    /**
     * Positions added by play-icon taps. playSelectedSongs drains them once the fly animation has
     * finished.
     */
    private List<Integer> selectedPositions;
    private boolean showExpire;
    /**
     * Used as the secondary MV source when isSongList is false, instead of the last segment of the
     * fragment's source path.
     */
    private String sourcePathAlt;
    /**
     * Milliseconds before the static FavImageView.favored flag is reset after a favourite tap. It
     * defaults to 600.
     */
    private int favAnimDelay;
    public boolean showVoteButton;
    private boolean hideTag;
    /** Whether rows outside rank style show their 1-based position. */
    private boolean showNumber;
    private boolean hideBadge;
    /**
     * Refreshed from IpCheckHelper.isIpForbidden() on every notifyDataSetChanged. When it is
     * false, rows without a visible local icon get their text dimmed to 30% alpha.
     */
    private boolean networkAvailable;
    /**
     * menuExpanded, menuDirection and expandedPosition together describe the single open row menu.
     * expandedPosition is -1 until a menu has been opened, and it is kept after the menu closes.
     */
    private boolean menuExpanded;
    private String menuDirection;
    private int expandedPosition;
    /**
     * Reads the row position that getView stored on the menu layout and button, opens that row's
     * menu and logs a menu click with the fragment's source path. A missing or non-Integer tag
     * does nothing.
     */
    private OnClickListener menuToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object pos = v.getTag(R.id.net_song_position);
            if (pos != null && (pos instanceof Integer)) {
                int index = ((Integer) pos).intValue();
                openMenu(index);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_SONG_MENU)
                        .setSource(fragment.getSourcePath()));
            }
        }
    };
    /**
     * Same as menuToggleListener, except that a position below 0 is ignored and nothing is logged.
     */
    private OnClickListener guardedMenuToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object pos = v.getTag(R.id.net_song_position);
            if (pos != null && (pos instanceof Integer)) {
                int index = ((Integer) pos).intValue();
                if (index > -1) {
                    openMenu(index);
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_SONG_MENU)
                            .setSource(fragment.getSourcePath()));
                }
            }
        }
    };
    /**
     * Tap handler for the level icon. It loads leftMenu into the shared grid with one column per
     * item, toggles the expanded state and redraws. With no left menu, or an empty one, the tap
     * does nothing.
     */
    private OnClickListener columnsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (leftMenu != null && leftMenu.size() >= 1) {
                menuAdapter.setMenu(leftMenu);
                gridView.setNumColumns(leftMenu.size());
                gridView.setAdapter(menuAdapter);
                // The cast needs an Integer under this key; getView sets one on every bound level
                // icon.
                int index = ((Integer) v.getTag(R.id.audio_list_adapter_position)).intValue();
                // A second tap on the same row closes the menu again, and a tap on a new row
                // always opens it. For example, tapping row 2 gives expanded, tapping row 2 again
                // gives collapsed, and tapping row 5 gives expanded at 5.
                if (expandedPosition == index) {
                    menuExpanded = !menuExpanded;
                } else {
                    menuExpanded = true;
                }
                expandedPosition = index;
                menuDirection = "left";
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Pixel height of one menu row. A right menu with more than five items gets twice this height.
     */
    private float itemHeight;
    private Menu leftMenu;
    /**
     * The one adapter shared by every row grid. It holds either leftMenu or rightMenu, whichever
     * was opened last.
     */
    private com.zaltatro.android.common.adapter.MenuAdapter2 menuAdapter;
    /**
     * The constructor parameter called menuAdapter ends up here. It gets every grid pick that
     * onItemClick does not handle itself.
     */
    private MenuItemActionListener menuCallbackAdapter;
    private Menu rightMenu;
    private SongCallback songCallback = null;
    private FavChecker favChecker = null;
    private boolean showBuyCount;
    private short mode;
    private QualityIconHelper imageHelper;
    private int cornerRadius;

    /**
     * Caches one inflated row's views and is stored as that row's tag, so recycled rows skip
     * findViewById. buyCountText is looked up only for the rank layout. publishIcon, contentLayout
     * and voteButton are null-checked before use.
     */
    class ViewHolder2 {
        DiscoverySingerLevelImageView levelIcon;
        ImageView indicator;
        View menuLayout;
        ImageView menuButton;
        GridView menuGrid;
        ImageView mvIcon;
        ImageView mvTag;
        ImageView chargeIcon;
        ImageView publishIcon;
        ImageView itemIcon;
        ImageView localIcon;
        ImageView qualityIcon;
        ImageView vipIcon;
        CheckBox checkBox;
        TextView expireText;
        TextView singerName;
        TextView songName;
        View voteButton;
        RelativeLayout itemLayout;
        ImageView tagIcon;
        View divider;
        RelativeLayout contentLayout;
        TextView buyCountText;
        FavImageView favButton;

    }

    /**
     * Goes through getSong, so any read through the adapter API also tags the song with the mode's
     * source type.
     */
    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    /**
     * Returns null for positions outside songList. Otherwise it changes the stored song before
     * returning it: the recommend, history and favourite modes each write their own source type,
     * and other modes leave it alone. For example, in MODE_HISTORY a call for row 3 sets 10009 on
     * that song object.
     */
    public KGSong getSong(int position) {
        if (position < 0 || position >= this.songList.size()) {
            return null;
        }
        if (this.mode == MODE_RECOMMEND) {
            this.songList.get(position).setSourceType(10007);
        } else if (this.mode == MODE_HISTORY) {
            this.songList.get(position).setSourceType(10009);
        } else if (this.mode == MODE_FAVORITE) {
            this.songList.get(position).setSourceType(10010);
        }
        return this.songList.get(position);
    }

    /**
     * Used for rounded drawables made later. The shared default head drawable keeps the radius it
     * had when it was first built.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * The fragment must already be attached, because its activity is cast to AbsSkinActivity and
     * used for resources at once. The MenuItemActionListener argument becomes menuCallbackAdapter,
     * and a new MenuAdapter2 becomes the grid adapter.
     */
    public SongListAdapter(DelegateFragment fragment,
                           boolean showRankStyle,
                           boolean showBuyCount,
                           OnClickListener listener,
                           MenuItemActionListener menuAdapter,
                           Menu leftMenu,
                           Menu rightMenu,
                           short mode) {
        super((AbsSkinActivity) fragment.getActivity(),
                listener);
        this.useAltMenuClick = false;
        this.showCover = false;
        this.showFavButton = false;
        this.hasFavCallback = false;
        this.hideDivider = true;
        this.enableIconClick = true;
        this.songHash = "";
        this.tagHash = "";
        this.showHeader = false;
        this.downloadStatusEnabled = true;
        this.playlist = new Playlist();
        this.showRankStyle = false;
        this.isSongList = true;
        this.selectedPositions = new ArrayList<Integer>();
        this.showExpire = false;
        this.sourcePathAlt = "";
        this.favAnimDelay = 600;
        this.showVoteButton = false;
        this.hideTag = false;
        this.hideBadge = false;
        this.networkAvailable = true;
        this.menuExpanded = false;
        this.menuDirection = "left";
        this.expandedPosition = -1;
        // A fresh grid adapter per adapter instance. It starts with no menu until the left or
        // right menu is loaded.
        this.menuAdapter = new com.zaltatro.android.common.adapter.MenuAdapter2(
                fragment.getActivity());
        this.menuCallbackAdapter = menuAdapter;
        this.leftMenu = leftMenu;
        this.rightMenu = rightMenu;
        // The context is the fragment's activity, and it is used below for dimensions and later
        // for strings, colours and Glide.
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.showRankStyle = showRankStyle;
        this.showBuyCount = showBuyCount;
        this.mode = mode;
        // getDimension returns pixels, so the menu heights worked out from itemHeight are in
        // pixels too.
        this.itemHeight = this.context.getResources()
                .getDimension(R.dimen.list_menu_item_height);
        this.imageHelper = QualityIconHelper.getInstance(fragment.getContext());
        // Default corner radius for cover drawables. setCornerRadius can replace it before any
        // cover is drawn.
        this.cornerRadius = DisplayUtils.getDimensionPixelSize(this.context, R.dimen.hw_16px_height);
    }

    /** A page of new releases lists its songs in the TYPE_NEW_PUBLISH mode. */
    public void setNewPublish(boolean newPublish) {
        if (newPublish) {
            this.mode = TYPE_NEW_PUBLISH;
        }
    }

    /**
     * Takes effect only for rows inflated afterwards; recycled rows keep the layout they were
     * inflated with.
     */
    public void setSongListMode(boolean isSongList) {
        this.isSongList = isSongList;
    }

    /**
     * Read on each bind, so a redraw is enough to apply it.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Shortcut with showBuyCount false and MODE_DEFAULT.
     */
    public SongListAdapter(
            DelegateFragment fragment,
            boolean showRankStyle,
            OnClickListener listener,
            MenuItemActionListener menuAdapter,
            Menu leftMenu,
            Menu rightMenu) {
        this(fragment,
                showRankStyle,
                false,
                listener,
                menuAdapter,
                leftMenu,
                rightMenu,
                MODE_DEFAULT.shortValue());
    }

    /**
     * Shortcut with showBuyCount false and a caller-chosen mode.
     */
    public SongListAdapter(DelegateFragment fragment,
                           boolean showRankStyle,
                           OnClickListener listener,
                           MenuItemActionListener menuAdapter,
                           Menu leftMenu,
                           Menu rightMenu,
                           short mode) {
        this(fragment,
                showRankStyle,
                false,
                listener,
                menuAdapter,
                leftMenu,
                rightMenu,
                mode);
    }

    /**
     * Both fields are assigned in the main constructor, before the listeners that read them can
     * run.
     */
    private Context context;
    private DelegateFragment fragment;

    /**
     * Below 10000, the integer count goes into kg_rank_buy_count1. From 10000 up, the count
     * divided by 10000 as a float goes into kg_rank_buy_count2. For example, 9999 uses the first
     * string, and 25000 passes 2.5 to the second.
     */
    private String formatBuyCount(int buyCount) {
        if (buyCount < 10000) {
            return context.getString(R.string.kg_rank_buy_count1, buyCount);
        } else {
            return context.getString(R.string.kg_rank_buy_count2, (float) buyCount / 10000);
        }
    }

    /**
     * Inflates a row and its holder only when there is no view to reuse. Every row-specific view
     * state is then set again on each bind, because a recycled view still shows whatever the
     * previous song left on it.
     */
    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup parent) {
        ViewHolder2 holder = null;

        // getSong also tags the song's source type for the current mode.
        final KGSong song = getSong(position);
        String headUrl = song.getImgUrl();

        if (convertView == null) {
            if (isSongList) {
                convertView = getLayoutInflater().inflate(R.layout.net_song_list_item, null);
            } else {
                convertView = getLayoutInflater().inflate(R.layout.net_song_rank_list_item, null);
            }

            holder = new ViewHolder2();
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.levelIcon = (DiscoverySingerLevelImageView) convertView.findViewById(R.id.position_icon);

            // Whether the level icon opens the left menu is decided once, at inflation. It needs
            // enableIconClick to be true and the current page reported by LoginManager to differ
            // from 35.
            if (LoginManager.getCurrentPage() != 35) {
                if (enableIconClick) {
                    holder.levelIcon.setOnClickListener(columnsClickListener);
                }
            }
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.songName = (TextView) convertView.findViewById(R.id.song_name);
            holder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
            holder.menuLayout = (View) convertView.findViewById(R.id.btn_toggle_menu_layout);
            holder.menuButton = (ImageView) convertView.findViewById(R.id.btn_toggle_menu);
            holder.mvIcon = (ImageView) convertView.findViewById(R.id.audio_item_mv_icon);
            holder.mvTag = (ImageView) convertView.findViewById(R.id.audio_item_mv_tag);
            holder.qualityIcon = (ImageView) convertView.findViewById(R.id.song_quality);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.song_vip_icon);
            holder.chargeIcon = (ImageView) convertView.findViewById(R.id.musicfees_charge_icon);
            holder.publishIcon = (ImageView) convertView.findViewById(R.id.audio_item_publish_icon);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.audio_item_icon);
            holder.localIcon = (ImageView) convertView.findViewById(R.id.audio_item_local_icon);
            holder.tagIcon = (ImageView) convertView.findViewById(R.id.audio_item_tag_icon);
            holder.divider = (View) convertView.findViewById(R.id.divider);
            holder.favButton = (FavImageView) convertView.findViewById(R.id.btn_fav);
            holder.favButton.setHiddenAnimation(true);
            holder.favButton.setHiddenInterval(true);

            // Both the menu layout and its button get the same listener. They read the same
            // position tag, so a tap on either one opens the same row's menu.
            if (useAltMenuClick) {
                holder.menuLayout.setOnClickListener(menuToggleListener);
                holder.menuButton.setOnClickListener(menuToggleListener);
            } else {
                holder.menuLayout.setOnClickListener(guardedMenuToggleListener);
                holder.menuButton.setOnClickListener(guardedMenuToggleListener);
            }
            holder.menuGrid = (GridView) convertView.findViewById(R.id.audio_list_menu_gridview);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.expireText = (TextView) convertView.findViewById(R.id.song_expire);
            holder.voteButton = (View) convertView.findViewById(R.id.audio_item_vote_btn);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.audio_item);

            // Only the rank layout has the buy-count view. With showBuyCount it also gets the
            // taller rank item height.
            if (!isSongList) {
                holder.buyCountText = (TextView) convertView.findViewById(R.id.song_buycount);
                if (showBuyCount) {
                    holder.itemLayout.setMinimumHeight((int) (context.getResources()
                            .getDimension(R.dimen.kg_rank_item_height)));
                    holder.buyCountText.setVisibility(View.VISIBLE);
                } else {
                    holder.buyCountText.setVisibility(View.GONE);
                }
            }
            // From here on the shared gridView field points at this newly inflated row's grid.
            gridView = holder.menuGrid;

            // Decided by the song bound first to this view. A recycled view keeps the 40 dp cover
            // layout, or keeps lacking it, whatever songs it shows later.
            if (!TextUtils.isEmpty(headUrl)) {
                setupRankLayout(holder);
            }
            // Grid picks go to onItemClick, and the grid shows the shared menuAdapter.
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(menuAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        holder.vipIcon.setTag(holder);

        // The VIP badge shows when the song's fee info enables trans parameters or when its VIP
        // flag is 1, and is hidden otherwise.
        if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(song))) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (song.getVipFlag() == 1) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        // When there is no quality bitmap, the image is also cleared, so a recycled row does not
        // show the previous song's badge.
        Bitmap qualityIconBitmap = imageHelper.getSongBitmap(song);
        holder.qualityIcon.setTag(holder);
        if (qualityIconBitmap == null) {
            holder.qualityIcon.setVisibility(View.GONE);
            holder.qualityIcon.setImageResource(0);
        } else {
            holder.qualityIcon.setVisibility(View.VISIBLE);
            holder.qualityIcon.setImageBitmap(qualityIconBitmap);
        }
        // A new listener on each bind. It reads the position tag only at tap time, queues that
        // position, and plays the selection once the fly-to-playlist animation finishes.
        holder.itemIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    Integer selPos = (Integer) v.getTag(R.id.audio_list_adapter_position);
                    selectedPositions.add(selPos);
                    FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationFinished() {
                            playSelectedSongs();
                            if (updateCallback != null) {
                                updateCallback.onUpdate();
                            }
                        }
                    });
                }
            }
        });

        holder.itemIcon.setTag(R.id.audio_list_adapter_position, position);
        // The grid background is set on every bind from the current theme, so a skin change is
        // picked up on the next redraw.
        gridView.setBackgroundResource(SkinUtils.getCurrentTheme().getMenuBgResId());

        // The default level text style; rank style below replaces it.
        holder.levelIcon.setTextStyle(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 10);
        holder.songName.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));


        if (!isSongList) {
            holder.buyCountText.setText(formatBuyCount(song.getBuyCount()));
        }

        // 先获取皮肤颜色
        int primaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);

        // Colour priority: the current song gets the selected colours, a song whose fee type has
        // bits 4 and 1 gets skin colours at 30% alpha, and other songs get the unselected colours.
        // The offline check at the end of getView can still override these.
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            holder.songName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_song_name_select_color));
            holder.singerName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_singer_name_select_color));
        } else if (FeeChecker.hasBit4AndBit1Fee(song.getFeeType())) {
            holder.singerName.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3f));
            holder.songName.setTextColor(ColorUtils.withAlpha(primaryColor, 0.3f));
        } else {
            holder.songName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_song_name_unselect_color));
            holder.singerName.setTextColor(context.getResources().getColor(
                    R.color.viper_queue_singer_name_unselect_color));
        }

        holder.divider.setVisibility(hideDivider ? View.GONE : View.VISIBLE);

        if (song != null) {
            // Works out the secondary MV source. For a song list it is the last "/" segment of the
            // fragment's source path, so "a/b/c" gives "c", and an empty path leaves it "". Other
            // lists use sourcePathAlt. It then plays the whole list as an MV queue starting at
            // this row.
            holder.mvIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v != null) {
                        String sourcePath = fragment.getSourcePath();
                        StringTokenizer tokenizer;
                        String sourcePath2 = "";
                        if (isSongList) {
                            if (!TextUtils.isEmpty(sourcePath)) {
                                tokenizer = new StringTokenizer(sourcePath, "/");
                                // Each pass keeps the latest token and stops after the last one,
                                // so only the final segment survives.
                                while (tokenizer.hasMoreTokens()) {
                                    sourcePath2 = tokenizer.nextToken();
                                    if (!tokenizer.hasMoreTokens()) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            sourcePath2 = sourcePathAlt;
                        }


                        BackgroundServiceUtil.trackTask(new EasyTraceTask(
                                context, EasyTraceIds.CLICK_SONG_MV)
                                .setSource(sourcePath));
                        MvPlaybackHelper mvHelper =
                                new MvPlaybackHelper(SongListAdapter.this.fragment);
                        mvHelper.playSongsWithQueue(getSongList(), sourcePath,
                                position, sourcePath2, 2);
                    }
                }
            });

            if (showFavButton) {
                holder.favButton.setVisibility(View.VISIBLE);

                // Callback mode: the favourite state comes from favChecker synchronously during
                // the bind, and a tap only forwards the song to songCallback, without touching the
                // database.
                if (hasFavCallback) {
                    holder.favButton.setNotFavDrawableAlpha(0.65f);
                    holder.favButton.setHasFav(this.favChecker.test(song));
                    holder.favButton.setClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            songCallback.onSongSelected(song);
                        }
                    });

                } else {
                    // The mix id, boxed as a Long, marks which song this button shows. Both the
                    // background lookup below and toggleFav compare against it before changing the
                    // button.
                    holder.favButton.setTag(song.getMixId());
                    final ViewHolder2 finalHolder = holder;

                    // 子线程，根据歌曲信息，获取歌曲是否收藏
                    rx.Observable
                            .just(song)
                            .subscribeOn(Schedulers.io())
                            .map(new rx.functions.Func1<KGSong, Pair<Long, Boolean>>() {
                                @Override
                                public Pair<Long, Boolean> call(
                                        final KGSong foo) {
                                    boolean exist = MyFavUtils
                                            .isFavorite(song.toKGMusic());
                                    return new Pair<Long, Boolean>(
                                            foo.getMixId(), exist);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<Pair<Long, Boolean>>() {
                                @Override
                                public void call(
                                        final Pair<Long, Boolean> foo) {

                                    // If the row was rebound to another song before the lookup
                                    // finished, the tag no longer matches and the stale result is
                                    // dropped. For example, a result for id 7 arriving after the
                                    // row shows id 9 is ignored.
                                    if (foo.first
                                            .equals(finalHolder.favButton
                                                    .getTag())) {
                                        finalHolder.favButton
                                                .setHasFav(foo.second);
                                        // A favourite is drawn fully opaque, and a non-favourite
                                        // at 0.65 alpha.
                                        finalHolder.favButton
                                                .setAlpha(foo.second ? 1f : 0.65f);
                                    }
                                }
                            });
                    holder.favButton.setClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Schedules the reset of the static favored flag, shared by all
                            // favourite buttons, then toggles the favourite synchronously on the
                            // UI thread.
                            finalHolder.favButton.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            FavImageView.favored = false;
                                        }
                                    }, favAnimDelay);
                            toggleFav(song,
                                    (FavImageView) v);
                        }
                    });
                }
            } else {
                // Clearing the listener keeps a hidden recycled button from acting for an old
                // song.
                holder.favButton.setVisibility(View.GONE);
                holder.favButton.setClickListener(null);
            }

            // In edit mode the menu controls, the MV tag, the publish and charge badges and the
            // favourite button are hidden. The content gets right padding in their place.
            if (isEditMode()) {
                holder.menuLayout.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.GONE);
                if (holder.contentLayout != null) {
                    holder.contentLayout.setPadding(
                            0,
                            0,
                            context.getResources().getDimensionPixelSize(
                                    R.dimen.position_icon_margin_left), 0);
                }
                holder.mvTag.setVisibility(View.GONE);
                if (holder.publishIcon != null) {
                    holder.publishIcon.setVisibility(View.GONE);
                }
                holder.chargeIcon.setVisibility(View.GONE);
                holder.favButton.setVisibility(View.GONE);
            } else {
                if (holder.contentLayout != null) {
                    holder.contentLayout.setPadding(0, 0, 0, 0);
                }
                // In normal mode the padding is removed and the menu controls return. The charge
                // badge stays hidden in both modes. The publish badge follows the song's publish
                // flag, for song lists only.
                holder.menuLayout.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.chargeIcon.setVisibility(View.GONE);

                if (isSongList) {
                    if (holder.publishIcon != null) {
                        if (song.getPublishFlag() == 1) {
                            holder.publishIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.publishIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // reserve room on the right of the song name for the visible badges
            boolean hasPublish = false;
            if ((holder.publishIcon != null) && (holder.publishIcon.getVisibility() == View.VISIBLE)) {
                hasPublish = true;
            }
            boolean hasMv = false;
            if ((holder.mvTag != null) && (holder.mvTag.getVisibility() == View.VISIBLE)) {
                hasMv = true;
            }
            boolean hasCharge = false;
            if ((holder.chargeIcon != null) && (holder.chargeIcon.getVisibility() == View.VISIBLE)) {
                hasCharge = true;
            }
            // Each visible badge adds about 25 to 29 dp of right padding. For example, publish and
            // MV badges with no charge badge give 54 dp, and a publish badge alone gives 29 dp.
            if (hasPublish && hasMv && hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 83.0F), 0);
            } else if (hasPublish && hasMv && !hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 54.0F), 0);
            } else if (hasPublish && !hasMv && hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 58.0F), 0);
            } else if (hasPublish && !hasMv && !hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 29.0F), 0);
            } else if (!hasPublish && hasMv && hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 54.0F), 0);
            } else if (!hasPublish && hasMv && !hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 25.0F), 0);
            } else if (!hasPublish && !hasMv && hasCharge) {
                holder.songName.setPadding(0, 0, DeviceUtils.dpToPx(context, 29.0F), 0);
            } else {
                holder.songName.setPadding(0, 0, 0, 0);
            }
            holder.indicator.setVisibility(PlaybackServiceUtil.isCurrentSong(song) ? View.VISIBLE : View.INVISIBLE);

            // Rank style gives the first three positions their own fill colours with white 10 dp
            // text. Every later position has no circle and primary skin text at 12 dp. The tag is
            // the Integer position + 1, so position 0 shows 1.
            if (showRankStyle) {
                switch (position) {
                    case 0:
                        holder.levelIcon.setCirclePaint(0xFFE80000);
                        holder.levelIcon.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(), 10));
                        break;
                    case 1:
                        holder.levelIcon.setCirclePaint(0xFFFF7200);
                        holder.levelIcon.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(), 10));
                        break;
                    case 2:
                        holder.levelIcon.setCirclePaint(0xFFFFAE00);
                        holder.levelIcon.setTextStyle(Color.WHITE, DisplayUtils.dip2px(fragment.getContext(), 10));
                        break;
                    default:
                        holder.levelIcon.setCirclePaint(0);
                        holder.levelIcon
                                .setTextStyle(SkinEngine.getInstance().getColorByType(
                                        SkinColorType.PRIMARY_TEXT),
                                        DisplayUtils.dip2px(fragment.getContext(), 12));
                        break;
                }
                holder.levelIcon.setTag(position + 1);
                holder.levelIcon.setVisibility(View.VISIBLE);
            } else {
                // Outside rank style, the icon is visible only with showNumber, and its tag is a
                // String. For example, position 4 stores "5".
                holder.levelIcon.setVisibility(showNumber ? View.VISIBLE : View.GONE);
                holder.levelIcon.setTag(positionText(position + 1));
            }

            // A cover URL turns the level icon into an image. This also forces it visible, even
            // when showNumber is false.
            if (!TextUtils.isEmpty(headUrl)) {
                holder.levelIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (defaultHeadDrawable == null) {
                    Bitmap bitmap = BitmapFactory
                            .decodeResource(context.getResources(),
                                    R.drawable.kg_local_singer_default_head_img);
                    defaultHeadDrawable = new RoundedDrawable(bitmap);
                    defaultHeadDrawable.setCornerRadius(cornerRadius);
                    defaultHeadDrawable.setOval(false);
                    // The default drawable is a 20 dp square with the current corner radius and no
                    // oval shape.
                    int size = DeviceUtils
                            .dpToPx(context, 20.0F);
                    defaultHeadDrawable.setBounds(0, 0, size, size);
                    defaultHeadDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // The literal "album" means the default image is shown and nothing is loaded.
                if ("album".equals(headUrl)) {
                    holder.levelIcon.setImageDrawable(defaultHeadDrawable);
                } else {
                    final ViewHolder2 finalHolder = holder;
                    // On success the listener returns true, so Glide does not set the bitmap
                    // itself; the listener puts in a rounded 20 dp copy. On failure it returns
                    // false and leaves Glide's own failure handling in place.
                    com.bumptech.glide.Glide.with(context)
                            .load(headUrl)
                            .asBitmap()
                            .placeholder(defaultHeadDrawable)
                            .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap bitmap, String url, com.bumptech.glide.request.target.Target<Bitmap> target, boolean fromMemory, boolean isFirst) {
                                    if (bitmap != null) {
                                        RoundedDrawable icon = new RoundedDrawable(bitmap);
                                        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        int size = DeviceUtils
                                                .dpToPx(context, 20.0F);
                                        icon.setBounds(0, 0, size, size);
                                        icon.setCornerRadius(cornerRadius);
                                        icon.setOval(false);
                                        finalHolder.levelIcon.setImageDrawable(icon);
                                    } else {
                                        finalHolder.levelIcon.setImageDrawable(defaultHeadDrawable);
                                    }
                                    return true;
                                }

                                @Override
                                public boolean onException(Exception e, String url, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirst) {
                                    return false;
                                }
                            })
                            .into(holder.levelIcon);
                }

                holder.levelIcon.setVisibility(View.VISIBLE);
            }

            // Set on every bind because the level-icon click handler casts this tag to Integer.
            holder.levelIcon.setTag(R.id.audio_list_adapter_position, position);

            String songName = song.getSongName();

            // The album name wins over the subtitle. For example, album "X" and subtitle "Y" give
            // " - X", an empty album gives " - Y", and neither gives "", which is appended to the
            // singer name.
            String quNmae = TextUtils.isEmpty(song.getSubTitle()) ? ""
                    : (" - " + song.getSubTitle());
            String albumName = TextUtils.isEmpty(song.getAlbumName()) ? quNmae
                    : (" - " + song.getAlbumName());

            holder.songName.setText(songName);
            holder.singerName.setText(song.getSingerName()
                    + albumName);

            // The tag badge shows only for songs with tag type -1, and only when neither hideTag
            // nor hideBadge is set.
            if (hideTag || hideBadge) {
                holder.tagIcon.setVisibility(View.GONE);
            } else {
                if (song.getTagType() == -1) {
                    holder.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.tagIcon.setVisibility(View.GONE);
                }
            }

            // Menu taps read these positions. They must be set on every bind, or a recycled row
            // would open the menu of the row it showed before.
            holder.menuLayout.setTag(R.id.net_song_position, position);
            holder.menuButton.setTag(R.id.net_song_position, position);

            holder.songName.setText(songName);

            // Both outcomes hide the expire text here; only the vote branch below can show it
            // again.
            if (showExpire
                    && (song.getExpireFlag() == 1)
                    && ((song.getExpireTime() != 0)
                    && (song.getExpireTime() < System
                    .currentTimeMillis() / 1000l))) {
                holder.expireText.setVisibility(View.GONE);
            } else {
                holder.expireText.setVisibility(View.GONE);
            }

            // The vote row reuses expireText to show passerby and fan vote counts. The counts are
            // written as HTML font spans in the skin's secondary and widget colours.
            if (showVoteButton) {
                holder.voteButton.setVisibility(View.VISIBLE);
                holder.expireText.setVisibility(View.VISIBLE);
                int blueColor = SkinEngine.getInstance().getColorByType(
                        SkinColorType.SECONDARY_TEXT);
                int greenColor = SkinEngine.getInstance().getColorByType(
                        SkinColorType.COMMON_WIDGET);
                holder.expireText.setText(Html
                        .fromHtml("<font color="
                                + blueColor
                                + ">路人票</font><font color="
                                + greenColor
                                + ">"
                                + song.getPasserbyVotes()
                                + "</font><font color="
                                + blueColor
                                + ">张  铁粉票</font><font color="
                                + greenColor
                                + ">"
                                + song.getFanVotes()
                                + "</font><font color="
                                + blueColor
                                + ">张</font>"));
                // Looks the song up again at tap time. If it still exists, FansListFragment opens
                // with that song's hash under "song_hash".
                holder.voteButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        if (getSong(position) != null) {
                            bundle.putString("song_hash", getSong(position)
                                    .getHash());
                            fragment.startFragment(FansListFragment.class, bundle);
                        }
                    }
                });
            } else {
                if (holder.voteButton != null) {
                    holder.voteButton.setVisibility(View.GONE);
                    holder.voteButton.setOnClickListener(null);
                }
                holder.expireText.setVisibility(View.GONE);
            }

            if (tagHash.equals(song.getTagHash()) &&
                    songHash.equals(song.getHash())) {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
            if (PlaybackServiceUtil.isCurrentSong(song)) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }

            // Only the expanded row sizes its grid. The left menu gets one column per item. The
            // right menu is capped at five columns and two rows: for example, 7 items give 5
            // columns at twice itemHeight, and 4 items give 4 columns at one itemHeight. Whenever
            // QuickMenuHelper does not report the position as expanded, the grid is hidden.
            if (expandedPosition == position && menuExpanded) {
                if (menuDirection.equals("left")) {
                    holder.menuGrid.setNumColumns(leftMenu.size());
                } else {// right menu
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.menuGrid.getLayoutParams();
                    RightMenuUtils.setupMenu(rightMenu);
                    if (rightMenu.size() > 5) {
                        holder.menuGrid.setNumColumns(5);
                        lp.height = (int) (itemHeight * 2);
                    } else {
                        holder.menuGrid.setNumColumns(rightMenu.size());
                        lp.height = (int) itemHeight;
                    }
                    holder.menuGrid.setLayoutParams(lp);
                }
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
                if (!QuickMenuHelper.isPositionExpanded(position)) {
                    holder.menuGrid.setVisibility(View.GONE);
                }
            } else {
                if (!QuickMenuHelper.isPositionExpanded(position)) {
                    holder.menuGrid.setVisibility(View.GONE);
                }
            }

            // In edit mode the check box's parent is shown while rows are checkable, and its
            // checked state comes from LoginManager for this position.
            if (this.isEditMode() && checkable) {
                holder.itemIcon.setVisibility(View.GONE);
                ((View) holder.checkBox.getParent()).setVisibility(
                        View.VISIBLE);
                holder.checkBox.setChecked(LoginManager.isPositionSelected(position));
                holder.checkBox.setTag(position);
            } else {
                // Outside edit mode, or when rows are not checkable, the play icon comes back and
                // the check box container is hidden.
                holder.itemIcon.setVisibility(View.VISIBLE);
                ((View) holder.checkBox.getParent()).setVisibility(
                        View.GONE);
            }

            // The icon starts hidden on every bind, and each branch clears any running animation.
            // That way a recycled row does not keep the previous song's icon or spinner.
            holder.localIcon.setVisibility(View.GONE);
            if (downloadStatusEnabled) {
                // Edit mode 0 shows a tick only for songs that have a local file and are either
                // not a paid type or shown in local or download mode.
                if (playlist.getEditMode() == 0) {
                    if (song.hasLocalFile()) {
                        if (!FeeChecker.isPaidType(song.getFeeType())
                                || isSpecialMode()) {
                            holder.localIcon.clearAnimation();
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_download_success);
                            holder.localIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.localIcon.clearAnimation();
                            holder.localIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setVisibility(View.GONE);
                    }
                } else if (playlist.getEditMode() == 1) {
                    holder.localIcon.setVisibility(View.VISIBLE);
                    switch (song.getDownloadStatus()) {
                        // -1 is logged as an offline list whose song has no status, then drawn as
                        // waiting.
                        case -1:
                            DebugLog.log(
                                    "BLUE",
                                    "offline opened but status was -1 "
                                            + song.getDisplayName());
                            holder.localIcon.clearAnimation();
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_download_wait);
                            break;
                        case 0:
                            holder.localIcon.clearAnimation();
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_download_wait);
                            break;
                        case 1:
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_downloading);
                            Animation animation = AnimationUtils
                                    .loadAnimation(
                                            context,
                                            R.anim.downloading_music_rotate);
                            animation
                                    .setInterpolator(new LinearInterpolator());
                            // The rotation starts again on each bind while the status stays 1.
                            holder.localIcon.startAnimation(animation);
                            break;
                        case 2:
                            holder.localIcon.clearAnimation();
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_download_success);
                            break;

                        default:
                            holder.localIcon.clearAnimation();
                            holder.localIcon
                                    .setBackgroundResource(R.drawable.ico_download_wait);
                            break;
                    }
                } else {
                    // Any other edit mode leaves the icon hidden and only logs in debug builds.
                    if (DebugLog.isDebug) {
                        DebugLog.log("BLUE",
                                "playlist.getstatus is "
                                        + playlist.getEditMode());
                    }
                }
            } else {
                // With download status disabled, only the tick for an allowed local file can
                // appear; otherwise the icon stays hidden from the reset above.
                if (song.hasLocalFile()) {
                    if (!FeeChecker.isPaidType(song.getFeeType()) || isSpecialMode()) {
                        holder.localIcon.clearAnimation();
                        holder.localIcon.setBackgroundResource(R.drawable.ico_download_success);
                        holder.localIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Applied last, so it overrides the current-song and fee colours chosen earlier.
        if (!networkAvailable
                && holder.localIcon.getVisibility() != View.VISIBLE) {
            holder.singerName.setTextColor(ColorUtils.withAlpha(secondaryColor, 0.3f));
            holder.songName.setTextColor(ColorUtils.withAlpha(primaryColor, 0.3f));
        }

        convertView.setTag(1879048191, song.getUniqueKey());
        return convertView;
    }

    /**
     * Local and download lists show the downloaded tick even for paid songs.
     */
    private boolean isSpecialMode() {
        if (mode == MODE_LOCAL || mode == MODE_DOWNLOAD) {
            return true;
        }
        return false;
    }

    /**
     * Makes sure the song is in the song table, inserting it if needed. The favourites playlist is
     * looked up by name, or playlist id 1 when no user is logged in or none is found. Membership
     * is checked by hash, and the song is then added or removed. It ends with a redraw, except
     * when it returns early.
     */
    private void toggleFav(KGSong song, FavImageView imageView) {
        if (song == null) {
            return;
        }
        KGMusic kgMusic = song.toKGMusic();
        String hash = song.getHash();
        KGMusic dbmusic = SongDao.findByHash(hash);
        if (dbmusic == null) {
            // A song with no KGMusic form is dropped without any database write.
            if (kgMusic == null) {
                return;
            } else {
                SongDao.insertMusic(song.toKGMusic());
                dbmusic = SongDao.findByHash(hash);
            }

        }
        // Stops here if the insert did not make the row readable.
        if (dbmusic == null)
            return;
        dbmusic.setAddSource(4);
        Playlist dbplaylist = KGPlayListDao.getPlaylistByName(
                "我喜欢", 2);

        long userId = UserVipHelper.getLoginUserId();
        // A user id of 0, or no named playlist, falls back to playlist id 1.
        if (userId == 0 || dbplaylist == null) {
            dbplaylist = KGPlayListDao.getPlaylistById(1L);
        }
        boolean isFav = PlaylistSongDao.findPlaylistIdByHash(
                (long) dbplaylist.getPlaylistId(), hash) > 0;
        // Posts the state from before the toggle, so true means this tap is removing the
        // favourite.
        EventBus.getDefault().post(new FlagHolder(isFav));
        if (!isFav) {
            List dbpmList = new ArrayList<>();
            dbpmList.add(dbmusic);
            // Adding passes the single database song and the activity's music-fees delegate to
            // CloudFavoriteTool, with "personal_fm" as the source string.
            CloudFavoriteTool.getInstance().addToPlaylist(true,
                    dbpmList, dbplaylist, false, true, null,
                    "personal_fm", false, ((AbsBaseActivity) (fragment.getActivity())).getMusicFeesDelegate());
        } else {
            KGPlaylistMusic pm = PlaylistSongDao.findByHash(dbplaylist.getPlaylistId(), hash);
            if (pm != null) {
                ArrayList<KGPlaylistMusic> pmlist = new ArrayList<KGPlaylistMusic>();
                pmlist.add(pm);
                if (CloudFavoriteTool.getInstance().removeFromPlaylist(
                        context, pmlist,
                        dbplaylist.getPlaylistId(), false)) {
                    // After a successful removal, a playlist in edit mode 1 also drops the song's
                    // download, and the audio-list update broadcast is sent.
                    if (dbplaylist.getEditMode() == 1) {
                        DownloadManager.getInstance().removePlaylistDownload(pm.getHash(),
                                dbplaylist.getPlaylistId());
                    }

                    Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                    BroadcastUtils.send(intent);

                    // The button shows unfavourited only if it still shows this song; both sides
                    // are Longs, so equals compares the ids.
                    if (Long.valueOf(song.getMixId()).equals(imageView.getTag())) {
                        imageView.setHasFav(false);
                    }
                } else {
                    // A failed removal puts the favourited look back on the button.
                    imageView.setHasFav(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Makes the level icon a 40 dp square with a 10 dp right margin, for cover images. Because it
     * runs after the column listener is attached during inflation, it removes that listener and
     * makes the icon unclickable. It also centres the play icon in its parent.
     */
    private void setupRankLayout(ViewHolder2 holder) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.levelIcon.getLayoutParams();
        lp.width = DisplayUtils.dip2px(KGApplication.getContext(), 40.0F);
        lp.height = lp.width;
        lp.setMargins(0, 0, DisplayUtils.dip2px(KGApplication.getContext(), 10.0F), 0);
        holder.levelIcon.setLayoutParams(lp);
        holder.levelIcon.setOnClickListener(null);
        holder.levelIcon.setClickable(false);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.itemIcon.getLayoutParams();
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.itemIcon.setLayoutParams(rp);
    }

    /**
     * Each queued position is read through getSong, which tags the source type, and then gets the
     * play source for the mode. Rank and bought-rank share one code, and modes not listed keep the
     * song's existing value. Each song is then added to the playback queue with the fragment's
     * page path.
     */
    private void playSelectedSongs() {
        for (Integer position : this.selectedPositions) {
            KGSong song = getSong(position);
            if (this.mode == MODE_RECOMMEND) {
                song.playSource = 1016;
            } else if (this.mode == MODE_HISTORY) {
                song.playSource = 1018;
            } else if (this.mode == MODE_RADIO) {
                song.playSource = 1019;
            } else if (this.mode == MODE_FAVORITE) {
                song.playSource = 1015;
            } else if (this.mode == MODE_RANK || this.mode == MODE_RANK_BUY) {
                song.playSource = 1017;
            } else if (this.mode == MODE_SEARCH) {
                song.playSource = 1014;
            }
            PlaybackServiceUtil.addSong(
                    this.context,
                    song,
                    false,
                    this.fragment.getPagePath(),
                    this.fragment.getContext().getMusicFeesDelegate());
        }
        // Emptying the list keeps the next tap from queuing these songs again.
        this.selectedPositions.clear();
        if (onPlayListener != null) {
            onPlayListener.onPlay();
        }
    }

    /**
     * Told after play-icon songs have been queued, once per animation.
     */
    public interface UpdateCallback {
        void onUpdate();
    }

    /**
     * Receives favourite-button taps once setCallbacks has been used.
     */
    public interface SongCallback {
        void onSongSelected(KGSong song);
    }

    /**
     * Called on the UI thread during each bind to decide the favourite button's state in callback
     * mode.
     */
    public interface FavChecker {
        boolean test(KGSong song);
    }

    /** Told after a row's songs went to the play queue (the row's play icon). */
    public interface OnPlayListener {
        void onPlay();
    }

    private OnPlayListener onPlayListener;

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /** Row events a page takes from the adapter. */
    public interface Listener {
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The local playlist these songs belong to: its mode (1 while it is kept offline) decides the
     * rows' download icons. An id with no local playlist keeps an empty one.
     */
    public void setPlaylistId(int playlistId) {
        Playlist local = KGPlayListDao.getPlaylistById((long) playlistId);
        this.playlist = local != null ? local : new Playlist();
    }

    /** The rows read the playing song from the service, so a stop only redraws them. */
    public void onPlayStopped(String hash, String extName) {
        notifyDataSetChanged();
    }

    /**
     * @param hideTag the hideTag to set
     */
    public void setShowNumber(boolean showNumber) {
        // Applies to rows outside rank style on their next bind.
        this.showNumber = showNumber;
    }

    /**
     * Hides the tag badge on the next bind. hideBadge hides it too.
     */
    public void setHideTag(boolean hideTag) {
        this.hideTag = hideTag;
    }

    /**
     * Every redraw first refreshes networkAvailable, including the ones from closeMenu and
     * toggleFav, so the dimming check in getView uses the latest value.
     */
    @Override
    public void notifyDataSetChanged() {
        this.networkAvailable = IpCheckHelper.isIpForbidden();
        super.notifyDataSetChanged();
    }

    private String positionText(int position) {
        return String.valueOf(position);
    }

    /**
     * Does nothing without a callback listener or a menu adapter. Otherwise it closes the menu
     * with force, and the chosen action runs only when the close animation ends. The action uses
     * expandedPosition, which closing does not reset.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            final View view, int position, long id) {
        if (this.menuCallbackAdapter == null || this.menuAdapter == null) {
            return;
        }
        final MenuItem menuItem = (MenuItem) this.menuAdapter.getItem(position);
        QuickMenuHelper.MenuAnimationListener menuAnimationListener = new QuickMenuHelper.MenuAnimationListener() {
            @Override
            public void onMenuAnimationEnd(Animation animation) {
                // The MV item builds the secondary source the same way as the row's MV icon, but
                // starts the queue at the expanded row.
                if (menuItem.getItemId() == R.id.pop_rightmenu_mv) {
                    String sourcePath = fragment.getSourcePath();
                    StringTokenizer tokenizer;
                    String sourcePath2 = "";
                    if (isSongList) {
                        if (!TextUtils.isEmpty(sourcePath)) {
                            tokenizer = new StringTokenizer(sourcePath, "/");
                            while (tokenizer.hasMoreTokens()) {
                                sourcePath2 = tokenizer.nextToken();
                                if (!tokenizer.hasMoreTokens()) {
                                    break;
                                }
                            }
                        }
                    } else {
                        sourcePath2 = sourcePathAlt;
                    }

                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            context, EasyTraceIds.CLICK_SONG_MV).setSource(sourcePath));
                    MvPlaybackHelper mvHelper = new MvPlaybackHelper(
                            SongListAdapter.this.fragment);
                    mvHelper.playSongsWithQueue(getSongList(), sourcePath,
                            expandedPosition, sourcePath2, 2);
                } else if (menuItem.getItemId() == R.id.pop_rightmenu_setring) {
                    // The ringtone item marks the song as coming from an album when in album mode,
                    // then sets it as a ringtone for online use.
                    KGSong _song = getSong(expandedPosition);
                    if (MODE_ALBUM.shortValue() == mode) {
                        _song.setFromAlbum(true);
                    }
                    RingtoneSetter<KGSong> rsetter = new RingtoneSetter<KGSong>(
                            fragment, fragment.getContext().getMusicFeesDelegate(), _song);
                    rsetter.setRingtoneForOnline();
                } else {
                    // Any other item goes to the listener with the expanded row and the tapped
                    // grid item view.
                    menuCallbackAdapter.onMenuItemClick(menuItem, expandedPosition,
                            view);
                }

            }

            @Override
            public int getMenuId() {
                return menuItem.getItemId();
            }
        };
        closeMenu(menuAnimationListener, true);
    }

    /**
     * Either value of useAltMenuClick opens the menu for the given position.
     */
    public void onMenuButtonClick(int position) {
        if (this.useAltMenuClick) {
            openMenu(position);
        } else {
            openMenu(position);
        }
    }

    /**
     * Stops before changing anything if there is no right menu or adapter. It then refreshes the
     * download item's state from the song's fee info and loads the menu into the shared grid. It
     * also toggles expansion the same way the level icon does, marks the direction right, and
     * opens MusicMenuDialog for the song. Any exception is caught and dropped, so state changes
     * made before it stay.
     */
    public void openMenu(int position) {
        if (position == this.expandedPosition) {
            boolean wasExpanded = this.menuExpanded;
        }
        try {
            if (this.rightMenu == null || this.rightMenu.size() < 1) {
                return;
            }
            if (this.menuAdapter == null) {
                return;
            }
            KGSong _song = getSong(position);
            if (_song != null) {
                // The returned menu replaces rightMenu, so later opens start from this changed
                // menu.
                this.rightMenu = KGSystemUtil.changeDownloadIconState(
                        MusicFeeInfoConverter.toMusicFeeInfo(_song),
                        this.rightMenu);
            }

            RightMenuUtils.setupMenu(this.rightMenu);
            this.menuAdapter.setMenu(this.rightMenu);
            this.gridView.setNumColumns(this.rightMenu.size());
            this.gridView.setAdapter(this.menuAdapter);
            if (this.expandedPosition == position) {
                this.menuExpanded = !this.menuExpanded;
            } else {
                this.menuExpanded = true;
            }
            this.expandedPosition = position;
            this.menuDirection = "right";
            MusicMenuDialog.show(context, fragment,
                    _song.toKGMusic(), true);
        } catch (Exception e) {
        }
    }

    /**
     * Animates the collapse only when a menu is open at a valid position, and only then passes the
     * listener on. menuExpanded is always cleared and the list redrawn, while expandedPosition
     * keeps the last row.
     */
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener,
                          boolean forceClose) {
        if (this.menuExpanded && this.expandedPosition >= 0) {
            QuickMenuHelper.animateMenuExpand(-1,
                    this.expandedPosition, this.fragment
                            .getListDelegate().getListView(), false,
                    forceClose, listener);
        }
        this.menuExpanded = false;
        notifyDataSetChanged();
    }

    /**
     * Both are compared with each bound song's tag hash and hash in getView.
     */
    public void setHashes(String songHash, String tagHash) {
        this.songHash = songHash;
        this.tagHash = tagHash;
    }

    /**
     * The non-forced close used through the base adapter API.
     */
    @Override
    public void closeMenu(QuickMenuHelper.MenuAnimationListener listener) {
        closeMenu(listener, false);
    }

    /**
     * One-way; nothing shown here turns download status back on.
     */
    public void disableDownloadStatus() {
        this.downloadStatusEnabled = false;
    }

    /**
     * Used only for lists that are not song lists, as the secondary MV source.
     */
    public void setSourcePathAlt(String sourcePathAlt) {
        this.sourcePathAlt = sourcePathAlt;
    }

    /**
     * A null observer is ignored and never reaches the base class.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * @param showFavButton the showFavButton to set
     */
    public void setShowFavButton(boolean showFavButton) {
        // Applies on the next bind, and edit mode still hides the button.
        this.showFavButton = showFavButton;
    }

    /**
     * One-way switch to callback mode. Both arguments are used without null checks while the
     * favourite button is shown.
     */
    public void setCallbacks(SongCallback curSongCallback, FavChecker curFavChecker) {
        this.hasFavCallback = true;
        this.songCallback = curSongCallback;
        this.favChecker = curFavChecker;
    }

    /**
     * @param favAnimDelay the favAnimDelay to set
     */
    public void setFavDelay(int favAnimDelay) {
        // Changes how long the static favored flag stays set after each favourite tap.
        this.favAnimDelay = favAnimDelay;
    }
}
