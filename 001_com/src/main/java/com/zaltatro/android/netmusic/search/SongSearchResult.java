/*
 * Shows the song tab of a search page. requestSongs and loadSongs fetch one page of results with a
 * blocking SongSearch call and drop replies whose requestId is no longer the newest
 * completedCounter; postSongs and applySongs then fill the SearchResultAdapter, footers and
 * category drop-down on the UI thread, and refreshLocalState merges local-library state back in.
 * For a fresh search of the full list, searchRelative fetches related rows in parallel, and
 * applyRelative turns them into banner views that open web, playlist, tag, singer and album pages
 * or play a radio channel. Row taps, the per-song more menu and play-all send songs to playback,
 * downloads, sharing and statistics after network, login and fee checks. A local broadcast
 * receiver registered in onPageStart, EventBus registration in onResume, fragment fields and
 * static ResourceTask flags keep rows and trace state in step, and loadSongs resets those flags
 * before each network load.
 */
package com.zaltatro.android.netmusic.search;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.dialog.confirmdialog.SongInfoDialog;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.TagDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.tag.SpecialTagFragment;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.fanxing.FanxingSearchHelper;
import com.zaltatro.android.netmusic.search.adapter.SongCategoryAdapter;
import com.zaltatro.android.netmusic.search.util.SearchTabManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SearchH5Dao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.search.entity.CorrectionInfo;
import com.zaltatro.framework.netmusic.search.entity.SearchResult;
import com.zaltatro.android.netmusic.search.model.SearchCacheInfo;
import com.zaltatro.android.netmusic.search.model.SearchInfo;
import com.zaltatro.android.netmusic.search.model.SearchStatusFlags;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.PlaySongTrace;
import com.zaltatro.framework.statistics.easytrace.task.ResourceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTask;
import com.zaltatro.framework.statistics.kpi.DayUseTask2;
import com.zaltatro.framework.statistics.kpi.SearchTabKpiTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 单曲搜索结果
 */
