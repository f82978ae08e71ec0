package com.zaltatro.android.app.player;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.common.comment.util.CommentEntryHelper;
import com.zaltatro.android.app.eq.widget.EqDialog;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.rec.PlayRecommendSpecialFragment;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendAlbumFragment;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.domain.rec.RecommendLoader;
import com.zaltatro.android.app.player.domain.rec.entity.RecAlbum;
import com.zaltatro.android.app.player.domain.rec.entity.RecComment;
import com.zaltatro.android.app.player.domain.rec.entity.RecSinger;
import com.zaltatro.android.app.player.domain.rec.entity.RecSpecial;
import com.zaltatro.android.app.player.domain.rec.task.RecClickTraceTask;
import com.zaltatro.android.app.player.domain.rec.task.RecMoreTraceTask;
import com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest;
import com.zaltatro.android.app.player.musicpkg.MusicPackageHelper;
import com.zaltatro.android.app.player.state.PlayerStatus;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerPageView;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.common.widget.AvatarLoadView;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerFetcher;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.exception.PlayFailedException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.common.ui.util.ToastUtil;
import com.zaltatro.framework.apm.trace.PageTracker;
import com.zaltatro.framework.avatar.util.SingerIdResolver;
import com.zaltatro.framework.common.utils.AvatarLoader;
import com.zaltatro.framework.lyric.model.lang.LyricLanguage;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.request.NetMusicRequest;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.hw.app.util.SourcePathUtil;
import com.zaltatro.viper.R;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry fragment for the player page. It implements the player, lyric-load, music-package and
 * net-music callbacks, so this instance receives all of them.
 */
