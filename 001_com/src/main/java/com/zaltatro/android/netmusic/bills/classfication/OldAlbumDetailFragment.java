/*
 * Shows one album's detail page: a song list tab and an album info tab under a shared header, with
 * the cover, singer, publish date, collect and comment counts, and buy prompts. Launch arguments
 * are read into fields and into an album record. Background Rx subscriptions and worker-thread
 * tasks then fetch songs, album details, purchase state, counts and bottom recommendations.
 * Results reach the main thread either through subscriptions observed on it or through the
 * weak-referenced UiHandler's numbered messages. SaveHandler runs on a work looper to fetch and
 * record another album picked for play. All subscriptions go into taskManager, which onDestroyView
 * clears along with the receiver and event bus registration.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.kuqun.HandlerUtil;
import com.zaltatro.android.mymusic.AlbumInfoCache;
import com.zaltatro.android.mymusic.localmusic.albummatch.AlbumDetailFetcher;
import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.netmusic.album.comment.event.AlbumCommentCountEvent;
import com.zaltatro.android.netmusic.album.comment.protocol.AlbumCommentProtocol;
import com.zaltatro.android.netmusic.bills.AbstractNetSongPullListFragment;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.comment.model.BillCommentEvent;
import com.zaltatro.android.netmusic.discovery.advertise.widget.AlbumBottomLayout;
import com.zaltatro.android.netmusic.discovery.advertise.widget.AlbumRecBottomLayout;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.userCenter.protocol.FavStatusRequester;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.event.VipBuyEvent;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.statistics.easytrace.task.EasyTraceReporter;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.framework.avatar.protocol.AlbumInfoProtocol;
import com.zaltatro.framework.common.utils.CancelableTask;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.musicfees.AlbumFeesChecker;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.AlbumInfoLoader;
import com.zaltatro.framework.netmusic.bills.entity.SongListResult;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.apm.StatisticsDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.repo.MagazineDetailFragment;
import com.zaltatro.hw.app.ui.view.ViperMagazineBottomLayout;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.entity.MagazineEntity;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.protocol.RepoProtocol;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 专辑详情页
 */

public class OldAlbumDetailFragment extends AbstractNetSongPullListFragment implements View.OnClickListener {
    /**
     * Argument key whose boolean is copied into hasCover by initArguments.
     */
    public static String IS_FOR_LOCAL_KEY = "is_for_local";
    private TextView buyTextView;
    private TextView lookDetailTextView;
    private TextView singlePriceTextView;
    private TextView singlePrice2TextView;
    private Button albumBuyButton;
    private Button cdAlbumBuyButton;
    private Button digitAlbumBuyButton;
    private ImageButton buyIconButton;
    private View paidBuyHeader;
    private AlbumBottomLayout albumBottomLayout;
    private AlbumRecBottomLayout albumRecBottomLayout;
    private ViperMagazineBottomLayout magazineBottomLayout;
    private ImageView headImageView;
    private TextView userNameView;
    private View singerNameContainer;
    private TextView timePrefixView;
    private TextView timeIntroView;
    private RelativeLayout vipBuyLayout;
    private LinearLayout vipBuyRightLayout;
    private TextView vipBuyDescView;
    private TextView vipBuyTextView;
    private ImageView vipBuyArrowView;
    private View vipView;
    /**
     * All five formats floor rather than round, so a shown count never exceeds the real one; for
     * example 19999 becomes 1.9999 ten-thousands and can never be rounded up to 2.
     */
    private static final DecimalFormat formatInt = createDecimalFormat("#");  // <10000的数
    private static final DecimalFormat formatWan = createDecimalFormat("");     // <1千万的数
    private static final DecimalFormat formatWanTen = createDecimalFormat("");  // <1亿的数
    private static final DecimalFormat formatYi = createDecimalFormat("");     // <1千亿的数
    private static final DecimalFormat formatYiTen = createDecimalFormat("");  // >=1千亿的数

