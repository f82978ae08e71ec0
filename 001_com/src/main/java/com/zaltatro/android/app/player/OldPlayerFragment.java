/*
 * Runs the player page: a swipeable card that holds the cover and lyric pages, with a
 * recommendation menu on its right side, plus the lyric layout modes, cover blur, comments entry
 * and menus. Input arrives three ways: EventBus methods named onEvent*, local broadcasts through
 * FragmentWeakReceiver, and callbacks from views and loaders. Slow work goes to handlers on
 * background loopers (QueueHandler, SongInfoHandler, PlayerWorkHandler), which send results back
 * by message code to FragmentHandler on the main thread. Much state is shared through static
 * PlayerConfig fields, above all defaultCoverMode, where 1, 2 and 3 select the full, normal and
 * extra-full lyric layouts.
 */
package com.zaltatro.android.app.player;

import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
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
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.common.comment.util.CommentEntryHelper;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.rec.PlayRecommendSpecialFragment;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendAlbumFragment;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.domain.rec.RecommendLoader;
import com.zaltatro.android.share.countersign.event.PlaylistShowEvent;
import com.zaltatro.android.app.player.domain.rec.entity.RecAlbum;
import com.zaltatro.android.app.player.domain.rec.entity.RecComment;
import com.zaltatro.android.app.player.domain.rec.entity.RecSinger;
import com.zaltatro.android.app.player.domain.rec.entity.RecSpecial;
import com.zaltatro.android.app.player.domain.rec.task.RecClickTraceTask;
import com.zaltatro.android.app.player.domain.rec.task.RecMoreTraceTask;
import com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest;
import com.zaltatro.android.app.player.musicpkg.ListenPromptController;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.common.widget.AvatarLoadView;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.common.ui.util.ToastUtil;
import com.zaltatro.framework.apm.trace.PageTracker;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.AvatarLoader;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import com.zaltatro.android.app.mode.ModeConfig;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.draft.CommentCountChangedEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncActionEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncStateEvent;
import com.zaltatro.android.app.player.domain.func.event.SongLoadEvent;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TopFuncView;
import com.zaltatro.android.app.player.domain.func.view.ViperArrowTextView;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.menu.FontMenuPanel;
import com.zaltatro.android.app.player.domain.menu.LyricMenuPanel;
import com.zaltatro.android.app.player.domain.menu.SpeedMenuPanel;
import com.zaltatro.android.app.player.domain.radio.PlayerRadioPanel;
import com.zaltatro.android.app.player.event.BroadcastEvent;
import com.zaltatro.android.app.player.event.LyricMakerTipsHideEvent;
import com.zaltatro.android.app.player.event.PlayerFragmentEvent;
import com.zaltatro.android.app.player.runmode.PlayerRunReadyView;
import com.zaltatro.android.app.player.runmode.RunModeFlag;
import com.zaltatro.android.app.player.runmode.RunModeResetEvent;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.volume.VolumeSyncUtil;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.blur.event.BlurDialogEvent;
import com.zaltatro.common.widget.percent.PercentLayoutHelper;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.config.KtvConfig;
import de.greenrobot.event.EventBus;
import com.zaltatro.framework.events.EventBusKeys;
import com.zaltatro.android.app.AppPageJumper;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.eq.event.EqEffectEvent;
import com.zaltatro.android.app.eq.widget.EqEffectDialog;
import com.zaltatro.android.app.player.domain.ad.event.AdLyricEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncButtonEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.func.event.store.StoreEvent;
import com.zaltatro.android.app.player.domain.radio.event.RadioDataEvent;
import com.zaltatro.android.app.player.event.PlayerAvatarViewEvent;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.HandlerMessageEvent;
import com.zaltatro.android.app.player.event.ViperTipsHideEvent;
import com.zaltatro.android.app.player.event.query.PlayerStateQueryEvent;
import com.zaltatro.android.app.player.helper.AvatarRotateHelper;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.event.LyricSourceEvent;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import android.graphics.Rect;
import android.os.Handler;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.helper.CoverAnimationUtil;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.view.SwitchCardTransformer;
import com.zaltatro.android.lyric.utils.LanguageUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.common.utils.SystemObserver;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.service.event.bus.ServiceEventBus;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.trace.sender.TraceSender;
import java.util.List;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.widget.AdapterView;
import com.zaltatro.android.app.player.domain.config.PlayerDomainConfig;
import com.zaltatro.android.app.player.domain.menu.PlayModeMenu;
import com.zaltatro.android.app.player.helper.LyricReporter;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.runmode.runresult.RunResultEvent;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.KuqunHelper;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.sharelyric.SelectLyricActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.musicfees.mediastore.MediaStoreEvent;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.avatar.core.AvatarManager;
import com.zaltatro.framework.database.singer.SongSingerDao;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;
import java.util.Iterator;
import android.content.Context;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.util.Pair;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.app.player.comment.protocol.HashValueChecker;
import com.zaltatro.android.app.player.event.PlayerUiEvent;
import com.zaltatro.android.app.player.notify.RefreshNotifyEvent;
import com.zaltatro.android.app.player.config.PlayerModeNotifier;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.core.state.KuqunModeState;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmFormat;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.format.AvatarFormat;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.framework.statistics.easytrace.task.PlayTraceTask;
import java.io.File;
import rx.Subscription;
import rx.functions.Func1;
import androidx.annotation.NonNull;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeManager;
import com.zaltatro.android.app.player.domain.menu.PlayerMoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerQueueMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerShareMenu;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity.AlbumInfo;
import com.zaltatro.android.app.player.cover.PlayerInfoCache;
import com.zaltatro.android.app.player.report.LyricReport;
import com.zaltatro.android.app.player.runmode.player.RunModePlayer;
import com.zaltatro.android.common.utils.ImmersionUtil;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.app.debug.TagTimer;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.fanxing.event.FanxingEvent;
import com.zaltatro.framework.avatar.entity.AvatarEntity;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.lyric.LyricVisibleManager;
import com.zaltatro.framework.service.ipc.event.ServiceEventDispatcher;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import androidx.palette.graphics.Palette;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.SendLyricErrorDialog;
import com.zaltatro.android.app.player.domain.func.list.event.RadioListEvent;
import com.zaltatro.android.app.player.domain.menu.LyricStyleMenu;
import com.zaltatro.android.app.player.domain.menu.MoreMenu;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerStarLivePopLayout;
import com.zaltatro.android.app.player.palette.PaletteColors;
import com.zaltatro.android.app.player.palette.PaletteData;
import com.zaltatro.android.app.player.util.LyricLoadManager;
import com.zaltatro.android.app.player.view.PlayerTipPopup;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.lyric.LyricSearchResultActivity;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;
import android.app.KeyguardManager;
import android.net.Uri;
import com.zaltatro.android.app.eq.widget.VipPromoDialog;
import com.zaltatro.android.app.player.domain.menu.QualityMenu;
import com.zaltatro.android.app.player.domain.menu.SpeedMenu;
import com.zaltatro.android.app.player.domain.menu.TimerMenu;
import com.zaltatro.android.app.player.event.PlayerStatusEvent;
import com.zaltatro.android.app.player.model.BlurRequest;
import com.zaltatro.android.app.player.util.PlayerStatusUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.SingerDetailLoader;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.datacollect.page.PageCollector;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.event.PlayerPageStateEvent;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsReporter;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import rx.Observable;
import rx.functions.Action1;
import android.content.BroadcastReceiver;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.event.LyricErrorEvent;
import com.zaltatro.android.app.player.event.TrackIdentity;
import com.zaltatro.android.app.player.event.PlayerShowEvent;
import com.zaltatro.android.app.player.runmode.RunModeEvent;
import com.zaltatro.android.share.countersign.event.ShareEvent;
import com.zaltatro.framework.avatar.util.AvatarUtils;
import com.zaltatro.framework.common.utils.SimpleCallback;
import com.zaltatro.framework.database.PlayerDao;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.statistics.easytrace.task.CustomSingerPhotoTask;
import com.zaltatro.hw.app.ui.dialog.HighQualityDialog;
import java.lang.ref.WeakReference;
import com.zaltatro.android.app.player.helper.LockScreenHelper;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.protocol.AudioCommentProtocol;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.app.player.lyric.LyricFetchResult;
import com.zaltatro.android.kuqun.core.state.KuqunPlayState;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.utils.QualityChecker;
import com.zaltatro.framework.service.SongWrapperUtil;
import android.content.DialogInterface;
import com.zaltatro.android.app.player.helper.PlayerStatistics;
import com.zaltatro.android.app.player.musicpkg.ListenPromptController.PanelShowingChecker;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.mymusic.MyMusicNotifier;
import com.zaltatro.android.mymusic.MyMusicConfig;
import com.zaltatro.common.utils.ToastUtils;

/**
 * Acts as the PlayerCallback of its own PlayerControllerImpl, which is built with this fragment.
 * It also answers the listen panel's showing check, receives LyricLoadManager results for the
 * player menu, and takes song lists from NetRequestor through onSongsLoaded, onRadioSongsLoaded
 * and onPlaylistSongsLoaded.
 */
