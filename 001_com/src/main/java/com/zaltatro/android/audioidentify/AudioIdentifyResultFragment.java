/*
 * Shows song-recognition results as a swipeable row of cards, one per recognized song, each with
 * play, favorite, more and singer actions, or a no-result panel with tips and retry links when the
 * list is empty. Each update follows the same order: readArguments fills the fields from a bundle
 * (the fragment arguments or the extras of an update broadcast), bindViews looks up and wires the
 * views and makes a new adapter, and updateResultView picks the result or no-result layout. The
 * page selected in onPageSelected sets currentPosition and currentSong, and every card button, the
 * favorite task and the singer lookup act on that shared currentSong. Card views are found later
 * by string tags such as "play" plus the page index, so the broadcast receiver can refresh play
 * and favorite icons without rebuilding pages. Artwork is resolved on a background executor
 * through local lookup, a remote request and a synchronous download, then posted back to the
 * card's ImageView.
 */
package com.zaltatro.android.audioidentify;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.audioidentify.event.ResultState;
import com.zaltatro.android.audioidentify.protocol.FailReportApi;
import com.zaltatro.android.audioidentify.util.PlaylistInsertHelper;
import com.zaltatro.android.audioidentify.view.IdentifyResultViewPage;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.lyric.adapter.AbstractPagerAdapter;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.avatar.data.AvatarPathResolver;
import com.zaltatro.framework.database.singer.SongSingerDao;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.task.SmallAvatarDownloadTask;
import com.zaltatro.framework.avatar.download.task.ThumbAvatarDownloadTask;
import com.zaltatro.framework.avatar.entity.AvatarInfo;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.store.local.AlbumAvatarFinder;
import com.zaltatro.framework.avatar.store.local.SingerAvatarFinder;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;
import com.zaltatro.framework.avatar.loader.remote.model.AvatarFetchResult;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 识曲结果页：播放、收藏、更多
 *
 */
public class AudioIdentifyResultFragment extends DelegateFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, IdentifyResultViewPage.Callback {

