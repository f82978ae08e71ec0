package com.zaltatro.ktv.android.main.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReportHelper;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ScrollableHost;
import com.zaltatro.common.base.SearchClickEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.event.DialogShowEvent;
import com.zaltatro.common.event.SlideMenuEvent;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.android.app.fanxing.SkinSecondaryIconText;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.common.widget.CommonAlphaBgImageView;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.android.common.widget.infiniteloopvp.InfiniteLoopViewPagerAdapter;
import com.zaltatro.common.widget.SkinLayoutWithIconAndDesc;
import com.zaltatro.common.widget.TopCropImageView;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.dto.sing.main.AppInitResponse;
import com.zaltatro.dto.sing.main.FriendRedPointNum;
import com.zaltatro.dto.sing.main.KtvEntranceSettingInfo;
import com.zaltatro.dto.sing.main.KtvLbsOpusInfo;
import com.zaltatro.dto.sing.main.KtvLbsOpusList;
import com.zaltatro.dto.sing.main.KtvListEntranceInfo;
import com.zaltatro.dto.sing.main.KtvLiveInfo;
import com.zaltatro.dto.sing.main.KtvLiveList;
import com.zaltatro.dto.sing.main.KtvMainBanner;
import com.zaltatro.dto.sing.main.KtvMainBannerEntity;
import com.zaltatro.dto.sing.main.KtvMainKNum;
import com.zaltatro.dto.sing.main.KtvMainSpread;
import com.zaltatro.dto.sing.main.KtvMainSpreadEntity;
import com.zaltatro.dto.sing.main.KtvMainTabInfo;
import com.zaltatro.dto.sing.main.KtvMainTabList;
import com.zaltatro.dto.sing.main.KtvMatchOpusInfo;
import com.zaltatro.dto.sing.main.KtvMatchOpusList;
import com.zaltatro.dto.sing.main.KtvRankList;
import com.zaltatro.dto.sing.main.MatchHeadImg;
import com.zaltatro.dto.sing.match.CompetitionResultEntity;
import com.zaltatro.dto.sing.match.JudgeSelectResult;
import com.zaltatro.dto.sing.match.MatchTimeConfigure;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.dto.sing.song.songs.RespSongSpecify;
import com.zaltatro.glide.CircleCropTransformation;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.animation.FlipDrawable;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.common.delegate.ClientLogUploader;
import com.zaltatro.ktv.android.common.delegate.KtvSwipeDelegate;
import com.zaltatro.ktv.android.common.delegate.SwipeTabDelegate;
import com.zaltatro.ktv.android.common.misc.ExpressionEmojiUtil;
import com.zaltatro.ktv.android.common.misc.KtvEnterInit;
import com.zaltatro.ktv.android.common.misc.OpusUtil;
import com.zaltatro.ktv.android.common.misc.StayTimeReporter;
import com.zaltatro.ktv.android.common.misc.UrlUtils;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.common.user.UserCheckHelper;
import com.zaltatro.ktv.android.common.widget.KtvHorizontalScrollView;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.PullToRefreshScrollableLayout;
import com.zaltatro.ktv.android.common.widget.scrollNumber.MultiScrollNumber;
import com.zaltatro.ktv.android.event.CityChangeEvent;
import com.zaltatro.ktv.android.event.ZoneNewFlagEvent;
import com.zaltatro.ktv.android.main.adapter.KtvLiveInfoAdapter;
import com.zaltatro.ktv.android.main.adapter.KtvMainBannerAdapter;
import com.zaltatro.ktv.android.main.adapter.KtvMatchOpusAdapter;
import com.zaltatro.ktv.android.main.adapter.KtvNearbyOpusAdapter;
import com.zaltatro.ktv.android.main.entity.KtvExpressionConfigInfo;
import com.zaltatro.ktv.android.protocol.ExpressionConfigRequest;
import com.zaltatro.ktv.android.request.city.ProvinceRequest;
import com.zaltatro.ktv.android.request.AppInitRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.StorageUtils;
import com.zaltatro.ktv.android.home.BooleanFlagRequest;
import com.zaltatro.ktv.android.home.EntranceSettingRequest;
import com.zaltatro.ktv.android.home.FriendRedPointRequest;
import com.zaltatro.ktv.android.home.KNumRequest;
import com.zaltatro.ktv.android.home.HomeBannerRequest;
import com.zaltatro.ktv.android.home.BannerRequest;
import com.zaltatro.ktv.android.home.LiveListRequest;
import com.zaltatro.ktv.android.home.MainTabRequest;
import com.zaltatro.ktv.android.home.MatchOpusListRequest;
import com.zaltatro.ktv.android.home.NearbyOpusRequest;
import com.zaltatro.ktv.android.home.CityRankRequest;
import com.zaltatro.ktv.android.home.SameCityRankRequest;
import com.zaltatro.ktv.android.protocol.match.CompetitionResultRequest;
import com.zaltatro.ktv.android.protocol.match.JudgeResultRequest;
import com.zaltatro.ktv.android.protocol.match.MatchTimeRequest;
import com.zaltatro.ktv.android.protocol.song.SongSpecifyRequest;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;
import com.zaltatro.ktv.delegate.ClassName;
import com.zaltatro.ktv.delegate.DialogDelegate;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvPlayingCallback;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;
import com.zaltatro.ktv.framework.common.util.StringUtil;
import com.zaltatro.ktv.framework.common.util.WebLauncher;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ktv首页
 */
