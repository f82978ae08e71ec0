package com.zaltatro.android.app.player;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.domain.rec.RecDomain;
import com.zaltatro.android.app.player.event.LyricErrorEvent;
import com.zaltatro.android.app.player.event.LyricMakeEvent;
import com.zaltatro.android.app.player.event.PlayerShowEvent;
import com.zaltatro.android.app.player.helper.ScreenMode;
import com.zaltatro.android.app.player.helper.request.LyricLoadRequest;
import com.zaltatro.android.app.player.musicpkg.MusicPackageHelper;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.runmode.RunModeEvent;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.android.share.countersign.event.ShareEvent;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.PreferenceHelper;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.avatar.helper.AvatarHelper;
import com.zaltatro.framework.common.utils.SimpleCallback;
import com.zaltatro.framework.database.PlayerDao;
import com.zaltatro.framework.lyric.model.lang.LyricLanguage;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.netmusic.loader.NetMusicLoader;
import com.zaltatro.framework.service.listener.lyric.ServiceListeners;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.operator.QualitySettings;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.CustomSingerPhotoTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.dialog.HighQualityDialog;
import com.zaltatro.hw.app.util.PageTracker;
import java.lang.ref.WeakReference;
import java.util.List;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
        MusicPackageHelper.MusicPackageListener, ResultCallback<LyricLoadRequest, Void>, BaseListener,
        NetMusicLoader.NetMusicListener {
    public static boolean isPlayerShown;
    private PlayerSwitchCard switchCard;
    private PlayerPanelHost lyricPanel;
    private LyricSelectView.LyricSelectListener lyricSelectListener;
    private TextView titleText;
    private LyricSelectView lyricSelectView;
    private RecAdapter recAdapter;
    private PlayerController playerController;
    private RecDomain recDomain;
    private SingerDetailLoader singerDetailLoader;
    private String currentPlayingHash = null;

    public void openSingerDetail() {
        // This acts only while the system bar is visible and a current song exists. A null current
        // file does nothing.
        if (isSystemBarVisible() && PlaybackServiceUtil.hasCurrentSong()) {

            final KGFile currentSong = PlaybackServiceUtil.getCurrentKGFile();

            if (null != currentSong) {
                // An empty singer name, or one equal to the localized unknown-artist string, stops
                // with a toast before any request is made.
                if (TextUtils.isEmpty(currentSong.getSingerName())
                        || currentSong.getSingerName().equals(getString(com.zaltatro.viper.R.string.unknown_artist_name))) {
                    showToast("找不到该歌手");
                    return;
                }
                // 取消掉之前还没有读取完成的网路请求
                if (null != singerDetailLoader) {
                    singerDetailLoader.cancel();
                }

                // A new loader is created on each call, so its callback uses this call's
                // currentSong.
                this.singerDetailLoader = new SingerDetailLoader();
                this.singerDetailLoader.setCallback(new SingerDetailLoader.LoadCallback() {

                    @Override
                    public void onDetailLoaded(AuthorDetail singer) {
                        Bundle args = new Bundle();
                        args.putString("apm_from_page_source", "player");
                        if (null != singer) {
                            // 精准匹配歌手
                            args.putString("singer_search", singer.name);
                            args.putInt("singer_id_search", singer.id);
                        } else {
                            // 模糊匹配歌手
                            args.putString("singer_search", currentSong.getSingerName());
                            // The fallback id is added only when positive. Otherwise the singer
                            // page receives a name-only search.
                            int singerId = AvatarHelper.getSingerId(currentSong.getMixId(), 0L, currentSong.getFileHash());
                            if (singerId > 0) {
                                args.putInt("singer_id_search", singerId);
                            }
                        }

                        args.putParcelable("singer_info", null);
                        // This writes into this fragment's own arguments, not into args, so
                        // getArguments() must be non-null.
                        getArguments().putString("key_custom_identifier", "更多/歌手");
                        PageTracker.trackPath("/播放页/更多/歌手页");
                        startFragment(SingerDetailFragment.class, args);
                    }
                });
                this.singerDetailLoader.load((AbsFrameworkActivity) getActivity(),
                        PlaybackServiceUtil.getCurrentSongInfo());
            }
        }
    }

    public void onEventMainThread(LyricMakeEvent lme) {
        openLyricMaker(lme.getPath(), false, lme.getLyricId(), "歌词搜索/歌词制作");
    }


    /**
     * Error reports use the current song path with lyricError true and no lyric id. A
     * LyricMakeEvent instead carries its own path and id, with lyricError false.
     */
    public void onEventMainThread(LyricErrorEvent lee) {
        openLyricMaker(PlaybackServiceUtil.getCurrentSongPath(), true, null, "歌词报错/歌词制作");
    }

    public void openLyricMakerPage(String page) {
        openLyricMaker(PlaybackServiceUtil.getCurrentSongPath(), true, null, page);
    }

    /**
     * Editing is allowed when fee rules permit playback, or in cache mode once the whole song is
     * cached. For example, cached 3000000 of 3000000 gives true, and cached 2999999 of 3000000
     * gives false.
     */
    private boolean canEditLyric() {
        return MusicFeesUtil.isPlayable(PlaybackServiceUtil.getCurrentFeeType(),
                PlaybackServiceUtil.getCurrentHash())
                || (PlaybackServiceUtil.isCacheMode()
                        && PlaybackServiceUtil.getCachedLength() >= PlaybackServiceUtil.getTotalLength());
    }

    /**
     * Checks run in this order: kuqun mode first, then editability. The trace is sent and the page
     * opened only when both pass. lyricError is passed on under the "is_from_player" key.
     */
    private void openLyricMaker(final String path, boolean lyricError, String lyricId, String page) {
        if (PlaybackServiceUtil.isKuqunMode()) {
            ToastUtil.showToast(getContext(), "酷群模式下，不能进行歌词制作");
            return;
        }
        if (!canEditLyric()) {
            ToastUtil.showToast(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceIds.LYRIC_MAKE_CLICK)
                .setHash(PlaybackServiceUtil.getCurrentHash()).setAlbumId(PlaybackServiceUtil.getCurrentAlbumId())
                .setPosition(String.valueOf(PlaybackServiceUtil.getTotalLength()))
                .setBitrate(String.valueOf(PlayerDao.getBitrate(PlaybackServiceUtil.getCurrentAlbumId())))
                .setFo(page));

        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("is_from_player", lyricError);
        args.putString("page_path", page);
        args.putString("original_lyric_id", lyricId);
        NavigationUtils.startLyricMakerFragment(args);
    }

    private LyricLanguage lyricType = LyricLanguage.Origin;

    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {
    }

    /**
     * The field is set first, so the following calls and later loadLyricFlags checks see the new
     * language.
     */
    private void applyLyricLanguage2(List<LyricLanguage> list, LyricLanguage type) {
        this.lyricType = type;
        setLyricLanguage(list, lyricType);
        lyricPanel.setLanguage(lyricType);
        lyricSelectView.setLanguage(lyricType);
    }

    private void setLyricLanguageList(List<LyricLanguage> list) {
        lyricSelectView.setLanguageList(list);
    }

    private boolean hasShownLyric = false;
    private boolean hasLyricHeader = false;
    private boolean hasShownShare = false;

    /**
     * The three flags only ever go from false to true. Once both the header and share flags are
     * set, the next call latches hasShownLyric, and every later call returns at once. Translation
     * sets hasLyricHeader and Transliteration sets hasShownShare. A failure while reading the
     * lyric hash is printed and does not stop the flag updates.
     */
    private void loadLyricFlags() {
        if (hasShownLyric) {
            return;
        }
        if (hasLyricHeader && hasShownShare) {
            hasShownLyric = true;
            return;
        }
        String hash = "";
        try {
            hash = "" + PlayerDao.getLyricHash(PreferenceHelper.getPreferences(getContext(), "lyric").getString("current_lyric_path"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasLyricHeader && lyricType == LyricLanguage.Translation) {// 设置过翻译
            hasLyricHeader = true;
        }
        if (!hasShownShare && lyricType == LyricLanguage.Transliteration) {// 设置过音译
            hasShownShare = true;
        }
    }

    @Override
    public void playSongs(KGSong[] kgsone) {
        // Null or empty input is ignored silently. Playback starts at index 0, and recommendations
        // are refreshed afterwards.
        if (kgsone == null || kgsone.length == 0) {
            return;
        }
        PlaybackServiceUtil.playAll(getContext(), kgsone, 0, -3L, getPagePath(),
                getContext().getMusicFeesDelegate());
        refreshRecommend();
    }

    @Override
    public void playChannel(KGSong[] channellist, int channelid, int channeltype, Channel channel) {
        // A null list and an empty list show different toasts. Both stop before the current
        // channel is changed.
        if (channellist == null) {
            showToast("获取歌手电台数据失败");
            return;
        }
        if (channellist.length == 0) {
            showToast("该歌手电台中没有歌曲");
            return;
        }

        // The channel is set before playback starts. Its parent id comes from the controller's
        // current channel.
        Channel cha = new Channel();
        cha.setChannelId(channelid);
        cha.setChannelType(channeltype);
        cha.setParentChannelId(playerController.getCurrentChannelId());
        PlaybackServiceUtil.setCurrentChannel(cha);
        // Only the first song of the channel is cached ahead.
        BackgroundServiceUtil.cacheSongs(new KGSong[]{channellist[0]});
        PlaybackServiceUtil.playChannelSongs(getContext(), channellist, -4L, getPagePath(), getContext()
                .getMusicFeesDelegate());
    }

    @Override
    public void playSongsAt(KGSong[] kgsone, long bufDuration, int downloadMaxSpeed) {
        if (kgsone == null || kgsone.length == 0) {
            return;
        }

        // This matches playSongs but also passes the buffer duration and the maximum download
        // speed.
        PlaybackServiceUtil.playAllWithBuffer(getContext(), kgsone, 0, -3L, getPagePath(),
                getContext().getMusicFeesDelegate(), bufDuration, downloadMaxSpeed);

        refreshRecommend();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastSender.unregister(receiver);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastSender.register(receiver, filter);
    }

    public void onEventMainThread(MvEvent event) {
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        // Refreshes happen only for an event about the current song id. The menu is refreshed only
        // if a handler instance already exists.
        if (song != null && song.getSongId() == event.songId) {
            refreshFavState();
            if (PlayerMenuHandler.hasInstance()) {
                PlayerMenuHandler.getInstance().refreshMenuItems();
            }
        }
    }


    @Override
    public boolean isCardShowing() {
        if (switchCard.isCardShown())
            return true;
        return false;
    }

    private void reportCustomSingerPhoto(String type) {
        if (!isShowing()) {
            return;
        }
        // Reports are sent only for a non-empty, non-http path containing "customsingerphoto", in
        // full-screen mode, while the fragment is showing. Only the file name is sent.
        if (!TextUtils.isEmpty(type) &&
                type.contains("customsingerphoto") &&
                !type.startsWith("http") &&
                PlayerState.getScreenMode() == ScreenMode.PlayerViewMode.FullScreen) {
            BackgroundServiceUtil.trace(CustomSingerPhotoTask.create(getContext(), PlaybackServiceUtil.getCurrentDisplayName(),
                    PlaybackServiceUtil.getCurrentSingerName(), FileUtil.getFileName(type)));
        }
    }

    private View emptyView = null;
    private boolean isOverlayShown = false;

    /**
     * Nothing happens once the hint has been marked shown, or while in Run mode.
     */
    private void showNewShareHint() {
        if (QualitySettings.getInstance().isNewShareHintShown())
            return;

        if (PlayerState.getScreenMode() == ScreenMode.PlayerViewMode.Run)
            return;

        if (emptyView == null) {
            emptyView = findViewById(com.zaltatro.viper.R.id.tv_new_share_position);
        }
        emptyView.setVisibility(View.VISIBLE);

        // The click listener does nothing, but setting it makes the hint clickable, so taps on it
        // are consumed and do not reach views underneath.
        emptyView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        // After 5000 ms the hint hides and is marked shown. The reference is then cleared so the
        // next call looks the view up again.
        emptyView.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideNewShareHint(false, false);
                emptyView = null;
            }
        }, 5000L);
    }

    /**
     * The hint is marked as shown only when neither flag is set. A hint hidden by dismissal or on
     * destroy will therefore appear again on a later call.
     */
    private void hideNewShareHint(boolean dismiss, boolean on_destroy) {
        if (emptyView != null) {
            emptyView.setVisibility(dismiss ? View.VISIBLE : View.GONE);
        }
        if (!dismiss && !on_destroy) {
            QualitySettings.getInstance().markNewShareHintShown();
        }
    }

    private ViewStub blurStub = null;
    private PromotingSharingView sharingView = null;

    private void showShareView(boolean show) {
        if (show) {
            View view = getView();
            if (view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sharingView != null) {
                            sharingView.stopPromoting();
                        }
                    }
                }, 200L);
            }
        } else {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sharingView != null) {
                        sharingView.stopPromoting();
                    }
                }
            });
        }
    }

    private void showPromotingShare(final boolean on_destroy) {
        if (on_destroy) return;
        if (QualitySettings.getInstance().isPromotingShareShown())
            return;

        if (PlayerState.getScreenMode() == ScreenMode.PlayerViewMode.Run)
            return;

        if (QualitySettings.getInstance().isPromotingShareDismissed())
            return;

        // The stub is looked up once and cached. A ViewStub can inflate only once, so the inflated
        // view is kept in sharingView and later calls reuse it.
        if (blurStub == null) {
            blurStub = (ViewStub) findViewById(com.zaltatro.viper.R.id.vs_psv_anim);
            if (blurStub == null)
                return;
        }

        if (sharingView == null) {
            sharingView = (PromotingSharingView) blurStub.inflate();
        }

        // A promotion already in progress is not restarted.
        if (sharingView.isPromoting())
            return;

        // startPromoting is posted to the view's queue, so it runs after the current pass on a
        // possibly just-inflated view. The setting is marked shown only when the callback delivers
        // a result.
        sharingView.post(new Runnable() {
            @Override
            public void run() {
                sharingView.startPromoting(findViewById(com.zaltatro.viper.R.id.player_like_btn), new SimpleCallback() {

                    @Override
                    public void onResult(Object obj) {
                        QualitySettings.getInstance().markPromotingShareShown();
                    }

                });
            }

        });
    }

    public void onEventMainThread(ShareEvent event) {
        // isShow() is passed as the on_destroy argument, so an event whose isShow() is true
        // returns without showing anything.
        showPromotingShare(event.isShow());
    }

    public void setShareFlag(boolean show) {
        isOverlayShown = show;
    }

    public void onPlayStateChanged(boolean isPlaying) {

    }

    private HandlerThread handlerThread;
    private FragmentHandler mainHandler;
    private String currentLyricPath = null;

    @Override
    public int getFragmentType() {
        return 3;
    }

    @Override
    public String getIdentifier() {
        return "播放页";
    }

    @Override
    public int getThisPage() {
        return 4;
    }

    /**
     * An empty playing hash puts the adapter back into a hidden, loading, refreshing state. A hash
     * equal to the last recorded one does nothing. The hash is recorded only while the card and
     * the fragment are both showing, so a change seen while hidden is handled again on the next
     * call.
     */
    private void refreshRecommend() {
        String currentHash = PlaybackServiceUtil.getCurrentPlayingHash();
        if (TextUtils.isEmpty(currentHash)) {
            if (recAdapter != null) {
                recAdapter.setRecHidden(true);
                recAdapter.setLoadingState(true);
                recAdapter.setRefreshing(true);
                recAdapter.reset();
                recAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (TextUtils.equals(currentHash, currentPlayingHash)) {
            return;
        }

        if (!isCardShowing() || !isShowing()) {
        } else {
            if (recAdapter != null) {
                if (recDomain != null) {
                    if (!recAdapter.hasData()) {
                        recDomain.refreshState(true, true);
                    }
                }
                if (!recAdapter.hasCached()) {
                    loadCurrentLyric();
                }
            }
            setCurrentPlayingHash(currentHash);
        }
    }

    /**
     * Recording a new hash also clears recDomain, so recommendations never outlive the song they
     * were loaded for.
     */
    private void setCurrentPlayingHash(String hash) {
        this.currentPlayingHash = hash;
        if (recDomain != null) {
            recDomain.clear();
        }
    }

    public void onEventMainThread(PlayerShowEvent event) {
        if (getCurrentFragment().isPlayerFragmentShowing()) {
            showHighQualityTip();
        }

    }

    /**
     * The pending flag is cleared before posting, so one pending mark schedules the tip at most
     * once, 1000 ms later. mainHandler must already be set here.
     */
    private void showHighQualityTip() {
        if (QualitySettings.getInstance().isHighQualityTipPending()) {
            QualitySettings.getInstance().setHighQualityTipPending(false);
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    HighQualityDialog dialog = new HighQualityDialog(getActivity());
                    dialog.setMessage("试试更高音质吧");
                    dialog.setAnchor(getTopFuncView().getQcLayout());
                    getTopFuncView().refresh();
                }
            }, 1000L);

        }
    }


    private void initEmptyA() {
    }

    private void initEmptyB() {
    }

    /**
     * The panel is looked up and reconfigured on every call. A null result is returned unchanged.
     */
    public PlayerListenPanel getListenPanel() {
        PlayerListenPanel panel = (PlayerListenPanel) $(com.zaltatro.viper.R.id.kg_play_music_pkg_viewstub);
        if (panel != null) {
            panel.setAutoHeight(true);
            panel.setListenPanelMode(2);
            panel.setListener(0,
                    this);
        }
        return panel;
    }

    @Override
    protected boolean canSwipe() {
        return true;
    }

    @Override
    public void onPageRefresh() {

    }

    public void onEventMainThread(RunModeEvent runModeEvent) {

    }

    public void refreshFavState() {

    }

    public View rootView;
    private ViewGroup container;
    public ImageView foreground1;
    public ImageView foreground2;
    private ImageView leftImage;
    public boolean isActive = false;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public OldPlayerFragment shareLyric() {
        return this;
    }

    private View mainView;
    private rx.l subscription;
    private String currentLyricText = "";
    private boolean isActivityVisible = true;
    private PlayerPercentRelativeLayout lyricContainer;
    private boolean isPaused = false;
    private EventLyricView.LyricCallback lyricCallback;


    /**
     * A registered receiver can outlive the fragment. The weak reference lets the fragment be
     * collected after it is gone.
     */
    static class FragmentWeakReceiver extends BroadcastReceiver {

        /**
         * Holds the fragment weakly.
         */
        private final WeakReference<OldPlayerFragment> fragmentRef;

        private final String identifier;

        public FragmentWeakReceiver(OldPlayerFragment fragment, String identifier) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.identifier = identifier;
        }
    }

    private ServiceListeners.LyricLoadListener lyricLoadCallback = new ServiceListeners.LyricLoadListener() {

    };
}
