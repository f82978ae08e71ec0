/*
 * Loads the radio page's data and keeps its two lists, a class navigation list and a main channel
 * list, in step. Each loader reads on an io thread through RxJava, calls
 * view.waitForFragmentFirstStart() there, then switches to the main thread, where it records a
 * load state (0 pending, 1 loaded, -1 failed or empty) and calls refreshLists. refreshLists merges
 * each finished section once into displayClassItems and displayChannels in a fixed order (history,
 * recommend, catalog, extra) and pushes them to the view. Scroll and touch callbacks move the
 * class highlight as the main list scrolls and fetch more pages near a class's end, while click
 * handlers update play state, history and tracking events. Every subscription goes into one
 * CompositeSubscription that release() ends.
 */
package com.zaltatro.android.netmusic.radio.widget.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.runmode.player.RunModePlayer;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.netmusic.radio.RunningRadioMainFragment;
import com.zaltatro.android.netmusic.radio.channel.ChannelHelper;
import com.zaltatro.android.netmusic.radio.channel.RadioChannelFactory;
import com.zaltatro.android.netmusic.radio.statistics.RadioStatistics;
import com.zaltatro.android.netmusic.radio.widget.view.RadioListView;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassInfo;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.framework.netmusic.radio.ChannelClassRequester;
import com.zaltatro.framework.netmusic.radio.ChannelOnlineLoader;
import com.zaltatro.framework.netmusic.radio.ChannelSongsFetcher;
import com.zaltatro.framework.netmusic.radio.RadioChannelLoader;
import com.zaltatro.framework.netmusic.radio.RecommendChannelFetcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.RadioTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask2;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class RadioListPresenter {
    /**
     * Static, so shared by every presenter instance. True after a recommend load produced a
     * non-empty list; while it holds and the recommend day key is still today, the next load reads
     * the local cache instead of fetching.
     */
    private static boolean recCacheValid = false;
    /**
     * Static counterpart of recCacheValid for the class catalog; loadOtherClasses uses the cache
     * only while this is true and the catalog day key is still today.
     */
    private static boolean classCacheValid = false;
    private static boolean unusedFlag = false;
    /**
     * Taken from ViperUtils.getPlayPath() once in the constructor and passed to every requester,
     * loader and local cache read.
     */
    private String userId;
    private RadioListView view;
    /**
     * Set once addRecentTitle has put the recent item at the head of the navigation list, so that
     * item is never inserted twice.
     */
    private boolean historyAdded;
    /**
     * True when the recommend list came from the local store; it stops markToday for the recommend
     * key and feeds the from-cache flag reported to RadioStatistics.
     */
    private boolean recFromCache;
    private boolean volumeFromCache;
    /**
     * True when the catalog was read from the local cache instead of a fresh request; it blocks
     * markToday for the catalog key and picks state_2 value 1 instead of 3 in the APM report.
     */
    private boolean cacheFallback;
    /**
     * Once-only guards: recStatsReported for the RadioStatistics end of load, volumeStatsReported
     * for the volume APM record, apmReported for the overall APM record.
     */
    private boolean recStatsReported;
    private boolean volumeStatsReported;
    private boolean apmReported;
    /**
     * Recent section; after merging, index 0 is a header row made by createChannel with class id
     * -1 and new entries go in at index 1.
     */
    private ArrayList<Channel> historyChannels = new ArrayList();
    /**
     * Merged main list in section order: history, recommend, catalog channels, then the extra
     * section. The adapter is refilled from it after history changes.
     */
    private ArrayList<Channel> displayChannels = new ArrayList();
    private ArrayList<Channel> recChannels = new ArrayList();
    private ArrayList<Channel> volumeChannels = new ArrayList();
    /**
     * Read only by refreshLists and insertIntoLists; merged last, as section 4, and its size is
     * used to insert the catalog in front of it.
     */
    private ArrayList<Channel> extraChannels = new ArrayList();
    private ArrayList<RadioChannel> displayClassItems = new ArrayList();
    /**
     * Catalog class entries filled by loadOtherClasses and merged into the navigation list as
     * section 3 together with volumeChannels.
     */
    private ArrayList<RadioChannel> otherClassEntries = new ArrayList();
    private String recTitle = "推荐";
    private String recentTitle = "最近";
    /**
     * Name of the highlighted navigation class; starts as recTitle and goes into the source
     * strings of click events.
     */
    private String currentClassName;
    /**
     * Despite the name, refreshLists also sets this after merging the recommend section, so it
     * means the recommend section is settled (merged or empty). It also gates the extra section.
     */
    private boolean recEmpty;
    /**
     * True once history was merged or the history load came back empty; keeps refreshLists from
     * merging history twice.
     */
    private boolean historyLoaded;
    private boolean pendingFlag;
    private boolean extraAdded;
    /**
     * True once the catalog section is merged or its load failed; reset at the start of every
     * catalog load.
     */
    private boolean volumeDone;
    private boolean runningClicked;
    /**
     * True when the history load returned nothing. addHistory then rebuilds the header row and
     * recent nav item, and insertIntoLists puts the recommend section first instead of after
     * history.
     */
    private boolean historyCleared;
    /**
     * The four load states take 0 until the load finishes, 1 on data and -1 on failure or empty
     * data; refreshLists and checkLoadComplete decide from their combination.
     */
    private int otherLoadState;
    private int recLoadState;
    private int historyLoadState;
    private int volumeLoadState;
    /**
     * Paging info per class id. It is handed to the catalog result as its classMap;
     * checkAutoLoadPage and loadChannelPage read and update page, totalCount, loading and
     * failCount in it.
     */
    private Hashtable<Integer, ChannelClassInfo> channelDetailMap;
    /**
     * True after a click on a row of item type 1. The next class click or scroll idle then refills
     * the adapter from displayChannels and clears it.
     */
    private boolean fromHistoryClick;
    /**
     * Screen height minus the title bar, playing bar, tab title and (on SDK 19 and up) status bar
     * heights; half of it is the offset scrollToPosition uses.
     */
    private int listViewHeight;
    /**
     * Top-level history row count seen by the previous refreshHeadTitle, used to tell whether rows
     * were added above the viewport.
     */
    private int lastHistoryCount;
    /**
     * Set by onTouch and cleared by onClassClick; onScroll does nothing while it is false, so
     * programmatic jumps do not move the class highlight.
     */
    private boolean touchActive;
    private int scrollPosition;
    /**
     * Compared with class indexes in onSlideSelect. onClassClick stores the clicked class's list
     * position here and scroll idle at the very top resets it to 0.
     */
    private int selectPosition;
    /**
     * Set only when the scroll offset changes by more than 10 px, true when the offset grew; it
     * decides whether onSlideSelect selects at once and whether onScroll tries to load a next
     * page.
     */
    private boolean scrollingUp;
    /**
     * Set when scrolling changed the highlighted class; reportPlaySource then labels the play
     * source as a slide instead of a click.
     */
    private boolean scrolledByUser;
    private int lastScrollOffset;
    private rx.subscriptions.CompositeSubscription subscriptions;
    private int lastVisibleIndex;
    /**
     * Pair of first visible position and that row's top offset in pixels, restored with
     * setSelectionFromTop after rows are added above or the adapter is refilled.
     */
    private int[] savedScrollPos;
    /**
     * All displayChannels rows with the id and type of the channel last passed to
     * handleChannelSelect; setChannelsState and updateRunningState change their play state
     * together.
     */
    private ArrayList<Channel> currentChannelGroup;

    /**
     * Sets all flags to their starting values and works out listViewHeight. Example: screen 1920,
     * title bar 144, playing bar 150, status bar 72 and tab title 120 give 1920 - 144 - 150 - 72 -
     * 120 = 1434 px.
     */
    public RadioListPresenter(RadioListView listView) {
        this.currentClassName = this.recTitle;
        this.recEmpty = false;
        this.historyLoaded = false;
        this.pendingFlag = false;
        this.extraAdded = false;
        this.volumeDone = false;
        this.runningClicked = false;
        this.historyCleared = false;
        this.cacheFallback = false;
        this.recStatsReported = false;
        this.volumeStatsReported = false;
        this.apmReported = false;
        this.otherLoadState = 0;
        this.recLoadState = 0;
        this.historyLoadState = 0;
        this.volumeLoadState = 0;
        this.channelDetailMap = new Hashtable();
        this.fromHistoryClick = false;
        this.lastHistoryCount = 0;
        this.selectPosition = -1;
        this.scrolledByUser = false;
        this.lastVisibleIndex = -1;
        this.savedScrollPos = new int[2];
        this.view = listView;
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        int titleBarHeight = KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int playingBarHeight = KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.kg_playing_bar_min_height);
        int screenHeight = DeviceUtils.getScreenHeight(KGCommonApplication.getContext());
        int tabTitleHeight = KGCommonApplication.getContext().getResources().getDimensionPixelSize(R.dimen.singer_type_tab_title_view_height);
        // Stays 0 below SDK 19, so on those versions the status bar is not taken off
        // listViewHeight.
        int statusBarHeight = 0;
        if (DisplayUtils.getSdkInt() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }

        this.userId = ViperUtils.getPlayPath();
        this.listViewHeight = screenHeight - titleBarHeight - playingBarHeight - statusBarHeight - tabTitleHeight;
    }

    /**
     * Fills result in place through ChannelClassRequester, passing the stored radio data update
     * time; the retry paths in loadOtherClasses set that time to 0 before calling this again.
     */
    private void saveOtherClassCache(ChannelClassResult result) {
        ChannelClassRequester requester = new ChannelClassRequester();
        Long updateTime = AudioSettingsPreferences.getInstance().getRadioDataUpdateTime();
        requester.requestChannelClasses(this.userId, result, updateTime.longValue());
    }

    /**
     * Loads the class catalog, then starts loadRecChannels from the main-thread subscriber, so the
     * recommend load always follows a catalog load. The result's classMap is channelDetailMap
     * itself, which later paging reads.
     */
    public void loadOtherClasses() {
        this.volumeDone = false;
        Subscription subscription = Observable.just(this.channelDetailMap).observeOn(Schedulers.io()).map(new Func1() {
            // Chooses where the catalog comes from and sets cacheFallback and classCacheValid. No
            // network means local cache. A valid cache from today means cache, with one request if
            // it is empty. Otherwise it requests, retrying with update time 0 when a cached answer
            // is empty, and falls back to the local cache when a fresh answer is empty.
            public ChannelClassResult buildClassResult(Hashtable<Integer, ChannelClassInfo> classMap) {
                // Stores the default channel before every catalog load, on the io thread.
                RadioListPresenter.this.saveDefaultChannel();
                ChannelClassResult result = new ChannelClassResult();
                result.classMap = classMap;
                if (!RadioListPresenter.this.view.checkNetwork(true)) {
                    RadioListPresenter.this.cacheFallback = true;
                    RadioListPresenter.classCacheValid = false;
                    ChannelHelper.fetchCachedChannels(RadioListPresenter.this.userId, result);
                    return result;
                } else {
                    // The cache is used only while the static flag holds and the catalog day key
                    // still reads today; either failing forces a request.
                    if (RadioListPresenter.classCacheValid && !ChannelHelper.isNotToday("key_get_channel_all_class_entity")) {
                        ChannelHelper.fetchCachedChannels(RadioListPresenter.this.userId, result);
                        if (RadioListPresenter.this.isEmptyResult(result)) {
                            // Resetting the update time to 0 before saveOtherClassCache makes the
                            // retry pass 0 instead of the stored time.
                            AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(Long.valueOf(0L));
                            RadioListPresenter.this.saveOtherClassCache(result);
                            if (RadioListPresenter.this.isEmptyResult(result)) {
                                RadioListPresenter.this.cacheFallback = false;
                                RadioListPresenter.classCacheValid = false;
                            } else {
                                RadioListPresenter.this.cacheFallback = false;
                                RadioListPresenter.classCacheValid = true;
                            }

                            return result;
                        } else {
                            RadioListPresenter.this.cacheFallback = true;
                            RadioListPresenter.classCacheValid = true;
                            return result;
                        }
                    } else {
                        RadioListPresenter.this.saveOtherClassCache(result);
                        // result.cached is filled by the requester; an empty cached answer gets
                        // one retry with update time 0, and whether that retry is empty decides
                        // classCacheValid.
                        if (result.cached) {
                            if (RadioListPresenter.this.isEmptyResult(result)) {
                                AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(Long.valueOf(0L));
                                RadioListPresenter.this.saveOtherClassCache(result);
                                if (RadioListPresenter.this.isEmptyResult(result)) {
                                    RadioListPresenter.this.cacheFallback = false;
                                    RadioListPresenter.classCacheValid = false;
                                } else {
                                    RadioListPresenter.this.cacheFallback = false;
                                    RadioListPresenter.classCacheValid = true;
                                }

                                return result;
                            } else {
                                RadioListPresenter.this.cacheFallback = false;
                                RadioListPresenter.classCacheValid = true;
                                return result;
                            }
                        } else if (RadioListPresenter.this.isEmptyResult(result)) {
                            AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(Long.valueOf(0L));
                            ChannelHelper.fetchCachedChannels(RadioListPresenter.this.userId, result);
                            RadioListPresenter.this.cacheFallback = true;
                            RadioListPresenter.classCacheValid = false;
                            return result;
                        } else {
                            RadioListPresenter.this.cacheFallback = false;
                            RadioListPresenter.classCacheValid = true;
                            return result;
                        }
                    }
                }
            }

            // Raw Func1 entry point; it only casts the input and delegates to the typed method
            // above, and the other anonymous Func1 and Action1 classes below follow the same
            // pattern.
            public Object call(Object input) {
                return this.buildClassResult((Hashtable) input);
            }
        }).map(new Func1() {
            public ChannelClassResult awaitFragmentStart(ChannelClassResult result) {
                // Called on the io thread before observeOn switches to the main thread, so the
                // subscriber below runs only after this call returns.
                RadioListPresenter.this.view.waitForFragmentFirstStart();
                return result;
            }

            public Object call(Object input) {
                return this.awaitFragmentStart((ChannelClassResult) input);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void applyClassResult(ChannelClassResult result) {
                // The filtered result, not the raw one, is what gets checked and merged below.
                ChannelClassResult filtered = ChannelFilter.filterChannels(result);
                RadioListPresenter.this.loadRecChannels();
                // Same test as isEmptyResult on the filtered result. On failure both catalog
                // states become -1 and volumeDone is set so refreshLists skips the catalog merge
                // and the extra section is not held back.
                if (filtered == null || filtered.status == 0 || filtered.classes == null || filtered.classes.size() == 0 ||
                    filtered.channels == null || filtered.channels.size() == 0) {
                    RadioListPresenter.this.otherLoadState = -1;
                    RadioListPresenter.this.volumeLoadState = -1;
                    RadioListPresenter.this.volumeDone = true;
                    RadioListPresenter.this.refreshLists();
                    return;
                }

                // Marks rows matching the channel now playing before they are merged, so the first
                // render already shows play state.
                RadioListPresenter.this.syncPlayingChannel(filtered.channels, false);
                // The catalog day key is stamped only for non-fallback data, so a later load
                // reuses the cache only after a real request succeeded.
                if (!RadioListPresenter.this.cacheFallback) {
                    ChannelHelper.markToday("key_get_channel_all_class_entity");
                }

                // Appended, not replaced; refreshLists merges them as section 3 because volumeDone
                // was reset at the start of this load.
                RadioListPresenter.this.otherClassEntries.addAll(filtered.classes);
                RadioListPresenter.this.volumeChannels.addAll(filtered.channels);
                RadioListPresenter.this.otherLoadState = 1;
                RadioListPresenter.this.volumeLoadState = 1;
                RadioListPresenter.this.refreshLists();
            }

            public void call(Object input) {
                this.applyClassResult((ChannelClassResult) input);
            }
        });
        this.subscriptions.add(subscription);
    }

    /**
     * Loads the recommend channels and sets recFromCache and the static recCacheValid. No network
     * reads the local list; a valid cache from today reads the local list and fetches only if it
     * is empty; otherwise it fetches and falls back to the local list when the fetch is empty.
     */
    public void loadRecChannels() {
        this.recEmpty = false;
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
            public ArrayList<Channel> fetchRecOrCached(Object input) {
                if (!RadioListPresenter.this.view.checkNetwork(true)) {
                    return ChannelHelper.loadLocalChannels(RadioListPresenter.this.userId);
                } else if (RadioListPresenter.recCacheValid && !ChannelHelper.isNotToday("key_get_channel_rec_class_entity")) {
                    ArrayList<Channel> cached = ChannelHelper.loadLocalChannels(RadioListPresenter.this.userId);
                    if (cached != null && cached.size() > 0) {
                        RadioListPresenter.this.recFromCache = true;
                        RadioListPresenter.recCacheValid = true;
                        return cached;
                    } else {
                        RadioListPresenter.this.recFromCache = false;
                        RadioListPresenter.recCacheValid = false;
                        return RadioListPresenter.this.fetchRecommendChannels();
                    }
                } else {
                    ArrayList<Channel> fetched = RadioListPresenter.this.fetchRecommendChannels();
                    if (fetched != null && fetched.size() > 0) {
                        RadioListPresenter.this.recFromCache = false;
                        RadioListPresenter.recCacheValid = true;
                        return fetched;
                    } else {
                        // A failed fetch counts as coming from cache, so markToday is skipped and
                        // recCacheValid is cleared, forcing a fetch next time.
                        RadioListPresenter.this.recFromCache = true;
                        RadioListPresenter.recCacheValid = false;
                        return ChannelHelper.loadLocalChannels(RadioListPresenter.this.userId);
                    }
                }
            }

            public Object call(Object input) {
                return this.fetchRecOrCached(input);
            }
        }).map(new Func1() {
            public ArrayList<Channel> awaitAndFilter(ArrayList<Channel> channels) {
                RadioListPresenter.this.view.waitForFragmentFirstStart();
                // The value handed to the subscriber is ChannelFilter.getRecommendChannels(), not
                // the list from the previous step.
                return ChannelFilter.getRecommendChannels();
            }

            public Object call(Object input) {
                return this.awaitAndFilter((ArrayList) input);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void applyRecChannels(ArrayList<Channel> channels) {
                // Only non-empty data stamps the recommend day key and only when it was not from
                // cache. Empty or null data sets state -1, sets recEmpty so refreshLists skips
                // this section, and is swapped for an empty list so later code never sees null.
                if (channels != null && channels.size() != 0) {
                    RadioListPresenter.this.recLoadState = 1;
                    if (!RadioListPresenter.this.recFromCache) {
                        ChannelHelper.markToday("key_get_channel_rec_class_entity");
                    }
                } else {
                    RadioListPresenter.this.recLoadState = -1;
                    RadioListPresenter.this.recEmpty = true;
                    channels = new ArrayList();
                }

                RadioListPresenter.this.syncPlayingChannel(channels, true);
                // Replaces the list; refreshLists inserts a header row at index 0 of this same
                // list when it merges it.
                RadioListPresenter.this.recChannels = channels;
                RadioListPresenter.this.refreshLists();
            }

            public void call(Object input) {
                this.applyRecChannels((ArrayList) input);
            }
        });
        this.subscriptions.add(subscription);
    }

    /**
     * Reads the stored history from ChannelDao on the io thread, marks every row with source type
     * 1 and hands it to refreshLists on the main thread.
     */
    public void loadHistoryChannels() {
        this.historyLoaded = false;
        Subscription subscription = Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
            public ArrayList<Channel> loadHistoryFromDb(Object input) {
                ArrayList<Channel> history = ChannelDao.getInstance().getHistoryChannels();
                if (history != null && history.size() > 0) {
                    Iterator iterator = history.iterator();

                    while (iterator.hasNext()) {
                        Channel channel = (Channel) iterator.next();
                        channel.setSourceType(1);
                    }
                }

                return history;
            }

            public Object call(Object input) {
                return this.loadHistoryFromDb(input);
            }
        }).map(new Func1() {
            public ArrayList<Channel> awaitAndPass(ArrayList<Channel> channels) {
                RadioListPresenter.this.view.waitForFragmentFirstStart();
                return channels;
            }

            public Object call(Object input) {
                return this.awaitAndPass((ArrayList) input);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void applyHistory(ArrayList<Channel> channels) {
                // An empty or null history sets historyCleared and historyLoaded, so refreshLists
                // does not merge it and the first addHistory rebuilds the header row and recent
                // nav item.
                if (channels != null && channels.size() != 0) {
                    RadioListPresenter.this.syncPlayingChannel(channels, true);
                    RadioListPresenter.this.historyLoadState = 1;
                    RadioListPresenter.this.historyChannels = channels;
                } else {
                    RadioListPresenter.this.historyLoadState = -1;
                    RadioListPresenter.this.historyCleared = true;
                    RadioListPresenter.this.historyLoaded = true;
                }

                RadioListPresenter.this.refreshLists();
            }

            public void call(Object input) {
                this.applyHistory((ArrayList) input);
            }
        });
        this.subscriptions.add(subscription);
    }

    /**
     * True for a null result, status 0, or a missing or empty classes or channels list; all six
     * must pass for the result to count as data.
     */
    private boolean isEmptyResult(ChannelClassResult result) {
        return result == null || result.status == 0 || result.classes == null || result.classes.size() == 0 || result.channels == null || result.channels.size() == 0;
    }

    /**
     * Fetches the next page of one class, page number classInfo.page + 1. The class with
     * isVoiceClass set is fetched with arguments (0, 6), any other with its class id and 2. No
     * network yields null, which counts as a failure.
     */
    public void loadChannelPage(final Channel radioChannel, final ChannelClassInfo classInfo, final boolean isVoiceClass) {
        Subscription subscription = Observable.just(Integer.valueOf(radioChannel.getClassId())).observeOn(Schedulers.io()).map(new Func1() {
            public RadioChannelLoader.ChannelListResult fetchPage(Integer classId) {
                if (!RadioListPresenter.this.view.checkNetwork(true)) {
                    return null;
                } else {
                    RadioChannelLoader loader = new RadioChannelLoader(KGCommonApplication.getContext());
                    return isVoiceClass ? loader.fetch(RadioListPresenter.this.userId, 0, 6, classInfo.page + 1) :
                        loader.fetch(RadioListPresenter.this.userId, radioChannel.getClassId(), 2, classInfo.page + 1);
                }
            }

            public Object call(Object input) {
                return this.fetchPage((Integer) input);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            // Always clears classInfo.loading so checkAutoLoadPage can fire again. Data advances
            // page and appends rows; no data flags the row for load-more and counts a failure, and
            // after two failures checkAutoLoadPage stops asking.
            public void applyPage(RadioChannelLoader.ChannelListResult result) {
                classInfo.loading = false;
                if (result != null && result.channels != null && result.channels.size() != 0) {
                    radioChannel.setLoadMoreFlag(false);
                    ++classInfo.page;
                    RadioListPresenter.this.appendChannelPage(result, radioChannel.getClassId(), isVoiceClass);
                } else {
                    radioChannel.setLoadMoreFlag(true);
                    ++classInfo.failCount;
                }
            }

            public void call(Object input) {
                this.applyPage((RadioChannelLoader.ChannelListResult) input);
            }
        });
        this.subscriptions.add(subscription);
    }

    /**
     * Inserts a fetched page into both the adapter data and displayChannels. When appendToEnd is
     * false, the page goes right after the last load-more row of classId found from the end; when
     * no such row exists the anchor becomes 0, so the page goes in after the first row. When
     * appendToEnd is true it is appended.
     */
    private void appendChannelPage(RadioChannelLoader.ChannelListResult result, int classId, boolean appendToEnd) {
        ArrayList<Channel> adapterChannels = this.view.getMainAdapter().getDatas();
        if (adapterChannels != null && adapterChannels.size() != 0) {
            byte fallbackIndex = 0;
            boolean insertedAboveVisible = false;
            if (!appendToEnd) {
                int anchorIndex = adapterChannels.size() - 1;

                // find the load-more item of this class, searching from the end
                while (true) {
                    if (anchorIndex <= -1) {
                        anchorIndex = fallbackIndex;
                        break;
                    }

                    Channel channel = adapterChannels.get(anchorIndex);
                    if (channel != null && channel.getClassId() == classId && channel.isLoadMoreItem()) {
                        channel.setLoadMoreFlag(false);
                        break;
                    }

                    --anchorIndex;
                }

                // Rows inserted before the last visible row push visible content down, so the
                // saved first position is shifted to keep the viewport still.
                if (anchorIndex < this.lastVisibleIndex) {
                    insertedAboveVisible = true;
                }

                if (insertedAboveVisible && this.lastVisibleIndex != -1 && this.lastVisibleIndex < adapterChannels.size()) {
                    // Shifts by top-level rows only. Example: a page of 30 where 4 rows have a
                    // non-zero parent id moves the saved position by 26.
                    int addedCount = this.countCustomChannels(result.channels);
                    this.savedScrollPos[0] += addedCount;
                }

                adapterChannels.addAll(anchorIndex + 1, result.channels);
            } else {
                adapterChannels.addAll(result.channels);
            }

            this.view.getMainAdapter().notifyDataSetChanged();
            // Restores the saved viewport after the data change so the list does not jump.
            if (this.savedScrollPos[0] != 0 || this.savedScrollPos[1] != 0 && insertedAboveVisible) {
                this.view.getMainList().setSelectionFromTop(this.savedScrollPos[0], this.savedScrollPos[1]);
            }

            // Loads online data for the new rows; the subscriber copies their listener counts into
            // the adapter.
            this.saveChannels(result.channels, 0);
            if (this.displayChannels != null && this.displayChannels.size() != 0) {
                if (!appendToEnd) {
                    // Same search and insert as above, run on displayChannels so the merged list
                    // keeps the page when the adapter is later refilled from it.
                    int anchorIndex = this.displayChannels.size() - 1;

                    while (true) {
                        if (anchorIndex <= -1) {
                            anchorIndex = fallbackIndex;
                            break;
                        }

                        Channel channel = this.displayChannels.get(anchorIndex);
                        if (channel != null && channel.getClassId() == classId && channel.isLoadMoreItem()) {
                            channel.setLoadMoreFlag(false);
                            break;
                        }

                        --anchorIndex;
                    }

                    this.displayChannels.addAll(anchorIndex + 1, result.channels);
                } else {
                    this.displayChannels.addAll(result.channels);
                }

            }
        }
    }

    /**
     * Starts a full reload: RadioStatistics load timing starts only when there is no network, then
     * the catalog (which starts the recommend load) and history load run side by side.
     */
    public void refreshAll() {
        if (!this.view.checkNetwork(false)) {
            RadioStatistics.getInstance().startLoad(0, 1);
        }

        this.loadOtherClasses();
        this.loadHistoryChannels();
    }

    /**
     * Copies the list before handing it to the io thread, so later changes to the caller's list do
     * not reach ChannelOnlineLoader. An empty list maps to null and the subscriber does nothing;
     * otherwise listener counts are copied into adapter rows and the adapter redraws.
     */
    public void saveChannels(ArrayList<Channel> channels, final int loadType) {
        Subscription subscription = Observable.just((Object) (new ArrayList<>(channels))).observeOn(Schedulers.io()).map(new Func1() {
            public ArrayList<Channel> loadOnline(ArrayList<Channel> list) {
                if (list != null && list.size() != 0) {
                    (new ChannelOnlineLoader(KGCommonApplication.getContext(), list, loadType)).load();
                    return list;
                } else {
                    return null;
                }
            }

            public Object call(Object input) {
                return this.loadOnline((ArrayList) input);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void applySaved(ArrayList<Channel> list) {
                if (list != null && list.size() != 0) {
                    RadioListPresenter.this.updateListenerCounts(list);
                    RadioListPresenter.this.view.getMainAdapter().notifyDataSetChanged();
                }
            }

            public void call(Object input) {
                this.applySaved((ArrayList) input);
            }
        });
        this.subscriptions.add(subscription);
    }

    /**
     * Handles a main-list tap. Every row except the running radio class is first marked as the
     * playing channel. Item type 2 rows report a category click, plus a recommend click with the
     * row position when the highlighted class has id 0; the running radio class opens its own
     * page; any other row records fromHistoryClick for item type 1.
     */
    public void onChannelClick(int position, View itemView) {
        Channel item = this.view.getMainAdapter().getItem(position);
        if (item != null) {
            if (!"跑步电台".equals(item.getClassName())) {
                this.view.getMainAdapter().setPlayingChannel(item);
                this.view.getMainAdapter().setPlayingSubChannel((Channel) null);
            }

            String source;
            if (item.getItemType() == 2) {
                this.fromHistoryClick = false;
                this.view.getMainAdapter().onItemClick(itemView, position);
                int selectedClass = this.view.getNavAdapter().getSelectedPosition();
                RadioChannel classItem = this.view.getNavAdapter().getItem(selectedClass);
                // Only the class with id 0 gets the extra recommend event; the source string ends
                // with the tapped position, for example position 7 yields the suffix 7.
                if (classItem != null && classItem.getClassId() == 0) {
                    source = "电台-推荐分类-位置" + position;
                    BackgroundServiceUtil.trackTask((new EasyTraceTask2(KGCommonApplication.getContext(), RadioTraceCodes.radioRecommendClick)).setSource(source));
                }

                source = "电台-" + this.currentClassName + "-" + item.getChannelName();
                this.reportPlaySource(item.getClassName(), item.getChannelName());
                BackgroundServiceUtil.trackTask((new EasyTraceTask2(KGCommonApplication.getContext(), RadioTraceCodes.categoryRadioClick)).setSource(source));
            } else if ("跑步电台".equals(item.getClassName())) {
                this.openRunningRadio(itemView, item);
                this.reportPlaySource(this.recTitle, item.getChannelName());
                this.reportRunningClick(item);
            } else {
                this.fromHistoryClick = item.getItemType() == 1;
                this.view.getMainAdapter().onItemClick(itemView, position);
                if (DebugLog.isDebug) {
                    DebugLog.d("cwt log 电台页点击列表item");
                }

                this.reportPlaySource(item.getClassName(), item.getChannelName());
                source = "电台-" + this.currentClassName + "-" + item.getChannelName();
                BackgroundServiceUtil.trackTask((new EasyTraceTask2(KGCommonApplication.getContext(), RadioTraceCodes.categoryRadioClick)).setSource(source));
            }

        }
    }

    /**
     * Moves the navigation highlight to the tapped class and scrolls the main list to that class's
     * first row. touchActive and scrolledByUser are cleared first so the scroll this causes is not
     * read as a user slide.
     */
    public void onClassClick(View clickedView, final int position) {
        final RadioChannel classItem = this.view.getNavAdapter().getItem(position);
        if (classItem != null) {
            this.touchActive = false;
            this.scrolledByUser = false;
            this.view.getNavAdapter().setSelectedPosition(position);
            this.scrollToPosition(position);
            final int targetPosition = this.findClassPosition(classItem.getClassName());
            if (DebugLog.isDebug) {
                DebugLog.log("zwk", "selectPosition:" + targetPosition);
            }

            this.selectPosition = targetPosition;
            this.currentClassName = classItem.getClassName();
            // Posted to the main list so the jump runs after the current event finishes; if a
            // history click left the adapter out of date, it is refilled from displayChannels
            // first, except when the recent class itself was tapped.
            this.view.getMainList().post(new Runnable() {
                public void run() {
                    if (!RadioListPresenter.this.recentTitle.equals(classItem.getClassName()) && RadioListPresenter.this.fromHistoryClick) {
                        RadioListPresenter.this.view.getMainAdapter().clearData();
                        RadioListPresenter.this.view.getMainAdapter().addData(RadioListPresenter.this.displayChannels);
                        RadioListPresenter.this.view.getMainAdapter().notifyDataSetChanged();
                        RadioListPresenter.this.fromHistoryClick = false;
                    }

                    // Saved as (target, 0) so later restores land on the class's first row with no
                    // offset.
                    RadioListPresenter.this.savedScrollPos[0] = targetPosition;
                    RadioListPresenter.this.savedScrollPos[1] = 0;
                    RadioListPresenter.this.view.getMainList().setSelection(targetPosition);
                }
            });
            BackgroundServiceUtil.trackTask((new ItemTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20009)).setFo("首页/推荐/音乐频道/更多/" + classItem.getClassName()).setSvar1(classItem.getClassName()));
        }
    }

    /**
     * Records the play source event; the slide label is used when the current class was reached by
     * scrolling, the click label otherwise.
     */
    private void reportPlaySource(String className, String channelName) {
        ItemTask task = new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.radioPlaySource);
        task.setFs(this.scrolledByUser ? "滑动" : "点击");
        task.setFo("/音乐电台/" + className + "/" + channelName);
        BackgroundServiceUtil.trackTask(task);
    }

    /**
     * Debounces class selection while scrolling. A new candidate class is stored with the current
     * last visible row and, when scrollingUp is false, selected at once. A repeated candidate
     * within two rows of the stored row plus one is selected when scrollingUp is true and the last
     * visible row has reached that row. Example: class 3 stored at row 40, then row 41 arrives
     * while the offset grows; 41 - 41 = 0 is within 2 and 41 >= 41, so class 3 is selected.
     */
    private void onSlideSelect(int classIndex, int lastVisible, boolean isHistory) {
        if (this.canSelectPosition(classIndex)) {
            int expectedPosition = this.scrollPosition + 1;
            if (this.selectPosition == classIndex && expectedPosition - lastVisible <= 2) {
                if (DebugLog.isDebug) {
                    DebugLog.log("zwk", "tagg :需要选中的项是：" + expectedPosition + "目前滑到了第:" + lastVisible + " mSelectPosition: " + this.selectPosition);
                }

                if (this.scrollingUp && lastVisible >= expectedPosition) {
                    this.selectClass(classIndex);
                }
            } else {
                if (!this.scrollingUp && classIndex != this.view.getNavAdapter().getSelectedPosition()) {
                    this.selectClass(classIndex);
                }

                this.selectPosition = classIndex;
                this.scrollPosition = lastVisible;
            }

        }
    }

    /**
     * Ignores negative indexes and the class already highlighted. Otherwise it moves the
     * highlight, centers the navigation list on it, updates currentClassName, sends a slide event
     * and sets scrolledByUser.
     */
    private void selectClass(int classIndex) {
        if (classIndex >= 0) {
            if (this.view.getNavAdapter().getSelectedPosition() != classIndex) {
                this.view.getNavAdapter().setSelectedPosition(classIndex);
                this.scrollToPosition(classIndex);
                RadioChannel classItem = (RadioChannel) this.view.getNavAdapter().getDatas().get(classIndex);
                this.currentClassName = classItem.getClassName();
                ItemTask task = new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.radioClassSlide);
                task.setFs("滑动");
                task.setFo("音乐电台/" + this.currentClassName);
                BackgroundServiceUtil.trackTask(task);
                this.scrolledByUser = true;
            }
        }
    }

    /**
     * Returns the main-list position of a class's first row: -1 for an empty name or empty
     * adapter, 0 for the recent class, the top-level history row count for the recommend class,
     * and otherwise the count of non-null rows before the first item type 0 row with that class
     * name.
     */
    private int findClassPosition(String className) {
        if (TextUtils.isEmpty(className)) {
            return -1;
        } else {
            String parentId;
            if (className.equals(this.recentTitle)) {
                return 0;
            } else if (className.equals(this.recTitle)) {
                // Example: 5 history rows, one with parent id 8, give 5 - 1 = 4, where the
                // recommend section starts.
                if (this.historyChannels != null && this.historyChannels.size() != 0) {
                    int customCount = 0;
                    Iterator iterator = this.historyChannels.iterator();

                    while (iterator.hasNext()) {
                        Channel channel = (Channel) iterator.next();
                        parentId = channel.getParentId();
                        if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                            ++customCount;
                        }
                    }

                    return this.historyChannels.size() - customCount;
                } else {
                    return 0;
                }
            } else {
                ArrayList channels = new ArrayList(this.view.getMainAdapter().getDatas());
                if (channels.size() == 0) {
                    return -1;
                } else {
                    int position = 0;

                    // Null rows are not counted, and with no matching header the result is the
                    // count of all non-null rows.
                    for (int index = 0; index < channels.size(); ++index) {
                        Channel channel = (Channel) channels.get(index);
                        if (channel != null) {
                            if (channel.getItemType() == 0 && className.equals(channel.getClassName())) {
                                break;
                            }

                            ++position;
                        }
                    }

                    return position;
                }
            }
        }
    }

    /**
     * When a radio channel is playing, each row in channels with the same id and type as the
     * playing channel gets its song name and a play state: "2" while playing, "3" when paused or
     * when the player is not ready. A row with a parent id other than "0" marks the playing
     * channel as the adapter's sub-channel, a top-level row as its main channel.
     */
    private void syncPlayingChannel(ArrayList<Channel> channels, boolean isTopSection) {
        if (channels != null && channels.size() != 0) {
            // Read once up front; a row falls back to a fresh read only when this was empty.
            String songName = PlaybackServiceUtil.getCurrentSongName();
            if (PlaybackServiceUtil.getQueuePosition() != -1 && PlaybackServiceUtil.isRadioPlaying()) {
                Channel playing = PlaybackServiceUtil.getChannel();
                if (playing == null) {
                    return;
                }

                Iterator iterator = channels.iterator();

                while (true) {
                    while (true) {
                        Channel channel;
                        do {
                            do {
                                do {
                                    if (!iterator.hasNext()) {
                                        return;
                                    }

                                    channel = (Channel) iterator.next();
                                } while (channel == null);
                            } while (playing.getChannelId() != channel.getChannelId());
                        } while (playing.getChannelType() != channel.getChannelType());

                        if (PlaybackServiceUtil.isRadioPlaying()) {
                            if (TextUtils.isEmpty(songName)) {
                                channel.setPlayingSongName(PlaybackServiceUtil.getCurrentSongName());
                            } else {
                                channel.setPlayingSongName(songName);
                            }

                            if (!PlaybackServiceUtil.isPlayerReady()) {
                                channel.setPlayState("3");
                            } else if (PlaybackServiceUtil.isPlaying()) {
                                channel.setPlayState("2");
                            } else {
                                channel.setPlayState("3");
                            }

                            String parentId = channel.getParentId();
                            if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                                this.view.getMainAdapter().setPlayingChannel((Channel) null);
                                this.view.getMainAdapter().setPlayingSubChannel(playing);
                            } else {
                                this.view.getMainAdapter().setPlayingChannel(playing);
                                this.view.getMainAdapter().setPlayingSubChannel((Channel) null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the category click event for a running radio row, with the current class and channel
     * name in the source.
     */
    private void reportRunningClick(Channel channel) {
        String source = "电台-" + this.currentClassName + "-" + channel.getChannelName();
        BackgroundServiceUtil.trackTask((new EasyTraceTask2(KGCommonApplication.getContext(), RadioTraceCodes.categoryRadioClick)).setSource(source));
    }

    /**
     * Handles a tap on the running radio row: depending on the IP check it shows tip 1010, or a
     * dialog when running mode is already active, or opens RunningRadioMainFragment.
     */
    private void openRunningRadio(final View anchorView, Channel channel) {
        this.runningClicked = true;
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1010);
        } else if (RunModePlayer.isRunning()) {
            final MessageDialog dialog = new MessageDialog(anchorView.getContext());
            dialog.setMessage("你仍在跑步模式，无法进入跑步电台");
            dialog.setButtonMode(2);
            dialog.setPositiveText("再想想");
            dialog.setNegativeText("去结束跑步");
            dialog.setTitleVisible(false);
            dialog.setCanceledOnTouchOutside(false);
            // The positive button only closes the dialog; the negative one opens PlayerFragment.
            dialog.setClickListener(new DialogClickListener() {
                public void onPositiveClick() {
                    dialog.dismiss();
                }

                public void onNegativeClick() {
                    FragmentLauncher.startFragment(PlayerFragment.class, null);
                }

                public void onOptionClick(DialogOption option) {
                }
            });
            dialog.show();
        } else {
            this.view.startFragment(RunningRadioMainFragment.class, null);
            // The new badge is hidden and the flag cleared only on the first entry, when the
            // first-time broadcast is also sent.
            if (SettingPreferences.getInstance().isTipsRunningRadioNew()) {
                ViewUtils.setChildVisible(anchorView, R.id.new_running_radio_tips, false);
                SettingPreferences.getInstance().setTipsRunningRadioNew(false);
                BroadcastUtils.send(new Intent("com.zaltatro.android.enter_radio_running_first_time"));
            }

            if (channel.getChannelType() == 2 && !this.runningClicked) {
                BackgroundServiceUtil.trackTask((new EasyTraceTask2(KGCommonApplication.getContext(), RadioTraceCodes.categoryRadioClick, "电台-热播榜-跑步电台")));
            } else {
                this.runningClicked = false;
            }

        }
    }

    /**
     * Sets state on every adapter row and sub-channel with the target's id and type and "0" on all
     * others, so at most one channel shows as active. The outer loop runs once and returns after
     * the sub-channels. Null target or empty adapter does nothing.
     */
    private void updateChannelState(Channel target, String state) {
        ArrayList adapterChannels;
        if (target != null && (adapterChannels = this.view.getMainAdapter().getDatas()) != null && adapterChannels.size() != 0) {
            Iterator iterator = adapterChannels.iterator();

            while (true) {
                while (iterator.hasNext()) {
                    Channel channel = (Channel) iterator.next();
                    if (channel != null) {
                        if (channel.getChannelId() == target.getChannelId() && channel.getChannelType() == target.getChannelType()) {
                            channel.setPlayState(state);
                        } else {
                            channel.setPlayState("0");
                        }
                    }
                }

                if (this.view.getMainAdapter() != null && this.view.getMainAdapter().getSubChannels() != null && this.view.getMainAdapter().getSubChannels().size() > 0) {
                    List subChannels = this.view.getMainAdapter().getSubChannels();

                    for (int index = 0; index < subChannels.size(); ++index) {
                        Channel subChannel = (Channel) subChannels.get(index);
                        if (subChannel != null) {
                            if (subChannel.getChannelId() == target.getChannelId() && subChannel.getChannelType() == target.getChannelType()) {
                                subChannel.setPlayState(state);
                            } else {
                                subChannel.setPlayState("0");
                            }
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Records a played channel: removeChannel puts it (and related rows) into history; unless the
     * tap came from the history section, the adapter is refilled and the recent nav item is added;
     * then its listener count is refreshed.
     */
    public void insertChannel(Channel channel) {
        this.removeChannel(channel);
        if (!this.fromHistoryClick) {
            this.refreshHeadTitle();
            this.addRecentTitle();
        }

        ArrayList channels = new ArrayList();
        channels.add(channel);
        this.saveChannels(channels, 0);
    }

    /**
     * Counts top-level rows, meaning rows whose parent id is empty or "0". Example: 5 rows, 2 with
     * parent id 12, give 5 - 2 = 3. Null input gives 0; null entries are counted in the size but
     * never as children.
     */
    private int countCustomChannels(ArrayList<Channel> channels) {
        if (channels == null) {
            return 0;
        } else {
            int customCount = 0;
            Iterator iterator = channels.iterator();

            while (iterator.hasNext()) {
                Channel channel = (Channel) iterator.next();
                if (channel != null) {
                    String parentId = channel.getParentId();
                    if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                        ++customCount;
                    }
                }
            }

            int count = channels.size() - customCount;
            return count;
        }
    }

    /**
     * Refills the adapter from displayChannels on the UI thread and keeps the viewport still when
     * top-level history rows were added above it. The shift is 2 when the count becomes 2 (header
     * plus first entry) and 1 otherwise. Example: last count 3, now 4, moves the saved position
     * down by 1.
     */
    private void refreshHeadTitle() {
        this.view.getDelegate2().runOnUITread(new Runnable() {
            public void run() {
                RadioListPresenter.this.view.getMainAdapter().clearData();
                RadioListPresenter.this.view.getMainAdapter().addData(RadioListPresenter.this.displayChannels);
                RadioListPresenter.this.view.getMainAdapter().notifyDataSetChanged();
                int count = RadioListPresenter.this.countCustomChannels(RadioListPresenter.this.historyChannels);
                // Counts of 6 or more shift only when coming from 5, so a capped history that only
                // reorders moves nothing.
                if (count != RadioListPresenter.this.lastHistoryCount &&
                    (RadioListPresenter.this.lastHistoryCount == 5 || count < 6)) {
                    if (DebugLog.isDebug) {
                        DebugLog.log("zwj", "before is" + RadioListPresenter.this.lastHistoryCount + " now is:" + count);
                    }

                    if (count == 2) {
                        RadioListPresenter.this.savedScrollPos[0] = RadioListPresenter.this.savedScrollPos[0] + 2;
                    } else {
                        RadioListPresenter.this.savedScrollPos[0] = RadioListPresenter.this.savedScrollPos[0] + 1;
                    }

                    RadioListPresenter.this.view.getMainList().setSelectionFromTop(RadioListPresenter.this.savedScrollPos[0], RadioListPresenter.this.savedScrollPos[1]);
                }

                // Stored on every run, changed or not, so the next comparison is against the
                // latest count.
                RadioListPresenter.this.lastHistoryCount = count;
            }
        });
    }

    /**
     * Puts a recent item with class id -1 at the head of the navigation list once, only when the
     * list is non-empty and its first item is not already that class.
     */
    private void addRecentTitle() {
        this.view.getDelegate2().runOnUITread(new Runnable() {
            public void run() {
                if (!RadioListPresenter.this.historyAdded) {
                    ArrayList classItems = RadioListPresenter.this.view.getNavAdapter().getDatas();
                    if (classItems != null && classItems.size() != 0) {
                        if (((RadioChannel) classItems.get(0)).getClassId() != -1) {
                            RadioChannel recentItem = new RadioChannel();
                            recentItem.setClassId(-1);
                            recentItem.setClassName(RadioListPresenter.this.recentTitle);
                            if (DebugLog.isDebug) {
                                DebugLog.log("refreshChannelClassListView", "run");
                            }

                            int selected = RadioListPresenter.this.view.getNavAdapter().getSelectedPosition();
                            // The insert at index 0 shifts every item down, so the selection is
                            // moved by one to keep the same class highlighted.
                            RadioListPresenter.this.view.getNavAdapter().setSelectedPosition(selected + 1);
                            RadioListPresenter.this.view.getNavAdapter().insertData(0, recentItem);
                            RadioListPresenter.this.view.getNavAdapter().notifyDataSetChanged();
                            RadioListPresenter.this.historyAdded = true;
                            RadioListPresenter.this.historyCleared = false;
                        }

                    }
                }
            }
        });
    }

    /**
     * Despite the name, this adds to history. Channels of type other than 2 are added alone. For
     * type 2, a top-level channel is added with every displayed row whose parent id is its id; a
     * child channel adds every displayed row sharing its parent, then the parent row.
     */
    public void removeChannel(Channel channel) {
        if (channel != null && channel.getChannelType() != 2) {
            this.addHistory(channel);
        } else {
            boolean isParent = false;
            String parentId;
            if (channel != null && (TextUtils.isEmpty(channel.getParentId()) || TextUtils.equals("0", channel.getParentId()))) {
                isParent = true;
                this.addHistory(channel);
            }

            if (this.displayChannels != null && this.displayChannels.size() > 0) {
                int size = this.displayChannels.size();
                int index;
                Channel item;
                if (isParent) {
                    // Walks from the end and skips item type 1 rows, so rows already in the
                    // history section are never added again.
                    for (index = this.displayChannels.size() - 1; index > -1; --index) {
                        if (((Channel) this.displayChannels.get(index)).getItemType() != 1) {
                            item = (Channel) this.displayChannels.get(index);
                            parentId = item.getParentId();
                            if (TextUtils.equals(parentId, "" + channel.getChannelId())) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("ceshi", "isParent 一级电台：" + item.getChannelName());
                                }

                                this.addHistory(item);
                            }
                        }
                    }
                } else {
                    for (index = size - 1; index > -1; --index) {
                        if (((Channel) this.displayChannels.get(index)).getItemType() != 1) {
                            item = (Channel) this.displayChannels.get(index);
                            parentId = item.getParentId();
                            if (TextUtils.equals(parentId, channel.getParentId())) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("ceshi", "二级电台：" + item.getChannelName());
                                }

                                this.addHistory(item);
                            }
                        }
                    }

                    for (index = this.displayChannels.size() - 1; index > -1; --index) {
                        item = (Channel) this.displayChannels.get(index);
                        if (item.getItemType() != 1) {
                            parentId = "" + item.getChannelId();
                            if (TextUtils.equals(parentId, "" + channel.getParentId())) {
                                if (DebugLog.isDebug) {
                                    DebugLog.log("ceshi", "一级电台：" + item.getChannelName());
                                }

                                this.addHistory(item);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Redraws the adapter on metadata, play state, play error and init-complete broadcasts;
     * metadata clears the play error flag, a play error sets it.
     */
    public void onBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (DebugLog.isDebug) {
            DebugLog.d("cwt log RadioListFragment接收到action" + action);
        }

        if ("com.zaltatro.android.music.metachanged".equals(action)) {
            this.view.getMainAdapter().setPlayError(false);
            this.view.getMainAdapter().notifyDataSetChanged();
        } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
            this.view.getMainAdapter().notifyDataSetChanged();
        } else if ("com.zaltatro.android.music.playerror".equals(action)) {
            this.view.getMainAdapter().setPlayError(true);
            this.view.getMainAdapter().notifyDataSetChanged();
        } else if ("android.kugou.fm.playdata.complete.init".equals(action)) {
            this.view.getMainAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Returns the first displayChannels row with this id and type, or null when none matches or
     * the list is empty; any exception also yields null.
     */
    public Channel findChannel(int channelId, int channelType) {
        try {
            if (this.displayChannels != null && this.displayChannels.size() > 0) {
                for (int index = 0; index < this.displayChannels.size(); ++index) {
                    if (((Channel) this.displayChannels.get(index)).getChannelId() == channelId && ((Channel) this.displayChannels.get(index)).getChannelType() == channelType) {
                        return (Channel) this.displayChannels.get(index);
                    }
                }

                return null;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Like findChannel but returns all matches; an empty displayChannels gives null, while no
     * match in a non-empty list gives an empty list.
     */
    public ArrayList<Channel> findChannels(int channelId, int channelType) {
        try {
            if (this.displayChannels != null && this.displayChannels.size() > 0) {
                ArrayList matches = new ArrayList();

                for (int index = 0; index < this.displayChannels.size(); ++index) {
                    if (((Channel) this.displayChannels.get(index)).getChannelId() == channelId && ((Channel) this.displayChannels.get(index)).getChannelType() == channelType) {
                        matches.add((Channel) this.displayChannels.get(index));
                    }
                }

                return matches;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Fetches songs for a copy of the history list, leaving out the running radio and class ids
     * -100002 and -100003, then fills the adapter's item type 1 rows with them. Empty history
     * starts nothing.
     */
    public void loadChannelDetails() {
        ArrayList history = new ArrayList(this.historyChannels);
        if (history.size() != 0) {
            Subscription subscription = Observable.just((Object) history).observeOn(Schedulers.io()).map(new Func1() {
                public ArrayList<ChannelSongList> fetchSongsFor(ArrayList<Channel> channels) {
                    ArrayList<Channel> requestChannels = null;
                    if (channels != null && channels.size() != 0) {
                        if (channels != null && channels.size() > 0) {
                            requestChannels = new ArrayList<>();
                            Iterator iterator = channels.iterator();

                            while (iterator.hasNext()) {
                                Channel channel = (Channel) iterator.next();
                                // skip the running radio and the section header items
                                if (!"跑步电台".equals(channel.getClassName()) && channel.getClassId() != -100002 && channel.getClassId() != -100003) {
                                    channel.setSourceType(1);
                                    requestChannels.add(channel);
                                }
                            }
                        }

                        ChannelSongsFetcher fetcher = new ChannelSongsFetcher(KGCommonApplication.getContext());
                        fetcher.setUseOffset(true);
                        return fetcher.fetchSongs(requestChannels, 1, true);
                    } else {
                        return null;
                    }
                }

                public Object call(Object input) {
                    return this.fetchSongsFor((ArrayList) input);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                // For each item type 1 row, a song list matches when getType equals the channel id
                // and getTotal equals the channel type. Rows that already hold songs are skipped,
                // so a row takes songs from at most one list per call. The adapter redraws once at
                // the end.
                public void applySongLists(ArrayList<ChannelSongList> songLists) {
                    if (songLists != null && songLists.size() != 0) {
                        Iterator channelIterator = RadioListPresenter.this.view.getMainAdapter().getDatas().iterator();

                        while (true) {
                            Channel channel;
                            do {
                                if (!channelIterator.hasNext()) {
                                    RadioListPresenter.this.view.getMainAdapter().notifyDataSetChanged();
                                    return;
                                }

                                channel = (Channel) channelIterator.next();
                            } while (channel == null);

                            if (channel.getItemType() == 1) {
                                Iterator songListIterator = songLists.iterator();

                                while (songListIterator.hasNext()) {
                                    ChannelSongList songList = (ChannelSongList) songListIterator.next();
                                    if (songList != null && songList.getType() == channel.getChannelId() &&
                                        songList.getTotal() == channel.getChannelType()) {
                                        if (RadioListPresenter.this.hasChildren(channel)) {
                                            continue;
                                        }

                                        channel.getSongs().addAll(songList.getSongs());
                                    }
                                }
                            }
                        }
                    }
                }

                public void call(Object input) {
                    this.applySongLists((ArrayList) input);
                }
            });
            this.subscriptions.add(subscription);
        }
    }

    /**
     * Copies listener counts into adapter rows with the same id and type.
     */
    public void updateListenerCounts(ArrayList<Channel> channels) {
        Iterator iterator = channels.iterator();

        while (true) {
            Channel channel;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                channel = (Channel) iterator.next();
            } while (channel == null);

            Iterator adapterIterator = this.view.getMainAdapter().getDatas().iterator();

            while (adapterIterator.hasNext()) {
                Channel item = (Channel) adapterIterator.next();
                if (item != null && item.getChannelId() == channel.getChannelId() && item.getChannelType() == channel.getChannelType()) {
                    item.setListenerCount("" + channel.getListenerCount());
                }
            }
        }
    }

    /**
     * True when the channel already holds at least one song; loadChannelDetails uses it to avoid
     * adding songs twice.
     */
    private boolean hasChildren(Channel channel) {
        return channel.getSongs() != null && channel.getSongs().size() > 0;
    }

    /**
     * Fetches the recommend list; the one-slot array receives the network response, used only for
     * debug logging. The returned list may be null or empty, which loadRecChannels treats as a
     * failed fetch.
     */
    public ArrayList<Channel> fetchRecommendChannels() {
        RecommendChannelFetcher fetcher = new RecommendChannelFetcher(KGCommonApplication.getContext());
        NetworkResponse[] responses = new NetworkResponse[1];
        ArrayList channels = fetcher.fetchChannels(true, this.userId, responses);
        if (responses[0] != null && DebugLog.isDebug) {
            DebugLog.log("zlx_rd", "request recommend channel: " + responses[0].toString());
        }

        return channels;
    }

    /**
     * Merges each finished section once. Recommend (header class 0) goes in as section 2 and sets
     * recEmpty; history (header class -1) as section 1, then song details load; catalog as section
     * 3 with online data and an APM report; extra as section 4 only after both recommend and
     * catalog are settled. Then it reports failures, updates the view and checks for overall
     * completion.
     */
    private void refreshLists() {
        RadioChannel classItem;
        Channel header;
        if (this.recChannels != null && this.recChannels.size() > 0 && !this.recEmpty) {
            ArrayList recClassItems = new ArrayList();
            classItem = new RadioChannel();
            classItem.setClassId(0);
            classItem.setClassName(this.recTitle);
            recClassItems.add(classItem);
            header = createChannel(this.recTitle, 0, 0);
            // The header goes into recChannels itself, so the merged list and later saveChannels
            // calls include it.
            this.recChannels.add(0, header);
            this.insertIntoLists(2, recClassItems, this.recChannels);
            this.saveChannels(this.recChannels, 0);
            this.recEmpty = true;
        }

        if (this.historyChannels != null && this.historyChannels.size() > 0 && !this.historyLoaded) {
            ArrayList historyClassItems = new ArrayList();
            classItem = new RadioChannel();
            classItem.setClassId(-1);
            classItem.setClassName(this.recentTitle);
            historyClassItems.add(classItem);
            header = createChannel(this.recentTitle, 0, -1);
            this.historyChannels.add(0, header);
            this.historyLoaded = true;
            this.insertIntoLists(1, historyClassItems, this.historyChannels);
            this.loadChannelDetails();
        }

        if (this.volumeChannels != null && this.volumeChannels.size() > 0 && !this.volumeDone) {
            this.insertIntoLists(3, this.otherClassEntries, this.volumeChannels);
            this.volumeDone = true;
            this.saveChannels(this.volumeChannels, 1);
            this.reportApm(1, true);
        }

        if (this.extraChannels != null && this.extraChannels.size() > 0 && this.extraChannels.get(0) != null &&
            !this.extraAdded && this.recEmpty && this.volumeDone) {
            ArrayList extraClassItems = new ArrayList();
            classItem = new RadioChannel();
            classItem.setClassId(((Channel) this.extraChannels.get(0)).getClassId());
            classItem.setClassName(((Channel) this.extraChannels.get(0)).getClassName());
            extraClassItems.add(classItem);
            header = createChannel(((Channel) this.extraChannels.get(0)).getClassName(), 0, classItem.getClassId());
            this.extraChannels.add(0, header);
            this.insertIntoLists(4, extraClassItems, this.extraChannels);
            this.saveChannels(this.extraChannels, 0);
            this.reportApm(3, true);
            this.extraAdded = true;
        }

        // The overall APM failure is reported only when both the recommend and catalog loads
        // failed.
        if (this.recLoadState == -1 && this.otherLoadState == -1 && !this.recStatsReported) {
            this.reportApm(1, false);
        }

        if (this.volumeLoadState == -1 && !this.volumeStatsReported) {
            this.reportApm(3, false);
        }

        // All four loads failed shows the refresh bar; any success shows the merged lists, but
        // only when displayChannels is non-empty.
        if (this.recLoadState == -1 && this.otherLoadState == -1 && this.volumeLoadState == -1 &&
            this.historyLoadState == -1) {
            this.view.showRefreshBar();
        } else if (this.recLoadState == 1 || this.otherLoadState == 1 || this.volumeLoadState == 1 ||
            this.historyLoadState == 1) {
            if (this.displayChannels != null && this.displayChannels.size() > 0) {
                this.view.showChannels(this.displayClassItems, this.displayChannels);
            }
        }

        this.checkLoadComplete();
    }

    /**
     * Once recommend, catalog and volume loads have all finished (history is not checked), reports
     * a successful load only when all three are 1. reportApm type 2 guards against reporting
     * twice.
     */
    private void checkLoadComplete() {
        if (this.recLoadState != 0 && this.otherLoadState != 0 && this.volumeLoadState != 0) {
            boolean allLoaded = this.recLoadState == 1 && this.otherLoadState == 1 && this.volumeLoadState == 1;
            this.reportApm(2, allLoaded);
        }
    }

    /**
     * Type 1 ends the overall APM record, type 2 ends RadioStatistics load timing with a
     * from-cache flag, type 3 ends the volume APM record; each is guarded so it reports at most
     * once. success picks the success or failure values; state_2 is 1 for cached data and 3
     * otherwise.
     */
    private void reportApm(int type, boolean success) {
        switch (type) {
            case 1:
                if (success) {
                    if (!this.apmReported) {
                        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_RADIO_ALL, true);
                        if (this.cacheFallback) {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "state_2", String.valueOf(1));
                        } else {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "state_2", String.valueOf(3));
                        }

                        ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_ALL, -2L);
                        this.apmReported = true;
                    }
                } else if (!this.apmReported) {
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "te", "E3");
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "position", "00");
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "fs", String.valueOf(2));
                    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_RADIO_ALL, false);
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_ALL, "state_2", String.valueOf(3));
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_ALL, -2L);
                    this.apmReported = true;
                }
                break;
            case 2:
                if (DebugLog.isDebug) {
                    DebugLog.e("RadioListNewPresenter", this.describeLoadState());
                }

                if (!this.recStatsReported) {
                    // Counted as from cache if any of the three sources used cached data.
                    boolean fromCache = this.recFromCache || this.volumeFromCache || this.cacheFallback;
                    RadioStatistics.getInstance().setFromCache(fromCache);
                    RadioStatistics.getInstance().endLoad(success);
                    this.recStatsReported = true;
                }
                break;
            case 3:
                if (success) {
                    if (!this.volumeStatsReported) {
                        ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_RADIO_VOLUME, true);
                        if (this.volumeFromCache) {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_VOLUME, "state_2", String.valueOf(1));
                        } else {
                            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_VOLUME, "state_2", String.valueOf(3));
                        }

                        ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_VOLUME, -2L);
                        this.volumeStatsReported = true;
                    }
                } else if (!this.volumeStatsReported) {
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_VOLUME, "fs", String.valueOf(2));
                    ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_RADIO_VOLUME, false);
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_REC_RADIO_VOLUME, "state_2", String.valueOf(3));
                    ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_RADIO_VOLUME, -2L);
                    this.volumeStatsReported = true;
                }
        }

    }

    /**
     * Inserts a section into both merged lists at a position that keeps the order history,
     * recommend, catalog, extra whatever order the loads finish in. Null class items or channels,
     * or an unknown section, change nothing.
     */
    private void insertIntoLists(int section, ArrayList<RadioChannel> classItems, ArrayList<Channel> channels) {
        if (classItems != null) {
            if (channels != null) {
                int classCount = this.displayClassItems.size();
                int channelCount = this.displayChannels.size();
                int extraCount = this.extraChannels.size();
                int historyCount = this.historyChannels.size();
                switch (section) {
                    case 1:
                        this.displayClassItems.addAll(0, classItems);
                        this.displayChannels.addAll(0, channels);
                        break;
                    case 2:
                        // With history already merged, recommend goes after it: the nav item at
                        // index 1 and the rows at historyCount. Example: 4 history rows and 4
                        // display rows put recommend at index 4. A display list shorter than
                        // history falls back to index 0.
                        if (this.historyLoaded && !this.historyCleared) {
                            this.displayClassItems.addAll(1, classItems);
                            if (channelCount > 0 && channelCount >= historyCount) {
                                this.displayChannels.addAll(historyCount, channels);
                            } else {
                                this.displayChannels.addAll(0, channels);
                            }
                        } else {
                            this.displayClassItems.addAll(0, classItems);
                            this.displayChannels.addAll(0, channels);
                        }
                        break;
                    case 3:
                        // The extra section has one nav item, so the catalog goes before it.
                        // Example: 60 display rows and 11 extra rows (header included) put the
                        // catalog at index 49.
                        if (this.extraAdded) {
                            this.displayClassItems.addAll(classCount - 1, classItems);
                            this.displayChannels.addAll(channelCount - extraCount, channels);
                        } else {
                            this.displayClassItems.addAll(classItems);
                            this.displayChannels.addAll(channels);
                        }
                        break;
                    case 4:
                        this.displayClassItems.addAll(classItems);
                        this.displayChannels.addAll(channels);
                }
            }
        }
    }

    /**
     * Adds a copy of the channel to the head of history and to displayChannels, and saves the
     * original to ChannelDao. Rows with class id -1, which includes the recent header, are never
     * added. The running radio keeps one entry by class name; others are deduplicated by id and
     * type.
     */
    public void addHistory(Channel channel) {
        if (DebugLog.isDebug) {
            DebugLog.d("添加电台历史记录");
        }

        if (channel != null && channel.getClassId() != -1) {
            if (this.historyChannels == null) {
                this.historyChannels = new ArrayList();
            }

            // The history row is a clone with source type 1, so the displayed original keeps its
            // own source type.
            Channel historyCopy = (Channel) channel.clone();
            historyCopy.setSourceType(1);
            ChannelDao.getInstance().saveHistory(channel, true);
            if (!this.historyCleared) {
                if (this.historyChannels.size() > 0) {
                    int index;
                    if ("跑步电台".equals(channel.getClassName())) {
                        for (index = 0; index < this.historyChannels.size(); ++index) {
                            if ("跑步电台".equals(((Channel) this.historyChannels.get(index)).getClassName())) {
                                this.historyChannels.remove(index);
                                --index;
                            }
                        }
                    } else {
                        for (index = 0; index < this.historyChannels.size(); ++index) {
                            if (((Channel) this.historyChannels.get(index)).getChannelId() == channel.getChannelId() &&
                                ((Channel) this.historyChannels.get(index)).getChannelType() == channel.getChannelType()) {
                                this.historyChannels.remove(index);
                                --index;
                            }
                        }
                    }
                }
            } else {
                this.historyChannels.add(0, createChannel(this.recentTitle, 0, -1));
                RadioChannel recentItem = new RadioChannel();
                recentItem.setClassId(-1);
                recentItem.setClassName(this.recentTitle);
                this.displayClassItems.add(0, recentItem);
                this.historyCleared = false;
            }

            // Index 1 keeps the new entry right after the header row.
            this.historyChannels.add(1, historyCopy);
            if (this.historyChannels != null && this.historyChannels.size() > 6) {
                // keep at most six top-level channels in the history
                int topLevelCount = 0;
                Iterator iterator = this.historyChannels.iterator();

                while (iterator.hasNext()) {
                    Channel item = (Channel) iterator.next();
                    String parentId = item.getParentId();
                    if ((TextUtils.isEmpty(parentId) || TextUtils.equals("0", parentId)) && ++topLevelCount > 6) {
                        iterator.remove();
                    }
                }
            }

            // Removes all item type 1 rows and rows of the recent class from displayChannels, then
            // puts the whole history list at the front, so the merged list always holds history in
            // its current order. Nothing changes while displayChannels is empty.
            if (this.displayChannels != null && this.displayChannels.size() != 0) {
                for (int index = 0; index < this.displayChannels.size(); ++index) {
                    Channel item = (Channel) this.displayChannels.get(index);
                    if (item != null && (item.getItemType() == 1 || this.recentTitle.equals(item.getClassName()))) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("zwkj", item.getChannelName() + "在最近列表存在，删除");
                        }

                        this.displayChannels.remove(index);
                        --index;
                    }
                }

                this.displayChannels.addAll(0, this.historyChannels);
            }
        }
    }

    /**
     * Stores the channel from RadioChannelFactory.getChannel(1) in ChannelDao; called on the io
     * thread at the start of every catalog load.
     */
    private void saveDefaultChannel() {
        Channel channel = (new RadioChannelFactory()).getChannel(1);
        ChannelDao.getInstance().saveChannel(channel);
    }

    public String getCurrentClassName() {
        return this.currentClassName;
    }

    /**
     * Decides a tap by the channel's play state and returns true only when playback should start.
     * State "1" resets the matching group to "0"; states "2" and "3" toggle pause and play through
     * handleRunningChannel; any other state clears all rows to "0". Both non-toggle branches store
     * the matching rows in currentChannelGroup.
     */
    public boolean handleChannelSelect(Channel channel) {
        if ("1".equals(channel.getPlayState())) {
            this.setChannelsState("0");
            this.currentChannelGroup = this.findChannels(channel.getChannelId(), channel.getChannelType());
            return false;
        } else if (!"2".equals(channel.getPlayState()) && !"3".equals(channel.getPlayState())) {
            this.updateChannelState(channel, "0");
            this.setChannelsState("0");
            this.currentChannelGroup = this.findChannels(channel.getChannelId(), channel.getChannelType());
            return true;
        } else {
            this.handleRunningChannel(channel);
            return false;
        }
    }

    /**
     * Works only when the player is ready: while loading it shows a toast, otherwise it pauses or
     * plays and tracks the action, then refreshes the group's play state.
     */
    private void handleRunningChannel(Channel channel) {
        if (PlaybackServiceUtil.isPlayerReady()) {
            if (PlaybackServiceUtil.isLoading()) {
                this.view.getDelegate2().showToast(R.string.show_tips_on_loading_mode);
            } else if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
                BackgroundServiceUtil.trackTask(new DetailStatisticsTask(channel.getChannelName(), this.userId, EasyTraceIds.radioPause));
            } else {
                PlaybackServiceUtil.play();
                BackgroundServiceUtil.trackTask(new DetailStatisticsTask(channel.getChannelName(), this.userId, EasyTraceIds.radioPlay));
            }

            this.updateRunningState();
        }
    }

    /**
     * Updates the group's play state when a radio channel is playing. If the playing channel's
     * first displayed row matches the head of currentChannelGroup, the group gets "3" when the
     * player is not ready, "2" while playing and "3" when paused; otherwise it gets "0". The early
     * "2" is always overwritten.
     */
    private void updateRunningState() {
        if (this.currentChannelGroup != null && this.currentChannelGroup.size() > 0) {
            if (this.currentChannelGroup.get(0) != null) {
                if (PlaybackServiceUtil.isRadioPlaying()) {
                    Channel playing = PlaybackServiceUtil.getChannel();
                    if (playing == null) {
                        return;
                    }

                    Channel listed = this.findChannel(playing.getChannelId(), playing.getChannelType());
                    if (listed != null && ((Channel) this.currentChannelGroup.get(0)).getChannelId() == listed.getChannelId() &&
                        ((Channel) this.currentChannelGroup.get(0)).getChannelType() == listed.getChannelType() && PlaybackServiceUtil.isRadioPlaying()) {
                        this.setChannelsState("2");
                        if (!PlaybackServiceUtil.isPlayerReady()) {
                            this.setChannelsState("3");
                        } else if (PlaybackServiceUtil.isPlaying()) {
                            this.setChannelsState("2");
                        } else {
                            this.setChannelsState("3");
                        }
                    } else {
                        this.setChannelsState("0");
                    }

                    this.view.getMainAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets the same play state on every non-null row of currentChannelGroup; a null or empty group
     * is left alone.
     */
    public void setChannelsState(String state) {
        if (this.currentChannelGroup != null && this.currentChannelGroup.size() != 0) {
            Iterator iterator = this.currentChannelGroup.iterator();

            while (iterator.hasNext()) {
                Channel channel = (Channel) iterator.next();
                if (channel != null) {
                    channel.setPlayState(state);
                }
            }

        }
    }

    /**
     * Acts only when scrolling stops (state 0, idle). A pending history click refills the adapter,
     * then the first visible position and its top offset are saved; resting at the very top resets
     * selectPosition to 0.
     */
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (DebugLog.isDebug) {
            DebugLog.log("scrollState", "scrollState:" + scrollState + "isClickHistory:" + this.fromHistoryClick);
        }

        switch (scrollState) {
            case 0:
                if (this.view.getNavAdapter().getSelectedPosition() != -1 && this.fromHistoryClick) {
                    this.refreshHeadTitle();
                    this.fromHistoryClick = false;
                }

                int firstVisible = this.view.getMainList().getFirstVisiblePosition();
                View firstChild = this.view.getMainList().getChildAt(0);
                int top = firstChild == null ? 0 : firstChild.getTop();
                this.savedScrollPos[0] = firstVisible;
                this.savedScrollPos[1] = top;
                if (this.savedScrollPos[0] == 0 && this.savedScrollPos[1] == 0) {
                    this.selectPosition = 0;
                }
            default:
        }
    }

    /**
     * Moves the class highlight to match the rows on screen, only after a touch. At the very top
     * the first class is chosen. When both the first and last visible rows are history rows the
     * recent class is chosen; when both are item type 2, the class with id 0. Otherwise the last
     * visible row decides, and a scroll that increased the offset may also start a page load.
     */
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (DebugLog.isDebug) {
            DebugLog.log("zwk", "firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount + " totalItemCount:" + totalItemCount);
        }

        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        ArrayList channels = this.view.getMainAdapter().getDatas();
        if (channels != null && channels.size() != 0) {
            if (this.touchActive) {
                if (firstVisibleItem == 0) {
                    View firstChild = this.view.getMainList().getChildAt(0);
                    int top = firstChild == null ? 0 : firstChild.getTop();
                    if (top == 0) {
                        this.selectClass(0);
                        return;
                    }
                }

                int scrollOffset = this.view.getScrollOffset();
                // Small moves keep the last direction. Example: last offset 500 and now 505 leave
                // scrollingUp unchanged; 520 sets it true.
                if (Math.abs(scrollOffset - this.lastScrollOffset) > 10) {
                    this.scrollingUp = scrollOffset > this.lastScrollOffset;
                }

                // Clamps the last visible index to the adapter's last row so the get below stays
                // in range.
                if (channels.size() <= lastVisible) {
                    lastVisible = channels.size() - 1;
                }

                this.lastVisibleIndex = lastVisible;
                Channel lastChannel = (Channel) channels.get(lastVisible);
                Channel firstChannel = (Channel) channels.get(channels.size() <= firstVisibleItem ? 0 : firstVisibleItem);
                if (firstChannel.getItemType() == 1 && lastChannel.getItemType() == 1) {
                    this.selectClass(this.findClassIndex(-1));
                    return;
                }

                if (firstChannel.getItemType() == 2 && lastChannel.getItemType() == 2) {
                    this.selectClass(this.findClassIndex(0));
                    return;
                }

                switch (lastChannel.getItemType()) {
                    case 1:
                        this.onSlideSelect(0, lastVisible, true);
                        break;
                    case 2:
                        this.onSlideSelect(this.findClassIndex(0), lastVisible, false);
                        break;
                    default:
                        int classIndex = this.findClassIndex(lastChannel.getClassId());
                        // While scrolling with the offset growing from class 1, a row whose class
                        // is not in the navigation list maps to index 1 when history holds just
                        // the header and one entry.
                        if (this.scrollingUp && this.selectPosition == 1 && classIndex == -1 &&
                            this.historyChannels != null && this.historyChannels.size() == 2) {
                            classIndex = 1;
                        }

                        this.onSlideSelect(classIndex, lastVisible, false);
                        if (this.scrollingUp) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("zwk", "上滑");
                            }

                            this.checkAutoLoadPage(lastChannel);
                        }
                }

                // The early returns above leave lastScrollOffset unchanged, so the next direction
                // is measured from the older value.
                this.lastScrollOffset = this.view.getScrollOffset();
            }

        }
    }

    /**
     * False for the class already highlighted and for indexes outside 0 to count - 1, so
     * onSlideSelect does nothing for them.
     */
    private boolean canSelectPosition(int classIndex) {
        if (this.view.getNavAdapter().getSelectedPosition() == classIndex) {
            return false;
        } else {
            return classIndex >= 0 && this.view.getNavAdapter().getCount() > classIndex;
        }
    }

    /**
     * Returns the index of the first navigation item with this class id, or -1 when none has it.
     */
    private int findClassIndex(int classId) {
        ArrayList classItems = this.view.getNavAdapter().getDatas();
        int found = -1;

        for (int index = 0; index < classItems.size(); ++index) {
            RadioChannel classItem = (RadioChannel) classItems.get(index);
            if (classItem != null && classItem.getClassId() == classId) {
                found = index;
                break;
            }
        }

        return found;
    }

    /**
     * Places the navigation item at position + 1 half of listViewHeight from the top; with a
     * height of 1434 that offset is 717 px.
     */
    private void scrollToPosition(int position) {
        this.view.setNavSelectionFromTop(position + 1, this.listViewHeight / 2);
    }

    /**
     * Marks a user touch so onScroll starts tracking, and returns false so the list still handles
     * the event.
     */
    public boolean onTouch(View touchedView, MotionEvent event) {
        this.touchActive = true;
        return false;
    }

    /**
     * After this, adding a subscription to the same CompositeSubscription unsubscribes it at once,
     * so loads started later on this presenter deliver nothing.
     */
    public void release() {
        if (this.subscriptions != null && !this.subscriptions.isUnsubscribed()) {
            this.subscriptions.unsubscribe();
        }

    }

    /**
     * Starts the next page of the row's class when all four hold: fewer channels loaded than the
     * total, the row is from the latest page, no load is running, and fewer than two failures.
     * Example: total 75 at page 2 gives 60 < 75, so page 3 loads; at page 3, 90 is not below 75,
     * so loading stops.
     */
    private void checkAutoLoadPage(Channel channel) {
        if (channel != null) {
            if (this.channelDetailMap.containsKey(channel.getClassId())) {
                ChannelClassInfo classInfo = (ChannelClassInfo) this.channelDetailMap.get(channel.getClassId());
                if (classInfo == null) {
                    return;
                }

                // pages hold 30 channels; stop after two failed loads
                if (classInfo.page * 30 < classInfo.totalCount && classInfo.page == channel.getLoadedPage() && !classInfo.loading && classInfo.failCount < 2) {
                    boolean isVoiceClass = false;
                    if ("有声".equals(channel.getClassName())) {
                        isVoiceClass = true;
                    }

                    this.loadChannelPage(channel, classInfo, isVoiceClass);
                    // Set after starting the load so it blocks further triggers until applyPage
                    // clears it.
                    classInfo.loading = true;
                }

            }
        }
    }

    /**
     * Builds a section header row with id -100003 and the given class name, source type and class
     * id. refreshLists uses class id 0 for recommend, -1 for history and the first extra row's
     * class for the extra section.
     */
    public static Channel createChannel(String className, int sourceType, int classId) {
        Channel channel = new Channel();
        channel.setId(-100003);
        channel.setClassName(className);
        channel.setSourceType(sourceType);
        channel.setClassId(classId);
        return channel;
    }

    /**
     * Debug-only text with the catalog, recommend and volume load states, logged when the load
     * completes.
     */
    private String describeLoadState() {
        return String.format("isOtherChannelLoadType:%d isRecChannelLoadType:%d isVolumeChannelLoadType:%d", this.otherLoadState, this.recLoadState, this.volumeLoadState);
    }
}