@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment
        implements PlayerCallback, PlayerStateListener, ListenPromptController.PanelShowingChecker,
        ResultCallback<LyricLoadManager.LyricLoadRequest, Void>, BaseListener, NetRequestor.RequestCallback
{
	/**
	 * Static, so PlayerWorkHandler and other code can read it without an instance. onPlayPageShown
	 * sets it and onPlayPageHidden clears it; isPanelShowing returns it, and PlayerWorkHandler
	 * message 52 posts a media store change only while it is true.
	 */
	public static boolean isPlayerShown = false;

    /**
     * Despite its name, initViews binds this to the bottom indicator group. PlayerFuncEvent 16
     * sets its alpha to the blur progress itself, the opposite of the other controls, so it shows
     * as the blur grows.
     */
    public View rootView;

    /**
     * Set when a share starts from FuncSwitchEvent 2. While it is true, onPause leaves background
     * work running and the meta-changed broadcast locks the player panel; onFragmentResume clears
     * it again.
     */
    public boolean isActive = false;
    private boolean loaded = false;
    private View mainView;
    private ImageView bgImage;

    private PlayerSwitchCard switchCard;
    private PlayerTipPopup lyricView2 = null;
    private LyricSelectView lyricSelectView;
	private LyricFailLayout.OnLyricFailActionClickListener lyricFailListener;
	private LyricSelectView.OnTypeChangeListener lyricSelectListener;
    /**
     * Despite the name, switchCover stores the previous avatar path here before taking the new
     * one, so it can tell whether a new path repeats the old one; resetPlayerState clears it.
     */
    private String currentLyricPath = null;
    /**
     * Crop of the large cover made by applyPaletteResult and posted to the radio list; PlayerEvent
     * 83 hands it out to callers.
     */
    private Bitmap coverBitmap = null;
    private PlayerController playerController;
    /**
     * Doubles as the "comments are loading" flag. openComments sets it, FragmentHandler message 64
     * shows the progress dialog only while it is still true, and hideLoadingState or dismissing
     * that dialog clears it.
     */
    private boolean isAutoScroll = true;
    /**
     * Forwarded to album pages as open_from_player; onTabSelected reloads the recommendations for
     * tab 2 only when it is true.
     */
    private boolean openFromPlayer = false;

    /**
     * Current cover image path, or the marker "default_full_path" for the default wallpaper.
     * switchCover sets it, the blur pipeline decodes from it, and the custom photo report checks
     * its file name.
     */
    private String avatarPath = null;
    /**
     * Starts true. A cover style switch (PlayerEvent 51) sets it false and starts a one second
     * timer; if the avatarfullscreenchanged broadcast sets it back first, the timer does nothing,
     * otherwise it falls back to the default cover.
     */
    private AtomicBoolean avatarChanged = new AtomicBoolean(true);
    /**
     * Double taps matter only in extra-full mode 3, where onPlayerDoubleClick leaves that mode;
     * single taps do nothing.
     */
    private DoubleClickView.OnDoubleClickListener doubleClickListener = new DoubleClickView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick() {
            if (PlayerConfig.defaultCoverMode == 3) {
                OldPlayerFragment.this.onPlayerDoubleClick();
            }
        }

        @Override
        public void onSingleClick() {
        }
    };
    private String currentLyricId = "";
    private LyricVersion lyricLanguage = LyricVersion.Origin;
    private boolean recTabSelected = false;
    /**
     * Owns the pager, lyric views and recommend list. initFragment creates it before anything
     * else, because initSwitchCard and most helpers reach their views through it.
     */
    private PlayerPanelHost lyricPanel;
    private RecAdapter recAdapter;
    /**
     * Callbacks from the recommend adapter. The loading, loaded and error calls switch the panel's
     * three state views between each other, and the click handlers open detail pages only while
     * canNavigate holds, so a click during teardown is dropped.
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
            // Content becomes visible only while the right menu is open, so a load finishing in
            // the background does not reveal the list on the cover page.
            lyricPanel.getLoadingView().setVisibility(View.GONE);
            lyricPanel.getErrorView().setVisibility(View.GONE);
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
            // The card returns to item 1, the cover page, before the song is added and played, so
            // playback is seen to start; a CommonException from the service becomes a toast
            // instead.
            switchCard.setCurrentItem(1);
            try {
                PlaybackServiceUtil.addSong(OldPlayerFragment.this.getContext(), kgMusic, true,
                        "播放页其他歌手版本",
                        OldPlayerFragment.this.getContext().getMusicFeesDelegate());
            } catch (CommonException e) {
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

            // With no current song nothing opens, since the related page needs the hash and mix id
            // of the song.
            KGMusicWrapper musicWrapper = PlaybackServiceUtil.getCurrentWrapper();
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
            // Rejects an empty or unknown-artist name with a toast. Otherwise any pending lookup
            // is cancelled, so only the newest reply navigates. The singer page then opens with
            // the looked-up detail, or with the item's name and id, or with an id found from the
            // hash and file name.
            if (item != null && !TextUtils.isEmpty(item.singerName)
                    && !item.singerName.equals(OldPlayerFragment.this.getString(R.string.unknown_artist_name))) {
                if (singerDetailLoader != null) {
                    singerDetailLoader.cancel();
                }
                singerDetailLoader = new SingerDetailLoader();
                singerDetailLoader.setListener(new SingerDetailLoader.SingerDetailListener() {
                    @Override
                    public void onLoaded(AuthorDetail detail) {
                        Bundle args = new Bundle();
                        if (detail != null) {
                            args.putString("singer_search", detail.authorName);
                            args.putInt("singer_id_search", detail.authorId);
                        } else {
                            args.putString("singer_search", item.singerName);
                            if (item.singerId > 0) {
                                args.putInt("singer_id_search", item.singerId);
                            } else {
                                // A non-positive singerId counts as unknown, so the id is resolved
                                // from the song hash and file name; a result of zero or less
                                // leaves singer_id_search out of the arguments.
                                int singerId = AvatarUtils.findSingerId(item.musicHash, 0L, item.fileName);
                                if (singerId > 0) {
                                    args.putInt("singer_id_search", singerId);
                                }
                            }
                        }
                        args.putString("apm_from_page_source", "player");
                        args.putParcelable("singer_info", null);
                        new PageTracker().track(EasyTraceIds.PLAYER_REC_SINGER_CLICK, "歌手详情页");
                        // Tags this fragment's own arguments with the entry point, so the page
                        // opened next can record where it was entered from.
                        OldPlayerFragment.this.getArguments()
                                .putString("key_custom_identifier", "侧滑推荐位/歌手");
                        ViperUtils.setOverridePath("/播放页/测滑/歌手页");
                        OldPlayerFragment.this.startFragment(SingerDetailFragment.class, args);
                    }
                });
                singerDetailLoader.load((AbsFrameworkActivity) OldPlayerFragment.this.getActivity(),
                        PlaybackServiceUtil.getCurrentWrapper());
                return;
            }
            OldPlayerFragment.this.showToast("找不到该歌手");
        }

        @Override
        public void onAlbumClick(RecAlbum item) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // Items with an empty album name are ignored without feedback; the album page opens as
            // a new instance each time.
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
                ViperUtils.setOverridePath("/播放页/测滑/" + item.albumName);
                OldPlayerFragment.this.startFragment(AlbumDetailFragment.class, args);
            }
        }

        @Override
        public void onSpecialClick(RecSpecial item) {
            // Unlike the other handlers, both the navigation check and the null check sit in one
            // condition; a click that fails either does nothing.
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
                BackgroundServiceUtil.trackTask(new RecClickTraceTask(OldPlayerFragment.this.getContext(),
                        EasyTraceIds.PLAYER_REC_SPECIAL_CLICK, PlaybackServiceUtil.getCurrentHash(), "",
                        "包含歌曲的热门歌单-歌单", String.valueOf(item.specialId)));
                OldPlayerFragment.this.getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位/歌单");
                ViperUtils.setOverridePath("/播放页/测滑/热门歌单/" + item.specialName);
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
                // The entity keeps the album id as a long while the album page reads an int, so
                // the id is narrowed; the trace below narrows it the same way.
                args.putInt("albumid", (int) singerAlbum.getAlbumId());
                args.putString("time", singerAlbum.getPublishTime());
                args.putString("singer", singerAlbum.getSingerName());
                args.putString("mTitle", singerAlbum.getAlbumName());
                args.putString("mTitleClass", singerAlbum.getAlbumName());
                args.putInt("singerid", singerAlbum.getSingerId());
                args.putBoolean("open_from_player", openFromPlayer);
                args.putBoolean("flag_new_instance", true);
                BackgroundServiceUtil.trackTask(new RecClickTraceTask(OldPlayerFragment.this.getContext(),
                        EasyTraceIds.PLAYER_REC_OTHER_ALBUM_CLICK, PlaybackServiceUtil.getCurrentHash(), "",
                        "包含歌曲的其他专辑-专辑", (int) singerAlbum.getAlbumId()));
                OldPlayerFragment.this.getArguments()
                        .putString("key_custom_identifier", "侧滑推荐位");
                ViperUtils.setOverridePath("/播放页/其他专辑/" + singerAlbum.getAlbumName());
                OldPlayerFragment.this.startFragment(AlbumDetailFragment.class, args);
            }
        }

        @Override
        public void onTabSelected(int pos) {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            // Tab index 2 reloads the recommendations by forgetting the cached hash, and only when
            // the page was opened from the player.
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
            String hash = PlaybackServiceUtil.getCurrentHash();
            BackgroundServiceUtil.trackTask(new RecMoreTraceTask(OldPlayerFragment.this.getContext(),
                    EasyTraceIds.PLAYER_REC_OTHER_ALBUM_MORE, hash, PlaybackServiceUtil.getCurrentSongName(),
                    "包含歌曲的其他专辑-更多"));

            Bundle args = new Bundle();
            // Hands the whole album list and the current hash to the more-albums page, after
            // tracing the click with the song name.
            args.putSerializable("key_album_list", albumList);
            args.putString("key_hash", hash);

            OldPlayerFragment.this.startFragment(PlayerRecommendAlbumFragment.class, args);
        }

        @Override
        public void onSpecialMoreClick() {
            if (!OldPlayerFragment.this.canNavigate()) {
                return;
            }
            String hash = PlaybackServiceUtil.getCurrentHash();
            BackgroundServiceUtil.trackTask(new RecMoreTraceTask(OldPlayerFragment.this.getContext(),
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

    /**
     * Loads recommendation data for the current song. It is created in initRecommend, which runs
     * last in initFragment, so paths that may run earlier test it for null.
     */
    private RecommendLoader recDomain;
    /**
     * Created in onActivityCreated; updateMenuCover uses it, so menu covers need that step to have
     * run.
     */
    private AvatarLoader avatarLoader;
    private ViewGroup container;

    /**
     * Stub for the share promotion view, found on first use; showPromotingShare inflates it at
     * most once and keeps the inflated view in sharingView.
     */
    private ViewStub blurStub = null;
    private PromotingSharingView sharingView = null;
    /**
     * The new-share hint view. showNewShareHint looks it up, and its five second timer hides it
     * and sets this field back to null.
     */
    private View emptyView = null;

    private boolean isOverlayShown = false;
    private ValueAnimator blurAnimator = null;
    private ValueAnimator bgAnimator = null;
    private AnimatorSet animatorSet = null;
    /**
     * Created by the first EqEffectEvent that passes the effect check and reused afterwards;
     * onDestroyView dismisses it after the superclass teardown.
     */
    private EqEffectDialog eqDialog;
    /**
     * Timer started by scheduleAvatarRestore; cancelAvatarRestore unsubscribes it, and the
     * avatarfullscreenchanged broadcast cancels it when the real avatar arrives.
     */
    private rx.Subscription fullScreenSubscription;
    public ImageView leftImage;
    public ImageView rightImage;
    private boolean isSystemBarVisible = true;
    /**
     * Only one singer lookup is kept at a time: starting a new one, or stopping the fragment,
     * cancels the previous one so a stale reply cannot navigate.
     */
    private SingerDetailLoader singerDetailLoader;

    /**
     * Hash whose recommendations were last requested. refreshRecommend skips a hash equal to it,
     * and setting it to null forces the next refresh to load again.
     */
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
        // Order matters: the lazy content view is set first, then the panel host, because
        // initSwitchCard hands the host's pager and right menu to the card.
        setLazyContentView(R.layout.player_fragment);
        lyricPanel = new PlayerViews(getContext());

        this.enableRxLifeDelegate();

        initSwitchCard();

        // The same controller instance is kept in two fields, playerController and controller;
        // both names are used in the methods below.
        playerController = controller = new PlayerControllerImpl(this);
        // initViews binds the fields, initListeners creates the listener objects and
        // bindClickListeners attaches them, so these three must keep this order.
        initViews();
        initListeners();
        bindClickListeners();
        // setupPlayerPages needs the controller and the view fields, and creates the recommend
        // adapter that later callbacks use.
        setupPlayerPages();

        playerController.init();
        playerController.refreshViews(false);

        // These refreshes need laid-out views and loaded settings, so they are posted to the decor
        // view 500 ms later rather than run now.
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
        // initRecommend runs last, so recDomain stays null until here and the refresh paths check
        // it before use.
        initRecommend();
    }

    /**
     * Layout listener given to the item layout in initSwitchCard; all of its callbacks are empty.
     */
    private class PagerItemListener implements ViewPagerItemLayout.ViewPagerItemListener {
        @Override
        public void onHideStart() {
        }

        @Override
        public void onHideEnd() {

        }

        @Override
        public void onShowStart() {

        }

        @Override
        public void onShowEnd() {

        }

		@Override
		public void onChildViewSelected(int visibleIndex, int selectedChildIndex) {
		}


    }

    private void applyRecData(RecommendLoader.Result data, boolean clean) {
        // Pushes a recommendation result to the adapter when the list view exists. A null result
        // still refreshes the list. clean is passed on from the loader to the adapter unchanged.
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
        // While the player menu shows, the hot playlist cover and the first singer's avatar are
        // mirrored onto it; a null result or empty singer list clears the matching menu part.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
            if (data != null && data.data != null) {
                if (data.data.special == null) {
                    PlayerMenuHandler.getInstance().clearSpecial();
                } else {
                    PlayerMenuHandler.getInstance().setSpecial(data.data.special.coverUrl, true);
                }
                if (data.data.singers != null && !data.data.singers.isEmpty()) {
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
        recDomain.setListener(new RecommendLoader.Listener() {
            @Override
            public void onResult(final RecommendLoader.Result data, final boolean clean) {
                // A successful result (code 0 with data) is checked against the current file's
                // singer. If the first recommended singer is missing, or has a non-empty name that
                // differs from the file's, a singer lookup runs first and patches singer 0; other
                // results are applied at once.
                if (data != null && data.code == 0 && data.data != null) {
                    final KGFile file = PlaybackServiceUtil.getCurrentKGFile();
                    // 推荐歌手为空或与当前歌曲歌手不一致时，重新查询歌手信息
                    boolean needFetchSinger = true;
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
                        singerDetailLoader = new SingerDetailLoader();
                        singerDetailLoader.setListener(new SingerDetailLoader.OnSingerListLoadedListener() {
                            @Override
                            public void onSingerListLoaded(ArrayList<AuthorDetail> singerList) {
                                // A missing singer list becomes a list with one blank entry, so
                                // index 0 exists for the patch below.
                                if (data.data.singers == null) {
                                    RecSinger singer = new RecSinger();
                                    data.data.singers = new ArrayList<>();
                                    data.data.singers.add(singer);
                                }
                                // The first looked-up singer wins. With none, the name comes from
                                // the file and the id from its hash and file name, and a
                                // non-positive id leaves the old one in place.
                                if (singerList != null && singerList.size() > 0) {
                                    data.data.singers.get(0).singerId = singerList.get(0).authorId;
                                    data.data.singers.get(0).singerName = singerList.get(0).authorName;
                                } else if (file != null) {
                                    data.data.singers.get(0).singerName = file.getSingerName();
                                    int singerId = AvatarUtils.findSingerId(file.getMusicHash(), 0L, file.getFileName());
                                    if (singerId > 0) {
                                        data.data.singers.get(0).singerId = singerId;
                                    }
                                }
                                applyRecData(data, clean);
                            }
                        });
                        singerDetailLoader.load((AbsFrameworkActivity) OldPlayerFragment.this.getActivity(),
                                PlaybackServiceUtil.getCurrentWrapper());
                    } else {
                        applyRecData(data, clean);
                    }
                } else {
                    applyRecData(data, clean);
                }
            }

            @Override
            public void onLoginChanged(boolean isLogin) {
                // Tab state 1 follows the login state; onVipChanged below sets tab state 0 from
                // the VIP state the same way.
                if (lyricPanel != null && lyricPanel.getRecView() != null) {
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
     * Uses a cached avatar path when one exists, otherwise loads the avatar. In both cases the
     * menu is updated only if it is still showing, because the load can finish after the menu
     * closes.
     */
    private void updateMenuCover(RecSinger singer, final boolean hand) {
        if (singer == null) {
            if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                PlayerMenuHandler.getInstance().clearSingerAvatar();
            }
            return;
        }
        String path = avatarLoader.getCachedAvatarPath(true, singer.musicHash, singer.fileName, singer.avatarUrl);
        if (!TextUtils.isEmpty(path)) {
            if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                PlayerMenuHandler.getInstance().setSingerAvatar(path, hand);
            }
        } else {
            avatarLoader.loadAvatar(singer.singerId, singer.musicHash, singer.fileName, new AvatarLoadView.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap, String loadedPath) {
                    if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                        PlayerMenuHandler.getInstance().setSingerAvatar(loadedPath, hand);
                    }
                }
            });
        }
    }

    private void refreshClimaxPoint() {
        //如果当前已经发过刷新广播，则直接调用刷新，否则发个切歌广播再刷新
        if (MediaActivity.hadSendMetaChangedFinishBroadcast) {
            playerController.getHostView().post(new Runnable() {
                @Override
                public void run() {
                    playerController.refreshClimaxPoint();
                }
            });
        } else {
            BroadcastUtils.dispatch(new Intent("com.zaltatro.viper.action.notify_refresh_climax_point_again"), true);
        }
    }

    @Override
    public TitleFuncView getTitleFuncView() {
        // Function views are looked up by id with $ on every call rather than cached in fields.
        return (TitleFuncView) $(R.id.player_title_func);
    }

    public static boolean sIsShowing;
    private DoubleClickView doubleClickView;
    private PlayerPercentRelativeLayout lyricContainer;
    private View contentView;
    private ImageButton actionButton;
    private View accompanimentRedDotLayout;
    private ImageView accompanimentRedDotIcon;//伴唱小红点
    private TextView titleText;
    /**
     * Set when PlayerFragmentEvent 25 arrives, marking that the lyric side finished its first
     * setup.
     */
    private boolean isLyricInited = false;
    private PlayerImageButton lyricButton;
    private RelativeLayout bottomLayout;
    /**
     * Main thread handler created in onActivityCreated; it must not be used before that call has
     * run.
     */
    private FragmentHandler mainHandler;
	/**
	 * The same object the secondary work handler returns. getSecondaryWorkHandler creates it
	 * lazily, so the null tests on this field check whether that has happened yet.
	 */
	private QueueHandler lyricHandler;
    private boolean isViewReady;
    /** Between onFragmentResume and onFragmentPause. */
    private boolean isResumed;
    private KGNewLyricView lyricView;
    private View lyricContainer2;
    public ImageView leftIndicator;
    public ImageView rightIndicator;
    public PlayerImageLayout albumBackground;
    public View bottomHolderView;
    private LyricFailLayout lyricFailLayout;
    private boolean isPaused = false;
    /**
     * Despite the name, holds a text colour: applyPaletteResult and loadSkinColor store here the
     * contrast colour for the theme colour in currentSongIndex.
     */
    private int currentPageIndex = 0;
    /**
     * Despite the name, holds the page theme colour; it stays -1 until a palette or skin colour is
     * computed.
     */
    private int currentSongIndex = -1;
    /**
     * Extra id and name for the current play mode; setPlayerMode clears both for the Normal and
     * Radio modes.
     */
    private String modeExtraId = null;
    private String modeExtraName = null;
    /**
     * Lets the lyric colour be applied once, on whichever comes first: the first lyric data event
     * 17 or the first page show.
     */
    private boolean isFirstLoad = true;
    private boolean hasResumedOnce = false;
    private boolean isCommentOpened = false;
    /**
     * Cleared while RunModeFlag is disabled; the back key is then swallowed and the lyric
     * container intercepts its animator and joins the ignored views.
     */
    private boolean isAnimationEnabled = true;
    private float lyricOffsetY = 0.0F;
    private boolean isTipsShown = false;
    /**
     * Set by FuncActionEvent 1 just before finish(), so onSwipeRightHide reports the exit under
     * the pending-album trace id and clears it again.
     */
    private boolean albumPending = false;
    private String lastHash = "";
    /**
     * Takes the second argument of applyLyricState, which a failed lyric load fills from the
     * lyrc_empty extra; LyricEvent 32 uses it to pick fail mode 1.
     */
    private boolean isLoadingBlur = false;
    /**
     * Takes the third argument of applyLyricState, filled from the lyrc_ugc extra on a failed
     * load; LyricEvent 32 gives it priority and picks fail mode 3.
     */
    private boolean isLyricFailNoNetwork = false;

    @Override
    public TopFuncView getTopFuncView() {
        return (TopFuncView) $(com.zaltatro.viper.R.id.player_top_func);
    }

    @Override
    public BottomFuncView getBottomFuncView() {
        return (BottomFuncView) $(com.zaltatro.viper.R.id.player_bottom_func);
    }

    @Override
    public CtrlFuncView getCtrlFuncView() {
        return (CtrlFuncView) $(com.zaltatro.viper.R.id.player_fragment_bottom_holder);
    }

    @Override
    public PlayerFrontLyric getFrontLyric() {
        return (PlayerFrontLyric) $(com.zaltatro.viper.R.id.player_front_lyric);
    }

    @Override
    public PlayerRadioPanel getPlayerRadioPanel() {
        return (PlayerRadioPanel) $(com.zaltatro.viper.R.id.player_radio_panel_root);
    }

    public ViewPagerItemLayout getViewPagerLayout() {
        // Reaches the item layout through the panel host, so it needs lyricPanel to exist.
        return lyricPanel.getViewPagerItemLayout();
    }

    @Override
    public PlayerRunReadyView getRunReadyView() {
        // The run-mode ready view lives on the switch card, not in the fragment layout.
        return switchCard.getRunReadyContainer();
    }

    @Override
    @Nullable
    public ViperArrowTextView getViperTipsView() {
        ViperArrowTextView viperArrowTextView = (ViperArrowTextView) $(com.zaltatro.viper.R.id.player_viper_tips_view);
        // With the tips preference off, any visible tip is hidden and null is returned, so every
        // caller must handle null.
        if (!CommonSettingPrefs.getInstance().isViperTipsShowing()) {
            CommonSettingPrefs.getInstance().setViperTipsShowing(false);
            if (viperArrowTextView != null && viperArrowTextView.getVisibility() == View.VISIBLE) {
                viperArrowTextView.setVisibility(View.GONE);
            }
            return null;
        } else {
            // A tip view already in the tree is reused; otherwise one is created below the top
            // function bar, aligned to its left edge, and pointed at the EQ button.
            if (viperArrowTextView != null) {
                return viperArrowTextView;
            }

            viperArrowTextView = new ViperArrowTextView(getContext());
            viperArrowTextView.setId(com.zaltatro.viper.R.id.player_viper_tips_view);
            PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, com.zaltatro.viper.R.id.player_top_func);
            lp.addRule(RelativeLayout.ALIGN_LEFT, com.zaltatro.viper.R.id.player_top_func);
            ((PlayerPercentRelativeLayout) getRootContainer()).addView(viperArrowTextView, lp);
            viperArrowTextView.setAlignView($(com.zaltatro.viper.R.id.player_eq_btn));
            return viperArrowTextView;
        }
    }

    @Override
    public ViewGroup getUsbAudioOutGroup() {
        return (ViewGroup) $(com.zaltatro.viper.R.id.usb_audio_out_group);
    }

    /**
     * Turning the preference off here makes later getViperTipsView calls return null, so the tip
     * cannot come back.
     */
    private void hideViperTips() {
        View viewViperTips = getViperTipsView();
        if (viewViperTips != null && viewViperTips.getVisibility() == View.VISIBLE) {
            CommonSettingPrefs.getInstance().setViperTipsShowing(false);
            viewViperTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPlayerMode(@PlayerMode String mode) {
        // In album cover style the lyric is reset before the layout changes.
        if (isAlbumPlaying()) {
            lyricPanel.getLyricLayout().resetLyric();
        }
        View lyricAreaView = lyricPanel.getLyricAreaView();
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) lyricAreaView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        // Normal and Radio clear the mode extras and leave kuqun mode. KuqunMode shows views only
        // in normal layout 2, turns kuqun mode on, and refreshes the lyric views. Both set the
        // bottom margin percent to 0; other mode names change nothing.
        switch (mode) {
            case "Normal":
            case "Radio":
                modeExtraId = null;
                modeExtraName = null;
                lyricPanel.setKuqunMode(false);
                info.bottomMarginPercent = 0.0F;
                break;
            case "KuqunMode":
                info.bottomMarginPercent = 0.0F;
                PlayerUtils.setViewsVisible(PlayerConfig.defaultCoverMode == 2, new View[0]);
                lyricPanel.setKuqunMode("KuqunMode".equals(mode));
                updateLyricViews();
                break;
            default:
                break;
        }
        // The params are set again so the layout picks up the changed percent info.
        lyricAreaView.setLayoutParams(layoutParams);
    }

    @Override
    public void setCanScrollNext(boolean canScrollNext) {
        lyricPanel.getViewPager().setCanScrollNext(canScrollNext);
    }

    public void postToUiThread(Runnable runnable) {
        // Uses getActivity directly, so the fragment must be attached when this is called.
        getActivity().runOnUiThread(runnable);
    }

    public void hideLoadingState() {
        // Ends a comment loading wait: the delayed progress message 64 is cancelled and any shown
        // dialog dismissed; nothing happens when no wait is active.
        if (isAutoScroll) {
            isAutoScroll = false;
            mainHandler.removeMessages(64);
            dismissProgressDialog();
        }
    }

    private void openComments() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        String filename = PlaybackServiceUtil.getCurrentSongName();

        KGMusic music = new KGMusic();
        music.setHash(hash);
        music.setDisplayName(filename);
        // A song without a hash has no comments, so the user gets a toast and nothing opens.
        if (TextUtils.isEmpty(hash)) {
            showToast(com.zaltatro.viper.R.string.kg_comment_no_support);
            return;
        }

        if (!canOpenComments()) return;

        // Comment info not cached yet: load it first and show progress after a delay
        if (!LocalMusicFlagCache.getInstance().hasKey(hash)) {
            // The comment count for this hash is not cached: the lookup runs on the queue handler
            // as message 5, and the progress dialog is scheduled one second later, so a fast reply
            // shows no dialog at all.
            isAutoScroll = true;
            lyricHandler.removeMessages(5);
            Message msg = lyricHandler.obtainMessage(5, music);
            msg.sendToTarget();
            mainHandler.removeMessages(64);
            mainHandler.sendEmptyMessageDelayed(64, 1000);
            return;
        }
        // Marks that comments were opened directly from cached data.
        isCommentOpened = true;
        int type = 3;
        String tag = "";
        CommentsListFragment.launchWithCover("", this, hash, null,
                filename, type, null, tag);
    }

    private void initViews() {
        lyricContainer = (PlayerPercentRelativeLayout) $(com.zaltatro.viper.R.id.play_page_id);
        actionButton = (ImageButton) $(com.zaltatro.viper.R.id.player_btn_accompaniment);
        contentView = $(com.zaltatro.viper.R.id.player_btn_accompaniment_layout);
        accompanimentRedDotLayout = $(com.zaltatro.viper.R.id.player_accompaniment_red_dot_layout);
        // The accompaniment red dot starts hidden; loadKtvRedPoint shows it later through message
        // 69.
        accompanimentRedDotLayout.setVisibility(View.GONE);
        accompanimentRedDotIcon = (ImageView) $(com.zaltatro.viper.R.id.player_accompaniment_red_dot_icon_iv);
        // redDotImage and accompanimentRedDotIcon name the same view; updateRedDot uses the
        // former.
        redDotImage = accompanimentRedDotIcon;
        titleText = (TextView) $(com.zaltatro.viper.R.id.player_accompaniment_red_num_tv);
        container = (ViewGroup) $(com.zaltatro.viper.R.id.player_bottom_half_layout);
        applyAccompanimentPercent(com.zaltatro.viper.R.fraction.player_nor_barrage_switch_lyric_mb);
        lyricSelectView = (LyricSelectView) $(com.zaltatro.viper.R.id.player_btn_lyric_type);
        lyricSelectView.setColorByConfig(true);
        lyricFailLayout = (LyricFailLayout) $(com.zaltatro.viper.R.id.player_lyric_fail_layout);

        lyricButton = (PlayerImageButton) $(com.zaltatro.viper.R.id.player_btn_lyric_menu);
        bottomLayout = (RelativeLayout) $(com.zaltatro.viper.R.id.player_lyric_menu_layout);

        leftIndicator = (ImageView) $(com.zaltatro.viper.R.id.player_indicator_left);
        rightIndicator = (ImageView) $(com.zaltatro.viper.R.id.player_indicator_right);
        rootView = $(com.zaltatro.viper.R.id.player_indicator_group_bottom);
        bottomHolderView = $(com.zaltatro.viper.R.id.player_fragment_bottom_holder);
        doubleClickView = (DoubleClickView) $(com.zaltatro.viper.R.id.player_full_lyric_event_area);
        mainView = $(com.zaltatro.viper.R.id.player_buffering);
        // The bottom holder is added to the ignored views from the start.
        addIgnoredView(bottomHolderView);

        albumBackground = (PlayerImageLayout) $(com.zaltatro.viper.R.id.player_album_background);
        // The album background starts at zero width and height and takes its size later.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumBackground.getLayoutParams();
        params.height = 0;
        params.width = 0;
        albumBackground.setLayoutParams(params);

        lyricView = (KGNewLyricView) $(com.zaltatro.viper.R.id.player_fragment_lyric_slide);
        lyricContainer2 = $(com.zaltatro.viper.R.id.player_fragment_lyric_group);
        lyricView.setCanSlide(false);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) lyricView
                .getLayoutParams();
        // The sliding lyric view is one third of the screen height and pinned to the bottom; for
        // example, a 1920 px tall screen gives a 640 px view.
        params2.height = DisplayUtils.getScreenSize(getContext())[1] / 3;
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lyricView.setLayoutParams(params2);
        lyricView.setVisibility(View.GONE);
        lyricView.setShadowColor(getResources().getColor(
                com.zaltatro.viper.R.color.share_lyric_selected_item_color));
        // On Honeycomb and later the lyric view draws in a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewCompat.setLayerType(lyricView, View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void applyAccompanimentPercent(int percentFraction) {
        ViewGroup.LayoutParams accompanimentParams = contentView.getLayoutParams();
        // Only percent layout params carry a percent margin, so other params are left alone.
        if (accompanimentParams == null ||
                !(accompanimentParams instanceof PercentRelativeLayout.LayoutParams)) return;

        PercentRelativeLayout.LayoutParams percentParams = (PercentRelativeLayout.LayoutParams) accompanimentParams;
        PercentLayoutHelper.PercentLayoutInfo percentInfo = percentParams.getPercentLayoutInfo();

        // The fraction is read from resources and becomes the bottom margin percent; no layout is
        // requested here, so it takes effect on the next layout pass.
        percentInfo.bottomMarginPercent = PlayerUtils.getFractionSafe(getResources(), percentFraction);
    }

    public ViewStub getFontStyleStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_font_style_stub);
    }

    public ViewStub getSpeedStyleStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_speed_style_stub);
    }

    public ViewStub getLyricMenuStub() {
        return (ViewStub) $(com.zaltatro.viper.R.id.player_fragment_lyric_menu_stub);
    }

    public PlayerPanelHost getPlayerDelegate() {
        return lyricPanel;
    }

    /** The recommend panel is the switch card's right menu. */
    private boolean isRecommendShown() {
        // A null card counts as not shown, so the callbacks work before initSwitchCard has run.
        return switchCard != null && switchCard.isRightMenuShowing();
    }

    /** Shows the play queue, as the new page's playlist button does. */
    void togglePlayQueue() {
        EventBus.getDefault().post(new PlaylistShowEvent());
    }

    /** Pages are opened only while this fragment is attached to a live activity. */
    private boolean canNavigate() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /** The listen panel's prompt counts as seen while the player page shows. */
    @Override
    public boolean isPanelShowing() {
        return isPlayerShown;
    }

    /** The more button opens the player menu, as the menu key does. */
    private void onMoreFuncClick() {
        handleMenuKey();
    }

    public void ignoreView(View v) {
        // Null is rejected by Preconditions before the view is added to the ignored set;
        // unignoreView below checks the same way before removing it.
        Preconditions.checkNotNull(v);

        addIgnoredView(v);
    }

    public void unignoreView(View v) {
        Preconditions.checkNotNull(v);

        removeIgnoredView(v);
    }

    /**
     * EventBus runs this method off the main thread; the event's intent payload is sent as a
     * broadcast.
     */
    public void onEventBackgroundThread(BroadcastEvent event) {
        BroadcastUtils.send(event.payload);
    }

    public void onEvent(FuncActionEvent event) {
        // Action codes: 1 marks an album exit pending and closes the page, 2 opens the singer
        // page, 19 rebroadcasts a play state change when it differs from the last one seen, 20 is
        // blocked in young mode unless bypassed and otherwise traced, 21 hides the new-share hint.
        switch (event.what) {
            case 1:
                albumPending = true;
                finish();
                break;
            case 2:
                openSingerDetail();
                break;
            case 19:
                notifyPlayStateChanged();
                break;
            case 20:
                if (com.zaltatro.common.youngmode.YoungModeManager.isYoungModeActive() &&
                        !ModeConfig.isBypassEnabled()) {
                    com.zaltatro.common.youngmode.YoungModeManager.showYoungModeDialog(getContext());
                    return;
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.PLAYER_FUNC_ENTRY));
                break;
            case 21:
                // Every argument except the Integer 0, including null or another type, counts as
                // true. on_destroy is passed as true here, so the hint is hidden without being
                // marked as shown.
                boolean movetofirstpage = event.argument == null || !(event.argument instanceof Integer) || (Integer) event.argument != 0;
                hideNewShareHint(movetofirstpage, true);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(RunModeFlag event) {
        // An enabled flag lets the lyric container animate again and removes it from the ignored
        // views; a disabled flag does the reverse and also makes the back key do nothing.
        if (event.isEnabled()) {
            isAnimationEnabled = true;
            lyricContainer.setAnimatorIntercept(false);
            removeIgnoredView(lyricContainer);
        } else {
            isAnimationEnabled = false;
            lyricContainer.setAnimatorIntercept(true);
            addIgnoredView(lyricContainer);
        }
    }

    public void onEventMainThread(RunModeResetEvent event) {
        // A run mode reset sets the controller's run state back to 0.
        playerController.setRunState(0);
    }

    @Override
    public boolean canSlide() {
        return super.canSlide();
    }

    public void onEventMainThread(SongLoadEvent eventObject) {
        switch (eventObject.what) {
            // 17 sets the loading state from its Integer argument, except in run cover style,
            // where state 4 is used instead; 18 passes the Boolean "song list complete" flag. A
            // different argument type fails the cast.
            case 17:
                int type = (Integer) eventObject.argument;
                playerController.setLoadingState(PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run ? 4 : type);
                break;
            case 18:
                boolean isCompleteSongList = (Boolean) eventObject.argument;
                playerController.setLoadComplete(isCompleteSongList);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CommentCountChangedEvent event) {
        // The cached count is read for the event's hash, but the controller is updated only when
        // that hash is the current song; the progress dialog is dismissed in any case, ending a
        // comment loading wait.
        if (!TextUtils.isEmpty(event.getHash())) {
            int publishGroup = LocalMusicFlagCache.getInstance().getValue(event.getHash());
            if (event.getHash().equals(PlaybackServiceUtil.getCurrentHash())) {
                playerController.setCommentCount(publishGroup);
            }
        }
        dismissProgressDialog();
    }

    public void onEventMainThread(LyricMakerTipsHideEvent event) {
        if (DebugLog.isEnabled) {
            DebugLog.log("", "onEventMainThread LyricMakerTipsHideEvent");
        }
        // Waits one second before checking whether the lyric share guide should show.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLyricVisibility();
            }
        }, 1000);
    }

    public void onEventMainThread(LyricEvent event) {
        // Main thread half of LyricEvent: lyric maker start (0) and finish (1), and entering the
        // maker (18). EventBus also calls onEvent(LyricEvent) below on the posting thread for the
        // same event.
        switch (event.type) {
            case 0:
                lyricPanel.onLyricMakerStart();
                break;
            case 1:
                lyricPanel.onLyricMakerFinish();
                break;
            case 18:
                playerController.enterLyricMaker();
                break;
        }
    }

    //event bus订阅方法
    public void onEvent(LyricEvent event) {
        // Posting thread half: 16 seeks the lyric to a Long time, 17 hands new lyric data to the
        // controller, 32 shows the failure layout and 33 clears it.
        switch (event.type) {
            case 16:
                long time = (Long) event.data;
                playerController.seekLyric(time);

                break;
            case 17:
                // The first lyric data applies the lyric colour once; isFirstLoad then stays
                // false.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    applyLyricColor();
                }
                playerController.setLyricData(lyricPanel.getLyricData());

                break;

            case 32:
                // The fail mode follows the flags stored by applyLyricState: 3 when
                // isLyricFailNoNetwork is set, else 1 when isLoadingBlur is set, else 2. Both fail
                // layouts receive the same mode.
                if (isLyricFailNoNetwork) {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(3);
                    lyricPanel.getLyricLayout().setLyricFailMode(3);
                } else if (isLoadingBlur) {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(1);
                    lyricPanel.getLyricLayout().setLyricFailMode(1);
                } else {
                    ((LyricFailLayout) getLyricFailLayout()).setLyricFailMode(2);
                    lyricPanel.getLyricLayout().setLyricFailMode(2);
                }

                lyricPanel.showLyricFailLayout();
                lyricPanel.setLyricFailShown(true);

                // On the lyric page the failure state refreshes at once; on other pages the views
                // hide first and the state update waits 300 ms.
                if (lyricPanel.isLyricPageShowing()) {
                    lyricPanel.getLyricLayout().refreshFailState();

                    PlayerViewUtil.updateViewsDefault(new View[]{});
                } else {
                    PlayerUtils.setViewsVisible(false, new View[]{});

                    long delaytime = 300L;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lyricPanel.getLyricLayout().updateFailState();
                            hideShareLyricGuide(false);
                        }
                    }, delaytime);
                }

                break;

            case 33:
                // Clearing the failure resets the layout, and the share guide is checked again 300
                // ms later.
                lyricPanel.resetLyricFailLayout();

                long delaytime = 300L;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLyricVisibility();
                    }
                }, delaytime);

                break;

            default:
                break;
        }
    }

    public void onEventMainThread(FuncStateEvent event) {
        // Checked to run on the main looper before the switch.
        Preconditions.checkEqual(Looper.getMainLooper(), Looper.myLooper());

        // 96 leaves the similar-songs channel, 1 refreshes the function views, 33 resets the whole
        // page, and 32 asks the avatar handler to reload the queue (message 6) once the secondary
        // handler exists.
        switch (event.what) {
            case 96:
                exitSimilarChannel();
                break;
            case 1:
                playerController.refreshFuncViews();
                break;

            case 33:
                resetPlayerState();
                break;
            case 32:
                if (lyricHandler != null) {
                    getAvatarHandler().removeMessages(6);
                    getAvatarHandler().sendEmptyMessage(6);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PlayerFragmentEvent event) {
        // 20 shows the given bitmap in the lyric panel. 25 marks lyrics as set up and, with a
        // network, refreshes the accompaniment red dot when keyCoverOpusSwitch is 1, otherwise
        // hides it.
        if (event.what == 20) {
            setLyricBitmap((Bitmap) event.argument);
        } else if (event.what == 25) {
            isLyricInited = true;
            Boolean isNetAvailable = DisplayUtils.isNetworkAvailable();
            if (isNetAvailable) {
                PlayerViewUtil.updateViewsDefault(new View[]{});

                int coverOpus = KtvConfig.getInt("keyCoverOpusSwitch", 0);
                if (coverOpus == 1 && lyricHandler != null) {
                    getSecondaryWorkHandler().removeMessages(6);
                    getSecondaryWorkHandler().sendEmptyMessage(6);
                } else {
                    accompanimentRedDotLayout.setVisibility(View.GONE);
                }

                setLyricThemeColor(PlayerViewUtil.getViewColor(actionButton));
                onPlayStateChanged(true);
            }
        } else {
            // 1 toasts a resource id, 2 answers whether the page is scrolling, 80 re-applies the
            // computed colours to every open menu and the cover, and 81 and 82 answer colour
            // queries with the stored values.
            switch (event.what) {
                case 1:
                    int resId = (Integer) event.argument;
                    showToast(resId);
                    break;
                case 2:
                    boolean isSlide = isPlayerFragmentScrolling();
                    event.setScrolling(isSlide);
                    break;
                case 80:
                    if (PlayerMenuHandler.hasInstance() &&
                            PlayerMenuHandler.getInstance().isMenuShowing()) {
                        PlayerMenuHandler.getInstance().setPanelBackground(currentPageIndex);
                    }
                    if (PlayerMoreMenuHandler.hasInstance() &&
                            PlayerMoreMenuHandler.getInstance().isShowing()) {
                        PlayerMoreMenuHandler.getInstance().setPanelBackground(currentPageIndex);
                    }

                    if (SpeedMenuPanel.hasInstance() &&
                            SpeedMenuPanel.getInstance().isShowing()) {
                        SpeedMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                    }

                    if (FontMenuPanel.hasInstance() &&
                            FontMenuPanel.getInstance().isShowing()) {
                        FontMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                    }

                    playerController.setThemeColor(currentSongIndex);
                    setLyricThemeColor(currentSongIndex);

                    if (LyricMenuPanel.hasInstance() &&
                            LyricMenuPanel.getInstance().isShowing()) {
                        LyricMenuPanel.getInstance().setPanelBackground(currentPageIndex);
                        LyricMenuPanel.getInstance().setThemeColor(currentSongIndex);
                    }

                    // The blur dialogs are told to refresh, then given the text colour as their
                    // background hint.
                    EventBus.getDefault().post(new BlurDialogEvent((short) 1));
                    EventBus.getDefault().post(new BlurDialogEvent((short) 4, Integer.valueOf(currentPageIndex)));
                    // Album style takes the cover colour from the computed text colour; other
                    // styles use the fixed resource colour.
                    if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Album) {
                        lyricPanel.setCoverColor(currentPageIndex);
                    } else {
                        lyricPanel.setCoverColor(getResources().getColor(com.zaltatro.viper.R.color.player_cover_color));
                    }
                    break;
                case 81:
                    event.setColors(currentPageIndex, currentSongIndex);
                    break;
                case 82:
                    event.setThemeColor(currentSongIndex);
                    break;

                default:
                    break;
            }
        }
    }


    public static boolean isEnabled;
    private ImageView redDotImage;
    /**
     * Header shown above the lyric with the lyric author or author count; refreshLyricHeader
     * creates it once and then updates it in place.
     */
    private LyricHeaderMessage lyricManager;
    /**
     * Mirrors whether the right menu is open after the card settles on a page.
     */
    private boolean hasPendingCommand;
	private SystemObserver loopTimer;
    /**
     * Author list received from the author_base_detail broadcast; startSelectLyricActivity filters
     * it in place to the current song's singers.
     */
    private ArrayList<AuthorBaseInfo> authorInfoList;
    private rx.Subscription refreshSubscription;
    /**
     * Set when the kuqun entry sent the user to log in; a later login broadcast then opens kuqun
     * through message 55. openKuqunPage and a logged-in entry clear it.
     */
    private boolean isPaused2 = false;
    /**
     * Despite the name, the last play state seen by notifyPlayStateChanged, used to send a state
     * change broadcast only when it changes.
     */
    private boolean isLyricShown = false;
    private boolean isLyricEnabled = true;
    private boolean canShowPrevToast = true;
    /**
     * Despite the name, true while the page is shown: onPlayPageShown sets it and onPlayPageHidden
     * clears it, and isShowing returns it.
     */
    private boolean isCoverRotating = false;
    private boolean isActivityVisible = true;
    /**
     * Last valid blurred background, handed out by PlayerStateQueryEvent 82.
     */
    private Bitmap blurBitmap = null;
    private float lyricAlpha = 0.0F;

    /**
     * Restarts the cover's rotation from time 0. postHideCover schedules it, and the start and
     * stop animation helpers and pauseBackgroundWork cancel it.
     */
    Runnable coverRefreshTask = new Runnable() {
        @Override
        public void run() {
            AvatarRotateHelper.startRotate(
                    OldPlayerFragment.this.lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView(), 0L);
        }
    };
    /**
     * One of three one-shot flags for loadLyricFlags, together with hasLyricHeader and
     * hasShownLyric; the meta-changed broadcast resets all three for each new song.
     */
    private boolean hasShownShare = false;

    private String currentHash = null;
	private LyricVersion lyricType = LyricVersion.Origin;//当前选择的歌词语言
    /**
     * Cleared after opening lyric search, so the next onFragmentStop skips message 51 and stopping
     * the live room; that stop then sets it back to true.
     */
    private boolean isLyricSearchable = true;


    private void loadKtvRedPoint() {
        //判断是否登录
        final long kugouId = com.zaltatro.ktv.android.common.user.KtvUserSession.getUserId();
        if (kugouId <= 0L) return;
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (song == null) return;
        final KGMusic kgMusic = com.zaltatro.framework.database.SongDao.findByHash(song.getMusicHash());
        if (kgMusic == null || kgMusic.getCollectionId() <= 0) return;
        new com.zaltatro.ktv.android.protocol.RedPointProtocol(getContext()).request(kugouId, kgMusic.getCollectionId(),
                kgMusic.getSongName(), new com.zaltatro.ktv.android.protocol.RedPointProtocol.Callback() {
            @Override
            public void onSuccess(ResponseResult response) {
                // Success and failure both post message 69, with the count or 0, so the dot is
                // hidden on failure rather than left stale from an earlier song.
                int redPoint = 0;
                if (response != null) {
                    redPoint = response.getRedPointNum();
                }
                if (getMainHandler() != null) {
                    getMainHandler().removeMessages(69);
                    Message message = getMainHandler().obtainMessage();
                    message.what = 69;
                    message.obj = redPoint;
                    getMainHandler().sendMessage(message);
                }
            }

            @Override
            public void onFail(int errorCode, String msg, com.zaltatro.ktv.android.request.ErrorType info) {
                if (getMainHandler() != null) {
                    getMainHandler().removeMessages(69);
                    Message message = getMainHandler().obtainMessage();
                    message.what = 69;
                    message.obj = 0;
                    getMainHandler().sendMessage(message);
                }
            }
        });
    }

    private void updateRedDot(int redPoint) {
        // Skipped once the fragment is no longer alive, since the message may arrive late.
        if (!isAlive()) return;
        if (redPoint > 0) {
            accompanimentRedDotLayout.setVisibility(View.VISIBLE);
            // 超过10条显示为10+
            if (redPoint > 10) {
                titleText.setText("10+");
                redDotImage.setImageResource(com.zaltatro.viper.R.drawable.kg_red_dot_two_number2);
            } else {
                titleText.setText(String.valueOf(redPoint));
                redDotImage.setImageResource(com.zaltatro.viper.R.drawable.kg_red_dot_single_number);
            }
        } else {
            //无红点
            accompanimentRedDotLayout.setVisibility(View.GONE);
        }
    }

    private void setLyricThemeColor(int color) {
        // The selector takes the skin's primary colour; the color argument plays no part in the
        // result.
        lyricSelectView.setThemeColor(com.zaltatro.common.skin.SkinDrawables.primaryColor(getContext()));
    }

    private void updateLyricSelectVisibility(View currentPageView) {
        if (lyricSelectView != null) {
            // Shows the language selector only when the given view is the selector itself and it
            // reports itself selectable; passing null hides it.
            boolean isLyricVisible = currentPageView == lyricSelectView;
            if (!lyricSelectView.isSelectable()) {
                isLyricVisible = false;
            }
            ViewUtils.setVisible(lyricSelectView, isLyricVisible);
        }
    }

    public void onEvent(BlurDialogEvent blurDialogEvent) {
        // Answers blur queries: 2 gets the view to blur and 3 the current text colour.
        switch (blurDialogEvent.type) {
            case 2:
                blurDialogEvent.setResult(getBlurTargetView());
                break;
            case 3:
                blurDialogEvent.setResult(currentPageIndex);
                break;
            default:
                break;
        }
    }

    public void onEvent(PlayerEvent event) {
        // A wide dispatcher. Some codes act (toasts, queue refresh, kuqun entry, cover style
        // switch, comments), while 16, 17, 18, 24, 52 and 83 fill in the event's result for the
        // code that posted it.
        switch (event.what()) {
            case 3:
                showPlayTimeToast(((Long) event.data()).longValue());
                break;
            case 4:
                currentHash = (String) event.data();
                break;
            case 5:
                // Marks the play queue dirty before refreshing it, so the refresh reloads rather
                // than reuses its data.
                com.zaltatro.android.app.player.domain.queue.QueueManager.getInstance(getContext()).setDirty(true);
                com.zaltatro.android.app.player.domain.queue.QueueManager.getInstance(getContext()).refresh();
                break;
            case 6:
                showToast(com.zaltatro.viper.R.string.tips_no_song_to_play);
                break;
            case 7:
                if (event.data() instanceof String) {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(), (String) event.data());
                } else {
                    com.zaltatro.android.app.player.domain.similarsong.SimilarSongTips.show(getContext(),
                            getString(((Integer) event.data()).intValue()));
                }
                break;
            case 16:
                event.setResult(isLyricViewReady());
                break;
            case 17:
                event.setResult(isLyricViewReady(), getMiniLyricData());
                break;
            case 18:
                if (getSlideLyricView() != null) {
                    event.setResult(getSlideLyricData(), lyricType);
                }
                break;
            case 19:
                refreshFavState();
                break;
            case 21:
                // Kuqun entry needs a network. Without a logged-in user (id 0) it opens login and
                // sets isPaused2, so the login broadcast resumes the entry; otherwise it returns
                // to a kuqun chat below or starts one.
                if (!com.zaltatro.common.utils.NetworkUtils.ensureNetworkAvailable(getActivity())) {
                    return;
                }
                if (com.zaltatro.common.environment.UserVipHelper.getUserId() == 0L) {//未登陆
                    if (DebugLog.isDebug) {
                        DebugLog.d("xyz", "no login ,to login");
                    }
                    KGSystemUtil.startLoginFragment(getActivity(), false, false);
                    isPaused2 = true;
                } else {
                    isPaused2 = false;
                    if (getLastFragment() != null
                            && getLastFragment() instanceof com.zaltatro.android.kuqun.kuqunchat.KuqunChatFragment) {
                        finish();
                    } else {
                        com.zaltatro.android.kuqun.KuqunLauncher.start(this, PlaybackServiceUtil.getCurKuqunInfo(), null, 2);
                    }
                }
                break;
            case 22:
                // Play source type 2 switches the page into Radio mode.
                if (PlaybackServiceUtil.getPlaySourceType() == 2) {
                    setPlayerMode("Radio");
                }
                break;
            case 24://是否显示旋转
                event.setResult(isCoverRotating);
                break;
            case 33: {
                boolean isShowSharePanelInPlayer = (boolean) event.data();
                playerController.setShareVisible(isShowSharePanelInPlayer);
                break;
            }
            case 34:
                break;
            case 48:
            case 49://其他模式改为歌词模式
                switchLyricMode(true, true, false);
                break;
            case 50: // 歌词灯光
                switchLyricMode(false, true, true);
                break;
            case 51: {
                if (DebugLog.isDebug) {
                    DebugLog.d("abc_dev8", "switch photo mode");
                }
                // Asks the service for the avatar of the current cover style and passes the start
                // time for APM. avatarChanged goes false and a one second restore timer starts; if
                // the service's avatarfullscreenchanged reply has not arrived by then, the default
                // cover is loaded.
                CoverTypeHelper.CoverType viewMode = PlayerConfig.getCoverStyle();
                final long startTime = System.currentTimeMillis();
                switch (viewMode) {
                    case FullScreen: {
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", startTime);
                        if (DebugLog.isDebug) {
                            DebugLog.e("qa-apm-PlayerFragment",
                                    "onEvent \u7528\u6237\u5207\u6362\u6a21\u5f0f CHANGE_AVATAR_FULL_SCREEN_ACTION " + startTime);
                        }
                        BroadcastUtils.send(intent);
                        EventBus.getDefault().post(new PlayerAvatarViewEvent(2));
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportScreenMode("screen", true);
                        break;
                    }
                    case Album: {
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen");
                        intent.putExtra("apm_begin_time", startTime);
                        if (DebugLog.isDebug) {
                            DebugLog.e("qa-apm-PlayerFragment",
                                    "onEvent \u7528\u6237\u5207\u6362\u6a21\u5f0f CHANGE_AVATAR_FULL_SCREEN_ACTION " + startTime);
                        }
                        BroadcastUtils.send(intent);
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar"));
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportAvatarMode("avatar", true);
                        break;
                    }
                    case None:
                    case Run:
                        PlaybackServiceUtil.prepareAvatarSwitch();
                        BroadcastUtils.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));//通知播服 页面更新
                        EventBus.getDefault().post(new PlayerAvatarViewEvent(2));
                        avatarChanged.set(false);
                        scheduleAvatarRestore();
                        com.zaltatro.framework.avatar.protocol.AvatarModeProtocol.getInstance().reportAvatarMode("avatar", true);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 52:
                // Query codes 52 and 83 answer with the lyric mode and the cropped cover bitmap.
                event.setResult(lyricPanel.getLyricMode());
                break;
            case 83:
                event.setResult(coverBitmap);
                break;
            case 98:
                // Opening comments and its trace happen together; openComments may still return
                // early without opening.
                openComments();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_COMMENT));
                break;
            case 128:
                doubleClickView.setEventUp(true);
                break;
            case 130:
                switchCard.resetCard();
                break;
            case 131:
                playerController.hidePopups();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ViperTipsHideEvent event) {
        View view = getViperTipsView();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            CommonSettingPrefs settings = CommonSettingPrefs.getInstance();
            if (settings.isViperTipsShowing()) {
                settings.setViperTipsShowing(false);
            }
        }
    }

    public void onEventMainThread(EqEffectEvent event) {
        // Shows the effect dialog only when EQSettingFragment.checkEffect allows it; the dialog is
        // created once and refilled for each event.
        EQSettingFragment.EffectCheckResult result = EQSettingFragment.checkEffect(event);
        if (!result.shouldShow()) {
            return;
        }
        if (eqDialog == null) {
            eqDialog = new EqEffectDialog(getContext());
            eqDialog.setCanceledOnTouchOutside(true);
            eqDialog.setListener(eqDialogListener);
        }
        eqDialog.setData(event.id, event.name, event.icon, event.type, result.getTitle(), event.extra, result.getDesc());
        eqDialog.show();
    }

    /**
     * 注册定时刷新回调
     */
    private void scheduleAvatarRestore() {
        // Any earlier timer is cancelled first, so only one restore is pending. After 1000 ms on
        // the main thread, if avatarChanged is still false, it is set true and the default cover
        // is loaded.
        cancelAvatarRestore();
        fullScreenSubscription = rx.Observable
                .timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (!avatarChanged.get()) {
                            avatarChanged.set(true);
                            loadSongCover("default_full_path", false);
                        }
                    }
                });
    }

    /**
     * 注销定时刷新回调
     */
    private void cancelAvatarRestore() {
        // Safe to call when no timer was ever started, since a null subscription is skipped.
        if (fullScreenSubscription != null) {
            if (!fullScreenSubscription.isUnsubscribed()) fullScreenSubscription.unsubscribe();
        }
    }

    public void onEvent(LyricSourceEvent event) {
        // Asks the service to reload lyrics with source 6, hides the song info strip through
        // message 73, and reads the audio info again one second later.
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 6);
        BroadcastUtils.send(intent);
        getMainHandler().sendEmptyMessage(73);
        getWorkHandler().removeMessages(7);
        getWorkHandler().sendEmptyMessageDelayed(7, 1000L);
    }

    // 将事件转发给主线程 handler
    public void onEventMainThread(HandlerMessageEvent event) {
        // Forwards the event as a main handler message, replacing any pending message with the
        // same code.
        if (getMainHandler() == null) {
            return;
        }
        getMainHandler().removeMessages(event.what);

        Object obj = event.getObj();
        // An Integer.MIN_VALUE object cancels the pending message without sending a new one.
        if (obj != null && obj instanceof Integer && (Integer) obj == Integer.MIN_VALUE) {
            return;
        }

        Message msg = getMainHandler().obtainMessage(event.what);

        if (event.getObj() != null) {
            msg.obj = event.getObj();
        }

        // arg1 and arg2 are copied only when 0 or more, so -1 means "not set": arg1 5 is copied,
        // arg1 -1 leaves the message's arg1 at 0.
        if (-1 < event.getArg1()) {
            msg.arg1 = event.getArg1();
        }
        if (-1 < event.getArg2()) {
            msg.arg2 = event.getArg2();
        }
        getMainHandler().sendMessage(msg);
    }

    public void onEvent(PlayerFuncEvent event) {
        // Checked to run on the main looper before the switch.
        Preconditions.checkEqual(Looper.getMainLooper(), Looper.myLooper());
        switch (event.what) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_PLAYLIST));
                PlaybackServiceUtil.getCurrentWrapper();
                break;
            case 2:
                togglePlayQueue();
                break;
            case 3:
                AppPageJumper.openPlayModeSetting(this, 1, (int) event.getValue());
                break;
            case 5:
                onMoreFuncClick();
                break;
            // Fades the page as the blur grows: at progress 0.3 the blur layer takes alpha 0.3,
            // the title, top, bottom, controls, radio bar and indicators take 0.7, and the bottom
            // indicator group takes 0.3.
            case 16: {
                float progress = event.getValue();
                switchCard.setBlurLayoutAlpha(progress);
                float alpha = 1.0F - progress;
                playerController.setTitleAlpha(alpha);
                playerController.setTopAlpha(alpha);
                playerController.setBottomAlpha(alpha);
                playerController.setCtrlAlpha(alpha);
                playerController.setRadioAlpha(alpha);

                leftImage.setAlpha(alpha);
                rightImage.setAlpha(alpha);

                rootView.setAlpha(progress);
                break;
            }
            default:
                break;
        }
    }

    public void onEvent(AdLyricEvent event) {
        // 1 hides and resets the lyric ad before showing the message, 2 hides the message, and 3
        // seeks the ad.
        switch (event.action) {
            case 1:
                playerController.getLyricAdController().hide();
                playerController.getLyricAdController().reset();
                getPlayerDelegate().showLyricMessage(event.data);
                break;
            case 2:
                getPlayerDelegate().hideLyricMessage();
                break;
            case 3:
                playerController.getLyricAdController().seek();
                break;
            default:
                break;
        }
    }

    public void onEvent(RadioDataEvent event) {
        switch (event.what) {
            case 3: {
                // 3 records a manual click at the two offsets in the int array.
                int[] offset = (int[]) event.data;
                playerController.recordManualClick(offset[0], offset[1]);
                break;
            }
            case 48:
                // 48 moves the controls of the lyric area up by the offset as the radio panel
                // expands, keeps the offset, and sets it as a bottom margin on the panel's bottom
                // view.
                contentView.setTranslationY(-event.offset);
                bottomLayout.setTranslationY(-event.offset);
                lyricSelectView.setTranslationY(-event.offset);
                container.setTranslationY(-event.offset);
                lyricFailLayout.setTranslationY(-event.offset);
                lyricPanel.translate(event.progress, -event.offset);
                lyricAlpha = -event.offset;
                updateBottomMargin(event.offset);
                break;
            default:
                break;
        }
    }

    private void updateBottomMargin(float transY) {
        // Only percent layout params are changed, and no layout is requested here.
        View bottomView = lyricPanel.getBottomView();
        if (bottomView != null) {
            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof PercentRelativeLayout.LayoutParams) {
                ((PercentRelativeLayout.LayoutParams) layoutParams).bottomMargin = (int) transY;
            }
        }
    }

    public void onEvent(FuncSwitchEvent event) {
        // Checked to run on the main thread.
        Preconditions.checkMainThread();
        switch (event.what) {
            case 1:
                playerController.toggleDesktopLyric();
                break;
            case 2: {
                // Shares the current song, built from its music data when it has any, else from
                // its file. isActive keeps background work running across the share screen, and
                // the share promotion is stopped.
                KGMusicWrapper playingSong1 = PlaybackServiceUtil.getCurrentWrapper();
                if (playingSong1 != null) {
                    ShareSong entity;
                    if (playingSong1.isMusic()) {
                        entity = ShareSong.fromMusic(playingSong1.getMusic());
                    } else {
                        entity = ShareSong.fromFile(playingSong1.getFile());
                    }
                    entity.isFromPlayer = true;
                    isActive = true;
                    entity.statSource = "13";
                    entity.statExtra = "1";
                    com.zaltatro.framework.share.helper.ShareHelper.shareSongTo(getActivity(), entity, null);
                }
                postToUiThread(() -> showShareView(false));
                break;
            }
            case 5:
                handleMenuKey();
                break;
            case 6:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_PLAYLIST));
                AppPageJumper.openPlayQueue(getActivity());
                break;
            default:
                break;
        }
    }

    public void onEventBackgroundThread(StoreEvent event) {
        // Runs on a background thread; only code 2 refreshes the controller state.
        if (event.what == 2) {
            playerController.refreshState();
        }
    }

    public void onEventBackgroundThread(PlayerStateQueryEvent event) {
        // Answers state queries on a background thread; 3 returns the mode, whether the page
        // shows, and whether the pop layout shows, together.
        switch (event.what) {
            case 1:
                playerController.hideShareFromPlaybar();
                break;
            case 2:
                event.setResult(playerController.getPlayerMode());
                break;
            case 3: {
                String lyricMode = playerController.getPlayerMode();
                boolean playerFragmentShowing = isPlayerFragmentShowing();
                boolean aBoolean = getPlayerPopLayout().isShowing();
                event.setResult(lyricMode, playerFragmentShowing, aBoolean);
                break;
            }
            case 48:
                event.setResult(getPagePath());
                break;
            case 82:
                event.setResult(blurBitmap);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PlayerAvatarViewEvent event) {
        // With avatar auto-download off, every type just starts the cover animation and returns.
        if (!AudioSettingsPreferences.getInstance().isAutoDownloadAvatar()) {
            startLyricAnimation();
            return;
        }
        logPlayer("onEvent--->eventType=" + event.type);
        // 1 stops the animation, 2 starts it, 3 schedules the rotation reset, 4 toggles rotation,
        // 5 resumes it, 6 records a failed load, and 7 chooses by that failure flag.
        switch (event.type) {
            case 1:
                stopLyricAnimation();
                break;
            case 2:
                startLyricAnimation();
                break;
            case 3:
                tryPostHideCover((long) event.delay);
                break;
            case 4:
                // Applies only in album style, outside full lyric mode 1, with the page showing.
                // While playing and shown it pauses rotation and schedules a reset; otherwise it
                // resumes. The failure flag is cleared either way.
                if (isAlbumPlaying() && !isLyricStateAlbumMode() && isPlayerFragmentShowing()) {
                    if (PlaybackServiceUtil.isPlaying() && isCoverRotating) {
                        pauseCoverRotate();
                        postHideCover((long) event.delay);
                    } else {
                        resumeCoverRotate();
                    }
                }
                AvatarRotateHelper.setLoadFailed(false);
                break;
            case 5:
                if (isAlbumPlaying() && !isLyricStateAlbumMode() && isPlayerFragmentShowing()) {
                    resumeCoverRotate();
                }
                break;
            case 6://加载失败
                AvatarRotateHelper.setLoadFailed(true);
                startLyricAnimation();
                break;
            case 7:
                // After a failed load the animation starts; otherwise a playing, shown page
                // schedules the reset and any other state stops the animation.
                if (!AvatarRotateHelper.isLoadFailed()) {
                    if (PlaybackServiceUtil.isPlaying() && isCoverRotating) {
                        tryPostHideCover((long) event.delay);
                    } else {
                        stopLyricAnimation();
                    }
                } else {
                    startLyricAnimation();
                }
                break;
            default:
                break;
        }
    }

    private void tryPostHideCover(long time) {
        // Applies only in album style, outside full lyric mode 1, with the player page showing.
        if (isAlbumPlaying() && !isLyricStateAlbumMode()
                && isPlayerFragmentShowing()) {
            postHideCover(time);
        }
    }

    private void pauseCoverRotate() {
        AvatarRotateHelper.pauseRotate();
    }

    private void resumeCoverRotate() {
        // Resumes only a rotation that is paused, so a running one keeps its angle.
        if (lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView().isRotatePaused()) {
            AvatarRotateHelper.resumeRotate(lyricPanel.getAlbumView().getPhotoSwitcher().getRoundImageView());
        }
    }

    private void postHideCover(long time) {
        // Replaces any pending reset, so at most one is queued.
        mainHandler.removeCallbacks(coverRefreshTask);
        mainHandler.postDelayed(coverRefreshTask, time);
    }
	private PlayerTipPopup currentView = null;

	private EventLyricView.OnLyricViewClickListener lyricCallback;
    private PlayerPercentRelativeLayout.OnPreTouchEventListener percentLayoutListener;

	private SongInfoHandler playerHandler;
	private View.OnClickListener clickListener;
	private ImageView shareIcon;
	private View.OnClickListener clickListener2;

    private FragmentWeakReceiver headerView;
	public View footerView;
	private String subtitleText = null;

	private boolean isDragging = false;

    private Subscription subscription;

	private boolean hasShownLyric = false;
	private boolean hasLyricHeader = false;

	/**
	 * Registered with ServiceEventBus under key 1 in bindClickListeners; the anonymous listener
	 * adds no methods of its own.
	 */
	private ServiceEventBus.Listener lyricLoadCallback = new ServiceEventBus.Listener() {

	};
    /**
     * Created on first use by showPlayerMenuWithSong and consulted with canLoad before each song
     * info request.
     */
    private LyricLoadManager lyricCache = null;
	private String currentLyricKey = null;

	private void stopLyricAnimation() {
		// Stopping the animation also cancels a queued rotation reset; startLyricAnimation below
		// does the same.
		CoverAnimationUtil.stop();
		mainHandler.removeCallbacks(coverRefreshTask);
	}

	private void startLyricAnimation() {
		CoverAnimationUtil.start();
		mainHandler.removeCallbacks(coverRefreshTask);
	}

	public View getLyricFailLayout() {
		return lyricFailLayout;
	}

	public void initListeners() {

		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// With an empty queue the click posts command 6 instead of being traced.
				if (PlaybackServiceUtil.getQueueSize() <= 0) {
					EventPoster.postPlayerEvent(new CommandEvent((short) 6));
				} else {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
							EasyTraceIds.CLICK_PLAYER_ACTION).setSource("播放页"));

				}


			}
		};

		clickListener2 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry manager is set up on the first click and then reused.
				if (!PlayerEntryManager.isInitialized()) {
					PlayerEntryManager.init(OldPlayerFragment.this);
				}
				PlayerEntryManager.getInstance().show(false);

				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.CLICK_BOTTOM_ENTRY).setSn(PlaybackServiceUtil.getCurrentSongName())
						.setSh(PlaybackServiceUtil.getCurrentHash()));
			}
		};
		lyricSelectListener = new LyricSelectView.OnTypeChangeListener() {
			@Override
			public void onTypeChanged(LyricVersion newType) {
				refreshLyricLanguage();
				loadLyricFlags();
			}

			@Override
			public void onTypeListChanged(List<LyricVersion> languages) {
			}
		};
		lyricFailListener = new LyricFailLayout.OnLyricFailActionClickListener() {

			@Override
			public void onMakeLyricClick() {
				openLyricMakerPage("无歌词/歌词制作");
			}

			@Override
			public void onRetryClick() {
				// A retry is traced, then the report data is fetched on the queue handler.
				BackgroundServiceUtil.trackTask(new EasyTraceTask(
						getContext(), EasyTraceIds.CLICK_LYRIC_RETRY));
				sendLyricRefresh();
			}

			@Override
			public void onSearchClick() {
				searchLyric();

				BackgroundServiceUtil.trackTask(new EasyTraceTask(
						getContext(), EasyTraceIds.CLICK_LYRIC_SEARCH));
			}
		};
		// Every pre-touch stops the share promotion (after 200 ms) and lets the controller decide
		// whether to intercept the touch; releasing is passed to the controller too.
		percentLayoutListener = new PlayerPercentRelativeLayout.PreTouchAdapter(
				getApplicationContext()) {
			@Override
			public boolean intercept() {
				showShareView(true);
				return playerController.handlePreTouch();
			}

			@Override
			public void onTouchRelease() {
				super.onTouchRelease();
				playerController.handleTouchRelease();
			}
		};
		lyricCallback = new EventLyricView.OnLyricViewClickListener() {
			@Override
			public void onLyricClick(View view) {
				// Tapping the lyric or empty space in extra-full mode 3 leaves it. After the
				// switch, fallbackCoverMode is set to the mode now in force.
				if (PlayerConfig.defaultCoverMode == 3) {
					resetPlayerView();
					if (PlayerConfig.fallbackCoverMode != PlayerConfig.defaultCoverMode) {
						PlayerConfig.fallbackCoverMode = PlayerConfig.defaultCoverMode;
					}
				}
			}

			@Override
			public void onEmptyClick() {
				if (PlayerConfig.defaultCoverMode == 3) {
					resetPlayerView();
					if (PlayerConfig.fallbackCoverMode != PlayerConfig.defaultCoverMode) {
						PlayerConfig.fallbackCoverMode = PlayerConfig.defaultCoverMode;
					}
				}
			}
		};
	}


	private void refreshLyricLanguage() {
		// Picks a language from the panel's list, preferring the current type, and applies it to
		// the panel, the selector and the settings.
		LyricVersion language = LanguageUtils.pickLanguage(lyricPanel.getLyricLanguages(), lyricType);
		applyLyricLanguage2(lyricPanel.getLyricLanguages(), language);

	}

	private void sendLyricRefresh() {
		// Retry from the failure layout: message 2 on the queue handler fetches through
		// LyricFetcher, and the result comes back as message 56 with a toast. A pending retry is
		// replaced.
		lyricHandler.removeMessages(2);
		lyricHandler.sendEmptyMessage(2);
	}

	private void applyLyricData(LyricFetchResult data) {
		// A null result shows no toast; otherwise a failed result shows the network error and any
		// other the success toast.
		if (data != null) {
			if (!data.isFailed()) {
				ToastUtils.show(getContext(), "提交成功，我们将马上处理");
			} else {
				ToastUtils.show(getContext(), getContext().getResources().getString(
						R.string.network_error));
			}
		}
	}


	private void bindClickListeners() {

		// Attaches the listeners built in initListeners; the same fail listener serves both the
		// fragment's fail layout and the panel's.
		actionButton.setOnClickListener(clickListener);
		lyricSelectView.setOnTypeChangeListener(lyricSelectListener);
		bottomLayout.setOnClickListener(clickListener2);
		lyricFailLayout.setOnLyricFailActionClickListener(lyricFailListener);
		lyricPanel.setOnLyricFailActionClickListener(lyricFailListener);
		doubleClickView.setOnDoubleClickListener(doubleClickListener);
		lyricContainer.setOnPreTouchEventListener(percentLayoutListener);
		ServiceEventBus.getInstance().register(
				(short) 1,
				lyricLoadCallback);
		lyricView.setLyricViewClickListener(lyricCallback);

	}

	private void resetPlayerView() {
		// Cancels the pending exit hint (message 70), drops visible toasts, leaves extra-full mode
		// for the last mode and records the time spent in it.
		mainHandler.removeMessages(70);
		ToastUtil.cancel();
		switchLyricMode(true, true, false);
		recordListenDuration();
	}


	private void applyLyricLanguage(List<LyricVersion> languages, LyricVersion lyricType) {
		if (DebugLog.isDebug) {
			DebugLog.debug("yqw_lyric", "config handleSetLanguageConfig language: " + lyricType);
		}
		// Stores the choice in the preference matching the language set: with two languages, a
		// translation or transliteration boolean; with three, the whole type. Lists of any other
		// size store nothing.
		if (languages.size() == 2) {
			if (LanguageUtils.contains(languages, LyricVersion.Translation)) {
				SettingPreferences.getInstance().setPlayerLyricTranslateType(lyricType == LyricVersion.Translation);
			} else if (LanguageUtils.contains(languages, LyricVersion.Transliteration)) {
				SettingPreferences.getInstance().setPlayerLyricTransliterationTypeNew(lyricType == LyricVersion.Transliteration);
			}
		} else if (languages.size() == 3) {
			SettingPreferences.getInstance().setPlayerLyricMultiType(lyricType);
		}
	}

	public KGNewLyricView getLyricView2() {
		return lyricView;
	}

	/*
	 * 根据获取到的歌词语言列表，自动选择歌词语言
	 */
	private LyricVersion resolveLyricLanguage(List<LyricVersion> languages) {
		// 原文和翻译
		if (languages.size() == 2) {
			// Reads back what applyLyricLanguage stored. For example, [Origin, Translation] with
			// the translate flag on gives Translation, while a one-item list gives Origin.
			if (LanguageUtils.contains(languages, LyricVersion.Translation)) {
				return SettingPreferences.getInstance().isPlayerLyricTranslateType() ? LyricVersion.Translation
						: LyricVersion.Origin;
			} else if (LanguageUtils.contains(languages, LyricVersion.Transliteration)) {
				return SettingPreferences.getInstance().isPlayerLyricTransliterationTypeNew() ? LyricVersion.Transliteration
						: LyricVersion.Origin;
			}
		} else if (languages.size() == 3) {
			return SettingPreferences.getInstance().getPlayerLyricMultiType();
		}
		return LyricVersion.Origin;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Saves the lyric layout mode so it survives recreation; a null bundle saves nothing.
			outState.putInt("LyricState", PlayerConfig.defaultCoverMode);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {

			// Reset the mode, then remember the restored mode and set PlayerConfig.playerMode to
			// "Normal" before switching. The switch then starts from Normal and re-enters the
			// restored mode.
			if ("KuqunMode".equals(PlayerConfig.playerMode)) {
				playerController.resetMode();
				String playMode = PlayerConfig.playerMode;
				PlayerConfig.playerMode = "Normal";
				playerController.switchMode(playMode);
				PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
					@Override
					public void onModeResolved(@PlayerMode String mode) {
						switch (mode) {
							case "Radio":
							case "KuqunMode":
								PlayerConfig.setPlayerMode(mode);
								break;
							default:
								break;
						}

					}
				});
			}

			if (DebugLog.isDebug) {
				DebugLog.info("yqw_dev8", "onViewStateRestored");
			}
			// Restores the saved layout mode, defaulting to 2 when the key is missing; this runs
			// after the kuqun branch above, which does not read it.
			PlayerConfig.defaultCoverMode = savedInstanceState
					.getInt("LyricState", 2);
			playerController.setTitle(PlaybackServiceUtil.getCurrentSongName());
			// The song title and listen panel are refreshed for the restored state.
			refreshListenPanel();
		}
	}

	private void setupPlayerPages() {
		// LYRIC_XFULL 状态不保留，回退到 2
		if (SettingPreferences.getInstance().getAppPlayLyricType() == 3) {
			if (DebugLog.isDebug) {
				DebugLog.debug("yqw_player", "LYRIC_XFULL toggle");
			}
			// This rewrite has to happen before PlayerConfig.defaultCoverMode is loaded from the settings
			// further down. Otherwise state 3 would be restored on entry.
			SettingPreferences.getInstance().setAppPlayLyricType(2);
		}
		// Popup for tips, shown later by the controller.
		lyricView2 = new PlayerTipPopup(getActivity(), 1);

		// 18 is the default text size and -1 the default margin. A -1 margin falls outside 8 to
		// 14, so computeLyricFontSize returns 18 and 20, which are then stored.
		float textSize = AudioSettingsPreferences.getInstance().getLyricTextSize(18.0F);
		float selectTextSize = AudioSettingsPreferences.getInstance().getLyricRowMargin(-1.0F);
		final float[] textSizeArr = computeLyricFontSize(textSize,
				selectTextSize);
		applyLyricLayout(textSizeArr[0], textSizeArr[1]);

		albumBackground.setIsRoundImage(false);

		// Starts the favourite button as off until the favourite check answers.
		EventPoster.postPlayerEvent(
				new FuncSwitchEvent((short) 48, Boolean.valueOf(false)));


		// The controller starts with empty song fields and the current play state; the real values
		// arrive with the song broadcasts.
		playerController.setTitle(null);
		playerController.setSubtitle(null);
		playerController.setSingerInfo((String) null, (String) null);
		playerController.updatePlayState(false, PlaybackServiceUtil.getPlayState());
		playerController.setEditMode(false);
		playerController.setStatusEnabled(true);
		playerController.initStatusBar();
		// The layout mode is loaded only now, after the rewrite of mode 3 above.
		PlayerConfig.defaultCoverMode = SettingPreferences.getInstance().getAppPlayLyricType();
		switchLyricMode(false, false, false);
		currentView = new PlayerTipPopup(getContext(), 1);
		// The status bar height is taken from the top of the window's visible frame and passed to
		// the recommend adapter for its layout.
		Rect outRect_init = new Rect();
		getContext().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect_init);
		int statusBarHeight = outRect_init.top;
		recAdapter = new RecAdapter(this, recListener, statusBarHeight);
		// The adapter is set on the list only when the panel has a right menu.
		if (lyricPanel != null && lyricPanel.getRightMenu() != null) {
			lyricPanel.getRecListView().setAdapter(recAdapter);
		}
		lyricPanel.getItemLayout().setLyricLanguage(lyricType);
		CoverTypeHelper.CoverType tempStatus = PlayerConfig.getCoverStyle();
		switch (tempStatus) {
			case FullScreen:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.ENTER_FULL_SCREEN).setSource("播放页"));
				break;
			case None:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.ENTER_NONE_MODE).setSource("播放页"));
				break;
			// Run style starts run mode here, except in kuqun mode.
			case Run:
				if (!"KuqunMode".equals(PlayerUtils.getInstance().currentMode)) {
					playerController.prepareRunMode();
					playerController.setRunState(0);
					playerController.showRunMode();
				}
				break;
			default:
				break;
		}

	}


	private void refreshLyricState() {
		// Lyric data is synced before the colour is applied.
		syncLyricData();
		applyLyricColor();
	}

	public void refreshShareGuide() {
		KGSong songInfo = PlaybackServiceUtil.getCurrentSong();
		// Shows the buffering view only when a wrapper is current and the song's type is 1;
		// otherwise it is hidden.
		if ((PlaybackServiceUtil.getCurrentWrapper() != null) && songInfo != null && songInfo.getSongType() == 1) {
			setBottomViewVisible(true);
		} else {
			setBottomViewVisible(false);
		}
	}

	private void applyLyricColor() {
		int lyricColor = AudioSettingsPreferences.getInstance().getLyticFrontColor();
		if(DebugLog.isDebug) {
			DebugLog.debug("yqw_dev8", "lyric color " + lyricColor);
		}
		// A stored colour that is not in the theme list is replaced by the third theme colour and
		// stored back through applySkinColor.
		applySkinColor(validateLyricSpeed(lyricColor));
	}

	@Override
	public boolean isPageResumed() {
		// Needs both a ready view and a resumed activity.
		return isViewReady && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
	}

	private void initSwitchCard() {
		switchCard = ((PlayerSwitchCard) $(R.id.player_new_switchview));
		// Starts on card item 1, the cover page, with the blur layer transparent; PlayerFuncEvent
		// 16 with value 1.0 is then posted.
		switchCard.setCurrentItem(1);
		lyricPanel.getItemLayout().setOnGlobalLayoutListener(new PagerItemListener());
		switchCard.setContent(lyricPanel.getContentPager());
		switchCard.setRightMenu(lyricPanel.getRightMenu());
		switchCard.setContentTransformer(new SwitchCardTransformer());
		switchCard.setBlurLayoutAlpha(0.0F);
		EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 16, 1.0F));
		switchCard.setOnPageChangeListener(new PlayerSwitchCard.SimpleOnPageChangeListener() {


			@Override
			public void onPageScrolled(PlayerSwitchCard view, int index, float offset, int pixels) {
				super.onPageScrolled(view, index, offset, pixels);

			}

			@Override
			public void onPageSelected(PlayerSwitchCard view, int index) {
				// Only index 0 is handled; whether the right menu now shows decides the controls.
				if (index == 0) {
					hideViperTips();
					boolean selected = view.isRightMenuShowing();
					hasPendingCommand = selected;
					OldPlayerFragment.this.playerController.setMenuOpened(selected);
					setIndicatorSelected(selected);

					// Opening the menu is traced; closing it hides the blur layer and refreshes
					// the default panel when the language selector is not visible.
					if (selected) {
						new TraceSender()
								.send(EasyTraceIds.OPEN_RIGHT_MENU, "播放页");
					} else {
						switchCard.setBlurLayoutVisible(false);
						initEmptyB();


						if (!PlayerUtils.isVisible(lyricSelectView)) {
							refreshDefaultPanel();
						}
					}

					// Opening disables the controls and hides the top and bottom bars; closing
					// enables them and restores full alpha.
					if (!selected) {
						playerController.setControlsEnabled(true);
						playerController.setTopAlpha(1.0F);
						playerController.setBottomAlpha(1.0F);
					} else if (selected) {
						playerController.setControlsEnabled(false);
						playerController.setTopAlpha(0.0F);
						playerController.setBottomAlpha(0.0F);
					}


				}
			}

			@Override
			public void onScrollStateChanged(PlayerSwitchCard view, int index, int state) {
				super.onScrollStateChanged(view, index, state);
				// Scroll state 1 queues a play statistics report 500 ms later; every state change
				// refreshes the adapter and the recommendations.
				if (state == 1) {
					sendRefreshMessage(false);
				}
				if (recAdapter != null) {
					recAdapter.refreshState();
				}
				refreshRecommend();
			}
		});


		lyricPanel.getContentPager().setCurrentItem(1);
		// Tracks whether the content pager stands on its first page.
		lyricPanel.getContentPager().setOnPageChangeListener(pageChangeListener);
		lyricPanel.setOnLyricDataLoadListener(new NewLyricView.OnLyricDataLoadListener() {
			@Override
			public void onLyricDataLoaded(LyricData lyricData) {
				// The loader may call this off the main thread, so the language work is posted to
				// the main looper; without data, the selector list falls back to Origin alone.
				if (lyricData != null) {
					final List languages = lyricData.getLanguageVersions();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							applyLyricLanguage2(languages, resolveLyricLanguage(languages));
							setLyricLanguageList(languages);
							// Language flags load only with a selectable selector, the menu
							// closed, full lyric mode 1 and the page showing.
							if (lyricSelectView.isSelectable() && !switchCard.isRightMenuShowing()
									&& PlayerConfig.defaultCoverMode == 1 && isPlayerFragmentShowing()) {
								loadLyricFlags();
							}
							LyricSelectView showView = PlayerConfig.defaultCoverMode == 1 ? lyricSelectView : null;
							updateLyricSelectVisibility(showView);
							refreshLyricHeader();
						}
					});
				} else {
					List<LyricVersion> languages = new ArrayList<LyricVersion>(1);
					languages.add(LyricVersion.Origin);
					setLyricLanguageList(languages);
				}
			}
		});
	}

	private void hideShareLyricGuide(boolean anim) {
		// Hides a visible guide. anim true also records the guide as shown and refreshes the lyric
		// views; no animation runs.
		View guide = getViewPagerLayout().getShareLyricGuide();
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			guide.setVisibility(View.GONE);
		}
		if (anim) {
			QualitySettings.getInstance().setShareLyricGuideShown(true);
			updateLyricViews();
		}
	}

	private void updateLyricVisibility() {
		// In full lyric mode, before the guide was ever shown, asks the cover layout to show the
		// guide when the guide view is missing or gone.
		if (1 == PlayerConfig.defaultCoverMode && !QualitySettings.getInstance().isShareLyricGuideShown()) {
			View guide = getViewPagerLayout().getShareLyricGuide();
			if (!QualitySettings.getInstance().isShareLyricGuideShown()
					&& (guide != null && guide.getVisibility() == View.GONE || guide == null)) {
				lyricPanel.getCoverLayout().setGuideVisibility(0, 8, false);
			}
		}
	}

    private View bottomContainerView;

    private long lastEventTime;

    Intent launchIntent;
    /**
     * Refreshed in onFragmentPause when set.
     */
    com.zaltatro.android.app.player.PlayerEventListener playerController2;

    private boolean isOriginLanguage = true;
    private String extraInfo = "";

    /**
     * Set by setCurrentHash; startSelectLyricActivity splits it into singer and song names.
     */
    private String currentHash2 = "";

    private String currentFragmentPath = null;

    private void refreshLyricHeader() {
        // Shows the lyric author header when the lyric record for the current hash has authors;
        // otherwise the header is removed.
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        LyricListBean bean = LyricListDao.findByHash(hash);
        if (!isLyricEmpty(bean)) {
            int slidingViewHeight = lyricPanel.getLyricContainer().getSlideLyricViewHeight();
            if (lyricManager == null) {
                lyricManager = createLyricHeader(slidingViewHeight, bean);
            } else {
                // One author shows the name, cut to fit; several show the count instead.
                int authorCount = bean.getAuthors().size();
                boolean isGroup = authorCount > 1;
                String lyricByAuthor;
                if (isGroup) {
                    lyricByAuthor = " (" + authorCount + "人)";
                } else {
                    String onlyName = ((LyricAuthorBean) bean.getAuthors().get(0)).getNickName();
                    lyricByAuthor = ellipsizeSongTitle(lyricManager.getPaint(), onlyName);
                }
                // The header sits above the centre: offset = -(height / 2 - 2 * text height -
                // 35dp). For a 600 px view, 20 px text and 35dp = 105 px, that is -(300 - 40 -
                // 105) = -155.
                int offsetY = (int) (slidingViewHeight / 2 - lyricManager.getTextHeight() * 2.0F
                        - DisplayUtils.dip2px(getContext(), 35.0F));

                lyricManager.setOffsetY(-offsetY);
                lyricManager.setEllipsize(isGroup);
                lyricManager.setText(lyricByAuthor);
            }
            lyricPanel.getLyricContainer().setLyricHeadererMessage(lyricManager);
            lyricPanel.getLyricContainer().setLyricHeaderClickListener(new EventLyricView.OnHeaderClickListener() {
                @Override
                public void onHeaderClick() {
                }
            });
        } else {
            lyricPanel.getLyricContainer().setLyricHeadererMessage(null);
        }
    }

    // Fits the author name into the screen width left beside the "歌词制作" label.
    private String ellipsizeSongTitle(TextPaint paint, String author) {
        // Width left = screen width - 2 * 40dp - label width - 7dp; at density 3 on a 1080 px
        // screen with a 100 px label, 1080 - 240 - 100 - 21 = 719 px.
        String btnText = "歌词制作";
        int imgWidth = DisplayUtils.dip2px(getApplicationContext(), 7.0F);
        float spaceWidth = Layout.getDesiredWidth(btnText, paint);
        float authorWidth = DisplayUtils.getScreenWidth(getApplicationContext())
                - DisplayUtils.dip2px(getApplicationContext(), 40.0F) * 2 - spaceWidth - imgWidth;
        return TextUtils.ellipsize(author, paint, authorWidth, TextUtils.TruncateAt.END).toString();
    }

    private LyricHeaderMessage createLyricHeader(int height, LyricListBean bean) {
        // A white, anti-aliased 12dp paint draws the header; the margins and widths are fixed dp
        // values.
        TextPaint artistPageTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        artistPageTextPaint.setColor(Color.WHITE);
        artistPageTextPaint.setTextSize(DisplayUtils.dip2px(getContext(), 12.0F));

        int spaceWidth = DisplayUtils.dip2px(getContext(), 3.0F);
        int imgWidth = DisplayUtils.dip2px(getContext(), 1.0F);
        int leftMargin = DisplayUtils.dip2px(getContext(), 5.0F);
        int topMargin = DisplayUtils.dip2px(getContext(), 7.0F);

        int authorCount = bean.getAuthors().size();
        boolean isGroup = authorCount > 1;
        String title;
        if (isGroup) {
            title = " (" + authorCount + "人)";
        } else {
            title = ((LyricAuthorBean) bean.getAuthors().get(0)).getNickName();
        }
        LyricHeaderMessage manager = new LyricHeaderMessage(title, 0, artistPageTextPaint,
                leftMargin, topMargin, isGroup, spaceWidth, imgWidth);
        // Uses the same offset formula as refreshLyricHeader, so the first and later layouts
        // match.
        int offsetY = (int) (height / 2 - manager.getTextHeight() * 2.0F - DisplayUtils.dip2px(getContext(), 35.0F));
        offsetY = -offsetY;
        manager.setOffsetY(offsetY);
        return manager;
    }

    private boolean isLyricEmpty(LyricListBean bean) {
        // A null record, null authors and an empty list all count as empty, so callers may read
        // author 0 once this returns false.
        if (bean == null) {
            return true;
        }
        boolean result = bean.getAuthors() == null || bean.getAuthors().size() == 0;
        return result;
    }

    public void setPlayerPanelLocked(boolean isLocked) {
        // true disables the player domain config.
        PlayerDomainConfig.getInstance().setEnabled(!isLocked);
    }

    private void refreshLyricLanguage(boolean isLayoutAgain) {
        // Brings the selector in line with lyricType first.
        if (lyricSelectView != null && lyricType != lyricSelectView.getLanguage()) {
            lyricSelectView.setLanguage(lyricType);
        }
        View lyricView = getMainLyricView();
        LyricSelectView newSelectView = null;
        // Only when layout again is asked in full mode 1 are usable languages read from the main
        // NewLyricView; the selector shows if it offers more than one. Every other case hides it.
        if (lyricView != null && isLayoutAgain && PlayerConfig.defaultCoverMode == 1) {
            if (lyricView instanceof NewLyricView) {
                NewLyricView newLyricView = (NewLyricView) getMainLyricView();
                try {
                    setLyricLanguageList(newLyricView.getCanUseType());
                    if (newLyricView.getCanUseType().size() > 1) {
                        newSelectView = lyricSelectView;
                        loadLyricFlags();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        updateLyricSelectVisibility(newSelectView);
    }

    private void updateLyricDefaultMsg(boolean isDownloading) {
        // Shows the loading string while downloading and the slogan string otherwise, on the mini
        // view when it is a LyricView and on the sliding view.
        if (getMiniLyricView() != null) {
            if (getMiniLyricView() instanceof LyricView) {
                ((LyricView) getMiniLyricView()).setDefaultMsg(isDownloading
                        ? getResources().getString(com.zaltatro.viper.R.string.kg_playingbar_default_loading_lrc)
                        : getResources().getString(com.zaltatro.viper.R.string.kugou_slogan));
            }
        }
        lyricView.setDefaultMsg(isDownloading
                ? getResources().getString(com.zaltatro.viper.R.string.kg_playingbar_default_loading_lrc)
                : getResources().getString(com.zaltatro.viper.R.string.kugou_slogan));
    }

    public void showPlayModeMenu() {
        PlayModeMenu menu = new PlayModeMenu(getContext());
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchPlayMode(position);
            }
        });
        // Opens with the current cover style's ordinal checked.
        menu.show(PlayerConfig.getCoverStyle().ordinal());

    }

    private void switchPlayMode(int position) {
        CoverTypeHelper.CoverType originMode = PlayerConfig.getCoverStyle();
        // The menu position is used as an index into CoverTypeHelper.CoverType.values(), so the menu rows
        // must follow the enum order. A position outside that range throws.
        CoverTypeHelper.CoverType targetMode =
                CoverTypeHelper.fromIndex(position);
        if (originMode == targetMode) {
            return;
        }
        // Outside kuqun mode, leaving run style exits run mode and entering it starts run mode.
        final boolean isKuqunPlayer = "KuqunMode".equals(PlayerUtils.getInstance().currentMode);
        if (!isKuqunPlayer) {
            if (originMode == CoverTypeHelper.CoverType.Run) {
                switchCard.exitRunMode();
            } else if (targetMode == CoverTypeHelper.CoverType.Run) {
                switchCard.enterRunMode();
                playerController.startRunMode();
            }
            // Entering run style keeps the style before it as the last view mode, so leaving run
            // can return there; any other target is kept itself.
            if (targetMode == CoverTypeHelper.CoverType.Run) {
                QualitySettings.getInstance().setLastViewMode(originMode.code);
            } else {
                QualitySettings.getInstance().setLastViewMode(targetMode.code);
            }
        }

        StatisticsReporter reporter = new StatisticsReporter();
        // The setting and the cached style change together, then each style traces and shows or
        // hides the run view; run style also hides the tips.
        QualitySettings.getInstance().setViewMode(targetMode);
        PlayerConfig.cachedCoverStyle = targetMode;
        switch (targetMode) {
            case None:
                reporter.report(EasyTraceIds.PLAYER_MODE_NONE, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case FullScreen:
                reporter.report(EasyTraceIds.PLAYER_MODE_FULLSCREEN, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case Album:
                reporter.report(EasyTraceIds.PLAYER_MODE_ALBUM, "播放页");
                playerController.setRunViewVisibility(View.GONE);
                break;
            case Run:
                hideViperTips();
                reporter.report(EasyTraceIds.PLAYER_MODE_RUN, "播放页");
                playerController.setRunViewVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        EventPoster.postPlayerEvent(new CommandEvent((short) 51));
    }

    public void reportLyricMatchMv() {
        // Builds the report path from the source path plus the match segment.
        String lrPos = MediaPathConstants.newPathBuilder()
                .addSegment(getSourcePath())
                .addSegment("歌词匹配MV")
                .toString();
        LyricReporter.report(avatarPath, getCurrentFragment(), lrPos, PlaybackServiceUtil.getCurrentHash());
    }

    public void shareLyric() {
        // Opens the lyric picker for the visible lyric view, posts lyric event 18, and resets the
        // panel offset 500 ms later through message 37.
        if (lyricPanel != null && lyricPanel.getLyricContainer().getLyricView() != null) {
            View lyricView = lyricPanel.getLyricContainer().getLyricView();
            startSelectLyricActivity(lyricView, playerController.getLyricData(lyricView), -1);
            EventPoster.postPlayerEvent(new LyricEvent((short) 18));
            mainHandler.sendEmptyMessageDelayed(37, 500L);

            // The share is traced only when the share flag is not 1.
            if (QualitySettings.getInstance().getShareLyricFlag() != 1) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.SHARE_LYRIC));
            }
        }
    }

    public void onEventMainThread(MvEvent event) {
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        // Only an event for the current song refreshes the state and menu items.
        if (song != null && song.getSongId() == event.songId) {
            refreshFavState();
            if (PlayerMenuHandler.hasInstance()) {
                PlayerMenuHandler.getInstance().refreshMenuItems();
            }
        }
    }

    private void resetLyricLanguage() {
        // Reduces the usable languages to Origin on the main view and, if shown, the front lyric
        // view, so the selector hides until new lyric data loads.
        List<LyricVersion> list = new ArrayList<>(1);
        list.add(LyricVersion.Origin);
        if (getMainLyricView() instanceof NewLyricView) {
            NewLyricView newLyricView = (NewLyricView) getMainLyricView();
            newLyricView.getCanUseType().clear();
            newLyricView.getCanUseType().addAll(list);
        }
        if (lyricPanel.isFrontLyricShown()) {
            lyricView.getCanUseType().clear();
            lyricView.getCanUseType().addAll(list);
        }
        setLyricLanguageList(list);
    }

    private void sendFuncShowEvent() {
        EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 4));
    }

    private LyricData getLyricDataFromView(View view) {
        LyricData lyricData = null;
        if (view == null) {
            return null;
        }
        // Any other view type gives null.
        if (view instanceof NewLyricView) {
            lyricData = ((NewLyricView) view).getLyricData();

        } else if (view instanceof LyricView) {
            lyricData = ((LyricView) view).getLyricData();
        }

        return lyricData;
    }

    private void startSelectLyricActivity(View lyricView, LyricData lyricData, int rowIndex) {
        // Unreviewed lyrics that are not official cannot be shared; a toast explains and the lyric
        // view redraws.
        if (!canShareLyric()) {
            ToastUtils.show(getContext(), "未审核歌词不能分享");
            lyricPanel.getLyricContainer()
                    .getLyricView()
                    .invalidate();
            return;
        }
        launchIntent = new Intent(getContext(), SelectLyricActivity.class);
        // Without lyric data nothing is started.
        if (lyricData != null) {
            int currentRow = lyricData.getCurrentRow();
            // A plain LyricView forces row index -1 and current row 0.
            if (lyricView instanceof LyricView) {
                rowIndex = -1;
                currentRow = 0;
            }
            launchIntent.putExtra("currentRow", currentRow);
            if (lyricData.getLyricType() == 1) {
                launchIntent.putExtra("sharelrc", true);
            }
            launchIntent.putExtra("ClickedRowIndex", rowIndex);
            launchIntent.putExtra("curLanguageIsOrigin", lyricType == LyricVersion.Origin);
            if (!TextUtils.isEmpty(currentHash2)) {
                // Index 0 of getAllHosts is used as the singer and index 1 as the song name; an
                // unknown singer is sent as an empty name.
                String sname = BackgroundServiceUtil.getAllHosts(currentHash2)[0];
                String hname = BackgroundServiceUtil.getAllHosts(currentHash2)[1];
                launchIntent.putExtra("SongName", hname);
                if (!TextUtils.isEmpty(sname) && !"未知歌手".equals(sname)) {
                    launchIntent.putExtra("SingerName", sname);
                } else {
                    launchIntent.putExtra("SingerName", "");
                }
            } else {
                launchIntent.putExtra("SongName", "");
                launchIntent.putExtra("SingerName", "");
            }
            String file = PlaybackServiceUtil.getCurrentSongName();
            launchIntent.putExtra("Filename", file);
            launchIntent.putExtra("HashValue", PlaybackServiceUtil.getCurrentHash());
            launchIntent.putExtra("duration", PlaybackServiceUtil.getDuration());
            String picturePath = CommonServiceUtil2.getFullScreenAvatarPath();
            // A missing full-screen avatar starts a request, but the empty path is still sent now.
            if (TextUtils.isEmpty(picturePath)) {
                AvatarManager.getInstance().requestAvatar(false, null);
            }
            launchIntent.putExtra("SingerPicture", picturePath);

            // Works on the field's own list, so the removal below changes authorInfoList itself.
            ArrayList<AuthorBaseInfo> list = authorInfoList;
            List<Integer> ids = null;
            if (list != null) {
                KGFile kgfile = PlaybackServiceUtil.getCurrentKGFile();
                if (kgfile != null) {
                    ids = SongSingerDao.querySingerIds(kgfile.getFileHash(), kgfile.getMixId(),
                            0L);
                }
                // Drop authors that do not belong to the current song
                for (Iterator<AuthorBaseInfo> it = list.iterator(); it.hasNext(); ) {
                    AuthorBaseInfo idStr = it.next();
                    if (ids != null && !ids.contains(idStr.authorId)) {
                        it.remove();
                    }
                }
            }

            // With no authors left, the list is rebuilt from the song's singer ids, each named
            // with the current singer string.
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                if (ids == null) {
                    KGFile kgfile = PlaybackServiceUtil.getCurrentKGFile();
                    if (kgfile != null) {
                        ids = SongSingerDao.querySingerIds(kgfile.getFileHash(), kgfile.getMixId(),
                                0L);
                    }
                }
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        AuthorBaseInfo authorBaseInfo = new AuthorBaseInfo();
                        authorBaseInfo.authorId = ids.get(i);
                        authorBaseInfo.authorName = PlaybackServiceUtil.getCurrentSinger();
                        list.add(authorBaseInfo);
                    }
                }
            }

            launchIntent.putParcelableArrayListExtra("author_info", list);

            startActivity(launchIntent);
            hideShareLyricGuide(true);
            QualitySettings.getInstance().markLyricShared();
        }

    }


    private boolean canShareLyric() {
        // A missing hash or lyric record allows sharing; a stored record must be reviewed or
        // official.
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (TextUtils.isEmpty(hash)) {
            return true;
        }
        LyricListBean bean = LyricListDao.findByHash(hash);
        if (bean == null) {
            return true;
        }
        return bean.isReviewed() || bean.isOfficial();
    }

    private void exitSimilarChannel() {
        String similar = getContext().getResources().getString(com.zaltatro.viper.R.string.player_menu_song_similar);
        // Acts only when a radio channel with the similar-songs name is playing.
        if (PlaybackServiceUtil.isRadioPlaying()) {
            //离开相似频道
            Channel channel = PlaybackServiceUtil.getChannel();
            if (channel != null && channel.getName().equals(similar)) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(),
                        EasyTraceIds.EXIT_SIMILAR));
                playerController.exitSimilarChannel();
                EventPoster.postPlayerEvent(
                        new CommandEvent((short) 7,
                                Integer.valueOf(com.zaltatro.viper.R.string.player_menu_song_exit_similar)));
            }
        }
    }

    public View getMainLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            // Also stores the view in bottomContainerView as a side effect; getMiniLyricView does
            // the same.
            bottomContainerView = lyricPanel.getLyricContainer().getLyricView();
            return bottomContainerView;
        }
        return null;
    }

    public View getSlideLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            return lyricPanel.getLyricContainer().getSlideLyricView();
        }
        return null;
    }

    public View getMiniLyricView() {
        if (lyricPanel != null && lyricPanel.getLyricContainer() != null) {
            bottomContainerView = lyricPanel.getLyricContainer().getMiniLyricView();
            return bottomContainerView;
        }
        return null;
    }

    public boolean isLyricShowing() {
        if (null == lyricPanel) {
            return false;
        }
        return lyricPanel.isLyricShowing();
    }

    public LyricData getMiniLyricData() {
        return getLyricDataFromView(getMiniLyricView());
    }

    public LyricData getSlideLyricData() {
        return getLyricDataFromView(getSlideLyricView());
    }

    void requestAlbumPull() {
        // Returns early before the secondary handler exists; otherwise message 3 reaches main
        // message 4 with toggle true, which switches the lyric mode.
        if (getSecondaryWorkHandler() == null)
            return;
        getAvatarHandler().removeMessages(3);
        getAvatarHandler().sendEmptyMessage(3);

        QualitySettings.getInstance().setAlbumPulled(true);
    }

    private void updateSongInfo(KGFile file) {
        // A null file hides the info strip.
        if (file == null) {
            getTopFuncView().setSongInfoVisible(View.GONE);
            return;
        }
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurrentWrapper();
        // Source types 1 and 2 hide the whole top bar and return.
        if (currentMusic != null && (currentMusic.getSourceType() == 2 || currentMusic.getSourceType() == 1)) {
            getTopFuncView().setVisibility(View.GONE);
            return;
        } else {
            getTopFuncView().setVisibility(View.VISIBLE);
        }
        AudioInfo info = ViperUtils.buildAudioInfo(file, PlaybackServiceUtil.getCurrentQuality());

        int bitRate = info.getBitrate();
        int sampleRate = info.getSampleRate();
        int sampleFormat = info.getBitDepth();
        String extName = info.getFormat();
        // A bitrate of 0 or the iso format shows "未知"; for example 320 and 44 give "320kbps" and
        // "44kHz". The iso format hides the strip entirely.
        boolean unknown = "iso".equals(extName);
        boolean netMusic = bitRate == 0;
        String bitRateStr;
        if (netMusic || unknown) {
            bitRateStr = "未知";
        } else {
            bitRateStr = bitRate + "kbps";
        }
        String sampleRateStr;
        if (sampleRate == 0 || unknown) {
            sampleRateStr = "未知";
        } else {
            sampleRateStr = sampleRate + "kHz";
        }
        if (unknown) {
            getTopFuncView().getSampleFmt().setText("未知");
        } else {
            getTopFuncView().getSampleFmt().setText(sampleFormat + "bit");
        }
        if (unknown) {
            getTopFuncView().setSongInfoVisible(View.GONE);
        } else {
            getTopFuncView().getExtName().setText(extName);
            getTopFuncView().getSampleRate().setText(sampleRateStr);
            getTopFuncView().getBitRate().setText(bitRateStr);

            getTopFuncView().setSongInfoVisible(View.VISIBLE);
        }
        // Extra-full mode 3 hides the top bar whatever was set above.
        if (PlayerConfig.defaultCoverMode == 3) {
            getTopFuncView().setVisibility(View.GONE);
        } else {
            getTopFuncView().setVisibility(View.VISIBLE);
        }
    }

    private void openKuqunPage() {
        isPaused2 = false;
        KuqunHelper.openKuqun((AbsFrameworkFragment) this,
                PlaybackServiceUtil.getKuqunId());
    }

    public Bitmap getCoverBitmap() {
        Bitmap coverBitmap = null;
        try {
            coverBitmap = PlayerConfig.getCoverBitmap(getContext());
        } catch (OutOfMemoryError error) {
            // When decoding runs out of memory, an empty 480x480 RGB_565 bitmap is returned
            // instead.
            coverBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        }
        return coverBitmap;
    }

    public void onEventMainThread(RunResultEvent event) {
        playerController.showRunResult(true);
    }

    public void onEvent(MediaStoreEvent event) {
        // Only changes of type TYPE_CHANGED recheck the local state.
        if (event.getType() == MediaStoreEvent.TYPE_CHANGED) {
            sendApmMessage();
        }
    }

    private void notifyControllerRefresh() {
        if (playerController2 != null)
            playerController2.refresh();
    }

    public void refreshListenPanel() {
        PlayerListenPanel listenPannel = getListenPanel();

        // Panel not measured yet: try again shortly
        if (listenPannel != null && listenPannel.getAutoHeight() == 0.0F && listenPannel.getIsVisible()) {
            listenPannel.removeCallbacks(refreshRunnable);
            listenPannel.postDelayed(refreshRunnable, 300L);
            return;
        }

        if (PlaybackServiceUtil.isTryListen()) {
            if (listenPannel != null) {
                if (PlayerConfig.defaultCoverMode == 2) {
                    listenPannel.setPanelStatus(true, true);
                }
            }

            long totalDuration = PlaybackServiceUtil.checkDuration(false);

            HashOffset hashOffset = PlaybackServiceUtil.getHashOffset();
            if (listenPannel != null) {
                listenPannel.setPanelStatus(false, HashOffset.isInvalid(hashOffset));
            }

            // A missing offset or a duration of zero or less clears the mark.
            if (hashOffset == null || totalDuration <= 0L)
                getCtrlFuncView().setSeekBarPercent(0.0F, 0.0F);
            else
                getCtrlFuncView().setSeekBarPercent(hashOffset.getStart() * 1f / totalDuration, hashOffset.getEnd()
                        * 1f / totalDuration);
        } else {
            if (listenPannel != null) {
                listenPannel.setPanelStatus(false, true);
            }
            getCtrlFuncView().setSeekBarPercent(0.0F, 0.0F);
            if (DebugLog.isDebug) DebugLog.e("listen_part_log_playpage", "updataMusicpackAdvancePrompt  "
                    + "setPanelStatus false");
        }
    }

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (getListenPanel() != null)
                refreshListenPanel();
        }
    };
    // 封面是否加黑色
    private boolean blurDarkened = false;
    private Bitmap blurredBitmap = null;

    public String lastPlayedPath = null;

    /**
     * Identifies this fragment instance for its broadcast receiver.
     */
    private final String instanceTag = String.valueOf(hashCode());

    private HandlerThread handlerThread;
    private EventLyricView.OnLyricEventListener lyricEventListener;
    private View overlayView;
    private View actionContainer;
    private TextView hintText;
    private PlayerWorkHandler apmHandler;
    private boolean isReady;


    public void showComments(final String hash, String albumAudioId) {
        // Called from message 5 on the queue handler. Status 1 with a hash opens the comments;
        // status 1 without a hash toasts that comments are unsupported; any other result toasts no
        // network.
        HashValueChecker.HashCheckResult simpleEntity = new HashValueChecker()
                .checkHash(hash);
        hideLoadingState();
        if (simpleEntity != null && simpleEntity.status == 1) {
            if (simpleEntity.hasHash) {
                CommentsListFragment.launchWithCover("fc4be23b4e972707f36b8a828a93ba8a",
                        this, hash, null, albumAudioId, 3,
                        null, "播放页");
            } else {
                showToast(com.zaltatro.viper.R.string.kg_comment_no_support);
            }
        } else {
            showToast(com.zaltatro.viper.R.string.no_network);
        }
    }

    private boolean lyricPendingFlag = false;

    private void loadSongCover(String image, boolean needLoadDefaultAfterDestroy) {
        switchCover(image, needLoadDefaultAfterDestroy, 0);
    }

    public void onEvent(RefreshNotifyEvent event) {
        if (event != null) {
            sendRefreshMessage(event.isOn());
        }
    }


    private void sendRefreshMessage(boolean isDelay) {
        // Not deduplicated: each call adds another message 64, half a second later, on the avatar
        // handler.
        Message msg = Message.obtain();
        msg.what = 64;
        msg.obj = isDelay;
        getAvatarHandler().sendMessageDelayed(msg, 500L);
    }


    private void reportPlayStatistics(final boolean isPlaying) {
        final String hash = PlaybackServiceUtil.getCurrentHash();
        // With isPlaying false, the report is skipped for an empty or already reported hash, a
        // page that is not resumed or is switching, or a lyric failure state.
        if (!isPlaying) {
            if (TextUtils.isEmpty(hash) || hash.equals(lastPlayedPath)) {
                return;
            } else if (!isResumed || switchCard.isSwitching()) {
                return;
            } else if (isLoadingSong || isLoadingBlur) {
                return;
            }
        }
        String filename = PlaybackServiceUtil.getCurrentSongName();
        String startDuration = String.valueOf(PlaybackServiceUtil.getDuration());
        String fileTag = PlaybackServiceUtil.getFileTag();
        String fileSize;
        // The file size is -1 when there is no file tag.
        if (!TextUtils.isEmpty(fileTag)) {
            fileSize = String.valueOf(KGFileDao.getFileSize(fileTag));
        } else {
            fileSize = "-1";
        }
        // Stores the hash as reported, so a repeat for the same song is skipped.
        lastPlayedPath = hash;
        PlayTraceTask tasks = new PlayTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_SONG_PLAY);
        BackgroundServiceUtil.trackTask(tasks.setHash(hash).setFileName(filename)
                .setDuration(startDuration).setFileSize(fileSize));
    }


    private void switchCover(String image, boolean needLoadDefaultAfterDestroy, int typeID) {
        // The previous path moves to currentLyricPath before the new one is stored.
        currentLyricPath = avatarPath;
        avatarPath = image;
        String path = avatarPath;
        String oldPath = currentLyricPath;
        // A new real path blurs the cover; the same path with no pending lyric flag only posts UI
        // event 4; the default marker or an empty path blurs the default cover.
        if (!TextUtils.isEmpty(path) && !path.equals("default_full_path") && !needLoadDefaultAfterDestroy) {
            if (path.equals(oldPath) && !lyricPendingFlag) {
                if (path.equals(oldPath)) {
                    EventBus.getDefault().post(new PlayerUiEvent(4));
                }
            } else {
                processBlurBitmap(false, typeID);
            }
        } else {
            processBlurBitmap(true, typeID);
        }

        // The custom photo report runs on every call.
        reportCustomSingerPhoto(avatarPath);
    }


    private void refreshCover(boolean needDefault) {
        processBlurBitmap(needDefault, 0);
    }

    public boolean isShowing() {
        return isCoverRotating;
    }

    private void processBlurBitmap(final boolean defaultCover, final int typeID) {
        // 取消仍在进行的上一次模糊处理
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(new Pair<>(defaultCover, typeID))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<Boolean, Integer>, Object>() {
                    @Override
                    public Object call(Pair<Boolean, Integer> args) {
                        final boolean defaultCover = args.first;
                        final int p = args.second.intValue();
                        final int[] dispSize = PlayerUtils.getScreenSize((Context) OldPlayerFragment.this.getContext());
                        Bitmap result = null;
                        int apmKey = 0;
                        boolean success = false;
                        // Run style always uses the run-mode bitmap; the default cover comes from
                        // getCoverBitmap, and a real cover is the avatar file scaled to the
                        // screen.
                        if (defaultCover) {
                            // 默认壁纸
                            if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run) {
                                result = playerController.getRunModeBitmap();
                            } else {
                                result = getCoverBitmap();
                            }
                            apmKey = 0;
                            success = result != null;
                        } else {
                            // 应用封面
                            if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run) {
                                result = playerController.getRunModeBitmap();
                            } else {
                                result = PlayerUtils.decodeFileScaled(avatarPath, dispSize, false);
                            }
                            if (result == null) {
                                apmKey = 0;
                            } else {
                                apmKey = 1;
                            }
                            success = true;
                        }

                        final boolean isAlbumDefaultPhoto = defaultCover && isAlbumPlaying();
                        final boolean isBlackEnabled = defaultCover && !isAlbumPlaying();

                        // Stores the bitmap for the blur; album style's default cover uses the
                        // album bitmap instead. isDragging marks that a blur is still owed.
                        if (result != null && !result.isRecycled()) {
                            blurredBitmap = isAlbumDefaultPhoto ? PlayerConfig.getAlbumBitmap(OldPlayerFragment.this.getContext()) : result;
                            isDragging = true;
                            blurDarkened = isBlackEnabled;
                        }

                        // A shown page blurs now; a hidden one waits for onPlayPageShown.
                        if (isCoverRotating) {
                            applyBlurBackground(blurredBitmap, isBlackEnabled, false);
                        }

                        EventPoster.postPlayerEvent(new PlayerFragmentEvent((short) 20, result));

                        // A non-zero typeID closes its APM record with file size and format.
                        if (p != 0) {
                            ApmDataEnum powerDataEnum = null;
                            if (isAlbumPlaying()) {
                                powerDataEnum = ApmDataEnum.APM_TING_ALUM_PHOTO;
                            } else if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.FullScreen) {
                                powerDataEnum = ApmDataEnum.APM_TING_FULLSCREEN_PHOTO;
                            }
                            if (!TextUtils.isEmpty(avatarPath)) {
                                File path = new FileHelper2(avatarPath);
                                AvatarFullScreenApm.getInstance().addKeyValue(p, "format", String.valueOf(AvatarFormat.isNewFormat() ? ApmFormat.FORMAT_NEW : ApmFormat.FORMAT_OLD));
                                AvatarFullScreenApm.getInstance().addKeyValue(p, "ss", String.valueOf(path.length() / 1024L));
                            }
                            // APM key bits: 1 a decoded image, 2 success, 4 the default cover. A
                            // decoded real cover gives 1 | 2 = 3; a found default cover gives 2 |
                            // 4 = 6.
                            if (success) {
                                apmKey |= 2;
                            }
                            if (defaultCover) {
                                apmKey |= 4;
                            }
                            AvatarFullScreenApm.getInstance().endData(p, System.currentTimeMillis(), 18, powerDataEnum, apmKey);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.e("vz-apm-PlayerFragment", "processBlurBmpAndApm,apmKey " + p);
                        }
                        return null;
                    }
                }).subscribe();
    }

    private boolean isAlbumPlaying() {
        // Despite its name, tests the cover style, not playback.
        return PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Album;
    }

    private void scheduleLyricUpdate2() {
        // Reads the sound-effect state again after one second through the queue handler's message
        // 7; a pending read is replaced.
        getSecondaryWorkHandler().removeMessages(7);
        getSecondaryWorkHandler().sendEmptyMessageDelayed(7, 1000L);
    }

    private  void updateLocalSongState() {

        // Does nothing when the config turned this state off in onActivityCreated.
        if(!isActivityVisible){
            return;
        }
        final String hash = PlaybackServiceUtil.getCurrentHash();
        if (!TextUtils.isEmpty(hash)) {
            // A cached flag updates the controller at once; otherwise, while the page shows, the
            // comment count lookup (message 1) is queued. No hash gives state 0.
            if (LocalMusicFlagCache.getInstance().hasKey(hash)) {

                int state = LocalMusicFlagCache.getInstance().getValue(hash);
                playerController.updateDownloadState(state);
            } else {
                if(isCoverRotating){
                    getSecondaryWorkHandler().removeMessages(1);
                    getSecondaryWorkHandler().sendEmptyMessage(1);
                }
            }
        } else {
            playerController.updateDownloadState(0);
        }
    }


    private void registerPlayModeListener() {
        // Runs when the service finishes starting: resolves the mode, then refreshes queue,
        // favourite, progress, lyrics, avatar, names and listen panel for the song.
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String mode) {
                getAvatarHandler().removeMessages(6);
                getAvatarHandler().sendEmptyMessage(6);
                getAvatarHandler().removeMessages(1);
                getAvatarHandler().sendEmptyMessage(1);
                Intent lyricIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
                lyricIntent.putExtra("source_apm_lyric_load", 5);
                BroadcastUtils.send(lyricIntent);
                // 刷新头像
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));

                playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());

                refreshListenPanel();

                playerController.updateCurrentSong(PlaybackServiceUtil.getCurrentSong());

                getAvatarHandler().removeMessages(4);
                getAvatarHandler().sendEmptyMessage(4);

                // Lyric data is cleared before the refresh, so old lines do not show for the new
                // song.
                LyricManager.getInstance().clear();
                LyricManager.getInstance().refresh();

                setPlayerMode(mode);
                switch (mode) {
                    case "Normal":
                        playerController.setRadioMode(false, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "KuqunMode":
                        playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunSubTitle());
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        Channel current = PlaybackServiceUtil.getChannel();
                        String channelName = null;
                        if (current != null) {
                            channelName = current.getChannelTitle();
                        }
                        playerController.setChannelName(channelName);
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void registerRadioModeListener() {
        // Only the names and radio flag are set here; Normal mode changes nothing.
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String mode) {
                switch (mode) {
                    case "Normal":
                        break;
                    case "KuqunMode":
                        playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunSubTitle());
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        Channel current = PlaybackServiceUtil.getChannel();
                        String channelName = null;
                        if (current != null) {
                            channelName = current.getChannelTitle();
                        }
                        playerController.setChannelName(channelName);
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void sendApmMessage() {
        // Message 52 rechecks whether the song has a local file and can be played. apmHandler is
        // used directly, so getAvatarHandler must have run first.
        apmHandler.removeMessages(52);
        apmHandler.sendEmptyMessage(52);
    }

    public Looper getLightWorkLooper() {
        // The light work thread starts on first use and lives until onDestroyView quits its
        // looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PlayerFragmentLightWork", getWorkLooperThreadPriority());
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the main handler and both work handlers before anything sends to them.
        mainHandler = new FragmentHandler(this);
        getSecondaryWorkHandler();
        getAvatarHandler();
        preLoadAvatar();
        headerView = new FragmentWeakReceiver(this, instanceTag);
        avatarLoader = new AvatarLoader(getContext());
        loopTimer = new SystemObserver(getContext());

        // A config value of 0 turns off updateLocalSongState for this fragment.
        if (ConfigManager2.getInstance().getInt(ConfigKeys.PLAYER_LOCAL_STATE) == 0) {
            isActivityVisible = false;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.dlnavolumechanged");
        filter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.playbackcomplete");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.updata_buffering");

        filter.addAction("com.zaltatro.android.music.music_hash_updated");
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        filter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        filter.addAction("com.zaltatro.android.music.lyrstartload");
        filter.addAction("com.zaltatro.android.music.lyrloadfail");

        filter.addAction("com.zaltatro.viper.delete_audio_over");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.action.eq.change");
        filter.addAction("com.zaltatro.viper.action.eq.enter");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenrepeat");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.reload_queue");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.dlnafunctionchange");
        filter.addAction("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER");
        filter.addAction("android.kugou.fm.playdata.complete.init");
        filter.addAction("com.zaltatro.viper.dlna_devicestate_change");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE");
        filter.addAction("com.zaltatro.android.action.play_from_h5");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.notify_refresh_climax_point");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("com.zaltatro.viper.action.author_base_detail");
        filter.addAction("com.zaltatro.viper.action.usb_audio_output_state_changed");

        // Registers the weak receiver for all the actions above; onDestroyView unregisters it.
        BroadcastUtils.registerLocal(headerView, filter);
        EventBusKeys.register(getActivity().getClassLoader(), OldPlayerFragment.class.getName(), this);

        // Initial work: 4 starts progress polling, 1 checks the favourite, 2 applies the lyric
        // layout without toggling, 6 loads the queue and 32 builds the album icon.
        getAvatarHandler().sendEmptyMessage(4);
        getAvatarHandler().sendEmptyMessage(1);
        getAvatarHandler().sendEmptyMessage(2);
        getAvatarHandler().sendEmptyMessage(6);
        getAvatarHandler().sendEmptyMessage(32);

        // The resolved mode sets the page mode and its names; while playing, the sound-effect
        // state is read at once.
        PlayerUtils.getInstance().requestMode(new PlayerModeNotifier.ModeListener() {
            @Override
            public void onModeResolved(@PlayerMode String mode) {
                setPlayerMode(mode);
                switch (mode) {
                    case "KuqunMode":
                        PlayerConfig.setPlayerMode("KuqunMode");
                        if (KuqunModeState.isEnabled()) {
                            playerController.setKuqunInfo(KuqunManager.getInstance().getKuqunTitle(), KuqunManager.getInstance().getKuqunSubTitle());
                        } else {
                            playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunSubTitle());
                        }
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        break;
                    case "Radio":
                        PlayerConfig.setPlayerMode("Radio");
                        Channel current = PlaybackServiceUtil.getChannel();
                        if (current != null) {
                            playerController.setChannelName(current.getChannelTitle());
                        }
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayMode());
                        playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                        break;
                    default:
                        break;
                }

                playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());

                refreshListenPanel();

                if (PlaybackServiceUtil.isPlaying()) {
                    getWorkHandler().removeMessages(7);
                    getWorkHandler().sendEmptyMessage(7);
                }

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerController.updateCurrentSong(PlaybackServiceUtil.getCurrentSong());
                    }
                });

            }
        });
        // 获取一次歌词
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        intent.putExtra("source_apm_lyric_load", 4);
        BroadcastUtils.send(intent);

        // Tells listeners the player page was created.
        EventBus.getDefault().post(new FanxingEvent(276));

        showNewShareHint();
    }
    private FragmentWeakReceiver broadcastReceiver;

    private EqPrivilegeManager eqPrivilege;
    private String currentLyricText = "";
    private int lastLyricMode = 2;
    private boolean isLoadingSong = false;

    private void preLoadAvatar() {
        // On an io thread, loads the current song path as the cover, or the default marker for the
        // none and run styles.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                rx.Subscriber subscriber = (rx.Subscriber) o;
                String avatarPath = PlaybackServiceUtil.getCurrentPath();

                if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.None || PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run) {
                    avatarPath = "default_full_path";
                }

                if (DebugLog.isDebug) {
                    DebugLog.debug("ShareLyric", "PlayerFragment-->preLoadAvatar-call,fullPath=" + avatarPath);
                }

                loadSongCover(avatarPath, false);

                subscriber.onNext(subscriber);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        logPlayer("onFragmentFirstStart");
        // Lyric refresh restarts from a clean state on the first start.
        LyricRefreshManager.getInstance().reset();
        LyricRefreshManager.getInstance().startRefresh();
        if (isPlayerFragmentShowing()) {
            if (ImmersionUtil.isEnabled()) {
                // Immersion is applied only when the usable height differs from the real screen
                // height.
                if (DisplayUtils.getScreenHeight(getContext()) != DeviceUtils.getRealScreenHeight(getContext())) {
                    ImmersionUtil.apply(getContext(), false, true);
                }
            }
        }
    }

    @Override
    public void onSlideCallback(boolean toLeft) {
        super.onSlideCallback(toLeft);
        logPlayer("onSlideCallback--toleft=" + toLeft);
        // Sliding to the right traces the exit; sliding left traces leaving run mode and tells
        // listeners.
        if (!toLeft) {
            traceFragmentExit();
        } else {
            if (RunModePlayer.isRunning()) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.SLIDE_OUT_RUN_MODE));
            }
            EventBus.getDefault().post(new FanxingEvent(275));
        }
    }

    @Override
    public void onBeforeEnterFragmentCallback(boolean toLeft) {
        logPlayer("onBeforeEnterFragmentCallback--toleft=" + toLeft);
        // Tells listeners the play state before the page slides in.
        if (PlaybackServiceUtil.isPlaying()) {
            EventBus.getDefault().post(new PlayerUiEvent(3, 0));
        } else {
            EventBus.getDefault().post(new PlayerUiEvent(5, 0));
        }
        // Sliding in from the other side puts the card back on the cover page.
        if (!toLeft && this.switchCard.isSwitched()) {
            this.switchCard.switchTo(1, false);
            this.playerController.setCoverSelected(true);
            setIndicatorSelected(false);
        }
    }

    private void updateMenuAlbumInfo(boolean showLoading) {
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
            // Uses the adapter's album when known; otherwise loads it off the main thread and
            // shows it only if the adapter has one by then, else clears the menu's album.
            AlbumInfo albumInfo = this.recAdapter.getAlbumInfo();
            if (albumInfo != null) {
                PlayerMenuHandler.getInstance().updateAlbumDetail(albumInfo.albumName, showLoading);
            } else {
                loadAlbumInfoObservable(PlaybackServiceUtil.getCurrentWrapper())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                AlbumInfo albumBean = (AlbumInfo) o;

                                if (DebugLog.isDebug) {
                                    DebugLog.debug("wwhLog", "fill menu album info done : " + (albumBean == null));
                                }

                                if (albumBean != null && OldPlayerFragment.this.recAdapter.getAlbumInfo() != null) {
                                    PlayerMenuHandler.getInstance().updateAlbumDetail(albumBean.albumName, showLoading);
                                } else {
                                    PlayerMenuHandler.getInstance().clearAlbumDetail();
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                Throwable t = (Throwable) o;
                                t.printStackTrace();
                            }
                        });
            }
        }
    }

    private void updateMenuAlbum(boolean isFav) {
        // Only a showing menu with an adapter is updated.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing() && recAdapter != null) {
            updateRecInfo(recAdapter.getRecInfo(), isFav);
        }
    }

    private void loadCurrentLyric() {
        KGMusicWrapper currentMusic = PlaybackServiceUtil.getCurrentWrapper();
        // With no current song or hash, the default info is applied.
        if (currentMusic == null || TextUtils.isEmpty(currentMusic.getHash())) {
            applyLyricData(LyricReport.createDefault());
            return;
        }
        PlayerInfoCache.getInstance().loadInfo(currentMusic.getHash(), new LoginCallback<LyricReport, Void>() {
            @Override
            public void onResult(LyricReport lyricData) {
                String hash = PlaybackServiceUtil.getCurrentHash();
                // Only apply the result if it still belongs to the current song
                boolean hashEquals = lyricData != null && !TextUtils.isEmpty(hash) && hash.equals(lyricData.getHash());
                if (hashEquals) {
                    OldPlayerFragment.this.applyLyricData(lyricData);
                } else {
                    OldPlayerFragment.this.applyLyricData(LyricReport.createDefault());
                }
            }
        });
    }

    private void applyLyricData(LyricReport lyricData) {
        if (recAdapter != null) {
            recAdapter.setSongInfo(lyricData);
            recAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    private Observable<AlbumInfo> loadAlbumInfoObservable(KGMusicWrapper currentMusic) {
        // Reads the current wrapper again instead of using its argument; a null wrapper ends the
        // stream empty.
        return Observable.just(PlaybackServiceUtil.getCurrentWrapper())
                .filter(new Func1() {
                    @Override
                    public Object call(Object p1) {
                        return isValid((KGMusicWrapper) p1);

                    }

                    public Boolean isValid(KGMusicWrapper music) {
                        return music != null;
                    }
                })
                .subscribeOn(Schedulers.io()).map(new Func1() {
                    @Override
                    public Object call(Object p1) {
                        return buildAlbumInfo((KGMusicWrapper) p1);
                    }

                    public AlbumInfo buildAlbumInfo(KGMusicWrapper music) {
                        AvatarEntity avatarBean = AlbumInfoDao.query(music.getDisplayName(), music.getHash());
                        int count = 0;
                        // The album id comes from the album info table, else, for a non-streaming
                        // song, from the local file's album id string; a non-numeric string leaves
                        // 0.
                        if (avatarBean == null) {
                            int tmpCount = 0;
                            if (!PlaybackServiceUtil.isStreaming()) {
                                KGFile localMusic = PlaybackServiceUtil.getCurrentKGFile();
                                if (localMusic != null) {
                                    try {
                                        tmpCount = Integer.parseInt(localMusic.getAlbumId());
                                    } catch (NumberFormatException nfe) {
                                        // Ignore
                                    }
                                }
                            }
                            count = tmpCount;
                        } else {
                            count = avatarBean.getAlbumId();
                        }

                        return recDomain.createAlbumInfo(music, count);
                    }
                });
    }

    /**
     * The looper is quit and the thread and its handler fields are cleared only when a looper
     * exists. PlayerState is reset before the superclass teardown, and the EQ dialog is dismissed
     * after it.
     */
    @Override
    public void onDestroyView() {
        // Unregisters the receiver and EventBus first, so no callback arrives during teardown.
        logPlayer("onDestroyView");
        BroadcastUtils.unregisterReceiver(this.headerView);
        EventBus.getDefault().unregister(this);
        if (this.handlerThread != null) {
            if (this.handlerThread.getLooper() != null) {
                this.handlerThread.getLooper().quit();
                this.handlerThread = null;
                this.apmHandler = null;
            }
        }
        // Releases the controller and the static menu singletons.
        this.playerController.release();
        PlayerMenuHandler.release();
        PlayerResources.release();
        PlayerShareMenu.release();
        PlayerMoreMenu.release();
        PlayerQueueMenu.release();
        EventBus.getDefault().post(new PlayerUiEvent(2));
        ServiceEventDispatcher.getInstance().unregister((short) 1, this.lyricLoadCallback);
        if (this.loopTimer != null) {
            this.loopTimer.release();
        }
        // Bitmap caches are cleared before the superclass teardown.
        PlayerConfig.clearBitmapCache();
        super.onDestroyView();
        if (this.eqDialog != null) {
            this.eqDialog.dismiss();
        }
    }

    FragmentHandler getMainHandler() {
        return this.mainHandler;
    }

    // Lazily created on the work looper
    Handler getWorkHandler() {
        // Double-checked creation on this instance's lock, so one handler is made even with
        // concurrent callers.
        if (this.playerHandler == null) synchronized (this) {
            if (this.playerHandler == null) {
                this.playerHandler = new SongInfoHandler(getWorkLooper(), this);
            }
        }
        return this.playerHandler;
    }

    Handler getSecondaryWorkHandler() {
        // Created on the work looper, the same looper as getWorkHandler.
        if (this.lyricHandler == null) synchronized (this) {
            if (this.lyricHandler == null) {
                this.lyricHandler = new QueueHandler(getWorkLooper(), this);
            }
        }
        return this.lyricHandler;
    }

    Handler getAvatarHandler() {
        // Locks on the class rather than the instance; the handler runs on the light work looper.
        if (this.apmHandler == null) {
            synchronized (OldPlayerFragment.class) {
                if (this.apmHandler == null) {
                    this.apmHandler = new PlayerWorkHandler(getLightWorkLooper(), this);
                }
            }
        }
        return this.apmHandler;
    }

    private void resetPlayerState() {
        // Returns the page to the no-song state. The avatar is reset and lyrics cleared, pending
        // cover rotation and queue messages are dropped, and the queue is read again.
        if (DebugLog.isDebug) {
            DebugLog.printCallStack("OldPlayerFragment");
        }
        BroadcastUtils.send(new Intent("com.zaltatro.android.ACTION_RESET_AVATAR"));
        this.currentLyricPath = null;
        this.avatarPath = null;
        getAvatarHandler().removeMessages(5);
        LyricManager.getInstance().clear();
        getMainHandler().removeMessages(8);
        getAvatarHandler().removeMessages(6);
        getAvatarHandler().sendEmptyMessage(6);
        // The default cover is blurred and every controller field is blanked.
        refreshCover(true);
        this.playerController.resetViews();
        setBottomViewVisible(false);
        EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 48, Boolean.valueOf(false)));
        EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 17));
        this.playerController.setSongName(null);
        this.refreshListenPanel();
        updateLyricSelectVisibility(null);
        this.playerController.setSingerName(null);
        this.playerController.setSongTexts(null, null);
        this.playerController.resetProgress();
        this.playerController.setFavorite(false);
        this.playerController.setPlaying(false, true);
        this.playerController.setProgress(0);
        updateLyricFailState(false);
        hideShareLyricGuide(false);
        updateLyricDefaultMsg(false);
        // Recommendation and menu data are cleared, so nothing from the last song remains.
        this.recAdapter.setData(null, 1, true);
        this.recAdapter.setSongInfo(LyricReport.createDefault());
        this.recAdapter.notifyDataSetChanged();
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
            PlayerMenuHandler.getInstance().reset();
            PlayerMenuHandler.getInstance().clearAlbumDetail();
        }
    }

    private void updateSongFavoriteState(boolean forBigFans, int musicId, String musicHash) {
        // The song counts as favourite when its playlist entry id is positive.
        long songId = PlaylistSongDao.findPlaylistIdByHash((long) musicId, musicHash);
        boolean[] favState = new boolean[]{forBigFans, songId > 0};
        EventPoster.postPlayerEvent(new FuncButtonEvent((short) 49, favState));
    }

    public void setIndicatorsEnabled(boolean enabled) {
        // Both indicators are enabled or disabled together.
        PlayerUtils.setViewsEnabled(enabled, new View[]{this.leftImage, this.rightImage});
    }

    public void setIndicatorSelected(boolean left) {
        // The left argument selects which indicator gets the current drawable.
        this.leftImage.setImageResource(left ? com.zaltatro.viper.R.drawable.ic_player_indicator_common : com.zaltatro.viper.R.drawable.ic_player_indicator_current);
        this.rightImage.setImageResource(left ? com.zaltatro.viper.R.drawable.ic_player_indicator_current : com.zaltatro.viper.R.drawable.ic_player_indicator_common);
    }

    private void setBottomViewVisible(boolean visible) {
        // Does nothing before initViews has bound the view.
        if (this.mainView == null) {
            return;
        }

        if (visible) {
            this.mainView.setVisibility(0);
        } else {
            this.mainView.setVisibility(8);
        }
    }

    private void notifyPlayStateChanged() {
        // Needs a connected service.
        if (!PlaybackServiceUtil.isServiceConnected()) {
            return;
        }
        // A state change broadcast goes out only when the play state differs from the last one
        // seen.
        if (this.isLyricShown != PlaybackServiceUtil.isPlaying()) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
        this.isLyricShown = PlaybackServiceUtil.isPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(getClass().getSimpleName());
        this.getTopFuncView().onHostPause();
        // A share in progress keeps the cover rotating.
        if (!this.isActive) {
            this.pauseBackgroundWork();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause() {
        // The isResumed guard makes the body run once per resume. The network mode and the
        // share view are reset on every call.
        if (this.isResumed) {
            super.onFragmentPause();
            this.isResumed = false;
            LyricVisibleManager.getInstance().setForeground(false);
            this.logPlayer("onFragmentPause");
            this.onPlayPageHidden();
            this.syncPlayModeState();
            this.closeOpenMenus();
            DisplayUtils.hideSoftInput(this.getActivity());
            this.onSwipeRightHide();
            this.recordListenDuration();
            this.pauseBackgroundWork();
            if (this.isCoverRotating) {
                PlayerUtils.setRoomInfoVisible(this.getView(), false);
            }
            EventBus.getDefault().post(new PlayerUiEvent(1));
            this.playerController.onFragmentPause();
            this.isPaused = true;
            VariableStore.getInstance().putInt(82, 0);
            this.getAvatarHandler().removeMessages(4);
            this.isResumed = false;
            LyricVisibleManager.getInstance().setForeground(false);
            this.notifyControllerRefresh();
        }
        CommonEnv.setPageState(0, CommonEnv.PLAYER_PAGE);
        showShareView(false);
    }

    private void recordListenDuration() {
        // Nothing happens until lastEventTime is set.
        if (this.lastEventTime > 0) {
            long duration;
            // Only durations longer than three seconds are recorded
            if ((duration = System.currentTimeMillis() - this.lastEventTime) > 3000) {
                SettingPreferences.getInstance().addPlayModeTime(SettingPreferences.getInstance().getAppPlayLyricType(), duration);
                SettingPreferences.getInstance().incrementPlayModeFrequency(SettingPreferences.getInstance().getAppPlayLyricType());
            }
            this.lastEventTime = System.currentTimeMillis();
        }
    }

    public void switchLyricMode(boolean toFullLyric, boolean needToggle, boolean isPortrait) {
        SettingPreferences mSP = SettingPreferences.getInstance();
        // With needToggle, isPortrait enters extra-full mode 3 and stores the last mode; otherwise
        // the cycle is 1 to 2, 2 to 1, and 3 back to lastLyricMode.
        if (needToggle) {
            if (isPortrait) {
                mSP.setAppPlayLyricType(this.lastLyricMode);
                this.lyricButton.setVisibility(8);
                this.lyricPanel.setLyricButtonShown(false);
                PlayerConfig.defaultCoverMode = 3;
                EventBus.getDefault().post(new PlayerUiEvent(4));
                updateLyricLayout(false, true);
            } else {
                // The mode being left is kept in fallbackCoverMode before the switch.
                PlayerConfig.fallbackCoverMode = PlayerConfig.defaultCoverMode;
                switch (PlayerConfig.defaultCoverMode) {
                    case 1: {
                        mSP.setAppPlayLyricType(2);
                        PlayerConfig.defaultCoverMode = 2;
                        this.lyricButton.setVisibility(8);
                        EventBus.getDefault().post(new PlayerUiEvent(4));
                        break;
                    }
                    case 2: {
                        mSP.setAppPlayLyricType(1);
                        PlayerConfig.defaultCoverMode = 1;
                        EventBus.getDefault().post(new PlayerUiEvent(1));
                        break;
                    }
                    case 3: {
                        this.lyricButton.setVisibility(8);
                        this.lyricPanel.setLyricButtonShown(false);
                        mSP.setAppPlayLyricType(this.lastLyricMode);
                        PlayerConfig.defaultCoverMode = this.lastLyricMode;
                        if (this.lastLyricMode == 2 && PlayerMenuHandler.hasInstance()) {
                            PlayerMenuHandler.getInstance().refreshMenuItems();
                        }
                        if (this.lastLyricMode == 2) {
                            EventBus.getDefault().post(new PlayerUiEvent(4));
                        } else if (this.lastLyricMode == 1) {
                            EventBus.getDefault().post(new PlayerUiEvent(1));
                        }
                        break;
                    }
                }
                updateLyricLayout(true, true);
            }
        }
        // Then the enter method of the resulting mode runs; the pending lyric flag is set only in
        // mode 3.
        switch (PlayerConfig.defaultCoverMode) {
            case 1: {
                boolean hadPending = this.lyricPendingFlag;
                this.lyricPendingFlag = false;
                this.enterFullLyricStatus();
                if (this.getListenPanel() != null) {
                    this.getListenPanel().setPanelStatus(false, true);
                }
                break;
            }
            case 2: {
                boolean hadPending = this.lyricPendingFlag;
                this.lyricPendingFlag = false;
                this.enterNormalLyricStatus();
                // In normal mode the listen panel shows during trial listening.
                if (this.getListenPanel() != null && PlaybackServiceUtil.isTryListen()) {
                    this.getListenPanel().setPanelStatus(true, true);
                }
                break;
            }
            case 3: {
                this.hideViperTips();
                this.lyricPendingFlag = true;
                enterXFullLyricStatus();
                hideShareLyricGuide(false);
                break;
            }
        }
        lyricPanel.refresh();
        lyricSelectView.setClickable(true);
        // toFullLyric schedules the photo rotation when not in a full mode.
        if (toFullLyric) {
            this.scheduleAutoHide();
        }
    }

    private void enterXFullLyricStatus() {
        // Marks the mode's start for timing.
        TagTimer.mark("setXFullLyricStatus");
        PlayerConfig.defaultCoverMode = 3;
        this.playerController.onXFullLyricMode();
        // Locks sliding on the card and the fragment, and hides the lyric group.
        switchCard.setSlidingEnabled(false);
        getDelegate().setFragmentSlidable(this, false);
        PlayerUtils.hideViews(new View[]{lyricContainer2});
        // The lyric view may scroll to the next song outside kuqun mode.
        lyricPanel.getLyricView().setCanScrollNext(!"KuqunMode".equals(PlayerConfig.playerMode));
        if (DebugLog.isDebug) {
            DebugLog.verbose("zlx_lyric", "setLanguage: " + 5);
        }
        refreshLyricLanguage(false);
        lyricPanel.onEnterXFull(getActivity());
        updateLyricViews();
        // The first-time flag clears only when the page shows.
        if (QualitySettings.getInstance().isXFullLyricFirstTime()) {
            if (this.isPlayerFragmentShowing()) {
                QualitySettings.getInstance().setXFullLyricFirstTime(false);
            }
        }
        lyricPanel.setTopMargin(PlayerUtils.dipToPx(getContext(), 20.0F));
        // Syncs the lyric time before the exit hint shows through message 70.
        this.saveLyricOffset();
        setLyricThemeColor(PlayerViewUtil.getViewColor(actionButton));
        PlayerViewUtil.syncVisibility(actionButton, accompanimentRedDotLayout);
        this.onPlayStateChanged(false);
        this.setIndicatorsEnabled(false);

        doubleClickView.setVisibility(View.VISIBLE);
        this.mainHandler.removeMessages(70);
        this.mainHandler.sendEmptyMessage(70);
        this.lyricPanel.hideOverlay();
        this.lyricPanel.startXFullAnimation();
        TagTimer.mark("setXFullLyricStatus");
    }

    private void enterFullLyricStatus() {
        TagTimer.mark("setFullLyricStatus");
        // Full mode: sliding is allowed again and the lyric menu button shows only with a
        // non-empty queue.
        PlayerConfig.defaultCoverMode = 1;
        this.playerController.onFullLyricMode();
        switchCard.setSlidingEnabled(true);
        getDelegate().setFragmentSlidable(this, true);
        lyricPanel.getLyricView().setCanScrollNext(false);
        refreshFavState();
        PlayerUtils.showViews(new View[]{lyricContainer2});
        lyricPanel.resetLayout();
        updateLyricViews();
        if (DebugLog.isDebug) {
            DebugLog.verbose("zlx_lyric", "setLanguage: " + 3);
        }
        lyricPanel.setLyricButtonShown(true);
        if (PlaybackServiceUtil.getQueueSize() > 0) {
            lyricButton.setVisibility(View.VISIBLE);
        }
        refreshLyricLanguage(true);
        // The guide flag clears only when the page shows.
        if (SettingPreferences.getInstance().isPlayerGuideLyricGuide()) {
            if (this.isPlayerFragmentShowing()) {
                SettingPreferences.getInstance().setPlayerGuideLyricGuide(false);
            }
        }
        // Remembers mode 1 as the last mode for leaving extra-full mode.
        this.lastLyricMode = 1;
        this.doubleClickView.setVisibility(View.GONE);
        this.setIndicatorsEnabled(true);
        setLyricThemeColor(PlayerViewUtil.getViewColor(actionButton));
        onPlayStateChanged(PlayerUtils.isVisible(actionButton));
        lyricPanel.showOverlay();
        if (SettingPreferences.getInstance().isFirstShowMutiLinesLyric()) {
            SettingPreferences.getInstance().setFirstShowMutiLinesLyric(false);
        }
        TagTimer.mark("setFullLyricStatus");
    }

    private void enterNormalLyricStatus() {
        // Normal mode: sliding is allowed, the lyric button hides and mode 2 is remembered as the
        // last mode.
        PlayerConfig.defaultCoverMode = 2;
        this.playerController.onNormalLyricMode();
        this.switchCard.setSlidingEnabled(true);
        this.getDelegate().setFragmentSlidable(this, true);
        this.lyricPanel.getLyricView().setCanScrollNext(false);
        this.refreshFavState();
        this.refreshLyricLanguage(false);
        this.lyricPanel.resetLayout();
        this.updateLyricViews();
        this.lastLyricMode = 2;
        this.lyricButton.setVisibility(View.GONE);
        this.doubleClickView.setVisibility(View.GONE);
        this.setIndicatorsEnabled(true);
        PlayerUtils.showViews(new View[]{lyricContainer2});
        setLyricThemeColor(PlayerViewUtil.getViewColor(actionButton));
        onPlayStateChanged(PlayerUtils.isVisible(actionButton));
        this.lyricPanel.showOverlay();
    }
    private View containerView;
    private PlayerImageButton menuButton;
    private PlayerController controller;
    public ImageView coverImage;
    public PlayerImageLayout albumLayout;
    private PlayerTipPopup offsetTipView = null;
    private boolean isFirstShow = true;
    private boolean isLyricLoading = false;
    private boolean hasPendingRefresh = false;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (DebugLog.enabled) {
            DebugLog.log("player_guide", "setMenuVisibility: " + menuVisible);
        }
    }

    private void scheduleAutoHide() {
        // The photo rotation starts only outside the full modes.
        if (!isLyricStateFullMode())
            postHideLyricDelayed();
    }

    private void postHideLyricDelayed() {
        // Message 5 rotates the full-screen photos after 15 seconds and then repeats itself.
        getAvatarHandler().removeMessages(5);
        getAvatarHandler().sendEmptyMessageDelayed(5, 15000L);
    }

    // Modes 1 and 3 are the full lyric layouts
    private boolean isLyricStateFullMode() {
        // Modes 1 and 3 both count as full.
        if (DebugLog.enabled)
            DebugLog.e("isLyricStateFullMode", "" + SettingPreferences.getInstance().getAppPlayLyricType());
        return PlayerConfig.defaultCoverMode == 3 || PlayerConfig.defaultCoverMode == 1;
    }

    private boolean isLyricStateAlbumMode() {
        if (DebugLog.enabled)
            DebugLog.e("isLyricStateAlbumMode", "" + SettingPreferences.getInstance().getAppPlayLyricType());
        // Despite its name, true only in full lyric mode 1.
        return PlayerConfig.defaultCoverMode == 1;
    }

    public View getPlayerView() {
        // Album style shows the album layout; other styles show the switch card.
        return isAlbumPlaying() ? albumLayout : switchCard;
    }

    private void updateLyricFailState(boolean failDownload) {
        // Clears the loading and no-network flags together with the failure flag.
        applyLyricState(failDownload, false, false, false);
    }

    private void applyLyricState(boolean isFailedDownloadLyric, boolean isLoadingLyric, boolean isNoNetwork, boolean isBlurred) {
        // Despite the names, isLoadingSong stores the failure, isLoadingBlur the second flag and
        // isLyricFailNoNetwork the third; the fourth argument is not read.
        isLoadingSong = isFailedDownloadLyric;
        isLoadingBlur = isLoadingLyric;
        isLyricFailNoNetwork = isNoNetwork;
        switchCard.setDownloadLyricFail(isFailedDownloadLyric);
        updateLyricViews();
    }

    private void updateLyricViews() {
        // Resets any shown popup first.
        if (PlayerPopupManager.hasInstance()) {
            PlayerPopupManager.getInstance().reset();
        }

        // A failed load shows the failure event and hides both panels.
        if (isLoadingSong) {
            EventPoster.postPlayerEvent(new LyricEvent((short) 32));
            lyricPanel.setPanelVisibility(View.GONE, View.GONE, false);
            PlayerUtils.showViews(new View[]{getLyricView2()});
        } else {
            EventPoster.postPlayerEvent(new LyricEvent((short) 33));
            // Mode 1 shows the first panel, mode 2 the second, and mode 3 the first with its extra
            // flag, except album style, which hides both.
            switch (PlayerConfig.defaultCoverMode) {
                case 1:
                    lyricPanel.setPanelVisibility(View.VISIBLE, View.GONE, false);
                    PlayerUtils.showViews(new View[]{getLyricView2()});
                    break;
                case 2:
                    lyricPanel.setPanelVisibility(View.GONE, View.VISIBLE, false);
                    PlayerUtils.showViews(new View[]{getLyricView2()});
                    break;
                case 3:
                    if (isAlbumPlaying()) {
                        PlayerUtils.hideViews(new View[]{});
                        lyricPanel.setPanelVisibility(View.GONE, View.GONE, false);
                    } else {
                        PlayerUtils.showViews(new View[]{getLyricView2()});
                        lyricPanel.setPanelVisibility(View.VISIBLE, View.GONE, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isLyricShowable() {
        if (DebugLog.enabled) {
            DebugLog.log("", isLoadingSong + " " + isLoadingBlur + " " + isLyricLoading + " " + (LyricManager.getInstance().getLyricData() != null));
        }
        // Not showable during a failure, or while a load runs without lyric data.
        return !(isLoadingSong || isLoadingBlur
                || (LyricManager.getInstance().getLyricData() == null && isLyricLoading));
    }

    private boolean isSongInFavorites() {
        String hash = PlaybackServiceUtil.getCurrentHash();

        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        long pos = -1;

        try {
            // Finds the favourites list by empty name and type 2, or list id 1 for a guest or a
            // missing list.
            Playlist list = KGPlayListDao.getPlaylistByName("", 2);
            if (UserVipHelper.getUserId() == 0 || list == null)
                list = KGPlayListDao.getPlaylistById(1L);
            if (list != null) {
                pos = PlaylistSongDao.findPlaylistIdByHash((long) list.getPlaylistId(), hash);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            // A lookup failure is printed and the result stays false.
            Preconditions.fail();
        }

        if (pos > 0)
            return true;
        else
            return false;
    }

    private void sendAudioListUpdate(boolean success, boolean playSong, int position) {
        // Success broadcasts a list update and sends message 38 with the position; failure sends
        // message 19.
        if (success) {
            BroadcastUtils.send(new Intent("com.zaltatro.viper.update_audio_list"));
            Message message = getMainHandler().obtainMessage(38, Boolean.valueOf(true));
            message.arg1 = position;
            message.sendToTarget();
        } else {
            getMainHandler().removeMessages(19);
            Message message = getMainHandler().obtainMessage();
            message.what = 19;
            getMainHandler().sendMessage(message);
        }
    }

    public boolean isLyricViewReady() {
        // Needs both the mini view and its lyric data.
        return (getMiniLyricView() != null) && (getMiniLyricData() != null);
    }

    // Snaps a stored text size of 16..28 to a whole step and derives the line space from it
    private float[] computeLyricFontSize(float pagerTextSize, float lineSpace) {
        // For example, (21.7, 10) gives 21 and 10.5, while (30, 10) falls outside the range and
        // gives the defaults 18 and 20.
        float fontSize = 18.0f;
        float spaceMultiplier = 20.0f;
        if (pagerTextSize <= 28.0f && pagerTextSize >= 16.0f && lineSpace <= 14.0f && lineSpace >= 8.0f) {
            switch ((int) pagerTextSize) {
                case 28:
                    fontSize = 28;
                    break;
                case 27:
                    fontSize = 27;
                    break;
                case 26:
                    fontSize = 26;
                    break;
                case 25:
                    fontSize = 25;
                    break;
                case 24:
                    fontSize = 24;
                    break;
                case 23:
                    fontSize = 23;
                    break;
                case 22:
                    fontSize = 22;
                    break;
                case 21:
                    fontSize = 21;
                    break;
                case 20:
                    fontSize = 20;
                    break;
                case 19:
                    fontSize = 19;
                    break;
                case 18:
                    fontSize = 18;
                    break;
                case 17:
                    fontSize = 17;
                    break;
                case 16:
                    fontSize = 16;
                    break;
                default:
                    break;

            }
            spaceMultiplier = (float) (fontSize * 0.5);
        }
        return new float[]{fontSize, spaceMultiplier};
    }

    public void applySkinColor(int newColor) {
        // The colour is stored, applied to the panel and pushed to the open menus.
        AudioSettingsPreferences.getInstance().setLyticFrontColor(newColor);
        lyricPanel.setLyricColor(newColor);
        notifyMenuColorChanged(newColor);
        if (PlayerMenuHandler.hasInstance())
            PlayerMenuHandler.getInstance().refreshColor();
        lyricSelectView.refreshColor();
    }

    private void notifyMenuColorChanged(int newColor) {
        if (LyricStyleMenu.hasInstance())
            LyricStyleMenu.getInstance().setLyricColor(newColor);
    }

    private int validateLyricSpeed(int lyricSpeed) {
        // Returns the colour when it is one of the theme colours.
        for (int i = 0; i < PlayerConfig.themeColors.length; i++) {
            if (lyricSpeed == PlayerConfig.themeColors[i])
                return lyricSpeed;
        }

        return PlayerConfig.themeColors[2];
    }

    private void applyLyricLayout(float textSize, float lineSpace) {
        // The values are stored before the panel converts them to pixels.
        AudioSettingsPreferences.getInstance().setLyricRowMargin(lineSpace);
        AudioSettingsPreferences.getInstance().setLyricTextSize(textSize);
        lyricPanel.setLineSpace(PlayerUtils.toRowMargin(getContext(), lineSpace));
        lyricPanel.setTextSize(PlayerUtils.toTextSize(getContext(), textSize));
    }

    private void saveLyricOffset() {
        // Lyric time = position plus the right, left and extra offsets; the lyric manager syncs to
        // it.
        long offset = PlaybackServiceUtil.getPosition()
                + PlaybackServiceUtil.getRightOffset()
                + PlaybackServiceUtil.getLeftOffset()
                + PlaybackServiceUtil.getExtraOffset();
        LyricManager.getInstance().syncTime(offset);
        LyricManager.getInstance().refresh();
    }

    public void showLyricOffsetToast(long offset) {
        // Positive offsets use the "prev" text and negative ones "next": 1500 ms shows 1.5, -500
        // ms shows 0.5, and 0 shows the recover text.
        if (offsetTipView != null) {
            String text;
            if (offset == 0)
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_recover);
            else if (offset > 0)
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_prev, String.valueOf(Math.abs(offset / 1000F)));
            else
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_next, String.valueOf(Math.abs(offset / 1000F)));
            if (offsetTipView.isShowing()) {
                offsetTipView.setText(text);
            } else {
                // A shown tip only changes its text; otherwise it appears above the menu with a 25
                // px gap.
                int yOffset = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_page_menu_height) + 25;
                offsetTipView.show(getContext(), this.controller.getAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset, text);
            }
        }
    }

    private void showPlayTimeToast(long realPlayTime) {
        if (currentView != null) {
            // The play time tip adds the status bar height to the same offset.
            String currentDuration = DateFormatUtils.formatDuration(getContext(), realPlayTime);
            if (currentView.isShowing()) {
                currentView.setText(currentDuration);
            } else {
                int yOffset = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_page_menu_height) + 25
                        + SystemUtils.getStatusBarHeight(getActivity());
                currentView.show(getContext(), this.controller.getAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset, currentDuration);
            }
        }
    }

    private void syncLyricData() {
        // Starts a sync only when the panel has none.
        if (!lyricPanel.isLyricSynced()) {
            lyricPanel.startLyricSync();
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
        }
    }


    private void setLyricBitmap(Bitmap bitmap) {
        lyricPanel.setLyricBitmap(bitmap);
    }

    private void applyPaletteResult(PaletteData data) {
        Preconditions.fail();
        boolean isAlbumBackCover = data.hasCover;
        Bitmap bitmap = data.smallCover;
        Bitmap bigCover = data.bigCover;
        CoverTypeHelper.CoverType avatarType = PlayerConfig.getCoverStyle();
        boolean done = false;
        // Outside album style, with an album cover, run style or the skin sets the theme colour
        // and a contrast colour is derived.
        if (CoverTypeHelper.CoverType.Album != avatarType && isAlbumBackCover) {
            if (DebugLog.enabled) {
                DebugLog.log("", "getPaletteAsync CoverTypeHelper.CoverType.None");
            }
            if (CoverTypeHelper.CoverType.Run == avatarType) {
                currentSongIndex = Color.parseColor("");
                done = true;
            } else {
                currentSongIndex = SkinEngine.getInstance().getColorByType(SkinColorType.PLAYERPAGE_CONTROL);
            }
            if (currentSongIndex != 0) {
                currentPageIndex = ImageUtil.getContrastColor(currentSongIndex);
                if (currentPageIndex == 0)
                    currentPageIndex = ImageUtil.getContrastColor(ImageUtil.adjustColor(currentSongIndex, 1));
                done = true;
            }
        }

        // Otherwise the colours come from the small cover's vibrant swatch, then the dark vibrant
        // one, then its dominant colour.
        if (!done) {

            Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
            if (swatch == null)
                swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
            if (swatch == null)
                currentSongIndex = ImageUtil.getDominantColor(bitmap, 1);
            else
                currentSongIndex = ImageUtil.adjustColor(swatch.getRgb(), 1);
            currentPageIndex = ImageUtil.getContrastColor(currentSongIndex);
        }
        PaletteColors paletteColors = new PaletteColors();
        paletteColors.textColor = currentPageIndex;
        paletteColors.themeColor = currentSongIndex;
        data.colors = paletteColors;

        EventPoster.postPlayerEvent(new CommandEvent((short) 80, Integer.valueOf(currentSongIndex)));
        EventPoster.postPlayerEvent(new CommandEvent((short) 84, Integer.valueOf(currentPageIndex)));
        // Crops a tile one fifth wide and high from the big cover: for 500x500 it starts at x 100,
        // y 400 and is 100x100.
        int left = bigCover.getWidth() / 5;
        int top = bigCover.getHeight() / 5;
        coverBitmap = Bitmap.createBitmap(bigCover,
                left, top * 4, left, top);

        EventPoster.postPlayerEvent(new RadioListEvent((short) 80,
                coverBitmap));

        EventPoster.postPlayerEvent(new RadioDataEvent((short) 5,
                coverBitmap, currentSongIndex));
    }

    public void refreshLyricView() {
        // Hides the controls and the run-mode ready view.
        controller.setControlsVisible(false);
        controller.setRunReadyVisible(false);
        if (getRunReadyView() != null)
            getRunReadyView().setWhereVisible(View.GONE);
    }

    public void openSongInfo() {
        UmengUtils.onEvent(getContext(), "");
        controller.showSongInfo();
    }

    public void openLyricSearch() {
        UmengUtils.onEvent(getContext(), "");
        controller.showLyricSearch();
    }

    public void toggleLyricPlayback() {
        controller.toggleLyric();
    }

    void showLyricErrorReport() {
        // Song id -1 means nothing plays, so a long toast shows instead.
        if (PlaybackServiceUtil.getCurrentSongId() != -1) {
            Intent intent = new Intent(getContext(), SendLyricErrorDialog.class);
            intent.putExtra("canSwipe", false);
            startActivity(intent);
        } else {
            showToastLong("当前没有播放歌曲，无法进行歌词报错");
        }
    }

    void searchLyric() {
        // Needs login; the song name falls back to the database display name for the hash.
        if (!LoginManager.isLoggedIn()) {
            SystemUtils.showLoginTip(getContext());
            return;
        }
        String curSongName = PlaybackServiceUtil.getCurrentSongName();
        if (TextUtils.isEmpty(curSongName)) {
            String hash = PlaybackServiceUtil.getCurrentHash();
            if (!TextUtils.isEmpty(hash)) {
                KGMusic curMusic = SongDao.findByHash(hash);
                if (curMusic != null) {
                    curSongName = curMusic.getDisplayName();
                }
            }
        }
        if (!TextUtils.isEmpty(curSongName)) {
            String artist = BackgroundServiceUtil.getAllHosts(curSongName)[0];
            String track = BackgroundServiceUtil.getAllHosts(curSongName)[1];

            KGSong song = PlaybackServiceUtil.getCurrentSong();
            if (song == null)
                return;
            if (PlaybackServiceUtil.isTryListen()) {
                song.setDuration(PlaybackServiceUtil.getDuration());
            } else {
                song.setDuration(PlaybackServiceUtil.getDuration());
            }
            // Also needs a network, an artist or track, and a duration other than -1.
            if (!SystemUtils.isNetworkAvailable(getContext())) {
                showToast(com.zaltatro.viper.R.string.network_error_find_avatar);
                return;
            }
            if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(track)) {
                showToast(com.zaltatro.viper.R.string.no_search_key);
                return;
            }
            if (song.getDuration() == -1) {
                showToast(com.zaltatro.viper.R.string.no_playing_song);
                return;
            }
            Intent intent = new Intent(getContext(), LyricSearchResultActivity.class);
            intent.putExtra("artist_name", artist);
            intent.putExtra("track_name", track);
            intent.putExtra("track_time", song.getDuration());
            intent.putExtra("hash", PlaybackServiceUtil.getCurrentHash());
            intent.putExtra("kgSong", (Parcelable) song);
            intent.putExtra("displayName", curSongName);
            intent.putExtra("mixId", PlaybackServiceUtil.getCurrentMixId());
            intent.putExtra("lyricPath", PlaybackServiceUtil.getLyricPath());
            startActivity(intent);
            // Cleared so the next stop skips the live room stop.
            isLyricSearchable = false;
        }
    }

    public PlayerPopLayout getPlayerPopLayout() {
        return (PlayerPopLayout) $(com.zaltatro.viper.R.id.player_pop_layout);
    }

    @Override
    public PlayerStarLivePopLayout getStarLivePopLayout() {
        return (PlayerStarLivePopLayout) $(com.zaltatro.viper.R.id.player_star_live_pop_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // Home records the listen time.
            case KeyEvent.KEYCODE_HOME:
                recordListenDuration();
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back closes the topmost thing first: the player menu, popup, pop manager, style
                // menu, play mode menu, more menu; then it leaves extra-full mode; then it
                // finishes the page.
                if (!isAnimationEnabled) {
                    return true;
                }
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                    PlayerMenuHandler.getInstance().dismissMenu(true, true);
                    return true;
                }

                if (controller.isPopupShowing()) {
                    controller.dismissPopup();
                    return true;
                }
                if (PlayerPopupManager.hasInstance() && PlayerPopupManager.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismiss();
                    return true;
                }

                if (LyricStyleMenu.hasInstance()
                        && LyricStyleMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissLyricStyleMenu();
                    return true;
                }

                if (PlayerPopupManager.hasInstance()
                        && PlayModeMenu.hasInstance()
                        && PlayModeMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissPlayModeMenu();
                    return true;
                }

                if (MoreMenu.hasInstance()
                        && MoreMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissMoreMenu();
                    return true;
                }

                if (isPlayerFragmentShowing()) {
                    if (PlayerConfig.defaultCoverMode == 3) {
                        switchLyricMode(true, true, false);
                        return true;
                    }

                    FragmentExitTask.traceFragmentExit(8);
                    recordListenDuration();
                    finish();
                    return true;

                }

                break;
            // Volume keys step the menu volume and, with sync on, send it as a percentage:
            // progress 7 of 15 gives 46.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                    PlayerMenuHandler.getInstance().increaseVolume();
                    if (VolumeSyncUtil.isVolumeSyncEnabled())
                        PlaybackServiceUtil.setDlnaVolume((int) ((PlayerMenuHandler.getInstance().getVolumeProgress() * 1.0f) / PlayerMenuHandler.getInstance().getVolumeMax() * 100));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isMenuShowing()) {
                    PlayerMenuHandler.getInstance().decreaseVolume();
                    if (VolumeSyncUtil.isVolumeSyncEnabled())
                        PlaybackServiceUtil.setDlnaVolume((int) ((PlayerMenuHandler.getInstance().getVolumeProgress() * 1.0f) / PlayerMenuHandler.getInstance().getVolumeMax() * 100));
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key is swallowed in extra-full mode 3.
                if (PlayerConfig.defaultCoverMode == 3)
                    return true;
                else {
                    handleMenuKey();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleMenuKey() {
        // Opens the menu with song info and recommendations, or closes it when shown.
        if (PlayerMenuHandler.hasInstance()) {
            if (!PlayerMenuHandler.getInstance().isMenuShowing()) {
                PlayerMenuHandler.getInstance().showMenu();

                showPlayerMenuWithSong();
                updateRecState(false);
            } else {
                PlayerMenuHandler.getInstance().dismissMenu(true, false);
            }
        }
    }

    @Override
    public void onResult(LyricLoadManager.LyricLoadRequest result) {
        // Receives the song info loaded for the menu.
        PlayerMenuHandler.getInstance().setSongInfo(result);
    }

    private void showPlayerMenuWithSong() {
        // Runs on the UI thread; the same hash may not load again per canLoad.
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                if (PlayerMenuHandler.getInstance() != null) {
                    if (lyricCache == null)
                        lyricCache = new LyricLoadManager();
                    if (!lyricCache.canLoad(PlaybackServiceUtil.getCurrentHash()))
                        return;
                    PlayerMenuHandler.getInstance().bindSong(PlaybackServiceUtil.getTrackName(), null,
                            PlaybackServiceUtil.getCurrentHash());

                    Bundle data = new Bundle();
                    data.putString("hash", PlaybackServiceUtil.getCurrentHash());
                    data.putString("track_name", PlaybackServiceUtil.getTrackName());
                    data.putInt("album_id", (int) PlaybackServiceUtil.getAlbumId());
                    lyricCache.requestLoad(data, OldPlayerFragment.this);
                }
            }
        });
    }

    private void updateRecState(boolean updateData) {
        // An empty adapter loads recommendations; otherwise the menu's album and playlist are
        // refreshed.
        if (recAdapter != null && !recAdapter.hasItems()) {
            if (recDomain != null) {
                recDomain.showRec(true, false);
            }
        } else {
            updateMenuAlbumInfo(updateData);
            updateMenuAlbum(updateData);
        }
    }

    private boolean hasStopped = false;
    private boolean isLyricVisible = true;
    private Subscription blurSubscription;
    private VipPromoDialog eqWidget;

    @Override
    public void onFragmentStop() {
        logPlayer("onFragmentStop");
        super.onFragmentStop();
        // Sets the page id to the generic player value before stopping.
        UserVipHelper.setInt10082(2006);
        if (isLyricSearchable) {
            getMainHandler().removeMessages(51);
            getMainHandler().sendEmptyMessage(51);
            this.playerController
                    .getLiveRoomDelegate()
                    .stop();
        } else isLyricSearchable = true;

        // Any pending singer lookup is cancelled.
        hasStopped = true;
        if (singerDetailLoader != null)
            singerDetailLoader.cancel();
    }

    @Override
    public void onFragmentResume() {
        // The body runs only when the lazy content is ready.
        if (!isLazyPending()) {
            logPlayer("onFragmentResume");
            isResumed = true;
            LyricVisibleManager.getInstance()
                    .setForeground(true);
            super.onFragmentResume();
            PageCollector.onPageShow("播放页打开");
            isPaused = false;
            VariableStore.getInstance()
                    .putInt(82, 1);
            // Restarts progress polling (message 4).
            getAvatarHandler()
                    .removeMessages(4);
            getAvatarHandler()
                    .sendEmptyMessage(4);
            onPlayPageShown();
            syncPlayModeState();
            reportPageEnter();
            refreshPlayerPage();

            SystemUtils.hideSoftInput(getActivity());

            // Starts the listen time clock.
            lastEventTime = System.currentTimeMillis();

            lyricPanel.setOffset(0.0F, false);

            if (PlayerMenuHandler.hasInstance()) {
                PlayerMenuHandler.getInstance()
                        .refreshProgressIfShowing();
            }
            sendApmMessage();
            if (isCoverRotating)
                PlayerUtils.setRoomInfoVisible(getView(), true);
            this.playerController
                    .onPageResume();
            isResumed = true;
            LyricVisibleManager.getInstance()
                    .setForeground(true);
            // Queues a statistics check 500 ms later.
            sendRefreshMessage(false);

            showEqPrivilegeDialog();

            if (DebugLog.isEnabled)
                DebugLog.error("dev-log", "播放页-- onFragmentResume");

            PrivilegeManager.getInstance()
                    .refresh();
        }

        CommonEnv.setPageState(1, CommonEnv.PLAYER_PAGE);
        CommonEnv.setPlayerState(1);

        // While playing and not on the keyguard, listeners learn the page is visible.
        if (PlaybackServiceUtil.isPlaying() && !PlayerStatusUtil.isPlayerHidden()) {
            final KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService("keyguard");
            if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                EventBus.getDefault()
                        .post(new PlayerStatusEvent(3));
            }
        }

        if (getListenPanel() != null) getListenPanel().refreshPrompt();

        // Ends the share state, so pauses stop background work again.
        if (isActive)
            isActive = false;

        loadLyricFlags();
        updateSourceIdSuffix();
        StatisticsReporter.setPageState(1);

        if (PlaybackServiceUtil.isPlaying()) {
            StatisticsReporter.reportPlaying();
        }

        // Run style in extra-full mode updates the run view.
        if (PlayerConfig.defaultCoverMode == 3 &&
                PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run) {
            this.playerController.updateRunMode(false);
        }

        recordListenDuration();

        showHighQualityTip();
    }


    private EqPrivilegeManager getEqPrivilege() {
        // Created on first use.
        if (eqPrivilege == null) {
            eqPrivilege = new EqPrivilegeManager();
        }
        return eqPrivilege;
    }

    private void showEqPrivilegeDialog() {
        // One second later, the VIP dialog shows when the privilege check asks; an open dialog is
        // dismissed first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getEqPrivilege().shouldShowPrivilegeDialog()) {
                    if (eqWidget != null) {
                        if (eqWidget.isShowing()) {
                            eqWidget.dismiss();
                        }
                    }
                    eqWidget = new VipPromoDialog(getContext(), 4, 3);
                    eqWidget.show();
                }
            }
        }, 1000L);
    }

    @Override
    public void onPersistentFragmentRestart() {
        logPlayer("onPersistentFragmentRestart");
        super.onPersistentFragmentRestart();
    }

    private void updateSourceIdSuffix() {
        // Uses the song's source path, else the page's.
        final KGMusicWrapper music = PlaybackServiceUtil.getCurrentWrapper();
        String source = "";
        if (music != null && !TextUtils.isEmpty(music.getSourcePath())) {
            source = music.getSourcePath();
        } else {
            source = getSourcePath();
        }
        String[] sourceArray = source.split("/");
        // The second path segment picks the suffix 200501 to 200508 by keyword; no match keeps
        // 2005. A one-segment path gives an empty segment, so only the whole-path check can match.
        String nextSource = sourceArray.length > 1 ? sourceArray[1] : "";  //二级页面
        int suffix = 2005;
        if (nextSource.contains("本地音乐"))
            suffix = 200501;
        else if (nextSource.contains("搜索"))
            suffix = 200502;
        else if (nextSource.contains("我喜欢"))
            suffix = 200503;
        else if (nextSource.contains("最近播放"))
            suffix = 200504;
        else if (nextSource.contains("下载管理"))
            suffix = 200505;
        else if (nextSource.contains("乐库"))
            suffix = 200506;
        else if (source.contains("个人中心/收藏歌单") || source.contains("个人中心/自建歌单"))
            suffix = 200507;
        else if (nextSource.contains("电台"))
            suffix = 200508;
        UserVipHelper.setInt10082(suffix);

        if (DebugLog.isEnabled)
            DebugLog.info("player_dev", "sourceIdSuffix:" + suffix);

    }

    private void onSwipeRightHide() {
        // Leaves the page, closes the queue and traces the exit, pending album or normal.
        PlayerUtils.onPageLeave(getActivity());
        hidePlayQueue();
        if (DebugLog.isEnabled) DebugLog.debug("右滑时播放列表消失");
        if (albumPending) {
            albumPending = false;
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_SWIPE_EXIT_PENDING));
        } else {
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(getContext(), EasyTraceIds.PLAYER_SWIPE_EXIT).setSource("播放页"));
        }
        this.playerController.updateListenState();
        // Extra-full mode outside run style reads the sound-effect state again.
        if (PlayerConfig.defaultCoverMode == 3 &&
                PlayerConfig.getCoverStyle() != CoverTypeHelper.CoverType.Run) {
            scheduleLyricUpdate2();
        }
    }

    private void syncPlayModeState() {
        // Passes the pending lyric flag to the controller and rechecks the favourite when the
        // light handler exists.
        if (this.playerController != null) {
            this.playerController.setPendingFlag(lyricPendingFlag);
        } else {
            Preconditions.fail();
        }
        if (apmHandler != null)
            getAvatarHandler().sendEmptyMessage(1);
    }

    private void traceFragmentExit() {
        FragmentExitTask.traceFragmentExit(7);
    }

    private void reportPageEnter() {
        // Traces entry with a key chosen by the current fragment's type.
        AbsFrameworkFragment cf = getCurrentFragment();
        String key = "";
        if (cf != null && cf instanceof DelegateFragment) {
            key = "播放页";
        } else if (cf != null && cf instanceof MainFragmentContainer) {
            key = "/主页";
        }

        BackgroundServiceUtil.trackTask(
                new EasyTraceTask(getApplicationContext(), EasyTraceIds.PLAYER_PAGE_ENTER).setSource(key));

        initEmptyB();

        refreshRecommend();

        lastEventTime = System.currentTimeMillis();

        if (this.playerController != null) {
            this.playerController.updateListenState();
        }
    }

    private void onPlayPageHidden() {
        // Hides room info, stops the live room, and tells listeners the page is hidden.
        PlayerUtils.setRoomInfoVisible(getView(), false);
        isCoverRotating = false;
        if (DebugLog.isEnabled)
            DebugLog.debug("dev log 去除隐藏房间信息");

        getMainHandler().removeMessages(51);
        playerController.getLiveRoomDelegate()
                .stop();

        EventBus.getDefault()
                .post(new PlayerPageStateEvent(1));
        isPlayerShown = false;
        isPlayerOnTop = false;
        if (PlaybackServiceUtil.isPlaying()) {
            EventBus.getDefault()
                    .post(new PlayerStatusEvent(1));
        }

        // Album style shows the playing bar again.
        if (isAlbumPlaying()) {
            getDelegate().setPlayingBarVisible(true);
        }

        playerController.onPageHidden();
    }

    private void onPlayPageShown() {
        // Shows room info, marks the page shown and plays any queued song.
        PlayerUtils.setRoomInfoVisible(getView(), true);
        isCoverRotating = true;
        onPlayStateChanged(PlayerViewUtil.getPlayState(actionButton));
        reportCustomSingerPhoto(avatarPath);
        EventPoster.postPlayerEvent(new PlayerFuncEvent((short) 20));

        // A cover prepared while hidden is blurred now, 500 ms later.
        if (this.isDragging)
            applyBlurBackground(blurredBitmap, blurDarkened,
                    true);

        playPendingMusic();

        EventBus.getDefault()
                .post(new PlayerPageStateEvent(0));
        isPlayerShown = true;
        isPlayerOnTop = true;

        if (this.playerController == null)
            Preconditions.fail();
        else this.playerController.onPageShown();

        // The first show applies the lyric colour.
        if (this.isFirstLoad)
            onPlayPageShownLoad();

        setEqNotified(avatarPath);

        // On API 23 and later the recommend list redraws.
        if (Build.VERSION.SDK_INT >= 23) {
            if (recAdapter != null)
                recAdapter.notifyDataSetChanged();
        }

        scheduleLyricUpdate2();
    }

    // Plays a song that was queued for the player page before it was opened.
    private void playPendingMusic() {
        // The flag 10050 and the parcel 10049 in VariableStore are read and cleared before
        // playing, so the song plays once.
        if (VariableStore.getInstance()
                .getBoolean(10050, false)) {
            VariableStore.getInstance()
                    .putBoolean(10050, false);
            KGMusic music = (KGMusic) VariableStore.getInstance()
                    .getParcelable(10049);
            VariableStore.getInstance()
                    .putParcelable(
                            10049,
                            (Parcelable) null);

            if (music != null) {
                final KGMusic[] musics = new KGMusic[]{music};
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PlaybackServiceUtil.playAll(getActivity(), musics,
                                0, -3L,
                                ((MediaActivity) getActivity()).getPagePath(),
                                getContext().getMusicFeesDelegate());
                    }
                };

                // Without a service, the play waits for the connection and the listener removes
                // itself.
                if (PlaybackServiceUtil.isServiceConnected()) {
                    runnable.run();
                } else {
                    PlaybackServiceUtil.addServiceListener(new PlaybackServiceUtil.ServiceListener() {
                        @Override
                        public void onConnected() {
                            runnable.run();
                            PlaybackServiceUtil.removeServiceListener(this);
                        }

                        @Override
                        public void onDisconnected() {
                            PlaybackServiceUtil.removeServiceListener(this);
                        }
                    });
                }
            }
        }
    }

    private void refreshPlayerPage() {
        // Refreshes the selector, lyric and controller views.
        refreshDefaultPanel();
        LyricManager.getInstance()
                .refresh();
        playerController.refreshViews();
    }

    private void resetLyricView() {
        Preconditions.fail();
        onPlayStateChanged(PlayerViewUtil.getPlayState(actionButton));
        reportCustomSingerPhoto(avatarPath);
    }

    private void closeOpenMenus() {
        // Closes every open menu the page owns.
        if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance()
                .isMenuShowing()) {
            PlayerMenuHandler.getInstance()
                    .dismissMenu(true, false);
        }

        if (MenuManager.hasInstance() && MenuManager.getInstance()
                .isShowing()) {
            MenuManager.getInstance()
                    .dismiss();
        }

        if (QualityMenu.hasInstance() && QualityMenu.getInstance().isShowing()) {
            MenuManager.getInstance()
                    .dismissQualityMenu();
        }

        if (TimerMenu.hasInstance() && TimerMenu.getInstance().isShowing()) {
            MenuManager.getInstance()
                    .dismissTimerMenu();
        }

        if (MenuManager.hasInstance() && SpeedMenu.hasInstance() && SpeedMenu.getInstance().isShowing()) {
            MenuManager.getInstance().dismissSpeedMenu();
        }

    }

    @Override
    protected void onSkinAllChanged() {
        // Bitmap caches are cleared so the new skin takes effect.
        PlayerConfig.clearBitmapCache();
        // A default or empty cover is redrawn with skin colours.
        if (apmHandler != null && ("default_full_path".equals(avatarPath) || TextUtils.isEmpty(avatarPath))) {
            refreshCover(true);
            loadSkinColor();
        }

        // The album icon is rebuilt through message 32.
        if (apmHandler != null) {
            getAvatarHandler().removeMessages(32);
            getAvatarHandler().sendEmptyMessage(32);
        }
    }

    private void loadSkinColor() {
        // Off the main thread, outside album style, the theme colour comes from the skin; a zero
        // colour stops there.
        Observable.just(PlayerConfig.getCoverStyle())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<CoverTypeHelper.CoverType>() {
                            @Override
                            public void call(CoverTypeHelper.CoverType mod) {
                                if (CoverTypeHelper.CoverType.Album != mod) {
                                    currentSongIndex =
                                            SkinEngine.getInstance()
                                                    .getColorByType(
                                                            SkinColorType.PLAYERPAGE_CONTROL);

                                    if (currentSongIndex == 0) {
                                        return;
                                    }
                                    currentPageIndex =
                                            ImageUtil.getContrastColor(
                                                    currentSongIndex);
                                    // A zero contrast colour is retried on an adjusted theme
                                    // colour.
                                    if (0 == currentPageIndex) {
                                        int adjustedColor =
                                                ImageUtil.adjustColor(
                                                        currentSongIndex, 1);
                                        currentPageIndex =
                                                ImageUtil.getContrastColor(
                                                        adjustedColor);
                                    }
                                    EventPoster.postPlayerEvent(
                                            new PlayerFragmentEvent(
                                                    (short) 80,
                                                    Integer.valueOf(
                                                            currentSongIndex)));
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (throwable != null && DebugLog.isEnabled)
                                    DebugLog.error(
                                            "player_dev8", "throwable: " + throwable.getMessage());
                            }
                        });
    }

    public void refreshDefaultPanel() {
        refreshLyricLanguage(true);
    }

    public void setCurrentHash(String source) {
        currentHash2 = source;
    }

    private void savePhotoToSdcard() {
        // Copies the full-screen avatar to the photo folder unless a file of that name exists,
        // then asks the media scanner to index the copy.
        final String fileName = FileUtils.getFileName(CommonServiceUtil2.getFullScreenAvatarPath());
        // The none and run styles have no photo to save.
        if (PlayerConfig.getCoverStyle() != CoverTypeHelper.CoverType.None &&
                PlayerConfig.getCoverStyle() != CoverTypeHelper.CoverType.Run) {
            final String destDir = FileUtil.getPhotoSaveDir();
            if (!TextUtils.isEmpty(destDir)) {
                final String path = destDir + File.separator + fileName;
                if (!FileUtils.isFileExist(path)) {
                    FileUtils.copyFile(CommonServiceUtil2.getFullScreenAvatarPath(), path);
                    if (FileUtils.isFileExist(path)) {
                        final Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(new FileHelper2(path)));
                        BroadcastUtils.send(intent);
                        showSuccessedToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_photo_saved));
                    } else {
                        showFailToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_save_photo_failed));
                    }
                } else {
                    showSuccessedToast(getContext().getResources().getString(com.zaltatro.viper.R.string.player_singer_photo_saved));
                }
            } else {
                showToast(com.zaltatro.viper.R.string.player_singer_save_photo_failed);
            }
        } else {
            showToast(com.zaltatro.viper.R.string.player_singer_save_photo_failed);
        }
    }

    private boolean isSystemBarVisible() {
        return SystemUtils.isSystemBarVisible(getActivity());
    }

    private void applyBlurBackground(Bitmap bitmap, final boolean storeResult, final boolean delayed) {
        // Only the newest blur runs.
        if (this.blurSubscription != null && !this.blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }
        BlurRequest request = new BlurRequest();
        request.isEnabled =
                storeResult;
        request.sourceBitmap = bitmap;
        isDragging = false;
        this.blurSubscription =
                Observable.just(request)
                        .delay(
                                delayed ? 500L : 0L,
                                TimeUnit.MILLISECONDS,
                                Schedulers.io())
                        .map(
                                new Func1<BlurRequest, BlurRequest>() {
                                    @Override
                                    public BlurRequest call(BlurRequest request) {
                                        Bitmap bitmap = request.sourceBitmap;
                                        // An invalid source becomes a 2x2 bitmap of colour
                                        // -7829368.
                                        if (!BitmapUtils3.isValid(bitmap)) {
                                            request.sourceBitmap =
                                                    ImageUtil.createColorBitmap(
                                                            -7829368,
                                                            2,
                                                            2);
                                            bitmap =
                                                    request.sourceBitmap;
                                        }

                                        // Downscales by 8 before blurring with radius 5: 1080x1920
                                        // becomes 135x240.
                                        Bitmap scaledBitmap =
                                                android.graphics.Bitmap.createScaledBitmap(
                                                        bitmap,
                                                        bitmap.getWidth()
                                                                / 8,
                                                        bitmap.getHeight()
                                                                / 8,
                                                        true);
                                        Bitmap result =
                                                BitmapBlur.blur(
                                                        getContext(),
                                                        scaledBitmap,
                                                        5);

                                        request.blurredBitmap = result;
                                        request.isDone = true;
                                        return request;
                                    }
                                })
                        .compose(
                                OldPlayerFragment.this.bindUntilEvent(
                                        LifecycleEvent2.DESTROY))
                        .observeOn(Schedulers.computation())
                        .doOnNext(
                                new Action1<BlurRequest>() {
                                    @Override
                                    public void call(BlurRequest resultPair) {
                                        // Darkening, when requested, runs on the computation
                                        // thread.
                                        OldPlayerFragment.this.applyBlurResult(resultPair);
                                    }
                                })
                        .compose(
                                OldPlayerFragment.this.bindUntilEvent(
                                        LifecycleEvent2.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<BlurRequest>() {
                                    @Override
                                    public void call(BlurRequest response) {
                                        // Only a valid blur is stored and applied to the card and
                                        // panel.
                                        if (BitmapUtils3.isValid(
                                                response.blurredBitmap)) {
                                            blurBitmap = response.blurredBitmap;
                                            switchCard.setPlayerBlurBg(response.blurredBitmap);
                                            lyricPanel.setBlurBackground(response.blurredBitmap);
                                        }

                                        if (isLyricVisible) {
                                            isLyricVisible = false;
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        e.printStackTrace();
                                    }
                                });
    }

    public void openSingerDetail() {
        // Needs a visible system bar and a current song.
        if (isSystemBarVisible() && (PlaybackServiceUtil.getCurrentWrapper() != null)) {

            final KGFile currentSong = PlaybackServiceUtil.getCurrentKGFile();

            if (null != currentSong) {
                // An empty or unknown-artist name toasts and stops.
                if (TextUtils.isEmpty(currentSong.getSingerName())
                        || currentSong.getSingerName().equals(getString(com.zaltatro.viper.R.string.unknown_artist_name))) {
                    showToast("找不到该歌手");
                    return;
                }
                // 取消掉之前还没有读取完成的网路请求
                if (null != singerDetailLoader) {
                    singerDetailLoader.cancel();
                }

                this.singerDetailLoader = new SingerDetailLoader();
                this.singerDetailLoader.setListener(new SingerDetailLoader.SingerDetailListener() {

                    @Override
                    public void onLoaded(AuthorDetail singer) {
                        Bundle args = new Bundle();
                        args.putString("apm_from_page_source", "player");
                        if (null != singer) {
                            // 精准匹配歌手
                            args.putString("singer_search", singer.authorName);
                            args.putInt("singer_id_search", singer.authorId);
                        } else {
                            // 模糊匹配歌手
                            args.putString("singer_search", currentSong.getSingerName());
                            int singerId = AvatarUtils.getAvatarHash(0L, currentSong.getFileHash(), null, currentSong.getMixId());
                            if (singerId > 0) {
                                args.putInt("singer_id_search", singerId);
                            }
                        }

                        args.putParcelable("singer_info", null);
                        getArguments().putString("key_custom_identifier", "更多/歌手");
                        PageTracker.trackPath("/播放页/更多/歌手页");
                        startFragment(SingerDetailFragment.class, args);
                    }
                });
                this.singerDetailLoader.load((AbsFrameworkActivity) getActivity(),
                        PlaybackServiceUtil.getCurrentKGFile());
            }
        }
    }

    public void onEventMainThread(TrackIdentity lme) {
        // The lyric search's pick carries its own path and id, with lyricError false.
        openLyricMaker(lme.getPath(), false, lme.getLyricId(), "歌词搜索/歌词制作");
    }


    /**
     * Error reports use the current song path with lyricError true and no lyric id. A
     * TrackIdentity (the lyric search's pick) instead carries its own path and id, with lyricError false.
     */
    public void onEventMainThread(LyricErrorEvent lee) {
        // Error reports use the current song path with lyricError true and no lyric id.
        openLyricMaker(PlaybackServiceUtil.getCurrentPath(), true, null, "歌词报错/歌词制作");
    }

    public void openLyricMakerPage(String page) {
        openLyricMaker(PlaybackServiceUtil.getCurrentPath(), true, null, page);
    }

    private boolean canEditLyric() {
        // Editing needs a playable song or a fully buffered stream.
        return MusicFeesUtil.isPlayable(PlaybackServiceUtil.getCurrentFeeType(),
                PlaybackServiceUtil.getCurrentHash())
                || (PlaybackServiceUtil.isStreaming()
                        && PlaybackServiceUtil.getBufferedSize() >= PlaybackServiceUtil.getFileSize());
    }

    private void openLyricMaker(final String path, boolean lyricError, String lyricId, String page) {
        // Kuqun playback and an uncached song block the lyric maker.
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            ToastUtils.showToast(getContext(), "酷群模式下，不能进行歌词制作");
            return;
        }
        if (!canEditLyric()) {
            ToastUtils.showToast(getContext(), "正在缓存歌曲，请稍候");
            return;
        }
        // Traces the click with hash, album, size and bitrate before opening.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LYRIC_MAKE_CLICK)
                .setHash(PlaybackServiceUtil.getCurrentHash()).setAlbumId(PlaybackServiceUtil.getCurrentAlbumId())
                .setPosition(String.valueOf(PlaybackServiceUtil.getFileSize()))
                .setBitrate(String.valueOf(PlayerDao.getBitrate(PlaybackServiceUtil.getCurrentAlbumId())))
                .setFo(page));

        Bundle args = new Bundle();
        args.putString("path", path);
        args.putBoolean("is_from_player", lyricError);
        args.putString("page_path", page);
        args.putString("original_lyric_id", lyricId);
        NavigationUtils.openLyricMaker(args);
    }

    private void applyLyricLanguage2(List<LyricVersion> list, LyricVersion type) {
        // Stores the type, saves it in settings, and applies it to panel and selector.
        this.lyricType = type;
        applyLyricLanguage(list, lyricType);
        lyricPanel.setLanguage(lyricType);
        lyricSelectView.setLanguage(lyricType);
    }

    private void setLyricLanguageList(List<LyricVersion> list) {
        lyricSelectView.setLanguageList(list);
    }

    private void loadLyricFlags() {
        // Runs until the translation and transliteration flags are both set.
        if (hasShownLyric) {
            return;
        }
        if (hasLyricHeader && hasShownShare) {
            hasShownLyric = true;
            return;
        }
        String hash = "";
        try {
            hash = "" + PlayerDao.getLyricHash(PreferenceUtils.getPreferences(getContext(), "lyric").getString("current_lyric_path"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A translation pick sets hasLyricHeader; a transliteration pick sets hasShownShare.
        if (!hasLyricHeader && lyricType == LyricVersion.Translation) {// 设置过翻译
            hasLyricHeader = true;
        }
        if (!hasShownShare && lyricType == LyricVersion.Transliteration) {// 设置过音译
            hasShownShare = true;
        }
    }

    @Override
    public void onSongsLoaded(KGSong[] kgsone) {
        // Null or empty lists are ignored.
        if (kgsone == null || kgsone.length == 0) {
            return;
        }
        PlaybackServiceUtil.playAll(getContext(), kgsone, 0, -3L, getPagePath(),
                getContext().getMusicFeesDelegate());
        refreshRecommend();
    }

    @Override
    public void onRadioSongsLoaded(KGSong[] channellist, int channelid, int channeltype, Channel channel) {
        // Null and empty channel lists each show their own toast.
        if (channellist == null) {
            showToast("获取歌手电台数据失败");
            return;
        }
        if (channellist.length == 0) {
            showToast("该歌手电台中没有歌曲");
            return;
        }

        // The new channel's parent is the controller's current channel id.
        Channel cha = new Channel();
        cha.setChannelId(channelid);
        cha.setChannelType(channeltype);
        cha.setParentId(String.valueOf(playerController.getCurrentChannelId()));
        PlaybackServiceUtil.setChannel(cha);
        BackgroundServiceUtil.setSongList(new KGSong[]{channellist[0]});
        PlaybackServiceUtil.openPlaylist(getContext(), channellist, -4L, getPagePath(), getContext()
                .getMusicFeesDelegate());
    }

    @Override
    public void onPlaylistSongsLoaded(KGSong[] kgsone, long bufDuration, int downloadMaxSpeed) {
        if (kgsone == null || kgsone.length == 0) {
            return;
        }

        // This matches onSongsLoaded but also passes the buffer duration and the maximum download
        // speed.
        PlaybackServiceUtil.playAll(getContext(), kgsone, 0, -3L, getPagePath(),
                getContext().getMusicFeesDelegate(), bufDuration, downloadMaxSpeed);

        refreshRecommend();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastUtils.unregisterReceiver(receiver);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastUtils.registerLocal(receiver, filter);
    }


    @Override
    public boolean isCardShowing() {
        // Returns whether the card shows.
        if (switchCard.isCardShown())
            return true;
        return false;
    }

    private void reportCustomSingerPhoto(String type) {
        // Only a shown page reports.
        if (!isShowing()) {
            return;
        }
        // Reports a local custom photo in full-screen style.
        if (!TextUtils.isEmpty(type) &&
                type.contains("customsingerphoto") &&
                !type.startsWith("http") &&
                PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.FullScreen) {
            BackgroundServiceUtil.trackTask(CustomSingerPhotoTask.create(getContext(), PlaybackServiceUtil.getCurrentSongName(),
                    PlaybackServiceUtil.getCurrentSinger(), FileUtils.getFileName(type)));
        }
    }

    private void showNewShareHint() {
        // Shown once, never in run style.
        if (QualitySettings.getInstance().isNewShareHintShown())
            return;

        if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run)
            return;

        if (emptyView == null) {
            emptyView = findViewById(com.zaltatro.viper.R.id.tv_new_share_position);
        }
        // Consumes clicks so they do not reach the views below.
        emptyView.setVisibility(View.VISIBLE);

        emptyView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );

        emptyView.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideNewShareHint(false, false);
                emptyView = null;
            }
        }, 5000L);
    }

    private void hideNewShareHint(boolean dismiss, boolean on_destroy) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Marks the hint shown only on the timeout path.
        if (!dismiss && !on_destroy) {
            QualitySettings.getInstance().markNewShareHintShown();
        }
    }

    private void showShareView(boolean show) {
        // Both branches stop the promotion; a touch waits 200 ms.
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
        // Shown once, never in run style or after dismissal.
        if (on_destroy) return;
        if (QualitySettings.getInstance().isPromotingShareShown())
            return;

        if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run)
            return;

        if (QualitySettings.getInstance().isPromotingShareDismissed())
            return;

        if (blurStub == null) {
            blurStub = (ViewStub) findViewById(com.zaltatro.viper.R.id.vs_psv_anim);
            if (blurStub == null)
                return;
        }

        // The stub inflates once.
        if (sharingView == null) {
            sharingView = (PromotingSharingView) blurStub.inflate();
        }

        if (sharingView.isPromoting())
            return;

        sharingView.post(new Runnable() {
            @Override
            public void run() {
                sharingView.startPromoting(findViewById(com.zaltatro.viper.R.id.player_like_btn), new SimpleCallback() {

                    @Override
                    public void onResult(Object obj) {
                        // The promotion is marked shown after it completes.
                        QualitySettings.getInstance().markPromotingShareShown();
                    }

                });
            }

        });
    }

    public void onEventMainThread(ShareEvent event) {
        showPromotingShare(event.isShow());
    }

    public void setShareFlag(boolean show) {
        isOverlayShown = show;
    }

    public void onPlayStateChanged(boolean isPlaying) {

    }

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

    private void refreshRecommend() {
        // An empty hash clears the adapter and returns.
        String currentHash = PlaybackServiceUtil.getCurrentHash();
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
        // The same hash is not reloaded.
        if (TextUtils.equals(currentHash, currentPlayingHash)) {
            return;
        }

        // Only a shown card on a shown page loads.
        if (!isCardShowing() || !isShowing()) {
        } else {
            if (recAdapter != null) {
                if (recDomain != null) {
                    // Loads recommendations if missing and song info if not cached.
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

    private void setCurrentPlayingHash(String hash) {
        // Setting the hash clears the loader.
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

    private void showHighQualityTip() {
        // Shown once; the flag clears first.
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

    public PlayerListenPanel getListenPanel() {
        // Configures the listen panel on each call.
        PlayerListenPanel panel = (PlayerListenPanel) $(com.zaltatro.viper.R.id.kg_play_music_pkg_viewstub);
        if (panel != null) {
            panel.setAutoHeight(true);
            panel.setListenPanelMode(2);
            panel.setPromptListener(0,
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

    /** Whether the page is shown on top of the frame: set when it is shown, cleared when hidden. */
    private boolean isPlayerOnTop = false;

    /** Whether the lyric panel's content pager stands on its first page, where the menu is offered. */
    boolean isFirstPage = true;

    private final androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListener =
            new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    isFirstPage = position == 0;
                }
            };

    /** An effect offered by the EQ dialog opens the sound-effect page, where the user picks it. */
    private final EqEffectDialog.OnEffectClickListener eqDialogListener = new EqEffectDialog.OnEffectClickListener() {
        @Override
        public void onEffectClick(int id, String name, int type, String extra) {
            if (canNavigate()) {
                startFragment(com.zaltatro.android.app.eq.EQSettingFragment.class, new Bundle());
            }
        }
    };

    /** The avatar for which the EQ was last told that the page shows. */
    private String eqNotifiedPath;

    /** A double tap in the extra-full lyric mode leaves it for the last lyric mode. */
    private void onPlayerDoubleClick() {
        switchLyricMode(false, true, false);
    }

    /** The recommend panel's third tab was chosen: the recommendations are loaded again. */
    private void handleRecTabSelected() {
        currentPlayingHash = null;
        refreshRecommend();
    }

    private boolean canOpenComments() {
        return canNavigate();
    }

    /** The view a blurred dialog is drawn over: the cover or the switch card. */
    private View getBlurTargetView() {
        return getPlayerView();
    }

    /** The view the player menu blurs behind it. */
    public View getBlurView() {
        return getPlayerView();
    }

    /** Whether the lyric page of the panel is the one shown. */
    public boolean isLyricPanelReady() {
        return lyricPanel != null && lyricPanel.isLyricPageShowing();
    }

    /** The page goes to the background: the cover stops turning and no cover reset stays queued. */
    private void pauseBackgroundWork() {
        AvatarRotateHelper.pauseRotate();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(coverRefreshTask);
        }
    }

    /**
     * Lays the lyric panel out again after a mode change: the panel's normal layout for the full and
     * normal modes (the extra-full mode lays itself out); refresh redraws the lyric views.
     */
    private void updateLyricLayout(boolean normalLayout, boolean refresh) {
        if (normalLayout) {
            lyricPanel.resetLayout();
        }
        if (refresh) {
            updateLyricViews();
        }
    }

    /** Shows the recommended album and the song's hot playlist cover on the player menu. */
    private void updateRecInfo(RecommendLoader.Data data, boolean isFav) {
        if (data == null || !PlayerMenuHandler.hasInstance()) {
            return;
        }
        if (data.album != null) {
            PlayerMenuHandler.getInstance().updateAlbumDetail(data.album.albumName, !TextUtils.isEmpty(data.album.albumName));
        }
        if (data.special != null) {
            PlayerMenuHandler.getInstance().setSpecial(data.special.coverUrl, true);
        } else {
            PlayerMenuHandler.getInstance().clearSpecial();
        }
    }

    /** The play queue menu closes when the page is left. */
    private void hidePlayQueue() {
        if (PlayerQueueMenu.hasInstance()) {
            PlayerQueueMenu.getInstance().dismiss();
        }
    }

    /** The first show of the page applies the lyric colour, as the first lyric load does. */
    private void onPlayPageShownLoad() {
        isFirstLoad = false;
        applyLyricColor();
    }

    private void setEqNotified(String path) {
        eqNotifiedPath = path;
    }

    /**
     * Darkens a finished blur when the request asks for it (the page passes its black-background
     * switch as isEnabled), so light covers keep the page's white text readable.
     */
    private void applyBlurResult(BlurRequest request) {
        if (request == null || !request.isEnabled || !request.isDone
                || !BitmapUtils3.isValid(request.blurredBitmap)) {
            return;
        }
        Bitmap darkened = request.blurredBitmap.isMutable() ? request.blurredBitmap
                : request.blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (darkened != null) {
            // Draws a translucent black over the blur, alpha 0x4D of 0xFF.
            new android.graphics.Canvas(darkened).drawColor(0x4D000000);
            request.blurredBitmap = darkened;
        }
    }

    public void refreshFavState() {

    }
    public ImageView foreground1;
    public ImageView foreground2;

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    /**
     * Holds the fragment weakly and ignores broadcasts once it is gone or not alive.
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

        @Override
        public void onReceive(Context context, Intent intent) {
            OldPlayerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.d("OldPlayerFragment", "player,action:" + action);
            }

            // A play mode change sets the mode state and names for the resolved mode.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                PlayerUtils.getInstance().requestMode(
                        new PlayerModeNotifier.ModeListener() {
                            @Override
                            public void onModeResolved(@PlayerMode String mode) {
                                switch (mode) {
                                    case "Normal":
                                        fragment.playerController.setModeState(false, PlaybackServiceUtil.getPlayMode());
                                        break;
                                    case "Radio":
                                        Channel channel = PlaybackServiceUtil.getChannel();
                                        String tag = channel != null ? channel.getChannelName() : null;
                                        fragment.playerController.setChannelName(tag);
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayMode());
                                        fragment.playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                                        break;
                                    case "KuqunMode":
                                        fragment.playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunId());
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayMode());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                return;
            }

            // A play state change updates the controller and lyric refresh, then syncs the mode.
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                if (fragment.playerController == null) {
                    return;
                }
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());

                if (DebugLog.isDebug) {
                    DebugLog.d("OldPlayerFragment", "startLyricRefresh:" + action);
                }
                LyricRefreshManager.getInstance().startRefresh();
                if (DebugLog.isDebug) {
                    DebugLog.d("OldPlayerFragment", "startLyricRefresh1:" + action);
                }
                fragment.setPlayerMode(PlayerUtils.getInstance().currentMode);

                // Normal mode stores the current mode; Radio and kuqun re-resolve through the
                // listener.
                if (!"Radio".equals(PlayerConfig.playerMode)
                        && !"KuqunMode".equals(PlayerConfig.playerMode)) {
                    PlayerConfig.setPlayerMode(PlayerUtils.getInstance().currentMode);
                } else {
                    fragment.registerRadioModeListener();
                }
                fragment.getAvatarHandler().removeMessages(4);
                fragment.getAvatarHandler().sendEmptyMessage(4);
                EventBus.getDefault().post(new PlayerUiEvent(7));
                // The open menu reloads song info.
                if (PlayerMenuHandler.getInstance() != null && PlayerMenuHandler.getInstance().isMenuShowing()) {
                    fragment.showPlayerMenuWithSong();
                }
                return;
            }

            if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.viper.action.eq.change".equals(action)) {
                fragment.playerController.onEqChanged();
                return;
            }

            if ("com.zaltatro.viper.action.eq.enter".equals(action)) {
                fragment.playerController.onEqEnter();
                return;
            }

            if ("com.zaltatro.viper.action_unicom_proxy_tip".equals(action)) {
                return;
            }

            if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                // Only the first resume after a song change reads audio info, 500 ms later.
                fragment.playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                if (fragment.isFirstMetaChange) {
                    fragment.isFirstMetaChange = false;
                    fragment.getWorkHandler().removeMessages(7);
                    fragment.getWorkHandler().sendEmptyMessageDelayed(7, 500L);
                }
                return;
            }

            if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.refreshListenPanel();
                return;
            }

            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // A new song clears pending work and resets lyric, language, cover,
                // recommendations and flags.
                Preconditions.fail();
                fragment.isFirstMetaChange = true;
                fragment.getWorkHandler().removeCallbacksAndMessages(null);
                fragment.getTopFuncView().setSongInfoVisible(View.GONE);
                fragment.isLyricLoading = true;
                fragment.setBottomViewVisible(PlaybackServiceUtil.isLoadingRadioMode());
                fragment.updateLyricSelectVisibility((View) null);
                fragment.resetLyricLanguage();
                if (MetaChangeHandler.hasInstance()) {
                    MetaChangeHandler.getInstance().onMetaChanged();
                }
                fragment.sendFuncShowEvent();
                fragment.showShareView(false);
                if (fragment.isCoverRotating) {
                    fragment.updateSourceIdSuffix();
                }

                PlayerUtils.getInstance().requestMode(
                        new PlayerModeNotifier.ModeListener() {
                            @Override
                            public void onModeResolved(@PlayerMode String mode) {
                                fragment.setPlayerMode(mode);
                                switch (mode) {
                                    case "Normal":
                                        fragment.playerController.setModeState(false, PlaybackServiceUtil.getPlayMode());
                                        break;
                                    case "Radio":
                                        Channel channel = PlaybackServiceUtil.getChannel();
                                        String tag = channel != null ? channel.getChannelName() : null;
                                        fragment.playerController.setChannelName(tag);
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayMode());
                                        fragment.playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                                        break;
                                    case "KuqunMode":
                                        fragment.playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunId());
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayMode());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                fragment.playerController.onMetaChanged();
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                fragment.updateLocalSongState();
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
                // A shown, closed card marks the language as not original.
                if (fragment.isCoverRotating && !fragment.switchCard.isExpanded()) {
                    fragment.isOriginLanguage = false;
                }

                fragment.playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                fragment.getAvatarHandler().removeMessages(5);
                fragment.scheduleAvatarRestore();
                EventPoster.postPlayerEvent(new com.zaltatro.android.app.player.domain.lyric.event.LyricEvent((short) 18));

                if (PlaybackServiceUtil.getCurrentWrapper() != null) {
                    if (fragment.recAdapter != null) {
                        fragment.recAdapter.resetData();
                        fragment.recAdapter.notifyDataSetChanged();
                    }

                    fragment.setCurrentPlayingHash(null);
                    fragment.refreshRecommend();
                }

                fragment.playerController.getPlayQueue().refresh();
                com.zaltatro.android.app.player.domain.content.ContentManager.getInstance().onSongChanged();
                if (fragment.isShowing() || fragment.isActive) {
                    fragment.setPlayerPanelLocked(true);
                }

                if (PlayerMenuHandler.hasInstance()) {
                    PlayerMenuHandler.getInstance().refreshMenuItems();
                    if (PlayerMenuHandler.getInstance().isMenuShowing()) {
                        fragment.updateMenuAlbum(true);
                    }
                }

                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                fragment.playerController.refreshViews();
                fragment.hasShownLyric = false;
                fragment.hasLyricHeader = false;
                fragment.hasShownShare = false;
                fragment.refreshFavState();

                // Extra-full mode hides accompaniment and share; other modes refresh them.
                if (PlayerConfig.defaultCoverMode == 3) {
                    fragment.setShareFlag(PlayerUtils.isVisible(fragment.actionButton));
                    PlayerUtils.hideViews(fragment.actionButton, fragment.accompanimentRedDotLayout);
                    fragment.onPlayStateChanged(false);
                    fragment.getTitleFuncView().setButtonShareVisible(View.GONE);
                } else {
                    fragment.setShareFlag(PlayerUtils.isVisible(fragment.actionButton));
                    com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager.getInstance()
                            .updateButton(fragment.actionButton, fragment.accompanimentRedDotLayout, false);
                    fragment.onPlayStateChanged(PlayerUtils.isVisible(fragment.actionButton));
                    fragment.getTitleFuncView().setButtonShareVisible(View.VISIBLE);
                }

                EventBus.getDefault().post(new PlayerUiEvent(6));

                if (PlaybackServiceUtil.isStreaming()) {
                    fragment.lastPlayedPath = null;
                }

                // A song counts as free when fees allow it or it is in the cloud.
                KGMusic music = SongDao.findByHash(PlaybackServiceUtil.getCurrentHash());
                KGSong song = PlaybackServiceUtil.getCurrentSong();
                boolean feeFree = song != null ? FeeChecker.isMusicFreeToListen(song.toKGMusic()) : true;
                boolean cloudFlag = MusicCloudManager.getInstance().isWrapperCloud(PlaybackServiceUtil.getCurrentWrapper(), true);
                fragment.playerController.updateSongFlags(ScanUtil.isLocalMusic(music), feeFree || cloudFlag);
                return;
            }

            if (action.equals("com.zaltatro.android.music.meta.had.changed")) {
                if (DebugLog.isDebug) {
                    DebugLog.d("zlx_dev8", "meta change finish");
                }

                // Refreshes the pending flag and local state, and shows functions when closed.
                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                fragment.sendApmMessage();

                if (!fragment.playerController.isFuncShowing() && !fragment.switchCard.isExpanded()) {
                    EventPoster.postPlayerEvent(new com.zaltatro.android.app.player.domain.func.event.FuncEvent((short) 18));
                }
                return;
            }

            if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
                // Passes the new hash to the controller.
                String hash = intent.getStringExtra("hash");
                fragment.playerController.onHashCalculated(hash);
                fragment.updateLocalSongState();

                if (PlayerConfig.defaultCoverMode == 3) {
                    fragment.setShareFlag(PlayerUtils.isVisible(fragment.actionButton));
                    PlayerUtils.hideViews(fragment.actionButton, fragment.accompanimentRedDotLayout);
                    fragment.onPlayStateChanged(false);
                } else {
                    fragment.setShareFlag(PlayerUtils.isVisible(fragment.actionButton));
                    fragment.onPlayStateChanged(PlayerUtils.isVisible(fragment.actionButton));
                }
                return;
            }

            if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                fragment.refreshFavState();
                return;
            }

            if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                fragment.sendApmMessage();
                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                // Keeps the downloaded song's audio info.
                AudioInfo info = (AudioInfo) intent.getParcelableExtra("songInfo");
                if (info != null) {
                    DebugLog.d("OldPlayerFragment", "获取当前歌曲信息:下载歌曲完成==" + info.getTitle() + "," + info.getFilePath());
                    fragment.currentAudioInfo = info;
                    fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
                }
                return;
            }

            if ("com.zaltatro.android.music.playbackend".equals(action)) {
                fragment.resetPlayerState();
                return;
            }

            // A lyric load start clears the failure and resets the offset.
            if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                fragment.updateLyricFailState(false);
                fragment.isLyricLoading = true;
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
                return;
            }

            // A success clears the failure and syncs lyrics.
            if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                fragment.isLyricLoading = false;
                fragment.updateLyricFailState(false);
                fragment.syncLyricData();
                fragment.sendRefreshMessage(false);
                return;
            }

            if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                fragment.isLyricLoading = false;
                // Cached lyrics that fail do not show the failure.
                if (!PlaybackServiceUtil.isLyricFromCache()) {
                    fragment.applyLyricState(true,
                            intent.getBooleanExtra("lyrc_empty", false),
                            intent.getBooleanExtra("lyrc_ugc", false),
                            true);
                }
                return;
            }

            if ("com.zaltatro.viper.delete_audio_over".equals(action)
                    || "com.zaltatro.viper.update_fav_btn_state".equals(action)) {
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                return;
            }

            if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
                // A service that is not connected resets the page.
                if (!PlaybackServiceUtil.isServiceConnected()) {
                    fragment.resetPlayerState();
                    return;
                }
                fragment.registerPlayModeListener();
                return;
            }

            if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                // Renames only the current song.
                long id = intent.getLongExtra("_id", Long.MIN_VALUE);
                if (id == PlaybackServiceUtil.getCurrentSongId()) {
                    fragment.playerController.setSongName(PlaybackServiceUtil.getCurrentSongName());
                }
                return;
            }

            if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.getAvatarHandler().removeMessages(4);
                fragment.getAvatarHandler().sendEmptyMessage(4);
                return;
            }

            if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                // Builds the queue icon from the bar avatar.
                String avatar = intent.getStringExtra("bar_avatar");
                fragment.getAvatarHandler().removeMessages(24);
                fragment.getAvatarHandler().obtainMessage(24, avatar).sendToTarget();
                return;
            }

            if ("com.zaltatro.android.music.avatarfullscreenrepeat".equals(action)) {
                fragment.reportCustomSingerPhoto(fragment.avatarPath);
                return;
            }

            if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                EventPoster.postPlayerEvent(new com.zaltatro.android.app.player.domain.func.event.FuncEvent((short) 18));
                return;
            }

            if ("com.zaltatro.android.reload_queue".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                return;
            }

            if ("com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                // A quality bar position of 0 checks buffering off the main thread.
                if (intent.getExtras() != null
                        && intent.getExtras().getInt("QualityBarPosition") == 0) {
                    // Check the buffering state off the main thread, then update the views on it
                    Observable.just(Integer.valueOf(0))
                            .subscribeOn(Schedulers.io())
                            .map(new Func1() {
                                @Override
                                public Object call(Object input) {
                                    return checkBuffering((Integer) input);
                                }

                                public Boolean checkBuffering(Integer input) {
                                    // Streaming counts only for non-zero source types.
                                    if (PlaybackServiceUtil.isStreaming()) {
                                        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
                                        return wrapper != null
                                                && wrapper.getSourceType() != 0
                                                && PlaybackServiceUtil.isBuffering();
                                    }

                                    return PlaybackServiceUtil.isBuffering();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object result) {
                                    onBufferingChecked((Boolean) result);
                                }

                                public void onBufferingChecked(Boolean isBuffering) {
                                    if (isBuffering) {
                                        fragment.setBottomViewVisible(PlaybackServiceUtil.isLoadingRadioMode());
                                    }

                                    fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                                }
                            }, new Action1() {
                                @Override
                                public void call(Object error) {
                                    onError((Throwable) error);
                                }

                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                }

                return;
            }

            if ("com.zaltatro.android.updata_buffering".equals(action)) {
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.setBottomViewVisible(true);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                return;
            }

            // State 1 is plugged and 0 unplugged; plugging in turns off one-key boost.
            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 2);
                    if (state == 1 || state == 0) {
                        if (state == 1 && AudioPlaybackUtils.isOneKeyBoostEnabled()) {
                            AudioPlaybackUtils.setOneKeyBoost(fragment.getContext(), false, true);
                        }

                        if (PlayerMenuHandler.hasInstance()) {
                            PlayerMenuHandler.getInstance().updateVolumeButton(false);
                        }
                    }
                }
                return;
            }

            if ("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                fragment.playerController.handleMenuCommand(55);
                return;
            }

            if ("android.intent.action.cloudmusic.success".equals(action)) {
                // Only results tagged for this page are handled.
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                if (tag.equals("PlayerFragment")) {
                    fragment.sendAudioListUpdate(
                            intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true),
                            intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true),
                            intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0));
                }
                return;
            }

            if ("com.zaltatro.android.action.play_from_h5".equals(action)) {
                fragment.playerController.playFromH5(intent, fragment);
                return;
            }

            if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                fragment.sendApmMessage();
                return;
            }

            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.d("wuLogin", "login and into chatFragment");
                }

                // A pending kuqun entry opens after login.
                if (fragment.isPaused2) {
                    fragment.getMainHandler().sendEmptyMessage(55);
                }

                fragment.sendApmMessage();
                return;
            }

            if ("com.zaltatro.viper.action.notify_refresh_climax_point".equals(action)) {
                fragment.playerController.refreshClimaxPoint();
                return;
            }

            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                fragment.logPlayer("receive intent - screen off");
                return;
            }

            if ("android.intent.action.SCREEN_ON".equals(action)) {
                fragment.logPlayer("receive intent -- screen on");
                return;
            }

            if ("android.intent.action.USER_PRESENT".equals(action)) {
                fragment.logPlayer("receive intent -- unlock screen");
                // Unlocking while playing on top notifies listeners.
                if (PlaybackServiceUtil.isPlaying()
                        && !LockScreenHelper.isShowing()
                        && fragment.isPlayerOnTop) {
                    EventBus.getDefault().post(new PlayerUiEvent(3));
                }
                return;
            }

            if ("com.zaltatro.android.music.dlnavolumechanged".equals(action)) {
                int volume = intent.getIntExtra("volume", 0);
                if (PlayerMenuHandler.hasInstance()
                        && PlayerMenuHandler.getInstance().isMenuShowing()
                        && PlaybackServiceUtil.isDlnaConnected()) {
                    // Map the device volume percentage onto the menu's volume bar
                    int progress = (int) Math.ceil(volume * 1.0F / 100.0F * PlayerMenuHandler.getInstance().getVolumeMax());
                    if (DebugLog.isDebug) {
                        DebugLog.d("DLNA", "DLNA_VOLUME_CHANGED volume = " + volume + " progress = " + progress);
                    }
                    PlayerMenuHandler.getInstance().setVolumeProgress(progress);
                }
                return;
            }

            if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String fullAvatar = intent.getStringExtra("full_screen_avatar");
                int apmKey = intent.getIntExtra("apm_key", 0);
                CoverTypeHelper.CoverType screenMode = PlayerConfig.getCoverStyle();
                // With no view mode, the path is forced to "default_full_path". Otherwise, while
                // the keyguard is showing, the APM key is zeroed so the photo isn't
                // counted.
                if (screenMode == CoverTypeHelper.CoverType.None) {
                    fullAvatar = "default_full_path";
                } else if (LockScreenActivity.sIsAlived) {
                    DebugLog.i("vz-apm-PlayerFragment", "AVATAR_FULL_SCREEN_CHANGED 写真模式下锁屏存在播放页的写真图APM不统计");
                    apmKey = 0;
                }

                // A changed style updates the controller's view mode.
                if (screenMode != PlayerConfig.cachedCoverType) {
                    fragment.playerController.setViewMode(screenMode);
                    PlayerConfig.cachedCoverType = screenMode;
                }

                // The real avatar arrived, so the restore timer is cancelled.
                fragment.cancelAvatarRestore();
                if (!fragment.avatarChanged.get()) {
                    fragment.avatarChanged.set(true);
                }

                fragment.switchCover(fullAvatar, false, apmKey);
                fragment.postHideLyricDelayed();
                return;
            }

            if ("com.zaltatro.viper.action.author_base_detail".endsWith(action)) {
                // Stores the author list for lyric sharing.
                fragment.authorInfoList = intent.getParcelableArrayListExtra("com.zaltatro.viper.action.author_base_detail");
                return;
            }

            if ("com.zaltatro.viper.dlna_devicestate_change".equals(action)) {
                intent.getBooleanExtra("DLNA_SHOW", false);
                return;
            }

            if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                return;
            }

            if ("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER".equals(action)) {
                return;
            }

            if ("android.kugou.fm.playdata.complete.init".equals(action)) {
                return;
            }

            if ("com.zaltatro.viper.action.usb_audio_output_state_changed".equals(action)) {
                fragment.scheduleLyricUpdate2();
            }
        }
    }
    private AudioInfo currentAudioInfo = null;
    private boolean isFirstMetaChange = true;
    private KGFile currentFile = null;
    private boolean autoPlayPending = false;

	private PlayerSwitchCard playerSwitchCard;



	private ImageView previewImage;

	private TextView infoText;
	public View rootLayout;
	private View contentLayout;


	/**
	 * Runs on the work looper; holds the fragment weakly and stops once it is gone.
	 */
	static class QueueHandler extends Handler {

		private final WeakReference<OldPlayerFragment> mWeakFragment;
		public QueueHandler(Looper looper,OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}
		
		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			if (fragment == null || !fragment.isAlive())
				return;
			
			switch (msg.what) {
			case 2:
				// Message 2 fetches report data and sends it back as message 56.
				LyricFetcher playerDataLoader = new LyricFetcher(
						fragment.getContext());
				LyricFetchResult playerPageData = playerDataLoader.fetch(
							PlaybackServiceUtil.getCurrentHash(),
							PlaybackServiceUtil.getCurrentSongName());
				fragment.getMainHandler().removeMessages(56);
				fragment.getMainHandler().obtainMessage(56,playerPageData).sendToTarget();
				break;
			case 5:
				String commentHash = "";
				String commentSongName = "";
				// Opens comments only if the song is still current.
				KGMusic commentSong = (KGMusic) msg.obj;
				commentHash = commentSong.getHash();
				commentSongName = commentSong.getSongName();
				if (!TextUtils.isEmpty(commentHash)) {
					if (commentHash
							.equals(PlaybackServiceUtil.getCurrentHash())) {
						fragment.showComments(commentHash, commentSongName);
					}
				}
				break;
			case 6:
				fragment.loadKtvRedPoint();
				break;
			// A queue of 12 at position 8 visits 8 to 11, then 0 to 5, collecting uncached hashes
			// into a comma list.
			case 1:
				KGMusicWrapper[] kgMusics = PlaybackServiceUtil.getQueue();
				int pos = PlaybackServiceUtil.getQueuePosition();
				if (pos < 0 || kgMusics == null || kgMusics.length < 1) {
					return;
				}
				String hashs = "";
				int i = 0;
				// Takes up to 10 songs starting at the current one, wrapping to the start of the queue
				for (; pos < kgMusics.length; pos++) {
					KGMusicWrapper musicWrap = kgMusics[pos];
					if (musicWrap == null) {
						continue;
					}
					if (i >= 10) {
						break;
					}
					i++;
					String hash = musicWrap.getHash();
					if (!LocalMusicFlagCache.getInstance().hasKey(hash)
							&& !TextUtils.isEmpty(hash)) {
						if (TextUtils.isEmpty(hashs)) {
							hashs = musicWrap.getHash();
						} else {
							hashs = hashs + "," + musicWrap.getHash();
						}
					}

					if (pos == kgMusics.length - 1) {
						pos = -1;
					}
				}
				// Caches fetched counts and tells the main handler with message 57.
				if (!TextUtils.isEmpty(hashs)) {
					ArrayList<CommentCountItem> list = new AudioCommentProtocol()
							.loadByHash(hashs);
					if (list != null && list.size() > 0) {
						CommentCountItem entity = null;
						for (CommentCountItem commentEntity : list) {
							entity = commentEntity;
							LocalMusicFlagCache.getInstance().setValue(entity.key, (int) entity.count);
						}
						fragment.mainHandler.removeMessages(57);
						fragment.mainHandler.sendEmptyMessage(57);
					} else {
						fragment.playerController.updateCommentCount(0);
					}
				}

				return;
			case 7:
				fragment.getMainHandler();
				removeMessages(72);
				// The sound-effect state is read here and sent to the main handler as message 72.
				boolean isVip = PlaybackServiceUtil.isEffectEnabled();
				if (fragment.getMainHandler() != null) {
					FragmentHandler handler = fragment.getMainHandler();
					fragment.getMainHandler();
					handler.obtainMessage(72,isVip).sendToTarget();
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Runs on the work looper; holds the fragment weakly.
	 */
	static class SongInfoHandler extends Handler {
		private final WeakReference<OldPlayerFragment> mWeakFragment;

		public SongInfoHandler(Looper looper, OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			if (fragment == null || !fragment.isAlive())
				return;
			switch (msg.what) {
				case 7:
					fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
					KGFile kgFile = fragment.currentFile;
					fragment.currentAudioInfo = null;
					// Non-local files read audio info; check type 0 sends message 71, otherwise it
					// retries in 3 seconds.
					if (fragment.currentFile != null
							&& !FileUtils.isLocalFile(kgFile
							.getFilePath())) {
						if (DebugLog.isDebugMode()) {
							DebugLog.d("OldPlayerFragment",
									"获取当前歌曲信息:已发消息");
						}
						fragment.currentAudioInfo = PlaybackServiceUtil
								.getAudioInfo(kgFile.getFilePath());
						if (fragment.currentAudioInfo != null && fragment.currentAudioInfo.getCheckType() == 0) {
							if (DebugLog.isDebugMode()) {
								DebugLog.d("OldPlayerFragment",
										"获取当前歌曲信息:比特率--"
												+ fragment.currentAudioInfo.getBitrate()
												+ ",声道--" + fragment.currentAudioInfo.getChannels()
												+ ",采样率--" + fragment.currentAudioInfo.getSampleRate()
												+ ",位深--" + fragment.currentAudioInfo.getBitDepth());
							}

							fragment.getWorkHandler().removeCallbacksAndMessages(null);
							kgFile.setBitrate(fragment.currentAudioInfo.getBitrate());
							kgFile.setSampleRate(fragment.currentAudioInfo.getSampleRate());
							kgFile.setChannels(fragment.currentAudioInfo.getChannels());
							kgFile.setBitDepth(fragment.currentAudioInfo.getBitDepth());
							fragment.getMainHandler().removeMessages(71);
							Message msg1 = new Message();
							msg1.what = 71;
							msg1.obj = kgFile;
							fragment.getMainHandler().sendMessage(msg1);
						} else {
							if (DebugLog.isDebugMode() && fragment.currentAudioInfo != null) {
									DebugLog.d("OldPlayerFragment","获取当前歌曲信息:获取消息失败"+ fragment.currentAudioInfo.getCheckType());
							}
							// Retry reading the audio info later
							fragment.getWorkHandler().removeMessages(7);
							fragment.getWorkHandler().sendEmptyMessageDelayed(7, 3000);
						}
					} else {
						if (DebugLog.isDebugMode()) {
							DebugLog.d("OldPlayerFragment",
									"获取当前歌曲信息:不用读取接口");
						}
						// Local files send message 71 without reading.
						fragment.getMainHandler().removeMessages(71);
						Message msg1 = new Message();
						msg1.what = 71;
						msg1.obj = kgFile;
						fragment.getMainHandler().sendMessage(msg1);
					}
					break;
			}
		}
	}


	/**
	 * Runs on the light work looper; holds the fragment weakly.
	 */
	public static class PlayerWorkHandler extends Handler {
		private final WeakReference<OldPlayerFragment> mWeakFragment;

		public PlayerWorkHandler(Looper looper, OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			if (fragment == null || !fragment.isAlive())
				return;
			switch (msg.what) {
				case 24: {
					// Builds the bordered album icon for the queue list
					Bitmap bitmap = null;
					try {
						if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
							int screenWidth = DisplayUtils.getScreenWidth(fragment.getContext());
							bitmap = ImageUtil.decodeFile((String) msg.obj, screenWidth, screenWidth);
						}
						if (bitmap == null || BitmapUtils2.isInvalid(bitmap)) {
							bitmap = BitmapUtils3.decodeResource(fragment.getResources(),
									com.zaltatro.viper.R.drawable.widget1_default_album);
						}
						int iconSize = fragment.getResources()
								.getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_queue_list_icon_size);
						int borderSize = fragment.getResources()
								.getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_queue_list_icon_border_size);
						Bitmap iconBitmap = ImageUtil.createBorderedBitmap(bitmap, iconSize, iconSize, borderSize, -1);
						if (bitmap != null) {
							bitmap.recycle();
						}
						fragment.getMainHandler().removeMessages(9);
						fragment.getMainHandler().obtainMessage(9, iconBitmap).sendToTarget();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
				}
				// Reads the avatar path and rebuilds the icon through message 24.
				case 32: {
					String imagePath = CommonServiceUtil2.getAvatarPath();
					removeMessages(24);
					obtainMessage(24, imagePath).sendToTarget();
					break;
				}
				case 38: {
					KGSong song = PlaybackServiceUtil.getPlayingSong(true);
					if (song != null) {
						String displayName = song.getDisplayName();
						fragment.getMainHandler().removeMessages(25);
						fragment.getMainHandler().obtainMessage(25, displayName).sendToTarget();
					}
					break;
				}
				// Checks fees, local files and cloud status for the song.
				case 52: {
					String hash = PlaybackServiceUtil.getCurrentHash();
					KGSong song = PlaybackServiceUtil.getCurrentSong();
					boolean isPlayable;
					if (song != null) {
						if (TextUtils.isEmpty(song.getFeeCode())) {
							FeesDataUpdater.newTaskFactory().queryTask(song)
									.executeWith(false, new FeesDataUpdater.FlagOption(false));
						}
						if (TextUtils.isEmpty(song.getFeeCode()) && OldPlayerFragment.isPlayerShown) {
							EventBus.getDefault().post(new MediaStoreEvent(MediaStoreEvent.TYPE_CHANGED));
						}
						isPlayable = FeeChecker.isMusicFreeToListen(song.toKGMusic());
					} else {
						isPlayable = true;
					}
					boolean hasLocalFile = false;
					for (KGFile file : KGFileDao.queryByHashAndHolder(hash,
							FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())) {
						if (FileUtils.isLocalFile(file.getFilePath())
								&& (QualityChecker.isAllEnabled()
								|| QualityChecker.isAllowed(file.getSourceType())
								|| !ScanUtil.isValidAudio(file.getFilePath()))) {
							hasLocalFile = true;
							break;
						}
					}
					boolean isCloudSong = MusicCloudManager.getInstance()
							.isWrapperCloud(PlaybackServiceUtil.getCurrentWrapper(), true);
					fragment.playerController.updateLocalState(hasLocalFile, isPlayable || isCloudSong);
					break;
				}
				case 64:
					fragment.reportPlayStatistics((Boolean) msg.obj);
					break;
				case 1:
					if (fragment.isSongInFavorites()) {
						fragment.getMainHandler().removeMessages(1);
						fragment.getMainHandler().obtainMessage(1, 1, 0).sendToTarget();
					} else {
						fragment.getMainHandler().removeMessages(1);
						fragment.getMainHandler().obtainMessage(1, 0, 0).sendToTarget();
					}
					break;
				case 2:
					fragment.getMainHandler().removeMessages(4);
					fragment.getMainHandler().obtainMessage(4, false).sendToTarget();
					break;
				case 3:
					fragment.getMainHandler().removeMessages(4);
					fragment.getMainHandler().obtainMessage(4, true).sendToTarget();
					break;
				case 4:
					// Repeats while playing
					if (PlaybackServiceUtil.isPlaying() && fragment.getContext() != null && !fragment.isPaused) {
						long interval = fragment.playerController.getProgressInterval();
						removeMessages(4);
						sendEmptyMessageDelayed(4, interval);
					}
					break;
				case 5:
					// Rotates the full screen photos every 15 seconds
					if (fragment.isResumed && PlaybackServiceUtil.isPlayingOrBuffering()
							&& fragment.isPlayerFragmentShowing()
							&& !fragment.isPlayerFragmentScrolling()) {
						if (PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.FullScreen) {
							BroadcastUtils.send(new Intent("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO"));
						} else if (DebugLog.DEBUG) {
							DebugLog.d("player_album", "当前写真模式不需要轮播图片");
						}
					}
					// Reschedules every 15 seconds while resumed.
					if (fragment.isResumed) {
						removeMessages(5);
						sendEmptyMessageDelayed(5, 15000L);
					}
					break;
				case 6: {
					KGMusicWrapper[] wrappers;
					// The index stays 0 for the kuqun queue and the radio's song list; only the
					// normal queue reports its current index.
					int index = 0;
					if (!PlaybackServiceUtil.isKuqunPlaying() && !KuqunPlayState.isActive()) {
						if (PlaybackServiceUtil.isRadioPlaying()) {
							wrappers = SongWrapperUtil.toWrappers(BackgroundServiceUtil.getSongList(),
									fragment.getPagePath());
						} else {
							wrappers = PlaybackServiceUtil.getQueue();
							index = PlaybackServiceUtil.getQueuePosition();
						}
					} else {
						wrappers = PlaybackServiceUtil.getKuqunQueue();
					}
					fragment.getMainHandler().removeMessages(8);
					fragment.getMainHandler().obtainMessage(8, index, -1, wrappers).sendToTarget();
					break;
				}
				case 49:
					fragment.savePhotoToSdcard();
					break;
				case 50: {
					KGSong song = PlaybackServiceUtil.getLastSong();
					if (song != null) {
						String displayName = song.getDisplayName();
						fragment.getMainHandler().removeMessages(50);
						fragment.getMainHandler().obtainMessage(50, displayName).sendToTarget();
					}
					break;
				}
				default:
					break;
			}
		}
	}
    private ImageView blurImage;

    /**
     * Uses the looper of the creating thread, the main thread in onActivityCreated.
     */
    public static class FragmentHandler extends Handler {
        public final WeakReference<OldPlayerFragment> fragmentRef;

        public FragmentHandler(OldPlayerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            OldPlayerFragment f = fragmentRef.get();
            if (f == null || !f.isAlive()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // arg1 1 marks a favourite; arg2 1 also broadcasts a list update.
                    final boolean isShowToast = msg.arg2 == 1;
                    if (msg.arg1 == 1) {
                        EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 0x30, true));

                        if (isShowToast) {
                            Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                            BroadcastUtils.send(intent);
                        }
                    } else {
                        EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 0x30, false));

                        if (isShowToast) {
                            Intent intent = new Intent("com.zaltatro.viper.update_audio_list");
                            BroadcastUtils.send(intent);
                        }
                    }
                    break;
                case 5:
                    f.playerController.refreshPlayer();
                    break;
                case 64:
                    if (f.isAutoScroll) {
                        f.showProgressDialog(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                f.isAutoScroll = false;
                            }
                        });
                    }
                    break;
                case 7:
                    f.setLyricBitmap((Bitmap) msg.obj);
                    break;
                case 8:
                    boolean isDownLoaderSong = false;
                    KGMusicWrapper[] musicList = (KGMusicWrapper[]) msg.obj;
                    if (musicList == null || musicList.length == 0) {
                        isDownLoaderSong = true;
                    }

                    // An empty queue or a mode other than 1 hides the lyric button.
                    if (isDownLoaderSong || PlayerConfig.defaultCoverMode != 1) {
                        f.lyricButton.setVisibility(View.GONE);
                    } else {
                        f.lyricButton.setVisibility(View.VISIBLE);
                    }

                    f.updateLyricDefaultMsg(!isDownLoaderSong);
                    break;
                case 71:
                    f.updateSongInfo((KGFile) msg.obj);
                    break;
                case 68:
                    ((PlayerDialog) msg.obj).dismiss();
                    break;
                case 69:
                    int count = (int) msg.obj;
                    f.updateRedDot(count);
                    break;
                case 70:
                    if (PlayerConfig.defaultCoverMode == 3) {
                        ToastUtils.showToast(f.getContext(), "\u70b9\u51fb\u53ef\u9000\u51fa\u5168\u5c4f");
                    }
                    break;
                case 57:
                    final String uuid = PlaybackServiceUtil.getCurrentHash();
                    // The controller takes the current song's comment count only when case 1 of
                    // the queue handler has cached it; otherwise it keeps its old value.
                    if (LocalMusicFlagCache.getInstance().hasKey(uuid)) {
                        int index = LocalMusicFlagCache.getInstance().getValue(uuid);
                        f.playerController.setIndex(index);
                    }
                    break;
                case 72:
                    boolean enable = (boolean) msg.obj;
                    if (null != f && null != f.playerController) {
                        f.playerController.setEnabledState(enable);
                    }
                    break;
                case 19:
                    if (msg.obj != null && msg.obj instanceof String) {
                        final String hash = (String) msg.obj;
                        f.updateSongFavoriteState(false, msg.arg1, hash);
                    } else {
                        EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 0x30, false));
                    }
                    break;
                case 4:
                    f.switchLyricMode(true, (boolean) msg.obj, false);
                    break;
                case 2:
                    EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 0x32, (Boolean) msg.obj));
                    break;
                case 25:
                    String mfile = (String) msg.obj;
                    f.playerController.updateSourcePath(mfile);
                    break;
                case 50:
                    String songName = (String) msg.obj;
                    f.playerController.updateSourcePath(songName);
                    break;
                case 55:
                    f.openKuqunPage();
                    break;
                case 3:
                    SongInfoHolder.SongInfo request = (SongInfoHolder.SongInfo) msg.obj;
                    request.song.setRequestCode(10003);
                    ((AbsBaseActivity) f.getActivity()).downloadMusicWithSelectorWithType(request.song, request.name, true);
                    StatisticsReporter.report(request.song.getHash());
                    break;
                case 37:
                    f.lyricPanel.setOffset(0, false);
                    break;
                case 54:
                    int time = msg.arg1;
                    // Maps a step to sizes: step 2 gives text 18 and spacing 9.
                    f.applyLyricLayout(time + 16, time / 2.0F + 8.0F);
                    f.saveLyricOffset();
                    break;
                case 21:
                    String msgToast = msg.obj == null ? "null" : (String) msg.obj;
                    f.showToast(msgToast);
                    break;
                case 56:
                    // Anything that is not LyricFetchResult, including null, is passed on as null.
                    if (msg.obj instanceof LyricFetchResult) {
                        f.applyLyricData((LyricFetchResult) msg.obj);
                    } else {
                        f.applyLyricData((LyricFetchResult) null);
                    }
                    break;
                case 38:
                    boolean isConnSuc = (boolean) msg.obj;
                    int musicType = msg.arg1;
                    // The trace and toast depend on the connection flag and music type.
                    if (isConnSuc) {
                        PlayerStatistics.trace(f.getContext(), EasyTraceIds.OnlineFailed);
                    } else {
                        PlayerStatistics.trace(f.getContext(), EasyTraceIds.HasNetConn);
                    }

                    if (isConnSuc) {
                        if (musicType == 2) {
                            f.showToast(R.string.fees_cloud_fail_need_buy);
                        } else if (musicType == 1) {
                            f.showToast(R.string.fees_cloud_success_some_need_buy);
                        }
                    }
                    EventPoster.postPlayerEvent(new FuncSwitchEvent((short) 0x30, isConnSuc));
                    if (MyMusicConfig.isCloudEnabled()) {
                        MyMusicNotifier.onCloudChanged(isConnSuc);
                    }
                    break;
                case 73:
                    f.getTopFuncView().setSongInfoVisible(View.GONE);
                    break;
                default:
                    break;
            }
            // Flushes the debug log after each message.
            DebugLog.flush();
        }
    }
}