    /**
     * Builds a DecimalFormat with FLOOR rounding; each static count format is built through it so
     * every threshold in formatCount truncates the same way.
     */
    private static DecimalFormat createDecimalFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.FLOOR);
        return format;
    }

    /**
     * Album record built from launch arguments and later replaced or filled by the avatar info,
     * the album info loader and the buy-count response; the play-record, fee-check and comment
     * code all read it.
     */
    private SingerAlbum albumInfo;
    /** The cloud id of the album's collected copy, read on a fav click. */
    private int favUserCount;
    /** The album info page's list (the base's musicListView is the page view that holds it). */
    private ListView musicListView;
    private Bitmap headBitmap;
    /**
     * Play path captured in onActivityCreated before the arguments are read.
     */
    private String currentPagePath;
    private UiHandler uiHandler;
    /**
     * Charge bit flags for the album; isVipAlbum tests bits 2 and 8 of this value.
     */
    private int albumCharge;
    /* 真实购买的数量 */
    int buyCount;
    /**
     * Holds every Rx subscription started by this page so onDestroyView can cancel them together.
     */
    private SubscriptionHolder taskManager;
    CancelableTask loadTask;
    private String publishTime;
    private final String emptyKey = "";
    private boolean autoPlay = false;
    private boolean showShareButton = false;
    private boolean fromNewPublish = false;
    private boolean fromSinger = false;
    /**
     * Set from the launch argument that marks entry through the album store banner.
     */
    protected boolean isFromAlbumStoreBanner;
    private boolean fromLocalMusic = false;
    private boolean fromFavRenamed = false;
    private boolean showAlbumBottom = true;
    /**
     * These flags track which bottom footers are attached, so onNewBundle removes only what was
     * added.
     */
    private boolean albumBottomAdded;
    private boolean recBottomShown;
    private boolean magazineBottomShown;
    /**
     * Set when the album has a CD edition and the digital edition needs no purchase, leaving only
     * the CD buy button.
     */
    private boolean onlyCdBuy = false;
    private boolean hasCdAlbum = false;
    private boolean loading = false;
    /**
     * True when bit 2 of the launch charge flags is set.
     */
    private boolean chargeBought = false;
    private String sourcePath;
    private int fromList = 0;
    /**
     * Request kept from the last song fetch and handed back to the base class through
     * createRequest.
     */
    private NetworkResponse remoteSongList = null;
    /**
     * Up to three albums by the same singer shown in the bottom recommendation; left empty when
     * fewer than three qualify.
     */
    private ArrayList<SingerAlbum> recommendAlbums;
    private MagazineEntity magazineEntity;
    /**
     * Pending collect-count request; refreshStoreCount cancels it before starting a new one so an
     * older reply cannot overwrite a newer count.
     */
    private Subscription loadSubscription;
    private Subscription loadRecSubscription;
    /**
     * Cached collect count; stays null until a fetch returns a count, and a fetch that yields none
     * stores null again.
     */
    private Long storeCount;
    /**
     * Tag built from this instance's hash code, passed to the add-to-playlist dialog started by
     * the VIP state broadcast.
     */
    private final String handlerTag = String.valueOf(hashCode());
    private boolean fromPersonalCenter = false;
    private GuestSpecialListEntity guestListEntity = null;
    private SaveHandler saveHandler;
    /**
     * Songs of the album chosen through an AlbumEvent, loaded by SaveHandler and played by
     * UiHandler message 8.
     */
    private ArrayList<KGSong> playSongs;
    private SingerAlbum playAlbum;
    /**
     * View the fly animation starts from when the chosen album begins playing.
     */
    private View playAnchorView;
    /**
     * 底部专辑推荐监听
     */
    private AlbumBottomLayout.AlbumBottomListener albumBottomListener = new AlbumBottomLayout.AlbumBottomListener() {
        @Override
        public void onCloseClicked() {
            showAlbumBottom = false;
            removeAlbumBottomLayout();
        }

        @Override
        public void onAdClicked() {
        }
    };
    /**
     * 底部歌手推荐监听
     */
    private AlbumRecBottomLayout.AlbumRecListener recBottomListener = new AlbumRecBottomLayout.AlbumRecListener() {
        // The "more" link records a trace event and opens the singer page on its albums tab.
        @Override
        public void onMoreClicked() {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.ALBUM_REC_MORE));
            openSingerDetail();
        }
    };
    /**
     * 底部杂志推荐监听
     */
    private ViperMagazineBottomLayout.MagazineBottomListener magazineBottomListener = new ViperMagazineBottomLayout.MagazineBottomListener() {
        @Override
        public void onMagazineClick() {
            if (magazineEntity != null) {
                Bundle data = new Bundle();
                if (!TextUtils.isEmpty(magazineEntity.getUrl())) {
                    data.putString("web_url", magazineEntity.getUrl());
                }
                if (!TextUtils.isEmpty(magazineEntity.getTitle())) {
                    // A non-empty magazine title sets the page title to a fixed string resource,
                    // not to the title itself; the title is still passed as the share title.
                    data.putString("web_title", getString(com.zaltatro.viper.R.string.music_maganize));
                }
                if (!TextUtils.isEmpty(magazineEntity.getShareImage())) {
                    // Share image URL is requested at size 400.
                    data.putString("share_image", ViperUtils.applySizeToUrl(magazineEntity.getShareImage(), 400));
                }
                data.putString("share_title", magazineEntity.getTitle());
                data.putString("share_content", magazineEntity.getShareContent());
                data.putBoolean("felxo_fragment_has_title_menu", false);
                ViperUtils.setPlayPath(ViperUtils.getPlayPath() + "");
                startFragment(MagazineDetailFragment.class, data);
            }
        }
    };
    /**
     * Spacer footer that addBottomFooters shrank and re-added; footerReplaced records that it was
     * swapped in, so onNewBundle can take it out again.
     */
    private View footerView2;
    private boolean footerReplaced;
    String wanFormat = "{size}";
    /**
     * Time of the last accepted share click; onShareClick ignores clicks within 500 ms of it.
     */
    Long lastClickTime = 0L;
    int songCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both handlers hold the fragment weakly; SaveHandler runs on the work looper so its
        // network fetch stays off the main thread.
        uiHandler = new UiHandler(OldAlbumDetailFragment.this);
        saveHandler = new SaveHandler(getWorkLooper(), OldAlbumDetailFragment.this);
        // APM timing for this page starts here and ends in onFragmentFirstStart.
        statisticsDelegate = new StatisticsDelegate(ApmDataEnum.APM_TING_ALBUM_LIST);
        statisticsDelegate.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment for the event bus so the onEventMainThread handlers receive
        // events; onDestroyView unregisters it.
        EventBusKeys.register(getActivity().getClassLoader(), getClass().getName(), this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The play path is taken first, then the arguments are read into fields before the base
        // class's own setup runs.
        currentPagePath = ViperUtils.getPlayPath();
        initArguments();
        super.onActivityCreated(savedInstanceState);
        taskManager = SubscriptionHolder.create();
        sourcePath = getSourcePath();
        fromList = getArguments().getInt("fromList", 0);
        // 初始化适配器
        albumAdapter = new AlbumIntroAdapter(getContext());
        setupTabs();
        registerReceiver();
        refreshLocation();
        // Entry from a banner is recorded with the album name.
        if (ViperUtils.getPlayPath().contains("banner")) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_ENTRY)
                    .setFo("" + albumName));
        }
    }

    private AlbumIntroAdapter albumAdapter;

    /**
     * True only when the "from" argument is exactly "linksource"; showContent passes it as the
     * last argument of the locate call.
     */
    private boolean initHeaderLayout() {
         String from =  getArguments().getString("from");
         return (!TextUtils.isEmpty(from) && from.equals("linksource"));
    }

    /**
     * Reuses this page for another album: arguments are reread, the title and song list reset, and
     * every footer this page added is removed before the refresh button is clicked to reload.
     */
    @Override
    public void onNewBundle(Bundle data) {
        super.onNewBundle(data);
        initArguments();
        getTitleDelegate().setTitle("" + albumName);
        titleText.setText(albumName);
        getTitleDelegate().setMenuVisible(false);
        songAdapter.clearData();
        if (albumBottomLayout != null && albumBottomLayout.hasContent()) {
            getListDelegate().getListView().removeFooterView(albumBottomLayout);
            albumBottomAdded = false;
        }
        if (albumRecBottomLayout != null && albumRecBottomLayout.isAdapterReady()) {
            getListDelegate().getListView().removeFooterView(albumRecBottomLayout);
            recBottomShown = false;
        }
        if (magazineBottomLayout != null && magazineBottomLayout.hasContent()) {
            getListDelegate().getListView().removeFooterView(magazineBottomLayout);
            magazineBottomShown = false;
        }
        if (footerReplaced && footerView2 != null) {
            getListDelegate().getListView().removeFooterView(footerView2);
        }
        sourcePath = getSourcePath();
        fromList = getArguments().getInt("fromList", 0);
        // Set so the reload started by the refresh click runs as if opened from the player.
        isLoaded = true;
        findViewById(com.zaltatro.viper.R.id.btn_refresh).performClick();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        musicListView = (ListView) albumInfoView.findViewById(com.zaltatro.viper.R.id.lv_album_details);
        // Tag 1 matches this list's page index in getPageListView.
        musicListView.setTag(1);
    }

    @Override
    protected ListView getPageListView(int index) {
        switch (index) {
            case 0:
                return getKGPullListDelegate().getListView();
            case 1:
                return musicListView;
            default:
                return null;
        }
    }

    /**
     * 头部总高度
     */
    @Override
    protected int getHeaderOffset(int position) {
        // Adds the paid-album buy header's height only while that header is visible, so showing or
        // hiding it changes the offset.
        int height = super.getHeaderOffset(position);
        if (paidBuyHeader.getVisibility() == View.VISIBLE) {
            height += getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.album_paid_album_buy_header_height);
        }
        return height;
    }

    @Override
    protected int getPageHeight(int position) {
        // Page 0 counts the title bar and page 1 does not; with a status bar of 60, title bar of
        // 144, tab of 120 and description header of 555 pixels, page 0 is 879 and page 1 is 735,
        // before either buy header's height is added.
        int statusBarHeight = (int) SystemUtils.getStatusBarHeight();
        // 标题栏高度
        int titleBarHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.common_title_bar_height);
        int tabHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.album_detail_tab_height);
        int desHeaderHeight = DisplayUtils.dip2px(getContext(), 185.0F);
        Resources resources = getContext().getResources();
        int pageHeight;

        switch (position) {
            case 0:
                pageHeight = statusBarHeight + titleBarHeight + tabHeight  +  desHeaderHeight;
                break;
            case 1:
                pageHeight = statusBarHeight + tabHeight + desHeaderHeight;
                break;
            default:
                pageHeight = 0;
        }
        if (paidBuyHeader.getVisibility() == View.VISIBLE) {
            pageHeight += resources.getDimensionPixelSize(com.zaltatro.viper.R.dimen.album_paid_album_buy_header_height);
        }
        if (vipBuyLayout.getVisibility() == View.VISIBLE) {
            pageHeight += resources.getDimensionPixelSize(com.zaltatro.viper.R.dimen.album_vip_buy_header_height);
        }

        return pageHeight;
    }

    @Override
    protected void initListPage(int position, ListView list, boolean needSet) {
        super.initListPage(position, list, needSet);
        if (position == 0) {
            if (needSet) {
                getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
            }
        } else if (position == 1) {
            if (needSet) {
                int footerHeight = DisplayUtils.dip2px(getContext(), 70.0F);
                Space space = new Space(getContext());
                space.setLayoutParams(new AbsListView.LayoutParams(-1, footerHeight));
                list.addFooterView(space);
                list.setAdapter(albumAdapter);
            }
        }
    }

    @Override
    protected void notifyDataSetChanged(BaseAdapter adapter) {
        super.notifyDataSetChanged(adapter);
        if (adapter == songAdapter) {
            updateTabTitles(songAdapter.getCount());
        }
    }

    @Override
    protected int getApmFromType() {
        // Apm source comes from the launch argument; with no arguments the fallback code is 25.
        if (getArguments() != null) {
            return StatisticsDelegate.getFromType(getArguments().getString("apm_from_page_source"));
        }
        return 25;
    }

    /**
     * Copies every launch argument into fields and into a fresh album record. Missing album or
     * singer ids become Integer.MIN_VALUE, which later methods treat as "no id". A null image URL
     * becomes empty, and any other URL is formatted at size 1.
     */
    private void initArguments() {
        albumInfo = new SingerAlbum();
        isFromAlbumStoreBanner = getArguments().getBoolean("is_from_albumstore_banner", false);
        hasCover = getArguments().getBoolean(IS_FOR_LOCAL_KEY);
        isCloudMode = getArguments().getBoolean("from_html5", false);
        listId = getArguments().getInt("albumid", Integer.MIN_VALUE);
        // listId holds the album id and listVersion holds the singer id; both are mirrored into
        // albumInfo.
        albumInfo.setAlbumId((long) listId);
        isSpecialList = getArguments().getBoolean("singer_rec_album", false);
        listVersion = getArguments().getInt("singerid", Integer.MIN_VALUE);
        albumInfo.setSingerId(listVersion);
        cachedImagePath = getArguments().getString("path");
        createUser = getArguments().getString("singer");
        albumInfo.setSingerName(createUser);
        tagline = getArguments().getString("description");
        albumInfo.setIntro(tagline);
        coverImageUrl = getArguments().getString("imageurl");
        coverImageUrl = coverImageUrl == null ? "" : SystemUtils.formatImageUrl(getContext(), coverImageUrl, 1, true);
        albumInfo.setImageUrl(coverImageUrl);
        listTitle = getArguments().getString("mTitle");
        albumInfo.setAlbumName(listTitle);
        albumName = getArguments().getString("mTitleClass");
        publishTime = getArguments().getString("time");
        albumInfo.setPublishTime(publishTime);
        albumInfo.setBuyCount(getArguments().getInt("album_count"));
        autoPlay = getArguments().getBoolean("isauto_play", false);
        showShareButton = getArguments().getBoolean("isshow_sharebillsbtn", true);
        fromNewPublish = getArguments().getBoolean("is_from_new_publish", false);
        fromSinger = getArguments().getBoolean("is_from_singer", false);
        fromFavRenamed = getArguments().getBoolean("", false);
        fromLocalMusic = getArguments().getBoolean("key_source_local_music", false);
        isFromAsset = getArguments().getBoolean("is_from_asset_and_albumstore_asset", false);
        // Charge flags are taken only when present; bit 2 marks the album as bought, so 6 (binary
        // 110) sets chargeBought and 4 does not.
        if (getArguments().containsKey("album_charge")) {
            albumCharge = getArguments().getInt("album_charge", 0);
            albumInfo.setCharge(albumCharge);
            if ((albumCharge & 2) == 2) {
                chargeBought = true;
                boolean bottomShown = showAlbumBottom;
            } else {
                chargeBought = false;
            }
        }
        // Arguments that are absent leave these flags false.
        isLoaded = getArguments().getBoolean("open_from_player", false);
        isFromSearch = getArguments().getBoolean("is_from_msg", false);
        fromPersonalCenter = getArguments().getBoolean("from_personal_center", false); // 是否是个人中心过来收藏音乐
        isFromAlbumStore = getArguments().getBoolean("from_album_store", false);
        guestListEntity = (GuestSpecialListEntity) getArguments().getParcelable("personal_center_list_data_");
    }

    /**
     * 请求专辑购买信息
     */
    private void initViewPager() {
        Subscription subscription = Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, MusicFeesResponse>() {
                    @Override
                    public MusicFeesResponse call(String s) {
                        MediaItemEntity albumEntity = new MediaItemEntity();
                        albumEntity.setSongId(listId);
                        albumEntity.setType("album");
                        albumEntity.setAlbumId(String.valueOf(listId));
                        albumEntity.setSongName("");
                        List<MediaItemEntity> albumList = new ArrayList<MediaItemEntity>(1);
                        albumList.add(albumEntity);
                        ModuleInfo wrapValue = new ModuleInfo();
                        wrapValue.module = getResources().getString(com.zaltatro.viper.R.string.kg_album_buy);
                        wrapValue.type = "album";
                        MusicFeesResponse API9034 = new BuyRequester().request(wrapValue, "buy", 0, albumList, 0);
                        if (API9034 != null && API9034.getStatus() == 1) {
                            List<FeeSong> albumInfoList = API9034.getList();
                            if (albumInfoList != null && albumInfoList.get(0) != null) {
                                HandlerUtil.sendMessage(uiHandler, 5, API9034);
                                buyCount = albumInfoList.get(0).getBuyCount();
                            }
                        }
                        return null;
                    }
                })
                .subscribe(new Action1<MusicFeesResponse>() {
                    @Override
                    public void call(MusicFeesResponse result) {
                    }
                });
        taskManager.add(subscription);
    }

    /**
     * 监听专辑评论的数量
     *
     * @param es
     */
    public void onEventMainThread(BillCommentEvent es) {
        if ("".equals(es.code) && String.valueOf(listId).equals(es.childrenId) && es.commentCount > 0) {
            commentButton.setText(formatCount((long) es.commentCount, com.zaltatro.viper.R.string.album_info_act_comment));
        }
    }

    /**
     * 加载专辑评论数
     */
    private void setupDelegates() {
        Subscription subscription = Observable.just(Integer.valueOf(listId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ArrayList<CommentEntity>>() {
                    @Override
                    public ArrayList<CommentEntity> call(Integer id) {
                        AlbumCommentProtocol protocol = new AlbumCommentProtocol();
                        ArrayList<CommentEntity> commentEntities = protocol.requestComments(String.valueOf(id));
                        return commentEntities;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<CommentEntity>>() {

                               @Override
                               public void call(ArrayList<CommentEntity> commentEntities) {
                                   if (commentEntities != null && !commentEntities.isEmpty()) {
                                       commentButton.setText(formatCount(commentEntities.get(0).count, com.zaltatro.viper.R.string.album_info_act_comment));
                                   }
                               }
                           }
                );
        taskManager.add(subscription);
    }

    /**
     * Updates the comment count when the event's album id equals this album's id; an empty id is
     * ignored.
     */
    public void onEventMainThread(AlbumCommentCountEvent event) {
        String albumId = event.getAlbumId();
        long commentCount = event.getCount();
        if (!TextUtils.isEmpty(albumId) && albumId.equals(String.valueOf(listId))) {
            commentButton.setText(formatCount(commentCount, com.zaltatro.viper.R.string.album_info_act_comment));
        }
    }

    /**
     * Redraws the song rows after a network change.
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public short getListType() {
        if (fromNewPublish) {
            return SongListAdapter.TYPE_NEW_PUBLISH;
        }
        if (isFromAsset) {
            return SongListAdapter.TYPE_ASSET;
        }
        if (fromSinger) {
            return SongListAdapter.TYPE_SINGER;
        }
        return SongListAdapter.MODE_ALBUM;
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (statisticsDelegate != null && statisticsDelegate.isStarted()) {
            statisticsDelegate.end();
        }
    }

    @Override
    public void onAvatarInfoLoaded(AlbumInfoProtocol.Result avatarInfo) {
        super.onAvatarInfoLoaded(avatarInfo);
        if (avatarInfo == null) return;
        if (albumInfo == null) {
            albumInfo = new SingerAlbum();
        }
        albumInfo.setAlbumId((long) avatarInfo.albumId);
        albumInfo.setAlbumName(avatarInfo.albumName);
        albumInfo.setSingerId(avatarInfo.singerId);
        albumInfo.setSingerName(avatarInfo.singerName);
        albumInfo.setIntro(avatarInfo.intro);
        albumInfo.setImageUrl(avatarInfo.imageUrl);
        albumInfo.setPublishTime(avatarInfo.publishTime);
        albumInfo.setExtraInfo(avatarInfo.extraInfo);
        albumInfo.setCharge(avatarInfo.charge);
        if (albumInfo != null && albumInfo.getBuyCount() == 0) {
            albumInfo.setBuyCount(buyCount);
        }
        uiHandler.sendEmptyMessage(1);
        refreshHeadInfo(albumInfo);
    }


    /**
     * Fills only header fields that are still empty from albumData, so values passed in the
     * arguments win over fetched ones.
     */
    private void refreshHeadInfo(SingerAlbum albumData) {
        if (DebugLog.enabled) {
            DebugLog.e("ahead", "refreshHeadInfo: ");
        }
        if (albumData == null) return;
        if (DebugLog.enabled) {
            DebugLog.d("", "refreshHeadInfo");
        }
        if (TextUtils.isEmpty(introUrl)) {
            introUrl = albumData.getPublishTime();
        }
        // The cover is refetched at size 2, dropping the cached file path, when the URL is empty
        // or still holds the wanFormat marker.
        if (TextUtils.isEmpty(coverImageUrl) || coverImageUrl.contains(wanFormat)) {
            coverImageUrl = SystemUtils.formatImageUrl(getContext(), coverImageUrl, 2, false);
            cachedImagePath = null;
            loadAlbumImage();
        }
        if (TextUtils.isEmpty(tagline)) {
            tagline = albumData.getIntro();
        }
        // Only an empty publish time is replaced and shown.
        if (TextUtils.isEmpty(publishTime)) {
            publishTime = albumData.getPublishTime();
            showPublishDate(publishTime);
        }
        if (TextUtils.isEmpty(listTitle)) {
            listTitle = albumData.getAlbumName();
        }
        if (TextUtils.isEmpty(albumName)) {
            albumName = albumData.getAlbumName();
            titleText.setText(albumName);
        }
    }

    /**
     * 歌曲播放回调
     */
    @Override
    protected void onSongsPlayed(int num) {
        if (albumInfo == null) {
            return;
        }
        AlbumItem mRecords = new AlbumItem();
        mRecords.setAlbumId((int) albumInfo.getAlbumId());
        mRecords.setAlbumName(albumInfo.getAlbumName());
        mRecords.setImageUrl(albumInfo.getImageUrl());
        mRecords.setSingerName(albumInfo.getSingerName());
        mRecords.setUserId(UserVipHelper.getUserId());
        mRecords.setSongCount(num);
        mRecords.setPlayTime(System.currentTimeMillis());
        mRecords.setType(AlbumItem.TYPE_ALBUM);
        if (albumInfo.getCharge() != 0) {
            mRecords.setFlag(1);
        }
        PlayRecordDao.insert(mRecords, true);
    }

    /**
     * Sets up the title bar outside the skin engine and starts the buy-info request. Both the song
     * adapter and edit mode are hooked so any play from them writes a play record.
     */
    private void setupTabs() {
        getTitleDelegate().setTitleBarStyle(0);
        removeViewFromSkinEngine(findViewById(com.zaltatro.viper.R.id.common_title_bar));
        getTitleDelegate().setSkinEnabled(false);
        getTitleDelegate().setShareVisible(shouldShowHeader());
        initViewPager();
        getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title scrolls the song list to the top.
                if (getKGPullListDelegate().getListView() != null)
                    getKGPullListDelegate().getListView().setSelection(0);

            }
        });
        if (songAdapter != null) {
            songAdapter.setNewPublish(fromNewPublish);
            songAdapter.setOnPlayListener(new SongListAdapter.OnPlayListener() {

                @Override
                public void onPlay() {
                    onSongsPlayed(songAdapter.getCount());
                }
            });
        }

        getEditModeDelegate().setOnPlayListener(new EditModeDelegate.OnPlayListener() {

            @Override
            public void onPlay() {
                onSongsPlayed(songAdapter.getCount());
            }
        });
    }

    /**
     * Called when the favourite icon shows; passes 1 so a cached count includes this user's
     * collect.
     */
    private void loadPlaylistIds() {
        refreshStoreCount(true, 1);
    }

    private void showLoadingBar() {
        refreshStoreCount(true, 0);
    }

    private void showNoData() {
        refreshStoreCount(false, 0);
    }

    /**
     * With shouldShowNow and a cached count, shows the cached count plus apartCount at once; for
     * example 9999 plus 1 becomes 10000 and takes the ten-thousand format. Otherwise it fetches
     * the count on an io thread. A reply with status other than 1, or marked closed, maps to null,
     * and the button then shows only its title.
     */
    private void refreshStoreCount(boolean shouldShowNow, final int apartCount) {
        // 已有收藏数时直接显示
        if (shouldShowNow && storeCount != null) {
            String text = formatCount(storeCount + apartCount, com.zaltatro.viper.R.string.album_info_act_store);
            storeButton.setText(text);
            return;
        }

        // 没有收藏数据，拉取新数据
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object id) {
                        // The album's collect count, as the album info loader asks it (source 2).
                        FavStatusRequester.FavStatusResult selfInfo = new FavStatusRequester().requestFavStatus(listVersion, listId, 2);
                        // The count is kept only from a successful, open reply.
                        return selfInfo != null && selfInfo.status == 1 && !selfInfo.closed ?
                                Long.valueOf(selfInfo.totalCount) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                               @Override
                               public void call(Long count) {
                                   String text = formatCount(count, com.zaltatro.viper.R.string.album_info_act_store);
                                   storeButton.setText(text);
                                   // A null reply clears the cache, so the next call refetches.
                                   storeCount = count;
                               }
                           }
                );
        taskManager.add(loadSubscription);
    }

    /**
     * Boxes the count and uses the overload below.
     */
    private String formatCount(long count, int titleResId) {
        return formatCount(Long.valueOf(count), titleResId);
    }

    /**
     * Null returns the plain title. Negative counts are clamped to 0, and 0 also returns the
     * title. Below 10000 the number is printed as an integer; from 10000 up it is divided by
     * 10000, and from 100000000 up by 100000000, each band with its own format. For example 25000
     * gives 2.5 with formatWan, 15000000 gives 1500 with formatWanTen, and 123456789 gives
     * 1.23456789 with formatYi.
     */
    private String formatCount(Long count, int titleResId) {
        if (count == null) {
            return getString(titleResId);
        }
        if (count < 0) count = 0L;
        double num;
        DecimalFormat format;
        if (count >= 100000000000L) {
            // 大于等于1千亿的数
            num = count / 100000000.00;
            format = formatYiTen;
        } else if (count >= 100000000) {
            // 大于等于1亿的数
            num = count / 100000000.00;
            format = formatYi;
        } else if (count >= 10000000) {
            // 大于等于1千万的数
            num = count / 10000.00;
            format = formatWanTen;
        } else if (count >= 10000) {
            // 大于等于1万的数
            num = count / 10000.00;
            format = formatWan;
        } else if (count == 0) {
            // 0显示标题
            return getString(titleResId);
        } else {
            // 其它显示为个位数
            num = count;
            format = formatInt;
        }
        return format.format(num);
    }

    @Override
    protected void initHeaderViews(View head) {
        super.initHeaderViews(head);
        paidBuyHeader = head.findViewById(com.zaltatro.viper.R.id.fl_buy_album_header);
        buyTextView = (TextView) head.findViewById(com.zaltatro.viper.R.id.bill_detail_tv_buy);
        lookDetailTextView = (TextView) head.findViewById(com.zaltatro.viper.R.id.tv_look_album_detail);
        singlePriceTextView = (TextView) head.findViewById(com.zaltatro.viper.R.id.tv_album_single_price);
        albumBuyButton = (Button) head.findViewById(com.zaltatro.viper.R.id.btn_album_buy);
        singlePrice2TextView = (TextView) head.findViewById(com.zaltatro.viper.R.id.tv_album_single_price2);
        cdAlbumBuyButton = (Button) head.findViewById(com.zaltatro.viper.R.id.btn_cd_album_buy);
        digitAlbumBuyButton = (Button) head.findViewById(com.zaltatro.viper.R.id.btn_digit_album_buy);
        buyIconButton = (ImageButton) head.findViewById(com.zaltatro.viper.R.id.bill_detail_buy_icon);

        lookDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lookDetailTextView.setText(getResources().getString(com.zaltatro.viper.R.string.viper_jump_to_album_store1));

        vipBuyLayout = (RelativeLayout) findViewById(com.zaltatro.viper.R.id.viper_vip_buy_layout);
        vipBuyRightLayout = (LinearLayout) findViewById(com.zaltatro.viper.R.id.viper_vip_buy_right_layout);
        // The right side of the VIP buy strip opens the play coupon page.
        vipBuyRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViperUtils.openPlayCoupon(getContext(), "", "");
            }
        });
        vipBuyDescView = (TextView) findViewById(com.zaltatro.viper.R.id.viper_vip_buy_dec);
        vipBuyArrowView = (ImageView) findViewById(com.zaltatro.viper.R.id.viper_vip_buy_arrow);
        vipBuyTextView = (TextView) findViewById(com.zaltatro.viper.R.id.viper_vip_buy_text);
        vipView = findViewById(com.zaltatro.viper.R.id.viper_vip_view);
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.action.album_has_bought");
        intentFilter.addAction("action_music_fees_buy_success");
        intentFilter.addAction("com.zaltatro.viper.action.finish_login");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        BroadcastUtils.registerLocal(actionReceiver2, intentFilter);
    }

    private BroadcastReceiver actionReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A purchase broadcast for this album id queues a charge-state refresh.
            if ("com.zaltatro.viper.action.album_has_bought".equals(action)) {
                if (Long.valueOf(intent.getLongExtra(getString(com.zaltatro.viper.R.string.bought_albums_id), 0L)).longValue() ==
                        listId) {
                    uiHandler.sendEmptyMessage(1);
                }
            } else if ("com.zaltatro.viper.action.finish_login".equals(action)
                    || "com.zaltatro.viper.user_logout".equals(action)) {
                // Login or logout reloads the album info, since charge and buy state depend on the
                // user.
                reloadAlbumInfo();
            } else if ("action_music_fees_buy_success".equals(action)) {
                // A fees purchase is handled only when the intent has a type extra. Each JSON
                // resource of type album that matches this id queues one charge-state refresh and
                // stops the scan. An int array of albums containing this id hides the buy prompts,
                // unless the purchase is marked data-free.
                if (intent.hasExtra("type")) {
                    ArrayList<String> jsonStringArrayList = intent.getStringArrayListExtra(
                            "RESOURSE_LIST");
                    if (jsonStringArrayList != null && jsonStringArrayList.size() > 0) {
                        for (String jsonString : jsonStringArrayList) {
                            try {
                                // A malformed entry is logged and skipped, and the loop moves to
                                // the next entry.
                                JSONObject jsonObject = new JSONObject(jsonString);
                                if (jsonObject.has("type") && "album".equals(jsonObject.getString(
                                        "type"))) {
                                    if (jsonObject.getInt("") == listId) {
                                        uiHandler.sendEmptyMessage(1);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    int[] albums = intent.getIntArrayExtra("albums");
                    if (albums != null) {
                        for (int album : albums) {
                            if (album == listId) {
                                if (!intent.getBooleanExtra("isDataFree", false)) {
                                    ToastUtils.show(getActivity(),
                                            "");

                                    // The buy strip stays when a CD edition is still on sale.
                                    if (!hasCdAlbum) {
                                        hideVipBuy();
                                    }
                                    showBuyHeader = false;
                                }
                                break;

                            }
                        }
                    }
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                // After a VIP change, songs cached under this class's name are offered in the
                // add-to-playlist dialog, and the cache is then cleared so the dialog shows once.
                SearchResultCache.SearchSnapshot net = SearchResultCache.getInstance().getCachedResult();
                if (net != null) {
                    if (net.getQuery().equals(OldAlbumDetailFragment.this
                            .getClass().getName())) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), net.getSongs(), -1L, new CloudDialogCallback() {
                            @Override
                            public void onComplete() {
                            }
                        }, handlerTag);
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                }
            }
        }
    };


    @Override
    protected SongListResult fetchSongList() throws Exception {
        // 获取专辑全部歌曲
        if (listId != Integer.MIN_VALUE) {
            SongListResult songList;
            String searchSource = "";
            if (getArguments() != null && getArguments().getBoolean("statis_from_search_key")) {
                searchSource = "";
            }
            if (fromPersonalCenter) {
                this.sourcePath = this.sourcePath + "";
            } else if (guestListEntity != null && guestListEntity.getUserId() != 0) {
                if (guestListEntity.getUserId() == UserVipHelper.getUserId()) {
                    this.sourcePath = this.sourcePath + "";
                } else {
                    this.sourcePath = this.sourcePath + "";
                }
            }
            songList = RepoProtocol.getAlbumSongs(listId, listTitle, 1, this.sourcePath, searchSource);
            if (songList != null) {
                remoteSongList = songList.getRequest();
            }
            ArrayList<KGSong> songInfoList = songList.getSongs();
            for (int i = 0; i < songInfoList.size(); i++) {
                KGSong artKGSong = songInfoList.get(i);
                if (artKGSong != null) {
                    artKGSong.setSourcePath(ViperUtils.getPlayPath());
                    artKGSong.setChannel(1);
                    artKGSong.songSource = 1017;
                }
            }
            return songList;
        }
        return null;
    }

    @Override
    protected AlbumInfoProtocol.Result fetchAvatarInfo() throws Exception {
        if (listId != Integer.MIN_VALUE) {
            return new AlbumInfoProtocol(getApplicationContext()).request(listId);
        }
        return null;

    }

    @Override
    protected NetworkResponse createRequest() {
        return remoteSongList;
    }

    @Override
    protected void onPostLoad() {
        playSongList(songAdapter.getSongArray());
        if (getArguments().getBoolean("from_html5", false) && songAdapter.getCount() > 0 && storeButton != null) {
            storeButton.performClick();
        }
    }

    /**
     * 播放歌曲
     *
     * @param kgSongs
     */
    private void playSongList(KGSong[] kgSongs) {
        // autoPlay is cleared after the first play so later reloads don't restart playback.
        if (autoPlay) {
            PlaybackServiceUtil.playAll(getApplicationContext(), kgSongs, 0, -3L, getPagePath(), getContext().getMusicFeesDelegate());
            autoPlay = false;
        }
    }


    /**
     * Does nothing for logged-out users; otherwise it checks the album's fee state on a worker and
     * queues a charge-state refresh when the reply has a first entry.
     */
    private void checkMusicFees() {
        if (!LoginManager.isLoggedIn()) return;
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                AlbumFeesChecker s = new AlbumFeesChecker();
                ArrayList<SingerAlbum> list = new ArrayList<SingerAlbum>();
                list.add(albumInfo);
                MusicFeesResponse API9034 = s.checkAlbums(list, getSourcePath());
                if (API9034 != null) {
                    List<FeeSong> infoList = API9034.getList();
                    if (infoList != null && infoList.size() > 0 && infoList.get(0) != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    @Override
    protected boolean canShowMenu(int index) {
        index -= getListDelegate().getListView().getHeaderViewsCount();
        if ((index == songAdapter.getDataCount())) return true;
        KGSong song = songAdapter.getSong(index);
        return song == null || !song.isMenuDisabled();
    }

    @Override
    protected boolean shouldShowHeader() {
        return showShareButton;
    }


    @Override
    public void onHeadBitmapLoaded(Bitmap bitmap) {
        processHeadBitmap(bitmap, true);
    }

    /**
     * 处理专辑详情页的head image的bitmap
     *
     * @param bitmap          专辑图片
     * @param notifyChangeNow 是否立马更新头部图片
     */
    private void processHeadBitmap(final Bitmap bitmap, final boolean notifyChangeNow) {
        headBitmap = bitmap;
        //图片不可用时先加载默认的专辑头部背景
        if ((bitmap == null || bitmap.isRecycled()) && notifyChangeNow) {
            headImageView.setImageResource(com.zaltatro.viper.R.drawable.album_header_head_img_background_default);
        }

        Subscription subscription = Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap source) {
                // With a custom skin the album bitmap is ignored and the background is built from
                // the skin's main image, or null when skin blur is off.
                if (SkinUtils.isCustomSkin()) {
                    if (!CommonSettingPrefs.getInstance().isCustomSkinBlur()) {
                        return null;
                    }
                    int alpha = 0;
                    try {
                        // A non-numeric skin alpha is logged and treated as 0, which skips the
                        // dark overlay.
                        alpha = Integer.parseInt(SkinUtils.getSkinAlpha());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Bitmap bmp = BitmapUtils3.decodeFile(KGCommonApplication.getContext().getFilesDir() + "/skin/main_bg.jpg", 2);
                    // Crops the top of the skin image in the header's share of the window height;
                    // a 600 px header on a 2000 px window gives 0.3, so a 1920 px tall image keeps
                    // 576 rows, and never fewer than 4.
                    float scale = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.album_detail_head_height) * 1.0f / SystemUtils.getWindowHeight(KGCommonApplication.getContext());
                    int height = (int) (bmp.getHeight() * scale);
                    Bitmap cropped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), Math.max(height, 4));
                    if (alpha > 0) {
                        cropped = BitmapUtils3.overlayColor(cropped, Color.argb(alpha, 0, 0, 0));
                    }
                    // The crop is blurred at half size with radius 30 and scaled back up four
                    // times, so its final size is about twice the crop.
                    bmp = Bitmap.createScaledBitmap(cropped, Math.max(cropped.getWidth() / 2, 1),
                            Math.max(cropped.getHeight() / 2, 1), true);
                    int radius = 30;
                    bmp = BitmapUtils3.overlayColor(BitmapBlur.blur(KGCommonApplication.getContext(), bmp, radius), Color.parseColor(""));
                    BitmapUtils3.recycle(cropped);
                    int skinColor = Color.parseColor("");
                    bmp = BitmapUtils3.overlayColor(bmp, skinColor);
                    bmp = Bitmap.createScaledBitmap(bmp, Math.max(bmp.getWidth() * 4, 1),
                            Math.max(bmp.getHeight() * 4, 1), true);
                    return bmp;
                } else {
                    // Without a custom skin, an unusable source gives null and a usable one is
                    // blurred with radius 100.
                    if (source == null || source.isRecycled()) {
                        return null;
                    }
                    // 模糊处理
                    source = BitmapBlur.blur(getContext(), source, 100);
                    return source;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap blurred) {
                OldAlbumDetailFragment.super.onHeadBitmapLoaded(blurred);
                if (notifyChangeNow && bitmap != null) {
                    Drawable d = headDrawableHelper.createDrawable(bitmap);
                    headImageView.setImageDrawable(d);
                }

            }
        });

        taskManager.add(subscription);
    }

    @Override
    protected void initInfoView(View mInfoView) {

        /**
         * listview的头部
         */

        headImageView = (ImageView) mInfoView.findViewById(com.zaltatro.viper.R.id.iv_album_head_img);

        userNameView = (TextView) mInfoView.findViewById(com.zaltatro.viper.R.id.user_name_text_view);
        userNameView.setText(!TextUtils.isEmpty(createUser) ? createUser : "");

        timeIntroView = (TextView) mInfoView.findViewById(com.zaltatro.viper.R.id.singer_album_time_intro_view);
        timePrefixView = (TextView) mInfoView.findViewById(com.zaltatro.viper.R.id.singer_album_time_prefix_view);

        singerNameContainer = findViewById(com.zaltatro.viper.R.id.ll_singer_name_container);


        mInfoView.findViewById(com.zaltatro.viper.R.id.bill_detail_btn_play).setOnClickListener(this);
        mInfoView.findViewById(com.zaltatro.viper.R.id.bill_detail_btn_down).setOnClickListener(this);

        showPublishDate(albumInfo.getPublishTime());
        if (!TextUtils.isEmpty(createUser)) {
            singerNameContainer.setOnClickListener(createAuthorClickListener((List<AuthorInfo>) null));
        } else {
            singerNameContainer.setOnClickListener(null);
        }

        // 显示收藏人数
        storeButton.setOnClickListener(headerClickListener);

        commentButton.setOnClickListener(this);
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        boolean customSkin = SkinUtils.isCustomSkin();
        if (customSkin) {
            processHeadBitmap(null, false);
        } else {
            if (headBitmap != null) {
                processHeadBitmap(headBitmap, false);
            }
        }
    }

    /**
     * 显示发布时间
     *
     * @param time
     */
    private void showPublishDate(String time) {
        String timeIntro = formatPublishDate(time);
        if (TextUtils.isEmpty(timeIntro)) {
            timePrefixView.setVisibility(View.GONE);
            timeIntroView.setVisibility(View.GONE);
        } else {
            publishTime = time;
            timePrefixView.setVisibility(View.VISIBLE);
            timeIntroView.setVisibility(View.VISIBLE);
            timeIntroView.setText(timeIntro);
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onShareClick(View view) {
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(com.zaltatro.viper.R.string.no_network);
            return;
        }

        if (!LoginManager.isOnlineMode()) {
            SystemUtils.showOfflineDialog(getContext());
            return;
        }

        if (loading) return;

        if ((System.currentTimeMillis() - lastClickTime) < 500) return;
        lastClickTime = System.currentTimeMillis();
        if (listId == Integer.MIN_VALUE) return;

        // The cover URL is formatted at size 2 before sharing.
        coverImageUrl = SystemUtils.formatImageUrl(getContext(), coverImageUrl, 2, false);

        CounterSignSharer.shareAlbumWithId(getContext(), listId, null,
                com.zaltatro.framework.share.helper.ShareHelper.buildAlbumShareList(getContext(), listId, listTitle, coverImageUrl, cachedImagePath,
                        createUser, getSourcePath()), null, ViperUtils.getPlayPath());
    }

    /**
     * 点击歌手名的响应
     *
     * @return View.OnClickListener
     */
    private View.OnClickListener createAuthorClickListener(final List<AuthorInfo> authors) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SINGER_NAME_CLICK).setSource(getSourcePath()));
                //启动歌手详情页
                if (authors == null) {
                    openSingerDetail();
                } else {
                    AuthorChooserDialog dlg = new AuthorChooserDialog(OldAlbumDetailFragment.this, authors);
                    dlg.show();
                }
            }
        };
    }

    /**
     * Opens the singer page on tab 1 using the name in createUser and the singer id in
     * listVersion.
     */
    private void openSingerDetail() {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", createUser);
        bundle.putInt("singer_id_search", listVersion);
        bundle.putInt("jump_to_tab", 1);
        getArguments().putString("key_custom_identifier", "");
        ViperUtils.setPlayPath(ViperUtils.getPlayPath() + "");
        startFragment(SingerDetailFragment.class, bundle);
    }


    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        if (buttonId == com.zaltatro.viper.R.id.bill_detail_btn_play) {
            int positon = 0;
            if (songAdapter.getCount() <= 0) return;
            if (!IpCheckHelper.isIpForbidden()) {
                IpCheckHelper.showForbiddenTip(1001);
                return;
            }

            if (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) {
                positon = CommonUtils.randomExcept(songAdapter.getDataCount(), lastClickPosition);
            }
            if (DebugLog.enabled) {
                DebugLog.d("devtag_source", sourcePath + "  " + getSourcePath());
            }
            playSongWithAnim(positon, view, true);
        } else if (buttonId == com.zaltatro.viper.R.id.bill_detail_btn_down) {
            // Download ignores quick repeat clicks and needs network; songs from a new-publish
            // entry are marked with download source 10011.
            if (FeeChecker.isFastDoubleClick())
                return;
            if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(com.zaltatro.viper.R.string.no_network);
                return;
            }
            if (songAdapter != null && songAdapter.getDatas() != null && songAdapter.getDatas().size() > 0) {
                String downloadDirectory = CommonConstants.resolvePath("/viper/down_c/default/");
                final int size = songAdapter.getDatas().size();
                KGSong[] asKGsongs = new KGSong[size];
                for (int i = 0; i < size; i++) {
                    asKGsongs[i] = (KGSong) songAdapter.getDatas().get(i);
                    if (fromNewPublish) {
                        asKGsongs[i].setDownloadSource(10011);
                    }

                }
                downloadMusicWithSelector(asKGsongs, downloadDirectory);
                UserVipHelper.setChargeSourcePath("");
            }
            // The download-all click is traced even when the list is empty.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
                    EasyTraceIds.DOWNLOAD_ALL).setSource(getSourcePath()));
        } else if (buttonId == com.zaltatro.viper.R.id.bill_detail_btn_comment) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.COMMENT_CLICK)
                    .setSource(getSourcePath()));

            Bundle bundle = new Bundle();

            // The comment page gets the album cover, name and id when the album record exists.
            if (albumInfo != null) {
                bundle.putString("special_cover",
                        SystemUtils.formatImageUrl(KGApplication.getContext(), albumInfo.getImageUrl(), 1, true));
                bundle.putString("special_name", albumInfo.getAlbumName());
                bundle.putLong("special_id", listId);
                bundle.putBoolean("is_from_special", true);
            }
            CommentsListFragment.launch("", OldAlbumDetailFragment.this, String.valueOf(listId), albumName, bundle);
        }
    }

    @Override
    protected void hideFavIcon() {
        super.hideFavIcon();
        showLoadingBar();
    }

    @Override
    protected void showFavIcon() {
        super.showFavIcon();
        loadPlaylistIds();
    }

    @Override
    public void onFavClick(View view) {
        SongListAdapter adapter = getSongAdapter();
        favPlaylistId = KGPlayListDao.countMusiclibPlaylists(listId, 2);
        Playlist collectedPlaylist = KGPlayListDao.getPlaylistById((long) favPlaylistId);
        if (collectedPlaylist != null) {
            favUserCount = collectedPlaylist.getCloudId();
        } else {
            favUserCount = 0;
        }
        if (favUserCount > 0) {
            if (DebugLog.enabled) {
                DebugLog.i("SpecialDetailFragment", "");
            }
            if (view != null) {
                showDeleteDialog(favUserCount);
            } else {
                showToast(com.zaltatro.viper.R.string.kg_tip_fav_playlist_failure_Repeat);
            }
        } else {
            if (adapter != null && adapter.getCount() > 0) {
                SystemUtils.disableViewTemporarily(view, 1000);
                CloudPlaylistHelper mCloudPlaylistHelper = CloudPlaylistHelper.getInstance();
                CloudPlaylistManager.getInstance().favoriteAlbumSongs(createUser, listVersion, listTitle, listId,
                        getContext(), adapter.getDatas(), getContext().getMusicFeesDelegate());
            } else {
                showToast(com.zaltatro.viper.R.string.all_favorite_song_is_empty);
            }
        }
    }

    @Override
    public void onFavPlaylistChanged(int playlistId) {
        favPlaylistId = playlistId;
        refreshStoreButton();
        refreshHeaderFav();
    }

    @Override
    public boolean isFavorited() {
        return favPlaylistId > 0 && UserVipHelper.getUserId() > 0L;
    }

    @Override
    public String getSourcePath() {
        if (getTitleDelegate() != null) {
            if (fromPersonalCenter) {
                return "/\u4e2a\u4eba\u4e2d\u5fc3/\u5df2\u8d2d\u97f3\u4e50";
            } else if (guestListEntity != null && guestListEntity.getUserId() != 0
                    && guestListEntity.getListType() == 2) {
                return "/\u4e2a\u4eba\u4e2d\u5fc3/\u6536\u85cf\u6b4c\u5355;" +
                        guestListEntity.getUserId();
            } else {
                String sourcePre = getArguments().getString("key_identifier");
                if (sourcePre == null) sourcePre = "";
                if (fromNewPublish) {
                    return sourcePre + "/" + albumName;
                }
                String favRenamedPath = fromFavRenamed ? "/" + getContext().getResources().getString(
                        com.zaltatro.viper.R.string.kg_navigation_my_fav_renamed) + "" + sourcePre : sourcePre;
                return favRenamedPath + (fromLocalMusic ? "" : "") + albumName;
            }
        } else {
            return "";
        }
    }

    private void initRecBottomLayout() {
        // The layout is always created but holds albums only when recommendations exist;
        // addBottomFooters checks that it is ready before adding it.
        albumRecBottomLayout = new AlbumRecBottomLayout(getContext());
        if (recommendAlbums != null && !recommendAlbums.isEmpty()) {
            albumRecBottomLayout.showAlbums(OldAlbumDetailFragment.this, recommendAlbums);
            albumRecBottomLayout.setAlbumBottomRecListener(recBottomListener);
        }
    }

    private void initMagazineLayout() {
        // Built only after loadBottomRecommend has finished and a magazine was fetched.
        if (magazineBottomShown && magazineEntity != null) {
            magazineBottomLayout = new ViperMagazineBottomLayout(getContext());
            magazineBottomLayout.setData(magazineEntity);
            magazineBottomLayout.setMagazineBottomListener(magazineBottomListener);
        }
    }

    /**
     * With a null target, all footers are cleared and re-added in the order recommendation, album
     * bottom, magazine. With a target spacer, the footers go in before it and each one's height is
     * taken off the spacer. For example, a 900 px spacer, minus a 400 px list and 100 px title,
     * minus a 200 px magazine, minus a 200 px album bottom, ends at 0, so the list's total length
     * stays the same.
     */
    private void addBottomFooters(View target) {
        int footerCount = getListDelegate().getListView().getFooterViewsCount();
        if (DebugLog.enabled) {
            DebugLog.i("devuser", "footerCount:" + footerCount);
        }
        getListDelegate().clearFooter();
        if (target == null) {
            if (albumRecBottomLayout != null && albumRecBottomLayout.isAdapterReady()) {
                // The recommendation footer is registered as ignored before it is added.
                addIgnoredView(albumRecBottomLayout);
                getListDelegate().getListView().addFooterView(albumRecBottomLayout);
            }
            if (albumBottomLayout != null && albumBottomLayout.hasContent()) {
                getListDelegate().getListView().addFooterView(albumBottomLayout);
            }
            if (magazineBottomLayout != null && magazineBottomLayout.hasContent()) {
                getListDelegate().getListView().addFooterView(magazineBottomLayout);
            }
            getListDelegate().initFooter();
        } else {
            getListDelegate().getListView().removeFooterView(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            int bottomHeight = lp.height;
            if (albumRecBottomLayout != null && albumRecBottomLayout.isAdapterReady()) {
                addIgnoredView(albumRecBottomLayout);
                getListDelegate().getListView().addFooterView(albumRecBottomLayout);
                bottomHeight -= getResources().getDimensionPixelSize(com.zaltatro.viper.R
                                .dimen.kg_album_bootom_rec_recyclerview_height) +
                        (getResources().getDimensionPixelSize(com.zaltatro.viper.R
                                .dimen.kg_album_bootom_rec_title_height));
            }
            // Remembered so onNewBundle can remove it.
            footerView2 = target;

            if (magazineBottomLayout != null && magazineBottomLayout.hasContent()) {
                getListDelegate().getListView().addFooterView(magazineBottomLayout);
                bottomHeight -= getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.kg_album_bootom_ad_height);
            }

            if (albumBottomLayout != null && albumBottomLayout.hasContent()) {
                getListDelegate().getListView().addFooterView(albumBottomLayout);
                bottomHeight -= getResources().getDimensionPixelSize(com.zaltatro.viper.R
                        .dimen.kg_album_bootom_ad_height);

            }
            lp.height = bottomHeight;
            target.setLayoutParams(lp);
            getListDelegate().getListView().addFooterView(target);
            getListDelegate().initFooter();
            footerReplaced = true;
        }
    }

    private void removeAlbumBottomLayout() {
        getListDelegate().getListView().removeFooterView(albumBottomLayout);
    }

    /**
     * Reloads the album record on a worker, keeping buyCount when the loaded count is 0. It then
     * queues a charge-state refresh and a header refresh, replacing any header refresh still
     * pending.
     */
    public void reloadAlbumInfo() {
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                AlbumInfoLoader listTask = new AlbumInfoLoader(getContext());
                albumInfo = listTask.getAlbum(listId);
                if (albumInfo != null && albumInfo.getBuyCount() == 0) {
                    albumInfo.setBuyCount(buyCount);
                }
                uiHandler.sendEmptyMessage(1);
                Message msg = Message.obtain();
                msg.obj = albumInfo;
                msg.what = 6;
                uiHandler.removeMessages(6);
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches album details on an io thread. On the main thread it sets the singer line and info
     * tab, then always sends message 7 with isFirst, replacing any pending one, so the content
     * shows even when the fetch fails. Only successful details are cached.
     */
    private void refreshAlbumDetail(final boolean isFirst) {
        Subscription subscription = Observable.just(Integer.valueOf(listId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, AlbumDetailInfo>() {
                    @Override
                    public AlbumDetailInfo call(Integer id) {
                        AlbumDetailInfo info = AlbumDetailFetcher.fetchAlbumDetail(new int[]{id.intValue()});
                        return info;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumDetailInfo>() {
                               @Override
                               public void call(AlbumDetailInfo detailInfo) {
                                   String singer;
                                   if (detailInfo != null && detailInfo.data != null &&
                                           detailInfo.data.size() > 0 && detailInfo.data.get(0) != null) {
                                       List<AuthorInfo> authorList = detailInfo.data.get(0).authors;
                                       if (authorList != null && authorList.size() > 0) {
                                           // A single author sets the singer id and name. With
                                           // several, the first author's id and name are kept, all
                                           // names are joined for display, and the click opens the
                                           // author chooser.
                                           boolean singleAuthor = authorList.size() == 1;
                                           if (singleAuthor) {
                                               AuthorInfo author = authorList.get(0);
                                               listVersion = author.authorId;
                                               createUser = author.authorName;
                                               singer = createUser;
                                           } else {
                                               listVersion = authorList.get(0).authorId;
                                               createUser = authorList.get(0).authorName;
                                               StringBuilder sb = new StringBuilder();
                                               sb.append(authorList.get(0).authorName);
                                               for (int i = 1; i < authorList.size(); i++) {
                                                   sb.append("");
                                                   sb.append(authorList.get(i).authorName);
                                               }
                                               singer = sb.toString();
                                               singerNameContainer.setOnClickListener(createAuthorClickListener(authorList));
                                           }
                                       } else {
                                           // With no author list the plain author name is shown,
                                           // with no click action and no icons.
                                           singer = detailInfo.data.get(0).author_name;
                                           singerNameContainer.setOnClickListener(null);
                                           userNameView.setCompoundDrawables(null, null, null, null);
                                       }
                                       if (singer != null) {
                                           setSingerName(singer);
                                       }

                                       AlbumDetailInfo.Data data = detailInfo.data.get(0);
                                       albumAdapter.setAlbumInfo(data.album_name,
                                               data.getLanguageString(),
                                               data.publish_company, data.publish_date,
                                               data.type, data.intro);
                                       //专辑简介
                                       descText.setText(data.intro);
                                       Message msg = Message.obtain();
                                       msg.what = 7;
                                       msg.obj = isFirst;
                                       uiHandler.removeMessages(7);
                                       uiHandler.sendMessage(msg);
                                       AlbumInfoCache.save(detailInfo);
                                   } else {
                                       Message msg = Message.obtain();
                                       msg.what = 7;
                                       msg.obj = isFirst;
                                       uiHandler.removeMessages(7);
                                       uiHandler.sendMessage(msg);
                                   }
                               }
                           }
                );
        taskManager.add(subscription);
    }

    private void setSingerName(String singer) {
        // An empty singer name also removes the click action.
        userNameView.setText(singer);
        if (TextUtils.isEmpty(singer) || "".equals(singer)) {
            singerNameContainer.setOnClickListener(null);
        }
    }

    public void refreshChargeState() {
        // Copies the record's charge flags and redraws the buy prompts; does nothing while the
        // record is null.
        if (albumInfo != null) {
            albumCharge = albumInfo.getCharge();
            refreshVipBuyState();
        }
    }

    /**
     * Sets the paid header's visibility, then rebuilds the lists and the header limit, because the
     * header offset and page heights read that visibility.
     */
    private void scrollListToTop(int visibility) {
        paidBuyHeader.setVisibility(visibility);
        initDataLists();
        updateHeaderLimit();
    }

    @Override
    protected void updateVipBuyLayout(int adapterCount) {
        if (!UserVipHelper.isVipValid() && songCount > 0 && adapterCount == 0) {
            sendMessageNow(View.VISIBLE);
        } else {
            sendMessageNow(View.GONE);
        }
    }

    /**
     * Applies the visibility to the VIP strip and recomputes layout, since getPageHeight adds the
     * strip's height while it is visible; the text is refreshed only when shown.
     */
    private void sendMessageNow(int visibility) {
        vipView.setVisibility(visibility);
        vipBuyLayout.setVisibility(visibility);
        initDataLists();
        updateHeaderLimit();
        if (visibility == View.VISIBLE) {
            updateVipBuyText();
        }
    }
    private void updateVipBuyText() {
        // Logged-out users, or an int104 value of 1, get empty buy text in the description color;
        // others see the welfare price in the buy color.
        vipBuyDescView.setText(getString(com.zaltatro.viper.R.string.viper_vip_song_count, songCount));
        if (UserVipHelper.getInt104() == 1 || !LoginManager.isLoggedIn()) {
            vipBuyTextView.setText("");
            vipBuyTextView.setTextColor(getResources().getColor(com.zaltatro.viper.R.color.viper_vip_buy_dec_color));
            vipBuyArrowView.setColorFilter(getResources().getColor(com.zaltatro.viper.R.color.viper_vip_buy_dec_color));
        } else {
            vipBuyTextView.setText(getString(com.zaltatro.viper.R.string.viper_vip_buy_with_welfare_price,
                    UserVipHelper.getWelfarePrice()));
            vipBuyTextView.setTextColor(getResources().getColor(com.zaltatro.viper.R.color.viper_vip_buy_text_color));
            vipBuyArrowView.setColorFilter(getResources().getColor(com.zaltatro.viper.R.color.viper_vip_buy_text_color));
        }
    }

    public void onEventMainThread(VipBuyEvent es) {
        // A HIDE action hides the VIP strip.
        if (VipBuyEvent.HIDE.equals(es.action)) {
            sendMessageNow(View.GONE);
        }
    }

    private void showVipBuy() {
        scrollListToTop(View.VISIBLE);
    }

    private void hideVipBuy() {
        scrollListToTop(View.GONE);
    }

    private void refreshVipBuyState() {
        // Shows the buy header when charge bit 2 or 8 is set and album buying is enabled;
        // otherwise it hides it unless a CD edition exists.
        if (isVipAlbum(albumCharge) && MusicFeesUtil.isAlbumBuyEnabled()) {
            showBuyHeader = true;
            showVipBuy();
        } else {
            showBuyHeader = false;
            if (!hasCdAlbum) {
                hideVipBuy();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Funnel source comes from the argument, falling back to 2003 when it is missing or not
        // positive.
        int id = getArguments().getInt("funnel_source_id", -1);
        if (id <= 0) {
            UserVipHelper.setInt10082(2003);
        } else {
            UserVipHelper.setInt10082(id);
        }
        UmengUtils.onPageStart(getClass().getSimpleName());
    }


    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDataLoaded(boolean bSave) {
        refreshAlbumDetail(bSave);
        setupDelegates();
        showNoData();
        updateVipBuyLayout(0);
    }

    /**
     * Parses the value with time of day first, then as a plain date, and prints only the date
     * part; a value matching neither pattern gives an empty string, which hides the date views.
     */
    private String formatPublishDate(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) return "";
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat sourceFormat;
        String result;
        try {
            Date date = targetFormat.parse(timeStr);
            sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            result = sourceFormat.format(date);
        } catch (Exception e2) {
            sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sourceFormat.parse(timeStr);
                result = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (Exception e) {
                return "";
            }
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        taskManager.clear();
        BroadcastUtils.unregisterReceiver(actionReceiver2);
        if (loadTask != null) loadTask.cancel();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        EventBus.getDefault().unregister(this);
        UserVipHelper.setInt10082(2006);
        ViperUtils.setPlayPath((String) null);
        if (saveHandler != null) {
            saveHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Main-thread handler keyed by message number: 1 charge refresh, 2 fee check, 4 cover load, 5
     * buy info, 6 header info, 7 content display, 8 play a chosen album, 9 load error toast.
     */
    private static class UiHandler extends Handler {
        private WeakReference<OldAlbumDetailFragment> fragmentRef;

        public UiHandler(OldAlbumDetailFragment fragment) {
            fragmentRef = new WeakReference<OldAlbumDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final OldAlbumDetailFragment fragment = this.fragmentRef.get();
            // Messages arriving after the fragment is gone or no longer alive are dropped.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {

                case 1:
                    fragment.refreshChargeState();
                    break;
                case 2:
                    fragment.checkMusicFees();
                    break;
                case 4:
                    fragment.loadAlbumImage();
                    break;
                case 5:
                    // The sender only posts this when the first entry is non-null.
                    MusicFeesResponse API9034 = (MusicFeesResponse) msg.obj;
                    FeeSong albumInfo1 = API9034.getList().get(0);
                    if (DebugLog.enabled) {
                        DebugLog.d("devtag_get_buy", "buyCount : " + fragment.buyCount);
                    }
                    if (fragment.albumInfo != null) {
                        fragment.albumInfo.setBuyCount(fragment.buyCount);
                    }

                    // Prices are in hundredths, so 1500 is formatted as 15.0.
                    fragment.singlePriceTextView.setText(String.format(fragment.getResources().getString(com.zaltatro.viper.R.string
                            .kg_album_single_price), MusicFeesHelper.formatPrice(albumInfo1.getPrice() / 100.0)));
                    fragment.singlePrice2TextView.setText(String.format(fragment.getResources().getString(com.zaltatro.viper.R.string
                            .kg_album_single_price2), MusicFeesHelper.formatPrice(albumInfo1.getPrice() / 100.0)));
                    fragment.updateBuyButtons(albumInfo1);
                    // The buy count is written back to the arguments so initArguments picks it up
                    // on a new bundle.
                    fragment.getArguments().putInt("album_count", fragment.buyCount);
                    break;
                case 6:
                    fragment.refreshHeadInfo((SingerAlbum) msg.obj);
                    break;
                case 7:
                    fragment.showContent((Boolean) msg.obj);
                    break;
                case 8:
                    // Plays only while songs, context and activity exist; playback starts after
                    // the fly animation ends and then writes a play record.
                    if (null != fragment.playSongs && fragment.playSongs.size() > 0 && fragment.getContext() != null
                            && fragment.getActivity() != null) {
                        final KGSong[] b = new KGSong[fragment.playSongs.size()];
                        fragment.playSongs.toArray(b);
                        FlyAnimationUtil.flyFromViewPosition(fragment.getContext(), fragment.playAnchorView, new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {
                                PlaybackServiceUtil.playAll(fragment.getContext(),
                                        b, 0, -3L, fragment.getContext().getPagePath(),
                                        fragment.getContext().getMusicFeesDelegate(), true);
                                fragment.saveRecentPlay();
                            }
                        });
                    }
                    break;
                case 9:
                    fragment.showToast(com.zaltatro.viper.R.string.viper_load_data_error);
                    break;
                default:
                    break;
            }

        }
    }

    /** Lays out the album info tab (tab 1) under the header, once its list is shown. */
    private void showInfoList() {
        initListPage(1, getPageListView(1), true);
    }

    /**
     * Shows the info list instead of the description text. When bSave is true, the song list
     * locates the playing song after the list has laid out. The show_detail_view argument switches
     * to the info tab.
     */
    private void showContent(boolean bSave) {
        updateFooterSpace(5, 1);
        descText.setVisibility(View.GONE);
        albumAdapter.notifyDataSetChanged();
        musicListView.setVisibility(View.VISIBLE);
        showInfoList();

        if (bSave) {
            getKGPullListDelegate().getListView().post(new Runnable() {
                @Override
                public void run() {
                    getLocationViewDeleagate().locate(songAdapter.getDatas(), true, true, initHeaderLayout());
                }
            });
        }

        if (getArguments().getBoolean("show_detail_view", false)) {
            swipePager.setCurrentItem(1, true);
        }
    }

    /**
     * A CD edition shows the CD button and the buy strip. The digital button also shows when
     * physical info exists or the digital edition still needs buying; when it needs neither,
     * onlyCdBuy is set and a buy icon shows instead. Without a CD edition, the single album buy
     * button and price show. Every button opens the same purchase page for this fee entry.
     */
    private void updateBuyButtons(final FeeSong albumInfo) {
        boolean digitOnly = !TextUtils.isEmpty(albumInfo.getPhysicalInfo());
        hasCdAlbum = !TextUtils.isEmpty(albumInfo.getCdInfo());
        if (hasCdAlbum) {
            showVipBuy();
            cdAlbumBuyButton.setText("");

            cdAlbumBuyButton.setVisibility(View.VISIBLE);
            singlePriceTextView.setVisibility(View.GONE);
            albumBuyButton.setVisibility(View.GONE);
            if (digitOnly) {
                digitAlbumBuyButton.setVisibility(View.VISIBLE);
                singlePrice2TextView.setVisibility(View.VISIBLE);
            } else {
                boolean digitRemaining;

                // Fee type 0 or an already bought entry leaves nothing digital to buy.
                if (albumInfo.getFeeType() == 0 || FeeChecker.isBought(albumInfo)) {
                    digitRemaining = false;
                } else {
                    digitRemaining = true;
                }
                if (digitRemaining) {
                    digitAlbumBuyButton.setVisibility(View.VISIBLE);
                    singlePrice2TextView.setVisibility(View.VISIBLE);
                } else {
                    onlyCdBuy = true;
                    singlePrice2TextView.setVisibility(View.GONE);
                    digitAlbumBuyButton.setVisibility(View.GONE);
                    buyIconButton.setVisibility(View.VISIBLE);
                    cdAlbumBuyButton.setText("");

                }
            }
        } else {
            cdAlbumBuyButton.setVisibility(View.GONE);
            digitAlbumBuyButton.setVisibility(View.GONE);
            singlePrice2TextView.setVisibility(View.GONE);
            buyIconButton.setVisibility(View.GONE);
            if (digitOnly) {
                lookDetailTextView.setVisibility(View.VISIBLE);
                albumBuyButton.setVisibility(View.VISIBLE);
                singlePriceTextView.setVisibility(View.VISIBLE);
            } else {
                albumBuyButton.setVisibility(View.VISIBLE);
                singlePriceTextView.setVisibility(View.VISIBLE);
            }
        }
        if (hasCdAlbum) {
            cdAlbumBuyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openBuyWeb(albumInfo);
                }
            });
            digitAlbumBuyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openBuyWeb(albumInfo);
                }
            });
        } else {
            albumBuyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserVipHelper.setChargeSourcePath("");

                    // The single-album buy click records a charge source trace before opening the
                    // purchase page.
                    TraceType2 evt = new TraceType2(ViperChargeSource.getSourceIdByType(3), TraceType2.SOURCE_TAB,
                            TraceType2.CHANNEL_PLAY, "");
                    EasyTraceReporter evt2 = new EasyTraceReporter(evt);
                    ViperChargeSource.sendSourceRecord(evt2);
                    ViperChargeSource.setEasyTraceTask(evt2);

                    openBuyWeb(albumInfo);
                }
            });
        }

    }

    private void openBuyWeb(final FeeSong albumInfo) {
        KugouWebUtils.startBuyTrack(getActivity(), albumInfo);
    }

    @Override
    protected void loadBottomRecommend(final View target) {
        if (listVersion == 0 || listVersion == Integer.MIN_VALUE || CollectionUtils.isNotEmpty(recommendAlbums)) {
            addBottomFooters(null);
            return;
        }
        loadRecSubscription = Observable.merge(
                Observable.just("").map(new Func1<String, HifiProtocol.SingerAlbumResult>() {
                    @Override
                    public HifiProtocol.SingerAlbumResult call(String s) {
                        try {
                            HifiProtocol.SingerAlbumResult API9017 = HifiProtocol.getSingerAlbumsPage(listVersion, 1, 50, 2, "");
                            recommendAlbums = new ArrayList<SingerAlbum>(3);
                            List<SingerAlbum> filterList = new ArrayList<SingerAlbum>();
                            for (SingerAlbum album : API9017.albums) {
                                if (album.getAlbumId() == albumInfo.getAlbumId()) { //过滤掉当前专辑
                                    continue;
                                }
                                if (MusicFeesUtil.isNoCopyright(album.getCharge())) {
                                    continue;
                                }
                                if (album.getSongCount() < 2) {
                                    continue;
                                }
                                filterList.add(album);
                            }
                            if (filterList.size() < 3) {
                                recommendAlbums.clear();
                            } else {
                                pickRandomAlbums(filterList, 3);
                                if (recommendAlbums.size() < 3) {
                                    recommendAlbums.clear();
                                }
                            }
                            return API9017;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()),
                Observable.just("").map(new Func1<String, MagazineEntity>() {
                    @Override
                    public MagazineEntity call(String s) {
                        try {
                            // The fetched magazine is stored for the bottom layout and its click
                            // handler.
                            magazineEntity = repository.fetchMagazine(listId, DisplayUtils.getClientVersion(getContext()),
                                    DisplayUtils.getChannelId(getContext()));
                            return magazineEntity;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        recBottomShown = true;
                        initRecBottomLayout();//初始化专辑详情页底部的推荐
                        magazineBottomShown = true;
                        initMagazineLayout();//初始化专辑详情页底部的杂志推荐
                        addBottomFooters(target);
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d("");
                    }

                    @Override
                    public void onNext(Object result) {
                    }
                });
        taskManager.add(loadRecSubscription);

    }

    /**
     * 随机选取若干张推荐专辑
     *
     * @param filterList
     * @param count
     */
    private void pickRandomAlbums(List<SingerAlbum> filterList, int count) {
        Random rand = new Random();
        int max = filterList.size();
        Set<Integer> intSet = new HashSet<Integer>();
        while (intSet.size() < count) {
            int next = rand.nextInt(max);
            if (intSet.contains(next)) continue;
            if (next < max) {
                intSet.add(next);
                recommendAlbums.add(filterList.get(next));
            }
        }
    }


    /**
     * Carries the album to play and the view the fly animation starts from.
     */
    public static class AlbumEvent {

        private SingerAlbum album;
        private View anchorView;
    }

    /**
     * 播放更多歌曲事件接收
     *
     * @param aE
     */
    public void onEventMainThread(AlbumEvent aE) {
        if (aE == null || aE.album == null) {
            return;
        }
        playAlbum = aE.album;
        playAnchorView = aE.anchorView;
        saveHandler.removeMessages(1);
        saveHandler.sendEmptyMessage(1);
        if (getContext() != null)
            showToast(com.zaltatro.viper.R.string.more);
    }

    @Override
    public int getThisPage() {
        return 24;
    }


    /**
     * Queues writing the play record on the work looper, replacing one still pending.
     */
    public void saveRecentPlay() {
        saveHandler.removeMessages(2);
        saveHandler.sendEmptyMessage(2);
    }

    /**
     * Work-looper handler: message 1 fetches the chosen album's songs and hands them to UiHandler
     * message 8; message 2 writes its play record. Messages are dropped once the fragment is gone
     * or not alive.
     */
    private static class SaveHandler extends Handler {
        private final WeakReference<OldAlbumDetailFragment> fragmentRef;

        public SaveHandler(Looper looper, OldAlbumDetailFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<OldAlbumDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final OldAlbumDetailFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;
            switch (msg.what) {
                case 1: {
                    if (fragment.playAlbum != null) {
                        try {
                            // Fetch errors, including one thrown for a play path with no slash,
                            // are logged and turned into UiHandler message 9.
                            fragment.playSongs = RepoProtocol.getAlbumSongs(
                                    (int) fragment.playAlbum.getAlbumId(),
                                    fragment.playAlbum.getAlbumName(), 1, fragment.getSourcePath(), "").getSongs();
                            if (fragment.playSongs == null || fragment.playSongs.size() == 0) {
                                return;
                            }
                            // Songs get the current play path up to its last slash, followed by
                            // the chosen album's name.
                            final String s = ViperUtils.getPlayPath().substring(0, ViperUtils.getPlayPath().lastIndexOf("/")) + "" + fragment.playAlbum.getAlbumName();
                            for (KGSong song : fragment.playSongs) {
                                song.setSourcePath(s);
                            }
                            fragment.uiHandler.removeMessages(8);
                            fragment.uiHandler.sendEmptyMessage(8);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.uiHandler.removeMessages(9);
                            fragment.uiHandler.sendEmptyMessage(9);
                        }
                    }
                    break;
                }
                case 2:
                    AlbumItem mRecords = new AlbumItem();
                    mRecords.setAlbumId((int) fragment.playAlbum.getAlbumId());
                    mRecords.setAlbumName(fragment.playAlbum.getAlbumName());
                    mRecords.setImageUrl(fragment.playAlbum.getImageUrl());
                    mRecords.setSingerName(fragment.playAlbum.getSingerName());
                    mRecords.setUserId(UserVipHelper.getUserId());
                    mRecords.setSongCount(fragment.playSongs.size());
                    mRecords.setPlayTime(System.currentTimeMillis());
                    mRecords.setType(AlbumItem.TYPE_ALBUM);
                    if (fragment.playAlbum.getCharge() != 0) {
                        mRecords.setFlag(1);
                    }
                    PlayRecordDao.insert(mRecords, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断是否为付费专辑
     *
     * @param charge
     * @return
     */
    private boolean isVipAlbum(int charge) {
        return ((charge & 2) == 2) || ((charge & 8) == 8);
    }

    @Override
    protected int getHeaderBackgroundRes() {
        return com.zaltatro.viper.R.drawable.album_header_container_background_default;
    }

    @Override
    protected String getRecordKey() {
        return "ktv_ting_yueku_albums_gorecord";
    }

    @Override
    public boolean isLocalAlbum() {
        return false;
    }
}
