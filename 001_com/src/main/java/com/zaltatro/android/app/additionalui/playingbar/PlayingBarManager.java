/*
 * Drives the bottom playing bar and its mini tab bar: it switches the bar between four modes
 * (none, song, FM, MODE_KUQUN), fills in titles, album art, play/pause icons, seek progress and
 * listen-part panels, and keeps the mini lyric view and its menu in step with playback. The
 * constructor builds the view holder, the PlayingBarModel and the SeekBarController, wires the
 * click and menu listeners, and registers this object on the event bus. The host must then call
 * setStateProvider, setListener, setActivity, setQueueBar and bindBottomTab, because several paths
 * use those fields without null checks. The mode setters all write the shared mode field, which
 * isFmMode and isKuqunMode read back. setPlayingIcon posts PlaybarEvent types that come back
 * through onEventBackgroundThread to start, pause or re-sync the album-art rotation.
 * PlayingBarLifecycle carries the host's save/restore/resume/pause/stop calls, and onDestroy
 * releases the helpers and the last Rx subscription.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.BarHost;
import com.zaltatro.android.app.additionalui.TabPlayBarView;
import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.android.app.additionalui.playingbar.visibility.AnimatedBarController;
import com.zaltatro.android.app.additionalui.playingbar.visibility.BarState;
import com.zaltatro.android.app.additionalui.playingbar.visibility.BarVisibilityListener;
import com.zaltatro.android.app.additionalui.playingbar.visibility.TranslationBarController;
import com.zaltatro.android.app.playbar.PlayingBarMenu;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.app.playbar.PlaybarLyricEvent;
import com.zaltatro.android.app.playbar.ToggleFlag;
import com.zaltatro.android.app.msgchat.sharesong.RefreshEvent;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.domain.queue.LocalAudioWatcher;
import com.zaltatro.android.app.player.events.PlayerResetEvent;
import com.zaltatro.android.app.player.musicpkg.ListenPromptController;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGDeskLyricViewMini;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.base.PlayingBarVisibilityCallback;
import com.zaltatro.common.base.maincontainer.ExemptFlags;
import com.zaltatro.common.base.uiframe.UiFrameManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGMiniPlayingBarPlayBtnProgressBg;
import com.zaltatro.common.widget.playbar.KGMiniPlayingBarAvatarImageView;
import com.zaltatro.framework.avatar.protocol.AvatarProtocol;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.musicfees.IntHolder;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.state.FeeFlag;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 底部播放条
 */
public class PlayingBarManager implements ListenPromptController.PanelShowingChecker, PlayingBarVisibilityCallback
{
	/**
	 * Supplied by the host. seekLyric calls isShowing() on it unguarded, so it must be set before
	 * syncPosition(true) or onResume runs; other readers check it for null.
	 */
	PlayingBarStateProvider stateProvider;
	/**
	 * Optional. Every callback site copies it into a local and skips the call when it is null.
	 */
	PlayingBarListener listener;
	AbsBaseActivity activity;
	/**
	 * Must be set before showKuqunMode, showFmMode or setSongMode, which call
	 * enableKuqunMode/disableKuqunMode on it without a null check.
	 */
	PlayQueueBar queueBar;
	/**
	 * Model that this manager delegates to for delayed refresh scheduling, preference writes,
	 * cover loading, lyric data and splitting a display name into song and singer.
	 */
	private PlayingBarModel mLyricController;
	/**
	 * Taken from the tab play bar in bindBottomTab and null until then. getAlbumArtHelper captures
	 * whatever value it holds on its first call.
	 */
	private KGMiniPlayingBarAvatarImageView miniAlbumArt;
	private ProgressBar progressBar;
	private TabPlayBarView tabPlayBar;
	/**
	 * Null until bindBottomTab. The buffering and pager helpers check it, but refreshPlayingBar
	 * and resetListenPanel dereference it directly.
	 */
	private BottomTabView bottomTab;

	private Context context;
	PlayingBarHolder viewHolder;
	/**
	 * Created lazily by getTagState. Its visible flag, current hash and pending-change flag gate
	 * updateSongName and resetAvatarState.
	 */
	private BarState tagState;
	/**
	 * Created on the first active ToggleFlag, attached to barHost that one time, and then only
	 * shown, hidden or refreshed.
	 */
	private SharePlayBar floatingBar;
	/** 为 true 时忽略专辑图旋转相关事件 */
	private boolean skipUpdates = false;
	/**
	 * Holds only the subscription from the latest setSongMode call, because each call overwrites
	 * it. onDestroy unsubscribes it.
	 */
	private Subscription subscription;
	/**
	 * One of the MODE_* constants; starts as MODE_SONG before any mode setter runs. The ints
	 * passed to getSizeHelper().applyMode match these constants (0, 1, 2, 3).
	 */
	private int mode = MODE_SONG;
	private static final int MODE_FM = 2;
	private static final int MODE_SONG = 1;
	static final int MODE_NONE = 0;
	private static final int MODE_KUQUN = 3;
	/**
	 * Chosen once, on the first getAvatarLoader call, and then kept.
	 */
	private BarVisibilityListener barController;
	private Resources resources;
	private AvatarRotateController albumArtHelper;
	private PlayingBarLayoutHelper sizeHelper;
	private PlayingBarLifecycle lifecycleHelper;
	private Looper looper;
	/**
	 * Written by the three visibility callbacks through setActivityVisible. isPanelShowing
	 * combines it with the activity's resumed state.
	 */
	private boolean activityVisible;
	private SeekBarController seekBarController;
	private BarHost barHost;

	public interface PlayingBarListener
	{
		/** 进入酷群模式后回调 */
		void onPlayingBarUpdated();

		/** 播放条重置为无歌曲状态后回调 */
		void onPlayingBarHidden();

		/** 进入歌曲模式后回调 */
		void onPlayingBarShown();

		/** 歌词区域点击(true)或长按(false) */
		void onPlayingBarStateChanged(boolean isPlayerMenuChange);

		/** 进入电台模式后回调 */
		void onPlayingBarPaused();

		void onPlayingBarClick(View view);
	}

	/** 底部播放条状态代理 */
	public interface PlayingBarStateProvider
	{
		boolean isShowing();

		/** 播放器管理类 */
		KuqunPlayerManager getPlayer(boolean uiThread);

		boolean isReady();
	}

	/**
	 * The order matters: viewHolder must exist before the model and initPlayingBar use it, and
	 * seekBarController must be built before initPlayingBar asks it for seek-bar listeners.
	 */
	public PlayingBarManager(Context context, Looper looper, BarHost barHost)
	{
		this.context = context;
		this.looper = looper;
		this.barHost = barHost;
		viewHolder = new PlayingBarHolder(context);
		mLyricController = new PlayingBarModel(this, context, looper);
		resources = context.getResources();
		seekBarController = new SeekBarController(this);
		initPlayingBar();
		// Registers through EventBusKeys, keyed by this class name, so the onEvent* methods below
		// start receiving events from here on.
		EventBusKeys.register(context.getClassLoader(), this.getClass().getName(), this);
		mLyricController.scheduleUpdate(7000L);
		// Registers this object as the listen panel's PanelShowingChecker, so the panel asks
		// isPanelShowing before prompting.
		viewHolder.getListenPanel().setPromptListener(1, this);
	}

	@Override
	public boolean isPanelShowing() {
		// Requires setActivity to have been called. Returns true only if the last visibility
		// callback reported the bar shown and the activity is resumed.
		return activityVisible && activity.isActivityResumed();
	}

	public void setStateProvider(PlayingBarStateProvider stateProvider)
	{
		this.stateProvider = stateProvider;
	}