@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment
        implements PlayerCallback, PlayerStateListener, MusicPackageHelper.MusicPackageListener,
        ResultCallback<LyricLoadRequest, Void>, BaseListener, NetMusicRequest.NetMusicListener
{
    /**
     * Static, so the value is shared by every instance of this fragment rather than kept per
     * fragment.
     */
    public static boolean isPlayerShown;

    public View rootView;

    public boolean isActive = false;
    private boolean loaded = false;
    private View mainView;
    private ImageView bgImage;

    private PlayerSwitchCard switchCard;
    private PlayerPageView lyricView2 = null;
    private LyricSelectView lyricSelectView;
    private LyricFailLayout.Listener lyricFailListener;
    private LyricSelectView.Listener lyricSelectListener;
    private String currentLyricPath = null;
    private Bitmap coverBitmap = null;
    private PlayerController playerController;
    private boolean isAutoScroll = true;
    private boolean openFromPlayer = false;

    private String avatarPath = null;
    /**
     * Starts true so that the first avatar check is treated as a change.
     */
    private AtomicBoolean avatarChanged = new AtomicBoolean(true);
    private DoubleClickView.OnDoubleClickListener doubleClickListener = new DoubleClickView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick() {
            // Double taps only act in player mode 3. In every other mode both taps and single
            // clicks are ignored.
            if (PlayerStatus.mode == 3) {
                OldPlayerFragment.this.onPlayerDoubleClick();
            }
        }

        @Override
        public void onSingleClick() {
        }
    };
    private String currentLyricId = "";
    private LyricLanguage lyricLanguage = LyricLanguage.Origin;
    private boolean recTabSelected = false;
    private PlayerViews lyricPanel;
    private RecAdapter recAdapter;
    /**
     * Routes the recommend panel's state changes and clicks. Every navigation callback first
     * checks canNavigate() and does nothing when it fails.
     */
    private RecAdapter.Callback recListener = new RecAdapter.Callback() {
        @Override
        public void onLoading() {
            lyricPanel.getLoadingView().setVisibility(View.VISIBLE);
            lyricPanel.getErrorView().setVisibility(View.GONE);
            lyricPanel.getContentView().setVisibility(View.GONE);
        }

        @Override
        public void onLoaded() {
            lyricPanel.getLoadingView().setVisibility(View.GONE);
            lyricPanel.getErrorView().setVisibility(View.GONE);
            // Loading and error views are hidden either way. The content view is shown only while
            // the recommend panel is visible, so data that arrives in the background stays hidden.
            if (isRecommendShown()) {
                lyricPanel.getContentView().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError() {
            lyricPanel.getLoadingView().setVisibility(View.GONE);
            lyricPanel.getErrorView().setVisibility(View.VISIBLE);
            lyricPanel.getContentView().setVisibility(View.GONE);
        }

        @Override
        public void onCommentClick(RecComment item) {
            CommentEntryHelper.openComments(OldPlayerFragment.this, item.commentInfo);
        }

        @Override
        public void onPlayClick(KGMusic kgMusic) {
            // Switches the card to page 1 before starting playback. If playback fails, the card
            // stays switched and only a toast is shown.
            switchCard.setCurrentItem(1);
            try {
                PlaybackServiceUtil.playMusic(OldPlayerFragment.this.getContext(), kgMusic, true,
                        "播放页其他歌手版本",
                        OldPlayerFragment.this.getContext().getMusicFeesDelegate());
            } catch (PlayFailedException e) {
                ToastUtil.show(OldPlayerFragment.this.getContext(), R.string.player_failed_to_play_this_song, 1);
            }
        }

        @Override
        public void onMoreClick(int tabType, String tabTitle) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            Bundle args = new Bundle();
            args.putInt("type", tabType);

            KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentMusicWrapper();
            // Nothing opens when no track is loaded, because the hash and mix id come from the
            // current track.
            if (musicWrapper != null) {
                args.putString("hash", musicWrapper.getHash());
                //强插mix_id数据，key为mix_id
                args.putLong("mix_id", musicWrapper.getMixId());
                args.putString("title", tabTitle);
                OldPlayerFragment.this.startFragment(RelatedMusicsFragment.class, args);
            }
        }

        @Override
        public void onSingerClick(final RecSinger item) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // Names that are empty or equal to the localized unknown-artist string fall through to
            // the "not found" toast, and no fetch is made.
            if (item != null && !TextUtils.isEmpty(item.singerName)
                    && !item.singerName.equals(OldPlayerFragment.this.getString(R.string.unknown_artist_name))) {
                // This fetcher field is shared with the recommend loader. A new singer click
                // cancels a pending recommend singer lookup, and the reverse is also true, so only
                // the most recent request's listener runs.
                if (singerDetailLoader != null) {
                    singerDetailLoader.cancel();
                }
                singerDetailLoader = new SingerFetcher();
                singerDetailLoader.setListener(new SingerFetcher.OnSingerLoadedListener() {
                    @Override
                    public void onSingerLoaded(AuthorDetail detail) {
                        Bundle args = new Bundle();
                        // Id fallback order: the fetched detail first, then the item's own id when
                        // it is above 0, then an id resolved from the hash and file name. If none
                        // of these is above 0, the id key is left out and the page gets only the
                        // name.
                        if (detail != null) {
                            args.putString("singer_search", detail.singerName);
                            args.putInt("singer_id_search", detail.singerId);
                        } else {
                            args.putString("singer_search", item.singerName);
                            if (item.singerId > 0) {
                                args.putInt("singer_id_search", item.singerId);
                            } else {
                                int singerId = SingerIdResolver.resolveSingerId(item.musicHash, 0L, item.fileName);
                                if (singerId > 0) {
                                    args.putInt("singer_id_search", singerId);
                                }
                            }
                        }
                        args.putString("apm_from_page_source", "player");
                        args.putParcelable("singer_info", null);
                        new PageTracker().track(EasyTraceIds.PLAYER_REC_SINGER_CLICK, "歌手详情页");
                        // Tags this fragment's own arguments with the entry point before opening
                        // the next page. The tag stays until it is overwritten by a later click.
                        OldPlayerFragment.this.getArguments()
                                .putString("key_custom_identifier", "侧滑推荐位/歌手");
                        SourcePathUtil.setSourcePath("/播放页/测滑/歌手页");
                        OldPlayerFragment.this.startFragment(SingerDetailFragment.class, args);
                    }
                });
                singerDetailLoader.fetch((AbsFrameworkActivity) OldPlayerFragment.this.getActivity(),
                        PlaybackServiceUtil.getCurrentMusicWrapper());
                return;
            }
            OldPlayerFragment.this.showToast("找不到该歌手");
        }

        @Override
        public void onAlbumClick(RecAlbum item) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // Clicks on albums without a name are dropped silently, with no toast.
            if (item != null && !TextUtils.isEmpty(item.albumName)) {
                Bundle args = new Bundle();
                args.putString("apm_from_page_source", "player");
                args.putInt("albumid", item.albumId);
                args.putString("time", item.publishTime);
                args.putString("singer", item.singerName);
                args.putString("mTitle", item.albumName);
                args.putString("mTitleClass", item.albumName);
                args.putInt("singerid", item.singerId);
                args.putBoolean("open_from_player", openFromPlayer);
                args.putBoolean("flag_new_instance", true);
                new PageTracker().track(EasyTraceIds.PLAYER_REC_ALBUM_CLICK, "专辑内页");
                OldPlayerFragment.this.getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位");
                SourcePathUtil.setSourcePath("/播放页/测滑/" + item.albumName);
                OldPlayerFragment.this.startFragment(AlbumDetailFragment.class, args);
            }
        }

        @Override
        public void onSpecialClick(RecSpecial item) {
            // Unlike the other handlers, the canNavigate() check and the null check are combined
            // here, so a null item also does nothing.
            if (OldPlayerFragment.this.canNavigate() && item != null) {
                Bundle args = new Bundle();
                args.putInt("activity_index_key", 19);
                args.putString("title_key", item.specialName);
                args.putInt("list_id", item.listId);
                args.putString("playlist_name", item.specialName);
                args.putInt("source_type", 3);
                args.putString("source_net_detail", "player");
                args.putLong("list_user_id", item.userId);
                args.putInt("specialid", item.specialId);
                args.putInt("list_type", 2);
                args.putInt("play_count", item.playCount);
                args.putInt("collect_count", item.collectCount);
                args.putBoolean("flag_new_instance", true);
                BackgroundServiceUtil.trace(new RecClickTraceTask(OldPlayerFragment.this.getContext(),
                        EasyTraceIds.PLAYER_REC_SPECIAL_CLICK, PlaybackServiceUtil.getCurrentHash(), "",
                        "包含歌曲的热门歌单-歌单", String.valueOf(item.specialId)));
                OldPlayerFragment.this.getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位/歌单");
                SourcePathUtil.setSourcePath("/播放页/测滑/热门歌单/" + item.specialName);
                OldPlayerFragment.this.startFragment(SpecialDetailFragment.class, args);
            }
        }

        @Override
        public void onOtherAlbumClick(SingerAlbum singerAlbum) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            if (singerAlbum != null && !TextUtils.isEmpty(singerAlbum.getAlbumName())) {
                Bundle args = new Bundle();
                args.putString("apm_from_page_source", "player");
                args.putInt("albumid", (int) singerAlbum.getAlbumId());
                args.putString("time", singerAlbum.getPublishTime());
                args.putString("singer", singerAlbum.getSingerName());
                args.putString("mTitle", singerAlbum.getAlbumName());
                args.putString("mTitleClass", singerAlbum.getAlbumName());
                args.putInt("singerid", singerAlbum.getSingerId());
                args.putBoolean("open_from_player", openFromPlayer);
                args.putBoolean("flag_new_instance", true);
                BackgroundServiceUtil.trace(new RecClickTraceTask(OldPlayerFragment.this.getContext(),
                        EasyTraceIds.PLAYER_REC_OTHER_ALBUM_CLICK, PlaybackServiceUtil.getCurrentHash(), "",
                        "包含歌曲的其他专辑-专辑", (int) singerAlbum.getAlbumId()));
                OldPlayerFragment.this.getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位");
                SourcePathUtil.setSourcePath("/播放页/其他专辑/" + singerAlbum.getAlbumName());
                OldPlayerFragment.this.startFragment(AlbumDetailFragment.class, args);
            }
        }

        @Override
        public void onTabSelected(int pos) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // Only tab index 2 counts, and only when the page was opened from the player. Other
            // tabs just pass the navigation check.
            if (pos == 2 && openFromPlayer) {
                recTabSelected = true;
                OldPlayerFragment.this.handleRecTabSelected();
            }
        }

        @Override
        public void onOtherAlbumMoreClick(ArrayList<SingerAlbum> albumList) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // The hash is read once and used for both the trace and the arguments, so the two
            // cannot refer to different tracks.
            String hash = PlaybackServiceUtil.getCurrentHash();
            BackgroundServiceUtil.trace(new RecMoreTraceTask(OldPlayerFragment.this.getContext(),
                    EasyTraceIds.PLAYER_REC_OTHER_ALBUM_MORE, hash, PlaybackServiceUtil.getCurrentSongName(),
                    "包含歌曲的其他专辑-更多"));

            Bundle args = new Bundle();
            args.putParcelableArrayList("key_album_list", albumList);
            args.putString("key_hash", hash);

            OldPlayerFragment.this.startFragment(PlayerRecommendAlbumFragment.class, args);
        }

        @Override
        public void onSpecialMoreClick() {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            String hash = PlaybackServiceUtil.getCurrentHash();
            BackgroundServiceUtil.trace(new RecMoreTraceTask(OldPlayerFragment.this.getContext(),
                    EasyTraceIds.PLAYER_REC_SPECIAL_MORE, hash, PlaybackServiceUtil.getCurrentSongName(),
                    "包含歌曲的热门歌单-更多-歌单"));
            Bundle args = new Bundle();
            args.putString("key_hash", hash);
            OldPlayerFragment.this.startFragment(PlayRecommendSpecialFragment.class, args);
        }

        @Override
        public void onAlbumItemClick(RecAlbum item, String title) {
        }
    };

    private RecommendLoader recDomain;
    private AvatarLoader avatarLoader;
    private ViewGroup container;

    private ViewStub blurStub = null;
    private PromotingSharingView sharingView = null;
    private View emptyView = null;

    private boolean isOverlayShown = false;
    private ValueAnimator blurAnimator = null;
    private ValueAnimator bgAnimator = null;
    private AnimatorSet animatorSet = null;

    private EqDialog eqDialog;

    private rx.l fullScreenSubscription;
    private ImageView leftImage;
    private ImageView rightImage;
    private boolean isSystemBarVisible = true;
    private SingerFetcher singerDetailLoader;

    private String currentPlayingHash = null;

    public boolean isLoaded(){
        return this.loaded;
    }

    private void logPlayer(String msg) {
        if (DebugLog.isDebug) {
            DebugLog.debug("playerFramework", "KGLazyFragment-->log," + msg);
        }
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        setContentLayout(R.layout.player_fragment);

        this.enableRxLifeDelegate();

        initSwitchCard();

        playerController = new PlayerControllerImpl(this);
        initViews();
        initListeners();
        bindClickListeners();
        setupPlayerPages();

        playerController.init();
        playerController.refreshViews(false);

        // Lyric, share guide, page and language refreshes are deferred by 500 ms on the window's
        // decor view. They run after initFragment has returned and after the climax-point and
        // recommend setup below.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLyricState();
                refreshShareGuide();
                refreshPlayerPage();
                refreshLyricLanguage(true);
                resetLyricView();
            }
        }, 500L);

        refreshClimaxPoint();
        initRecommend();
    }

    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {

    }

    /**
     * Null data still triggers notifyDataSetChanged, so the adapter redraws with whatever it
     * already holds. The panel is refreshed only while the recommend view is shown.
     */
    private void applyRecData(RecommendLoader.Result data, boolean clean) {
        if (lyricPanel != null && lyricPanel.getRecView() != null) {
            if (DebugLog.isDebug) {
                DebugLog.print("dev_rec", "doRecRequestTask -- setData" + (data == null ? "null" : data.code));
            }
            if (data != null) {
                recAdapter.setData(data.data, data.code, clean);
            }
            recAdapter.notifyDataSetChanged();
            if (isRecommendShown()) {
                playerController.refreshRecommendPanel(false);
            }
        }
        // The menu is updated only while it is showing. Missing data or a null payload clears both
        // the playlist cover and the singer avatar.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
            if (data != null && data.data != null) {
                if (data.data.special == null) {
                    PlayerMenuHandler.getInstance().clearSpecial();
                } else {
                    PlayerMenuHandler.getInstance().setSpecial(data.data.special.coverUrl, true);
                }
                if (data.data.singers != null && !data.data.singers.isEmpty()) {
                    // Only the first recommended singer drives the menu avatar.
                    updateMenuCover(data.data.singers.get(0), true);
                } else {
                    PlayerMenuHandler.getInstance().clearSingerAvatar();
                }
            } else {
                PlayerMenuHandler.getInstance().clearSpecial();
                PlayerMenuHandler.getInstance().clearSingerAvatar();
            }
        }
    }

    private void initRecommend() {
        recDomain = new RecommendLoader();
        // Successful results (code 0 with a payload) may be delayed by a singer lookup. Any other
        // result is applied straight away.
        recDomain.setListener(new RecommendLoader.Listener() {
            @Override
            public void onResult(final RecommendLoader.Result data, final boolean clean) {
                if (data != null && data.code == 0 && data.data != null) {
                    final KGFile file = PlaybackServiceUtil.getCurrentKGFile();
                    // 推荐歌手为空或与当前歌曲歌手不一致时，重新查询歌手信息
                    boolean needFetchSinger = true;
                    // A lookup is needed when the list is null or empty, or when the first
                    // singer's name differs from the current file's singer. It is skipped when the
                    // names match, the name is empty, or no file is loaded.
                    if (data.data.singers != null && data.data.singers.size() > 0) {
                        String singerName = data.data.singers.get(0).singerName;
                        if (file != null && !TextUtils.isEmpty(singerName)
                                && !singerName.equals(file.getSingerName())) {
                            DebugLog.print("test", "歌手测试===singerName:" + singerName + "," + file.getSingerName());
                        } else {
                            needFetchSinger = false;
                        }
                    }
                    if (needFetchSinger) {
                        if (singerDetailLoader != null) {
                            singerDetailLoader.cancel();
                        }
                        singerDetailLoader = new SingerFetcher();
                        // The fetched singer is written into the result object itself before it is
                        // applied.
                        singerDetailLoader.setListener(new SingerFetcher.OnSingerListLoadedListener() {
                            @Override
                            public void onSingerListLoaded(ArrayList<AuthorDetail> singerList) {
                                // Adds a blank placeholder singer so that index 0 can be filled.
                                // If the lookup returns nothing and no file is loaded, the
                                // placeholder is applied with its default fields.
                                if (data.data.singers == null) {
                                    RecSinger singer = new RecSinger();
                                    data.data.singers = new ArrayList<>();
                                    data.data.singers.add(singer);
                                }
                                if (singerList != null && singerList.size() > 0) {
                                    // Only the id and the name are replaced. Other fields of the
                                    // recommended singer, such as the avatar URL, are kept.
                                    data.data.singers.get(0).singerId = singerList.get(0).singerId;
                                    data.data.singers.get(0).singerName = singerList.get(0).singerName;
                                } else if (file != null) {
                                    data.data.singers.get(0).singerName = file.getSingerName();
                                    // The file's singer name is set even if no id resolves. The id
                                    // is written only when the resolved value is above 0.
                                    int singerId = SingerIdResolver.resolveSingerId(file.getMusicHash(), 0L, file.getFileName());
                                    if (singerId > 0) {
                                        data.data.singers.get(0).singerId = singerId;
                                    }
                                }
                                applyRecData(data, clean);
                            }
                        });
                        singerDetailLoader.fetch((AbsFrameworkActivity) OldPlayerFragment.this.getActivity(),
                                PlaybackServiceUtil.getCurrentMusicWrapper());
                    } else {
                        applyRecData(data, clean);
                    }
                } else {
                    applyRecData(data, clean);
                }
            }

            @Override
            public void onLoginChanged(boolean isLogin) {
                if (lyricPanel != null && lyricPanel.getRecView() != null) {
                    // Tab state index 1 follows login, and index 0 follows VIP (see onVipChanged).
                    // Both are updated only once the recommend view exists.
                    recAdapter.setTabState(1, isLogin);
                    recAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onVipChanged(boolean isVip) {
                if (lyricPanel != null && lyricPanel.getRecView() != null) {
                    recAdapter.setTabState(0, isVip);
                    recAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets the menu's singer avatar. It uses a cached path right away when one exists and
     * otherwise loads the avatar asynchronously. A null singer clears the avatar.
     */
    private void updateMenuCover(RecSinger singer, final boolean hand) {
        if (singer == null) {
            if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                PlayerMenuHandler.getInstance().clearSingerAvatar();
            }
            return;
        }
        String path = avatarLoader.getCachedAvatarPath(true, singer.musicHash, singer.fileName, singer.avatarUrl);
        if (!TextUtils.isEmpty(path)) {
            if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                PlayerMenuHandler.getInstance().setSingerAvatar(path, hand);
            }
        } else {
            avatarLoader.loadAvatar(singer.singerId, singer.musicHash, singer.fileName, new AvatarLoadView.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap, String loadedPath) {
                    // The menu can close while the avatar is loading, so its presence and
                    // visibility are checked again when the callback arrives.
                    if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                        PlayerMenuHandler.getInstance().setSingerAvatar(loadedPath, hand);
                    }
                }
            });
        }
    }

    private void refreshClimaxPoint() {
        //如果当前已经发过刷新广播，则直接调用刷新，否则发个切歌广播再刷新
        if (MediaActivity.hadSendMetaChangedFinishBroadcast) {
            // Posted to the host view so the refresh runs on the UI thread after the current
            // initialization pass.
            playerController.getHostView().post(new Runnable() {
                @Override
                public void run() {
                    playerController.refreshClimaxPoint();
                }
            });
        } else {
            BroadcastSender.send(new Intent("com.zaltatro.viper.action.notify_refresh_climax_point_again"), true);
        }
    }

    @Override
    public TitleFuncView getTitleFuncView() {
        return (TitleFuncView) $(R.id.player_title_func);
    }
}