public class KtvMainFragment extends KtvBaseFragment implements View.OnClickListener,
        ScrollableHost, KtvSwipeDelegate.OnTabChangeListener {

    /** Where the page was opened from, for the stay report; the home page is opened without one (0). */
    private int mPageSource;
    /**
     * Header row of the three shortcut buttons; the scroll listener measures the row's visible
     * bottom edge to decide when the floating sing button appears.
     */
    private View headerTop3Layout;
    private SkinLayoutWithIconAndDesc ksongContainer;
    private SkinLayoutWithIconAndDesc followContainer;
    private SkinLayoutWithIconAndDesc mineContainer;
    /**
     * Shown while preference keyMainPageZoneNewFlag is true, which is its default; a
     * ZoneNewFlagEvent clears the preference and hides the icon.
     */
    private ImageViewCompat mineNewIcon;
    private TextView followNumText;
    /**
     * Created in code by initHeaderViews, and only when followNumText sits inside a
     * RelativeLayout, so it can be null; every use in this class checks it first.
     */
    private ImageView followRedDot;
    private View headView;
    private View entryLeftLayout;
    private View entryRightLayout;
    private TextView entryLeftContent;
    private TextView entryRightContent;
    /**
     * Rolling counter for the left entrance card; it is hidden when the count is 0 or less and
     * advanced one step at a time by MSG_COUNT_LEFT_ENTRANCE.
     */
    private MultiScrollNumber entryLeftNum;
    private MultiScrollNumber entryRightNum;
    private ImageView leftEntranceTitle;
    private ImageView rightEntranceTitle;
    private View entryLeftBg;
    private ImageView adsImage;
    private View boldLine;
    /**
     * Floating sing button. It appears with bounceAnim once the header row scrolls off screen,
     * leaves with shrinkAnim when the row returns, and is forced hidden while a song is playing.
     */
    private ImageView kFloatImage;
    /**
     * Both scale animations are created lazily on first use and reused afterwards; starting either
     * one cancels the other, so they never overlap on the button.
     */
    private ScaleAnimation bounceAnim;
    private ScaleAnimation shrinkAnim;
    private LinearLayout spreadLayout;
    /**
     * Holds spreadFirstLayout and spreadSecondLayout as its two children; showSpreadItem fills
     * whichever child is current or next, and showNext swaps them with the up-in and up-out
     * animations.
     */
    private ViewSwitcher spreadSwitcher;
    private ImageView spreadImg;
    private RelativeLayout spreadFirstLayout;
    private RelativeLayout spreadSecondLayout;
    /**
     * Flips between the wealth rank card and the opus rank card every 5000 ms, but only after both
     * rank loads have finished their first request.
     */
    private ViewSwitcher rankSwitcher;
    private View rankFirstLayout;
    private View rankSecondLayout;
    private View nearbyEntryLayout;
    /**
     * Its tag is read as a Long and sent on as key_tangId; a missing tag, a value of 0 or less, or
     * a tag that is not a Long leaves that key out of the bundle.
     */
    private TextView nearbyLocation;
    private SkinSecondaryIconText nearbyDistance;
    private TextView nearbyDynamic;
    private ImageView nearbyHeadImg;
    // 比赛结果弹窗
    private Dialog spreadDialog;
    /**
     * Result of X86SoHelper.checkSoFileCorrect taken at view creation; onClick runs the check
     * again for as long as the stored result is false.
     */
    private boolean nativeSoFileOk;
    /**
     * Set only when a non-first banner load succeeds. Resume and tab selection request banners
     * again once more than 180000 ms (3 minutes) have passed since that time; its start value of 0
     * always counts as stale.
     */
    private long lastBannerTime;
    /** 轮播Banner */
    private AutoRunViewPager bannerPager;
    /** 轮播Banner指示灯 */
    private CircleFlowIndicator bannerIndicator;
    /** 轮播Banner Adapter */
    private KtvMainBannerAdapter bannerAdapter;
    private View entryRightBg;
    private TextView wealthRankTitle;
    private View wealthRankInfo;
    private View wealthRankSeats;
    private View opusRankInfo;
    private View opusRankSeats;
    private TextView opusRankTitle;
    private TextView matchNumText;
    private View matchEntryLayout;
    private LinearLayout matchOpusLayout;
    private LinearLayout lbsOpusLayout;
    private LinearLayout liveOpusLayout;
    private GridView matchGrid;
    private GridView lbsGrid;
    private GridView liveGrid;
    /**
     * Pull-to-refresh wrapper. It starts in DISABLED mode and switches to PULL_FROM_START in
     * refreshPullList, after the first loads have reported in through addRefreshFlag.
     */
    private PullToRefreshScrollableLayout refreshLayout;
    /**
     * Inner view of refreshLayout; its helper is pointed at the visible child tab, so that
     * scrolling continues into that tab's list.
     */
    private KtvScrollableLayout scrollableLayout;
    /**
     * Forwarded to the friend-dynamic page as key_gaode_id, and to the nearby page as
     * key_location_gaode_id only when it is not empty.
     */
    private String locationGaodeId;
    /**
     * Created once, on the first showBanner call, with 200 loop repetitions; later calls only push
     * the new list into bannerAdapter and notify it.
     */
    private InfiniteLoopViewPagerAdapter loopPagerAdapter;
    private TopCropImageView defaultBannerImg;
    /**
     * Set only when a non-first promotion load succeeds; uses the same 180000 ms staleness rule as
     * lastBannerTime.
     */
    private long lastSpreadTime;
    /**
     * Index into spreadList of the item on screen. MSG_AUTO_ROTATE_SPREAD advances it before the
     * switch animation starts, which is why a click during that animation uses previousSpread.
     */
    private int spreadIndex;
    /**
     * Runs on workThread and handles MSG_INIT_LOAD, MSG_FRIEND_MSG_NOTIFY and
     * MSG_LOAD_EXPRESSION_CONFIG off the main thread. Both the thread and the handler are created
     * in onViewCreated and stopped in onDestroyView.
     */
    private MainWorkHandler workHandler;
    private HandlerThread workThread;
    /**
     * Built when a judge result exists and kept until the dialog is dismissed, so
     * showPendingDialog can show it once neither the match dialog nor the immunity dialog is on
     * screen.
     */
    private Dialog judgeDialog;
    /**
     * Created by checkImmunityDialog; while it is showing, showPendingDialog holds back the judge
     * dialog.
     */
    private Dialog immunityDialog;
    // 其他弹窗已弹出
    private boolean otherDialogShown;
    private KtvMatchOpusAdapter matchOpusAdapter;
    private KtvNearbyOpusAdapter lbsOpusAdapter;
    private KtvLiveInfoAdapter liveAdapter;
    /**
     * Made active only while mainTab is 2.
     */
    private SwipeTabDelegate swipeDelegate;
    /**
     * Always holds two entries: index 0 tagged tag_hot and index 1 tagged tag_newest. They are
     * created fresh, or found by tag after a state restore.
     */
    private KtvMainChildTabFragment[] childTabFragments;
    /**
     * Set by onResume and cleared by onMainTabSelected; the init load that onMainTabSelected posts
     * 100 ms later is skipped if onResume ran in between.
     */
    private boolean fragmentResumed;
    /**
     * Horizontal padding for the three grids; it is set to 0 in onViewCreated before the grids are
     * bound.
     */
    private int listPaddingX;
    /**
     * compEntryInfo, lbsEntryInfo and liveEntryInfo are the fixed first cells of the match, nearby
     * and live grids. The click listeners treat position 0 as this entry and open the section's
     * main page instead of an opus. Every initSettingInfo call creates them anew; the adapters
     * keep the older objects until their next load.
     */
    private KtvMatchOpusInfo compEntryInfo;
    private KtvLbsOpusInfo lbsEntryInfo;
    private KtvLiveInfo liveEntryInfo;
    /**
     * Server entrance layout, read from the keyMainPageEntranceSetting cache.
     * requestEntranceSetting writes that cache and initSettingInfo reads it back; null means the
     * built-in defaults are used.
     */
    private KtvEntranceSettingInfo entranceSetting;
    /**
     * 广告Banner对象
     */
    private KtvMainBanner adsBanner;
    /**
     * Player delegate, assigned only once the module loader finishes in onActivityCreated; it is
     * null before that, so every use checks it.
     */
    private KtvPlayingCallback ktvDelegate;

    /**
     * Entrance type codes as they arrive in the entrance setting and in the tab count list.
     * applyEntryNumber maps them to texts, setEntranceTitle to title images and onEntranceClick to
     * pages; type 2 has no text case in applyEntryNumber.
     */
    public final int ENTRANCE_MATCH = 1;
    public final int ENTRANCE_LBS = 2;
    public final int ENTRANCE_JUDGE = 3;
    public final int ENTRANCE_LIVE = 4;
    public final int ENTRANCE_AUDITION_MATCH = 5;
    public final int ENTRANCE_AUDITION_JUDGE = 7;
    public final int ENTRANCE_MASKED_MATCH = 6;
    /**
     * Message codes. MSG_INIT_LOAD, MSG_FRIEND_MSG_NOTIFY and MSG_LOAD_EXPRESSION_CONFIG go to
     * workHandler, and the rest go to getHandler() or mHandler. MSG_LOAD_EXPRESSION_CONFIG and
     * MSG_FETCH_FRIEND_RED_POINT share the value 308 and are kept apart only by the handler they
     * are sent to.
     */
    public final int MSG_RESERVED_1 = 291;
    public final int MSG_QUERY_MATCH = 292;
    public final int MSG_RESERVED_3 = 293;
    public final int MSG_RESERVED_4 = 294;
    public final int MSG_INIT_LOAD = 295;
    public final int MSG_NEW_DYNAMIC_CHECK = 296;
    public final int MSG_FRIEND_MSG_NOTIFY = 297;
    public final int MSG_AUTO_ROTATE_SPREAD = 304;
    public final int MSG_AUTO_SWITCH_RANK = 305;
    public final int MSG_COUNT_LEFT_ENTRANCE = 306;
    public final int MSG_COUNT_RIGHT_ENTRANCE = 307;
    public final int MSG_FETCH_FRIEND_RED_POINT = 308;
    public final int MSG_LOAD_EXPRESSION_CONFIG = 308;
    public final int EXTEND_DELAY = 5000;
    public final int SCROLL_RESUME_DELAY = 2500;
    public final int SCROLL_DELAY = 1000;
    public final int JUDGE_TIP_DELAY = 5000;

    /**
     * Last value drawn by each entrance counter; the next roll animates from it. It moves on even
     * while the page is paused and nothing is drawn.
     */
    private int leftDisplayedNum = 0;
    private int rightDisplayedNum = 0;
    /**
     * Three slots per rank card, one for each of ranks 0 to 2; showTopRank and showSecondRank fill
     * them by list position.
     */
    private View[] wealthRankItems = new View[3];
    private ImageView[] wealthHeadImgs = new ImageView[3];
    private TextView[] wealthNicknames = new TextView[3];
    private ImageView[] wealthHonorImgs = new ImageView[3];
    private View[] opusRankItems = new View[3];
    private ImageView[] opusHeadImgs = new ImageView[3];
    private TextView[] opusNicknames = new TextView[3];
    private ImageView[] opusHonorImgs = new ImageView[3];
    /**
     * Avatars on the match entry bar, filled from at most the first three head images of a
     * response.
     */
    private ImageView[] matchHeadImgs = new ImageView[3];
    /**
     * True from the moment the match result dialog is shown until it is dismissed. It holds back
     * the judge dialog, and onFragmentResume shows the hidden result dialog again while it stays
     * true.
     */
    private boolean matchDialogShowing = false;
    /**
     * True while another main tab is selected; onFragmentResume then skips every reload.
     */
    private boolean tabHidden = false;
    /**
     * Replaced as a whole by each successful banner load, with the type 10 ad banner removed from
     * it; showBanner adds one empty placeholder banner when the list is empty.
     */
    private List<KtvMainBanner> bannerList = new ArrayList<KtvMainBanner>();
    // 焦点图是否已经在拉取数据
    private boolean bannerLoading = false;
    private boolean spreadLoading = false;
    private List<KtvMainSpread> spreadList = new ArrayList<KtvMainSpread>();
    /**
     * Copied from the app init response. While it is 0 no promotion request is made and the strip
     * stays hidden, so promotions wait for requestAppInit to succeed.
     */
    private int spreadSwitch = 0;
    /**
     * spreadAnimating and spreadAnimDone follow the out animation of spreadSwitcher, so that a
     * click during a switch opens the item that is leaving.
     */
    private boolean spreadAnimating = false;
    private boolean spreadAnimDone = false;
    /**
     * Written on the worker thread by MSG_INIT_LOAD from the message-center count, and on the main
     * thread by onReceiveNotify; handleFriendMsgNotify clears it.
     */
    private boolean hasNewDynamic = false;
    private boolean hasMatchResult = false;
    private boolean resumed = true;
    private boolean reservedFlag = false;
    private final int defaultCityCode = 110100;
    /**
     * Same-city code sent with the rank and nearby requests. It starts at 110100 and is replaced
     * from the city history preference or by a CityChangeEvent; cityName feeds the rank titles.
     */
    private int cityCode = 110100;
    private String cityName = "北京";
    private boolean locationMoved = false;
    /**
     * Bit set of the first loads that have finished; see addRefreshFlag.
     */
    private int refreshFlags = 0;
    /**
     * First-load flags. Each is cleared when its first request ends, and it decides the cache
     * fallback, the APM timing and any follow-up request for that section. For the banner, a
     * failed first try clears its flag only when the network is up.
     */
    private boolean firstMatchLoad = true;
    private boolean firstLbsLoad = true;
    private boolean firstRankTopLoad = true;
    private boolean firstBannerLoad = true;
    private boolean firstSpreadLoad = true;
    private boolean firstRankSecondLoad = true;
    private boolean firstRefresh = true;
    // 领取K币已检查
    private boolean kNumChecked = false;
    /**
     * kNumFetching stops a second requestKNum request while one is in flight; once kNumChecked is
     * true, requestKNum does nothing until login resets it.
     */
    private boolean kNumFetching = false;
    /**
     * Click flags. Each is set when the user opens a section's page, so the next onFragmentResume
     * reloads only that section and then clears the flag.
     */
    private boolean matchClicked = false;
    private boolean lbsClicked = false;
    // 同城排行点击标记
    private boolean rankClicked = false;
    private boolean liveClicked = false;
    // PK入口点击标记
    private boolean entranceClicked = false;
    // 正在拉取同城PK数据
    private boolean matchLoading = false;
    /**
     * Loading flags stop a second request for the same section while one is pending; each is
     * cleared in both its success and its error callback.
     */
    private boolean lbsLoading = false;
    private boolean rankTopLoading = false;
    private boolean rankSecondLoading = false;
    private boolean liveLoading = false;
    private boolean entryNumLoading = false;
    private boolean rankTopSucceeded = false;
    /**
     * Success, failure and error-code fields read by reportHomePageApm; the http code and error
     * code come from the four-argument variants of the error callbacks.
     */
    private boolean matchSucceeded = false;
    private boolean bannerSucceeded = false;
    private boolean matchFailed = false;
    private boolean bannerFailed = false;
    private int matchHttpCode = 0;
    private int bannerHttpCode = 0;
    private int matchErrorCode = 0;
    private int bannerErrorCode = 0;
    // PK加载完成
    private boolean matchFirstLoaded = false;
    /**
     * True when the first banner attempt succeeded. Together with matchFirstLoaded it chooses the
     * para value and whether the first-enter preference is cleared.
     */
    private boolean bannerFirstLoaded = false;
    /**
     * Supplies the random 1 to 5 step of the rolling entrance counters.
     */
    private Random random = new Random();
    /**
     * Types of the left and right entrance cards. They default to 3 (judge) and 4 (live) until an
     * entrance setting supplies other values.
     */
    private int entrance1Type = 3;
    private int entrance2Type = 4;
    /**
     * Opus counts per grid, not counting the fixed entry cell, replaced from the entrance setting.
     * liveOpusMax keeps the configured live count while adjustLiveCount lowers liveOpusNum.
     */
    private int lbsOpusNum = 2;
    private int compOpusNum = 2;
    private int liveOpusNum = 2;
    private int liveOpusMax = 2;
    // 下拉刷新由代码触发
    private boolean autoRefreshing = false;
    /**
     * Lets tab selection and network reconnection load the live list once; later live loads come
     * from pull-to-refresh or from a resume after a live click.
     */
    private boolean liveRequested = false;
    private boolean rankSwitchScheduled = false;
    /**
     * Index of the child tab selected at start, used for the first scroll container;
     * onPageSelected does not change it.
     */
    private int currentTab = 0;
    // 标题背景
    private List<Drawable> titleDrawables = new ArrayList<Drawable>();
    /**
     * Registered as a local receiver in onViewCreated and unregistered in onDestroyView. When a
     * connectivity change leaves the device connected, it re-requests every section on the main
     * handler. Nearby works reload only after their first load has ended, and the live list and
     * entry counts load only if they were not requested before.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && NetworkUtils.isConnected(context)
                    && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestBanner();
                        requestSpread();
                        requestMatchTimeConfig();
                        requestMatchOpus();
                        if (!firstLbsLoad) {
                            loadLbsOpus(true);
                        }
                        loadRankTop(true);
                        loadRankSecond(true);
                        refreshChildTabs();
                        requestKNum();
                        if (!liveRequested) {
                            loadLiveList();
                            loadEntryNumbers(true);
                            liveRequested = true;
                        }
                    }
                });
            }
        }
    };
    /**
     * Last main tab index passed to onMainTabChanged. Index 2 is this page; banner auto-run, the
     * swipe tabs and isMatchPageActive depend on it.
     */
    private int mainTab = 0;
    private boolean mainTabVisible = true;
    /**
     * Set by the first onMainTabSelected once its one-time loads have been started.
     */
    boolean isInit = false;
    /**
     * Position 0 is the fixed entry cell and opens the match page. Other cells open the opus
     * player, after handing the player delegate a generic opus list built from the adapter items
     * and the clicked position. Cells whose opus id is 0 do nothing.
     */
    private AdapterView.OnItemClickListener matchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < matchOpusAdapter.getCount()) {
                if (position == 0) {
                    openMatchMain();
                    matchClicked = true;
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_pk_entrance");
                    return;
                }
                KtvMatchOpusInfo item = (KtvMatchOpusInfo) matchOpusAdapter.getItem(position);
                if (item != null && item.getOpusId() != 0) {
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_songs");
                    long playerId = item.getPlayerBase() != null ? item.getPlayerBase().getPlayerId() : 0L;
                    String opusHash = item.getOpusHash();
                    if (ktvDelegate != null) {
                        List<KtvGenericOpus> list = OpusUtil.toGenericOpusList(matchOpusAdapter.getItems(), position);
                        ktvDelegate.setOpusList(list);
                    }
                    openPlayOpus(item.getOpusId(), item.getOpusName(), playerId, opusHash);
                }
            }
        }
    };
    /**
     * Laid out like the match grid: position 0 opens the nearby page on its first tab with
     * key_page_from 7, adding the tang id and location id when they are available. Other cells
     * play their opus.
     */
    private AdapterView.OnItemClickListener lbsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < lbsOpusAdapter.getCount()) {
                long defaultPlayerId = 0L;
                if (position == 0) {
                    lbsClicked = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("ktvSwipeTabCurrentIndex", 0);
                    if (nearbyLocation != null && nearbyLocation.getTag() != null) {
                        long tangId;
                        try {
                            tangId = (Long) nearbyLocation.getTag();
                        } catch (Exception e) {
                            e.printStackTrace();
                            tangId = 0L;
                        }
                        if (tangId > 0L) {
                            bundle.putLong("key_tangId", tangId);
                        }
                    }
                    if (!TextUtils.isEmpty(locationGaodeId)) {
                        bundle.putString("key_location_gaode_id", locationGaodeId);
                    }
                    bundle.putInt("key_page_from", 7);
                    startFragment("LBSNearbyMainFragment", bundle);
                    FanxingStatistics.onEvent(mActivity, "ktv_click_lbs_recommend");
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_nearbyvoice");
                    return;
                }
                KtvLbsOpusInfo item = (KtvLbsOpusInfo) lbsOpusAdapter.getItem(position);
                if (item != null && item.getOpusId() != 0) {
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_nearbyworks");
                    long playerId = item.getPlayerBase() != null ? item.getPlayerBase().getPlayerId() : defaultPlayerId;
                    String opusHash = item.getOpusHash();
                    if (ktvDelegate != null) {
                        List<KtvGenericOpus> list = OpusUtil.toGenericOpusList(lbsOpusAdapter.getItems(), position);
                        ktvDelegate.setOpusList(list);
                    }
                    openPlayOpus(item.getOpusId(), item.getOpusName(), playerId, opusHash);
                }
            }
        }
    };
    /**
     * Position 0 opens the live room list. Other cells enter their room through the panel delegate
     * once the module is loaded, with 2 as the source argument; a room id of 0 is ignored.
     */
    private AdapterView.OnItemClickListener liveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < liveAdapter.getCount()) {
                if (position == 0) {
                    liveClicked = true;
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_live_entrance");
                    startFragment("LiveRoomListFragment", null);
                    return;
                }
                KtvLiveInfo item = (KtvLiveInfo) liveAdapter.getItem(position);
                if (item != null && item.getRoomId() != 0) {
                    FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_live_rooms");
                    final long playerId = item.getPlayerBase() != null ? item.getPlayerBase().getPlayerId() : 0L;
                    final int roomId = item.getRoomId();
                    KtvModuleLoader.loadOnMain("KtvMainFragment.java#onItemClick").subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            KtvTargetManager target = (KtvTargetManager) o;
                            target.getPanelDelegate().enterLiveRoom(mActivity, roomId, playerId, 2, false);
                        }
                    }, new ErrorReporter(true));
                }
            }
        }
    };
    /**
     * Attached to each promotion text scroller. Rotation pauses while the user drags the text and
     * restarts 2500 ms after the drag ends, instead of waiting the usual 5000 ms.
     */
    private KtvHorizontalScrollView.ScrollListener spreadScrollListener = new KtvHorizontalScrollView.ScrollListener() {
        @Override
        public void onScrollStart() {
            mHandler.removeMessages(MSG_AUTO_ROTATE_SPREAD);
        }

        @Override
        public void onScrollEnd() {
            mHandler.removeMessages(MSG_AUTO_ROTATE_SPREAD);
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_ROTATE_SPREAD, 2500L);
        }
    };
    // 是否在获取好友动态小红点
    private boolean friendRedPointLoading = false;

    /**
     * Starts the home page APM record with para 2; reportHomePageApm ends it and may change para
     * to 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment", "KtvMainFragment onCreate");
        }
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOME_PAGE, -2L);
        ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOME_PAGE, "para", "2");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.ktv_main_activity, container, false);
    }

    /**
     * The order matters here. The child tab array must exist before initViews calls initSwipeTabs,
     * and the work thread must be running before onActivityCreated queues MSG_INIT_LOAD and
     * MSG_LOAD_EXPRESSION_CONFIG. With saved state, the child fragments are looked up by tag
     * instead of created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            restoreChildTabs();
        } else {
            createChildTabs();
        }
        // Clearing the cache deletes files and writes a preference, so it runs on a separate
        // throwaway thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearProtocolCache();
            }
        }).start();
        initTitleBar(view);
        nativeSoFileOk = X86SoHelper.checkSoFileCorrect();
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment", "KtvMainFragment onViewCreated");
        }
        workThread = new HandlerThread("ktv_work_handler");
        workThread.start();
        workHandler = new MainWorkHandler(workThread.getLooper());
        listPaddingX = 0;
        initViews(view);
        initBannerViews(view);
        //注册网络连接变化的监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtils.registerLocal(networkReceiver, filter);
        reportFirstEnterApm();
    }

    /**
     * 清理协议缓存
     */
    private void clearProtocolCache() {
        // Compares the stored keyClearCacheTag with the remote config value. When they differ, it
        // deletes the protocol cache directory and stores the new tag, so the deletion happens
        // once per tag change. A null directory returns before the tag is stored, and an exception
        // also leaves the old tag, so the next start tries again.
        long start = System.currentTimeMillis();
        int localTag = PreferenceUtil.getInt("keyClearCacheTag", 0);
        int tag = ConfigManager2.getInstance().getInt(KtvConfigKeys.clearCacheTagKey);
        if (localTag != tag) {
            try {
                File cacheDir = StorageUtils.getDiskFilesDir(mActivity, "kugou_ktv_protocol", "");
                if (cacheDir == null) {
                    return;
                }
                if (cacheDir.exists()) {
                    FileUtils.delete(cacheDir.getPath());
                }
                PreferenceUtil.putInt("keyClearCacheTag", tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (DebugLog.enabled) {
            DebugLog.i("KtvMainFragment", "clearCache cost time :" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * 统计APM
     */
    private void reportFirstEnterApm() {
        //app每次升级后，将首次进入首页的标签改为true
        if (PreferenceUtil.getInt("keyAppVersionTag", 0) != DeviceUtils.getAppVersionCode(mActivity)) {
            // When the stored version code differs from the installed one, the new version is
            // saved and the first-enter flag is set to true; the first visit after each upgrade
            // therefore counts as a first entry.
            PreferenceUtil.putInt("keyAppVersionTag", DeviceUtils.getAppVersionCode(mActivity));
            PreferenceUtil.putBoolean("keyFirstEnterHomePageTag", true);
        }
        // The flag is reported inverted: reportFlag gets false while keyFirstEnterHomePageTag is
        // true (its default) and true once reportHomePageApm has cleared it.
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_FIRST_ENTER_HOMEPAGE, -2L);
        if (PreferenceUtil.getBoolean("keyFirstEnterHomePageTag", true)) {
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_FIRST_ENTER_HOMEPAGE, false);
        } else {
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_FIRST_ENTER_HOMEPAGE, true);
        }
        ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_FIRST_ENTER_HOMEPAGE, -2L);
    }

    /**
     * Gives the title background one drawable: a transparent one under a deep skin, otherwise the
     * skin's skin_title, at full alpha 255. It then pads the title area for the status bar, using
     * the title bar height.
     */
    private void initTitleBar(View v) {
        CommonAlphaBgImageView titleBg = (CommonAlphaBgImageView) v.findViewById(ResourceIds.Id.comm_navi_top_view1);
        if (SkinPrefs.isSkinDeep()) {
            titleDrawables.add(0, getResources().getDrawable(ResourceIds.DrawableRes2.transparent));
        } else {
            titleDrawables.add(0, SkinEngine.getInstance().getDrawable("skin_title", ResourceIds.DrawableRes2.skin_title));
        }
        titleBg.setDrawableLists(titleDrawables);
        titleBg.setBgAlpha(255.0F);
        // 设置状态栏高度
        DisplayUtils.fitTitleBar(v.findViewById(ResourceIds.Id.ktv_main_layout), getActivity(),
                getResources().getDimensionPixelSize(ResourceIds.DimenIds.common_title_bar_height));
    }

    /**
     * Module-dependent setup (enter init, visit statistics, player delegate) runs in the loader
     * callback, while the requests below start at once without waiting for it. The scroll
     * container falls back to the current child tab if none is set yet, and the expression config
     * request is queued on the worker after removing any earlier copy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KtvModuleLoader.loadOnMain("KtvMainFragment#onActivityCreated").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                KtvTargetManager target = (KtvTargetManager) o;
                KtvEnterInit.init(mActivity);
                reportVisit();
                ktvDelegate = target.getPlayerDelegate(mActivity);
            }
        }, new ErrorReporter());
        loadCityHistory();
        sendInitLoad();
        requestAppInit();
        requestMatchTimeConfig();
        requestEntranceSetting();
        if (scrollableLayout != null && !scrollableLayout.getHelper().hasScrollableView()) {
            KtvMainChildTabFragment fragment = childTabFragments[currentTab];
            scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
        }
        if (workHandler != null) {
            workHandler.removeMessages(MSG_LOAD_EXPRESSION_CONFIG);
            workHandler.sendEmptyMessage(MSG_LOAD_EXPRESSION_CONFIG);
        }
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment onActivityCreated: ");
        }
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    private void reportVisit() {
        FanxingStatistics.recordActive(mActivity);
        FanxingStatistics.onEvent(mActivity, "ktv_homepage_visit");
    }

    /**
     * Records the resume so that the delayed init load in onMainTabSelected can be skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentResumed = true;
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment onResume");
        }
    }

    /**
     * Reloads only what may have changed: the city and message-center counts always; each section
     * whose page was opened since, clearing its flag; the requestKNum check; rank switching; the
     * pending judge dialog; and banners or promotions older than 180000 ms. A match dialog hidden
     * by onFragmentPause is shown again. All of this is skipped while another main tab is
     * selected.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment onFragmentResume");
        }
        resumed = true;
        if (!tabHidden) {
            loadCityHistory();
            sendInitLoad();
            if (matchClicked) {
                requestMatchOpus();
                matchClicked = false;
            }
            if (rankClicked) {
                loadRankTop(true);
                loadRankSecond(true);
                rankClicked = false;
            }
            if (lbsClicked) {
                loadLbsOpus(true);
                lbsClicked = false;
            }
            if (liveClicked) {
                loadLiveList();
                liveClicked = false;
            }
            if (entranceClicked) {
                loadEntryNumbers(false);
                entranceClicked = false;
            }
            if (matchDialogShowing && spreadDialog != null) {
                identifyMatchResult();
                spreadDialog.show();
            }
            requestKNum();
            scheduleRankSwitch();
            showPendingDialog();
            if (System.currentTimeMillis() - lastBannerTime > 180000L) {
                requestBanner();
            }
            if (System.currentTimeMillis() - lastSpreadTime > 180000L) {
                requestSpread();
            }
        }
        // Banner auto-run restarts only when this page's main tab (2) is selected.
        if (bannerPager != null && mainTab == 2) {
            // 启动轮播Banner
            bannerPager.startAutoRun();
        }
        // If a song started playing while the user was away, the floating sing button is hidden on
        // return and any running animation on it is cancelled.
        if (ktvDelegate != null && ktvDelegate.isPlaying() && kFloatImage.getVisibility() == View.VISIBLE) {
            if (shrinkAnim != null) {
                shrinkAnim.cancel();
            }
            if (bounceAnim != null) {
                bounceAnim.cancel();
            }
            kFloatImage.setVisibility(View.GONE);
        }
    }

    /**
     * Tab 2 is this page. Selecting it starts the stay timer and the selection work; any other tab
     * reports the stay with mPageSource and ends the timer before unselecting. The tab index is
     * stored first, even when the activity is not attached and nothing else runs.
     */
    @Override
    public void onMainTabChanged(int mainTab) {
        if (DebugLog.enabled) {
            DebugLog.d("KtvMainFragment onMainTabChanged: " + mainTab);
        }
        this.mainTab = mainTab;
        if (mActivity == null) {
            return;
        }
        if (swipeDelegate != null) {
            swipeDelegate.setActive(mainTab == 2);
        }
        if (mainTab == 2) {
            StayTimeReporter.getInstance(getActivity()).startPageTimer(getClass().getName(), true);
            onMainTabSelected(mainTab);
        } else {
            StayTimeReporter.getInstance(getActivity()).reportPageStay(getClass().getName(), 0, mPageSource);
            StayTimeReporter.getInstance(getActivity()).endPage(getClass().getName());
            onMainTabUnselected(mainTab);
        }
    }

    /**
     * Banners and promotions fetched within the last 180000 ms are shown again, otherwise they are
     * requested. Only the first call marks the user session active, loads matches, ranks, the
     * child tabs and (when online) the live list, and runs requestKNum 500 ms later. When offline
     * it only shows a toast and leaves liveRequested false, so a reconnection loads the list.
     */
    public void onMainTabSelected(int mainTab) {
        tabHidden = false;
        mainTabVisible = true;
        if (System.currentTimeMillis() - lastBannerTime > 180000L) {
            requestBanner();
        } else {
            showBanner();
        }
        if (System.currentTimeMillis() - lastSpreadTime > 180000L) {
            requestSpread();
        } else {
            showSpread();
        }
        if (!isInit) {
            if (!NetworkUtils.isConnected(mActivity)) {
                ToastUtils.showShort(mActivity, ResourceIds.StringRes2.comm_no_network);
            } else if (!liveRequested) {
                loadLiveList();
                liveRequested = true;
            }
            KtvUserSession.setActive(true);
            requestMatchOpus();
            loadRankTop(true);
            loadRankSecond(true);
            refreshChildTabs();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestKNum();
                }
            }, 500L);
            isInit = true;
        }
        if (bannerPager != null) {
            // 启动轮播Banner
            bannerPager.startAutoRun();
        }
        fragmentResumed = false;
        // The init load posted here is skipped if onResume runs within the next 100 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragmentResumed) {
                    return;
                }
                sendInitLoad();
            }
        }, 100L);
    }

    /**
     * Marks the page hidden, so that resume reloads and banner or promotion display skip their
     * work, and stops banner auto-run.
     */
    public void onMainTabUnselected(int mainTab) {
        tabHidden = true;
        mainTabVisible = false;
        if (bannerPager != null) {
            // 停止轮播Banner
            bannerPager.stopAutoRun();
        }
    }

    /**
     * Stops banner rotation, and hides the match result dialog without dismissing it so
     * onFragmentResume can show it again. If the withdraw flip is still running, the mine icon is
     * reset.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        resumed = false;
        if (bannerPager != null) {
            // 停止轮播Banner
            bannerPager.stopAutoRun();
        }
        if (spreadDialog != null) {
            spreadDialog.hide();
        }
        if (isWithdrawAnimRunning()) {
            mineContainer.updateSkin();
        }
    }

    /**
     * Removing any pending copy first keeps at most one MSG_INIT_LOAD queued, however many callers
     * fire close together.
     */
    private void sendInitLoad() {
        if (workHandler != null) {
            workHandler.removeMessages(MSG_INIT_LOAD);
            workHandler.sendEmptyMessage(MSG_INIT_LOAD);
        }
    }

    /**
     * The order is required. initSwipeTabs needs the child tabs; bindViews creates the grids and
     * adapters that bindListeners and the setItems calls use; and initSettingInfo must create the
     * entry objects before buildMatchOpusList and buildLbsOpusList place them at position 0.
     */
    public void initViews(View view) {
        DebugLog.d("KtvMainFragment", "initViews");
        initSwipeTabs();
        bindViews(view);
        kFloatImage = (ImageView) view.findViewById(ResourceIds.Id.ktv_main_k_float_img);
        kFloatImage.setVisibility(View.GONE);
        refreshLayout = (PullToRefreshScrollableLayout) view.findViewById(ResourceIds.Id.ktv_ptr_scrollablelayout);
        scrollableLayout = refreshLayout.getRefreshableView();
        refreshLayout.setScrollingWhileRefreshingEnabled(true);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        updateSkinIcons();
        bindListeners();
        initSettingInfo();
        matchOpusAdapter.setItems(buildMatchOpusList());
        lbsOpusAdapter.setItems(buildLbsOpusList());
    }

    /**
     * Binds the three header shortcuts to onClick and adds the friend-dynamic red dot. The dot is
     * aligned to the top right of the follow container with an 8 dp right margin and starts
     * hidden.
     */
    private void initHeaderViews(View v) {
        headerTop3Layout = v.findViewById(ResourceIds.Id.ktv_main_header_top3_layout);
        ksongContainer = (SkinLayoutWithIconAndDesc) v.findViewById(ResourceIds.Id.ktv_main_header_ksong_container);
        followContainer = (SkinLayoutWithIconAndDesc) v.findViewById(ResourceIds.Id.ktv_main_header_follow_container);
        mineContainer = (SkinLayoutWithIconAndDesc) v.findViewById(ResourceIds.Id.ktv_main_header_mine_container);
        mineNewIcon = (ImageViewCompat) v.findViewById(ResourceIds.Id.ktv_main_header_mine_new_icon);
        followNumText = (TextView) v.findViewById(ResourceIds.Id.ktv_main_header_follow_num);

        // 加上动态提示红点
        if (followNumText.getParent() != null && followNumText.getParent() instanceof RelativeLayout) {
            RelativeLayout parent = (RelativeLayout) followNumText.getParent();
            followRedDot = new ImageView(mActivity);
            followRedDot.setImageResource(ResourceIds.DrawableRes2.kg_message_center_item_reddot);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, DisplayUtils.dpToPx(mActivity, 8.0F), 0);
            params.addRule(RelativeLayout.ALIGN_TOP, ResourceIds.Id.ktv_main_header_follow_container);
            params.addRule(RelativeLayout.ALIGN_RIGHT, ResourceIds.Id.ktv_main_header_follow_container);
            parent.addView(followRedDot, params);
            followRedDot.setVisibility(View.GONE);
        }

        ksongContainer.setOnClickListener(this);
        followContainer.setOnClickListener(this);
        mineContainer.setOnClickListener(this);
        mineContainer.setRedDotVisible(false);

        // keyMainPageZoneNewFlag defaults to true, so the new icon shows until a ZoneNewFlagEvent
        // arrives.
        if (PreferenceUtil.getBoolean("keyMainPageZoneNewFlag", true)) {
            mineNewIcon.setVisibility(View.VISIBLE);
        } else {
            mineNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the flag for good, so later launches keep the icon hidden.
     */
    public void onEventMainThread(ZoneNewFlagEvent event) {
        PreferenceUtil.putBoolean("keyMainPageZoneNewFlag", false);
        mineNewIcon.setVisibility(View.GONE);
    }

    /**
     * Matches the first two tab entries to the cards by type, not by position: an entry of
     * entrance1Type goes to the left card and one of entrance2Type to the right, in either order.
     * Other types and any entry after the second are ignored, and an empty list changes nothing.
     * Example: [{type 4, 80}, {type 3, 120}] with types 3 and 4 sets the right card to 80 and the
     * left card to 120.
     */
    private void applyEntryTabs(List<KtvMainTabInfo> tabInfos, boolean needAnim) {
        if (tabInfos == null) {
            return;
        }

        if (tabInfos.size() > 0) {
            if (tabInfos.get(0).getTabType() == entrance1Type) {
                applyEntryNumber(tabInfos.get(0).getTabType(), tabInfos.get(0).getCount(), true, needAnim);
            } else if (tabInfos.get(0).getTabType() == entrance2Type) {
                applyEntryNumber(tabInfos.get(0).getTabType(), tabInfos.get(0).getCount(), false, needAnim);
            }
        }

        if (tabInfos.size() > 1) {
            if (tabInfos.get(1).getTabType() == entrance2Type) {
                applyEntryNumber(tabInfos.get(1).getTabType(), tabInfos.get(1).getCount(), false, needAnim);
            } else if (tabInfos.get(1).getTabType() == entrance1Type) {
                applyEntryNumber(tabInfos.get(1).getTabType(), tabInfos.get(1).getCount(), true, needAnim);
            }
        }
    }

    /**
     * Sets one card's title image, the text next to its counter and the counter itself. With a
     * positive count the counter is shown and the text is the people-doing-it title. With 0 or
     * less the counter is hidden and the text is the server's entrance content, or else the
     * built-in fallback. Types 5, 6 and 7 have an empty title, and type 2 gets empty texts.
     */
    private void applyEntryNumber(int tabType, int count, boolean left, boolean needAnim) {
        String title = "";
        String backText = "";
        switch (tabType) {
            case ENTRANCE_MATCH: {
                title = "人正在打擂";
                backText = "和高手一决高下";
                break;
            }
            case ENTRANCE_JUDGE: {
                title = "人正在做评委";
                backText = "评出好声音";
                break;
            }
            case ENTRANCE_LIVE: {
                title = "人正在直播";
                backText = "现场更好玩";
                break;
            }
            case ENTRANCE_AUDITION_MATCH: {
                title = "";
                backText = "挑战校园最强音";
                break;
            }
            case ENTRANCE_MASKED_MATCH: {
                title = "";
                backText = "用歌声一决高下";
                break;
            }
            case ENTRANCE_AUDITION_JUDGE: {
                title = "";
                backText = "校园歌王由你定";
                break;
            }
            default: {
                break;
            }
        }

        if (left) {
            setEntranceTitle(tabType, leftEntranceTitle);
            if (count > 0) {
                entryLeftNum.setVisibility(View.VISIBLE);
                entryLeftContent.setText(title);
            } else {
                entryLeftNum.setVisibility(View.GONE);
                if (entranceSetting != null && !TextUtils.isEmpty(entranceSetting.getEntrance1Content())) {
                    entryLeftContent.setText(entranceSetting.getEntrance1Content());
                } else {
                    entryLeftContent.setText(backText);
                }
            }
            // With animation, a count above 100 rolls up from count - 100, so 250 rolls from 150.
            // A count of 100 or less is drawn in one move from the last shown value, because the
            // target 0 stops the roll at once. Without animation, any pending roll is cancelled
            // and the number is set directly; a count of 0 or less leaves the old number under the
            // hidden counter.
            if (needAnim) {
                if (count > 100) {
                    scrollLeftEntryNum(count, count - 100);
                } else {
                    scrollLeftEntryNum(0, count);
                }
            } else {
                if (count > 0) {
                    getHandler().removeMessages(MSG_COUNT_LEFT_ENTRANCE);
                    entryLeftNum.setNumber(count);
                }
            }
        } else {
            setEntranceTitle(tabType, rightEntranceTitle);
            if (count > 0) {
                entryRightNum.setVisibility(View.VISIBLE);
                entryRightContent.setText(title);
            } else {
                entryRightNum.setVisibility(View.GONE);
                if (entranceSetting != null && !TextUtils.isEmpty(entranceSetting.getEntrance2Content())) {
                    entryRightContent.setText(entranceSetting.getEntrance2Content());
                } else {
                    entryRightContent.setText(backText);
                }
            }
            if (needAnim) {
                if (count > 100) {
                    scrollRightEntryNum(count, count - 100);
                } else {
                    scrollRightEntryNum(0, count);
                }
            } else {
                if (count > 0) {
                    getHandler().removeMessages(MSG_COUNT_RIGHT_ENTRANCE);
                    entryRightNum.setNumber(count);
                }
            }
        }
    }

    /**
     * One step of the right counter's roll, where count is the target and number is the value to
     * show now. The value is drawn only while not paused, but rightDisplayedNum moves anyway.
     * While number is below count, a message carrying the target and number plus 1 to 5 is posted
     * for 2000 ms later. Example: rolling from 150 to 250 takes 20 to 100 steps, that is 40 to 200
     * seconds.
     */
    private void scrollRightEntryNum(int count, int number) {
        Message msg = getHandler().obtainMessage(MSG_COUNT_RIGHT_ENTRANCE);
        if (!mPaused) {
            entryRightNum.setNumber(rightDisplayedNum, number);
        }
        rightDisplayedNum = number;
        if (number >= count) {
            return;
        }
        msg.what = MSG_COUNT_RIGHT_ENTRANCE;
        msg.arg1 = count;
        msg.arg2 = number + 1 + random.nextInt(5);
        getHandler().sendMessageDelayed(msg, 2000L);
    }

    /**
     * Same roll for the left counter, using leftDisplayedNum and MSG_COUNT_LEFT_ENTRANCE.
     */
    private void scrollLeftEntryNum(int count, int number) {
        Message msg = getHandler().obtainMessage(MSG_COUNT_LEFT_ENTRANCE);
        if (!mPaused) {
            entryLeftNum.setNumber(leftDisplayedNum, number);
        }
        leftDisplayedNum = number;
        if (number >= count) {
            return;
        }
        msg.what = MSG_COUNT_LEFT_ENTRANCE;
        msg.arg1 = count;
        msg.arg2 = number + 1 + random.nextInt(5);
        getHandler().sendMessageDelayed(msg, 2000L);
    }

    /**
     * 绑定控件
     */
    private void bindViews(View v) {
        // Binds the header, the entrance cards, the nearby bar and the ad image, then the match,
        // rank and promotion parts. The grids exist only after bindMatchViews, so the padding and
        // selector calls must come last.
        headView = v.findViewById(ResourceIds.Id.ktv_main_head_view);
        initHeaderViews(headView);
        matchOpusLayout = (LinearLayout) v.findViewById(ResourceIds.Id.ktv_main_match_opus_layout);
        lbsOpusLayout = (LinearLayout) v.findViewById(ResourceIds.Id.ktv_main_lbs_opus_layout);
        liveOpusLayout = (LinearLayout) v.findViewById(ResourceIds.Id.ktv_main_live_opus_layout);

        entryLeftLayout = v.findViewById(ResourceIds.Id.ktv_main_entry_left_layout);
        entryRightLayout = v.findViewById(ResourceIds.Id.ktv_main_entry_right_layout);
        entryLeftContent = (TextView) v.findViewById(ResourceIds.Id.ktv_main_entry_left_content);
        entryRightContent = (TextView) v.findViewById(ResourceIds.Id.ktv_main_entry_right_content);
        entryLeftNum = (MultiScrollNumber) v.findViewById(ResourceIds.Id.ktv_main_entry_left_num);
        entryRightNum = (MultiScrollNumber) v.findViewById(ResourceIds.Id.ktv_main_entry_right_num);
        leftEntranceTitle = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_left_entrance_title);
        rightEntranceTitle = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_right_entrance_title);
        entryLeftBg = v.findViewById(ResourceIds.Id.ktv_main_entry_left_bg);
        entryRightBg = v.findViewById(ResourceIds.Id.ktv_main_entry_right_bg);
        // Counter digits are sized at 12 dp converted to pixels.
        entryLeftNum.setTextSize(DeviceUtils.dpToPx(mActivity, 12.0F), false);
        entryRightNum.setTextSize(DeviceUtils.dpToPx(mActivity, 12.0F), false);

        adsImage = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_ads_image);
        boldLine = v.findViewById(ResourceIds.Id.ktv_bold_line);
        nearbyEntryLayout = v.findViewById(ResourceIds.Id.ktv_main_nearby_entry_layout);
        nearbyLocation = (TextView) v.findViewById(ResourceIds.Id.ktv_main_nearby_location);
        nearbyDistance = (SkinSecondaryIconText) v.findViewById(ResourceIds.Id.ktv_main_nearby_distance);
        nearbyDynamic = (TextView) v.findViewById(ResourceIds.Id.ktv_main_nearby_dynamic);
        nearbyHeadImg = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_nearby_headimg);

        bindMatchViews(v);

        bindRankViews(v);

        bindSpreadViews(v);

        // All grids start with a 16 dp top gap; requestMatchOpus removes the match grid's gap when
        // it shows the match entry bar.
        lbsGrid.setPadding(listPaddingX, DeviceUtils.dpToPx(mActivity, 16.0F), listPaddingX, 0);
        matchGrid.setPadding(listPaddingX, DeviceUtils.dpToPx(mActivity, 16.0F), listPaddingX, 0);
        liveGrid.setPadding(listPaddingX, DeviceUtils.dpToPx(mActivity, 16.0F), listPaddingX, 0);
        //隐藏选中效果
        lbsGrid.setSelector(new ColorDrawable(0));
        matchGrid.setSelector(new ColorDrawable(0));
        liveGrid.setSelector(new ColorDrawable(0));
    }

    /**
     * 绑定同城PK的控件
     */
    private void bindMatchViews(View v) {
        // The three grids share one child id, so each is looked up inside its own section layout,
        // and each gets its own adapter. The match entry bar starts hidden until a response
        // reports a player count.
        matchNumText = (TextView) v.findViewById(ResourceIds.Id.ktv_main_match_num);
        matchHeadImgs[0] = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_match_headimg1);
        matchHeadImgs[1] = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_match_headimg2);
        matchHeadImgs[2] = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_match_headimg3);
        matchEntryLayout = v.findViewById(ResourceIds.Id.ktv_match_entry_layout);
        matchEntryLayout.setVisibility(View.GONE);
        matchGrid = (GridView) matchOpusLayout.findViewById(ResourceIds.Id.ktv_main_opus_listView);
        lbsGrid = (GridView) lbsOpusLayout.findViewById(ResourceIds.Id.ktv_main_opus_listView);
        liveGrid = (GridView) liveOpusLayout.findViewById(ResourceIds.Id.ktv_main_opus_listView);
        matchOpusAdapter = new KtvMatchOpusAdapter(mActivity);
        lbsOpusAdapter = new KtvNearbyOpusAdapter(mActivity);
        liveAdapter = new KtvLiveInfoAdapter(mActivity);
        matchGrid.setAdapter(matchOpusAdapter);
        lbsGrid.setAdapter(lbsOpusAdapter);
        liveGrid.setAdapter(liveAdapter);
    }

    /**
     * 绑定同城排行控件
     */
    private void bindRankViews(View v) {
        // Only the first slot of each rank card is visible until a rank list arrives. The head,
        // name and honor views are found inside each slot through shared ids.
        wealthRankItems[0] = v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_info_item1);
        wealthRankItems[1] = v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_info_item2);
        wealthRankItems[2] = v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_info_item3);
        opusRankItems[0] = v.findViewById(ResourceIds.Id.ktv_main_opus_rank_info_item1);
        opusRankItems[1] = v.findViewById(ResourceIds.Id.ktv_main_opus_rank_info_item2);
        opusRankItems[2] = v.findViewById(ResourceIds.Id.ktv_main_opus_rank_info_item3);
        wealthRankItems[0].setVisibility(View.VISIBLE);
        wealthRankItems[1].setVisibility(View.GONE);
        wealthRankItems[2].setVisibility(View.GONE);
        opusRankItems[0].setVisibility(View.VISIBLE);
        opusRankItems[1].setVisibility(View.GONE);
        opusRankItems[2].setVisibility(View.GONE);

        for (int i = 0; i < 3; i++) {
            wealthHeadImgs[i] = (ImageView) wealthRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_headimg);
            wealthNicknames[i] = (TextView) wealthRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_nickname);
            wealthHonorImgs[i] = (ImageView) wealthRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_honor_img);
            opusHeadImgs[i] = (ImageView) opusRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_headimg);
            opusNicknames[i] = (TextView) opusRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_nickname);
            opusHonorImgs[i] = (ImageView) opusRankItems[i].findViewById(ResourceIds.Id.ktv_main_rank_honor_img);
        }
        wealthRankInfo = v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_info);
        opusRankInfo = v.findViewById(ResourceIds.Id.ktv_main_opus_rank_info);
        wealthRankSeats = v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_seats);
        opusRankSeats = v.findViewById(ResourceIds.Id.ktv_main_opus_rank_seats);
        wealthRankTitle = (TextView) v.findViewById(ResourceIds.Id.ktv_main_wealth_rank_title);
        wealthRankTitle.setText(getString(ResourceIds.StringRes2.ktv_ktv_ic_main_rank_wealth, cityName));
        opusRankTitle = (TextView) v.findViewById(ResourceIds.Id.ktv_main_opus_rank_title);
        opusRankTitle.setText(getString(ResourceIds.StringRes2.ktv_ktv_ic_main_rank_opus, cityName));
        rankSwitcher = (ViewSwitcher) v.findViewById(ResourceIds.Id.ktv_main_rank_list_layout);
        rankFirstLayout = v.findViewById(ResourceIds.Id.ktv_main_rank_first_layout);
        rankSecondLayout = v.findViewById(ResourceIds.Id.ktv_main_rank_second_layout);

        // Both switchers use the same up-in and up-out animation resources.
        rankSwitcher.setInAnimation(AnimationUtils.loadAnimation(mActivity, ResourceIds.AnimRes.ktv_spread_up_in));
        rankSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mActivity, ResourceIds.AnimRes.ktv_spread_up_out));

        if (rankSwitcher.getOutAnimation() != null) {
            rankSwitcher.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * 绑定焦点图控件
     */
    private void bindSpreadViews(View v) {
        spreadSwitcher = (ViewSwitcher) v.findViewById(ResourceIds.Id.ktv_main_spread_switch);
        spreadLayout = (LinearLayout) v.findViewById(ResourceIds.Id.ktv_main_spread_layout);
        spreadImg = (ImageView) v.findViewById(ResourceIds.Id.ktv_main_spread_img);
        spreadFirstLayout = (RelativeLayout) v.findViewById(ResourceIds.Id.ktv_main_spread_first_layout);
        spreadSecondLayout = (RelativeLayout) v.findViewById(ResourceIds.Id.ktv_main_spread_second_layout);

        spreadSwitcher.setInAnimation(AnimationUtils.loadAnimation(mActivity, ResourceIds.AnimRes.ktv_spread_up_in));
        spreadSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mActivity, ResourceIds.AnimRes.ktv_spread_up_out));

        if (spreadSwitcher.getOutAnimation() != null) {
            // The out animation brackets a switch: its start marks the switch as running, and its
            // end marks it done. The end then scrolls the new item's text after 1000 ms if the
            // text is too long to fit, checking again at that moment.
            spreadSwitcher.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    spreadAnimating = true;
                    spreadAnimDone = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    spreadAnimating = false;
                    spreadAnimDone = true;

                    // 切换完成后文字过长时自动滚动
                    final KtvHorizontalScrollView scrollView = (KtvHorizontalScrollView) spreadSwitcher
                            .getCurrentView().findViewWithTag("ktvHorizontalScrollView");
                    if (scrollView.canScroll()) {
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView.canScroll()) {
                                    scrollView.fullScroll();
                                }
                            }
                        }, 1000L);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // A click during a switch opens the previous item, because MSG_AUTO_ROTATE_SPREAD advanced
        // spreadIndex before the outgoing item finished leaving. The promotion is turned into a
        // banner and handled with isPage false, which also logs the banner2 statistic.
        spreadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KtvMainSpread spread;
                if (spreadAnimating && !spreadAnimDone) {
                    spread = previousSpread();
                } else {
                    spread = currentSpread();
                }

                if (spread != null) {
                    handleBannerClick(spreadToBanner(spread), false);
                }
            }
        });
    }

    /**
     * Initial grid content before any response: the entry cell plus two empty items, the same
     * three cells that a response fills.
     */
    private List<KtvMatchOpusInfo> buildMatchOpusList() {
        List<KtvMatchOpusInfo> opusInfos = new ArrayList<KtvMatchOpusInfo>();

        opusInfos.add(compEntryInfo);

        for (int i = 0; i < 2; i++) {
            opusInfos.add(new KtvMatchOpusInfo());
        }

        return opusInfos;
    }

    private List<KtvLbsOpusInfo> buildLbsOpusList() {
        List<KtvLbsOpusInfo> opusInfos = new ArrayList<KtvLbsOpusInfo>();

        opusInfos.add(lbsEntryInfo);

        for (int i = 0; i < 2; i++) {
            opusInfos.add(new KtvLbsOpusInfo());
        }

        return opusInfos;
    }

    /**
     * 加载设置信息初始化
     */
    private void initSettingInfo() {
        // Rebuilds the three entry-cell objects and, when an entrance setting is cached, applies
        // it: card types, opus counts per section, visibility, section order and card backgrounds.
        // Without a setting, fallback texts are used and the card types keep their current values.
        // It ends by resetting both cards to count 0 without animation, ready for
        // loadEntryNumbers. Called from initViews, and again after each successful entrance
        // request while the page is alive and not paused.
        DebugLog.d("KtvMainFragment", "initSettingInfo");
        entranceSetting = readCachedEntranceSetting();
        lbsEntryInfo = new KtvLbsOpusInfo();
        compEntryInfo = new KtvMatchOpusInfo();
        liveEntryInfo = new KtvLiveInfo();
        // Maps each section's configured id to its view so the sort list can be turned into a view
        // order; sections with id 0 are left out of the ordering.
        SparseArray<View> tempMap = new SparseArray<View>();
        if (entranceSetting != null) {
            View view = getView();
            if (view == null) {
                return;
            }
            View lbsView = view.findViewById(ResourceIds.Id.ktv_homepage_lbs_layout);
            View liveView = view.findViewById(ResourceIds.Id.ktv_main_live_opus_layout);
            View matchView = view.findViewById(ResourceIds.Id.ktv_homepage_match_layout);
            entrance1Type = entranceSetting.getEntrance1();
            entrance2Type = entranceSetting.getEntrance2();

            DebugLog.d("KtvMainFragment", "initSettingInfo.Entrance:" + entrance1Type + " , " + entrance2Type);

            KtvListEntranceInfo nInfo = entranceSetting.getNearInfo();
            if (nInfo != null) {
                lbsEntryInfo.setEntryContent(nInfo.getContent());
                lbsEntryInfo.setEntryImg(nInfo.getBackImg());
                lbsOpusNum = nInfo.getOpusNum();
                if (nInfo.getId() != 0) {
                    tempMap.append(nInfo.getId(), lbsView);
                }

                // The value 1 hides the section and any other value shows it.
                if (nInfo.getIsShow() == 1) {//控制是否显示
                    lbsView.setVisibility(View.GONE);
                } else {
                    lbsView.setVisibility(View.VISIBLE);
                }
            } else {
                lbsEntryInfo.setEntryContent("发现身边好声音");
            }

            KtvListEntranceInfo cInfo = entranceSetting.getCompInfo();
            if (cInfo != null) {
                compEntryInfo.setEntryContent(cInfo.getContent());
                compEntryInfo.setEntryImg(cInfo.getBackImg());
                compOpusNum = cInfo.getOpusNum();
                if (cInfo.getId() != 0) {
                    tempMap.append(cInfo.getId(), matchView);
                }

                if (cInfo.getIsShow() == 1) {
                    matchView.setVisibility(View.GONE);
                } else {
                    matchView.setVisibility(View.VISIBLE);
                }
            } else {
                compEntryInfo.setEntryContent("用歌声一决高下");
            }

            KtvListEntranceInfo lInfo = entranceSetting.getLiveInfo();
            if (lInfo != null) {
                liveEntryInfo.setEntryContent(lInfo.getContent());
                liveEntryInfo.setEntryImg(lInfo.getBackImg());
                liveOpusNum = lInfo.getOpusNum();
                liveOpusMax = liveOpusNum;
                if (lInfo.getId() != 0) {
                    tempMap.append(lInfo.getId(), liveView);
                }

                // The live section is only hidden here; loadLiveList decides when it becomes
                // visible.
                if (lInfo.getIsShow() == 1) {
                    liveView.setVisibility(View.GONE);
                }
            } else {
                liveEntryInfo.setEntryContent("现场聆听天籁之音");
            }

            if (hasAllEntrances(entranceSetting)) { //当同时存在lbs，PK，live入口时，布置入口顺序
                //按照weight排序
                List<KtvEntranceSettingInfo.SortEntity> sortList = entranceSetting.getSort();
                // Sorts in ascending weight, so the smallest weight ends up on top. Example:
                // weights nearby 1, match 2, live 3 give the order nearby, match, live.
                Collections.sort(sortList, new Comparator<KtvEntranceSettingInfo.SortEntity>() {
                    @Override
                    public int compare(KtvEntranceSettingInfo.SortEntity lhs, KtvEntranceSettingInfo.SortEntity rhs) {
                        return weightCompare(lhs, rhs);
                    }

                    private int weightCompare(KtvEntranceSettingInfo.SortEntity lhs, KtvEntranceSettingInfo.SortEntity rhs) {
                        if (lhs.getWeight() > rhs.getWeight()) {
                            return 1;
                        } else if (lhs.getWeight() < rhs.getWeight()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                // When an id repeats, the first entry, the one with the lowest weight, is kept.
                List<KtvEntranceSettingInfo.SortEntity> tempSortList = new ArrayList<KtvEntranceSettingInfo.SortEntity>();
                for (int i = 0; i < sortList.size(); i++) { //剔除重复的
                    boolean hasAdded = false;
                    for (KtvEntranceSettingInfo.SortEntity entity : tempSortList) {
                        if (entity != null && entity.getId() == sortList.get(i).getId()) {
                            hasAdded = true;
                            break;
                        }
                    }
                    if (!hasAdded) {
                        tempSortList.add(sortList.get(i));
                    }
                }

                // Each section is laid out below the nearest earlier entry in the sorted list that
                // has a view; a section with none before it gets plain params and sits at the top
                // of its RelativeLayout. Example: the order nearby, match, live puts match below
                // nearby and live below match. Setting new params drops any rules the layout file
                // had given that view.
                for (int i = 0; i < tempSortList.size(); i++) {
                    int viewId = tempSortList.get(i).getId();
                    View currentView = tempMap.get(viewId);
                    if (currentView != null) {
                        boolean putFront = false;
                        for (int j = i - 1; j >= 0; j--) { //遍历这个view之前的view
                            int backViewId = tempSortList.get(j).getId();
                            View backView = tempMap.get(backViewId);
                            if (backView != null) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(RelativeLayout.BELOW, backView.getId());
                                currentView.setLayoutParams(layoutParams);
                                putFront = true;
                                break;
                            }
                        }

                        if (!putFront) {
                            currentView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                }
            }

            // On success the loaded drawable becomes the card background, if the card view exists;
            // onLoadFailed leaves the background as it is.
            String backImg1 = entranceSetting.getEntrance1Img();
            String backImg2 = entranceSetting.getEntrance2Img();
            if (!TextUtils.isEmpty(backImg1)) {
                String url1 = UrlUtils.resolveImageUrl(backImg1);
                com.bumptech.glide.Glide.with(mActivity).load(url1)
                        .error(ResourceIds.DrawableRes2.ktv_main_entrance_left_bg_default)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                if (entryLeftBg != null) {
                                    entryLeftBg.setBackgroundDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            }
                        });
            }
            if (!TextUtils.isEmpty(backImg2)) {
                String url2 = UrlUtils.resolveImageUrl(backImg2);
                com.bumptech.glide.Glide.with(mActivity).load(url2)
                        .error(ResourceIds.DrawableRes2.ktv_main_entrance_right_bg_default)
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                                if (entryRightBg != null) {
                                    entryRightBg.setBackgroundDrawable((com.bumptech.glide.load.resource.drawable.GlideDrawable) resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            }
                        });
            }
        } else {
            lbsEntryInfo.setEntryContent("发现身边好声音");
            compEntryInfo.setEntryContent("用歌声一决高下");
            liveEntryInfo.setEntryContent("现场聆听天籁之音");
        }

        // Titles are set again with the final types, which covers the case where no setting was
        // cached.
        setEntranceTitle(entrance1Type, leftEntranceTitle);
        setEntranceTitle(entrance2Type, rightEntranceTitle);
        applyEntryNumber(entrance1Type, 0, true, false);
        applyEntryNumber(entrance2Type, 0, false, false);
    }

    /**
     * 是否同时存在lbs，PK，live入口并都在排序列表中
     */
    private boolean hasAllEntrances(KtvEntranceSettingInfo result) {
        // Returns true only when the setting has a sort list and all three section infos, and each
        // of the three ids appears in that list. Example: a sort list holding only the live and
        // nearby ids returns false, so the layout file's order is kept.
        if (result == null) {
            return false;
        }
        List<KtvEntranceSettingInfo.SortEntity> sortList = result.getSort();
        if (CollectionUtils.isEmpty(sortList)) {
            return false;
        }

        if (result.getLiveInfo() == null || result.getNearInfo() == null || result.getCompInfo() == null) {
            return false;
        } else {
            boolean hasLive = false;
            boolean hasMatch = false;
            boolean hasLbs = false;
            for (KtvEntranceSettingInfo.SortEntity entity : sortList) {
                if (entity.getId() == result.getLiveInfo().getId()) {
                    hasLive = true;
                }
                if (entity.getId() == result.getNearInfo().getId()) {
                    hasLbs = true;
                }
                if (entity.getId() == result.getCompInfo().getId()) {
                    hasMatch = true;
                }
            }
            return hasLive && hasMatch && hasLbs;
        }
    }

    /**
     * Picks the card title image for an entrance type; unknown types leave the image unchanged.
     */
    private void setEntranceTitle(int entranceType, ImageView imgView) {
        switch (entranceType) {
            case ENTRANCE_MATCH: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_match_title);
                break;
            }
            case ENTRANCE_LBS: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_lbs_title);
                break;
            }
            case ENTRANCE_JUDGE: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_judge_title);
                break;
            }
            case ENTRANCE_LIVE: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_live_title);
                break;
            }
            case ENTRANCE_AUDITION_MATCH: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_audition_match_title);
                break;
            }
            case ENTRANCE_MASKED_MATCH: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_match_audition_title);
                break;
            }
            case ENTRANCE_AUDITION_JUDGE: {
                imgView.setImageResource(ResourceIds.DrawableRes2.ktv_main_audition_judge_title);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Wires clicks to onClick, and sets up the pull-down refresh, the scroll watch for the
        // floating button and the three grid item listeners.
        kFloatImage.setOnClickListener(this);//悬浮
        entryRightLayout.setOnClickListener(this);
        entryLeftLayout.setOnClickListener(this);
        nearbyEntryLayout.setOnClickListener(this);
        matchEntryLayout.setOnClickListener(this);
        rankFirstLayout.setOnClickListener(this);
        rankSecondLayout.setOnClickListener(this);

        adsImage.setOnClickListener(this);//广告位

        // A pull-down re-requests matches, ranks, nearby works and the child tabs. The city, entry
        // counts and live list are skipped when refreshPullList started the refresh and set
        // autoRefreshing, and the flag is cleared after every refresh. With no network it only
        // shows a toast and ends the refresh.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KtvScrollableLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
                FanxingStatistics.onEvent(mActivity, "ktv_click_refresh_homepage");
                if (!NetworkUtils.isConnected(mActivity)) {
                    ToastUtils.showShort(mActivity, ResourceIds.StringRes2.comm_no_network);
                    refreshLayout.onRefreshComplete();
                    return;
                }
                requestMatchOpus();
                loadRankTop(true);
                loadRankSecond(true);
                loadLbsOpus(true);
                refreshChildTabs();

                if (!autoRefreshing) {
                    loadCityHistory();
                    loadEntryNumbers(false);
                    loadLiveList();
                }
                autoRefreshing = false;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
            }
        });

        // Shows the floating button when the header row's visible bottom is at or above the status
        // bar height plus 25 dp, or equals one of two exact values taken from the row's y and
        // height, and hides it otherwise. Each change runs once, guarded by the current
        // visibility. While a song plays, the button is hidden and nothing else is checked.
        refreshLayout.getRefreshableView().setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int dx, int dy, int scrollY) {
                Rect scrollRect = new Rect();

                headerTop3Layout.getGlobalVisibleRect(scrollRect);

                // Example threshold: a 72 px status bar plus 25 dp (75 px at density 3) gives 147
                // px.
                int h = DisplayUtils.getStatusBarHeight(mActivity) + DeviceUtils.dpToPx(mActivity, 25.0F);
                if (ktvDelegate != null && ktvDelegate.isPlaying()) {
                    if (kFloatImage.getVisibility() == View.VISIBLE) {
                        if (shrinkAnim != null) {
                            shrinkAnim.cancel();
                        }
                        if (bounceAnim != null) {
                            bounceAnim.cancel();
                        }
                        kFloatImage.setVisibility(View.GONE);
                    }
                    return;
                }
                float y = headerTop3Layout.getY();
                int height = headerTop3Layout.getHeight();
                // 顶部入口滑出可见区域后显示悬浮K歌按钮
                if (scrollRect.bottom <= h || (scrollRect.bottom == y + height) || (scrollRect.bottom == height)) {
                    if (kFloatImage.getVisibility() == View.GONE) {
                        kFloatImage.setVisibility(View.VISIBLE);
                        showFloatImgAnim();
                    }
                } else {
                    if (kFloatImage.getVisibility() == View.VISIBLE) {
                        hideFloatImgAnim();
                        kFloatImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAction(MotionEvent event, int dx, int dy, int scrollY) {
            }
        });

        matchGrid.setOnItemClickListener(matchItemClickListener);
        lbsGrid.setOnItemClickListener(lbsItemClickListener);
        liveGrid.setOnItemClickListener(liveItemClickListener);
    }

    /**
     * The opus id is stored as a long under PLAY_OPUS_ID_KEY, the same way handleBannerClick
     * stores it for type 4.
     */
    private void openPlayOpus(int opusId, String name, long playerId, String hash) {
        Bundle bundle = new Bundle();
        bundle.putLong("PLAY_OPUS_ID_KEY", opusId);
        bundle.putLong("PLAY_OWNER_ID_KEY", playerId);
        bundle.putString("PLAY_OPUS_NAME_KEY", name);
        bundle.putString("PLAY_OPUS_HASH_KEY", hash);
        startFragment("PlayOpusFragment", bundle);
    }

    /**
     * 初始化轮播Banner
     */
    private void initBannerViews(View rootView) {
        // The default image stays visible until showBanner hides it, and the indicator starts
        // hidden. Auto-run may advance a page only while the side menu is closed and the page is
        // not paused.
        defaultBannerImg = (TopCropImageView) rootView.findViewById(ResourceIds.Id.ktv_banner_default_img);
        defaultBannerImg.setImageResource(ResourceIds.DrawableRes2.ktv_main_banner_def_bg);
        bannerPager = (AutoRunViewPager) rootView.findViewById(ResourceIds.Id.ktv_banner_view);
        defaultBannerImg.setVisibility(View.VISIBLE);

        bannerPager.setOnPreNextPageListener(new AutoRunViewPager.PreNextListener() {
            @Override
            public boolean canScrollToNext() {
                return !isMenuOpen() && !mPaused;
            }
        });
        bannerIndicator = (CircleFlowIndicator) rootView.findViewById(ResourceIds.Id.ktv_banner_indicator);
        bannerIndicator.setVisibility(View.GONE);
        bannerIndicator.setIndicatorPadding(14.0F);
        try {
            bannerIndicator.setCircleFlowIndicatorCommonBitmap(BitmapFactory.decodeResource(getResources(),
                    ResourceIds.DrawableRes2.ktv_main_banner_indicator_not_selected));
            bannerIndicator.setCircleFlowIndicatorCurrentBitmap(BitmapFactory.decodeResource(getResources(),
                    ResourceIds.DrawableRes2.ktv_main_banner_indicator_selected));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // A page click looks up the banner by position in bannerAdapter and passes isPage true, so
        // no banner2 statistic is logged.
        bannerPager.setOnClickListener(new AutoRunViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (bannerAdapter != null) {
                    KtvMainBanner banner = bannerAdapter.getBanner(position);
                    handleBannerClick(banner, true);
                }
            }
        });
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private boolean scrolled = false;

            // Keeps the pager away from the ends of its virtual range. When the position comes
            // within 10 of the virtual count, it jumps without animation to the same item in block
            // 10, position % size + size * 10, and position 0 jumps to size * 10. Example: 4
            // banners at position 795 of 800 give 3 + 40 = 43.
            @Override
            public void onPageSelected(int position) {
                if (bannerList != null && bannerIndicator != null && bannerPager != null && loopPagerAdapter != null) {
                    int count = loopPagerAdapter.getVirtualCount();
                    // 接近两端时跳回中间位置，保持无限循环
                    if (count > 0 && position >= count - 10 && bannerList.size() > 0) {
                        int newPos = position % bannerList.size() + bannerList.size() * 10;
                        bannerPager.setCurrentItem(newPos, false);
                    } else if (position == 0) {
                        bannerPager.setCurrentItem(bannerList.size() * 10, false);
                    }
                    bannerIndicator.setIndicatorOffset(bannerPager.getRealPos());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (bannerIndicator != null && bannerPager != null) {
                    bannerIndicator.setIndicatorOffset(bannerPager.getRealPos());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is a drag and state 0 is idle; scrolled only records that a drag
                // happened and is reset at the next idle.
                if (state == 0) {
                    if (bannerPager != null && bannerAdapter != null && loopPagerAdapter != null
                            && loopPagerAdapter.getRealCount() > 0 && scrolled) {
                        scrolled = false;
                    }
                } else if (state == 1) {//banner有滑动
                    scrolled = true;
                }
            }
        });
    }

    /**
     * Dispatches on the banner type: 1 web page, 2 theme song, 3 a page chosen by module id, 4
     * opus, 5 user page, 6 song details, 7 game, 8 URL through DisplayUtils, 12 live room; other
     * types do nothing. Types 4 to 8 return early when data is empty, and parse failures in types
     * 2 to 6 are caught and only logged.
     */
    private void handleBannerClick(final KtvMainBanner info, boolean isPage) {
        if (info == null) {
            return;
        }

        // 统计
        if (!isPage) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_banner2", String.valueOf(info.getBannerId()));
        }
        switch (info.getType()) {
            case 1:
                // web
                openWebPage(info.getGoUrl());
                break;
            case 2:
                // 唱主题歌
                try {
                    int themeId = Integer.parseInt(info.getThemeType());
                    Bundle args = new Bundle();
                    args.putInt("themeId", themeId);
                    startFragment("ThemeSongFragment", args);
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.w(e.getMessage());
                    }
                }
                break;
            case 3:
                // 活动，会场
                try {
                    // Module ids 1 and 2 both open the property page with portal 5 on tab 1;
                    // unknown ids do nothing.
                    int moduleId = Integer.parseInt(info.getModuleId());
                    if (moduleId == 1) {
                        openMyProperty("5", 1);
                    } else if (moduleId == 2) {
                        openMyProperty("5", 1);
                    } else if (moduleId == 3) {
                        openWebPage(KtvUrlBuilder.getConfigValueOrDefault(KtvConfigKeys.ksongGameListUrl));
                    } else if (moduleId == 4) {
                        startFragment("InviteSongMainFragment", null);
                    } else if (moduleId == 5) {
                        openMatchMain();
                    } else if (moduleId == 6) {
                        Bundle args = new Bundle();
                        // The ranking page gets the previous month: day 1 minus one day lands in
                        // the month before, formatted as yyyyMM, so in January it gives December
                        // of the previous year.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.add(Calendar.DAY_OF_WEEK, -1);
                        args.putString("yearMonth", formatter.format(calendar.getTime()));
                        startFragment("MatchRankingFragment", args);
                    } else if (moduleId == 7) {
                        startFragment("JudgesMainFragment", null);
                    } else if (moduleId == 8) {
                        startFragment("MatchAuditionFragment", null);
                    } else if (moduleId == 9) {
                        startFragment("LiveRoomHotFragment", null);
                    }
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.w("KtvMainFragment", Arrays.toString(e.getStackTrace()));
                    }
                }
                break;
            case 4:
                // 作品详情
                if (TextUtils.isEmpty(info.getData())) {
                    return;
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putLong("PLAY_OPUS_ID_KEY", Long.valueOf(info.getData()));
                    startFragment("PlayOpusFragment", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                // 人物详情
                if (TextUtils.isEmpty(info.getData())) {
                    return;
                }
                try {
                    // A user id equal to the logged-in user's opens the own zone page; any other
                    // id opens the user page with source 3.
                    long userId = Long.parseLong(info.getData());
                    if (userId == KtvUserSession.getUserId()) {
                        Bundle args = new Bundle();
                        args.putLong("zone_player_id", Long.parseLong(info.getData()));
                        startFragment("ZoneHomeFragment", args);
                    } else {
                        FragmentLauncher.openUserPage(userId, 3, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                // 歌曲详情
                if (TextUtils.isEmpty(info.getData())) {
                    return;
                }
                try {
                    showSongDetail(Integer.parseInt(info.getData()), "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                // 游戏
                if (TextUtils.isEmpty(info.getData())) {
                    return;
                }
                launchGameWithTitle(info.getData(), 0, "", 9);
                break;
            case 8:
                // web
                if (TextUtils.isEmpty(info.getData())) {
                    return;
                }
                DisplayUtils.openUrl(mActivity, info.getData());
                break;
            case 12: {
                // 直播间
                KtvModuleLoader.loadOnMain("Ktvmainfragment:bannerTYPE_LIVE_ROOM").subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        KtvTargetManager target = (KtvTargetManager) o;
                        // The room id is parsed with 0 as the fallback and passed as both the room
                        // and the player argument, with 12 as the source.
                        int roomId = StringUtil.parseIntOr(info.getData(), 0);
                        target.getPanelDelegate().enterLiveRoom(mActivity, roomId, roomId, 12, false);
                    }
                }, new ErrorReporter());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a JSON description and hands it to ModuleLauncher. mActivity must be an
     * AbsFrameworkActivity; any failure, the cast included, is caught and printed.
     */
    private void launchGameWithTitle(String url, int type, String title, int gameType) {
        try {
            String json = buildGameJson(url, type, title, gameType);
            if (DebugLog.enabled) {
                DebugLog.e("KtvMainFragment", "game json:" + json);
            }
            if (!TextUtils.isEmpty(json)) {
                ModuleLauncher.launch((AbsFrameworkActivity) mActivity, json, false, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildGameJson(String url, int type, String title, int gameType) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("game_type", gameType);
        json.put("game_page_id", type);
        json.put("game_title", title);
        json.put("game_url", url);
        return json.toString();
    }

    /**
     * Fetches the song first and opens the detail page only when the response contains a song; ids
     * of 0 or less and request errors open nothing.
     */
    private void showSongDetail(int scid, final String portal) {
        if (scid <= 0) {
            return;
        }

        new SongSpecifyRequest(mActivity).request(scid, new SongSpecifyRequest.Callback() {
            @Override
            public void onSuccess(RespSongSpecify entity) {
                if (entity != null && entity.getSong() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("SONG_FLAG", entity.getSong());
                    bundle.putInt("scid", entity.getSong().getScid());
                    bundle.putString("portal", portal);
                    startFragment("SongDetailFragment", bundle);
                }
            }

            @Override
            public void onError(int errCode, String msg, ErrorType errorType) {
                if (DebugLog.enabled) {
                    DebugLog.w(msg + errCode);
                }
            }
        });
    }

    /**
     * If starting the page throws, the module loader is reset instead.
     */
    public void openMyProperty(String portal, int page) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("ktvSwipeTabCurrentIndex", page);
            bundle.putString("EXTRA_PORTAL", portal);
            startFragment("MyPropertyFragment", bundle);
        } catch (Exception e) {
            FmModuleLoader.getInstance(getActivity()).reset();
        }
    }

    /**
     * Takes the first type 10 banner as the ad, loads its url2 image into the ad slot (an empty
     * URL when url2 is empty), and shows the slot and its divider. Without a type 10 banner, the
     * previous ad and its visibility stay as they were.
     */
    private void showAdsBanner() {
        if (!CollectionUtils.isEmpty(bannerList)) {
            for (KtvMainBanner banner : bannerList) {
                if (banner.getType() == 10) {
                    adsBanner = banner;
                    String url = DisplayUtils.getImageUrl(mActivity,
                            StringUtils.isEmpty(banner.getUrl2()) ? "" : UrlUtils.resolveImageUrl(banner.getUrl2()));
                    com.bumptech.glide.Glide.with(mActivity).load(url).error(ResourceIds.DrawableRes2.ktv_main_ads_def).into(adsImage);
                    adsImage.setVisibility(View.VISIBLE);
                    boldLine.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    /**
     * The first call times APM and loads with the flag set to true; its callback clears
     * firstBannerLoad and requests again at once with false, so one call makes two requests. Only
     * the later loads set lastBannerTime. A failed first try is retried only when online;
     * otherwise, as on any later failure, bannerFailed is reported.
     */
    private void requestBanner() {
        if (bannerLoading) {
            return;
        }
        bannerLoading = true;
        HomeBannerRequest request = new HomeBannerRequest(mActivity);
        HomeBannerRequest.HomeBannerListener callback = new HomeBannerRequest.HomeBannerListener() {
            @Override
            public void onSuccess(KtvMainBannerEntity entity) {
                if (firstBannerLoad) {
                    bannerFirstLoaded = true;
                }
                bannerSucceeded = true;
                reportHomePageApm();
                bannerList.clear();
                if (entity.getBannerList() != null) {
                    bannerList = entity.getBannerList();
                }
                // The ad banner is picked before it is removed, so it appears in the ad slot and
                // not in the pager.
                showAdsBanner();
                if (adsBanner != null) {
                    bannerList.remove(adsBanner);
                }
                // Display is skipped while another main tab is selected; onMainTabSelected shows
                // the stored list later.
                if (mainTabVisible) {
                    showBanner();
                }
                bannerLoading = false;
                if (firstBannerLoad) {
                    firstBannerLoad = false;
                    requestBanner();
                } else {
                    lastBannerTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                if (DebugLog.enabled) {
                    DebugLog.w(errMsg + errCode);
                }
                if (mainTabVisible) {
                    showBanner();
                }
                bannerLoading = false;
                if (firstBannerLoad && NetworkUtils.isConnected(mActivity)) {
                    firstBannerLoad = false;
                    requestBanner();
                } else {
                    bannerFailed = true;
                    reportHomePageApm();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType, int httpCode) {
                bannerHttpCode = httpCode;
                bannerErrorCode = errCode;
                onError(errCode, errMsg, errType);
            }
        };
        if (firstBannerLoad) {
            ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_BANNER, "para", "2");
            request.loadBanner(callback, true);
        } else {
            request.loadBanner(callback, false);
        }
    }

    /**
     * The first call builds the adapter chain: an empty list gets one placeholder banner and no
     * indicator dots, more than six banners are cut to the first six, and a single banner shows no
     * dots. Every call then pushes bannerList into the adapter, moves to position size * 10 so
     * swiping works both ways, shows the pager and hides the default image 300 ms later. Example:
     * 3 banners start at position 30 with three dots.
     */
    private void showBanner() {
        if (bannerIndicator == null) {
            return;
        }
        if (bannerList != null && loopPagerAdapter == null) {
            if (bannerList.size() == 0) {
                KtvMainBanner banner = new KtvMainBanner();
                bannerList.add(banner);
                bannerAdapter = new KtvMainBannerAdapter(this, bannerList);
                bannerIndicator.setCount(0);
            } else if (bannerList.size() > 6) {
                bannerAdapter = new KtvMainBannerAdapter(this, bannerList.subList(0, 6));
                bannerIndicator.setCount(6);
            } else {
                bannerAdapter = new KtvMainBannerAdapter(this, bannerList);
                bannerIndicator.setCount(bannerList.size() == 1 ? 0 : bannerList.size());
            }
            loopPagerAdapter = new InfiniteLoopViewPagerAdapter(bannerAdapter);
            loopPagerAdapter.setLoopTimes(200);
            bannerPager.setAdapter(loopPagerAdapter);
            bannerIndicator.requestLayout();
        }
        if (loopPagerAdapter != null) {
            int position;
            if (bannerList == null) {
                bannerIndicator.setCount(0);
                position = 0;
            } else {
                bannerAdapter.setBanners(bannerList);
                if (bannerList.size() > 6) {
                    bannerIndicator.setCount(6);
                } else {
                    bannerIndicator.setCount(bannerList.size() == 1 ? 0 : bannerList.size());
                }
                position = bannerList.size() * 10;
            }
            bannerPager.setCurrentItem(position, false);
            bannerIndicator.setIndicatorOffset(bannerPager.getRealPos());
            bannerIndicator.requestLayout();
            loopPagerAdapter.notifyDataSetChanged();
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        defaultBannerImg.setVisibility(View.GONE);
                    }
                }, 300L);
            } else {
                defaultBannerImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while spreadSwitch is 0 or a request is pending. As with banners, the first
     * call is followed at once by a second, non-first request. The first result is stored but not
     * shown, and lastSpreadTime is set only by later successes; a failed first request also
     * triggers the second, while later failures change nothing.
     */
    private void requestSpread() {
        if (!spreadLoading && spreadSwitch != 0) {
            spreadLoading = true;
            BannerRequest request = new BannerRequest(mActivity);
            BannerRequest.BannerCallback callback = new BannerRequest.BannerCallback() {
                @Override
                public void onSuccess(KtvMainSpreadEntity entity) {
                    spreadList.clear();
                    if (entity.getSpread() != null) {
                        spreadList = entity.getSpread();
                    }
                    if (mainTabVisible && !firstSpreadLoad) {
                        showSpread();
                    }
                    spreadLoading = false;
                    if (firstSpreadLoad) {
                        firstSpreadLoad = false;
                        requestSpread();
                    } else {
                        lastSpreadTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, ErrorType errType) {
                    spreadLoading = false;
                    if (firstSpreadLoad) {
                        firstSpreadLoad = false;
                        requestSpread();
                    }
                }
            };
            if (firstSpreadLoad) {
                request.fetchBanner(callback, true);
            } else {
                request.fetchBanner(callback, false);
            }
        }
    }

    /**
     * Shows the strip from its first item and, when there is more than one item, starts rotation
     * after 5000 ms; an empty list or a spreadSwitch of 0 hides the strip.
     */
    private void showSpread() {
        if (!CollectionUtils.isEmpty(spreadList) && spreadSwitch != 0) {
            spreadLayout.setVisibility(View.VISIBLE);
            spreadIndex = 0;
            showSpreadItem(spreadList.get(spreadIndex), true);
            if (spreadList.size() > 1) {
                getHandler().removeMessages(MSG_AUTO_ROTATE_SPREAD);
                getHandler().sendEmptyMessageDelayed(MSG_AUTO_ROTATE_SPREAD, 5000L);
            }
            return;
        }
        spreadLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the switcher child that is current or next. The head picture is hidden when empty, the
     * text may be blank, and the main image always loads into the shared spreadImg. For the next
     * child it calls showNext, which runs the switch animation; for the current child it scrolls
     * overflowing text after 1000 ms. A one-time layout listener asks the text for a new layout
     * after the first pass and then removes itself.
     */
    private void showSpreadItem(KtvMainSpread spread, boolean current) {
        View view = current ? spreadSwitcher.getCurrentView() : spreadSwitcher.getNextView();
        ImageView headImg;
        final TextView tipsText;
        final KtvHorizontalScrollView tipsScroll;
        RelativeLayout layout;
        if (view == spreadSecondLayout) {
            headImg = (ImageView) spreadSecondLayout.findViewById(ResourceIds.Id.ktv_main_spread_second_img_head);
            tipsText = (TextView) spreadSecondLayout.findViewById(ResourceIds.Id.ktv_main_spread_second_tips_txt);
            tipsScroll = (KtvHorizontalScrollView) spreadSecondLayout.findViewById(ResourceIds.Id.ktv_main_spread_second_tips_scroll);
            layout = spreadSecondLayout;
        } else {
            headImg = (ImageView) spreadFirstLayout.findViewById(ResourceIds.Id.ktv_main_spread_first_img_head);
            tipsText = (TextView) spreadFirstLayout.findViewById(ResourceIds.Id.ktv_main_spread_first_tips_txt);
            tipsScroll = (KtvHorizontalScrollView) spreadFirstLayout.findViewById(ResourceIds.Id.ktv_main_spread_first_tips_scroll);
            layout = spreadFirstLayout;
        }
        // With a null item the views keep their old content, but the scroll listener and the
        // switch below still run.
        if (headImg != null && tipsText != null && layout != null && spread != null) {
            if (TextUtils.isEmpty(spread.getPic())) {
                headImg.setVisibility(View.GONE);
            } else {
                headImg.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this).load(UrlUtils.resolveImageUrl(spread.getPic()))
                        .error(ResourceIds.DrawableRes2.icon_user_image_default).into(headImg);
            }
            if (TextUtils.isEmpty(spread.getMtxt())) {
                tipsText.setText("");
            } else {
                tipsText.setText(spread.getMtxt());
            }
            com.bumptech.glide.Glide.with(this).load(UrlUtils.resolveImageUrl(spread.getImg()))
                    .error(ResourceIds.DrawableRes2.ktv_main_icon_spread_default).into(spreadImg);
            tipsScroll.resetScroll();
        }
        tipsScroll.setScrollListener(spreadScrollListener);
        if (!current) {
            spreadSwitcher.showNext();
        } else {
            tipsText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tipsScroll.canScroll()) {
                        tipsScroll.fullScroll();
                    }
                }
            }, 1000L);
        }
        tipsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tipsText.requestLayout();
                tipsText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Returns null when spreadIndex is out of range, for example after the list has shrunk.
     */
    public KtvMainSpread currentSpread() {
        int index = spreadIndex;
        if (index >= 0 && index < spreadList.size()) {
            return spreadList.get(spreadIndex);
        }
        return null;
    }

    /**
     * Wraps from index 0 to the last item. Example: with 3 items and spreadIndex 0 it returns item
     * 2; an empty list gives index -1 and null.
     */
    public KtvMainSpread previousSpread() {
        int index = spreadIndex;
        if (index == 0) {
            index = spreadList.size() - 1;
        } else {
            index--;
        }
        if (index >= 0 && index < spreadList.size()) {
            return spreadList.get(index);
        }
        return null;
    }

    /**
     * Clicks are ignored, with a toast, until the module is loaded, and the native library check
     * is repeated while it has failed. Each branch logs a statistic and opens a page; the nearby,
     * rank and entrance branches set click flags so the matching section reloads on resume. The
     * follow button also asks the server to mark dynamics read and queues MSG_FRIEND_MSG_NOTIFY to
     * clear the local count on the worker thread.
     */
    @Override
    public void onClick(View view) {
        if (!checkKtvModuleLoaded()) {
            return;
        }
        if (!nativeSoFileOk) {
            nativeSoFileOk = X86SoHelper.checkSoFileCorrect();
        }
        int id = view.getId();
        if (id == ResourceIds.Id.ktv_main_header_ksong_container || id == ResourceIds.Id.ktv_main_k_float_img) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_ksong");
            startFragment("SongMainFragment", null);
        } else if (id == ResourceIds.Id.ktv_match_entry_layout) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_pking");
            openMatchMain();
        } else if (id == ResourceIds.Id.ktv_main_entry_left_layout) {
            onEntranceClick(entrance1Type);
        } else if (id == ResourceIds.Id.ktv_main_entry_right_layout) {
            onEntranceClick(entrance2Type);
        } else if (id == ResourceIds.Id.ktv_main_header_follow_container) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_dynamic");
            markDynamicRead();
            if (workHandler != null) {
                workHandler.sendEmptyMessage(MSG_FRIEND_MSG_NOTIFY);
            }
            Bundle bundle = new Bundle();
            bundle.putString("key_gaode_id", locationGaodeId);
            startFragment("FriendDynamicListFragment", bundle);
        } else if (id == ResourceIds.Id.ktv_main_header_mine_container) {
            if (isWithdrawAnimRunning()) {
                mineContainer.updateSkin();
            }
            Bundle bundle = new Bundle();
            bundle.putLong("zone_player_id", KtvUserSession.getPlayerId());
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_myinfo");
            startFragment("ZoneHomeFragment", bundle);
        } else if (id == ResourceIds.Id.ktv_main_nearby_entry_layout) {
            lbsClicked = true;
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_tangzhu");
            Bundle bundle = new Bundle();
            // The nearby bar opens the nearby page on tab 2 with key_page_from 7; the grid entry
            // uses tab 0, and the entrance card uses tab 1 with page-from 2.
            bundle.putInt("ktvSwipeTabCurrentIndex", 2);
            if (nearbyLocation != null && nearbyLocation.getTag() != null) {
                long tangId;
                try {
                    tangId = (Long) nearbyLocation.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    tangId = 0L;
                }
                if (tangId > 0L) {
                    bundle.putLong("key_tangId", tangId);
                }
            }
            if (!TextUtils.isEmpty(locationGaodeId)) {
                bundle.putString("key_location_gaode_id", locationGaodeId);
            }
            bundle.putInt("key_page_from", 7);
            startFragment("LBSNearbyMainFragment", bundle);
        } else if (id == ResourceIds.Id.ktv_main_rank_first_layout) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_rank_tuhao");
            rankClicked = true;
            Bundle bundle = new Bundle();
            bundle.putInt("RECOMMEND_TYPE", 1);
            bundle.putInt("TAG_CITY_CODE", cityCode);
            bundle.putString("TAG_CITY_NAME", cityName);
            startFragment("LBSSameCityFragment", bundle);
        } else if (id == ResourceIds.Id.ktv_main_rank_second_layout) {
            rankClicked = true;
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_rank_works");
            Bundle bundle = new Bundle();
            bundle.putInt("RECOMMEND_TYPE", 0);
            bundle.putInt("TAG_CITY_CODE", cityCode);
            bundle.putString("TAG_CITY_NAME", cityName);
            startFragment("LBSSameCityFragment", bundle);
        } else if (id == ResourceIds.Id.ktv_main_ads_image && adsBanner != null) {
            FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_banner3", String.valueOf(adsBanner.getBannerId()));
            openWebPage(adsBanner.getGoUrl());
        }
    }

    /**
     * Sets entranceClicked so the entry counts reload on resume, then opens the page for the
     * card's type; the school match and school judge types first go through
     * UserCheckHelper.checkAndRun. Unknown types only set the flag.
     */
    private void onEntranceClick(int entranceType) {
        entranceClicked = true;
        switch (entranceType) {
            case ENTRANCE_MATCH:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_pk_new");
                openMatchMain();
                break;
            case ENTRANCE_LBS: {
                lbsClicked = true;
                Bundle bundle = new Bundle();
                bundle.putInt("ktvSwipeTabCurrentIndex", 1);
                if (nearbyLocation != null && nearbyLocation.getTag() != null) {
                    long tangId;
                    try {
                        tangId = (Long) nearbyLocation.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                        tangId = 0L;
                    }
                    if (tangId > 0L) {
                        bundle.putLong("key_tangId", tangId);
                    }
                }
                if (!TextUtils.isEmpty(locationGaodeId)) {
                    bundle.putString("key_location_gaode_id", locationGaodeId);
                }
                bundle.putInt("key_page_from", 2);
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_nearby_new");
                startFragment("LBSNearbyMainFragment", bundle);
                break;
            }
            case ENTRANCE_JUDGE:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_judge_new");
                startFragment("JudgesMainFragment", null);
                break;
            case ENTRANCE_LIVE:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_live_new");
                startFragment("LiveRoomListFragment", null);
                break;
            case ENTRANCE_AUDITION_MATCH:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_schoolpk");
                UserCheckHelper.checkAndRun(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startFragment("AuditionMainFragment", null);
                    }
                });
                break;
            case ENTRANCE_MASKED_MATCH:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_maskedpk");
                startFragment("MatchAuditionFragment", null);
                break;
            case ENTRANCE_AUDITION_JUDGE:
                FanxingStatistics.onEvent(mActivity, "ktv_click_homepage_fix_schooljudge");
                UserCheckHelper.checkAndRun(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startFragment("AuditionRadioFragment", null);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void openMatchMain() {
        Bundle bundle = new Bundle();
        bundle.putInt("ktvSwipeTabCurrentIndex", 0);
        startFragment("MatchMainFragment", bundle);
    }

    /**
     * Every page opens through the module loader's panel delegate. For the two audition pages, the
     * delegate first receives activity ids from the entrance setting; with no setting the page
     * opens without them. Load failures go to ErrorReporter.
     */
    private void startFragment(@ClassName final String className, final Bundle args) {
        KtvModuleLoader.loadOnMain("KtvMainFragment#startFragment").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                KtvTargetManager target = (KtvTargetManager) o;
                if (entranceSetting != null) {
                    if (className == "AuditionMainFragment") {
                        target.getAuditionDelegate().setParentActivityId(entranceSetting.getParentActivityId());
                        target.getAuditionDelegate().setChildActivityId(entranceSetting.getChildActivityId());
                    }
                    if (className == "AuditionRadioFragment") {
                        target.getAuditionDelegate().setChildActivityId(entranceSetting.getChildActivityId());
                    }
                }
                target.getPanelDelegate().startPage(className, args);
            }
        }, new ErrorReporter());
    }

    /**
     * Opens the URL in the shared web fragment, with caching left on and without waiting for the
     * fragment's first start.
     */
    private void openWebPage(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("kg_felxo_web_fragment_no_cache_mode", false);
        bundle.putBoolean("kg_felxo_web_fragment_destroy_clear_cache", false);
        bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
        WebLauncher.openWebFragment(url, bundle);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        followNumText.setVisibility(View.GONE);
        ImageView redDot = followRedDot;
        if (redDot != null) {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing kNumChecked lets requestKNum check the newly logged-in user; the tab refresh and
     * that check run on the main handler.
     */
    @Override
    public void onLoginSuccess(Intent intent) {
        super.onLoginSuccess(intent);
        kNumChecked = false;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshChildTabs();
                    requestKNum();
                }
            });
        }
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

    /**
     * isNewDynamic with a true result fetches the dynamic count at once; isNewMatchResult only
     * stores its flag for the next check.
     */
    @Override
    protected void onReceiveNotify(Intent intent) {
        super.onReceiveNotify(intent);
        if (intent != null) {
            String type = intent.getStringExtra(KtvIntent.msgTypeKey);
            if ("isNewDynamic".equals(type)) {
                hasNewDynamic = intent.getBooleanExtra(KtvIntent.msgResultKey, false);
                if (hasNewDynamic) {
                    handleNewDynamic();
                }
            } else if ("isNewMatchResult".equals(type)) {
                hasMatchResult = intent.getBooleanExtra(KtvIntent.msgResultKey, false);
            }
        }
    }

    /**
     * Reads the newest city record, "code_name", and splits it at the first underscore. Example:
     * "110100_北京" gives code 110100 and name 北京. Records without an underscore are ignored, and a
     * code that is not a number keeps the old cityCode. The rank titles change here only before
     * the first top rank load; after that they change when a rank request returns.
     */
    private void loadCityHistory() {
        List list = PreferenceUtil.getStringList("keySelectCityHistory");
        if (CollectionUtils.isNotEmpty(list)) {
            String cityRecord = (String) list.get(0);
            if (TextUtils.isEmpty(cityRecord) || !cityRecord.contains("_")) {
                return;
            }
            int position = cityRecord.indexOf("_");
            String name = cityRecord.substring(position + 1, cityRecord.length());
            String code = cityRecord.substring(0, position);
            if (!TextUtils.isEmpty(name)) {
                cityName = name;
                if (firstRankTopLoad) {
                    showCityRank(cityName);
                }
            }
            if (!TextUtils.isEmpty(code)) {
                try {
                    cityCode = Integer.valueOf(code);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the app-level switches in preferences, downloads the province list again, passes the
     * client log upload setting on, and takes spreadSwitch, requesting promotions if the page is
     * visible. The stay-time reporter gets true when the server page-key version is not above the
     * stored newPageInfoVersion; on error it gets the stored version with false.
     */
    private void requestAppInit() {
        AppInitRequest request = new AppInitRequest(mActivity);
        final int localVersion = PreferenceUtil.getInt("newPageInfoVersion", 0);
        request.requestAppInit(new AppInitRequest.AppInitCallback() {
            @Override
            public void onSuccess(AppInitResponse response) {
                if (response == null) {
                    return;
                }
                PreferenceUtil.putInt("newCityVersion", response.getCityVersion());
                requestAllProvince();
                PreferenceUtil.putInt("keyIsOpenShakeInviteSongFlag", response.getShakeInviteSong());
                PreferenceUtil.putInt("keyktvsonghqswitch", response.getSongHQSwitch());
                PreferenceUtil.putInt("effectiveListenSeconds", response.getEffectiveListenSeconds());
                PreferenceUtil.putInt("keyKtvWithdrawBankShow", response.getIsCloseWithdrawBank());
                ClientLogUploader.getInstance().upload(mActivity, KtvUserSession.getUserId(),
                        response.getClientlogupload());
                spreadSwitch = response.getSpreadSwitch();
                if (mainTabVisible) {
                    requestSpread();
                }
                StayTimeReporter.getInstance(mActivity).requestPageInfo(response.getPageKeyVersion(),
                        response.getPageKeyVersion() <= localVersion);
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                if (DebugLog.enabled) {
                    DebugLog.w("KtvMainFragment", errMsg);
                }
                StayTimeReporter.getInstance(mActivity).requestPageInfo(localVersion, false);
            }
        });
    }

    private void requestAllProvince() {
        ProvinceRequest request = new ProvinceRequest(mActivity);
        request.setForceRefresh(true);
        request.loadProvinces((ProvinceRequest.ProvinceListener) null);
    }

    /**
     * 显示同城榜标题
     */
    private void showCityRank(final String rankName) {
        // Updates both rank titles on the main handler; does nothing without a handler, and an
        // empty name keeps the old titles.
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(rankName)) {
                    wealthRankTitle.setText(getString(ResourceIds.StringRes2.ktv_ktv_ic_main_rank_wealth, rankName));
                    opusRankTitle.setText(getString(ResourceIds.StringRes2.ktv_ktv_ic_main_rank_opus, rankName));
                }
            }
        });
    }

    /**
     * Turns pull-to-refresh on and starts one refresh from a posted runnable; autoRefreshing makes
     * that refresh skip the city, entry count and live reloads.
     */
    public void refreshPullList() {
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                autoRefreshing = true;
                refreshLayout.setRefreshing();
            }
        });
    }

    /**
     * The mask 0x1111 is 4369, which is 1 + 16 + 256 + 4096, so pull-to-refresh turns on only once
     * all four flags have arrived. Example: after 1, 16 and 256 the masked value is 273 and
     * nothing happens; 4096 raises it to 4369 and refreshPullList runs, as it does again on any
     * later call.
     */
    public void addRefreshFlag(int flag) {
        // Flags are combined with OR, so the same flag added again changes nothing. In this file,
        // match sets 1, nearby sets 16 and the top rank sets 256; the hot child tab sets 4096.
        refreshFlags = flag | refreshFlags;
        // 同城PK、附近、同城榜都首次加载完后开启下拉刷新
        if ((refreshFlags & 0x1111) >= 0x1111) {
            refreshPullList();
        }
    }

    /**
     * Serializes with Gson; a failure gives an empty string, which the cache readers treat as no
     * cache.
     */
    public String toJsonText(Object obj) {
        try {
            return new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the match list saved by pickMatchOpus; missing or unparsable JSON gives null.
     */
    private KtvMatchOpusList readCachedMatchOpus() {
        String cached = PreferenceUtil.getString("keyMainPageRecentPKOpusInfo", "");
        if (!"".equals(cached)) {
            try {
                return new Gson().fromJson(cached, KtvMatchOpusList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 同城PK列表
     */
    private List<KtvMatchOpusInfo> pickMatchOpus(KtvMatchOpusList matchOpusList, int maxCount) {
        // When there are no more items than maxCount, the entry cell is inserted into the response
        // list itself, the result is cut to three cells, and nothing is cached. With more items,
        // maxCount distinct random indices are drawn; the loop ends because enough distinct items
        // exist. The picks, without the entry cell, are cached under keyMainPageRecentPKOpusInfo,
        // and then the entry cell goes in front. Example: maxCount 2 with 7 items gives the entry
        // plus 2 random items.
        List<KtvMatchOpusInfo> matchOpusInfos = matchOpusList.getOpusList();
        if (CollectionUtils.isEmpty(matchOpusInfos)) {
            return null;
        }
        if (matchOpusInfos.size() <= maxCount) {
            matchOpusInfos.add(0, compEntryInfo);
            // 防止新加的1个，总数超过一页显示的数量
            return matchOpusInfos.size() >= 3 ? matchOpusInfos.subList(0, 3) : matchOpusInfos;
        }

        List<KtvMatchOpusInfo> selected = new ArrayList<KtvMatchOpusInfo>();
        List<Integer> randomHistory = new ArrayList<Integer>(maxCount);
        Random random = new Random();
        while (selected.size() < maxCount) {
            int nextInt = random.nextInt(matchOpusInfos.size());
            if (!randomHistory.contains(nextInt)) {
                randomHistory.add(nextInt);
                selected.add(matchOpusInfos.get(nextInt));
            }
        }

        matchOpusList.setOpusList(selected);
        matchOpusList.setCount(maxCount);
        PreferenceUtil.putString("keyMainPageRecentPKOpusInfo", toJsonText(matchOpusList));
        selected.add(0, compEntryInfo);
        return selected;
    }

    /**
     * 请求同城PK列表以及同城PK人数
     */
    private void requestMatchOpus() {
        // On the first load while offline, the cached picks go straight to the success callback,
        // which passes them through pickMatchOpus again; a cached list no longer than compOpusNum
        // stays whole behind the entry cell. Otherwise the first load uses fetchMatchOpusList with
        // APM timing, and later loads use refreshMatchOpusList. The first load adds refresh flag 1
        // whether it succeeds or fails, and a failed first load is not reported as matchFailed.
        if (matchLoading) {
            return;
        }
        matchLoading = true;

        MatchOpusListRequest request = new MatchOpusListRequest(mActivity);
        MatchOpusListRequest.MatchOpusCallback listener = new MatchOpusListRequest.MatchOpusCallback() {
            @Override
            public void onSuccess(KtvMatchOpusList entity) {
                if (refreshLayout == null) {
                    matchLoading = false;
                    return;
                }

                // Every response ends a running pull refresh, including cache-fed and empty ones.
                refreshLayout.onRefreshComplete();

                // An empty list keeps the grid as it was.
                if (entity != null && !CollectionUtils.isEmpty(entity.getOpusList())) {
                    matchOpusAdapter.clearItems();
                    matchOpusAdapter.setItems(pickMatchOpus(entity, compOpusNum));

                    // A non-zero player count shows the entry bar with the count and up to three
                    // round avatars, and removes the grid's top gap.
                    if (entity.getCompPlayerCount() != 0) {
                        matchEntryLayout.setVisibility(View.VISIBLE);
                        matchNumText.setText(getString(ResourceIds.StringRes2.ktv_ktv_ic_main_match_info,
                                String.valueOf(entity.getCompPlayerCount())));
                        matchGrid.setPadding(listPaddingX, 0, listPaddingX, 0);
                        List<MatchHeadImg> headImgs = entity.getHeadImgUrls();
                        if (!CollectionUtils.isEmpty(headImgs)) {
                            for (int i = 0; i < headImgs.size() && i < 3; i++) {
                                com.bumptech.glide.Glide.with(mActivity)
                                        .load(UrlUtils.getThumbUrl88(headImgs.get(i).getHeadImg()))
                                        .error(ResourceIds.DrawableRes2.ktv_main_rank_image_default)
                                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(mActivity)})
                                        .into(matchHeadImgs[i]);
                            }
                        }
                    } else {
                        matchGrid.setPadding(listPaddingX, DeviceUtils.dpToPx(mActivity, 16.0F), listPaddingX, 0);
                    }
                }

                matchLoading = false;
                if (firstMatchLoad) {
                    firstMatchLoad = false;
                    addRefreshFlag(1);
                    matchFirstLoaded = true;
                }
                matchSucceeded = true;
                reportHomePageApm();
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                matchLoading = false;

                if (refreshLayout == null) {
                    return;
                }

                refreshLayout.onRefreshComplete();

                if (firstMatchLoad) {
                    firstMatchLoad = false;
                    addRefreshFlag(1);
                } else {
                    matchFailed = true;
                    reportHomePageApm();
                }
            }

            @Override
            public void onErrorWithCount(int errCode, String errMsg, ErrorType errType, int httpCode) {
                matchHttpCode = httpCode;
                matchErrorCode = errCode;
                onError(errCode, errMsg, errType);
            }
        };

        if (!NetworkUtils.isConnected(mActivity) && firstMatchLoad) {
            KtvMatchOpusList entity = readCachedMatchOpus();
            if (entity != null && entity.getOpusList() != null) {
                listener.onSuccess(entity);
                return;
            }
        }

        if (firstMatchLoad) {
            ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, "para", "2");
            request.fetchMatchOpusList(listener);
        } else {
            request.refreshMatchOpusList(listener);
        }
    }

    /**
     * Works like pickMatchOpus, but random picks skip items with no player and items whose player
     * id equals the logged-in user id. The loop also stops once every index has been tried, so the
     * result can hold fewer than maxCount picks. Example: maxCount 2 with 4 items, 3 of them the
     * user's, gives one pick plus the entry cell. The cache key is keyMainPageRecentLbsOpusInfo.
     */
    private List<KtvLbsOpusInfo> pickLbsOpus(KtvLbsOpusList nearbyOpusList, int maxCount) {
        List<KtvLbsOpusInfo> lbsOpusInfos = nearbyOpusList.getOpusList();
        if (CollectionUtils.isEmpty(lbsOpusInfos)) {
            return null;
        }
        if (lbsOpusInfos.size() <= maxCount) {
            lbsOpusInfos.add(0, lbsEntryInfo);
            // 防止新加的1个，总数超过一页显示的数量
            return lbsOpusInfos.size() >= 3 ? lbsOpusInfos.subList(0, 3) : lbsOpusInfos;
        }

        List<KtvLbsOpusInfo> selected = new ArrayList<KtvLbsOpusInfo>(maxCount + 1);
        List<Integer> randomHistory = new ArrayList<Integer>(maxCount);
        Random random = new Random();
        while (selected.size() < maxCount && randomHistory.size() < lbsOpusInfos.size()) {
            int nextInt = random.nextInt(lbsOpusInfos.size());
            if (!randomHistory.contains(nextInt)) {
                randomHistory.add(nextInt);
                KtvLbsOpusInfo item = lbsOpusInfos.get(nextInt);
                // 排除自己的作品
                if (item != null && item.getPlayerBase() != null
                        && KtvUserSession.getUserId() != item.getPlayerBase().getPlayerId()) {
                    selected.add(item);
                }
            }
        }

        nearbyOpusList.setOpusList(selected);
        nearbyOpusList.setCount(maxCount);
        PreferenceUtil.putString("keyMainPageRecentLbsOpusInfo", toJsonText(nearbyOpusList));

        selected.add(0, lbsEntryInfo);
        return selected;
    }

    private KtvLbsOpusList readCachedLbsOpus() {
        String cached = PreferenceUtil.getString("keyMainPageRecentLbsOpusInfo", "");
        if (!"".equals(cached)) {
            try {
                return new Gson().fromJson(cached, KtvLbsOpusList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requests nearby works for cityCode; when offline on the first load, a cached list is used
     * instead. The first load adds refresh flag 16 whether it succeeds or fails.
     */
    private void loadLbsOpus(boolean firstPage) {
        if (lbsLoading) {
            return;
        }
        lbsLoading = true;

        NearbyOpusRequest request = new NearbyOpusRequest(mActivity);
        NearbyOpusRequest.NearbyOpusCallback callback = new NearbyOpusRequest.NearbyOpusCallback() {
            @Override
            public void onSuccess(KtvLbsOpusList entity) {
                if (entity != null && !CollectionUtils.isEmpty(entity.getOpusList())) {
                    lbsOpusAdapter.clearItems();
                    lbsOpusAdapter.setItems(pickLbsOpus(entity, lbsOpusNum));
                }

                lbsLoading = false;
                if (firstLbsLoad) {
                    firstLbsLoad = false;
                    addRefreshFlag(16);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                lbsLoading = false;
                if (firstLbsLoad) {
                    firstLbsLoad = false;
                    addRefreshFlag(16);
                }
            }
        };

        if (!NetworkUtils.isConnected(mActivity) && firstLbsLoad) {
            KtvLbsOpusList entity = readCachedLbsOpus();
            if (entity != null && entity.getOpusList() != null) {
                callback.onSuccess(entity);
                return;
            }
        }
        // APM is recorded only on the first load and only when firstPage is true.
        if (firstLbsLoad && firstPage) {
            ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOMEPAGE_NEARBY, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_NEARBY, "para", "2");
        }
        request.fetchNearbyOpus(cityCode, callback);
    }

    /**
     * A new city replaces the code and name and reloads both rank cards with firstPage false; the
     * nearby grid is not reloaded here.
     */
    public void onEventMainThread(CityChangeEvent event) {
        int newCityCode = event.getCityCode();
        if (newCityCode == cityCode) {
            return;
        }
        cityCode = newCityCode;
        cityName = event.getCityName();
        loadRankTop(false);
        loadRankSecond(false);
    }

    /**
     * Fills one slot per player in list order with avatar, nickname (kept when empty) and a first,
     * second or third honor image; an empty list shows only slot 0 with the placeholder name. If
     * the card's info width plus seats width exceeds the screen width minus 10 px, the third slot
     * is hidden.
     */
    public void showTopRank(KtvRankList entity) {
        List<PlayerBase> rankList = entity.getPlayerList();
        if (!CollectionUtils.isEmpty(rankList)) {
            for (int i = 0; i < rankList.size(); i++) {
                wealthRankItems[i].setVisibility(View.VISIBLE);
                wealthHonorImgs[i].setVisibility(View.VISIBLE);
                PlayerBase info = rankList.get(i);
                com.bumptech.glide.Glide.with(mActivity)
                        .load(UrlUtils.getThumbUrl88(rankList.get(i).getHeadImg()))
                        .error(ResourceIds.DrawableRes2.ktv_main_rank_image_default)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(mActivity)})
                        .into(wealthHeadImgs[i]);

                if (!StringUtils.isEmpty(info.getNickname())) {
                    wealthNicknames[i].setText(info.getNickname());
                }

                if (i == 0) {
                    wealthHonorImgs[0].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_first);
                } else if (i == 1) {
                    wealthHonorImgs[1].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_second);
                } else if (i == 2) {
                    wealthHonorImgs[2].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_third);
                }
            }
        } else {
            wealthRankItems[0].setVisibility(View.VISIBLE);
            wealthRankItems[1].setVisibility(View.GONE);
            wealthRankItems[2].setVisibility(View.GONE);
            wealthNicknames[0].setText("虚位以待");
        }

        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        if (wealthRankInfo.getWidth() + wealthRankSeats.getWidth() > width - 10) {
            wealthRankItems[2].setVisibility(View.GONE);
        }
    }

    /**
     * Same as showTopRank, for the opus rank card.
     */
    public void showSecondRank(KtvRankList entity) {
        List<PlayerBase> rankList = entity.getPlayerList();
        if (!CollectionUtils.isEmpty(rankList)) {
            for (int i = 0; i < rankList.size(); i++) {
                opusRankItems[i].setVisibility(View.VISIBLE);
                opusHonorImgs[i].setVisibility(View.VISIBLE);
                PlayerBase info = rankList.get(i);
                com.bumptech.glide.Glide.with(mActivity)
                        .load(UrlUtils.getThumbUrl88(rankList.get(i).getHeadImg()))
                        .error(ResourceIds.DrawableRes2.ktv_main_rank_image_default)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(mActivity)})
                        .into(opusHeadImgs[i]);

                if (!StringUtil.isEmptyOrNull(info.getNickname())) {
                    opusNicknames[i].setText(info.getNickname());
                }

                if (i == 0) {
                    opusHonorImgs[0].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_first);
                } else if (i == 1) {
                    opusHonorImgs[1].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_second);
                } else if (i == 2) {
                    opusHonorImgs[2].setImageResource(ResourceIds.DrawableRes2.ktv_main_honor_rank_third);
                }
            }
        } else {
            opusRankItems[0].setVisibility(View.VISIBLE);
            opusRankItems[1].setVisibility(View.GONE);
            opusRankItems[2].setVisibility(View.GONE);
            opusNicknames[0].setText("虚位以待");
        }

        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        if (opusRankInfo.getWidth() + opusRankSeats.getWidth() > width - 10) {
            opusRankItems[2].setVisibility(View.GONE);
        }
    }

    /**
     * The first load with firstPage true uses the two-argument request with APM timing, and other
     * loads pass firstPage through. On the first load either callback adds refresh flag 256, and
     * both callbacks then try to schedule the card switch.
     */
    private void loadRankTop(boolean firstPage) {
        if (rankTopLoading) {
            return;
        }
        rankTopLoading = true;

        SameCityRankRequest request = new SameCityRankRequest(mActivity);
        SameCityRankRequest.SameCityRankListener listener = new SameCityRankRequest.SameCityRankListener() {
            @Override
            public void onSuccess(KtvRankList entity) {
                if (entity != null) {
                    showCityRank(cityName);
                    showTopRank(entity);
                }
                rankTopLoading = false;
                if (firstRankTopLoad) {
                    firstRankTopLoad = false;
                    addRefreshFlag(256);
                }
                scheduleRankSwitch();
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                rankTopLoading = false;
                if (firstRankTopLoad) {
                    firstRankTopLoad = false;
                    addRefreshFlag(256);
                }
                scheduleRankSwitch();
            }
        };
        if (firstRankTopLoad && firstPage) {
            ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, -2L);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, "para", "2");
            request.loadSameCityRank(cityCode, listener);
        } else {
            request.loadSameCityRank(cityCode, firstPage, listener);
        }
    }

    /**
     * Starts the 5000 ms card rotation once both rank loads have ended their first request. The
     * flag keeps a single chain running until handleMessage sees the page paused and clears it.
     */
    private void scheduleRankSwitch() {
        if (!firstRankTopLoad && !firstRankSecondLoad && !rankSwitchScheduled) {
            getHandler().sendEmptyMessageDelayed(MSG_AUTO_SWITCH_RANK, 5000L);
            rankSwitchScheduled = true;
        }
    }

    /**
     * Works like loadRankTop, but its first load adds no refresh flag.
     */
    private void loadRankSecond(boolean firstPage) {
        if (rankSecondLoading) {
            return;
        }
        rankSecondLoading = true;

        CityRankRequest request = new CityRankRequest(mActivity);
        CityRankRequest.CityRankListener listener = new CityRankRequest.CityRankListener() {
            @Override
            public void onSuccess(KtvRankList entity) {
                if (entity != null) {
                    showCityRank(cityName);
                    showSecondRank(entity);
                }
                rankSecondLoading = false;
                if (firstRankSecondLoad) {
                    firstRankSecondLoad = false;
                }
                scheduleRankSwitch();
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                rankSecondLoading = false;
                if (firstRankSecondLoad) {
                    firstRankSecondLoad = false;
                }
                scheduleRankSwitch();
            }
        };
        if (firstRankSecondLoad && firstPage) {
            request.loadCityRank(cityCode, listener);
        } else {
            request.loadCityRank(cityCode, firstPage, listener);
        }
    }

    /**
     * Refreshes only child tabs that are alive, and does nothing before the activity and the
     * refresh layout exist.
     */
    private void refreshChildTabs() {
        if (mActivity != null && refreshLayout != null) {
            for (int i = 0; i < childTabFragments.length; i++) {
                KtvMainChildTabFragment fragment = childTabFragments[i];
                if (fragment != null && fragment.isAlive()) {
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Needs at least two rooms; with fewer the section hides. Otherwise the entry cell is inserted
     * at the front of the response list, liveOpusNum + 1 cells are shown, and the section becomes
     * visible unless the setting hides it with isShow 1. Example: liveOpusMax 4 with 3 rooms shows
     * the entry plus 2; with 6 rooms, the entry plus 4.
     */
    private void loadLiveList() {
        if (liveLoading) {
            return;
        }
        liveLoading = true;
        new LiveListRequest(mActivity).fetchLiveList(new LiveListRequest.LiveListCallback() {
            @Override
            public void onSuccess(KtvLiveList entity) {
                if (entity != null) {
                    List liveList = entity.getLiveList();
                    if (!CollectionUtils.isEmpty(liveList) && adjustLiveCount(liveList.size())) {
                        if (entranceSetting == null || entranceSetting.getLiveInfo() == null
                                || entranceSetting.getLiveInfo().getIsShow() != 1) {
                            liveOpusLayout.setVisibility(View.VISIBLE);
                        }
                        liveAdapter.clearItems();
                        liveList.add(0, liveEntryInfo);
                        liveAdapter.setItems(liveList.subList(0, liveOpusNum + 1));
                    } else {
                        liveOpusLayout.setVisibility(View.GONE);
                    }
                }
                liveLoading = false;
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                liveLoading = false;
            }
        });
    }

    /**
     * Returns false below two items. Below liveOpusMax the count drops to 2, otherwise it becomes
     * liveOpusMax, so the shown count never exceeds the number that arrived. Example: max 4 and 3
     * items give 2.
     */
    public boolean adjustLiveCount(int count) {
        if (count < 2) {
            return false;
        }
        int max = liveOpusMax;
        if (count < max) {
            liveOpusNum = 2;
            return true;
        }
        liveOpusNum = max;
        return true;
    }

    /**
     * On success the setting is cached as JSON; then, only while the page is alive and not paused,
     * initSettingInfo re-reads it and the counts reload with animation. Otherwise the cached copy
     * is used the next time the views are built. On error, the counts load for the current types.
     */
    private void requestEntranceSetting() {
        new EntranceSettingRequest(mActivity).fetchEntranceSetting(new EntranceSettingRequest.EntranceSettingCallback() {
            @Override
            public void onSuccess(KtvEntranceSettingInfo info) {
                if (info != null) {
                    DebugLog.d("KtvMainFragment", "loadMainSettingInfo");
                    PreferenceUtil.putString("keyMainPageEntranceSetting", toJsonText(info));
                    if (isAlive() && !mPaused) {
                        initSettingInfo();
                        loadEntryNumbers(true);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                loadEntryNumbers(true);
            }
        });
    }

    private KtvEntranceSettingInfo readCachedEntranceSetting() {
        String cached = PreferenceUtil.getString("keyMainPageEntranceSetting", "");
        if (!"".equals(cached)) {
            try {
                return new Gson().fromJson(cached, KtvEntranceSettingInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateSkinIcons();
    }

    /**
     * Custom skins use the _custom selector variants for the three header icons; a container that
     * is not bound yet is skipped.
     */
    private void updateSkinIcons() {
        boolean customSkin = SkinPrefs.isCustomSkin();
        if (ksongContainer != null) {
            if (customSkin) {
                ksongContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_k_selector_custom);
            } else {
                ksongContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_k_selector);
            }
            ksongContainer.updateSkin();
        }
        if (followContainer != null) {
            if (customSkin) {
                followContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_follow_selector_custom);
            } else {
                followContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_follow_selector);
            }
            followContainer.updateSkin();
        }
        if (mineContainer != null) {
            if (customSkin) {
                mineContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_mine_selector_custom);
            } else {
                mineContainer.setSkinDrawableId(ResourceIds.DrawableRes2.skin_ktv_ic_main_mine_selector);
            }
            mineContainer.updateSkin();
        }
    }

    /**
     * Stops the worker thread, the broadcast receiver and banner rotation together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        quitWorkThread();
        BroadcastUtils.unregisterReceiver(networkReceiver);
        if (bannerPager != null) {
            bannerPager.stopAutoRun();
        }
    }

    private void quitWorkThread() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workThread.quit();
        }
    }

    /**
     * State 0 stops banner rotation; state 1 restarts it only while the page is resumed and main
     * tab 2 is selected.
     */
    public void onEventMainThread(SlideMenuEvent event) {
        if (event.getState() == 0) {
            if (bannerPager != null) {
                bannerPager.stopAutoRun();
            }
        } else if (event.getState() == 1 && resumed && mainTab == 2) {
            if (bannerPager != null) {
                bannerPager.startAutoRun();
            }
        }
    }

    /**
     * Once this is set, dismissing the match dialog no longer brings up the pending judge dialog.
     */
    public void onEventMainThread(DialogShowEvent event) {
        otherDialogShown = true;
    }

    /**
     * Opens song search with come-from 2 once the module is loaded.
     */
    public void onEventMainThread(SearchClickEvent event) {
        if (!checkKtvModuleLoaded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("flag_search_come_from", 2);
        startFragment("SearchSongFragment", bundle);
    }

    /**
     * When the module is not loaded yet, shows a wait toast, starts loading it and returns false;
     * the caller drops the click, and the user has to tap again.
     */
    private boolean checkKtvModuleLoaded() {
        if (!KtvModuleLoader.isLoaded()) {
            ToastUtils.show(mActivity, "初始化中，请稍候…");
            KtvModuleLoader.loadOnMain("KtvMainFragment#checkLoadKtvModule").subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    KtvTargetManager target = (KtvTargetManager) o;
                    target.getPanelDelegate().loadModule();
                }
            }, new ErrorReporter());
            return false;
        }
        return true;
    }

    /**
     * Main-thread handler for the match query, the dynamic check, promotion rotation, rank
     * switching, the two counters and the red-dot timeout.
     */
    @Override
    protected void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_QUERY_MATCH:
                queryMatchResultInfo();
                break;
            case MSG_NEW_DYNAMIC_CHECK:
                if (hasNewDynamic) {
                    handleNewDynamic();
                }
                break;
            case MSG_AUTO_ROTATE_SPREAD: //焦点图滚动
                if (!CollectionUtils.isEmpty(spreadList)) {
                    // While the menu is open or the page is paused the item does not change, but
                    // the 5000 ms timer keeps running for lists of two or more, so rotation
                    // resumes by itself.
                    if (!isMenuOpen() && !mPaused) {
                        spreadIndex++;
                        if (spreadIndex >= spreadList.size()) {
                            spreadIndex = 0;
                        }
                        showSpreadItem(spreadList.get(spreadIndex), false);
                    }
                    if (spreadList.size() > 1) {
                        getHandler().removeMessages(MSG_AUTO_ROTATE_SPREAD);
                        getHandler().sendEmptyMessageDelayed(MSG_AUTO_ROTATE_SPREAD, 5000L);
                    }
                }
                break;
            case MSG_AUTO_SWITCH_RANK:
                // When the page is paused the chain stops and the flag is cleared, so the next
                // scheduleRankSwitch, for example from onFragmentResume, starts it again.
                if (!mPaused) {
                    rankSwitcher.showNext();
                    getHandler().removeMessages(MSG_AUTO_SWITCH_RANK);
                    getHandler().sendEmptyMessageDelayed(MSG_AUTO_SWITCH_RANK, 5000L);
                    break;
                }
                rankSwitchScheduled = false;
                break;
            case MSG_COUNT_LEFT_ENTRANCE:
                scrollLeftEntryNum(msg.arg1, msg.arg2);
                break;
            case MSG_COUNT_RIGHT_ENTRANCE:
                scrollRightEntryNum(msg.arg1, msg.arg2);
                break;
            // Fires timeOut ms after handleNewDynamic starts; a count that is already shown keeps
            // the dot hidden.
            case MSG_FETCH_FRIEND_RED_POINT: {
                // 好友动态数量未及时返回时显示红点
                if (followNumText != null && followNumText.getVisibility() != View.VISIBLE) {
                    if (followRedDot != null) {
                        followRedDot.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Waits for the module to load first, since fetchMatchResultInfo loads the target
     * synchronously.
     */
    private void queryMatchResultInfo() {
        KtvModuleLoader.loadOnMain("KtvMainFragment#queryMatchResultInfo").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                fetchMatchResultInfo();
            }
        }, new ErrorReporter());
    }

    /**
     * If the panel reports that no query is needed, goes straight to the judge check. Otherwise it
     * requests the competition result. With both players present, an active page clears the
     * message count and red dot and shows the result dialog, while an inactive page only checks
     * immunity. Without both players, it checks immunity and tells the panel the result was
     * identified. The judge check runs on every success path; errors do nothing.
     */
    public void fetchMatchResultInfo() {
        KtvTargetManager target = KtvModuleLoader.loadSync("KtvMainFragment#getMatchInfoIfNeed");
        // A null target counts as needing a query.
        if (target != null ? !target.getPanelDelegate().needQueryMatchResult() : false) {
            if (DebugLog.enabled) {
                DebugLog.e("KtvMainFragment", "查询过比赛结果信息了");
            }
            checkJudgeResultDialog();
            return;
        }
        new CompetitionResultRequest(mActivity).request(KtvUserSession.getUserId(), new CompetitionResultRequest.Callback() {
            @Override
            public void onSuccess(CompetitionResultEntity entity) {
                if (entity.getPlayerBase1() != null && entity.getPlayerBase2() != null) {
                    if (isMatchPageActive()) {
                        hasMatchResult = false;
                        try {
                            MsgStatistics.clear("kcompetition", 0L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //清除消息中心红点
                        EventBus.getDefault().post(new MsgRefreshEvent(true));
                        showMatchDialog(entity);
                    } else {
                        checkImmunityDialog(entity);
                    }
                    checkJudgeResultDialog();
                    return;
                }
                checkImmunityDialog(entity);
                identifyMatchResult();
                checkJudgeResultDialog();
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
            }
        });
    }

    /**
     * Tells the panel delegate, once the module loads, that the match result has been handled.
     */
    void identifyMatchResult() {
        KtvModuleLoader.loadOnMain("KtvMainFragment#identifyMatchResult").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                KtvTargetManager target = (KtvTargetManager) o;
                target.getPanelDelegate().identifyMatchResult();
            }
        }, new ErrorReporter());
    }

    /**
     * Stores each non-empty time string from the server; empty fields keep the previously stored
     * values, and errors change nothing.
     */
    private void requestMatchTimeConfig() {
        new MatchTimeRequest(mActivity).request(new MatchTimeRequest.Callback() {
            @Override
            public void onSuccess(MatchTimeConfigure entity) {
                // 本地化比赛时间配置
                if (entity != null) {
                    if (!TextUtils.isEmpty(entity.getRestStart())) {
                        PreferenceUtil.putString("keyKtvMatchRestStartTime", entity.getRestStart());
                    }
                    if (!TextUtils.isEmpty(entity.getRestEnd())) {
                        PreferenceUtil.putString("keyKtvMatchRestEndTime", entity.getRestEnd());
                    }
                    if (!TextUtils.isEmpty(entity.getResultTime())) {
                        PreferenceUtil.putString("keyKtvMatchResultTime", entity.getResultTime());
                    }
                    if (!TextUtils.isEmpty(entity.getStopVoteStartTime())) {
                        PreferenceUtil.putString("keyKtvMatchStopVoteStarttime", entity.getStopVoteStartTime());
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
            }
        });
    }

    /**
     * Runs only for a logged-in user who is not yet checked and has no request in flight. The date
     * stored for this user is matched with contains against the current "yyyy-MM", so any stored
     * text that contains this month counts as already shown. A qualifying result with a create
     * time plays the withdraw animation and stores that time only when the page is not paused and
     * the menu is closed; otherwise the check stays open for next time.
     */
    private void requestKNum() {
        if (KtvUserSession.isLoggedIn() && !kNumChecked && !kNumFetching) {
            String getKNumDate = PreferenceUtil.getString("keyMainGetKNumDate" + KtvUserSession.getUserId(), "");
            String currentDate = DateFormatUtils.format(new Date(), "yyyy-MM");
            if (!TextUtils.isEmpty(getKNumDate) && getKNumDate.contains(currentDate)) {
                // 本月已提示过
                kNumChecked = true;
                return;
            }
            kNumFetching = true;
            new KNumRequest(mActivity).fetchKNum(KtvUserSession.getUserId(), new KNumRequest.KNumCallback() {
                @Override
                public void onSuccess(KtvMainKNum entity) {
                    kNumFetching = false;
                    kNumChecked = false;
                    if (entity != null && KNumRequest.isKNumQualified(entity)) {
                        if (!TextUtils.isEmpty(entity.getCreateTime()) && !mPaused && !isMenuOpen()) {
                            kNumChecked = true;
                            showWithdrawAnim();
                            PreferenceUtil.putString("keyMainGetKNumDate" + KtvUserSession.getUserId(),
                                    entity.getCreateTime());
                        }
                    } else {
                        kNumChecked = true;
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, ErrorType errType) {
                    kNumFetching = false;
                    kNumChecked = false;
                }
            });
        }
    }

    /**
     * Flips the mine icon between the skin icon and the withdraw image, repeating 4 times, and
     * restores the skin icon when the animation ends. The skin drawable must be a BitmapDrawable
     * for the cast to succeed.
     */
    private void showWithdrawAnim() {
        Drawable drawable = SkinEngine.getInstance().getDrawable("skin_ktv_ic_main_mine_normal",
                ResourceIds.DrawableRes2.skin_ktv_ic_main_mine_normal);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes2.ktv_ic_main_withdraw_normal);
        FlipDrawable fd = new FlipDrawable(((BitmapDrawable) drawable).getBitmap(),
                180.0F, 0.0F, 0.0F, false, false, 0);
        fd.setRepeating(true);
        fd.setBackBitmap(bitmap);
        fd.setInterpolator(new AccelerateDecelerateInterpolator());
        fd.setRepeatCount(4);
        fd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mineContainer.updateSkin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mineContainer.setDrawable(fd);
        fd.start();
    }

    /**
     * True while the mine container holds a running FlipDrawable; onFragmentPause and onClick use
     * it to restore the normal icon.
     */
    private boolean isWithdrawAnimRunning() {
        Drawable drawable = mineContainer.getDrawable();
        if (drawable != null && drawable instanceof FlipDrawable) {
            return ((FlipDrawable) drawable).isRunning();
        }
        return false;
    }

    /**
     * Dialogs appear only while this is true: resumed, not hidden, and on main tab 2.
     */
    public boolean isMatchPageActive() {
        return resumed && !tabHidden && mainTab == 2;
    }

    /**
     * The stored value is the immunity last shown to this user. A current value of 0, or one above
     * the stored value, clears the record; the dialog then shows only for values 1 to 3 on an
     * active page, and the value is stored once the dialog exists. Example: stored 2 with current
     * 3 shows the dialog and stores 3; current 2 again does nothing; current 1 after 3 does
     * nothing until a 0 clears the record.
     */
    private boolean checkImmunityDialog(CompetitionResultEntity entity) {
        int currentImmunity = entity.getImmunity();
        int shownImmunity = PreferenceUtil.getInt("keyKtvMatchImmunity" + KtvUserSession.getUserId(), 0);
        if (currentImmunity == 0 || currentImmunity > shownImmunity) {
            PreferenceUtil.remove("keyKtvMatchImmunity" + KtvUserSession.getUserId());

            if (currentImmunity > 0 && currentImmunity <= 3 && isMatchPageActive()) {
                KtvTargetManager target = KtvModuleLoader.loadSync("KtvMainFragment#checkImmunityDateAndShowDialog");
                if (target == null) {
                    if (DebugLog.enabled) {
                        DebugLog.d("KtvMainFragment", "ImmunityTimeOutDialog反射失败");
                    }
                    return false;
                }
                immunityDialog = target.getPanelDelegate().createChoiceDialog(mActivity, currentImmunity,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button opens the match page; the other choice lets
                                // the queued judge dialog show.
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                    openMatchMain();
                                } else {
                                    dialog.dismiss();
                                    showPendingDialog();
                                }
                            }
                        });
                if (immunityDialog == null) {
                    if (DebugLog.enabled) {
                        DebugLog.d("KtvMainFragment", "ImmunityTimeOutDialog初始化失败");
                    }
                    return false;
                }
                PreferenceUtil.putInt("keyKtvMatchImmunity" + KtvUserSession.getUserId(), currentImmunity);
                if (!immunityDialog.isShowing()) {
                    immunityDialog.show();
                }
                return true;
            }
        }
        return false;
    }

    public void showMatchDialog(final CompetitionResultEntity info) {
        KtvModuleLoader.loadOnMain("KtvMainFragment#showMatchDialog").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                tryToShowMatchDialog(info);
            }
        }, new ErrorReporter());
    }

    /**
     * Result 4 gets the result dialog and any other value gets the share dialog. On dismiss,
     * immunity is checked next, and the judge dialog follows only when no immunity dialog appeared
     * and no other dialog was announced. matchDialogShowing is set before show, so the judge
     * dialog waits until the dismiss.
     */
    private void tryToShowMatchDialog(final CompetitionResultEntity info) {
        try {
            spreadDialog = null;
            KtvTargetManager target = KtvModuleLoader.loadSync("KtvMainFragment#tryToShowMatchDialog");
            if (target != null) {
                DialogDelegate delegate = target.getPanelDelegate();
                if (info.getResult() == 4) {
                    spreadDialog = delegate.createResultDialog(this, info);
                } else {
                    spreadDialog = delegate.createShareDialog(this, info);
                }
            }
            if (spreadDialog != null) {
                // 结果弹窗消失之后再显示免疫弹窗或评委弹窗
                spreadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        boolean immunityShown = checkImmunityDialog(info);
                        matchDialogShowing = false;
                        if (!immunityShown && !otherDialogShown) {
                            showPendingDialog();
                        }
                    }
                });
                matchDialogShowing = true;
                identifyMatchResult();
                spreadDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkJudgeResultDialog() {
        KtvModuleLoader.loadOnMain("KtvMainFragment#checkJudgeResultDialog").subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                requestJudgeResult();
            }
        }, new ErrorReporter());
    }

    /**
     * Stops when the panel is unavailable or disabled. A result the delegate already holds is
     * shown directly; otherwise it is requested, then stored in the delegate when it has a player
     * or cleared when it does not.
     */
    private void requestJudgeResult() {
        JudgeSelectResult result = null;
        judgeDialog = null;
        KtvTargetManager target = KtvModuleLoader.loadSync("KtvMainFragment#getJudgeResult");
        boolean enabled;
        DialogDelegate delegate;
        if (target != null) {
            delegate = target.getPanelDelegate();
            enabled = delegate.isEnabled();
            result = delegate.getJudgeResult();
        } else {
            enabled = false;
            delegate = null;
        }
        if (!enabled) {
            return;
        }
        if (result != null) {
            showJudgeDialog(delegate, result);
            return;
        }
        long userId = KtvUserSession.getUserId();
        final DialogDelegate judgeDelegate = delegate;
        new JudgeResultRequest(mActivity).request(userId, new JudgeResultRequest.Callback() {
            @Override
            public void onSuccess(JudgeSelectResult selectResult) {
                if (selectResult != null && selectResult.getPlayerBase() != null) {
                    judgeDelegate.setJudgeResult(selectResult);
                    showJudgeDialog(judgeDelegate, selectResult);
                } else {
                    judgeDelegate.clearJudgeResult();
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
            }
        });
    }

    /**
     * Creates the dialog and clears the field on dismiss. The dialog shows at once only on an
     * active page with no other result dialog up; otherwise it waits for a later
     * showPendingDialog.
     */
    private void showJudgeDialog(DialogDelegate delegate, JudgeSelectResult result) {
        if (delegate == null) {
            return;
        }
        judgeDialog = delegate.createJudgeDialog(mActivity, result);
        if (judgeDialog != null) {
            judgeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    judgeDialog = null;
                }
            });
            if (!isMatchPageActive()) {
                return;
            }
            showPendingDialog();
        }
    }

    /**
     * Called from resume, from the immunity choice, from the match dialog's dismiss and after the
     * judge dialog is created. Shows the judge dialog only when no immunity dialog is on screen
     * and no match dialog is showing.
     */
    private void showPendingDialog() {
        if (judgeDialog != null) {
            if ((immunityDialog == null || !immunityDialog.isShowing()) && !matchDialogShowing) {
                judgeDialog.show();
            }
        }
    }

    /**
     * Called after each banner or match outcome. Once both have succeeded, it ends the home page
     * APM as a success, setting para 1 when both first attempts succeeded and clearing the
     * first-enter flag when neither did. Otherwise a banner failure is reported with micro type
     * 01, or a match failure with 02 once the banner has succeeded. Codes above 1000000 go to
     * reportHomeApmError, other positive http codes are reported as E3, and else a positive error
     * code as E2.
     */
    private void reportHomePageApm() {
        if (matchSucceeded && bannerSucceeded) {
            if (bannerFirstLoaded && matchFirstLoaded) {
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOME_PAGE, "para", "1");
            }
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_HOME_PAGE, true);
            ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_HOME_PAGE, -2L);
            if (!bannerFirstLoaded && !matchFirstLoaded) {
                PreferenceUtil.putBoolean("keyFirstEnterHomePageTag", false);
            }
        } else if (bannerFailed) {//焦点图拉取失败
            if (bannerHttpCode > 1000000) {
                reportHomeApmError(bannerHttpCode, "01");
            } else if (bannerHttpCode > 0) {
                ApmReportHelper.reportE3(ApmDataEnum.APM_KTV_HOME_PAGE, "01", bannerHttpCode, false);
            } else if (bannerErrorCode > 0) {
                ApmReportHelper.reportE2(ApmDataEnum.APM_KTV_HOME_PAGE, "01", bannerErrorCode, false);
            }
        } else if (matchFailed && bannerSucceeded) {//同城PK拉取失败
            if (matchHttpCode > 1000000) {
                reportHomeApmError(matchHttpCode, "02");
            } else if (matchHttpCode > 0) {
                ApmReportHelper.reportE3(ApmDataEnum.APM_KTV_HOME_PAGE, "02", matchHttpCode, false);
            } else if (matchErrorCode > 0) {
                ApmReportHelper.reportE2(ApmDataEnum.APM_KTV_HOME_PAGE, "02", matchErrorCode, false);
            }
        }
    }

    /**
     * Listed codes are reported as E3 with 1000000 subtracted, so 1000404 becomes 404; any other
     * code is reported as a position E1 with its full value.
     */
    private void reportHomeApmError(int errCode, String microType) {
        if (errCode != 1000404 && errCode != 1000502 && errCode != 1000302 && errCode != 1000303
                && errCode != 1000304 && errCode != 1000307 && errCode != 1000400 && errCode != 1000401
                && errCode != 1000403 && errCode != 1000407 && errCode != 1000503) {
            ApmReportHelper.reportPositionE1(ApmDataEnum.APM_KTV_HOME_PAGE, microType, errCode, true);
        } else {
            ApmReportHelper.reportE3(ApmDataEnum.APM_KTV_HOME_PAGE, microType, errCode - 1000000, true);
        }
    }

    /**
     * Runs on the worker thread: when there are new dynamics it clears the local count and marks
     * the newest message read. Failures are printed, and the flag is cleared either way.
     */
    private void handleFriendMsgNotify() {
        if (hasNewDynamic) {
            try {
                MsgStatistics.clear("ktveventnotify", 0L);
                MsgListEntity entity = MsgStatistics.query("ktveventnotify", -1L, 1, false);
                if (entity != null && entity.messages != null && entity.messages.size() > 0) {
                    MsgEntity msg = entity.messages.get(0);
                    if (msg != null) {
                        //标记消息已读（本地计数与服务端）
                        MsgStatistics.markRead(UserVipHelper.getLoginUserId(), "ktveventnotify", msg.msgid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hasNewDynamic = false;
    }

    /**
     * Sent from the worker handler. A non-null result replaces the shared config in
     * ExpressionEmojiUtil, and errors keep the old config.
     */
    private void requestExpressionConfig() {
        new ExpressionConfigRequest(mActivity).request(KtvUserSession.getUserId(), new ExpressionConfigRequest.Callback() {
            @Override
            public void onSuccess(KtvExpressionConfigInfo result) {
                if (DebugLog.isDebug()) {
                    DebugLog.d("KtvMainFragment", "getKtvExpressionInfo.success");
                }
                if (result != null) {
                    ExpressionEmojiUtil.configInfo = result;
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                if (DebugLog.isDebug()) {
                    DebugLog.d("KtvMainFragment", "getKtvExpressionInfo.fail");
                }
            }
        });
    }

    /**
     * 由焦点图创建一个banner
     */
    public KtvMainBanner spreadToBanner(KtvMainSpread spread) {
        // Copies the fields that handleBannerClick reads, using the promotion text as the title,
        // so promotions share the banner click path.
        KtvMainBanner banner = new KtvMainBanner();
        banner.setBannerId(spread.getId());
        banner.setData(spread.getData());
        banner.setGoUrl(spread.getGoUrl());
        banner.setModuleId(spread.getModuleId());
        banner.setThemeType(spread.getThemeType());
        banner.setTitle(spread.getMtxt());
        banner.setType(spread.getType());
        return banner;
    }

    /**
     * Asks for the counts of the two current card types, left then right, and applies them. Empty
     * results and errors pass an empty list to applyEntryTabs, which leaves both cards as they
     * are.
     */
    public void loadEntryNumbers(final boolean countWithAnim) {
        if (entryNumLoading) {
            return;
        }
        entryNumLoading = true;
        List<Integer> types = new ArrayList<Integer>(2);
        types.add(0, entrance1Type);
        types.add(1, entrance2Type);

        new MainTabRequest(mActivity).loadMainTabs(types, new MainTabRequest.MainTabListener() {
            @Override
            public void onSuccess(KtvMainTabList result) {
                if (result != null && !CollectionUtils.isEmpty(result.getNumList())) {
                    applyEntryTabs(result.getNumList(), countWithAnim);
                } else {
                    applyEntryTabs(new ArrayList<KtvMainTabInfo>(), false);
                }
                entryNumLoading = false;
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                applyEntryTabs(new ArrayList<KtvMainTabInfo>(), false);
                entryNumLoading = false;
            }
        });
    }

    /**
     * Races the count request against a timeout from config (1500 ms by default): when the timeout
     * fires first, MSG_FETCH_FRIEND_RED_POINT shows the plain red dot. A count is applied only if
     * it arrives at least 60 ms before the timeout, that is within 1440 ms for 1500, and counts
     * above 99 show as 99+. Late, zero or failed results fall back to the red dot when no count is
     * shown.
     */
    public void handleNewDynamic() {
        if (friendRedPointLoading) {
            return;
        }
        friendRedPointLoading = true;
        final int timeOut = ConfigManager2.getInstance().getInt(KtvConfigKeys.commonFriendReddotRequestTimeoutKey, 1500);
        final long start = SystemClock.elapsedRealtime();
        getHandler().sendEmptyMessageDelayed(MSG_FETCH_FRIEND_RED_POINT, timeOut);
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_KTV_FRIEND_UPDATE_NUM, -2L);
        new FriendRedPointRequest(mActivity).loadFriendRedPoint(new FriendRedPointRequest.FriendRedPointListener() {
            @Override
            public void onSuccess(FriendRedPointNum result) {
                friendRedPointLoading = false;
                if (SystemClock.elapsedRealtime() - start < timeOut - 60) {
                    if (result != null && result.getCount() > 0) {
                        //有新动态，隐藏红点显示数量
                        if (followRedDot != null) {
                            followRedDot.setVisibility(View.GONE);
                        }
                        followNumText.setText(result.getCount() > 99 ? "99+" : "" + result.getCount());
                        followNumText.setVisibility(View.VISIBLE);
                    } else if (followNumText.getVisibility() != View.VISIBLE && followRedDot != null) {
                        followRedDot.setVisibility(View.VISIBLE);
                    }
                } else if (followNumText.getVisibility() != View.VISIBLE && followRedDot != null) {
                    followRedDot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                if (followNumText.getVisibility() != View.VISIBLE && followRedDot != null) {
                    followRedDot.setVisibility(View.VISIBLE);
                }
                friendRedPointLoading = false;
            }
        });
    }

    /**
     * A true reply hides the badge and a false reply keeps it; an error hides it anyway.
     */
    public void markDynamicRead() {
        new BooleanFlagRequest(mActivity).load(new BooleanFlagRequest.BooleanFlagListener() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    followNumText.setVisibility(View.GONE);
                    if (followRedDot != null) {
                        followRedDot.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg, ErrorType errType) {
                followNumText.setVisibility(View.GONE);
                if (followRedDot != null) {
                    followRedDot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Grows the button from 10% to full size over 850 ms with a bounce, pivoting at 40% of its
     * width and at its bottom edge.
     */
    private void showFloatImgAnim() {
        if (bounceAnim == null) {
            bounceAnim = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.4F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
            bounceAnim.setDuration(850L);
            bounceAnim.setInterpolator(new BounceInterpolator());
        }
        if (shrinkAnim != null) {
            shrinkAnim.cancel();
        }
        bounceAnim.cancel();
        kFloatImage.startAnimation(bounceAnim);
    }

    /**
     * Shrinks the button to nothing over 200 ms around its centre, speeding up as it goes.
     */
    private void hideFloatImgAnim() {
        if (shrinkAnim == null) {
            shrinkAnim = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            shrinkAnim.setDuration(200L);
            shrinkAnim.setInterpolator(new AccelerateInterpolator());
        }
        if (bounceAnim != null) {
            bounceAnim.cancel();
        }
        shrinkAnim.cancel();
        kFloatImage.startAnimation(shrinkAnim);
    }

    /**
     * 初始化热门/最新两个子tab
     */
    private void initSwipeTabs() {
        // Adds the two child fragments to the child fragment manager, then hands them to the swipe
        // delegate with their titles and tags and marks the current one visible. attachChildTabs
        // must run first so that the tags match fragments already in the manager.
        attachChildTabs();
        List<String> titles = new ArrayList<String>();
        titles.add("热门");
        titles.add("最新");
        swipeDelegate = new SwipeTabDelegate(this, this);
        swipeDelegate.initViews(ResourceIds.Id.ktv_swipe_tab, ResourceIds.Id.ktv_swipe_viewpage);
        swipeDelegate.setTabCount(childTabFragments.length);
        KtvSwipeDelegate.Tabs tabs = new KtvSwipeDelegate.Tabs();
        tabs.addTab(childTabFragments[0], titles.get(0), "tag_hot");
        tabs.addTab(childTabFragments[1], titles.get(1), "tag_newest");
        swipeDelegate.setTabs(tabs);
        swipeDelegate.setCurrentItem(currentTab, false);
        KtvMainChildTabFragment fragment = childTabFragments[currentTab];
        if (fragment != null) {
            fragment.setUserVisible(true);
        }
    }

    /**
     * Re-attaches fragments found by tag and adds missing ones to the pager container;
     * executePendingTransactions applies the change at once so the delegate sees the fragments.
     * Runs only when the array has exactly two entries.
     */
    private void attachChildTabs() {
        String[] tags = {"tag_hot", "tag_newest"};
        if (childTabFragments != null && childTabFragments.length == 2) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < childTabFragments.length; i++) {
                String tag = tags[i];
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    transaction.attach(fragment);
                } else {
                    KtvMainChildTabFragment tabFragment = childTabFragments[i];
                    transaction.add(ResourceIds.Id.ktv_swipe_viewpage, tabFragment, tag);
                }
            }
            transaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * tab_type 0 is the hot tab and 1 the newest tab, in the same order as the tags in
     * attachChildTabs.
     */
    private void createChildTabs() {
        childTabFragments = new KtvMainChildTabFragment[2];
        childTabFragments[0] = new KtvMainChildTabFragment();
        Bundle hotTabArgs = new Bundle();
        hotTabArgs.putInt("tab_type", 0);
        childTabFragments[0].setArguments(hotTabArgs);
        childTabFragments[1] = new KtvMainChildTabFragment();
        Bundle newTabArgs = new Bundle();
        newTabArgs.putInt("tab_type", 1);
        childTabFragments[1].setArguments(newTabArgs);
    }

    /**
     * After a state restore the fragment manager already holds the child fragments, so they are
     * taken back by tag; a missing one is replaced by a new instance.
     */
    private void restoreChildTabs() {
        childTabFragments = new KtvMainChildTabFragment[2];
        KtvMainChildTabFragment hot = (KtvMainChildTabFragment) getChildFragmentManager()
                .findFragmentByTag("tag_hot");
        KtvMainChildTabFragment newest = (KtvMainChildTabFragment) getChildFragmentManager()
                .findFragmentByTag("tag_newest");
        childTabFragments[0] = hot == null ? new KtvMainChildTabFragment() : hot;
        childTabFragments[1] = newest == null ? new KtvMainChildTabFragment() : newest;
    }

    /**
     * Only alive fragments are touched: the selected one becomes user-visible and the scroll
     * container, and the others are set invisible.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < childTabFragments.length; i++) {
            KtvMainChildTabFragment fragment = childTabFragments[i];
            if (fragment == null || !fragment.isAlive()) {
                continue;
            }

            if (position == i) {
                fragment.onUserVisibilityChanged(true);
                fragment.setUserVisible(true);
                if (scrollableLayout != null) {
                    scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
                }
            } else {
                fragment.onUserVisibilityChanged(false);
                fragment.setUserVisible(false);
            }
        }
    }

    @Override
    public void onScrolled(float f1, float f2, float f3, int i, float f4) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabClicked(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    @Override
    public boolean hasKtvMiniBar() {
        return true;
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    /**
     * Handler on workThread's looper. Its work reads the message center and sends requests off the
     * main thread, then hands results back through the main handler or shared fields.
     */
    private class MainWorkHandler extends Handler {

        public MainWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Reads both message-center counts, and on failure the flags keep their last values;
            // for a logged-in user it then queues the match query and the dynamic check on the
            // main handler.
            if (what == MSG_INIT_LOAD) {
                try {
                    hasMatchResult = MsgStatistics.count("kcompetition") > 0;
                    hasNewDynamic = MsgStatistics.count("ktveventnotify") > 0;
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.w("KtvMainFragment", "get competition info exception" + e.getMessage());
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.d("KtvMainFragment",
                            "KtvMainFragment mHasMatchResult:" + hasMatchResult + " isInit: " + isInit);
                }
                if (KtvUserSession.getUserId() > 0L) {
                    getHandler().sendEmptyMessage(MSG_QUERY_MATCH);
                    getHandler().sendEmptyMessage(MSG_NEW_DYNAMIC_CHECK);
                }
            } else if (what == MSG_FRIEND_MSG_NOTIFY) {
                handleFriendMsgNotify();
            } else if (what == MSG_LOAD_EXPRESSION_CONFIG) {
                requestExpressionConfig();
            }
        }
    }
}