	public void setListener(PlayingBarListener listener)
	{
		this.listener = listener;
	}

	public void setActivity(AbsBaseActivity activity)
	{
		this.activity = activity;
	}

	public void setQueueBar(PlayQueueBar queueBarView)
	{
		this.queueBar = queueBarView;
	}

	/**
	 * Caches the tab's views, then attaches click handlers that each build a fresh listener
	 * wrapping this manager on every click. The click area gets PlayBarClickListener, the queue
	 * view PlayingBarClickListener and the toggle view PlayButtonClickListener.
	 */
	public void bindBottomTab(BottomTabView tabBarView)
	{
		bottomTab = tabBarView;
		tabPlayBar = tabBarView.getTabPlayBarLayout();
		progressBar = tabBarView.getTabPlayBarLayout().getProgressBg();

		miniAlbumArt = tabPlayBar.getBlackImageView();

		tabPlayBar.clickArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new PlayBarClickListener(PlayingBarManager.this).onClick(v);
			}
		});

		tabPlayBar.getTabQueueView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new PlayingBarClickListener(PlayingBarManager.this).onClick(v);
			}
		});

		tabPlayBar.getTabToggleView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new PlayButtonClickListener(PlayingBarManager.this).onClick(v);
			}
		});
	}

	/**
	 * Does nothing before bindBottomTab. The float is truncated, so 512.7 becomes 512.
	 */
	public void setTabBarProgress(float progress)
	{
		if (progressBar != null)
			progressBar.setProgress((int) progress);
	}

	public KGMiniPlayingBarPlayBtnProgressBg getPlayButtonProgressBg()
	{
		return viewHolder.getProgressBg();
	}

	/**
	 * 初始化播放条
	 */
	private void initPlayingBar()
	{
		// The lyric theme depends only on whether the service has a current wrapper; refreshSkin
		// applies the same rule again.
		viewHolder.applyLyricTheme(PlaybackServiceUtil.getCurrentWrapper() == null);
		LyricManager.getInstance().addView(viewHolder.getLyricMini());
		viewHolder.getLyricMini().setRowMargin(PlayerUtils.dipToPx(context, 0.0F));
		viewHolder.getLyricMini().setTextSize(PlayerUtils.dipToPx(context, 15.0F));
		viewHolder.getLyricMini().setVisibility(View.VISIBLE);
		viewHolder.getLyricMiniFail().setVisibility(View.GONE);
		// The lyric clock starts at the sum of three service offsets. For example, a right offset
		// of 200, a position of 30000 and an extra offset of 0 sync the lyrics to 30200.
		long currentPosition = PlaybackServiceUtil.getRightOffset() + PlaybackServiceUtil.getPosition()
				+ PlaybackServiceUtil.getExtraOffset();
		LyricManager.getInstance().syncTime(currentPosition);
		LyricManager.getInstance().start();

		// The seek bar is display-only here, with taps and drags disabled. A max of 1000 means
		// setSeekProgress values are thousandths of the track.
		viewHolder.getSeekBar().setDisableTapAndDrag(true);
		viewHolder.getSeekBar().setMax(1000);
		viewHolder.getSeekBar().setClickable(false);

		viewHolder.getSeekBar().setSecondaryProgress(1000);
		viewHolder.getSeekBar().resetClimax();
		viewHolder.getSeekBar().setClimaxPointPosPercentage(0f);

		viewHolder.getSongNameView().setMaxWidth((int) resources.getDimension(R.dimen.playing_bar_primary_text_max_width));

		// The listener classes are assigned per view as coded. The view from getPrevButton is also
		// the one setPlayingIcon redraws as play/pause and getPlayButton() returns.
		viewHolder.getPlayButton().setOnClickListener(new PlaybarClickListener(this));
		viewHolder.getPrevButton().setOnClickListener(new PlayButtonClickListener(this));
		viewHolder.getNextButton().setOnClickListener(new PlayingBarClickListener(this));

		viewHolder.getTitleArea().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new PlayBarClickListener(PlayingBarManager.this).onClick(v);
			}
		});

		viewHolder.getSeekBar().setAudioClimaxPointClickListener(seekBarController.getClimaxPointClickListener());
		viewHolder.getSeekBar().setOnSeekBarChangeListener(seekBarController.getSeekBarChangeListener());

		// Tapping the lyric reports onPlayingBarStateChanged(true) and a long press reports false.
		viewHolder.setLyricViewClickListener2(new EventLyricView.LyricClickListener()
		{
			@Override
			public void onLyricClick(View v)
			{
				if (listener != null)
				{
					listener.onPlayingBarStateChanged(true);
				}
			}

			@Override
			public void onLyricLongClick()
			{
				if (listener != null)
				{
					listener.onPlayingBarStateChanged(false);
				}
			}
		});
		viewHolder.setClickListener(new PlayBarClickListener(this));
		// 播放条Menu
		viewHolder.getPlayingBarMenu().setOnOpenListener(new PlayingBarMenu.OnOpenListener()
		{
			@Override
			public void onOpen()
			{
				LyricRefreshManager.getInstance().startRefresh();
			}
		});
		viewHolder.getPlayingBarMenu().setOnOpenedListener(new PlayingBarMenu.OnOpenedListener()
		{
			@Override
			public void onOpened()
			{
				SettingPreferences.getInstance().setFirstPlaybarGuideLrc(false);
				showLyric();
				BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYBAR_MENU_OPEN));
			}
		});
		// onClose stops the refresh when closing begins. onClosed then calls hideLyric to save the
		// closed state and records a trace task.
		viewHolder.getPlayingBarMenu().setOnCloseListener(new PlayingBarMenu.OnCloseListener()
		{
			@Override
			public void onClose()
			{
				LyricRefreshManager.getInstance().stopRefresh();
			}
		});
		viewHolder.getPlayingBarMenu().setOnClosedListener(new PlayingBarMenu.OnClosedListener()
		{
			@Override
			public void onClosed()
			{
				hideLyric();
				BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PLAYBAR_MENU_CLOSE));
			}
		});
	}

	/**
	 * Acts on the view returned by getPlayButton, whatever this method's name suggests.
	 */
	public void setNextEnabled(boolean enable)
	{
		viewHolder.getPlayButton().setEnabled(enable);
	}

	/**
	 * setNextIcon and setPlayEnabled both act on the view returned by getPrevButton, the same view
	 * the play/pause icon logic uses.
	 */
	public void setNextIcon(Drawable drawable)
	{
		viewHolder.getPrevButton().setImageDrawable(drawable);
	}

	public void setPlayEnabled(boolean enabled)
	{
		viewHolder.getPrevButton().setEnabled(enabled);
	}

	public void setProgressEnabled(boolean selected)
	{
		viewHolder.getSeekBar().setEnabled(selected);
	}

	public boolean isProgressEnabled()
	{
		return viewHolder.getSeekBar().isEnabled();
	}

	/**
	 * 唤起歌词显示
	 */
	private void showLyric()
	{
		// Resets before starting so that refreshing begins from a clean state. The saved
		// "PlayingBar.lrc_show" flag is what restoreState falls back to when the bundle has no
		// open state.
		LyricRefreshManager.getInstance().reset();
		LyricRefreshManager.getInstance().startRefresh();
		mLyricController.savePreference("PlayingBar.lrc_show", true);
	}

	/**
	 * 隐藏歌词显示
	 */
	private void hideLyric()
	{
		LyricRefreshManager.getInstance().stopRefresh();
		mLyricController.savePreference("PlayingBar.lrc_show", false);
	}

	/**
	 * 获取专辑图旋转封装类
	 */
	private AvatarRotateController getAlbumArtHelper()
	{
		// Built once. If it is first called before bindBottomTab, it holds a null mini view for
		// good, so bindBottomTab has to come first for the tab bar's art to rotate.
		if (albumArtHelper == null)
		{
			albumArtHelper = new AvatarRotateController(viewHolder.getAvatarView(), viewHolder.getAlbumArtDefault(),
					miniAlbumArt);
		}
		return albumArtHelper;
	}

	/**
	 * 获取播放条宽度封装类
	 */
	private PlayingBarLayoutHelper getSizeHelper()
	{
		if (sizeHelper == null)
		{
			sizeHelper = new PlayingBarLayoutHelper(viewHolder);
		}
		return sizeHelper;
	}

	/**
	 * 获取底部播放条专辑Icon状态封装类
	 */
	public BarState getTagState()
	{
		if (tagState == null)
			tagState = new BarState();
		return tagState;
	}

	/**
	 * 获取底部播放条可见性控制类
	 */
	public BarVisibilityListener getAvatarLoader()
	{
		// Picks TranslationBarController when UiFrameManager is active and not hidden, and
		// AnimatedBarController otherwise. Later changes in UiFrameManager do not replace the
		// choice.
		if (barController == null)
		{
			if (UiFrameManager.getInstance().isActive() && !UiFrameManager.getInstance().isHidden())
				barController = new TranslationBarController(viewHolder.getRootView(), viewHolder.getClickableLayout());
			else
				barController = new AnimatedBarController(viewHolder.getRootView(), viewHolder.getClickableLayout());
		}
		return barController;
	}

	/**
	 * Sets the rotation angle directly; the callers pass 0 to restart the spin from upright
	 * whenever new art is applied.
	 */
	public void setActivityVisible2(float degree)
	{
		getAlbumArtHelper().applyAngle(degree);
	}

	/**
	 * Runs on an EventBus background thread. With the auto-rotate setting off, every event only
	 * calls start(); with an idle helper, every event is ignored.
	 */
	public void onEventBackgroundThread(PlaybarEvent event)
	{
		if (!AudioSettingsPreferences.getInstance().isAutoRotateIcon())
		{
			getAlbumArtHelper().start();
			return;
		}
		if (getAlbumArtHelper().isIdle())
			return;

		// Type 307 stops rotation and raises skipUpdates, and type 308 lowers it. While it is
		// raised, every other type is dropped. For example, after 307 a 304 is ignored until a 308
		// arrives or setDefaultAvatar clears the flag.
		if (event.type == 307)
		{
			getAlbumArtHelper().stop();
			skipUpdates = true;
		}
		else if(event.type == 308){
			skipUpdates=false;
		}
		if (skipUpdates)
		{
			return;
		}
		switch (event.type)
		{
		case 297:
			getAlbumArtHelper().refreshBitmaps();
			break;
		case 304:
			getAlbumArtHelper().pause();
			break;
		case 305:
			getAlbumArtHelper().resume();
			break;
		// Type 308 falls through into the 306 branch only when the queue is non-empty and the
		// state provider exists and is ready; otherwise it stops at the break.
		case 308:
			if (PlaybackServiceUtil.isQueueEmpty() || (this.stateProvider == null || !this.stateProvider.isReady()))
				break;
		case 306:
			// Re-syncs the rotation from the angle each view currently shows, so the spin
			// continues where it stopped instead of jumping.
			getAlbumArtHelper().scheduleRotation(viewHolder.getAvatarView().getRotateAngle());
			if (miniAlbumArt != null)
			{
				getAlbumArtHelper().scheduleMiniRotation(miniAlbumArt.getRotateAngle());
			}
			else
			{
				DebugLog.debug("xyzpb", "PlayingBarBackgroundEvent mMiniAlbumArt == null");
			}
			break;
		}
	}

	public void onEventMainThread(IntHolder holder)
	{
		seekBarController.onEventMainThread(holder);
	}

	/**
	 * Answers lyric queries. Type 297 gets the readiness flag plus the data, type 304 only the
	 * flag, and other types are left untouched. Ready means both the mini lyric view and its data
	 * are non-null.
	 */
	public void onEventMainThread(PlaybarLyricEvent event)
	{
		KGDeskLyricViewMini lyricMini = viewHolder.getLyricMini();
		LyricData data = this.mLyricController.getLyricData2(lyricMini);
		boolean isLyricReady = lyricMini != null && data != null;
		switch (event.type)
		{
		case 297:
			event.setLyricReady(isLyricReady, data);
			break;
		case 304:
			event.setLyricReady(isLyricReady);
		}
	}

	/**
	 * Runs on an EventBus background thread and does nothing until a ToggleFlag has created the
	 * floating bar.
	 */
	public void onEventBackgroundThread(RefreshEvent event)
	{

		if (floatingBar != null)
			floatingBar.refresh();
	}

	/**
	 * 根据开关显示或隐藏分享播放条
	 */
	public void onEventMainThread(ToggleFlag flag)
	{
		// An inactive flag only hides the floating bar; the instance stays attached to barHost and
		// is shown again by the next active flag.
		if (flag.active)
		{
			if (floatingBar == null)
			{
				floatingBar = new SharePlayBar(context, looper);
				barHost.attachSharePlayBar(floatingBar);
			}
			floatingBar.show();
			floatingBar.refresh();
		}
		else
		{
			if (floatingBar != null)
				floatingBar.hide();
		}
	}

	public void refreshPlayingBar()
	{
		// Returns at once when the root view holds no comm_playing_bar view.
		if (viewHolder.getRootView().findViewById(R.id.comm_playing_bar) == null)
			return;

		if (DebugLog.enabled)
		{
			DebugLog.error("listen_part_log", PlaybackServiceUtil.isTryListen()
					+ "---" + Log.getStackTraceString(new RuntimeException("")));
		}
		boolean isListenMusic = PlaybackServiceUtil.isTryListen();
		// The listen panels and climax range are shown only for a trial track with at least one
		// listen part. The same condition is posted as a FeeFlag at the end, whichever branch
		// runs.
		if (isListenMusic && PlaybackServiceUtil.getListenPartCount() > 0)
		{
			int window_min_height = context.getResources()
					.getDimensionPixelOffset(R.dimen.kg_playing_bar_album_background_size);
			int min_height = context.getResources().getDimensionPixelOffset(R.dimen.kg_playing_bar_min_height);
			int space = DisplayUtils.dipToPx(context, 34.0F);
			final int more = window_min_height - min_height;
			int progressColor = SkinEngine.getInstance().getColor(
					"skin_playing_bar_progress",
					R.color.skin_playing_bar_progress);

			viewHolder.getListenPanel().setPanelStatus(true, false);
			bottomTab.getPlayerListenPanel().setPanelStatus(true, false);
			if (isListenMusic)
			{
				long duration = PlaybackServiceUtil.checkDuration(false);
				HashOffset listenOffset = PlaybackServiceUtil.getHashOffset();
				viewHolder.getListenPanel().setPanelStatus(false, HashOffset.isValid(listenOffset));
				viewHolder.getSeekBar().setPromptPaintColor(progressColor);
				bottomTab.getPlayerListenPanel().setPanelStatus(false, HashOffset.isValid(listenOffset));
				// Converts the listen window to fractions of the duration. For example, start
				// 30000, end 60000 and duration 240000 give a range of 0.125 to 0.25. A null
				// offset gives an empty range.
				if (listenOffset != null)
					viewHolder.getSeekBar().setClimaxRange(
							(float) listenOffset.getStart() / (float) duration,
							(float) listenOffset.getEnd() / (float) duration,
							true);
				else
					viewHolder.getSeekBar().setClimaxRange(0f, 0f, true);
			}
			else
			{
				viewHolder.getListenPanel().setPanelStatus(false, false);
				viewHolder.getSeekBar().setClimaxRange(0, 0, true);
				bottomTab.setHeight(0);
				bottomTab.getPlayerListenPanel().setPanelStatus(false, false);
			}
		}
		else
		{
			// Not a trial track, or no parts: both panels are cleared and the climax range is
			// emptied with its last argument false.
			viewHolder.getListenPanel().setPanelStatus(false, false);
			viewHolder.getSeekBar().setClimaxRange(0, 0, false);
			bottomTab.getPlayerListenPanel().setPanelStatus(false, false);
		}
		EventBus.getDefault().post(new FeeFlag(isListenMusic && PlaybackServiceUtil.getListenPartCount() > 0));
	}

	public void refresh()
	{
		refreshPlayingBar();
	}

	/**
	 * Reads the position from seekBarController and, when sync is true, schedules a lyric refresh
	 * at that position. The cost logger marks two checkpoints, 0 after the read and 1 after the
	 * optional seek.
	 */
	public long syncPosition(boolean sync)
	{
		CostLogger logger = new CostLogger("PlayingBar");
		logger.start();

		long currentPosition = seekBarController.getCurrentPosition();
		logger.logPositionCost(0);

		if (sync)
			seekLyric(currentPosition);
		logger.logPositionCost(1);
		return currentPosition;
	}

	/**
	 * @see PlayingBarManager#syncPosition(boolean)
	 */
	public void seekLyric(long position)
	{
		// Because && binds tighter than ||, the refresh is scheduled when the bar is not showing
		// while a non-empty queue is playing, or when a stream is not buffering. isShowing() is
		// always evaluated first, so stateProvider must be non-null.
		if (!stateProvider.isShowing() && !PlaybackServiceUtil.isQueueEmpty() && PlaybackServiceUtil.isPlaying()
				|| PlaybackServiceUtil.isStreaming() && !PlaybackServiceUtil.isBuffering())
			mLyricController.scheduleDelayedRefresh(position);
	}

	/**
	 * 重置进度部件
	 */
	void resetProgress()
	{
		seekBarController.reset();
	}

	public void hideFloatingBar()
	{
		if (floatingBar != null)
			floatingBar.hide();
	}

	/**
	 * 重置播放条
	 */
	public void resetPlayingBar()
	{
		// Zeroes the seek bar, the play-button ring and the tab bar progress, then redraws the
		// icon and drops into the no-song state, which also clears the service's play state.
		viewHolder.getSeekBar().setEnabled(false);
		viewHolder.getSeekBar().setProgress(0);
		viewHolder.getSeekBar().setSecondaryProgress(0);
		viewHolder.getProgressBg().setProgress(0.0F);
		setTabBarProgress(0.0F);
		updatePlayPauseIcon();
		setPlayingIcon2(true);
	}

	/**
	 * 切换到无歌曲状态
	 * 
	 * @param syncLyric
	 *            是否同时通知播放服务
	 */
	public void setPlayingIcon2(boolean syncLyric)
	{
		// Also hides the divider and VIP icon and falls back to the default avatar. The listener
		// hears onPlayingBarHidden, and PlayerResetEvent goes to every bus subscriber.
		mode = MODE_NONE;
		getSizeHelper().applyMode(0);
		viewHolder.getDividerView().setVisibility(View.GONE);
		setTitleAndSlogan(resources.getString(com.qq.e.R.string.app_name),
				resources.getString(R.string.kugou_short_slogan));
		viewHolder.getVipIcon().setVisibility(View.GONE);
		viewHolder.getSeekBar().setProgressColor(context, 0);
		setDefaultAvatar();
		hideBuffering();
		notifyPlaybackStopped(syncLyric);
		EventBus.getDefault().post(new PlayerResetEvent());
	}

	private void notifyPlaybackStopped(boolean sync)
	{
		// Clears the service's play state only when asked to; the listener is told in both cases.
		if (sync)
			PlaybackServiceUtil.clearPlayState();

		PlayingBarListener listener = this.listener;
		if (listener != null)
			listener.onPlayingBarHidden();
	}

	public void showKuqunMode()
	{
		// When the FM service is not connected, it returns before touching mode or any view, so
		// the previous mode stays.
		if (!KGFmPlaybackServiceUtil.isServiceConnected())
			return;
		mode = MODE_KUQUN;
		setMenuVisibility(true);
		// In this mode the menu slides but the bar ignores touches, the seek bar and the view from
		// getPlayButton are hidden, and the view from getNextButton is shown.
		viewHolder.setTouchEnabled(false);

		getSizeHelper().applyMode(3);
		viewHolder.getSeekBar().setVisibility(View.GONE);
		viewHolder.getNextButton().setVisibility(View.VISIBLE);
		viewHolder.getPlayButton().setVisibility(View.GONE);

		boolean sync = UnicomProxyHelper.isSyncLocked();
		viewHolder.getDividerView().setVisibility(sync ? View.VISIBLE : View.GONE);
		String songTitle;
		String slogan;
		// The group name comes from KuqunPrefs while PlaybackFlag is active and from the playback
		// service otherwise. Empty values fall back to resource strings, with the title and the
		// slogan falling back to different strings.
		if (PlaybackFlag.isActive())
		{
			songTitle = KuqunPrefs.getInstance().getName();
			slogan = KuqunPrefs.getInstance().getDisplayName();
		}
		else
		{
			songTitle = PlaybackServiceUtil.getKuqunName();
			slogan = PlaybackServiceUtil.getDisplayName();
		}
		setTitleAndSlogan(
				TextUtils.isEmpty(songTitle) ? resources.getString(R.string.kugou_slogan) : songTitle,
				TextUtils.isEmpty(slogan) ? resources.getString(com.qq.e.R.string.app_name) : slogan);

		refreshPlayerPanel();
	}

	/**
	 * Runs after mode is set to MODE_KUQUN, so setSongName's mode check passes and only the tag's
	 * visible flag decides whether a cover load starts.
	 */
	private void refreshPlayerPanel()
	{
		updatePlayPauseIcon();
		setSongName(PlaybackServiceUtil.getKuqunName());
		queueBar.enableKuqunMode();
		queueBar.stopRefresh();

		PlayingBarListener listener = this.listener;
		if (listener != null)
			listener.onPlayingBarUpdated();
	}

	public void showFmMode(boolean syncLyric)
	{
		// Same service-connected guard as showKuqunMode. FM mode dismisses and locks the menu but
		// keeps touch enabled and hides the seek bar.
		if (!KGFmPlaybackServiceUtil.isServiceConnected())
			return;
		mode = MODE_FM;
		setMenuVisibility(false);
		viewHolder.setTouchEnabled(true);

		getSizeHelper().applyMode(2);
		viewHolder.getSeekBar().setVisibility(View.GONE);
		viewHolder.getPlayButton().setVisibility(View.VISIBLE);
		viewHolder.getNextButton().setVisibility(View.VISIBLE);
		viewHolder.getPlayButton().setImageDrawable(
				SkinEngine.getInstance().getDrawable("skin_kg_playing_bar_next",
						R.drawable.skin_kg_playing_bar_next));

		boolean unicom = UnicomProxyHelper.isSyncLocked();
		viewHolder.getDividerView().setVisibility(unicom ? View.VISIBLE : View.GONE);
		viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());

		final RadioEntry radio = FmModuleHelper.getCurrentRadio();
		// Only a true syncLyric rewrites the title. A radio with no program name shows the fixed
		// fallback label, and a null radio passes nulls, which setTitleAndSlogan turns into the
		// default slogan.
		if (syncLyric)
		{
			if (radio != null)
			{
				String channel = radio.getProgramName();
				if (TextUtils.isEmpty(channel))
					channel = "直播节目";
				setTitleAndSlogan(radio.getName(), channel);
			}
			else
			{
				setTitleAndSlogan(null, null);
			}
		}
		showRadioEntry(radio);
	}

	private void showRadioEntry(final RadioEntry radio)
	{
		// The radio image goes to the background cover, and title scrolling is on only when the FM
		// service is not in FM mode. The tag hash is cleared so that a later group-cover load is
		// not skipped as a repeat.
		if (radio != null)
			updateTitle(radio.getImageUrl(), true, !KGFmPlaybackServiceUtil.isFmMode());
		getTagState().setCurrentHash("");
		queueBar.disableKuqunMode();

		PlayingBarListener listener = this.listener;
		if (listener != null)
			listener.onPlayingBarPaused();
	}

	public void setSongName(String songHash)
	{
		updateSongName(songHash, true);
	}

	public void updateSongName(final String songHash, boolean force)
	{
		// Acts only in MODE_KUQUN with the tag visible. The tag is then hidden before loading, so
		// repeated calls do nothing until updateAvatar or resetAvatarState makes it visible again.
		boolean update = isKuqunMode() && getTagState().isVisible();
		if (!update)
			return;

		String hash;
		// When no group is actually playing, the saved group id replaces the given hash as the
		// cover key.
		if (!PlaybackServiceUtil.isKuqunPlaying() && isKuqunMode())
			hash = String.valueOf(KuqunPrefs.getInstance().getId());
		else
			hash = songHash;

		getTagState().setVisible(false);
		mLyricController.loadAlbumCover(hash, force);
	}

	/**
	 * Set Avatar Or AlbumArt with rotation
	 */
	void updateAvatar(boolean sync, boolean animate, final Drawable drawable)
	{
		// With sync, a drawable in MODE_KUQUN is applied to all three album views and avatar
		// loading is enabled; any other sync case makes the tag visible and disables it, and both
		// then refresh. Without sync, only MODE_KUQUN resets to the default avatar.
		if (sync)
		{
			if (drawable != null && isKuqunMode())
			{
				viewHolder.getAvatarView().setAvatar(drawable, false);
				viewHolder.getAlbumArtDefault().setAvatar(drawable, false);
				viewHolder.getAlbumImage().setImageDrawable(drawable);
				if (animate)
					setActivityVisible2(0.0F);
				AvatarProtocol.getInstance().setEnabled(true);

			}
			else
			{
				getTagState().setVisible(true);
				AvatarProtocol.getInstance().setEnabled(false);
			}
			AvatarProtocol.getInstance().refresh();
		}
		else if (isKuqunMode())
		{
			AvatarProtocol.getInstance().setEnabled(false);
			getTagState().setVisible(true);
			getTagState().setCurrentHash("");
			resetAvatarState();
		}
	}

	private void resetAvatarState()
	{
		getTagState().setVisible(true);
		setDefaultAvatar();
		// A pending change suppresses exactly one refresh: the flag is read, then always cleared.
		if (!getTagState().isPendingChange())
			AvatarProtocol.getInstance().refresh();
		getTagState().setPendingChange(false);
	}

	public void updateTitle(final String title, boolean force, boolean scrollTitle)
	{
		String titleTaged;
		// Despite the parameter name, the value is an image URL. A URL containing the {size} token
		// is rewritten to a sized URL before the background cover loads; null or empty values pass
		// through unchanged.
		if (!TextUtils.isEmpty(title) && title.contains("{size}"))
		{
			titleTaged = DisplayUtils.getSizedImageUrl(context, title, 2, false);
		}
		else
		{
			titleTaged = title;
		}
		mLyricController.loadBackgroundCover(titleTaged, force, scrollTitle);
	}

	void updateAvatarAndNotify(boolean sync, boolean animate, boolean avatar, final Drawable drawable)
	{
		// A sync call with a drawable applies it everywhere. Every other case falls back to the
		// default avatar.
		if (sync && drawable != null)
		{
			viewHolder.getAvatarView().setAvatar(drawable, false);
			viewHolder.getAlbumArtDefault().setAvatar(drawable, false);
			viewHolder.getAlbumImage().setImageDrawable(drawable);
			if (animate)
				setActivityVisible2(0.0F);

			// Posting type 308 reaches onEventBackgroundThread, which clears skipUpdates and, when
			// the queue and provider allow, restarts rotation from the current angles.
			if (avatar)
				EventBus.getDefault().post(new PlaybarEvent(308, null));
			AvatarProtocol.getInstance().refresh();
		}
		else
		{
			setDefaultAvatar();
		}
	}

	public void setDefaultAvatar()
	{
		// An OutOfMemoryError while loading the default art is swallowed. skipUpdates is cleared
		// only when every step before it succeeded.
		try
		{
			viewHolder.getAvatarView().setAvatar(SkinEngine.getInstance().getDrawable(
					"skin_kg_playing_bar_default_avatar",
					R.drawable.skin_kg_playing_bar_default_avatar), true);
			viewHolder.getAlbumArtDefault().setAvatar(SkinEngine.getInstance().getDrawable(
					"skin_kg_playing_bar_default_avatar",
					R.drawable.skin_kg_playing_bar_default_avatar), true);
			viewHolder.getAlbumImage().setImageResource(R.drawable.viper_special_default_bg);
			if (tabPlayBar != null)
			{
				tabPlayBar.setAlbumBitmap(null);
			}
			skipUpdates = false;
		}
		catch (OutOfMemoryError e)
		{
		}
	}

	public void updateAlbumImage(final String path)
	{
		// Decodes the file at a square size from playing_bar_album_size. A null or broken bitmap
		// is only logged and is still applied to every view.
		int width = resources.getDimensionPixelSize(R.dimen.playing_bar_album_size);
		int height = resources.getDimensionPixelSize(R.dimen.playing_bar_album_size);
		Bitmap bitmap = BitmapUtils2.loadBitmap(path, width, height);
		if ((bitmap == null || BitmapUtils2.isBroken(bitmap)) && DebugLog.enabled)
			DebugLog.warn("torahlog errorlog", "\u52A0\u8F7D\u56FE\u7247oom w h " + width + " " + height);

		if (DebugLog.enabled)
		{
			DebugLog.debug("qrs_dev8", "ao #set playbar img: " + path);
		}
		viewHolder.getAvatarView().setAvatar(bitmap, false);
		viewHolder.getAlbumArtDefault().setAvatar(bitmap, false);
		viewHolder.getAlbumImage().setImageBitmap(bitmap);
		if (tabPlayBar != null)
		{
			tabPlayBar.setAlbumBitmap(bitmap);
		}
		else
		{
			DebugLog.debug("xyzpb", "updateAlbumImage mMiniAlbumArt == null");
		}

		// After the new image is set, the rotation is reset to 0 and type 308 is posted so that
		// the background handler restarts the spin.
		setActivityVisible2(0.0F);

		EventBus.getDefault().post(new PlaybarEvent(308, null));
	}

	/**
	 * 切换到歌曲模式
	 * 
	 * @param isSyncLocked
	 *            为 true 时启用进度条
	 */

	public void setSongMode(boolean syncLyric, boolean isSyncLocked)
	{
		// An empty queue or a playing group leaves the mode and views unchanged.
		if (PlaybackServiceUtil.isQueueEmpty() || PlaybackServiceUtil.isKuqunPlaying())
			return;
		mode = MODE_SONG;
		setMenuVisibility(true);
		viewHolder.setTouchEnabled(true);

		getSizeHelper().applyMode(1);
		viewHolder.getPlayButton().setVisibility(View.VISIBLE);
		viewHolder.getPlayButton().setImageDrawable(SkinEngine.getInstance().getDrawable("skin_kg_playing_bar_next", R.drawable.skin_kg_playing_bar_next));
		viewHolder.getNextButton().setVisibility(View.VISIBLE);
		viewHolder.getSeekBar().setVisibility(View.VISIBLE);
		viewHolder.getSeekBar().setThumb(mLyricController.loadDrawable(R.drawable.kg_thumb_playing_bar_seekbar));
		viewHolder.getSeekBar().setProgressColor(context, SkinEngine.getInstance().getColor("skin_playing_bar_progress", R.color.skin_playing_bar_progress));

		// A true isSyncLocked enables the seek bar; false does not disable it, so an earlier
		// enabled state survives.
		if (isSyncLocked)
			viewHolder.getSeekBar().setEnabled(true);

		// The divider check runs on the io scheduler and its result is applied on the main thread.
		// Errors are only printed, which leaves the divider as it was.
		subscription = rx.Observable.just(isSyncLocked).subscribeOn(Schedulers.io())
				.map(new Func1<Boolean, Boolean>()
				{
					@Override
					public Boolean call(Boolean isSyncLocked)
					{
						return (isSyncLocked || PlaybackServiceUtil.isStreaming())
								&& UnicomProxyHelper.isSyncLocked();
					}
				}).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Action1<Boolean>()
				{
					@Override
					public void call(Boolean aBoolean)
					{
						viewHolder.getDividerView().setVisibility(
								aBoolean ? View.VISIBLE : View.GONE);
					}
				}, new Action1<Throwable>()
				{
					@Override
					public void call(Throwable throwable)
					{
						throwable.printStackTrace();
					}
				});

		viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());
		onSongModeEntered(syncLyric);
	}

	private void onSongModeEntered(boolean syncLyric)
	{
		// Without syncLyric the current title is kept, but the fee icon, tag hash, queue bar mode
		// and listener are still updated.
		if (syncLyric)
			setSongTitle(PlaybackServiceUtil.getDisplayName());
		logLyricState("onIntoSongMode");
		updateMusicFeeIcon();

		getTagState().setCurrentHash("");
		queueBar.disableKuqunMode();

		PlayingBarListener listener = this.listener;
		if (listener != null)
			listener.onPlayingBarShown();
	}

	public void setSongTitle(final String title)
	{
		String songName;
		String singer;
		// An empty display name shows the app name and short slogan. Otherwise getDisplayTexts
		// yields [singer, song], so index 1 is the title and index 0 the slogan line.
		if (StringUtils.isEmpty(title))
		{
			songName = resources.getString(com.qq.e.R.string.app_name);
			singer = resources.getString(R.string.kugou_short_slogan);
		}
		else
		{
			String[] texts = mLyricController.getDisplayTexts(title);
			songName = texts[1];
			singer = texts[0];
		}
		setTitleAndSlogan(songName, singer);
		// The bottom tab's name pager follows the song: built once, filled anew for each song and
		// put away with an empty queue.
		hideTabBar();
		resetTabBar();
		showTabBar();
	}

	/**
	 * hideTabBar, showTabBar and resetTabBar map to setupPager, resetPager and refreshPager in
	 * turn, and each is a no-op before bindBottomTab.
	 */
	public void hideTabBar()
	{
		if (bottomTab != null)
			bottomTab.setupPager();
	}

	public void showTabBar()
	{
		if (bottomTab != null)
			bottomTab.resetPager();
	}

	public void resetTabBar()
	{
		if (bottomTab != null)
		{
			bottomTab.refreshPager();
		}
	}

	public void setTitleAndSlogan(final String songName, final String singer)
	{
		viewHolder.getSongNameView().setText(songName);
		viewHolder.getSingerName().setText(singer);
		viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());

		// The combined label is "song-singer" with a null singer treated as empty. When the title
		// is empty, only the singer is used.
		String desc;
		if (TextUtils.isEmpty(songName))
		{
			desc = singer == null ? "" : singer;
		}
		else
		{
			desc = songName.concat("-").concat(singer == null ? "" : singer);
		}
		String defaultSlogan = context.getResources().getString(R.string.kugou_slogan);
		// An empty label, or one that contains the default slogan, shows just the slogan.
		if (TextUtils.isEmpty(desc) || desc.contains(defaultSlogan))
		{
			viewHolder.getDisplayName().setText(defaultSlogan);
		}
		else if (desc.contains("-"))
		{
			// Only exactly two parts are styled. For example, "Song" and "Singer" become "Song -
			// Singer" with the first style over "Song" and the second over " - Singer". "A-B" with
			// "C" splits into three parts and is shown as plain text. A null singer gives "Song-",
			// and since split drops trailing empty strings, that is one part shown plainly.
			String[] split = desc.split("-");
			if (split.length == 2)
			{
				String firstString = split[0];
				String secondString = " - " + split[1];
				desc = firstString + secondString;
				SpannableStringBuilder builder = new SpannableStringBuilder(desc);
				builder.setSpan(new TextAppearanceSpan(context, R.style.tab_play_bar_first_style), 0,
						firstString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				builder.setSpan(new TextAppearanceSpan(context, R.style.tab_play_bar_second_style),
						firstString.length(),
						desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.getDisplayName().setText(builder);
			}
			else
			{
				viewHolder.getDisplayName().setText(desc);
			}
		}
		else
		{
			viewHolder.getDisplayName().setText(desc);
		}
	}

	public void logLyricState(String from)
	{
		mLyricController.setBufferingState(from);
	}

	public void showBuffering()
	{
		// Cancels the model's pending buffering message first, then shows the loading views. The
		// text widths are recomputed because the extra view takes space.
		mLyricController.cancelBufferingMessage();
		if (bottomTab != null)
		{
			if (bottomTab.getPlayBarLoadingView() != null)
			{
				bottomTab.getPlayBarLoadingView().setVisibility(View.VISIBLE);
			}
			if (bottomTab.getPlayBarSongNameView() != null)
			{
				bottomTab.getPlayBarSongNameView().setMaxWidth(bottomTab.getSongNameMaxWidth(true));
			}
		}
		viewHolder.getExtraView().setVisibility(View.VISIBLE);
		viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());
		setPlayStateTracked(true);
	}

	void onBufferingChanged(boolean buffering)
	{
		if (DebugLog.enabled)
			DebugLog.debug("PlayingBar", "refreshBufferingStateOnViewInternal: buffering=" + buffering);

		// Leaving the buffering state also redraws the play/pause icon, since it may have changed
		// while the loading view covered it.
		if (buffering)
		{
			showBuffering();
		}
		else
		{
			hideBuffering();
			updatePlayPauseIcon();
		}
	}

	/**
	 * 隐藏缓冲/加载视图
	 */
	public void hideBuffering()
	{
		if (bottomTab != null)
		{
			if (bottomTab.getPlayBarLoadingView() != null)
			{
				bottomTab.getPlayBarLoadingView().setVisibility(View.GONE);
			}
			if (bottomTab.getPlayBarSongNameView() != null)
			{
				bottomTab.getPlayBarSongNameView().setMaxWidth(bottomTab.getSongNameMaxWidth(false));
			}
		}
		viewHolder.getExtraView().setVisibility(View.GONE);
		viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());
		setPlayStateTracked(false);
	}

	/**
	 * 将缓冲状态同步到后台服务(电台模式除外)和分享播放条
	 * 
	 * @param playing
	 *            bool
	 */
	private void setPlayStateTracked(boolean playing)
	{
		// FM mode skips the service call; the floating bar always follows the flag.
		if (!isFmMode())
			BackgroundServiceUtil.setRepeatMode(playing);
		if (floatingBar != null)
			floatingBar.setLoading(playing);
	}

	public void onPlaybackResume()
	{
		viewHolder.getDividerView().setVisibility(View.GONE);
		// The buffering check runs before showBuffering. The extra call is what sets the service
		// repeat mode in FM mode, where setPlayStateTracked skips it.
		boolean showLoading = PlaybackServiceUtil.isBuffering();
		showBuffering();
		if (showLoading)
			BackgroundServiceUtil.setRepeatMode(true);

	}

	public void showLoadingTips()
	{
		viewHolder.getDividerView().setVisibility(View.GONE);
		// Shows the loading tip as the title with an empty slogan, then the buffering views.
		setTitleAndSlogan(resources.getString(R.string.quick_play_laoding_tips) + " ", "");
		showBuffering();
	}

	public void updatePlayPauseIcon()
	{
		// The flag passed to setPlayingIcon is true when nothing plays: an empty queue, or neither
		// the player nor FM playing or buffering.
		if (PlaybackServiceUtil.isQueueEmpty())
		{
			setPlayingIcon(true);
		}
		else
		{
			boolean isPlaying = PlaybackServiceUtil.isPlaying()
					|| KGFmPlaybackServiceUtil.isKGFmPlaying()
					|| KGFmPlaybackServiceUtil.isKGFmBuffering();
			if (isPlaying)
			{
				setPlayingIcon(false);
			}
			else
			{
				setPlayingIcon(true);
			}
		}
	}

	public void setPlayingIcon(boolean isPlaying)
	{
		int playIcon = R.drawable.viper_bottom_tab_pause_icon;
		try
		{
			if (isPlaying)
			{
				// A true flag normally shows the play image. While a group is loading, it shows
				// the pause image with the button disabled, so it cannot be tapped during the
				// load.
				boolean loading = PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isKuqunLoading();
				viewHolder.getPrevButton().setImageResource(
						loading ? playIcon : R.drawable.viper_bottom_tab_play_icon);
				viewHolder.getPrevButton().setEnabled(!loading);
				tabPlayBar.setPlayingState(isPlaying);
			}
			else
			{
				viewHolder.getPrevButton().setImageResource(R.drawable.viper_bottom_tab_pause_icon);
				viewHolder.getPrevButton().setEnabled(true);
				tabPlayBar.setPlayingState(isPlaying);
			}
			// Any exception, including a null tabPlayBar before bindBottomTab, is caught and
			// logged here, which also skips notifyPlayState.
			notifyPlayState(isPlaying);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			DebugLog.e("torahlog fatal", e);
		}
	}

	private void notifyPlayState(boolean isPlaying)
	{
		// A true flag posts type 304, which pauses the rotation. Otherwise type 306 resumes it,
		// but only with the app in the foreground and the provider ready.
		if (isPlaying)
		{
			EventBus.getDefault().post(new PlaybarEvent(304, null));
		}
		else if (KGSystemUtil.isAppOnForeground() && (stateProvider != null&&stateProvider.isReady()))
		{
			EventBus.getDefault().post(new PlaybarEvent(306, null));
		}
		if (floatingBar != null)
			floatingBar.setPaused(isPlaying);
	}

	public void updateMaxWidth()
	{
		boolean enabled = !PlaybackServiceUtil.isQueueEmpty();
		if (!enabled)
			return;
		// && binds tighter than ||: a stream with a non-negative position, a non-stream with a
		// positive duration, or FM mode counts as playing.
		boolean playBarPlaying = PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getPosition() >= 0
				|| !PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.getDuration() > 0 || isFmMode();
		if (!playBarPlaying)
			return;

		// Width updates are also skipped while the service is loading.
		if (PlaybackServiceUtil.isLoading())
			return;

		viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());
	}

	public void resetSeekBarTheme()
	{
		viewHolder.getSeekBar().setProgressColor(context, 0);
	}

	public void refreshUnicomView()
	{
		setUnicomViewVisible(UnicomProxyHelper.isSyncLocked());
	}

	public void setUnicomViewVisible(boolean visible)
	{
		viewHolder.getDividerView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setExtraVisible(boolean visible)
	{
		if (viewHolder.getExtraView() != null)
			viewHolder.getExtraView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void updateMusicFeeIcon()
	{
		KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
		// With no current wrapper, the VIP icon keeps its previous visibility.
		if (wrapper == null)
			return;
		if (MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(wrapper)))
		{
			viewHolder.getVipIcon().setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.getVipIcon().setVisibility(View.GONE);
		}
	}

	public void refreshSkin()
	{
		// A single skin color drives progress, secondary progress and climax points.
		int playingBarProgress = SkinEngine.getInstance().getColor(
				"skin_playing_bar_progress", R.color.skin_playing_bar_progress);
		viewHolder.getSeekBar().setProgressColor(context, playingBarProgress);
		viewHolder.getSeekBar().setSecondaryColor(playingBarProgress);
		viewHolder.getSeekBar().setClimaxPointColor(playingBarProgress);
		updatePlayPauseIcon();
		viewHolder.applyLyricTheme(PlaybackServiceUtil.getCurrentWrapper() == null);

		// Publishes the right layout's measured height, which is 0 if it has not been measured
		// yet.
		if (viewHolder.getRightLayout() != null)
			PlayingBarSizeUtil.setPlayingBarHeight(viewHolder.getRightLayout().getMeasuredHeight());
		seekBarController.onSkinChanged();
	}

	/**
	 * 设置底部播放条的菜单开关
	 * 
	 * @param enable
	 *            是否开启
	 */
	private void setMenuVisibility(boolean enable)
	{
		// Disabling dismisses any open menu first, so it does not stay open once sliding is
		// locked.
		if (!enable)
		{
			viewHolder.getPlayingBarMenu().dismiss();
		}

		viewHolder.getPlayingBarMenu().setSlidingEnabled(enable);
		viewHolder.getRightLayout().setMyEnable(enable);
	}

	/**
	 * 获取播放条生命周期托管类
	 */
	public PlayingBarLifecycle getLifecycleHelper()
	{
		if (lifecycleHelper == null)
		{
			lifecycleHelper = new PlayingBarLifecycle();
		}
		return lifecycleHelper;
	}

	public View getRootView()
	{
		return viewHolder.getRootView();
	}

	public View getAlbumView()
	{
		return viewHolder.getMoreView();
	}

	public boolean isMenuOpened()
	{
		return viewHolder.getPlayingBarMenu().isMenuOpen();
	}

	public View getPlayButton()
	{
		return viewHolder.getPrevButton();
	}

	public void setSeekSecondaryProgress(int progress)
	{
		viewHolder.getSeekBar().setSecondaryProgress(progress);
	}

	/**
	 * One value, in thousandths with the seek bar's max of 1000, drives the seek bar, the
	 * play-button ring and the tab bar.
	 */
	public void setSeekProgress(int progress)
	{
		viewHolder.getSeekBar().setProgress(progress);
		KGMiniPlayingBarPlayBtnProgressBg progressBg = viewHolder.getProgressBg();
		float value = progress;
		progressBg.setProgress(value);
		setTabBarProgress(value);
	}

	public void setClimaxPercentage(int percentage)
	{
		viewHolder.getSeekBar().setClimaxPointPosPercentage(percentage);
	}

	public int getMode()
	{
		return mode;
	}

	public boolean isFmMode()
	{
		return getMode() == MODE_FM;
	}

	public boolean isKuqunMode()
	{
		return getMode() == MODE_KUQUN;
	}

	public void setDefaultMsg2(String displayName)
	{
		viewHolder.getLyricMini().setDefaultMsg(displayName);
	}

	public void onLyricStop()
	{
		viewHolder.setLyricFailVisible(false);
		LyricManager.getInstance().stop();
	}

	public void setLyricFailVisible(boolean visible)
	{
		viewHolder.setLyricFailVisible(visible);
	}

	public void syncLyricData()
	{
		// Only when the mini view has no lyric: it re-adds the view to LyricManager and broadcasts
		// the sync request 500 ms later through the view's own queue.
		if (!viewHolder.getLyricMini().hasLyric())
		{
			LyricManager.getInstance().addView(viewHolder.getLyricMini());
			viewHolder.getLyricMini().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					BroadcastUtils.send(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
				}
			}, 500);
		}
	}

	public void requestLyricChange2()
	{
		// Asks the service for a lyric change only when the mini view has none; the source extra
		// is passed as given.
		if (!viewHolder.getLyricMini().hasLyric())
		{
			Intent changeLyricIntent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
			changeLyricIntent.putExtra("source_apm_lyric_load", 2);
			BroadcastUtils.send(changeLyricIntent);
		}
	}

	public void onDestroy()
	{
		// onStop stops the local audio watcher before the bus unregisters, then the model,
		// rotation helper, seek controller and the last Rx subscription are released.
		getLifecycleHelper().onStop();
		EventBus.getDefault().unregister(this);
		mLyricController.release();
		if (albumArtHelper != null)
			albumArtHelper.release();
		seekBarController.release();
		if (subscription != null)
			subscription.unsubscribe();
	}

	/**
	 * 播放条生命周期托管类
	 */
	public class PlayingBarLifecycle
	{
		/**
		 * 保存歌词面板的展开状态
		 * 
		 * @param state
		 */
		public void saveState(Bundle state)
		{
			// Saves whether the lyric menu is open under the same key that showLyric and hideLyric
			// write to preferences.
			state.putBoolean("PlayingBar.lrc_show", viewHolder.getPlayingBarMenu().isMenuOpen());
		}

		/**
		 * 恢复歌词面板的展开状态并刷新歌曲信息
		 * 
		 * @param state
		 */
		public void restoreState(Bundle state)
		{
			boolean currentShow = false;
			if (state != null)
			{
				currentShow = state.getBoolean("PlayingBar.lrc_show");
			}
			// A true value in the bundle wins; otherwise the persisted preference decides, with
			// false as its default.
			final boolean shouldShow = !currentShow ? AudioSettingsPreferences.getInstance().getBoolean(
					"PlayingBar.lrc_show", false) : currentShow;
			// A no-argument Handler binds to the calling thread's looper, so restoreState must run
			// on a looper thread; posting runs the menu change after the current pass.
			Handler mHandler = new Handler();

			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (shouldShow)
					{
						viewHolder.getPlayingBarMenu().openMenu(false);
						showLyric();
						LyricRefreshManager.getInstance().applySetting();
					}
					else
					{
						viewHolder.getPlayingBarMenu().setOpened(false);
					}
				}
			});

			// The title and fee icon are refreshed right away, before the posted menu change runs.
			setSongTitle(PlaybackServiceUtil.getDisplayName());
			updateMusicFeeIcon();
		}

		public void onCreateHost() {

		}

		public void onResume()
		{
			// Tells the visibility controller the bar should be visible, and onPause reverses
			// this.
			getAvatarLoader().setRequestedVisible(true);
			final ViewTreeObserver observer = getRootView()
					.getViewTreeObserver();
			// Skips everything after this point, including position sync, when the observer is
			// missing or dead.
			if (observer == null || !observer.isAlive())
				return;
			// Stays registered across layouts until the avatar has a measured width. Widths
			// computed before that would be wrong, so the listener removes itself only after
			// applying them once, from the observer the bar has now (the one taken here dies once
			// the bar is attached to a window, which takes its listeners over).
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					viewHolder.getSongNameView().setIncludeFontPadding(false);
					if (viewHolder.getAvatarView().getMeasuredWidth() > 0)
					{
						viewHolder.getSongNameView().setMaxWidth(getSizeHelper().getAvailableWidth());
						viewHolder.getSingerName().setMaxWidth(getSizeHelper().getRightAvailableWidth());
						ViewTreeObserver current = getRootView().getViewTreeObserver();
						if (current.isAlive())
							current.removeGlobalOnLayoutListener(this);
					}
				}
			});

			// In FM mode, from either the service or this bar, the radio cover is reloaded without
			// forcing and without scrolling the title.
			if (KGFmPlaybackServiceUtil.isFmMode() || isFmMode())
			{
				RadioEntry radio = FmModuleHelper.getCurrentRadio();
				if (radio != null)
					updateTitle(radio.getImageUrl(), false, false);
			}

			// Makes the tag visible first so that updateSongName, which only acts in MODE_KUQUN
			// with a visible tag, can load the cover.
			if (PlaybackServiceUtil.isKuqunPlaying() || PlaybackFlag.isActive() || isKuqunMode())
			{
				getTagState().setVisible(true);
				updateSongName(PlaybackServiceUtil.getKuqunName(), false);
			}
			if (stateProvider != null&&stateProvider.isReady())
				mLyricController.schedulePlaybarEvent(1000L);
			syncPosition(true);
			// Runs the local-audio change notice on TaskExecutor instead of the calling thread.
			TaskExecutor.getInstance().execute(new Runnable()
			{
				public void run()
				{
					LocalAudioWatcher.getInstance().notifyChange();
				}
			});
			resetListenPanel();
		}

		public void onPause()
		{
			getAvatarLoader().setRequestedVisible(false);
		}

		public void onStop()
		{
			LocalAudioWatcher.getInstance().stop();
		}
	}

	@Override
	public void onMainVisibilityChanged(boolean show)
	{
		// Each visibility callback posts ExemptFlags(false, show) and records the visibility that
		// isPanelShowing reads.
		EventBus.getDefault().post(new ExemptFlags(false, show));
		setActivityVisible(show);
	}

	@Override
	public void onPageVisibilityChanged(boolean show)
	{
		EventBus.getDefault().post(new ExemptFlags(false, show));
		setActivityVisible(show);
	}

	@Override
	public void onParentVisibilityChanged(boolean show){
		EventBus.getDefault().post(new ExemptFlags(false,show));
		// Only the parent callback also forwards visibility to the bar controller.
		getAvatarLoader().setParentVisible(show);
		setActivityVisible(show);
	}

	/**
	 * Becoming visible also resets both listen panels, which needs bottomTab to be bound.
	 */
	private void setActivityVisible(boolean show){
		activityVisible = show;
		if(show)resetListenPanel();
	}

	public void resetListenPanel(){
		viewHolder.getListenPanel().reset();
		bottomTab.getPlayerListenPanel().reset();
	}

	@Override
	public boolean isPlayingBarVisible() {
		// Both overrides use the lazily chosen controller, so the first call may create it.
		return getAvatarLoader().isVisible();
	}

	@Override
	public void setPlayingBarTouchBlocked(boolean show) {
		getAvatarLoader().setTouchBlocked(show);
	}
}