public class SongSearchResult extends BaseSearchResult {
    /**
     * Request time reported by the last current loadSongs reply. It becomes the search trace's
     * timestamp and the value sent with the network-time trace, so it always describes the latest
     * accepted page, whether that page succeeded or failed.
     */
    private long resultTime;
    /** Song pages loaded on tab 0 for the current search. */
    private int pageCount;
    /** Set while the correction tip and the empty view are shown. */
    private boolean showingEmpty;
    /** Set when the last related-info reply brought rows. */
    private boolean hasRelatedInfo;
    /** Set while the search page's edit mode (multi-select) is on. */
    private boolean editMode;
    /**
     * Blank result that lastResult points to when a page-0 request starts, so the previous
     * search's reply is not kept as the last result while the new request is in flight.
     */
    private SearchResult emptyResult = new SearchResult();
    /**
     * Newest reply accepted by loadSongs. Replies found stale by the requestId check return before
     * this field is written, so it never holds one of them.
     */
    private SearchResult lastResult;
    /**
     * Drop-down list of result categories. showCategories makes it visible over grayView and
     * hideCategories hides both; its rows come from categoryAdapter, which applyCategories fills.
     */
    private ListView categoryListView;
    private SongCategoryAdapter categoryAdapter;
    /**
     * Channel of a radio banner row. refreshPlayButton compares its fm id and fm type with the
     * channel playback reports before it changes the play icon.
     */
    private Channel radioChannel;
    /**
     * Play icon of the radio banner row, kept so later broadcasts can update it. Until a radio row
     * has been built it is null and refreshPlayButton returns at once.
     */
    private ImageView playAllIcon;
    /**
     * Dim layer behind the category drop-down; a touch on it closes the drop-down.
     */
    private View grayView;
    /**
     * Feedback link inside the no-result view. It shares feedbackClick with the banner, and
     * showNoResultText hides it.
     */
    private TextView noResultFeedbackView;
    /**
     * Entry for searching through a third party. It is hidden without network, and
     * setFeedbackVisible hides it while the feedback banner shows, so the two are not on screen
     * together.
     */
    private View thirdPartyView;
    private SearchResultAdapter songAdapter;
    private TextView feedbackActionView;
    private View feedbackLayout;
    private View feedbackCloseView;
    /**
     * The same object as the base class fragment, kept with its SearchMainFragment type for the
     * members that only that class has.
     */
    private SearchMainFragment mainFragment;
    private SkinMainFramLyout categoryBgLayout;
    /**
     * Requests radio channel songs. initSearchBar gives it a callback that registers the channel
     * and opens the playlist; requestRadio drives it and release() frees it.
     */
    private com.zaltatro.framework.netmusic.personalfm.NetRequestor radioManager;
    /**
     * Keeps per-category paging state: loaded page counts, cached page lists, end-of-data flags,
     * category infos and the current category keyword. It is created in initSearchBar, so methods
     * that call it without a null check assume that has run.
     */
    private SearchTabManager relativeHelper;
    // the live bubble is never enabled
    private boolean liveBubbleDisabled = true;
    /**
     * Keyword whose live lookup produced the bubble now shown; the bubble's click passes it into
     * the room entry source.
     */
    private String bubbleKeyword = "";
    /**
     * Opens the third-party search page for the current query. Taps are ignored until mainFragment
     * is set, and they need network and login; a click trace carrying the query is sent after the
     * page starts.
     */
    private View.OnClickListener thirdPartyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mainFragment == null) {
                return;
            }
            if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
                fragment.showToast(R.string.no_network);
                return;
            }
            if (!LoginManager.isOnline()) {
                DisplayUtils.showOfflineDialog(fragment.getActivity());
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("key_word", fragment.currentQuery);
            fragment.startFragment(SearchByThirdPartyFragment.class, bundle);
            BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(), EasyTraceIds.SEARCH_THIRD_PARTY_CLICK).setSvar1(fragment.currentQuery));
        }
    };

    /**
     * Set by applyCategories when the reply's category list passes its checks and the title icon
     * is shown; cleared when the list fails them.
     */
    public boolean hasCategories;
    /**
     * Written by the type switch in applyRelative; refreshPlayButton returns early while it is
     * false.
     */
    public boolean hasRadio;
    /**
     * Total hit count of the last reply applied by applySongs; the feedback page receives it
     * together with the query.
     */
    public int totalCount;

    /**
     * Edit mode starts off. The play helper is created and cleared now with prepare(), so later
     * taps do not pay for its setup.
     */
    public SongSearchResult(SearchMainFragment fragment, BaseSearchResult.TabChangeListener listener) {
        super(fragment, listener);
        this.mainFragment = fragment;
        editMode = false;
        getPlayHelper().prepare();
    }

    /**
     * Opens the search feedback page with the query and total count. The tapped view is disabled
     * for 800 ms so a double tap does not open the page twice, and userNavigated records that the
     * user left through this link.
     */
    private View.OnClickListener feedbackClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 800);
            NavigationUtils.startSearchFeedback(fragment, fragment.currentQuery, totalCount);
            userNavigated = true;
        }
    };
    private View.OnClickListener feedbackClose = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // feedbackClosed is static, so closing the banner keeps it closed in every result page until the
            // flag is reset. refreshFeedback returns early while it is set.
            SearchMainFragment.feedbackClosed = true;
            hideFeedback();
        }
    };
    /**
     * Set when the feedback link opens another page; the owner reads and clears it through the two
     * accessors below.
     */
    private boolean userNavigated;

    public boolean isUserNavigated() {
        return userNavigated;
    }

    public void setUserNavigated(boolean userNavigated) {
        this.userNavigated = userNavigated;
    }

    /**
     * Layout and view ids through which the base class builds the song tab and finds its loading,
     * retry and no-result views.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.search_song_result_fragment;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.song_inner_loading_bar;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.song_refresh_bar;
    }

    @Override
    protected int getNoResultViewId() {
        return R.id.song_no_result_view;
    }

    @Override
    protected int getNoResultTextId() {
        return R.id.song_no_search_result_view;
    }

    @Override
    protected int getNoResultStringId() {
        return R.string.kg_search_tab_song;
    }

    /**
     * Returns true; the song search is a network request.
     */
    @Override
    protected boolean requiresNetwork() {
        return true;
    }

    /**
     * This page sits at sub-tab index 0.
     */
    @Override
    protected int getSubTabIndex() {
        return 0;
    }

    @Override
    protected int getListViewId() {
        return android.R.id.list;
    }

    /**
     * Adapter positions chosen with the play-later menu item and not yet queued. Handler message
     * 1, sent when the fly animation ends, adds each one to the play queue and empties the list;
     * positions are read from the adapter again at that time.
     */
    private List<Integer> playLaterPositions = new ArrayList<Integer>();

    /**
     * Handles the per-song more menu. Each branch reads the song from the adapter at Position;
     * most mark the row through markItem with an action code and then call recordSearchAction with
     * a matching code and the one-based rank.
     */
    private MenuItemActionListener moreMenuListener = new MenuItemActionListener() {

        @Override
        public void onMenuItemClick(MenuItem menuItem, int Position, View clickView) {
            if (DebugLog.isDebug) {
                DebugLog.log("devtrace", "\u7edf\u8ba1\u8def\u5f84\u66f4\u65b0-----" + mainFragment.getSourcePath());
            }
            UserVipHelper.setInt10082(2000);
            UserVipHelper.setPlaySource("\u641c\u7d22");
            // The adapter check comes after the play-source settings, so those are written even
            // when the menu fires before the adapter exists.
            if (songAdapter == null)
                return;
            // The rank sent below is one more than the parent position. Example: if
            // findParentPosition(4) returns 3, the rank reported for a menu on adapter position 4
            // is 4.
            final int id = menuItem.getItemId();
            // Menu positions are adapter indexes. realPosition is the position after findParentPosition(), and it
            // is used for the one-based rank sent to statistics.
            int realPosition = songAdapter.findParentPosition(Position);
            // The click trace is skipped for the similar-songs item and whenever no correction
            // source (mExtraTag) is set, the position is negative or no total is known.
            // isSearchActive is set after it, so later traces of the same search take the other
            // value in their active-flag slot.
            if (id != R.id.pop_rightmenu_similar && !TextUtils.isEmpty(mainFragment.mExtraTag) && Position >= 0 && mainFragment.mExtraCount > 0) {
                // 搜索歌曲更多操作时上报正确的easytrace
                com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportSongMenu(menuItem.getItemId(), mainFragment.getContext(),
                        "/\u641c\u7d22/" + mainFragment.prevKeyword,
                        getSourceName(), songAdapter.findParentPosition(Position) + 1, mainFragment.mExtraCount,
                        mainFragment.isSearchActive, mainFragment.searchEventType, tabKeyword,
                        songAdapter.getItem(Position).getCurrentSong());

                mainFragment.isSearchActive = true;
            }
            // Add to playlist: the song is stored in SearchResultCache under the fragment's class
            // name, then added through addToPlayList with -1L as the list id; the row mark and
            // action code are both 3.
            if (id == R.id.pop_rightmenu_addto) {
                markItem(Position, 3);
                KGSong song = (songAdapter.getItem(Position).getCurrentSong());
                List<KGSong> list = new ArrayList<KGSong>();
                list.add(song);
                SearchResultCache.getInstance().setCachedResult(new SearchResultCache.SearchSnapshot(
                        mainFragment.getClass().getName(), KGMusic.fromSongs(list)));
                reportClick("\u5355\u66f2-\u66f4\u591a-\u6536\u85cf", "\u5355\u66f2:1",
                        list.get(0).getHash() + ":" + list.get(0).getMixId() + ":" + list.get(0).getHashValue(), false);
                KGSystemUtil.addToPlayList(mainFragment.getContext(), song, -1L,
                        "SongSearchResult");
                mainFragment.recordSearchAction(3, song.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_shareto) {
                // Sharing needs network and login before the row is marked. A song whose file id
                // is not -1 takes the hash value of its local library entry, when one exists,
                // before the share object is built.
                if (!DisplayUtils.isNetworkAvailable(mainFragment.getContext())) {
                    mainFragment.showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mainFragment.getContext());
                    return;
                }
                markItem(Position, 4);
                KGSong kgmu = (songAdapter.getItem(Position).getCurrentSong());
                if (kgmu.getFileId() != (-1)) {
                    LocalMusic musicLocal = LocalMusicDao.getLocalMusicByFileId(kgmu.getFileId());
                    if (musicLocal != null) {
                        kgmu.setHashValue(musicLocal
                                .getHashValue());
                    }
                }
                reportClick("\u5355\u66f2-\u66f4\u591a-\u5206\u4eab", "\u5355\u66f2:1",
                        kgmu.getHash() + ":" + kgmu.getMixId() + ":" + kgmu.getHashValue(), false);
                // The share object is built after the hash update, so it carries the local hash
                // value when there is one.
                ShareSong share = ShareSong.fromSong(kgmu);
                share.statTab = 22;
                share.statSource = "14";
                share.statExtra = "1";
                com.zaltatro.framework.share.helper.ShareHelper.shareSongCounterSign(mainFragment.getContext(), share);
                mainFragment.recordSearchAction(4, kgmu.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_download || id == R.id.pop_rightmenu_download_fee
                    || id == R.id.pop_rightmenu_single_buy || id == R.id.pop_rightmenu_upgrade) {
                // Four menu ids lead here; only the single-buy id sets autoDown, which
                // downloadMusicWithSelector receives. The row is marked with code 2 before the
                // song is checked.
                markItem(Position, 2);
                KGSong kgMusic = (songAdapter.getItem(Position).getCurrentSong());
                boolean autoDown = R.id.pop_rightmenu_single_buy == id;
                if (kgMusic != null) {
                    // Songs with song source 2, or with all four of the standard, 320, SQ and m4a hashes empty, cannot be
                    // downloaded. A toast is shown and the method returns before the source type and download source are set.
                    if (kgMusic.toKGMusic().getSongSource() == 2
                            || (TextUtils.isEmpty(kgMusic.getHashValue()) && TextUtils
                            .isEmpty(kgMusic.getHash320())
                            && TextUtils
                            .isEmpty(kgMusic.getSqHash())
                            && TextUtils
                            .isEmpty(kgMusic
                                    .getM4aHash()))) {
                        fragment.showToast("\u7b2c\u4e09\u65b9\u6b4c\u6e90\uff0c\u65e0\u6cd5\u4e0b\u8f7d");
                        return;
                    }
                    // Source type 4 and download source 10004 are set on the song before the
                    // download call reads it.
                    kgMusic.setSourceType(4);
                    kgMusic.setDownloadSource(10004);
                    // Downloads go to the default folder under the path SDcardManager resolves.
                    String dest = com.zaltatro.common.constant.SDcardManager.resolvePath("/viper/down_c/default/");
                    mainFragment.downloadMusicWithSelector(kgMusic, dest, autoDown);
                    reportClick("\u5355\u66f2-\u66f4\u591a-\u4e0b\u8f7d", "\u5355\u66f2:1",
                            kgMusic.getHash() + ":" + kgMusic.getMixId() + ":" + kgMusic.getHashValue(), false);
                }

                mainFragment.recordSearchAction(2, kgMusic.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_playlater) {
                // Play next: the position is queued and an InsertPlayEvent is posted at once, so
                // onEvent can start a preview and record the click; the song reaches the play
                // queue only after the fly animation, through handler message 1.
                markItem(Position, 1);
                KGSong kgSong = songAdapter.getItem(Position).getCurrentSong();
                BackgroundServiceUtil.trackTask(new com.zaltatro.common.statistics.easytrace.task.ItemTask(mainFragment.getContext(),
                        com.zaltatro.framework.statistics.easytrace.EasyTraceIds.SONG_LIST_MORE_PLAY_NEXT)
                        .setSource("\u6b4c\u66f2\u5217\u8868\u66f4\u591a\u83dc\u5355-\u4e0b\u4e00\u9996\u64ad\u653e")
                        .setFt("\u6b4c\u66f2\u5217\u8868\u66f4\u591a-\u4e0b\u4e00\u9996\u64ad\u653e"));
                playLaterPositions.add(Integer.valueOf(Position));
                // The click name stored here is what onEvent(InsertPlayEvent) reads back and
                // passes to reportClick.
                fragment.getStatDetail().setClickName("\u5355\u66f2-\u66f4\u591a-\u4e0b\u4e00\u9996\u64ad\u653e");
                // 为了播放更新UI
                EventBus.getDefault().post(new com.zaltatro.common.event.InsertPlayEvent(kgSong));
                FlyAnimationUtil.flyInToPlaylist(mainFragment.getContext(),
                                clickView, new FlyAnimationUtil.AnimationCallback() {

                                    @Override
                                    public void onAnimationFinished() {
                                        handler.sendEmptyMessage(1);
                                    }
                                });
                mainFragment.recordSearchAction(16, kgSong.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_play) {
                // Play now: addSong with true runs at once and the fly animation runs alongside
                // with an empty callback; row mark 1, action code 1.
                markItem(Position, 1);
                KGSong[] list = new KGSong[]{songAdapter.getItem(Position).getCurrentSong()};
                FlyAnimationUtil.flyInToPlaylist(mainFragment.getContext(), clickView,
                        new FlyAnimationUtil.AnimationCallback() {
                            @Override
                            public void onAnimationFinished() {

                            }
                        });
                PlaybackServiceUtil.addSong(mainFragment.getContext().getApplicationContext(), list[0], true,
                        mainFragment.getPagePath(), mainFragment.getContext().getMusicFeesDelegate());
                mainFragment.recordSearchAction(1, list[0].getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_sendto) {
                // Passes the song's file path to KGSystemUtil.sendFile; this branch makes no row
                // mark and no action record.
                KGSong kgSong = songAdapter.getItem(Position).getCurrentSong();
                if (kgSong != null) {
                    KGSystemUtil.sendFile(mainFragment.getContext(), kgSong.getFilePath());
                }
            } else if (id == R.id.pop_rightmenu_info) {
                // Shows the song info dialog with dialogListener and the menu position; the row is
                // marked with code 5.
                markItem(Position, 5);
                songAdapter.getItem(Position).getCurrentSong();
                ConfirmDialogHelper.showMusicConfirmDialogWithListener(songAdapter.getItem(Position).getCurrentSong().toKGMusic(), mainFragment, dialogListener, Position);
            } else if (id == R.id.pop_rightmenu_delete) {
                // Only deletePosition matters for the later removal: the receiver removes that row
                // when the delete_audio_over broadcast arrives and the index is still inside the
                // adapter.
                Intent intent = new Intent();
                intent.putExtra("mTitle", mainFragment.getArguments().getString("title_key"));
                intent.putExtra("playlist", 0);
                deletePosition = Position;
            } else if (id == R.id.pop_rightmenu_setring) {
                // Sets the online song as ringtone through RingtoneSetter with the fee delegate,
                // then records action 8; no row mark is made.
                KGSong kgmu = songAdapter.getItem(Position).getCurrentSong();
                new com.zaltatro.framework.musicfees.task.ringtone.RingtoneSetter<KGSong>(fragment, fragment.getContext().getMusicFeesDelegate(),
                        kgmu).setRingtoneForOnline();
                mainFragment.recordSearchAction(8, kgmu.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_match_mv) {
                // Plays MVs for the whole result list starting at Position, so the player can move
                // on through the other results; row mark 6, action code 5.
                markItem(Position, 6);
                MvPlaybackHelper mvHelper = new MvPlaybackHelper(mainFragment);
                mvHelper.playSongs(toSongs(songAdapter.getDataList()), mainFragment.getSourcePath(),
                        Position, 6);
                KGSong kgmu = songAdapter.getItem(Position).getCurrentSong();
                mainFragment.recordSearchAction(5, kgmu.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_accom) {
                // Opening the recording page needs network and login. The row is marked with code
                // 9 before the null checks, and the source path is built from the page path plus a
                // fixed segment.
                if (!DisplayUtils.isNetworkAvailable(mainFragment.getContext())) {
                    mainFragment.showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mainFragment.getContext());
                    return;
                }
                DebugLog.e("devaccom", "all base loacl accom");
                KGSong song = songAdapter.getItem(Position).getCurrentSong();
                markItem(Position, 9);
                if (songAdapter == null || song == null) {
                    return;
                }
                InterviewLauncher.startKtvRecord(song.getSingerName(), song.getTrackName(),
                        song.getHashValue(), fragment.getActivity(),
                        "ktv_ting_yueku_searchlib_gorecord",
                        com.zaltatro.framework.statistics.path.MediaPathConstants.newPathBuilder().addSegment(mainFragment.getSourcePath())
                                .addSegment("\u6b4c\u66f2\u641c\u7d22\u9875").toString());
                mainFragment.recordSearchAction(9, song.getHash(), realPosition + 1, 1);
            } else if (id == R.id.pop_rightmenu_transfer) {
                // Transfer needs a mounted SD card. The transfer plugin module is loaded first,
                // then its page class is looked up by name and started with the song's file id.
                if (DebugLog.isDebug) {
                    DebugLog.e("Enter", "transfer");
                }
                if (!DisplayUtils.hasSDCard()) {
                    mainFragment.showToast("SD\u5361\u672a\u6302\u8f7d,\u6682\u4e0d\u80fd\u7528\u4f20\u6b4c\u529f\u80fd");
                    return;
                }
                try {
                    FmModuleLoader.getInstance(KGCommonApplication.getContext())
                            .loadModule(PluginModule.TRANSFER);
                    // The transfer page is loaded by name at runtime. Any failure, including a
                    // missing class, is caught and the module loader is reset.
                    Class cls = Class.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment."
                            + "SingerSongWifiTransferFragment");
                    Intent intent = new Intent(mainFragment.getContext(), cls);
                    if (songAdapter != null) {
                        KGSong song = songAdapter.getItem(Position).getCurrentSong();
                        if (song != null) {
                            intent.putExtra("songFileId", song.getFileId());
                            mainFragment.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
                }

            } else if (id == R.id.pop_rightmenu_mv) {
                // Plays the song's own MV: a one-item MV list is built from the track name, singer
                // and MV hash, with a cover URL derived from that hash. Errors here are only
                // printed.
                try {
                    MvPlaybackHelper mvHelper = new MvPlaybackHelper(mainFragment);
                    if (songAdapter != null) {
                        KGSong song = songAdapter.getItem(Position).getCurrentSong();
                        if (song != null) {
                            mainFragment.recordSearchAction(5, song.getHash(), Position + 1, 1);
                            ArrayList<MV> mvLists = new ArrayList<MV>();
                            MV mv = new MV(mainFragment.getSourcePath());
                            mv.setFileName(song.getTrackName());
                            mv.setSinger(song.getSingerName());
                            mv.setHash(song.getMvHash());
                            mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
                            mvLists.add(mv);
                            mvHelper.playMvList(mvLists,
                                    mainFragment.getSourcePath(), 0, 6);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.pop_rightmenu_fav) {
                // Adds the song to favorites under this page's key with the fee delegate; no row
                // mark or action record is made.
                KGSong kgMusic = songAdapter.getItem(Position).getCurrentSong();
                MyFavUtils.getInstance().addFavorite(fragment.getPageKey(), kgMusic.toKGMusic(),
                        "SongSearchResult", fragment.getContext().getMusicFeesDelegate());
            }

        }

    };

    /**
     * Row the delete menu item asked to remove; -1 means nothing is waiting for the
     * delete_audio_over broadcast.
     */
    private int deletePosition = -1;
    /**
     * Set when loadSongs drops a stale reply and cleared when the next current reply is reported;
     * every access is guarded by pendingLock.
     */
    private Boolean pendingUpdate = false;
    private final Object pendingLock = new Object();

    /**
     * Handles the server's correction. A null correction hides the tip. A tag intercept without
     * a tag result shows the intercept hint, and with one it hides the tip and sets mode 0. Otherwise a
     * non-empty correction text is shown with mode 1 when forced and 2 when only suggested. An
     * empty text hides the tip.
     */
    @Override
    public void applyCorrection(CorrectionInfo correction) {
        if (correction == null) {
            hideEmptyState();
            return;
        }

        if (correction.isTag()) {
            if (!correction.isTagResult()) {
                bindCorrection(correction);
                showEmptyState();
            } else {
                hideEmptyState();
                fragment.getSearchValidity().setCorrectionType(0);
            }
        } else {
            String message = correction.getCorrectionTip();
            if (!TextUtils.isEmpty(message)) {
                bindCorrection(correction);
                if (correction.isForceCorrection()) {
                    fragment.getSearchValidity().setCorrectionType(1);
                } else {
                    fragment.getSearchValidity().setCorrectionType(2);
                }
                // The server's own correction type and the corrected word are kept on the validity
                // record next to the local correction mode.
                fragment.getSearchValidity().setServerCorrectionType(correction.getCorrectionType());
                fragment.getSearchValidity().setCorrectedWord(message);
                showEmptyState();
            } else {
                hideEmptyState();
            }
        }
    }

    /**
     * Clears showingEmpty, which isCorrectionEnabled reports, and hides the correction text and
     * the count row.
     */
    private void hideEmptyState() {
        showingEmpty = false;
        currentText.setVisibility(View.GONE);
        resultCountView.setVisibility(View.GONE);
    }

    /**
     * Sets showingEmpty and shows the correction text and count row that bindCorrection filled.
     */
    public void showEmptyState() {
        showingEmpty = true;
        currentText.setVisibility(View.VISIBLE);
        resultCountView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The live-singing bubble keeps its state across a rebuild of the views.
        if (fxSongShown) {
            showFxAnimation();
        } else {
            hideFxSong();
        }
        playAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all continues only when IpCheckHelper.isIpForbidden() returns true;
                // otherwise the tip with code 1001 is shown and nothing plays.
                if (!com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden()) {
                    com.zaltatro.common.network.ipcheck.IpCheckHelper.showForbiddenTip(1001);
                    return;
                }
                // In random play mode the start index comes from CommonUtils.randomExcept over the
                // adapter count; in every other mode play-all starts at row 0.
                int position = PlaybackServiceUtil.getPlayMode() == com.zaltatro.common.player.manager.PlayMode.RANDOM
                        ? CommonUtils.randomExcept(songAdapter.getCount(), -1) : 0;
                playAllFrom(position, v);
            }
        });
        // The play-mode icon is bound only when the fragment has a play-mode delegate.
        if (mainFragment.getPlayModeDelegate() != null) {
            mainFragment.getPlayModeDelegate().bindModeIcon(randomPlayButton, mainFragment.getSourcePath());
        }
    }

    /**
     * Set by playAllFrom and consumed by onEvent(SearchIdHolder), which calls playSong only while
     * it is set.
     */
    private boolean pendingPlay = false;
    /**
     * Dismiss callback handed to the song info dialog; its body overrides nothing.
     */
    private SongInfoDialog.OnDismissCallback dialogListener = new SongInfoDialog.OnDismissCallback() {
    };
    /**
     * UI-thread handler for this tab: 1 moves play-later positions into the queue, 10 closes the
     * progress dialog and downloads msg.obj or shows a toast, 11 redraws the list after a worker
     * changed rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // addSong with false appends without starting playback, unlike the play-now
                    // menu branch. Positions are resolved now, so rows removed since the menu tap
                    // shift what gets added.
                    for (Integer position : playLaterPositions) {
                        KGSong[] list = new KGSong[]{songAdapter.getItem(position).getCurrentSong()};
                        PlaybackServiceUtil.addSong(mainFragment.getContext(), list[0], false,
                                mainFragment.getPagePath(), mainFragment.getContext().getMusicFeesDelegate());
                    }
                    playLaterPositions.clear();
                    break;
                case 10:
                    // arg1 0 means the local song in msg.obj may be downloaded; any other value
                    // shows the same toast as the menu's source check.
                    mainFragment.dismissProgressDialog();
                    if (msg.arg1 == 0) {
                        String dest = com.zaltatro.common.constant.SDcardManager.resolvePath("/viper/down_c/default/");
                        mainFragment.downloadMusicWithSelector(((LocalMusic) msg.obj), dest);
                    } else {
                        mainFragment.showToast("\u7b2c\u4e09\u65b9\u6b4c\u6e90\uff0c\u65e0\u6cd5\u4e0b\u8f7d");
                    }
                    break;
                case 11:
                    // Sent by the accompaniment worker, which removes pending 11 messages first,
                    // so a burst of updates leads to one redraw.
                    if (songAdapter == null) {
                        return;
                    }
                    songAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Songs with getDownloadable() == 1 collected since the last first-page request.
     */
    private ArrayList<PlayerState> songList = new ArrayList<PlayerState>(0);

    /**
     * Builds the song adapter with the default and editable quick menus, the category helper
     * around it, the feedback banner, the third-party entry, the category drop-down and the radio
     * manager.
     */
    @Override
    protected void initSearchBar() {
        super.initSearchBar();
        // The adapter gets the more-menu listener and the play helper callback; its status-change
        // hook is left empty.
        songAdapter = new SearchResultAdapter(mainFragment, null,
                QuickMenuHelper.createDefaultMenuFromFragment(mainFragment),
                QuickMenuHelper.createEditableSongMenuFromFragment(mainFragment), listView, moreMenuListener, playHelperListener) {

            @Override
            public void onStatusChanged(String arg0, int arg1) {
            }
        };

        // The helper wraps the same list view and adapter that this page shows.
        relativeHelper = new SearchTabManager(this, mainFragment, listView, songAdapter);
        thirdPartyView = resultContentView.findViewById(R.id.find_song_by_third);
        thirdPartyView.setOnClickListener(thirdPartyClick);
        feedbackLayout = resultContentView.findViewById(R.id.search_song_result_feedback_layout);
        feedbackActionView = (TextView) feedbackLayout
                .findViewById(R.id.search_song_result_feedback_action);
        feedbackCloseView = (View) feedbackLayout
                .findViewById(R.id.kg_flow_rec_follow_close_btn);
        feedbackCloseView.setOnClickListener(feedbackClose);
        feedbackActionView.setOnClickListener(feedbackClick);
        feedbackActionView.setText(buildFeedbackText());

        noResultFeedbackView = (TextView) resultContentView
                .findViewById(R.id.song_no_search_result_feedback_view);
        noResultFeedbackView.setOnClickListener(feedbackClick);

        // The banner starts hidden; refreshFeedback shows it once results arrive, unless it has
        // been closed.
        feedbackLayout.setVisibility(View.GONE);

        grayView = resultContentView.findViewById(R.id.gray_view);
        // The category adapter is filled later by applyCategories, so until then the drop-down has
        // no rows.
        categoryAdapter = new SongCategoryAdapter(fragment.getContext());
        categoryBgLayout = (SkinMainFramLyout) resultContentView.findViewById(R.id.song_category_bg);
        categoryListView = (ListView) resultContentView.findViewById(R.id.song_category_list);
        // The list selector is taken from the current skin, with the bundled drawable named as
        // fallback.
        categoryListView
                .setSelector(com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getDrawable("skin_list_selector",
                        R.drawable.skin_list_selector));
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position,
                    long id) {
                // The click position counts list headers; subtracting them gives the category
                // index, and a tap on a header gives a negative index and is ignored. Example: one
                // header and a tap at position 3 selects category 2.
                position -= categoryListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                // The drop-down closes before the switch, and the title shows the picked
                // category's name.
                hideCategories();
                TabInfo child = categoryAdapter
                        .getItem(position);
                if (child != null) {
                    fragment.uncheckTitle(child.name);
                }

                // The related-info banner belongs to the full list, so it comes back only for
                // category 0 and only if the last related reply had rows.
                if (position == 0 && hasRelatedInfo) {
                    bannerLayout.setVisibility(View.VISIBLE);
                } else {
                    bannerLayout.setVisibility(View.GONE);
                }

                // selectTab changes the shown category in the helper, and the adapter highlight
                // follows the same index.
                relativeHelper.selectTab(position);
                categoryAdapter.setSelectedPosition(position);
            }
        });
        // Touching the dim area closes the drop-down and resets the title to the current category
        // keyword; returning false lets the touch pass on.
        grayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCategories();
                fragment.uncheckTitle(relativeHelper.getCurrentKeyword());
                return false;
            }
        });
        // Without network the third-party entry starts hidden; setFeedbackVisible can show it
        // again later.
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext()))
            thirdPartyView.setVisibility(View.GONE);

        // Builds the radio requester; only onRadioSongsLoaded does work, the other two callbacks
        // are empty.
        radioManager = new com.zaltatro.framework.netmusic.personalfm.NetRequestor(mainFragment,
                new com.zaltatro.framework.netmusic.personalfm.NetRequestor.RequestCallback() {
                    @Override
                    public void onRadioSongsLoaded(KGSong[] play, int channelId,
                            int cur, Channel channel) {
                        // The search row may give no Channel. One is then built from the id and
                        // cur, and its fm name comes from the first item of a synchronous fetch,
                        // when that fetch succeeds and is not empty.
                        if (channel == null) {
                            channel = new Channel();
                            channel.setFmId(channelId);
                            channel.setFmType(cur);

                            com.zaltatro.android.netmusic.radio.channels.ChannelListRequester.ChannelListResponse result =
                                    new com.zaltatro.android.netmusic.radio.channels.ChannelListRequester(
                                    mainFragment.getActivity()).fetchChannels(channelId, cur);
                            // The name is filled only from a successful, non-empty reply;
                            // otherwise the built channel has no name.
                            if (result != null && result.isSuccess() && result.channels.size() > 0) {
                                channel.setFmName(result.channels.get(0).fmName);
                            }
                        }

                        if (channel != null) {
                            // The channel is registered before openPlaylist so playback has it
                            // when the list starts at index 0; the page path passed along gets
                            // ',90' appended.
                            PlaybackServiceUtil.setChannel(channel);
                            PlaybackServiceUtil.openPlaylist(mainFragment.getContext(), play, 0,
                                    channelId, -4L, mainFragment.getPagePath() + ",90",
                                    mainFragment.getContext().getMusicFeesDelegate());
                            // The UI-thread post only writes a debug log.
                            mainFragment.runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    if (DebugLog.isDebug) {
                                        DebugLog.log("devsearch", "begion play");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSongsLoaded(KGSong[] result) {
                    }

                    @Override
                    public void onPlaylistSongsLoaded(KGSong[] play, long key,
                            int channelId) {
                    }
                }, mainFragment.getSourcePath());
    }

    /**
     * Every view is checked for null, since this can run before b() has inflated them. isTitleChecked is
     * cleared either way.
     */
    public void hideCategories() {
        if (grayView != null)
            grayView.setVisibility(View.GONE);
        if (categoryListView != null)
            categoryListView.setVisibility(View.GONE);
        if (categoryBgLayout != null)
            categoryBgLayout.clearBackground();
        mainFragment.isTitleChecked = false;
    }

    /**
     * Empties the category adapter, selects index 0 and resets the helper; each part is
     * null-checked because this can run before initSearchBar.
     */
    public void resetCategories() {
        if (categoryAdapter != null) {
            categoryAdapter.clearData();
            categoryAdapter.setSelectedPosition(0);
            categoryAdapter.notifyDataSetChanged();
        }

        if (relativeHelper != null) {
            relativeHelper.reset();
        }
    }

    /**
     * Does nothing while the helper holds no category infos. Otherwise shows the drop-down over
     * grayView, refreshes it, reapplies the skin background and marks the title as checked.
     */
    public void showCategories() {
        if (relativeHelper.getInfos() == null || relativeHelper.getInfos().size() <= 0) {
            return;
        }
        categoryListView.setVisibility(View.VISIBLE);
        grayView.setVisibility(View.VISIBLE);
        categoryAdapter.notifyDataSetChanged();
        categoryBgLayout.resetBackground();
        categoryBgLayout.applySkin();

        mainFragment.isTitleChecked = true;
    }

    /**
     * Underlines the whole feedback tip. SPAN_INCLUSIVE_INCLUSIVE extends the span over text
     * inserted at either end.
     */
    private SpannableStringBuilder buildFeedbackText() {
        UnderlineSpan span = new UnderlineSpan();
        SpannableStringBuilder builder = new SpannableStringBuilder(mainFragment.getResources()
                .getString(R.string.search_song_result_feedback_tip));
        builder.setSpan(span, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * The banner is shown only when the feedback config switch is on and the reply's black-list
     * info is present and not blocking.
     */
    protected void checkFeedback(com.zaltatro.framework.netmusic.search.channel.BlackInfo info) {
        if (com.zaltatro.common.config.ConfigManager2.getInstance().getBoolean(com.zaltatro.android.app.config.AppConfigKeys.LISTEN_SEARCHMODULE_FEEDBACK_SWITCH)
                && info != null && !info.isBlocked()) {
            setFeedbackVisible(true);
        } else {
            setFeedbackVisible(false);
        }
    }

    /**
     * Showing the banner hides the third-party entry and sends a show trace with the query; hiding
     * it brings the entry back only with network. The first search page then gets a high footer
     * while the banner is up.
     */
    protected void setFeedbackVisible(boolean show) {
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            thirdPartyView.setVisibility(View.GONE);
        }

        if (show) {
            thirdPartyView.setVisibility(View.GONE);
            BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(), EasyTraceIds.SEARCH_FEEDBACK_SHOW).setSvar1(fragment.currentQuery));
        } else {
            if (DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                thirdPartyView.setVisibility(View.VISIBLE);
            }
        }

        // searchResults[0] is the fragment's first result page, which may be this object.
        BaseSearchResult sr = fragment.searchResults[0];
        if (sr != null) {
            sr.setUseHighFooter(show);
        }
    }

    /**
     * onQueryStart runs after the base class request step.
     */
    @Override
    protected void requestSearch() {
        super.requestSearch();
        mainFragment.onQueryStart();
    }

    /**
     * Receives the local broadcasts registered in onPageStart. Most branches change adapter rows
     * and redraw; longer work runs on TaskExecutor and comes back to the UI thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // A track change redraws every row so the playing marker follows the new song, then
            // the helper's song and the current hash are read.
            if ("com.zaltatro.android.music.metachanged".equals(intent.getAction())) {
                songAdapter.notifyDataSetChanged();
                KGSong currentSong = getPlayHelper().getSong();
                if (currentSong == null) {
                    return;
                }
                String path = PlaybackServiceUtil.getCurrentHash();
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                if (!path.equals(emptyIfNull(currentSong.getHashValue()))
                        && !path.equals(emptyIfNull(currentSong.getHash320()))) {
                    path.equals(emptyIfNull(currentSong.getSqHash()));
                }
            } else if ("com.zaltatro.viper.delete_audio_over".equals(intent.getAction())) {
                // Removes the row stored by the delete menu item and resets the index, so one
                // broadcast removes one row. Example: deletePosition 4 with 10 rows removes row 4;
                // a later broadcast finds -1 and does nothing.
                if (deletePosition != -1
                        && deletePosition < songAdapter.getCount()) {
                    songAdapter.removeItem(deletePosition);
                    songAdapter.notifyDataSetChanged();
                    deletePosition = -1;
                }
            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(intent.getAction())) {
                songAdapter.notifyDataSetChanged();
            } else if ("com.zaltatro.viper.song.change.name.success".equals(intent.getAction())) {
                // Renames the first song whose file id equals the _id extra, with Long.MIN_VALUE
                // used when the extra is missing; the loop stops at that match.
                if (songAdapter == null) {
                    return;
                }
                ArrayList<KGSong> kgsongs = toSongs(songAdapter.getDataList());
                for (KGSong kgmu : kgsongs) {
                    if (kgmu.getFileId() == intent.getLongExtra("_id",
                            Long.MIN_VALUE)) {
                        kgmu.setDisplayName(intent.getStringExtra("musicname"));
                        break;
                    }
                }
                songAdapter.notifyDataSetChanged();
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(intent.getAction())
                    || "com.zaltatro.viper.action.update_local_audio_list".equals(intent.getAction())
                    || "com.zaltatro.viper.action.cache_complete".equals(intent.getAction())
                    || "com.zaltatro.viper.clear_song_cache".equals(intent.getAction())) {
                // Local-library changes: a worker refreshes the result songs' local state through
                // ScanUtil, then the list redraws on the UI thread. notifyAdapter(false) itself
                // redraws nothing.
                notifyAdapter(false);
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        ScanUtil.addSongsToList(toSongs(songAdapter.getDataList()), false);
                        mainFragment.getContext().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                songAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                });
            } else if ("com.zaltatro.android.music.listchanged".equals(intent.getAction())) {
                // A playlist change redraws the list.
                notifyAdapter(true);
            } else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(intent.getAction())) {
                // Every song with the matching file id gets the MV hash and the MV match time
                // taken from the 'time' extra. The list redraws only if at least one row matched.
                if (songAdapter == null)
                    return;
                String hash = intent.getStringExtra("hash");
                long id = intent.getLongExtra("fileid", -2);
                long mvId = intent.getLongExtra("time", -1);
                boolean notify = false;

                ArrayList<KGSong> kgsongs = toSongs(songAdapter.getDataList());
                if (kgsongs == null) {
                    return;
                }
                for (KGSong kgmu : kgsongs) {
                    if (kgmu.getFileId() == id) {
                        kgmu.setMvHash(hash);
                        kgmu.setMvMatchTime(mvId);
                        notify = true;
                    }
                }
                if (notify == true) {
                    songAdapter.notifyDataSetChanged();
                }
            } else if ("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT".equals(intent
                    .getAction())) {
                // Reads the accompaniment hash and time from the intent on a TaskExecutor worker,
                // writes them onto each matching song, and asks the handler for a single redraw.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        long id = intent.getLongExtra("fileid", -1);
                        String AccompanimentHash = intent.getStringExtra("AccompanimentHash");
                        long AccompanimentTime = intent.getLongExtra("AccompanimentTime", 0);
                        if (DebugLog.isDebug) {
                            DebugLog.e("devaccom", "id: " + id);
                        }
                        boolean needupdaTEHistory = false;
                        // Runs on the TaskExecutor worker and walks backwards over the adapter. Any error on
                        // one item is caught, so the other items are still updated.
                        for (int i = songAdapter.getDataCount() - 1; i >= 0; i--) {
                            try {
                                if (songAdapter.getItem(i) != null
                                        && songAdapter.getItem(i).getCurrentSong().getFileId() == id) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.e("devaccom", "notify history");
                                    }
                                    songAdapter.getItem(i).getCurrentSong()
                                            .setAccompanimentHash(AccompanimentHash);
                                    songAdapter.getItem(i).getCurrentSong().setAccompanimentTime(AccompanimentTime);
                                    needupdaTEHistory = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (needupdaTEHistory == true && handler != null) {
                            handler.removeMessages(11);
                            handler.sendEmptyMessage(11);
                        }
                    }
                });
            } else if ("com.zaltatro.viper.send_deleted_songs_id".equals(intent.getAction())) {
                // An empty or missing id list is ignored. One RemoveDeletedSongsTask is created on
                // first use and reused; setSongIds replaces its ids before each run.
                ArrayList<String> ids = intent
                        .getStringArrayListExtra("deleted_songs_id");
                if (ids == null || ids.size() <= 0)
                    return;
                if (removeTask == null) {
                    removeTask = new RemoveDeletedSongsTask();
                }
                removeTask.setSongIds(ids);
                TaskExecutor.execute(removeTask);
            } else if ("com.zaltatro.android.music.playstatechanged".equals(intent.getAction())
                    || "com.zaltatro.android.music.playerror".equals(intent.getAction())
                    || "android.kugou.fm.playdata.complete.init".equals(intent
                            .getAction())) {
                // Play-state changes, play errors and radio data updates refresh the radio row's
                // play icon.
                refreshPlayButton();
            } else if ("com.zaltatro.android.music.queuechanged".equals(intent.getAction())) {
                // Applies only after a song click: click type 1 makes reportClick leave the record
                // alone from then on.
                if (fragment.getStatDetail() == null || !fragment.getStatDetail().isSongClick()) {
                    return;
                }

                fragment.getStatDetail().setClickType(1);
            }
        }
    };
    private RemoveDeletedSongsTask removeTask;

    /**
     * Removes songs from the start of the adapter list while they match the deleted-or-cached
     * condition. It stops at the first song that does not match. The list is changed and redrawn
     * on the UI thread.
     */
    private class RemoveDeletedSongsTask implements Runnable {
        /**
         * Deleted song ids from the latest broadcast; run() uses their count to size the removal
         * list.
         */
        private ArrayList<String> songIds = new ArrayList<String>();

        public void setSongIds(ArrayList<String> ids) {
            songIds = ids;
        }

        @Override
        public void run() {
            // The scan and removal run on the UI thread because they edit the adapter's data list
            // directly.
            mainFragment.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PlayerState> removes = new ArrayList<PlayerState>(songIds.size());

                    ArrayList<PlayerState> datas = songAdapter.getDataList();
                    // Example: rows [not downloadable, type 2, playable, not downloadable] remove
                    // the first two and stop at the playable one, so the last row stays.
                    for (PlayerState item : datas) {
                        if ((item.getCurrentSong().getDownloadable() == 0 && item.getCurrentSong().getType() != 3)
                                || item.getCurrentSong().getType() == 2) {
                            removes.add(item);
                        } else {
                            break;
                        }
                    }
                    datas
                            .removeAll(removes);
                    removes.clear();
                    songAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Redraws only when playlist is true; false returns without touching the list.
     */
    private void notifyAdapter(boolean playlist) {
        if (songAdapter == null) {
            return;
        }
        if (playlist) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers the receiver for its actions through BroadcastUtils.registerLocal; onPageStop must
     * run to unregister it.
     */
    @Override
    public void onPageStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.viper.delete_audio_over");
        filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.viper.action.cache_complete");
        filter.addAction("com.zaltatro.viper.send_deleted_songs_id");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.viper.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.music.playerror");
        filter.addAction("android.kugou.fm.playdata.complete.init");
        filter.addAction("com.zaltatro.android.music.metachanged");

        BroadcastUtils.registerLocal(receiver,
                filter);
    }

    @Override
    public void onPageStop() {
        // Unregisters the receiver, then drops every pending callback and message of the base
        // handler, including delayed live lookups (message 2).
        BroadcastUtils.unregisterReceiver(receiver);
        if (super.handler != null) {
            super.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This object receives its onEvent methods from onResume() until onPause(). Events posted
        // outside that window are not delivered.
        EventBusKeys.register(fragment.getApplicationContext().getClassLoader(),
                SongSearchResult.class.getName(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered through EventBus.getDefault(), while onResume registers through
        // EventBusKeys.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Name of the selected category. It starts as the same label that applyCategories requires for
     * the first category and that buildFilterText returns by default.
     */
    public String tabKeyword = "\u5168\u90e8";
    /**
     * Index of the selected category; 0 is the full list. applySongs ignores replies for any other
     * index.
     */
    public int tabPage = 0;
    /**
     * Hint text stored by setSearchHint.
     */
    public String searchHint = "";

    /**
     * Stores the tab keyword and page before requestSearch() runs. The search then reads them through
     * createSearchParams and onSearchResult().
     */
    public void searchTab(String keyword, int page) {
        tabKeyword = keyword;
        tabPage = page;
        requestSearch();
    }

    /**
     * The correction state in searchRequest is copied into new params for each search, so a later
     * change to searchRequest does not change a request already sent.
     */
    protected SearchInfo createSearchParams() {
        SearchInfo params = new SearchInfo();
        params.setEventType(mainFragment.searchEventType);
        params.setKeyword(mainFragment.currentQuery);
        // A search started from MV carries the other-search flag; fillCorrection turns it into
        // event type 6 and clears it.
        params.setOtherSearch(mainFragment.fromMv);
        SearchStatusFlags param = new SearchStatusFlags();
        param.hint = searchRequest.hint;
        param.tag = searchRequest.tag;
        param.hasResult = searchRequest.hasResult;
        param.correctedOnSubTab = searchRequest.correctedOnSubTab;
        param.keyword = searchRequest.keyword;
        params.setExtra(param);
        return params;
    }

    /**
     * Starts a search for one tab and category. After a fresh search of the tab (pendingLoad, set
     * when the tab is checked), the category helper is reset and category 0 is forced, and the
     * flag is consumed.
     */
    @Override
    protected <T> void onSearchResult(int requestId, String keyword, T params) {
        super.onSearchResult(requestId, keyword, params);
        int category;
        if (pendingLoad) {
            relativeHelper.setInfos(null);
            pendingLoad = false;
            category = 0;
        } else {
            // Otherwise the helper's count is the last loaded page of this category, and
            // requestSongs asks for the next one. Example: after two pages on category 1,
            // getCount(1) gives 2 and page 3 is loaded.
            category = relativeHelper.getCount(tabPage);
        }
        if (DebugLog.isDebug) {
            DebugLog.log("devsearch2", "tabPage:" + tabPage + " page:" + category);
        }
        // Related info is fetched only when the selected tab is 0 and the category page is 0,
        // which is a fresh search of the full list.
        boolean base = tabPage == 0 && category == 0 ? true : false;
        if (base) {
            searchRelative(fragment.currentQuery);
        }
        // The play helper gets the keyword before the songs load, so plays from this result carry
        // it.
        getPlayHelper().setKeyword(keyword);
        requestSongs(requestId, keyword, tabKeyword, tabPage, category, params);
    }

    /**
     * Fetches related info on the io scheduler and applies it on the main thread. The APM
     * measurement begins and ends inside the worker, and the fetch flag is 1 for the full list,
     * read from tabPage when the worker runs.
     */
    private void searchRelative(final String keyword) {
        searchSubscription = Observable.just(keyword).map(
                new Func1<String, com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult>() {
                    @Override
                    public com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult call(String keyword) {
                        reportSearchStart();
                        com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult result = new com.zaltatro.framework.netmusic.search.RelativeInfoFetcher()
                                .fetch(keyword, tabPage == 0 ? 1 : 0);
                        reportApm(result);
                        return result;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult>() {
                    @Override
                    public void call(com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult result) {
                        applyRelative(result, keyword);
                    }
                });
    }

    /**
     * Subscription handles kept so release() can unsubscribe; each new call replaces the stored
     * handle.
     */
    private Subscription scanSubscription;
    private Subscription searchSubscription;
    private Subscription imageSubscription;
    /**
     * Per-keyword meeting point between the first page being shown and an album config arriving;
     * see handleCache. Created lazily by getSearchCache.
     */
    private HashMap<String, SearchCacheInfo> searchCache;

    /**
     * Drops a reply that failed, is empty or belongs to an older query. hasRelatedInfo is cleared
     * in each of those cases, so category and edit-mode changes do not bring the banner back.
     */
    private void applyRelative(com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult result, String keyword) {
        if (result == null || result.getStatus() == 0) {
            hasRelatedInfo = false;
            return;
        }
        if (result.getItems() == null || result.getItems().size() == 0) {
            hasRelatedInfo = false;
            return;
        }

        if (!keyword.equals(mainFragment.currentQuery)) {
            hasRelatedInfo = false;
            return;
        }

        hasRelatedInfo = true;
        // Old rows are removed before new ones are added, so the banner holds only this reply's
        // rows.
        bannerLayout.removeAllViews();
        bannerLayout.setVisibility(View.VISIBLE);
        if (DebugLog.isDebug) {
            DebugLog.log("devrelative", "setRelativeInfoView");
        }
        ArrayList list = result.getItems();
        // The row count followed by a comma starts the statistics result text, and applySongs
        // appends the total. Example: 3 rows and 120 hits give '3,120' when this reply lands
        // first.
        this.fragment.getStatDetail().setResultText(list.size() + ",");
        for (int i = 0; i < list.size(); i++) {
            final com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem item = (com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem) list.get(i);
            // Null rows and rows of types 2, 3, 5, 6 and 7 are passed over, so views are built for
            // types 1, 4 and any type not named here.
            if (item == null) {
                continue;
            }

            if (item.getType() == 6) {
                continue;
            }

            if (item.getType() == 2) {
                continue;
            }

            if (item.getType() == 5) {
                continue;
            }

            if (item.getType() == 7) {
                continue;
            }

            if (item.getType() == 3) {
                continue;
            }

            final View view = LayoutInflater.from(mainFragment.getContext()).inflate(R.layout.search_relative_info_item, null);
            TextView infoText = (TextView) view.findViewById(R.id.singer_info);
            ImageView radioListenIcon = (ImageView) view.findViewById(R.id.radio_listen_icon);
            ImageView radioPlayIcon = (ImageView) view.findViewById(R.id.radio_play_icon);
            TextView singerName = (TextView) view.findViewById(R.id.singer_name);
            KGImageView singerImage = (KGImageView) view.findViewById(R.id.singer_image);
            ImageView iconArrow = (ImageView) view.findViewById(R.id.icon_arrow);

            View line0 = view.findViewById(R.id.skin_line);

            String url = item.getImageUrl();
            // Only a non-empty URL is resized; an empty one still goes to Glide, which shows the
            // placeholder.
            if (!TextUtils.isEmpty(url)) {
                url = DisplayUtils.getSizedImageUrl(mainFragment.getContext(), url, 3, false);
            }
            Glide.with(mainFragment.getContext()).load(url)
                    .placeholder(R.drawable.kg_search_default_item_icon).into(singerImage);
            bannerLayout.addView(view);
            singerName.setText(item.getTitle());
            infoText.setText(item.getInfo());
            // Every row but the last has its divider indented by 18 dp. The index counts skipped
            // items too, so if the final item is skipped the last built row keeps its indent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line0
                    .getLayoutParams();
            if (i != list.size() - 1) {
                params.leftMargin = DeviceUtils.dpToPx(mainFragment.getContext(), 18.0F);
            } else {
                params.leftMargin = 0;
            }

            // The type picks the icons: the radio type shows play and listen icons and hides the
            // arrow; the other types show the arrow only.
            switch (item.getType()) {
                case 1:
                    hasRadio = false;
                    infoText.setText(item.getInfo());
                    radioPlayIcon.setVisibility(View.GONE);
                    radioListenIcon.setVisibility(View.GONE);
                    iconArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hasRadio = false;
                    radioPlayIcon.setVisibility(View.GONE);
                    radioListenIcon.setVisibility(View.GONE);
                    iconArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    hasRadio = false;
                    radioPlayIcon.setVisibility(View.GONE);
                    radioListenIcon.setVisibility(View.GONE);
                    iconArrow.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    hasRadio = false;
                    radioPlayIcon.setVisibility(View.GONE);
                    radioListenIcon.setVisibility(View.GONE);
                    iconArrow.setVisibility(View.VISIBLE);
                    // The singer row's item is stored as the banner tag, and its info line shows
                    // song and album counts through a format string.
                    bannerLayout.setTag(item);
                    infoText.setText(mainFragment.getContext().getString(R.string.viper_search_relative_info_tips,
                            Integer.valueOf(item.getCount()), Integer.valueOf(item.getAlbumCount())));
                    break;
                case 5:
                    hasRadio = false;
                    radioPlayIcon.setVisibility(View.GONE);
                    radioListenIcon.setVisibility(View.GONE);
                    iconArrow.setVisibility(View.VISIBLE);
                    infoText.setText(item.getSingerName());
                    break;
                case 6:
                    hasRadio = true;
                    // The radio row's play icon is kept for refreshPlayButton, which runs now to
                    // match the current playback state.
                    playAllIcon = radioPlayIcon;
                    radioPlayIcon.setVisibility(View.VISIBLE);
                    radioListenIcon.setVisibility(View.VISIBLE);
                    iconArrow.setVisibility(View.GONE);
                    radioChannel = item.getChannel();
                    // The info line shows the channel's online users as formatted by
                    // formatAudience.
                    infoText.setText(formatAudience(parseChannelCount(radioChannel)));
                    if (TextUtils.isEmpty(item.getTitle())) {
                        singerName.setText("\u7535\u53f0");
                    } else {
                        singerName.setText(item.getTitle() + "\u7535\u53f0");
                    }
                    refreshPlayButton();
                    break;
                default:
                    break;
            }
            // Each row's click handler switches on the same item type to open the matching page or
            // act on the radio channel.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getType()) {
                        case 1:
                            // Web row: opens the item's web URL; the action is recorded only while
                            // the fragment's current tab is 0.
                            reportEasyTrace(EasyTraceIds.SEARCH_RELATIVE_WEB_CLICK);

                            Bundle bundle = new Bundle();
                            bundle.putString("web_url", item.getWebUrl());
                            // The keyed-page flag and sub page on mainFragment are set only around startFragment
                            // and the report call, then cleared. Code run during the start sees
                            // them true.
                            mainFragment.isKeyedPage = true;
                            mainFragment.subPageOverride = 1002;
                            mainFragment.startFragment(KGFelxoWebFragment.class, bundle);
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, item.getTitle(), 0, 1);
                            }
                            mainFragment.isKeyedPage = false;
                            break;
                        case 2:
                            // Playlist row: passes list id, owner, counts and cover to the
                            // playlist page, setting the play path and custom identifier first.
                            reportEasyTrace(EasyTraceIds.SEARCH_RELATIVE_PLAYLIST_CLICK);
                            Bundle specialArgs = new Bundle();
                            specialArgs.putInt("activity_index_key", 19);
                            specialArgs.putString("title_key", item.getListName());
                            specialArgs.putInt("list_id", item.getListId());
                            specialArgs.putString("playlist_name", item.getListName());
                            specialArgs.putInt("source_type", 3);
                            specialArgs.putLong("list_user_id", item.getListUserId());
                            specialArgs.putInt("specialid", item.getSpecialId());
                            specialArgs.putInt("list_type", 2);
                            specialArgs.putInt("play_count", item.getCount());
                            specialArgs.putInt("collect_count", item.getCollectCount());
                            specialArgs.putString("extra_image_url", item.getImageUrl());
                            ViperUtils.setPlayPath("/\u641c\u7d22/\u6b4c\u5355/" + item.getListName());
                            mainFragment.getArguments().putString("key_custom_identifier",
                                    com.zaltatro.framework.statistics.path.MediaPathConstants.newPathBuilder().addSegment("\u62e6\u622a").addSegment("\u6b4c\u5355").toString());
                            mainFragment.isKeyedPage = true;
                            mainFragment.subPageOverride = 1001;
                            mainFragment.startFragment(SpecialDetailFragment.class, specialArgs);
                            String name = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getListName();
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, name, 0, 1);
                            }
                            mainFragment.isKeyedPage = false;
                            break;
                        case 3:
                            // Tag row: records the tag name (title, else name). Kind 1 opens a web
                            // page when a tag URL exists and the tag list page otherwise; kind 0
                            // opens the tag detail page; any other kind only records.
                            String tag_name = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getName();
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, tag_name, 0, 1);
                            }
                            if (item.getTagKind() == 1) {
                                Bundle mBundle = new Bundle();
                                if (!TextUtils.isEmpty(item.getTagUrl())) {
                                    reportEasyTrace(EasyTraceIds.SEARCH_RELATIVE_TAG_CLICK);
                                    mBundle.putString("web_url", item.getTagUrl());
                                    mBundle.putString("web_title", item.getName());
                                    mBundle.putBoolean("is_tag_page", true);
                                    mainFragment.getArguments().putString("key_custom_identifier", "\u5206\u7c7b");
                                    mainFragment.isKeyedPage = true;
                                    mainFragment.subPageOverride = 1000;
                                    mainFragment.startFragment(KGImmersionWebFragment.class, mBundle);
                                } else {
                                    mBundle.putInt("pid", item.getId());
                                    mBundle.putString("name", item.getName());
                                    mainFragment.getArguments().putString("key_custom_identifier", "\u5206\u7c7b");
                                    mainFragment.isKeyedPage = true;
                                    mainFragment.subPageOverride = 1000;
                                    mainFragment.startFragment(SpecialTagFragment.class, mBundle);
                                }
                                mainFragment.isKeyedPage = false;
                            } else if (item.getTagKind() == 0) {
                                Bundle tagArgs = new Bundle();
                                tagArgs.putString("title_key", item.getName());
                                tagArgs.putInt("current_tag_id", item.getId());
                                tagArgs.putString("current_banner_url", item.getBannerUrl());
                                tagArgs.putInt("current_song_tag", item.getSongTag());
                                tagArgs.putInt("current_special_tag", item.getSpecialId());
                                tagArgs.putInt("current_album_tag", item.getAlbumTag());
                                mainFragment.getArguments().putString("key_custom_identifier", "\u5206\u7c7b");
                                mainFragment.isKeyedPage = true;
                                mainFragment.subPageOverride = 1000;
                                mainFragment.startFragment(TagDetailFragment.class, tagArgs);
                                mainFragment.isKeyedPage = false;
                            }
                            break;
                        case 4:
                            // Singer row: opens the singer page with id and name. isDetailShown is
                            // set only around the page start and the record call.
                            reportEasyTrace(EasyTraceIds.SEARCH_RELATIVE_SINGER_CLICK);
                            final SingerInfo singerInfo = new SingerInfo();
                            singerInfo.id = item.getId();
                            singerInfo.mvCount = item.getMvCount();
                            singerInfo.name = item.getName();
                            singerInfo.songCount = item.getCount();
                            singerInfo.albumCount = item.getAlbumCount();
                            singerInfo.imgUrl = item.getImageUrl();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("singer_search", item.getName());
                            mBundle.putInt("singer_id_search", item.getId());
                            mBundle.putString("title_key", item.getName());
                            mBundle.putString("apm_from_page_source", "search");
                            mBundle.putInt("title_type_key", 2);
                            mBundle.putInt("activity_index_key", 36);
                            mBundle.putBoolean("statis_from_search_key", true);
                            mainFragment.getArguments().putString("key_custom_identifier", "\u6b4c\u624b");
                            mainFragment.isDetailShown = true;
                            ViperUtils.setPlayPath("/\u641c\u7d22/\u6b4c\u624b\u9875");
                            mainFragment.startFragment(SingerDetailFragment.class, mBundle);
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, singerInfo.name, 0, 1);
                            }
                            mainFragment.isDetailShown = false;
                            reportClick("\u63a8\u8350\u4f4d", "\u63a8\u8350\u4f4d:0", "\u6b4c\u624b:" + item.getId(), false);
                            break;
                        case 5:
                            // Album row: opens the album page with album and singer data after
                            // setting the play path.
                            Bundle albumArgs = new Bundle();
                            albumArgs.putInt("albumid", item.getAlbumId());
                            albumArgs.putString("singer", item.getSingerName());
                            albumArgs.putString("mTitle", item.getAlbumName());
                            albumArgs.putString("mTitleClass", item.getAlbumName());
                            albumArgs.putInt("singerid", item.getSingerId());
                            albumArgs.putString("imageurl", item.getImageUrl());
                            ViperUtils.setPlayPath("/\u641c\u7d22/\u4e13\u8f91/" + item.getAlbumName());
                            mainFragment.startFragment(AlbumDetailFragment.class, albumArgs);
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, item.getAlbumName(), 0, 1);
                            }
                            break;
                        case 6:
                            if (mainFragment.currentTab == 0) {
                                mainFragment.recordSearchAction(7, item.getTitle(), 0, 1);
                            }
                            // When the tapped channel is the one already playing (same fm type and
                            // fm id), the tap only toggles pause and resume. No login, network or
                            // new request is needed.
                            if (PlaybackServiceUtil.isRadioPlaying()) {
                                Channel playingChannel = PlaybackServiceUtil.getChannel();
                                if (playingChannel != null &&
                                        playingChannel.getFmType() == item.getChannel().getFmType()
                                        && playingChannel.getFmId() == item.getChannel().getFmId()) {
                                    if (PlaybackServiceUtil.isPlaying()) {
                                        PlaybackServiceUtil.pause();
                                    } else {
                                        PlaybackServiceUtil.play();
                                    }
                                    break;
                                }
                            }
                            // The login and network checks return from onClick; nothing follows
                            // the switch, so this ends the tap the same way a break does.
                            if (!LoginManager.isOnline()) {
                                DisplayUtils.showOfflineDialog(fragment.getActivity());
                                return;
                            }
                            if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
                                KGApplication.showMsg(mainFragment.getContext().getString(R.string.no_network));
                                return;
                            }
                            // When DisplayUtils.isMobileNetwork reports true, playback waits for the user to confirm in
                            // the dialog. requestRadio runs only from the confirm click.
                            if (DisplayUtils.isMobileNetwork(fragment.getContext())) {
                                DisplayUtils.showMobileWarning(fragment.getContext(), "\u7ee7\u7eed\u64ad\u653e", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestRadio(item.getChannel());
                                    }
                                });
                                break;
                            }
                            requestRadio(item.getChannel());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // The show trace goes out once per applied reply, with the keyword and the item types the
        // server listed, including types skipped above.
        BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getApplicationContext(),
                EasyTraceIds.SEARCH_RELATIVE_INFO_SHOW).setSvar1(keyword).setSvar2(result.getItemTypes()));
    }

    /**
     * Loads the album art on the io scheduler and hands it to the fragment on the main thread.
     * Only API 21 and up, a non-null config and configs that SearchCacheHelper.shouldUpdate passes
     * get through the filter.
     */
    private void loadImage(final SearchH5Dao.SearchH5Entry albumConfig, final String keyword) {
        imageSubscription = Observable
                .just(albumConfig)
                .observeOn(Schedulers.io())
                .filter(new Func1<SearchH5Dao.SearchH5Entry, Boolean>() {
                    @Override
                    public Boolean call(SearchH5Dao.SearchH5Entry albumConfig) {
                        return Build.VERSION.SDK_INT > 20
                                && albumConfig != null
                                && com.zaltatro.android.netmusic.search.util.SearchCacheHelper.shouldUpdate(albumConfig);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchH5Dao.SearchH5Entry>() {
                    @Override
                    public void call(SearchH5Dao.SearchH5Entry config) {
                        mainFragment.ensureWebView();
                        mainFragment.getWebViewPresenter().loadWebParams(config, keyword);
                    }
                });
    }

    /**
     * Parses the channel's online-user string; an empty one gives 0. Text that is not a number
     * makes Integer.valueOf throw NumberFormatException, which nothing here catches.
     */
    private int parseChannelCount(Channel channel) {
        return !TextUtils.isEmpty(channel.getOnlineUser()) ? Integer.valueOf(channel.getOnlineUser()) : 0;
    }

    /**
     * Counts from 0 to 9999 are shown as digits. Larger counts are divided by 10000, cut to one
     * decimal without rounding and followed by the unit suffix. Example: 123456 gives 12.3456 and
     * shows '12.3'; 10000 shows '1', since '#.#' drops a zero decimal.
     */
    private String formatAudience(int audience) {
        String count = "";
        if (DebugLog.isDebug) {
            DebugLog.log("channelAudience", audience + "");
        }

        if (audience >= 0 && audience < 10000) {
            count = String.valueOf(audience);
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            count = df.format(audience / 10000.0) + "\u4e07";
        }

        if (DebugLog.isDebug) {
            DebugLog.log("channelAudience", count + "");
        }
        return count;
    }

    /**
     * A null channel is ignored. Without network permission the code shows message 1010 and
     * returns. Otherwise the radio manager is primed with the fm name and asked for the channel's songs.
     * Its callback, set in b(), starts playback.
     */
    private void requestRadio(Channel channel) {
        if (channel == null) {
            return;
        }
        if (!com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden()) {
            com.zaltatro.common.network.ipcheck.IpCheckHelper.showForbiddenTip(1010);
            return;
        }
        // The order of setRadioKey() before playByType() matters: the manager is configured before the request that
        // uses it.
        radioManager.setRadioKey(channel.getFmName());
        radioManager.playByType(null, channel.getFmId(), channel.getFmType(), 5);
    }

    /**
     * Sends a PlaySongTrace for a related-row click, only when a correction source and a category
     * keyword are both set. The active slot is 7 for the first action after a search and 0
     * afterwards, and isSearchActive is set after sending.
     */
    private void reportEasyTrace(com.zaltatro.framework.statistics.easytrace.EasyTraceIds event) {
        if (!TextUtils.isEmpty(mainFragment.mExtraTag) && !TextUtils.isEmpty(getCategoryKeyword())) {
            String source = mainFragment.mExtraTag;
            // A source carrying the hint-correction prefix (the one written by the non-forced
            // branch of fillCorrection) is reported as that prefix plus the corrected word instead of
            // the stored source.
            String name = mainFragment.mExtraTag.contains("\u63d0\u793a\u7ea0-") ? "\u63d0\u793a\u7ea0-" + correctedWord : source;
            PlaySongTrace trace = new PlaySongTrace(mainFragment.getContext(), event, name, 0, mainFragment.mExtraCount,
                    mainFragment.isSearchActive ? 0 : 7, mainFragment.searchEventType, getCategoryKeyword(), ResourceTask.playCountLimit, ResourceTask.lyricMatchClicked);
            BackgroundServiceUtil.trackTask(trace.setSource("/\u641c\u7d22/" + mainFragment.prevKeyword));
            mainFragment.isSearchActive = true;
        }
    }

    /**
     * Begins the APM measurement keyed '41036', which reportApm fills and finishes.
     */
    private void reportSearchStart() {
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().begin("41036");
    }

    /**
     * Fills in the APM measurement started by reportSearchStart. Every branch that records a state
     * also ends it with b(). Status 0 counts as a failure with the server's error details. Status
     * 1 with items counts as success and records the first item's tab. Status 1 with no items is
     * recorded as a failure. Replies that failed to parse or to arrive are failures whatever their status.
     */
    private void reportApm(com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult result) {
        // A null result returns without finishing the measurement; so does a reply that parsed and
        // arrived but has a status other than 0 or 1.
        if (result == null) {
            return;
        }
        if (!result.isParseFailed() && !result.isNetError()) {
            if (result.getStatus() == 0) {
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "state", String.valueOf(0));
                if (result.getNetRecord() != null) {
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "te", result.getNetRecord().getCode());
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "position", String.valueOf(result.getNetRecord().getRetryCount()));
                }
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "fs", String.valueOf(result.getErrorCode()));
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish("41036");
            } else if (result.getStatus() == 1) {
                if (result.getItems() != null && result.getItems().size() > 0) {
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "state", String.valueOf(1));
                    com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem first = (com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem) result.getItems().get(0);
                    if (first != null) {
                        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "tab", String.valueOf(getApmTab(first)));
                    }
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish("41036");
                } else {
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "state", String.valueOf(0));
                    if (result.getNetRecord() != null) {
                        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "te", "E5");
                        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "position", String.valueOf(1));
                        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "fs", "100008");
                    }
                    com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish("41036");
                }
            }
        } else {
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "state", String.valueOf(0));
            if (result.getNetRecord() != null) {
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "te", result.getNetRecord().getCode());
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "position", String.valueOf(result.getNetRecord().getRetryCount()));
                com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().addBusinessParam("41036", "fs", result.getNetRecord().getDetail());
            }
            com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish("41036");
        }
    }

    /**
     * Maps a related item type to the APM tab code: 1 to 4, 2 to 11, 3 to 3, 4 to 1, 5 to 5; types
     * 6, 7 and unknown types give 0.
     */
    private int getApmTab(com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem item) {
        switch (item.getType()) {
            case 1:
                return 4;
            case 2:
                return 11;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Turns null into an empty string so equals can be called on the result.
     */
    private String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Created on first use by getPlayHelper.
     */
    private com.zaltatro.android.netmusic.search.util.SearchPlayHelper playHelper;
    private SearchResultAdapter.ActionCallback playHelperListener = new SearchResultAdapter.ActionCallback() {
    };

    /**
     * Turns on the fragment's Rx lifecycle delegate on every call, then creates the helper once
     * and returns the same one afterwards.
     */
    private com.zaltatro.android.netmusic.search.util.SearchPlayHelper getPlayHelper() {
        fragment.enableRxLifeDelegate();
        if (playHelper == null) {
            playHelper = new com.zaltatro.android.netmusic.search.util.SearchPlayHelper(fragment);
        }
        return playHelper;
    }

    /**
     * Created lazily, so the map is allocated only once a keyword needs it.
     */
    public Map<String, SearchCacheInfo> getSearchCache() {
        if (searchCache == null) {
            searchCache = new HashMap<String, SearchCacheInfo>();
        }

        return searchCache;
    }

    /**
     * Matches two sides per keyword: the first page being shown (loading true) and an album config
     * arriving (loading false). The first side stores an entry; the second calls loadImage and
     * removes it. Example: the list shows first and stores a loaded entry; when a non-null config
     * arrives later, loadImage runs with it and the key is dropped. If the config comes first it
     * is cached, and the later loading call runs loadImage with the cached config.
     */
    private void handleCache(String key, final SearchH5Dao.SearchH5Entry albumConfig, boolean loading) {
        if (getSearchCache().containsKey(key)) {
            SearchCacheInfo cache = getSearchCache().get(key);
            if (loading) {
                loadImage(cache.getEntry(), key);
                getSearchCache().remove(key);
            } else if (albumConfig != null) {
                if (cache.isLoaded()) {
                    loadImage(albumConfig, key);
                    getSearchCache().remove(key);
                }
            }
        } else {
            if (loading) {
                SearchCacheInfo cache = new SearchCacheInfo();
                cache.setLoaded(true);
                getSearchCache().put(key, cache);
            } else {
                SearchCacheInfo cache = new SearchCacheInfo();
                cache.setEntry(albumConfig);
                cache.setCached(true);
                getSearchCache().put(key, cache);
            }
        }
    }

    /**
     * Nothing is recorded while the record's click type is 1. The first-click fields keep the first
     * click values once isClicked() is true. setStatDetail(con) is called even when con is null.
     */
    private void reportClick(String a, String b, String c, boolean song) {
        com.zaltatro.common.statistics.entity.StatDetail con = fragment.getStatDetail();
        if (con != null) {
            if (con.getClickType() != 1) {
                con.setSongClick(song);
                con.setClickName(a);
                con.setClickArea(b);
                con.setClickContent(c);
                if (!con.isClicked()) {
                    con.setFirstClickName(a);
                    con.setFirstClickArea(b);
                    con.setFirstClickContent(c);
                }
                con.setClicked(true);
            }
        }

        fragment.setStatDetail(con);
    }

    /**
     * Multi-select hides the feedback banner, the related banner and the play-all bar, and puts
     * the playing-bar footer at the list end.
     */
    public void onEnterEditMode() {
        editMode = true;
        hideFeedback();
        addPlayingBarFooter();
        bannerLayout.setVisibility(View.GONE);
        playAllBar.setVisibility(View.GONE);
    }

    /**
     * Leaving multi-select brings back the feedback banner unless it was closed, the play-all bar,
     * and the related banner when the full list is shown and the last related reply had rows.
     */
    public void onExitEditMode() {
        editMode = false;
        refreshFeedback();
        addPlayingBarFooter();
        playAllBar.setVisibility(View.VISIBLE);
        if (hasRelatedInfo && tabPage == 0) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the banner only from GONE; an INVISIBLE banner stays as it is.
     */
    protected void refreshFeedback() {
        if (SearchMainFragment.feedbackClosed) {
            return;
        }
        if (feedbackLayout != null && feedbackLayout.getVisibility() == View.GONE) {
            feedbackLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the banner only when it is VISIBLE.
     */
    protected void hideFeedback() {
        if (feedbackLayout != null && feedbackLayout.getVisibility() == View.VISIBLE) {
            feedbackLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createTabView() {
        return resultContentView;
    }

    /**
     * The base class receives the adapter built in initSearchBar, so this is null before that
     * runs.
     */
    @Override
    protected AbstractKGAdapter createAdapter() {
        return getSongAdapter();
    }

    /**
     * Entry point for each song request. page is the last loaded page, with 0 meaning a fresh
     * search. An empty keyword does nothing, not even setLoadingMore(false).
     */
    private <T> void requestSongs(int requestId, String keyword, String tabWord, int tab, int page, T params) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A page-0 request starts a new search: the playable-song list is emptied and lastResult
        // points at the blank result.
        if (page == 0) {
            songList.clear();
            lastResult = emptyResult;
        }
        // pageCount counts tab-0 requests; onSearchFailed takes one back for a failed tab-0 load,
        // and loadSongs sends the tab KPI while it equals 1.
        if (tab == 0) {
            pageCount++;
        }
        int nextPage = page + 1;
        // Only a first page checks network and login here; load-more pages come through
        // onLoadMore, which checks them itself. Example: page 0 while offline gives nextPage 1 and
        // the retry view instead of a request.
        if (nextPage == 1 && (!DisplayUtils.isNetworkAvailable(mainFragment.getContext()) || !LoginManager.isOnline())) {
            // The retry view and a failed APM report with net record codes E6 and 30002 are posted
            // to the UI thread; no request is made.
            mainFragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    reportKeyword("41008");
                    setFeedbackVisible(false);
                    showRefreshView();
                    SearchResult response = new SearchResult();
                    response.setSuccess(false);
                    response.setNetRecord(new com.zaltatro.common.apm.auto.net.NetTaskInfo("E6", "30002"));
                    reportSearchEx("41008", response, false);
                }
            });
            // With SearchInfo params the search trace is still sent, with result count -1 and stat
            // text 'null'.
            if (params instanceof SearchInfo) {
                SearchInfo param = (SearchInfo) params;
                param.setResultCount("-1");
                fragment.getStatDetail().setResultText("null");
                reportSearchResult(param);
            }
        } else {
            loadSongs(requestId, keyword, tabWord, tab, nextPage, params);
        }
        // loadSongs makes the network call on this thread, so the loading-more flag is cleared
        // only after the reply has been handled.
        setLoadingMore(false);
    }

    /**
     * Walks a copy of the list, so rows removed from the adapter list during the loop do not shift
     * the indexes. Null wrappers are skipped.
     */
    private ArrayList<KGSong> toSongs(ArrayList<PlayerState> items) {
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        ArrayList<PlayerState> copy = new ArrayList<PlayerState>(items);
        if (copy.size() > 0) {
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i) != null) {
                    songs.add(copy.get(i).getCurrentSong());
                }
            }
        }
        return songs;
    }

    /**
     * Runs the song search for one page on the calling thread, decides whether the reply is still
     * the newest, then updates the list, statistics and traces.
     */
    private <T> void loadSongs(int requestId, String keyword, String tabWord, int tab, int page, T params) {
        reportKeyword("41008");
        TraceTypes trace = new TraceTypes();
        // The trace count starts as searchMode and is replaced by the total only on success.
        // Example: a failed load-more (searchMode 0) leaves it 0, so the method returns before the
        // network-time trace; a failed retry (searchMode 1) still sends it.
        trace.setCount(mainFragment.searchMode);
        // The static ResourceTask and y flags carry state about the current search into the click
        // and play traces.
        // They are reset before each network load so values from an earlier search do not leak in.
        ResourceTask.playCountLimit = 0;
        ResourceTask.lyricMatchSinceLoad = false;
        ResourceTask.lyricMatchClicked = false;
        // keepOriginal is passed negated, and the tab keyword and tab index go along with the page
        // number.
        SearchResult result = new com.zaltatro.framework.netmusic.search.SongSearch(mainFragment.getContext()).search(keyword, page, mainFragment.getSourcePath() + "/\u5355\u66f2",
                !mainFragment.keepOriginal, false, true, tabWord, tab);
        // The keepOriginal flag on mainFragment is used by one request only. It is cleared right after it is
        // passed to the search call.
        mainFragment.keepOriginal = false;
        int latest;
        // completedCounter holds the id of the newest request and is read under its own lock. A
        // reply with another id is stale: fillSearchParams still runs with isLatest false, so the
        // params change and the search trace is sent but fragment state is left alone, and the
        // method then returns.
        synchronized (completedCounter) {
            latest = completedCounter;
        }
        boolean isLatest = requestId == latest;
        fillSearchParams(keyword, tab, page, params, result, isLatest);
        DebugLog.log("devsearch_test", "\u5f53\u524d\u7684:" + requestId + " \u6700\u65b0\u7684:" + latest + " pos:" + tab);
        if (!isLatest) {
            synchronized (pendingLock) {
                pendingUpdate = true;
            }
            return;
        }
        lastResult = result;
        // The pending flag is passed to reportSearchEx() and then cleared. The first current reply after one or
        // more stale ones reports true exactly once.
        synchronized (pendingLock) {
            reportSearchEx("41008", result, pendingUpdate.booleanValue());
            pendingUpdate = false;
        }
        if (result.isSuccess()) {
            // The category list is taken only from the first page of the full list.
            if (page == 1 && tab == 0) {
                relativeHelper.setInfos(result.getTabInfos());
            }
            // Pages hold 20 rows: once the total is at most page × 20 this category is marked
            // done, which isEndOfData reports. Example: total 45 leaves page 2 (40) open and
            // closes at page 3 (60).
            if (result.getTotal() <= page * 20) {
                relativeHelper.setPending(tab, true);
            }
            trace.setCover(true);
            trace.setCount(result.getTotal());
            ArrayList<PlayerState> items = result.getSongStates();
            // songList keeps only items whose song has getDownloadable() == 1, across all pages since the last
            // page-0 reset. applySongs checks it to tell "no playable hits" apart from "no hits at
            // all".
            for (PlayerState item : items) {
                if (item.getCurrentSong().getDownloadable() == 1) {
                    songList.add(item);
                }
            }
            // The validity report and the firstNetSearchUse / firstResultPlay flags are set only for the first page, so
            // later pages of the same search do not count again.
            if (page == 1) {
                SearchValidity validity = new SearchValidity();
                validity.setHasResult(true);
                validity.setInputType(mainFragment.searchMode);
                validity.setKeyword(mainFragment.currentQuery);
                BackgroundServiceUtil.reportSearchValidity(validity);
                ResourceTask.firstNetSearchUse = true;
                // The new-song trace is sent at most once per first page, for the first playable
                // new song found.
                for (PlayerState item : items) {
                    if (item.getCurrentSong().getDownloadable() == 1 && item.getCurrentSong().getIsNew() == 1) {
                        BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(),
                                EasyTraceIds.SEARCH_NEW_SONG_SHOWN));
                        break;
                    }
                }
                ResourceTask.firstResultPlay = false;
                // firstResultPlay is cleared first and then set only if some getDownloadable() == 1 song on this page has
                // result type 2. This loop sends at most one lq trace and at most one ls trace per
                // search.
                for (PlayerState item : items) {
                    if (item.getCurrentSong().getDownloadable() == 1 && item.getCurrentSong().getResultType() == 2) {
                        ResourceTask.firstResultPlay = true;
                        BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGApplication.getContext(),
                                EasyTraceIds.SEARCH_RESULT_TYPE2_SHOWN));
                        break;
                    }
                }
            }
            // While mainFragment.isSearchCleared is set, the result is recorded and traced but not posted to the
            // list.
            if (!mainFragment.isSearchCleared) {
                postSongs(requestId, page, tabWord, tab, result);
            }
            if (DebugLog.isDebug) {
                DebugLog.log("mTotalCount", "mTotalCount:" + totalCount);
            }
        } else {
            if (!mainFragment.isSearchCleared) {
                onSearchFailed(page, tabWord, tab);
            }
            trace.setCover(false);
            mainFragment.getSearchValidity().setResultCount(0);
            fragment.getStatDetail().setResultText("0");
        }
        // Each current reply, successful or not, bumps the search count and sends the daily and
        // active KPIs.
        AbsBaseActivity context = mainFragment.getContext();
        com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().incrementSearchNum();
        // pageCount 1 marks the first tab-0 load of this search, so the tab KPI goes out once per
        // search unless setPageCount changes the count.
        if (pageCount == 1) {
            StatisticsDispatcher.dispatch(new SearchTabKpiTask(context, "1"));
        }
        com.zaltatro.framework.statistics.session.SessionTracker.update();
        StatisticsDispatcher.dispatch(new DayUseTask2(context));
        StatisticsDispatcher.dispatch(new com.zaltatro.framework.statistics.kpi.ActiveTask(context));
        StatisticsDispatcher.dispatch(new com.zaltatro.framework.statistics.kpi.DeepActiveTask(context));
        resultTime = result.getRequestTime();
        trace.setName(mainFragment.currentQuery);
        // The trace counts as finished when the reply had at least one song.
        trace.setFinished(toSongs(result.getSongStates()).size() > 0);
        trace.setTimestamp(resultTime);
        trace.setSource(TraceTypes.songType);
        // When the trace's count is 0, the method stops here. The second setTimestamp, the
        // first-page trace and the WIFI trace are all skipped.
        if (trace.getCount() == 0) {
            return;
        }
        trace.setTimestamp(resultTime);
        // The search trace is sent only for the first page of the full list.
        if (tab == 0 && page == 1) {
            sendTraceEvent(trace);
        }
        // The network-time trace carries the network type name, the request time, and 1 or 0 for
        // success.
        com.zaltatro.common.statistics.easytrace.task.ItemTask wifiTrace = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                EasyTraceIds.SEARCH_NETWORK_TIME);
        wifiTrace.setSvar1(NetworkUtils.getNetworkTypeName(fragment.getContext()));
        wifiTrace.setSvar2(String.valueOf(resultTime));
        wifiTrace.setFs(result.isSuccess() ? "1" : "0");
        wifiTrace.setFt("\u641c\u7d22-WIFI");
        sendItemTask(wifiTrace);
    }

    /**
     * After a page is shown, rescans its songs against the local library on io and writes the
     * rescanned wrappers into the helper's cached page list for this tab. If that cached list
     * changed size in the meantime, the whole step runs again.
     */
    private void refreshLocalState(final int tab, final int page, final String keyword, final SearchResult result) {
        scanSubscription = Observable.just(result).observeOn(Schedulers.io()).filter(new Func1<SearchResult, Boolean>() {
            @Override
            public Boolean call(SearchResult data) {
                return data != null && data.isSuccess() && data.getSongStates() != null && data.getSongStates().size() > 0;
            }
        }).map(new Func1<SearchResult, List<PlayerState>>() {
            @Override
            public List<PlayerState> call(SearchResult data) {
                ArrayList<PlayerState> items = data.getSongStates();
                int newIndex = 0;
                ScanUtil.addPlayerSongs(items, false);
                for (int i = 0; i < data.getSongStates().size(); i++) {
                    ScanUtil.addSongsToList(data.getSongStates().get(i).getSongs(), false);
                }
                // Without a cached page list for the tab the step yields null, and the main-thread
                // part changes nothing.
                List<PlayerState> cached = relativeHelper.getPageList(tab);
                if (cached == null) {
                    return null;
                }
                int size = cached.size();
                // The reply's rows are taken as the tail of the cached list. Example: 40 cached
                // rows and 20 in the reply give index 20, and rows 20 to 39 are replaced where
                // equals() matches. For a first page the index is 0, and the index > 0 test skips
                // the copy.
                int index = size - data.getSongStates().size();
                if (size > 0 && index > 0 && size > index) {
                    for (; index < size && newIndex < data.getSongStates().size(); index++, newIndex++) {
                        if (cached.get(index).equals(data.getSongStates().get(newIndex))) {
                            cached.set(index, data.getSongStates().get(newIndex));
                        }
                    }
                }
                return cached;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PlayerState>>() {
            @Override
            public void call(List<PlayerState> list) {
                if (relativeHelper.getPageList(tab) != null) {
                    List<PlayerState> cached = new ArrayList<PlayerState>(relativeHelper.getPageList(tab));
                    // A cached list whose size no longer matches means rows were added or removed
                    // during the scan, so the step runs again from the same result.
                    if (list != null && cached.size() != list.size()) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("devsearch", "result no true");
                        }
                        refreshLocalState(tab, page, keyword, result);
                        return;
                    }
                }
                if (list != null && list.size() > 0) {
                    // The adapter is refilled only if this tab is still selected; the helper
                    // stores the list either way.
                    if (tab == tabPage) {
                        getSongAdapter().clearData();
                        getSongAdapter().addData(list);
                        getSongAdapter().notifyDataSetChanged();
                    }
                    relativeHelper.setPageData(tab, page, 1, list, keyword, true);
                }
            }
        }, new Action1<Throwable>() {
            // Errors are dropped, so a failed scan leaves the list as it was.
            @Override
            public void call(Throwable e) {
            }
        });
    }

    /**
     * Base-handler message 2: past the flag and keyword checks, looks up a live room for the
     * keyword and schedules itself again 30 seconds later, so the lookup repeats while the page
     * stays up.
     */
    @Override
    public void onHandlerMessage(String keyword) {
        if (liveBubbleDisabled) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The live bubble is looked up only while the search page is resumed and visible.
        if (mainFragment.isFragmentResumed && mainFragment.isPageVisible) {
            FanxingSearchHelper.FanxingResult entry = new FanxingSearchHelper().searchFanxing(keyword);
            this.bubbleKeyword = keyword;
            showLiveEntry(entry);
        }
        super.handler.removeMessages(2);
        super.handler.sendMessageDelayed(super.handler.obtainMessage(2, keyword), 30000L);
    }

    /**
     * Debounces typing: each new word cancels the pending message 2 and schedules one 500 ms
     * later, so only a pause in typing starts a lookup. An empty word leaves the pending message
     * in place.
     */
    @Override
    public void onSearchWordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        super.handler.removeMessages(2);
        super.handler.sendMessageDelayed(super.handler.obtainMessage(2, keyword), 500L);
    }

    /**
     * An entry without a room id clears the no-result click instead of showing the bubble. The bubble
     * click does nothing while a fee purchase is pending (DownloadFeeStatus.isPending()).
     */
    private void showLiveEntry(final FanxingSearchHelper.FanxingResult entry) {
        if (entry != null && !TextUtils.isEmpty(entry.roomId)) {
            BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(),
                    EasyTraceIds.SEARCH_FX_BUBBLE_SHOW));
            com.zaltatro.fanxing.statistics.FanxingStatistics.onEvent("fx_searchshow");
            // Waits for the fragment's first start, then binds the bubble on the UI thread.
            fragment.waitForFragmentFirstStart();
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    SongSearchResult.this.bindFxSong(entry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!com.zaltatro.framework.musicfees.DownloadFeeStatus.isPending()) {
                                mainFragment.enteredLiveRoom = true;
                                fragment.setForegroundVisible(false);
                                BackgroundServiceUtil.trackTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(fragment.getContext(),
                                        EasyTraceIds.SEARCH_FX_BUBBLE_CLICK));
                                com.zaltatro.fanxing.statistics.FanxingStatistics.onEvent("fx_searchclick");
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("flag_new_instance", true);
                                bundle.putString("source", "fx_click_ting_search_bubble");
                                fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                                Source source = Source.TING_SEARCH;
                                source.setP1(bubbleKeyword);
                                // The room is entered as a PC room when from is 1 and as a mobile
                                // room otherwise.
                                final com.zaltatro.fanxing.enterproxy.EnterParams.RoomParams enterParams = new com.zaltatro.fanxing.enterproxy.EnterParams.RoomParams()
                                        .setRoomId(entry.roomId).setKugouId(entry.kugouId).setLiveStatus(entry.from == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(source);
                                // The media module loads asynchronously; errors go to
                                // SimpleErrorAction1.
                                com.zaltatro.fanxing.media.wrapper.MediaModuleLoader.getMediaModuleAsync().subscribe(new Action1<IFanxingMediaModule>() {
                                    @Override
                                    public void call(IFanxingMediaModule module) {
                                        module.enterLiveRoom(fragment.getContext(), enterParams);
                                    }
                                }, new SimpleErrorAction1());
                            }
                        }
                    });
                }
            });
        } else {
            fragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    clearNoResultClick();
                }
            });
        }
    }

    /**
     * Synchronized on this object; it only logs and posts applySongs to the UI thread.
     */
    private synchronized void postSongs(final int requestId, final int page, final String keyword,
            final int tab, final SearchResult result) {
        if (DebugLog.isDebug) {
            DebugLog.e("search", "\u7f51\u7edc\u641c\u7d22\u6b4c\u66f2\u6210\u529f");
        }
        mainFragment.runOnUITread(new Runnable() {

            @Override
            public void run() {
                applySongs(requestId, page, keyword, tab, result);
            }
        });
    }

    /**
     * Applies one page on the UI thread. A reply for a category other than the selected one is
     * dropped, and the helper's page data is updated before the adapter.
     */
    private synchronized void applySongs(int requestId, final int page, final String keyword,
            final int tab, final SearchResult result) {
        if (result == null)
            return;

        DebugLog.log("test_devsearch", "cur tabPage is " + tab + "now tabpage is " + tabPage);

        if (tab != tabPage)
            return;

        // The total becomes mExtraCount, which the click and menu traces need above 0, and the
        // validity record's result count.
        totalCount = result.getTotal();
        mainFragment.mExtraCount = totalCount;
        mainFragment.getSearchValidity().setResultCount(totalCount);

        // Old footers go first; each branch below adds at most one new footer.
        removeFooters();

        // Only tab 0 refreshes the category list and adds the total to the record's result text.
        // An empty text is started with "0,".
        if (tab == 0) {
            applyCategories(result.getTabInfos());
            com.zaltatro.common.statistics.entity.StatDetail con = fragment.getStatDetail();
            if (TextUtils.isEmpty(fragment.getStatDetail().getResultText())) {
                con.setResultText("0," + totalCount);
            } else {
                con.setResultText(fragment.getStatDetail().getResultText() + totalCount);
            }
        }

        // The helper stores this page's rows with status 1 under the category named in the reply.
        relativeHelper.setPageData(tab, page, 1, result.getSongStates(), result.getTab());

        // A first page replaces the adapter's rows; the feedback banner is re-evaluated only when
        // the reply has black-list info.
        if (page == 1) {
            songAdapter.clearData();
            if (result.getBlackInfo() != null) {
                checkFeedback(result.getBlackInfo());
            }
        }

        ArrayList<PlayerState> songs = result.getSongStates();
        if (songs.size() == 0) {
            if (page == 1) {
                // An empty first page shows the no-result view only if it is still the newest
                // request, so an older empty reply cannot hide newer results.
                if (requestId == completedCounter.intValue()) {
                    showNoResultView();
                    if (!TextUtils.isEmpty(keyword)) {
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (tab == 0) {
                                    listView.setSelection(0);
                                }
                            }
                        });
                    }
                }

            } else {
                // An empty later page means the end: the category is marked done and a no-more
                // footer is added.
                if (page > 1) {
                    relativeHelper.setPending(tab, true);
                    netErrorText.setText(R.string.no_more_data);
                    netErrorText.setVisibility(View.GONE);
                    addNetErrorFooter();
                    showResultView();
                }

                if (!mainFragment.getEditModeDelegate().isEditing()) {
                    refreshFeedback();
                }
            }
        } else {
            songAdapter.addData(songs);
            if (page == 1) {
                // The page has rows but none with getDownloadable() == 1 (see loadSongs), so the footer text is
                // set and load-more is hidden.
                if (songList.size() == 0) {
                    netErrorText.setText("\u6ca1\u6709\u641c\u7d22\u5230\u7b26\u5408\u7684\u6b4c\u66f2");
                    netErrorText.setVisibility(View.GONE);
                    addNetErrorFooter();
                } else if (result.getTotal() > 20) {
                    // A first page with more than 20 hits gets the load-more footer, its progress
                    // hidden until onLoadMore shows it.
                    addLoadingFooter();
                    hideFooterProgress();
                }
                totalCount = result.getTotal();
                if (tab == 0) {
                    // Only the full list binds correction info, rebinds the adapter and tells
                    // handleCache that the first page is shown.
                    setCorrectionInfo(result.getCorrectionInfo());
                    bindAdapter(songAdapter);
                    handleCache(mainFragment.currentQuery, (SearchH5Dao.SearchH5Entry) null, true);
                }
            } else if (result.getTotal() > page * 20) {
                // Later pages get load-more while the total exceeds what is loaded, else the
                // playing-bar footer. Example: total 45 on page 2 gives 45 > 40 and load-more;
                // page 3 gives 45 > 60 false and the playing-bar footer.
                addLoadingFooter();
                hideFooterProgress();
            } else {
                addPlayingBarFooter();
            }

            showResultView();

            if (!mainFragment.getEditModeDelegate().isEditing()) {
                refreshFeedback();
            }
        }
        getSongAdapter().notifyDataSetChanged();

        // A first page on a filtered tab restores the helper's scroll position, which tab 0 skips.
        if (page == 1 && tab != 0) {
            relativeHelper.restoreScrollPosition();
        }

        if (DebugLog.isDebug) {
            DebugLog.log("devrelative", "songItem finish");
        }
        if (result.isSuccess()) {
            mainFragment.getSearchValidity().setHasResult(true);
        }

        // The local rescan is posted to the list view, so it starts after this redraw has been
        // queued.
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshLocalState(tab, page, keyword, result);
            }
        });
        // The adapter receives the query and search mode after its rows are set.
        songAdapter.setKeyword(mainFragment.currentQuery);
        songAdapter.setPageType(mainFragment.searchMode);

        mainFragment.showSearchResultView();
    }

    /**
     * Accepts the reply's categories only when the first one carries the label tabKeyword starts
     * with, no name is empty, and after the first zero-count category every later one is zero too.
     * Example: counts [50, 30, 0, 0] pass; [50, 0, 10] fail and the title icon is hidden.
     */
    private void applyCategories(ArrayList<TabInfo> categories) {
        if (categories == null || categories.size() <= 0
                || !"\u5168\u90e8".equals(categories.get(0).name)) {
            mainFragment.hideTitleIcon();
            hasCategories = false;
            return;
        }

        boolean valid = true;
        for (int i = 0; i < categories.size(); i++) {
            TabInfo item = categories.get(i);
            if (TextUtils.isEmpty(item.name)) {
                valid = false;
                break;
            } else if (item.count == 0) {
                for (int j = i; j < categories.size(); j++) {
                    if (categories.get(j).count != 0) {
                        valid = false;
                        break;
                    }
                }

                if (!valid) {
                    break;
                }
            }
        }

        if (!valid) {
            mainFragment.hideTitleIcon();
            hasCategories = false;
            return;
        }

        categoryAdapter.setData(categories);
        categoryAdapter.notifyDataSetChanged();
        resizeCategoryList(categories.size());
        mainFragment.showTitleIcon();
        hasCategories = true;
    }

    /**
     * Rows are 45 dp high and the list shows at most six. Example: 4 categories give 180 dp, 9
     * give 270 dp. The background layout takes the same height.
     */
    private void resizeCategoryList(int catgoryCount) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) categoryListView
                .getLayoutParams();
        int itemHeight = DeviceUtils.dpToPx(mainFragment.getContext(), 45.0F);
        int maxHeight = itemHeight * 6;
        int curHeight = (int) (itemHeight * catgoryCount);
        if (curHeight > maxHeight) {
            params.height = maxHeight;
        } else {
            params.height = curHeight;
        }
        categoryBgLayout.getLayoutParams().height = params.height;
    }

    /**
     * Fills the search trace params from the first page of the full list only, and only for
     * SearchInfo params; loading says whether the reply is still the newest.
     */
    private <T> void fillSearchParams(String keyword, int tab, int page, T params,
            SearchResult result, boolean loading) {
        if (page != 1 || tab != 0) {
            return;
        }
        if (!(params instanceof SearchInfo)) {
            return;
        }

        SearchInfo param = (SearchInfo) params;
        if (result.isSuccess()) {
            param.setExtraValue(result.getAllowErr());
            param.setFilterText(buildFilterText(result));
            // When isIpForbidden() returns true the real total is stored; otherwise '-2' goes into
            // both the params and the stat text.
            param.setResultCount(com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden() ? String.valueOf(result.getTotal())
                    : "-2");
            if (!com.zaltatro.common.network.ipcheck.IpCheckHelper.isIpForbidden()) {
                fragment.getStatDetail().setResultText("-2");
            }
            fillCorrection(result.getCorrectionInfo(), param, keyword, loading);
        } else {
            param.setExtraValue("");
            param.setFilterText("");
            fillCorrection(null, param, keyword, loading);
        }
    }

    /**
     * Works out which keyword and source label the search trace reports. loading gates every write
     * to the fragment and searchRequest; the params change and the report is sent either way.
     */
    private void fillCorrection(CorrectionInfo correction,
            SearchInfo param, String keyword, boolean loading) {
        // A search started from MV becomes event type 6 and loses the flag, so only the first
        // reply sees it.
        if (param.isOtherSearch()) {
            if (loading) {
                fragment.searchEventType = 6;
                mainFragment.keyEventType = 6;
                fragment.tipEventType = 6;
                fragment.fromMv = false;
            }
            param.setEventType(6);
            param.setTipEventType(6);
            param.setOtherSearch(false);
        }

        // No correction: count -1 and an empty source, and the report goes out without a tag path.
        if (correction == null) {
            if (loading) {
                fragment.mExtraTag = "";
                fragment.correctionKind = 0;
                fragment.prevKeyword = param.getKeyword();
                fragment.currentKeyword = keyword;
            }
            param.setResultCount("-1");
            param.setExtraTag("");
            fragment.getStatDetail().setResultText("-1");
            reportSearchResult(param);
            return;
        }

        // A corrected word kept from an earlier search is used once. Its flag b is cleared on the
        // param and on searchRequest (hasResult), so the next search goes back to normal correction handling.
        if (!TextUtils.isEmpty(param.getExtra().keyword) && param.getExtra().hasResult) {
            if (loading) {
                fragment.mExtraTag = param.getExtra().keyword;
                fragment.correctionKind = 2;
                fragment.currentKeyword = keyword;
                fragment.prevKeyword = correction.getKeyword();
                fragment.searchEventType = 7;
                fragment.tipEventType = 7;
                searchRequest.hasResult = false;
            }
            param.setExtraTag(param.getExtra().keyword);
            param.setKeyword(correction.getKeyword());
            param.setEventType(7);
            param.setTipEventType(7);
            param.getExtra().hasResult = false;
        } else if (correction != null) {
            // A correction without hasCorrection changes neither the source nor the word. Only the tag
            // path and the report below run.
            if (correction.isHasCorrection()) {
                // Tag branch: the source gets its fixed prefix plus the typed word, and the
                // reported keyword becomes the correction's keyword. A tag result also sets tip
                // event type 8.
                if (correction.isTag()) {
                    if (loading) {
                        fragment.mExtraTag = "\u6807\u7b7e\u62e6\u622a-" + keyword;
                        fragment.correctionKind = 3;
                        fragment.currentKeyword = keyword;
                        fragment.prevKeyword = correction.getKeyword();
                    }
                    param.setExtraTag("\u6807\u7b7e\u62e6\u622a-" + param.getKeyword());
                    param.setKeyword(correction.getKeyword());
                    if (correction.isTagResult()) {
                        if (loading) {
                            fragment.tipEventType = 8;
                        }
                        param.setTipEventType(8);
                    }
                } else {
                    String correctText = correction.getCorrectionTip();
                    if (!TextUtils.isEmpty(correctText)) {
                        // Forced correction: the reported keyword becomes the corrected word,
                        // which is also stored in searchRequest.keyword and in the params' extra.
                        if (correction.isForceCorrection()) {
                            if (loading) {
                                fragment.mExtraTag = "\u5f3a\u7ea0-" + keyword;
                                fragment.correctionKind = 1;
                                fragment.currentKeyword = keyword;
                                fragment.prevKeyword = correction.getCorrectionTip();
                                searchRequest.keyword = correction.getCorrectionTip();
                            }
                            param.setExtraTag("\u5f3a\u7ea0-" + keyword);
                            param.setKeyword(correction.getCorrectionTip());
                            param.getExtra().keyword = correction.getCorrectionTip();
                        } else {
                            // Hint correction: the typed word stays the keyword and the suggestion
                            // goes into the extra text, which buildTagPath later uses.
                            if (loading) {
                                fragment.mExtraTag = "\u63d0\u793a\u7ea0-" + keyword;
                                fragment.correctionKind = 2;
                                fragment.currentKeyword = keyword;
                                mainFragment.mExtraText = correction.getCorrectionTip();
                                fragment.prevKeyword = keyword;
                                searchRequest.keyword = keyword;
                            }
                            param.setExtraTag("\u63d0\u793a\u7ea0-" + keyword);
                            param.setKeyword(keyword);
                            param.getExtra().keyword = keyword;
                            param.setExtraText(correction.getCorrectionTip());
                        }
                    } else {
                        // An empty correction tip is reported with a fixed no-correction label and
                        // the typed word.
                        if (loading) {
                            fragment.mExtraTag = "\u65e0\u7ea0\u9519";
                            fragment.correctionKind = 0;
                            fragment.prevKeyword = keyword;
                            fragment.currentKeyword = keyword;
                        }
                        param.setExtraTag("\u65e0\u7ea0\u9519");
                        param.setKeyword(keyword);
                    }
                }
            }
        } else {
            if (loading) {
                fragment.mExtraTag = "";
                fragment.correctionKind = 0;
                fragment.prevKeyword = keyword;
                fragment.currentKeyword = keyword;
            }
            param.setExtraTag("");
            param.setKeyword(keyword);
        }

        // The tag path follows the same prefix rule as getSourceName before the report is sent.
        param.setTagPath(buildTagPath(param));
        reportSearchResult(param);
    }

    /**
     * Maps the event type to a trace id: type 3 and unknown types send nothing. Types 8 and 9 use
     * the extra tag as the path, and 9 is reported as type 6.
     */
    private void reportSearchResult(SearchInfo param) {
        if (param == null) {
            return;
        }
        final com.zaltatro.framework.statistics.easytrace.EasyTraceIds event;

        switch (param.getEventType()) {
            case 2:
                event = EasyTraceIds.SEARCH_WORD;
                break;
            case 3:
                event = null;
                break;
            case 4:
                event = EasyTraceIds.SEARCH_WORD;
                break;
            case 5:
                event = EasyTraceIds.SEARCH_WORD;
                break;
            case 6:
                event = EasyTraceIds.SEARCH_WORD;
                break;
            case 7:
                event = EasyTraceIds.SEARCH_WORD;
                break;
            case 8:
                event = EasyTraceIds.SEARCH_WORD;
                param.setTagPath(param.getExtraTag());
                break;
            case 9:
                event = EasyTraceIds.SEARCH_WORD;
                param.setTagPath(param.getExtraTag());
                param.setEventType(6);
                break;
            default:
                event = null;
                break;
        }
        if (event == null) {
            return;
        }
        BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(), event, param.getTagPath(),
                param.getKeyword(), param.getEventType(), param.getResultCount(), param.getExtraValue(), param.getFilterText()));
    }

    /**
     * A hint-correction source is reported as the prefix plus the suggested word in mExtraText, not the
     * typed keyword stored after the prefix.
     */
    private String getSourceName() {
        if (!TextUtils.isEmpty(mainFragment.mExtraTag) && mainFragment.mExtraTag.contains("\u63d0\u793a\u7ea0-")) {
            return "\u63d0\u793a\u7ea0-" + mainFragment.mExtraText;
        }

        return mainFragment.mExtraTag;
    }

    /**
     * The same prefix rule as getSourceName, using the param's own correction word.
     */
    private String buildTagPath(SearchInfo param) {
        if (!TextUtils.isEmpty(param.getExtraTag()) && param.getExtraTag().contains("\u63d0\u793a\u7ea0-")) {
            return "\u63d0\u793a\u7ea0-" + param.getExtraText();
        }

        return param.getExtraTag();
    }

    /**
     * Joins the names of categories with a non-zero count, adding a slash only where the next
     * category also has one. Example: [A 10, B 5, C 0] gives 'A/B'. A one-category list, an empty
     * list or a null result gives the default label tabKeyword starts with.
     */
    private String buildFilterText(SearchResult result) {
        if (result == null) {
            return "\u5168\u90e8";
        }

        ArrayList<TabInfo> list = result.getTabInfos();
        if (list == null || list.size() == 0) {
            return "\u5168\u90e8";
        }
        String ret = "";
        if (list.size() > 1) {
            for (int i = 0; i < list.size(); i++) {
                TabInfo item = list.get(i);
                if (item.count != 0) {
                    ret = ret + item.name;

                    int idx = i + 1;
                    if (idx > list.size() - 1) {
                        idx = list.size() - 1;
                    }

                    if (list.get(idx).count != 0 && i != list.size() - 1) {
                        ret += "/";
                    }
                }
            }
        }

        if (TextUtils.isEmpty(ret)) {
            return "\u5168\u90e8";
        } else {
            return ret;
        }
    }

    /**
     * Handles a failed page. The feedback reset and scroll to top go to the UI thread, and for tab
     * 0 the pageCount increment made by requestSongs is undone.
     */
    private void onSearchFailed(int page, final String keyword, final int tab) {
        if (DebugLog.isDebug) {
            DebugLog.e("search", "\u7f51\u7edc\u641c\u7d22\u5931\u8d25");
        }
        mainFragment.waitForFragmentFirstStart();
        mainFragment.runOnUITread(new Runnable() {
            @Override
            public void run() {
                setFeedbackVisible(false);
                if (!mainFragment.getEditModeDelegate().isEditing()) {
                    refreshFeedback();
                }
                if (!TextUtils.isEmpty(keyword)) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tab == 0) {
                                listView.setSelection(0);
                            }
                        }
                    });
                }
            }
        });
        if (tab == 0) {
            pageCount--;
        }
        int prevPage = page - 1;
        // prevPage 0 means the first page failed and the retry view covers the tab. Example: page
        // 1 fails, prevPage is 0. A failed later page also clears the categories for tab 0 and
        // rolls the helper back to prevPage with status -1.
        if (prevPage == 0) {
            mainFragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    showRefreshView();
                    mainFragment.showSearchResultView();
                }
            });
        } else {
            mainFragment.runOnUITread(new Runnable() {
                @Override
                public void run() {
                    if (tab == 0) {
                        relativeHelper.setInfos(null);
                        categoryAdapter.clearData();
                        categoryAdapter.notifyDataSetChanged();
                        mainFragment.hideTitleIcon();
                    }
                    showRefreshView();
                    mainFragment.showSearchResultView();
                    mainFragment.hideTitleIcon();
                }
            });
            relativeHelper.setPageData(tab, prevPage, -1, null, keyword);
        }
    }

    public SearchTabManager getRelativeHelper() {
        return relativeHelper;
    }

    public String getCategoryKeyword() {
        return relativeHelper.getCurrentKeyword();
    }

    /**
     * Load more needs network, login and online mode. When relativeHelper.getCount(tabPage) is 0 or less,
     * nothing more is requested.
     */
    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        if (!DisplayUtils.isNetworkAvailable(mainFragment.getContext())) {
            mainFragment.showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.isOnline()) {
            DisplayUtils.showOfflineDialog(mainFragment.getContext());
            return;
        }
        if (NetworkUtils.isBlockedByOfflineMode(mainFragment.getContext())) {
            // Offline mode removes the footers, so no load-more row is left waiting.
            removeFooters();
            mainFragment.showToast(R.string.offline_tips);
            return;
        }
        if (relativeHelper.getCount(tabPage) <= 0)
            return;

        if (DebugLog.isDebug) {
            DebugLog.log("devsearch", "tabkeyword is" + tabKeyword + " tabpage:" + tabPage + " p is:"
                    + relativeHelper.getCount(tabPage) + " spge:" + pageCount);
        }
        // The footer progress shows before the request; requestSongs clears the loading-more flag
        // once the page has been handled.
        showFooterProgress();
        // searchMode is 0 for load more and 1 for retry (see refreshSearch()). loadSongs sends it in the search trace.
        mainFragment.searchMode = 0;
        setLoadingMore(true);
        searchTab(tabKeyword, tabPage);
    }

    /**
     * Retry: searchMode 1, page state reset and the current category's count set to 0, so
     * searchTab asks for page 1 of that category again.
     */
    @Override
    protected void refreshSearch() {
        fragment.searchMode = 1;
        if (DebugLog.isDebug) {
            DebugLog.log("devretry-relative", "onRetrySearch");
        }
        resetPage();
        relativeHelper.setCountByKeyword(tabKeyword, 0);
        searchTab(tabKeyword, tabPage);
    }

    @Override
    protected boolean canClickItem(int position) {
        return false;
    }

    /**
     * Replaces any footers with a load-more footer; resetLoadMore only removes them.
     */
    public void prepareLoadMore() {
        resetLoadMore();
        addLoadingFooter();
    }

    public void resetLoadMore() {
        removeFooters();
    }

    /**
     * Reports the selected category's end flag from the helper, set when the total is reached or a
     * later page comes back empty.
     */
    @Override
    protected boolean isEndOfData() {
        return relativeHelper.isPending(tabPage);
    }

    /**
     * Lets the fragment reset pageCount, which decides when the once-per-search tab KPI goes out.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Shows only the inner loading bar and hides the result, retry and no-result views.
     */
    public void showLoading() {
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.VISIBLE);
        }
        hideResultView();
        hideRefreshView();
        hideNoResultView();
    }

    /**
     * Sets resultVisible even though only the no-result view is on screen.
     */
    public void showNoResult() {
        showNoResultView();
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.GONE);
        }
        hideRefreshView();
        resultVisible = true;
    }

    public void showRetry() {
        showRefreshView();
    }

    public void showResultList() {
        showResultView();
        if (innerLoadingView != null) {
            innerLoadingView.setVisibility(View.GONE);
        }
        hideRefreshView();
        hideNoResultView();
    }

    /**
     * The passed text is ignored and a fixed message is used; the no-result feedback link and the
     * banner are hidden.
     */
    @Override
    protected void showNoResultText(String emptyText) {
        super.showNoResultText("\u672a\u627e\u5230\u76f8\u5173\u6b4c\u66f2");
        noResultFeedbackView.setVisibility(View.GONE);
        resultVisible = true;
        hideFeedback();
    }

    /**
     * Stops the three Rx streams and releases the radio requester; each is null-checked since it
     * may never have been created.
     */
    public void release() {
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (radioManager != null) {
            radioManager.release();
        }
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
    }

    /**
     * True while the correction text is on screen, as set by showEmptyState.
     */
    @Override
    public boolean isCorrectionEnabled() {
        return showingEmpty;
    }

    /**
     * Any earlier no-result click handler is cleared first, even when the correction turns out
     * null or has no correction.
     */
    private void bindCorrection(CorrectionInfo correction) {
        clearNoResultClick();
        if (correction == null) {
            return;
        }
        if (!correction.isHasCorrection()) {
            return;
        }
        // Stores the correction in inherited fields: search type 1 when forced, the corrected and
        // original words, click mode 1 for a tag result and tab mode 1 for a tag.
        searchType = correction.isForceCorrection() ? 1 : 0;
        correctedWord = correction.getCorrectionTip();
        baseSearchWord = correction.getKeyword();
        clickMode = correction.isTagResult() ? 1 : 0;
        tabMode = correction.isTag() ? 1 : 0;
        // A tag intercept uses its own hint text. Every other correction goes through the base
        // class showCorrectionTip().
        if (!correction.isTag()) {
            showCorrectionTip(correction);
        } else {
            showInterceptHint(correction);
        }
    }

    /**
     * Builds the hint, the original keyword as quoted clickable text and the back hint, then cuts
     * it with an ellipsis to the screen width minus 36 dp. The view's own focus and click handling
     * is turned off so touches go through SpanTouchMovementMethod to the span.
     */
    private void showInterceptHint(CorrectionInfo correction) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                fragment.getString(R.string.search_tag_intercept_hint));
        builder.append("\"");
        builder.append(buildClickableText(correction.getKeyword()));
        builder.append("\"");
        builder.append(fragment.getString(R.string.search_tag_intercept_back_hint));
        float width = DisplayUtils.getScreenSize(fragment.getActivity())[0];
        float padding = DeviceUtils.dpToPx(fragment.getActivity(), 36.0F);
        CharSequence text = TextUtils.ellipsize(builder, currentText.getPaint(), width - padding,
                TextUtils.TruncateAt.END);
        currentText.setText(text);

        currentText.setMovementMethod(new SpanTouchMovementMethod());

        currentText.setFocusable(false);
        currentText.setClickable(false);
        currentText.setLongClickable(false);
    }

    /**
     * Removes the click handler from the count row and hides the live bubble, but only while the
     * fragment is alive and the row exists.
     */
    private void clearNoResultClick() {
        if (mainFragment == null
                || !mainFragment.isAlive()
                || resultCountView == null) {
            return;
        }
        resultCountView.setOnClickListener(null);
        hideFxSong();
    }

    public void setSearchHint(String hint) {
        searchHint = hint;
    }

    /**
     * The list position is changed to the adapter's own index with findParentPosition() before it is marked.
     */
    private void markItem(int position, int state) {
        songAdapter.reportPlayEvent(songAdapter.findParentPosition(position), state);
    }

    protected SearchResultAdapter getSongAdapter() {
        return songAdapter;
    }

    /** The song list's adapter, whose quick-menu listener the fragment clears on a new query. */
    public SearchResultAdapter getMenuHelper() {
        return songAdapter;
    }

    /**
     * Row tap. The header offset is removed first. Songs with getType() of 1, 2 or 3 cannot be played.
     * Rows with getDownloadable() == 2 or a getFileId() of Long.MIN_VALUE only get the final setStatDetail call.
     */
    @Override
    protected void onItemClicked(ListView listView, View view, int position, long id) {
        UserVipHelper.setPlaySource("\u641c\u7d22");
        super.onItemClicked(listView, view, position, id);

        // CostLogger records the tap at positions 1, 2 and 3 and logs the total before the fly
        // animation starts.
        final com.zaltatro.android.common.utils.CostLogger stack = new com.zaltatro.android.common.utils.CostLogger("SongSearchResult");
        stack.start();

        if (songAdapter == null)
            return;
        int realPosition = position - listView.getHeaderViewsCount();
        final int count = songAdapter.getCount();
        if (realPosition >= 0 && realPosition < count) {
            KGSong song = songAdapter.getItem(realPosition).getCurrentSong();
            if (song == null)
                return;

            // getLyricMatchIndex() != 0 sets ResourceTask.lyricMatchClicked and ResourceTask.lyricMatchSinceLoad for the click trace below. ResourceTask.lyricMatchClicked is cleared again at the
            // end of the tap, while ResourceTask.lyricMatchSinceLoad stays set until the next network load.
            if (song.getLyricMatchIndex() != 0) {
                ResourceTask.lyricMatchClicked = true;
                ResourceTask.lyricMatchSinceLoad = true;
            } else {
                ResourceTask.lyricMatchClicked = false;
            }
            if (song.getType() == 1 || song.getType() == 2 || song.getType() == 3) {
                return;
            }
            if (song.getDownloadable() != 2 && Long.MIN_VALUE != song.getFileId()) {
                stack.logPositionCost(1);
                songAdapter.notifyDataSetChanged();

                markItem(realPosition, 1);

                final KGSong clicked = songAdapter.getItem(realPosition).getCurrentSong();
                boolean hasNet = DisplayUtils.isNetworkAvailable(mainFragment.getActivity());
                boolean hasLogin = LoginManager.isOnline();
                boolean playWithoutNetWork = CommonSettingPrefs.getInstance().isTrafficProtected();

                // With no network, no login, or offline play turned on, a song with getDownloadable() != 0 that
                // has no local file in the preferred quality (checkQualityAvailable returns -1) and is not a radio song is blocked. Each
                // reason gets its own prompt.
                if (!hasNet || !hasLogin || playWithoutNetWork) {
                    boolean isRadioSong = clicked.hasCache();
                    if (clicked.getDownloadable() != 0 && LocalSongDao.checkQualityAvailable(clicked,
                            AudioPlaybackUtils.getPreferredQuality(mainFragment.getActivity())) == -1 && !isRadioSong) {
                        if (!hasNet) {
                            KGApplication.showMsg(mainFragment.getActivity().getString(R.string.no_network));
                            return;
                        } else if (!hasLogin) {
                            DisplayUtils.showOfflineDialog(mainFragment.getActivity());
                            return;
                        } else if (DisplayUtils.isMobileNetwork(mainFragment.getActivity())) {
                            DisplayUtils.showMobileWarning(mainFragment.getActivity(), "\u7ee7\u7eed\u64ad\u653e");
                            return;
                        }
                    }
                }

                stack.logPositionCost(2);
                // Tapping the song the player already holds toggles pause and play instead of
                // restarting it; only a resume records the play.
                if (com.zaltatro.android.netmusic.search.util.PlaybackSongChecker.isCurrentlyPlaying(song)) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                        getPlayHelper().setSong(song);
                        getPlayHelper().setSongKey(song.getHashValue(), song.getMixId(), song.getDisplayName());
                        getPlayHelper().reportPlay();
                    }
                    return;
                }
                stack.logPositionCost(3);
                // The play record runs only when neither FeeChecker.isForbidden nor isCopyrightRestricted
                // matches the song's getPrivilege() value.
                if (!FeeChecker.isForbidden(song.getPrivilege()) && !FeeChecker.isCopyrightRestricted(song
                        .getPrivilege())) {
                    getPlayHelper().setSong(song);
                    getPlayHelper().setSongKey(song.getHashValue(), song.getMixId(), song.getDisplayName());
                    getPlayHelper().reportPlay();
                }
                stack.logTotalCost("");

                // The animation starts from the row's on-screen child view, or from the passed
                // view when that child is not found.
                View innerView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                View targetView = innerView == null ? view : innerView;
                FlyAnimationUtil.flyFromLeftEdge(mainFragment.getContext(), targetView, new FlyAnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationFinished() {
                        KGSong[] list = null;

                        if (clicked.getDownloadable() == 1)
                            list = getPlayableSongs();

                        if (list == null)
                            return;

                        int curPos = -1;

                        // The tapped song is found in the playable list by getMixId(). When there is no
                        // match, or the song is not getDownloadable() == 1, the animation callback does nothing.
                        for (int i = 0; i < list.length; i++) {
                            if (clicked.getMixId() == list[i].getMixId()) {
                                curPos = i;
                                break;
                            }
                        }

                        if (curPos < 0 || curPos >= list.length)
                            return;

                        KGSong[] realList = new KGSong[]{list[curPos]};
                        // The current path key is set from the matched song before playback, and
                        // the tapped song's source type is set to 0.
                        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(realList[0].getHashValue(), realList[0].getFilePath(), realList[0].getSourceType()));
                        clicked.setSourceType(0);
                        if (clicked.getDownloadable() == 1) {
                            insertAndPlay(mainFragment, realList[0]);
                            mainFragment.recordSearchAction(1, realList[0].getHash(), curPos + 1, 1);
                        }
                    }
                });

                reportClick("\u5355\u66f2-\u64ad\u653e", "\u5355\u66f2:1",
                        clicked.getHash() + ":" + clicked.getMixId() + ":" + clicked.getHashValue(), true);

                // The result-click trace needs a correction source and a known total; its active
                // slot is 1 for the first action after a search and 0 afterwards.
                if (!TextUtils.isEmpty(mainFragment.mExtraTag) && realPosition >= 0 && mainFragment.mExtraCount > 0) {
                    BackgroundServiceUtil.trackTask(new PlaySongTrace(mainFragment.getContext(),
                            EasyTraceIds.SEARCH_RESULT_SONG_CLICK,
                            getSourceName(), songAdapter.findParentPosition(realPosition) + 1,
                            mainFragment.mExtraCount, !mainFragment.isSearchActive ? 1 : 0,
                            mainFragment.searchEventType, tabKeyword, ResourceTask.playCountLimit, clicked.getLyricMatchIndex() != 0).setSource(resolveSourcePath(
                            mainFragment.mExtraTag,
                            mainFragment.getSourcePath())));

                    mainFragment.isSearchActive = true;
                }
            }
            SearchMainFragment searchMainFragment = mainFragment;
            searchMainFragment.setStatDetail(searchMainFragment.getStatDetail());
        }

        // ResourceTask.lyricMatchClicked is cleared after the tap, so one tap's getLyricMatchIndex() value does not carry into the next
        // trace.
        if (ResourceTask.lyricMatchClicked) {
            ResourceTask.lyricMatchClicked = false;
        }

    }

    /**
     * Keeps only songs with getDownloadable() == 1, in list order. Indexes in the result do not match adapter
     * positions once anything is filtered out.
     */
    private KGSong[] getPlayableSongs() {
        ArrayList<KGSong> songs = toSongs(songAdapter.getDataList());
        ArrayList<KGSong> list = new ArrayList<KGSong>();
        for (KGSong item : songs) {
            if (item.getDownloadable() == 1) {
                list.add(item);
            }
        }
        KGSong[] realList = new KGSong[list.size()];
        list.toArray(realList);
        return realList;
    }

    /**
     * Tints the radio row's icon with the skin's widget colour, then shows the pause icon only
     * while that same channel is playing. A different channel playing leaves the icon image
     * unchanged; no radio playing shows the play icon.
     */
    private void refreshPlayButton() {
        if (playAllIcon == null) {
            return;
        }
        if (!hasRelatedInfo)
            return;

        if (!hasRadio)
            return;

        int color = com.zaltatro.common.skinpro.manager.SkinEngine.getInstance().getColorByType(
                com.zaltatro.common.skinpro.entity.SkinColorType.BASIC_WIDGET);

        ColorFilter filter = com.zaltatro.common.skinpro.manager.SkinEngine.createTintFilter(color);
        playAllIcon.setColorFilter(filter);

        if (PlaybackServiceUtil.isRadioPlaying()) {
            Channel special = PlaybackServiceUtil.getChannel();
            if (special == null || radioChannel == null) {
                playAllIcon.setImageResource(R.drawable.search_play_all_icon);
                return;
            }

            // A channel counts as the same only when both fm id and fm type are equal.
            if (special.getFmId() != radioChannel.getFmId()
                    || special.getFmType() != radioChannel.getFmType())
                return;

            if (!PlaybackServiceUtil.isRadioPlaying()) {
                playAllIcon.setImageResource(R.drawable.search_play_all_icon);
            } else {
                if (PlaybackServiceUtil.isPlaying()) {
                    playAllIcon.setImageResource(R.drawable.search_pause_all_icon);
                } else {
                    playAllIcon.setImageResource(R.drawable.search_play_all_icon);
                }
            }
        } else {
            playAllIcon.setImageResource(R.drawable.search_play_all_icon);
        }
    }

    /**
     * pendingPlay is set before the animation so a SearchIdHolder event can also start playSong;
     * the animation's end plays from the given position.
     */
    private void playAllFrom(final int position, View view) {
        pendingPlay = true;
        FlyAnimationUtil.flyFromCenterX(fragment.getContext(), view,
                new FlyAnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationFinished() {
                        playSong(position);
                    }
                });

    }

    /**
     * Plays the result list from a row: checks the song the way onItemClicked does, then queues
     * every playable song and starts at the row's index in that list.
     */
    private void playSong(int position) {
        PlayerState wrapper = songAdapter.getItem(position);
        KGSong clicked = null;

        if (wrapper != null) {
            clicked = wrapper.getCurrentSong();
        }

        if (clicked == null)
            return;

        boolean hasNet = DisplayUtils.isNetworkAvailable(mainFragment.getActivity());
        boolean hasLogin = LoginManager.isOnline();
        boolean playWithoutNetWork = CommonSettingPrefs.getInstance().isTrafficProtected();

        // The same offline gate as a row tap: a song with no local copy in the preferred quality
        // is blocked, with the prompt for the first missing condition.
        if (!hasNet || !hasLogin || playWithoutNetWork) {
            boolean isRadioSong = clicked.hasCache();
            if (clicked.getDownloadable() != 0 && LocalSongDao.checkQualityAvailable(clicked,
                    AudioPlaybackUtils.getPreferredQuality(mainFragment.getActivity())) == -1 && !isRadioSong) {
                if (!hasNet) {
                    KGApplication.showMsg(mainFragment.getActivity().getString(R.string.no_network));
                    return;
                } else if (!hasLogin) {
                    DisplayUtils.showOfflineDialog(mainFragment.getActivity());
                    return;
                } else if (DisplayUtils.isMobileNetwork(mainFragment.getActivity())) {
                    DisplayUtils.showMobileWarning(mainFragment.getActivity(), "\u7ee7\u7eed\u64ad\u653e");
                    return;
                }
            }
        }

        KGSong[] list = null;

        if (clicked.getDownloadable() == 1)
            list = getPlayableSongs();

        if (list == null)
            return;

        int curPos = -1;

        // The start is found by getHashValue() and getMixId() in the filtered list.
        for (int i = 0; i < list.length; i++) {
            if (clicked.getHashValue().equals(list[i].getHashValue()) &&
                    clicked.getMixId() == list[i].getMixId()) {
                curPos = i;
                break;
            }
        }

        // When the song is not found in the filtered list, the adapter position is used instead
        // and checked against the filtered length below. Example: position 12 with 10 playable
        // songs returns without playing.
        if (curPos == -1) {
            curPos = position;
        }

        if (curPos < 0 || curPos >= list.length)
            return;

        KGSong[] realList = new KGSong[]{list[curPos]};
        BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(realList[0].getHashValue(), realList[0].getFilePath(), realList[0].getSourceType()));
        if (clicked.getDownloadable() == 1) {
            // The one-time dialog replaces the play record: while the preference is still unset,
            // showFirstFollowToast shows it and the preview is skipped.
            boolean alreadyShow = showFirstFollowToast();
            mainFragment.recordSearchAction(17, "", 0, 1);
            if (!FeeChecker.isForbidden(realList[0].getPrivilege()) &&
                 !FeeChecker.isCopyrightRestricted(realList[0].getPrivilege()) && !alreadyShow) {
                KGSong song = realList[0];
                getPlayHelper().setSong(song);
                getPlayHelper().setSongKey(song.getHashValue(), song.getMixId(), song.getDisplayName());
                getPlayHelper().reportPlay();
            }
            // The play-all trace's active slot is 17 for the first action after a search and 0
            // afterwards.
            BackgroundServiceUtil.trackTask(new PlaySongTrace(mainFragment.getContext(), EasyTraceIds.SEARCH_RESULT_PLAY_ALL,
                    getSourceName(), songAdapter.findParentPosition(curPos) + 1,
                    mainFragment.mExtraCount, mainFragment.isSearchActive ? 0 : 17,
                    mainFragment.searchEventType, tabKeyword, ResourceTask.playCountLimit, realList[0].getLyricMatchIndex() != 0).
                    setSource(resolveSourcePath(mainFragment.mExtraTag, mainFragment.getSourcePath())));
            // The click record carries the first playable song of the list, not the starting one.
            reportClick("\u5355\u66f2-\u5168\u90e8\u64ad\u653e", "\u5355\u66f2:1",
                    list[0].getHash() + ":" + list[0].getMixId() + ":" + list[0].getHashValue(), true);
            mainFragment.isSearchActive = true;
            // Every queued song gets setSourceType(1012) before the list is handed to playback, and the start
            // index stays curPos.
            for (KGSong song : list) {
                song.setSourceType(1012);
            }
            // playAll receives the whole playable list with start index curPos and -3L.
            PlaybackServiceUtil.playAll(mainFragment.getContext(), list, curPos, -3L, mainFragment.getPagePath(), mainFragment.getContext().getMusicFeesDelegate());
        }
    }

    /**
     * Shows a one-time notice: the FIRST_FOLLOW_TOAST preference defaults to true and is set false
     * before the dialog shows, so only that first call returns true.
     */
    private boolean showFirstFollowToast() {
        if (PreferenceUtils.getBoolean(fragment.getContext(), "FIRST_FOLLOW_TOAST", true)) {
            PreferenceUtils.putBoolean(fragment.getContext(), "FIRST_FOLLOW_TOAST", false);
            com.zaltatro.common.dialog8.popdialogs.MessageDialog popDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(fragment.getContext());
            popDialog.setTitleVisible(false);
            popDialog.setButtonMode(1);
            popDialog.setPositiveText("\u6211\u77e5\u9053\u4e86");
            popDialog.setMessage("\u6b4c\u66f2\u5df2\u6dfb\u52a0\u81f3\u64ad\u653e\u961f\u5217");
            popDialog.setCanceledOnTouchOutside(false);
            popDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Posted by the play-later menu item. The preview helper starts only when nothing is playing,
     * the song's getPrivilege() matches neither FeeChecker.isForbidden nor isCopyrightRestricted, and
     * offline mode is off. The click is
     * recorded either way.
     */
    public void onEvent(com.zaltatro.common.event.InsertPlayEvent changeEvent) {
        // An empty current hash is taken as nothing loaded in the player, and only then may a
        // preview start.
        if (TextUtils.isEmpty(PlaybackServiceUtil.getCurrentHash())) {
            KGSong clicked = changeEvent.song;
            if (!FeeChecker.isForbidden(clicked.getPrivilege()) &&
                   !FeeChecker.isCopyrightRestricted(clicked.getPrivilege())
                    && !com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().isOfflineMode()) {
                getPlayHelper().setSong(clicked);
                getPlayHelper().setSongKey(clicked.getHashValue(), clicked.getMixId(), clicked.getDisplayName());
                getPlayHelper().reportPlay();
            }
        }
        // The click name comes from the record, where the play-later branch stored it before
        // posting the event.
        reportClick(fragment.getStatDetail().getClickName(), "\u5355\u66f2:1",
                changeEvent.song.getHash() + ":" + changeEvent.song.getMixId()
                        + ":" + changeEvent.song.getHashValue(),
                true);
    }

    /**
     * A one-shot request from playAllFrom: the fee check of a search play-all posts the index of
     * the first playable song (a random one in shuffle mode). pendingPlay is cleared before
     * playSong, so a repeated event does not start playback twice.
     */
    public void onEvent(com.zaltatro.android.netmusic.search.event.SearchIdHolder event) {
        if (pendingPlay) {
            pendingPlay = false;
            playSong(event.getTabIndex());
        }
    }

    /**
     * Only a source carrying the forced-correction prefix (from the forced branch of
     * fillCorrection) is rebuilt from the search keyword. Every other source uses the page path.
     */
    private String resolveSourcePath(String path, String defaultSourcePath) {
        if (!TextUtils.isEmpty(path) && mainFragment.mExtraTag.contains("\u5f3a\u7ea0-")) {
            return mainFragment.buildIdentifier(mainFragment.prevKeyword);
        } else {
            return defaultSourcePath;
        }
    }
}