    /**
     * Kept so that a pending singer lookup can be cancelled before a new one starts and when the
     * view is destroyed.
     */
    private SingerDetailLoader singerLoader;
    /**
     * Created and registered in registerReceiver and unregistered in onDestroyView, so its
     * lifetime matches the view.
     */
    private BroadcastReceiver receiver;
    private String savedPcmPath;
    /**
     * Obtained in onFragmentInit, before any view exists, and released in onDestroyView.
     */
    private RequestManager identifyHelper;
    /**
     * Used as a log tag and passed to CloudFavoriteTool as the caller name when a song is added to
     * favorites.
     */
    public static final String fragmentClassName = "com.zaltatro.android.audioidentify.AudioIdentifyResultFragment";
    private ArrayList<KGSong> songList;//识别结果
    private View resultLayout;//结果布局
    private View noResultLayout;//没有结果布局
    private IdentifyResultViewPage resultViewPager;
    private CirclePageIndicator pageIndicator;
    private SongPagerAdapter pagerAdapter;
    private int tabType;//识别类型 0：听歌识曲 1：哼唱识别
    private View jumpTipsLayout;
    private TextView jumpTipsView, noResultTip1, noResultTip2, noResultTip3;
    private Button restartButton;//没有识别结果时的重新识别按钮
    private boolean fromDeskIdentify;
    private View feedbackLayout;
    private Button goodButton;
    private Button badButton;
    private ImageView expandArrow;
    /**
     * Index of the selected card. updateResultView resets it to 0 and onPageSelected changes it,
     * except on the extra humming page; the receiver builds the "favor" tag from it.
     */
    private int currentPosition;
    private boolean feedbackSubmitted;//是否已经反馈
    private boolean userManualExpanded;//是否展开使用帮助
    private double identifySuccessTime;//识别成功的识别时间
    private long saveTimeStamp = 0L;//保存的时间戳
    /**
     * 当前歌曲
     */
    private KGSong currentSong;
    /**
     * Per-instance string passed to the add-to-playlist dialog opened from the VIP broadcast.
     */
    private final String instanceTag = String.valueOf(hashCode());

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        identifyHelper = RequestManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_audio_identify_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments(getArguments());
        registerReceiver();
        setupTitleBar();//设置标题
        bindViews();
        updateResultView();
    }

    private void registerReceiver() {
        // One receiver handles four kinds of events: playback changes refresh play icons, favorite
        // changes refresh the current favorite icon, a VIP change reopens a pending playlist
        // dialog, and an update-result broadcast rebuilds the page.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.zaltatro.android.music.metachanged".equals(action)
                        || "com.zaltatro.android.music.playstatechanged".equals(action)) {
                    if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && resultViewPager != null && pagerAdapter.getCount() > 0) {
                            // Visits every page index, including the extra humming page. Pages
                            // whose view is not in the pager give a null tag lookup and are
                            // skipped.
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                ImageView imag = (ImageView) resultViewPager.findViewWithTag("play" + i);
                                if (imag != null) {
                                    // A card shows the pause icon only when its song is the one
                                    // loaded in the player and playback is running; every other
                                    // card shows the play icon.
                                    if (pagerAdapter.getItem(i) != null && PlaybackServiceUtil.isCurrentSong(pagerAdapter.getItem(i)) && PlaybackServiceUtil.isPlaying()) {
                                        imag.setImageResource(R.drawable.music_hunter_identify_result_pause_btn);
                                    } else {
                                        imag.setImageResource(R.drawable.music_hunter_identify_result_play_btn);
                                    }
                                }
                            }
                        }
                    }
                } else if ("com.zaltatro.viper.update_fav_btn_state".equals(action)
                        || "com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                    if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                        String tag = fragmentClassName;
                        DebugLog.debug(tag, "UPDATE_FAV_BTN_STATE notifyDataSetChanged");

                        if (pagerAdapter == null || resultViewPager == null || pagerAdapter.getCount() <= 0) {
                            return;
                        }
                        DebugLog.debug(tag, "MSG_FAVORED notifyDataSetChanged");
                        // Only the selected card's icon is refreshed, found through the tag
                        // "favor" plus currentPosition; the favorite button carries a "parent"
                        // suffix, so this tag matches the icon and not the button.
                        ImageView iv = (ImageView) resultViewPager.findViewWithTag("favor" + currentPosition);
                        if (iv != null) {

                            // isFavored queries the song and playlist tables; a null currentSong
                            // shows the not-favored icon.
                            if (currentSong != null && isFavored(currentSong.getHash())) {
                                iv.setImageResource(R.drawable.music_hunter_identify_result_fav_btn);
                            } else {
                                iv.setImageResource(R.drawable.music_hunter_identify_result_not_fav_btn);
                            }
                        }
                    }
                } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {
                    SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                    // The cached search snapshot is used only when its query equals this class's
                    // name; it is cleared right after, so the dialog opens at most once per
                    // snapshot.
                    if (snapshot != null && snapshot.getQuery().equals(AudioIdentifyResultFragment.this.getClass().getName())) {
                        CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(getContext(), snapshot.getSongs(), -1L, new CloudDialogCallback() {
                            @Override
                            public void onComplete() {

                            }
                        }, instanceTag);
                        SearchResultCache.getInstance().clearCachedResult();
                    }
                } else if ("com.zaltatro.viper.action.music_identify_update_result".equals(intent.getAction())) {
                    // readArguments dereferences the bundle, so this broadcast needs extras. The
                    // whole view is then rebuilt exactly as in onViewCreated.
                    Bundle arguments = intent.getExtras();
                    readArguments(arguments);
                    bindViews();
                    updateResultView();
                }

            }
        };
        // The filter lists the same six actions that onReceive handles; an action added on one
        // side also needs adding on the other.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.action.vip_state_change");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.action.music_identify_update_result");
        BroadcastUtils.registerAll(receiver, filter);
    }

    private void readArguments(Bundle bundle) {

        songList = bundle.getParcelableArrayList("key_song_list");//识别结果
        tabType = bundle.getInt("key_tab_type");//识别类型 0：听歌识曲 1：哼唱识别
        identifySuccessTime = bundle.getDouble("key_identify_success_time");
        saveTimeStamp = bundle.getLong("key_save_time_stamp");
        savedPcmPath = bundle.getString("key_save_pcm_file_path");
        fromDeskIdentify = bundle.getBoolean("key_is_from_desk_identify", false);
    }

    @Override
    public void onNewBundle(Bundle bundle) {
        super.onNewBundle(bundle);
        readArguments(getArguments());
        bindViews();
        updateResultView();
    }

    private void setupTitleBar() {
        // The title delegate is enabled and the delegates initialized before getTitleDelegate() is
        // used to hide the menu, show the back button and set the title.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setBackVisibility(View.VISIBLE);
        getTitleDelegate().setTitle("识曲结果");
    }

    private int getSongCount(){
        // A null list counts as zero, so a missing result and an empty result both lead to the
        // no-result layout.
        return songList != null ? songList.size(): 0;
    }

    private void bindViews() {
        resultLayout = $(R.id.layout_audio_result);
        noResultLayout = $(R.id.identify_no_result_layout);
        resultViewPager = (IdentifyResultViewPage) $(R.id.identify_result_viewpager);
        pageIndicator = (CirclePageIndicator) $(R.id.identify_result_viewpager_indicator);
        jumpTipsView = (TextView) $(R.id.identify_no_result_jump_tips);
        jumpTipsLayout = $(R.id.identify_no_result_jump_tips_layout);
        noResultTip1 = (TextView) $(R.id.identify_no_result_tip1);
        noResultTip2 = (TextView) $(R.id.identify_no_result_tip2);
        noResultTip3 = (TextView) $(R.id.identify_no_result_tip3);
        restartButton = (Button) $(R.id.btn_restart_for_no_result);

        // A new adapter is made on every call; updateResultView then hands it the list and
        // attaches it to the pager.
        pagerAdapter = new SongPagerAdapter();
        resultViewPager.setPageTransformer(false, new CardPageTransformer());
        // The negative margin makes neighbouring cards overlap the selected one; together with
        // CardPageTransformer's scaling this gives the stacked-card look.
        resultViewPager.setPageMargin(-DisplayUtils.dipToPx(getContext(), 60));//ViewPager之间的间隔
        resultViewPager.addOnPageChangeListener(this);
        resultViewPager.setCallback(this);
        int topMargin = DisplayUtils.dpToPx(45f);
        // On SDK versions above 19 the status-bar height is added, e.g. 45dp plus a 24dp bar puts
        // the pager 69dp (in pixels) from the top.
        if(DisplayUtils.getSdkVersion() > 19){
            topMargin += DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultViewPager.getLayoutParams();
        layoutParams.topMargin = topMargin;

        jumpTipsLayout.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        jumpTipsView.setPaintFlags(jumpTipsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The no-result link offers the other mode: tabType 0 (listening) offers humming and shows
        // the radio tips, any other value offers listening and shows the humming tips.
        if (tabType == 0) {
            jumpTipsView.setText("哼唱识别");
            noResultTip1.setText(R.string.audio_identify_radio_tip1);
            noResultTip2.setText(R.string.audio_identify_radio_tip2);
            noResultTip3.setText(R.string.audio_identify_radio_tip3);
        } else {
            jumpTipsView.setText("听歌识曲");
            noResultTip1.setText(R.string.audio_identify_human_tip1);
            noResultTip2.setText(R.string.audio_identify_human_tip2);
            noResultTip3.setText(R.string.audio_identify_human_tip3);
        }


        feedbackLayout = $(R.id.linear_layout_feedback);
        goodButton = (Button) $(R.id.button_result_good);
        goodButton.setOnClickListener(this);
        badButton = (Button) $(R.id.button_result_bad);
        badButton.setOnClickListener(this);

        expandArrow = (ImageView) $(R.id.image_view_expand);

        $(R.id.text_view_report_no_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report link hides itself after one tap, so one view reports at most once.
                // The tracked value is "0" when there are results and "1" when there are none.
                $(R.id.text_view_report_no_result).setVisibility(View.GONE);

                ToastUtils.showToastRes(getContext(), R.string.string_report_success);

                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1("识别反馈"));
            }
        });

        $(R.id.layout_user_manual_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag only toggles; the panel visibility and the arrow direction follow it on
                // each tap.
                userManualExpanded = !userManualExpanded;

                if (userManualExpanded) {
                    $(R.id.relative_layout_user_manual).setVisibility(View.VISIBLE);
                    expandArrow.setImageResource(R.drawable.ic_identify_result_arrow_top);
                } else {
                    $(R.id.relative_layout_user_manual).setVisibility(View.GONE);
                    expandArrow.setImageResource(R.drawable.ic_identify_result_arrow_down);
                }
            }
        });

    }

    private void updateResultView() {
        // Each update starts from the first card, so currentSong below is always song 0.
        currentPosition = 0;//每页数据更新，当前位置都置为0
        final int songCount = getSongCount();//获取当前结果列表的歌曲数量
        if (songCount <= 0) {//没有搜索到id3信息
            noResultLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);

        } else {
            noResultLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            pagerAdapter.setItems(songList);
            resultViewPager.setAdapter(pagerAdapter);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setViewPager(resultViewPager);
            pageIndicator.setCount(songCount);
            pagerAdapter.notifyDataSetChanged();
            // The limit equals the song count, so from page 0 every page stays alive, including
            // the extra humming page (indices 0 to songCount). That is what lets tag lookups find
            // views on cards that are not showing.
            resultViewPager.setOffscreenPageLimit(songCount);
            currentSong = pagerAdapter.getItem(currentPosition);
        }

        // Sent on every update, so one page view can log several events, with the result flag and
        // the mode name.
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(),
                        EasyTraceEvent.EVENT_520284)
                        .setSvar2(songCount > 0 ? "0" : "1")
                        .setIvar3(tabType == 0 ? "听歌识曲" : "哼唱识别"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentResume() {
        // Turns off this fragment's swipe gesture while it is resumed, so horizontal swipes on the
        // page reach the card pager.
        if (getDelegate() != null) {
            getDelegate().setFragmentSlidable(this, false);
        }
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every card inflates the same button ids, so one click handler serves all pages and
        // always acts on currentSong, not on the card whose button was pressed.
        switch (v.getId()) {
            case R.id.identify_no_result_jump_tips_layout:
                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1(jumpTipsView.getText().toString()));

                // Switches to the other mode: tabType 1 posts 0 and anything else posts 1, e.g. a
                // failed hum posts 0 to start listening. The fragment then finishes.
                int resultState = tabType == 1 ? 0 : 1;
                EventBus.getDefault().post(new ResultState(resultState, false));
                finish();
                break;
            case R.id.btn_restart_for_no_result:
                // Retry posts the same mode it came from, then closes this page.
                EventBus.getDefault().post(new ResultState(tabType, false));
                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1("重新识别"));
                finish();
                break;
            case R.id.audio_identify_singer:
                showSingerDetail(false);
                break;
            case R.id.btn_playback:
                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1("播放"));

                // Both checks run before any playback change: no network shows a toast, and
                // network use not allowed for the login state shows the offline dialog.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.canUseNetwork()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (currentSong != null) {
                    // Three cases: the current song playing is paused; the current song paused is
                    // resumed and the player opened; any other song is inserted after the playing
                    // track and the player opened.
                    if (PlaybackServiceUtil.isCurrentSong(currentSong)) {
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause();
                        } else {
                            PlaybackServiceUtil.play();
                            showPlayerFragment(true);
                        }
                    } else {
                        UserVipHelper.setPlaySource("听歌识曲结果页面");
                        PlaylistInsertHelper.insertSongAfterCurrent(currentSong, getPageKey(), getContext());
                        showPlayerFragment(true);
                    }
                    // Set whenever a song is present, including in the pause case.
                    SettingPreferences.getInstance().setAudioIdentifyShowPlayerFragment(true);
                }
                break;
            case R.id.btn_favorite:
                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1("收藏"));
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!LoginManager.canUseNetwork()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                // The favorite toggle runs off the main thread because it reads and writes the
                // song and playlist tables.
                if (currentSong != null)
                    TaskExecutor.getInstance().execute(addToFavoritesTask);
                break;
            case R.id.btn_more:
                BackgroundServiceUtil.trackTask(
                        new ItemTask(getContext(),
                                EasyTraceEvent.EVENT_520285)
                                .setSvar2(getSongCount() > 0 ? "0" : "1")
                                .setIvar1("更多"));
                showMoreDialog();
                break;
            case R.id.button_result_good:
                submitFeedback(true, "");
                break;
            case R.id.button_result_bad:
                submitFeedback(false, "");
                break;

        }
    }

    private void showSingerDetail(final boolean flag) {
        // Cancelling the earlier loader means only the latest request reaches openSingerDetail.
        if (singerLoader != null) {
            singerLoader.cancel();
        }
        singerLoader = new SingerDetailLoader();
        singerLoader.setListener(new SingerDetailLoader.SingerDetailListener() {
            @Override
            public void onLoaded(AuthorDetail detail) {
                openSingerDetail(flag, detail);
            }
        });
        singerLoader.load((AbsFrameworkActivity) getActivity(), currentSong);
    }

    private void openSingerDetail(boolean flag, AuthorDetail detail) {
        // getAllHosts splits the display name; index 0 is the singer part, the same split
        // bindSongInfo uses for the card text.
        String singerInfo = BackgroundServiceUtil.getAllHosts(currentSong.getDisplayName())[0];

        // The unknown-singer placeholder gets a toast instead of an empty singer page.
        if ("未知歌手".equals(singerInfo)) {
            showToast("未找到该歌手");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("apm_from_page_source", "player");
        bundle.putParcelable("singer_info", null);
        // A loaded detail gives the exact name and id; without it only the first listed singer's
        // name is sent for a search.
        if (detail != null) {
            bundle.putString("singer_search", detail.authorName);
            bundle.putInt("singer_id_search", detail.authorId);
        } else {
            String mainSinger = extractFirstSinger(singerInfo);
            bundle.putString("singer_search", mainSinger);
        }

        // The singer string is appended to the global play path before the detail page opens.
        ViperUtils.setPlayPath(ViperUtils.getPlayPath() + singerInfo);
        startFragment(SingerDetailFragment.class, bundle);
    }

    private String extractFirstSinger(String singerName) {
        // Null, empty, or a name without the separator is returned unchanged.
        if (TextUtils.isEmpty(singerName) || !singerName.contains("、")) {
            return singerName;
        }

        // "A、B" splits to ["A","B"] and returns "A". A string made only of separators, such as
        // "、", splits to an empty array, so the length check returns the input as is.
        String[] split = singerName.split("、");
        if (split.length <= 0) {
            return singerName;
        } else {
            return split[0];
        }
    }

    private void showMoreDialog() {
        if (currentSong == null) {
            return;
        }
        MusicMenuDialog.show(getContext(), this, currentSong.toKGMusic(), true);
    }

    private boolean isFavored(String hash) {
        // A song not yet in the song table can't be in any playlist, so the lookup stops early.
        KGMusic song = SongDao.findFirstByHash(hash);
        if (song == null) {
            return false;
        }
        song.setChannel(2730);
        song.setSourceType(3);
        // Picks the favorites playlist by name and type 2, and falls back to playlist id 1 when no
        // user is logged in (id 0) or the named list is missing. addToFavoritesTask uses the same
        // rule, and the two must stay in step so the icon matches what the toggle changes.
        Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
        if ((UserVipHelper.getLoginUserId() == 0) || (playlist == null)) {
            playlist = KGPlayListDao.getPlaylistById(1L);
        }
        if (playlist == null) {
            return false;
        }
        // 该歌曲是否已在歌单中
        return PlaylistSongDao.findByHash(playlist.getPlaylistId(), hash) != null;

    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Scrolls are forwarded only from pages before the last song, e.g. with 3 songs only
        // positions 0 and 1. A swipe onto the extra humming page never moves the indicator.
        if (pageIndicator != null && position < getSongCount() - 1)
            pageIndicator.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {

        // The extra humming page returns early, so currentPosition and currentSong keep the last
        // real song and the feedback bar is hidden.
        if (tabType == 1 && position == pagerAdapter.getCount() - 1) {//哼唱识别的最后一页不显示反馈
            feedbackLayout.setVisibility(View.INVISIBLE);
            return;
        } else {

            // Once feedback is sent the bar stays hidden on every later page.
            if (feedbackSubmitted) {
                feedbackLayout.setVisibility(View.INVISIBLE);
            } else {
                feedbackLayout.setVisibility(View.VISIBLE);
            }

        }
        currentPosition = position;
        currentSong = pagerAdapter.getItem(currentPosition);

        if (pageIndicator != null && position < getSongCount())
            pageIndicator.onPageSelected(position);

        DebugLog.debug("identify-result", "onPageSelected position = " + position);
        // Artwork for page 0 is loaded in instantiateItem; every other page starts a load each
        // time it is selected, even if it was loaded before.
        if (position < pagerAdapter.getCount()) {
            DebugLog.debug("identify-result", "onPageSelected loadLyricAndAvatar position = " + position);
            ImageView iv = (ImageView) resultViewPager.findViewWithTag("album" + position);
            loadAvatarAsync(position, pagerAdapter.getItem(position), iv);
        }

    }

    @Override
    public void onDestroyView() {
        // Tears down what the view set up: the receiver, the helper from onFragmentInit and any
        // pending singer lookup.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterAll(receiver);
        identifyHelper.release();
        if (singerLoader != null) {
            singerLoader.cancel();
        }
    }

    /**
     * 播放、收藏、更多适配器
     */
    class SongPagerAdapter extends AbstractPagerAdapter<KGSong> {

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {

            View view = getLayoutInflater().inflate(R.layout.ly_identify_result_item, null);

            View mainLayout = view.findViewById(R.id.ly_identify_result_item);
            View btnPlayback = view.findViewById(R.id.btn_playback);
            View btnFavorite = view.findViewById(R.id.btn_favorite);
            View btnMore = view.findViewById(R.id.btn_more);
            TextView singerName = (TextView) view.findViewById(R.id.audio_identify_song);
            SkinBasicTransText singer = (SkinBasicTransText) view.findViewById(R.id.audio_identify_singer);
            ImageView playImg = (ImageView) view.findViewById(R.id.img_play_view);
            ImageView avatardImg = (ImageView) view.findViewById(R.id.identify_result_album);
            ImageView favImg = (ImageView) view.findViewById(R.id.img_favorite_view);

            // In humming mode the page past the last song is a blank card whose content is hidden,
            // with no tags or listeners set.
            if (tabType == 1 && position == getCount() - 1) {

                mainLayout.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.VISIBLE);
                KGSong song = getItem(position);
                // Sets the item type on the shared song object from the list, not on a copy.
                song.setItemType(3);
                bindSongInfo(singer, singerName, avatardImg, song);

                // Tags carry the position so that the fragment can find this card's views later
                // with findViewWithTag.
                final String tagAlbum = "album" + position;
                final String tagFav = "favor" + position;
                final String tagPlay = "play" + position;
                final String tagRoot = "root" + position;
                final String tagMore = "more" + position;
                playImg.setTag(tagPlay);
                favImg.setTag(tagFav);
                avatardImg.setTag(tagAlbum);
                btnMore.setTag(tagMore);
                btnFavorite.setTag(tagFav + "parent");
                view.setTag(tagRoot);

                if (isFavored(song.getHash())) {
                    favImg.setImageResource(R.drawable.music_hunter_identify_result_fav_btn);
                } else {
                    favImg.setImageResource(R.drawable.music_hunter_identify_result_not_fav_btn);
                }

                if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
                    playImg.setImageResource(R.drawable.music_hunter_identify_result_pause_btn);
                } else {
                    playImg.setImageResource(R.drawable.music_hunter_identify_result_play_btn);
                }

                btnPlayback.setOnClickListener(AudioIdentifyResultFragment.this);
                btnMore.setOnClickListener(AudioIdentifyResultFragment.this);
                singer.setOnClickListener(AudioIdentifyResultFragment.this);
                btnFavorite.setOnClickListener(AudioIdentifyResultFragment.this);

                // Only page 0 loads here; other pages load when onPageSelected fires for them.
                if (position < 1) {
                    loadAvatarAsync(position, getItem(position), avatardImg);
                }

            }
            container.addView(view);
            return view;
        }

        private void bindSongInfo(TextView singer, TextView singerName, ImageView avatardImg,
                                  KGSong data) {

            // For a display name split into singer and title, a title "X" with remix "Y" becomes
            // "X - Y".
            final String[] strs = BackgroundServiceUtil.getAllHosts(data.getDisplayName());
            final String oldSinger = strs[0];
            String tmpSongName = strs[1];
            String remixStr = data.getRemixName();//混音
            if (StringUtils.isNotEmpty(remixStr)) {
                tmpSongName = tmpSongName + " - " + remixStr;
            }
            final String songName = tmpSongName;

            // A blank, placeholder or empty singer is made INVISIBLE rather than GONE, so the card
            // layout keeps its space.
            if (oldSinger.equals(" ") || oldSinger.equals("未知歌手")
                    || TextUtils.isEmpty(oldSinger)) {
                singer.setText("");
                singer.setVisibility(View.INVISIBLE);
                singerName.setText(songName);
            } else {
                singer.setVisibility(View.VISIBLE);
                singer.setText(oldSinger);
                singerName.setText(songName);
            }
            // The split singer name is written back into the song whether or not it is shown.
            data.setSingerName(oldSinger);
        }

        @Override
        public void destroyItem(final ViewGroup container, int position,
                                Object object) {
            DebugLog.debug("identify-result", "destroyItem position = " + position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Humming mode adds one trailing page, e.g. 3 songs give 4 pages; the blank page comes
            // from instantiateItem.
            return tabType == 1 ? super.getCount() + 1 : super.getCount();
        }

    }

    class CardPageTransformer implements ViewPager.PageTransformer {

        /**
         * baseScale sets how far the pivot slides across the page, and sideScale is the size of a
         * card one page or more away from the center.
         */
        private final float baseScale = 0.5f;
        private float sideScale = 0.8f;

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            page.setPivotY(page.getHeight() / 2);
            page.setPivotX(pageWidth / 2);
            // Pages beyond one width on the left stay at side scale with the pivot on their right
            // edge, leaning toward the center card.
            if (position < -1) { // [-Infinity,-1]
                // This page is way off-screen to the left.
                page.setScaleX(sideScale);
                page.setScaleY(sideScale);
                page.setPivotX(pageWidth);

            } else if (position <= 1) { // [-1,1]

                // Left of center, scale grows from 0.8 to 1. At -0.5: scale 0.2*0.5+0.8 = 0.9,
                // pivot at 0.75 of the width, moving from the right edge (at -1) to the middle (at
                // 0).
                if (position < 0.0f) {// [-1,0] , curPage => 1-->0
                    float scaleFactor = ((1f - sideScale) * (position + 1f))
                            + sideScale;

                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setPivotX(pageWidth * (baseScale * (0.0f - position) + (1.0f - baseScale)));
                } else {// [0,1] , curPage => 0-->-1
                    // Right of center, mirrored. At 0.5: temp 0.5, scale 0.9, pivot at 0.25 of the
                    // width; at 0 the scale is 1 with the pivot in the middle, and at 1 the scale
                    // is 0.8 with the pivot on the left edge, matching the branch below.
                    float temp = 1.0f - position;

                    float scaleFactor = ((1f - sideScale) * temp) + sideScale;

                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                    page.setPivotX(pageWidth * (temp * baseScale));

                }
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setPivotX(0.0f);
                // Pages beyond one width on the right stay at side scale, pivoting on their left
                // edge.
                page.setScaleX(sideScale);
                page.setScaleY(sideScale);
            }
        }
    }

    /**
     * Toggles the selected song in the favorites playlist and is run on the task executor. It
     * reads currentSong when it runs, so a page change before then toggles the newly selected
     * song.
     */
    private Runnable addToFavoritesTask = new Runnable() {

        @Override
        public void run() {
            final String hash = currentSong.getHash();
            KGMusic kgMusic = SongDao.findByHash(hash);
            // A song missing from the song table is inserted first so that it has a music id; a
            // failed insert (id 0 or less) ends the task without changing favorites.
            if (kgMusic == null) {
                kgMusic = currentSong.toKGMusic();
                long id = SongDao.insertMusic(kgMusic);
                if (id <= 0) {
                    return;
                }
                kgMusic.setMusicId(id);
            }
            kgMusic.setChannel(2730);
            kgMusic.setSource(currentSong.getSource());
            kgMusic.setSourceType(3);
            kgMusic.setSourcePath(getSourcePath());
            final List<KGMusic> files = new ArrayList<>();
            files.add(kgMusic);
            // Same playlist rule as isFavored: the named favorites list, or id 1 when logged out
            // or when the named list is missing.
            Playlist collectionList = KGPlayListDao.getPlaylistByName("我喜欢", 2);
            if (UserVipHelper.getLoginUserId() == 0 || collectionList == null) {
                collectionList = KGPlayListDao.getPlaylistById(1L);
            }
            try {
                // Not favored means add to the cloud favorites list; favored means find the
                // playlist row by hash and remove it.
                if (!isFavored(currentSong.getHash())) {
                    CloudFavoriteTool.getInstance().addToPlaylist(true, files, //新添加到“我喜欢”云歌单
                            collectionList, true, true, null, fragmentClassName, false, getContext().getMusicFeesDelegate());
                } else {
                    KGPlaylistMusic song = PlaylistSongDao.findByHash(collectionList.getPlaylistId(), hash);
                    if (song != null) {
                        List<KGPlaylistMusic> delMusics = new ArrayList<>();
                        delMusics.add(song);
                        boolean result = CloudFavoriteTool.getInstance().removeFromPlaylist(getActivity(), delMusics,
                                collectionList.getPlaylistId(), false);
                        // Only after a successful removal is the playlist download dropped (edit
                        // mode 1 only) and the update_audio_list broadcast sent.
                        if (result) {
                            if (collectionList != null
                                    && collectionList.getEditMode() == 1) {
                                DownloadManager.getInstance().removePlaylistDownload(song.getMusicId(), collectionList.getPlaylistId());
                            }
                            //更新歌单列表
                            Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                            BroadcastUtils.send(intent);
                        }
                    }
                }
            } catch (final Exception e) {
                // Failures only reach the log; the task neither toasts nor retries.
                if (DebugLog.DEBUG) {
                    DebugLog.error("devlog", "添加失败");
                }
                DebugLog.log("musichunter", "添加失败");
            }
        }


    };

    private void submitFeedback(boolean goodResult, String feedback) {
        BackgroundServiceUtil.trackTask(
                new ItemTask(getContext(),
                        EasyTraceEvent.EVENT_520285)
                        .setSvar2(getSongCount() > 0 ? "0" : "1")
                        .setIvar1(goodResult ? "准确" : "不准确"));

        // Negative feedback reports the first result in the list, whatever page is showing. The
        // type is 0 when the recognition came from the desk and 1 otherwise.
        if (songList != null && !songList.isEmpty()) {
            if (!goodResult) {
                int type = fromDeskIdentify ? 0 : 1;
                KGSong song = songList.get(0);
                FailReportApi.reportFailure(song.getDisplayName(), song.getDuration(), song.getHash(), 2, type);
            }
        }
        // Marks feedback as sent so onPageSelected keeps the bar hidden on later pages.
        feedbackSubmitted = true;
        feedbackLayout.setVisibility(View.INVISIBLE);
        ToastUtils.showToast(getContext(), "感谢您的反馈");
    }

    private void loadAvatarAsync(int position, KGSong currentSong, ImageView avatardImg) {
        // A null view means the card is not attached yet, so nothing is loaded.
        if (avatardImg == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("identify-result", "downloadAvatar");
                loadAvatar(currentSong, avatardImg, position);
            }
        });
    }

    /**
     * 获取专辑图片
     *
     * @param kgSong 查询的歌曲信息
     */
    private void loadAvatar(KGSong kgSong, ImageView avatardImg, int position) {
        // Album art is tried first and the singer avatar is the fallback; the image is set only
        // when one of them gives a non-empty path. This runs on the executor thread.
        String hash = kgSong.getHash();
        // Makes sure the song has a row in the song table before the artwork lookups run.
        if (SongDao.findByHash(hash) == null) {
            SongDao.insertMusic(kgSong.toKGMusic());
        }

        Pair<String, AvatarFetchResult> pair = fetchAvatarPair(kgSong, position);
        // The request result is passed on so the singer fallback reuses it instead of asking the
        // server again.
        String path = pair.first;
        if(TextUtils.isEmpty(path)){
            path = resolveAvatarUrl(kgSong, position,pair.second);
        }
        if (!TextUtils.isEmpty(path)) {
            applyAvatarImage(path, avatardImg, position,kgSong);
        }

    }

    private Pair<String, AvatarFetchResult> fetchAvatarPair(KGSong kgSong, int position) {
        // A local album image ends the search at once; the request result then stays null.
        String path = AlbumAvatarFinder.findPath(kgSong.getAlbumId(), kgSong.getAlbumName());
        AvatarFetchResult avatarRequest = null;
        try {
            if (TextUtils.isEmpty(path)) {
                AvatarRequester avatarRequester = new AvatarRequester();
                avatarRequest = avatarRequester.fetchByHashNoRetry(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
                List<AvatarInfo> avatars = avatarRequest.albums;
                List<AvatarPathEntity> avatarEntities = avatarRequest.entities;
                boolean avatarInfoExist = avatars != null && avatars.size() > 0;
                boolean avatarEntityOk = avatarEntities != null && avatarEntities.size() > 0;
                // Without both an album and an author entry the empty path is returned with the
                // request, so resolveAvatarUrl can still use the author entry.
                if (!avatarInfoExist || !avatarEntityOk) {
                    return new Pair<>(path, avatarRequest);
                }

                AvatarInfo avatar = avatars.get(0);
                AvatarPathEntity avatarEntity = avatarEntities.get(0);
                path = AlbumAvatarFinder.findPath(avatar.getId(), avatar.getName());
                if (TextUtils.isEmpty(path)) {
                    final DownloadInfo downloadInfo = new DownloadInfo(avatarEntity.authorId, avatarEntity.getAuthorName(), avatar.getUrl(), "");
                    downloadInfo.setAvatarId(avatar.getId());
                    downloadInfo.setAvatarName(avatar.getName());
                    downloadInfo.setEtag(AvatarUtils.computeEtag(downloadInfo.getFileKey()));
                    // run() downloads on the calling thread, so the path lookup right after sees
                    // the file once the download has finished.
                    ThumbAvatarDownloadTask task = new ThumbAvatarDownloadTask(downloadInfo, null);
                    task.run();
                }
                path = AlbumAvatarFinder.findPath(avatar.getId(), avatar.getName());
            }
        } catch (Exception e) {
            // If the request itself throws, the request result stays null; fetchAvatarInfo then
            // throws on it, and resolveAvatarUrl catches that and returns an empty path.
            DebugLog.printException(e);
        }
        return new Pair<>(path, avatarRequest);
    }

    private String resolveAvatarUrl(KGSong kgSong, int position, AvatarFetchResult avatarRequest) {
        String path = "";
        try {
            // The song's first stored singer id is tried locally first; with no id or no local
            // file, the author entry from the earlier request is downloaded and its paths looked
            // up.
            List<Integer> idList = SongSingerDao.querySingerIds(kgSong.getHash(), 0L, 0L);
            if (idList != null && idList.size() > 0) {
                List<String> strings = SingerAvatarFinder.findPaths(idList.get(0));
                if (strings == null || strings.size() == 0) {
                    AvatarResult avatarResult = fetchAvatarInfo(kgSong, avatarRequest);
                    List<String> pathList = SingerAvatarFinder.findPaths(avatarResult.avatarId);
                    if (pathList != null && pathList.size() > 0) {
                        path = pathList.get(0);
                    }
                } else {
                    path = strings.get(0);
                }
            } else {
                AvatarResult avatarResult = fetchAvatarInfo(kgSong, avatarRequest);
                List<String> pathList = SingerAvatarFinder.findPaths(avatarResult.avatarId);
                if (pathList != null && pathList.size() > 0) {
                    path = pathList.get(0);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(e);
            // Any failure gives the empty path, which loadAvatar treats as no image.
            return path;
        }
        return path;
    }

    private boolean applyAvatarImage(String path, ImageView avatardImg, int position,KGSong kgSong) {
        // A missing file skips the image and still returns true; only a failed decode or crop
        // returns false.
        if (FileUtils.isFileExists(path)) {
            Bitmap decodedBitmap = BitmapFactory.decodeFile(path);
            if (decodedBitmap == null) {
                return false;
            }
            int size = decodedBitmap.getWidth();
            // Width is used for both sides, so the crop is square, e.g. a 300×400 image gives
            // 300×300.
            final Bitmap scaledBitmap = ImageUtil.cropBitmap(decodedBitmap, size, size);
            if (scaledBitmap == null) {
                return false;
            }
            // The bitmap is built on the executor thread and posted to the view, because the view
            // may only be changed on the main thread.
            avatardImg.post(new Runnable() {
                @Override
                public void run() {
                    avatardImg.setImageBitmap(scaledBitmap);
                }
            });

        }
        return true;
    }



    private AvatarResult fetchAvatarInfo(KGSong kgSong, AvatarFetchResult avatarRequest ) throws Exception {
        int avatarId = 0;
        List<AvatarPathEntity> avatarEntityList;
        AvatarResult result = new AvatarResult();

        // Uses the request made in fetchAvatarPair, so no second network call happens here; a null
        // request throws from this line.
        avatarEntityList = avatarRequest.entities;
        result.avatarDetail=avatarRequest.netMonitor;
        if (avatarEntityList != null && avatarEntityList.size() > 0) {
            AvatarPathEntity avatarEntity = avatarEntityList.get(0);
            avatarId = avatarEntity.getAuthorId();
            List<String> paths = avatarEntity.getImagePaths();
            List<String> urls = avatarEntity.getImageHashes();
            // A null path list returns the author id without downloading. An empty list or no
            // entries leave the download out, and no entries give avatar id 0.
            if (paths == null) {
                result.avatarId = avatarId;
                return result;
            } else if (paths.size() > 0) {
                String path = AvatarPathResolver.resolve(avatarId, paths.get(0));
                if (!FileUtils.isFileExists(path)) {
                    // The first image path is paired with the first image hash, so the two lists
                    // must be the same length and in the same order.
                    final DownloadInfo downloadInfo = new DownloadInfo(avatarId,
                            avatarEntity.getAuthorName(), paths.get(0), urls.get(0));

                    // Runs on the calling thread, so the avatar file exists once this returns and
                    // resolveAvatarUrl's path lookup can find it.
                    SmallAvatarDownloadTask task = new SmallAvatarDownloadTask(downloadInfo, null);
                    task.run();

                }
            }


        }
        result.avatarId = avatarId;
        return result;
    }
    /**
     * Carries the author id that resolveAvatarUrl uses for the local avatar lookup, plus the
     * network info copied from the request.
     */
    public class AvatarResult {
        public int avatarId;
        public NetTaskInfo avatarDetail;
    }


}
