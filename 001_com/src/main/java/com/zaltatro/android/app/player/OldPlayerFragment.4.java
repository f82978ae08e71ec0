package com.zaltatro.android.app.player;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zaltatro.android.app.eq.widget.EqDialog;
import com.zaltatro.android.app.player.domain.func.event.FuncSwitchEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerFuncEvent;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.entity.data.PlayerPageData;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.helper.CoverAnimationUtil;
import com.zaltatro.android.app.player.helper.LyricLoader;
import com.zaltatro.android.app.player.helper.PlayerViewUtil;
import com.zaltatro.android.app.player.helper.ScreenMode;
import com.zaltatro.android.app.player.musicpkg.MusicPkgManager;
import com.zaltatro.android.app.player.status.PlayerModeCallbacks;
import com.zaltatro.android.app.player.status.PlayerState;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerPageView;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.SwitchCardTransformer;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.lyric.utils.LyricLanguageUtil;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.skin.SkinProfile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.common.utils.LoopTimer;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.entity.lang.LyricLanguage;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.netmusic.core.NetMusicManager;
import com.zaltatro.framework.service.event.bus.ServiceEventBus;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.QualitySettings;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.trace.sender.TraceSender;
import com.zaltatro.viper.R;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
		MusicPkgManager.MusicPackageListener,
		ResultCallback<LyricLoader.LyricLoadRequest, Void>, BaseListener,
		NetMusicManager.NetMusicListener
{
	/**
	 * Static, so the value is shared by every instance of this fragment.
	 */
	public static boolean isPlayerShown = false;
	private PlayerPageView currentView = null;
	private boolean isFirstLoad = true;

	private PlayerPercentRelativeLayout lyricContainer;
	private PlayerSwitchCard switchCard;
	private RecAdapter recAdapter;

	private EventLyricView.OnLyricViewClickListener lyricCallback;
	private LyricSelectView lyricSelectView;//语言类型切换控件
	private PlayerPanelHost lyricPanel;

	private LyricFailLayout lyricFailLayout;
	private LyricFailLayout.OnLyricFailActionClickListener lyricFailListener;
	private PlayerPercentRelativeLayout.OnPreTouchEventListener percentLayoutListener;
	private LyricSelectView.OnTypeChangeListener lyricSelectListener;

	public ViewGroup container;

	private PlayerPageView lyricView2 = null;
	private QueueHandler lyricHandler;

	private FragmentHandler mainHandler;

	private SongInfoHandler playerHandler;
	private View.OnClickListener clickListener;
	private ImageButton actionButton;
	private ImageView shareIcon;
	private View.OnClickListener clickListener2;
	private LoopTimer loopTimer;
	private RelativeLayout bottomLayout;
	private View lyricContainer2;
	private KGNewLyricView lyricView;

	public ImageView leftImage;
	public ImageView rightImage;
	public View headerView;
	public PlayerImageLayout albumBackground;
	public View footerView;

	private PlayerController playerController;
	private boolean hasPendingCommand;
	public boolean isActive = false;
	private DoubleClickView doubleClickView;

	private String titleText = null;
	private String subtitleText = null;

	private boolean isDragging = false;

	private Bitmap coverBitmap = null;
	private boolean isCommentOpened = false;

	private boolean isAnimationEnabled = true;

	private AtomicBoolean avatarChanged = new AtomicBoolean(true);
	private float lyricAlpha = 0.0F;
	private rx.l subscription;

	Runnable coverRefreshTask = new Runnable() {
		@Override
		public void run() {
			CoverAnimationUtil.rotate(lyricPanel.getCoverLayout()
					.getPhotoSwitcher()
					.getRoundImageView(), 0L);
		}
	};
	private EqDialog eqDialog;

	private DoubleClickView.OnDoubleClickListener doubleClickListener = new DoubleClickView.OnDoubleClickListener() {
		@Override
		public void onDoubleClick() {

			// A double click acts only in lyricState 3. A single click does nothing.
			if (PlayerState.lyricState == 3) {
				resetPlayerView();
			}
		}

		@Override
		public void onSingleClick() {
		}
	};

	private boolean hasShownLyric = false;
	private boolean hasLyricHeader = false;
	private LyricLanguage lyricType = LyricLanguage.Origin;//当前选择的歌词语言

	private ServiceEventBus.Listener lyricLoadCallback = new ServiceEventBus.Listener() {

	};
	private LyricLoader lyricCache = null;
	private String currentLyricKey = null;

	private class PagerItemListener implements ViewPagerItemLayout.GlobalLayoutListener {
	}

	/**
	 * Both start and stop cancel any queued coverRefreshTask, so a pending rotation reset cannot
	 * run after the animation state has changed.
	 */
	private void stopLyricAnimation() {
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

				// With an empty queue, event 6 is posted instead. The click is traced only when
				// the queue holds songs.
				if (PlaybackServiceUtil.getQueueSize() <= 0) {
					PlayerEventBus.post(new PlayerEvent((short) 6));
				} else {
					BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
							EasyTraceIds.CLICK_PLAYER_ACTION).setSource("播放页"));

				}


			}
		};

		clickListener2 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry manager is created lazily on the first click, bound to this fragment.
				// Later clicks reuse the same instance.
				if (!PlayerEntryManager.isInitialized()) {
					PlayerEntryManager.init(OldPlayerFragment.this);
				}
				PlayerEntryManager.getInstance().show(false);

				BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
						EasyTraceIds.CLICK_BOTTOM_ENTRY).setSn(PlaybackServiceUtil.getDisplayName())
						.setSh(PlaybackServiceUtil.getCurrentHash()));
			}
		};
		lyricSelectListener = new LyricSelectView.OnTypeChangeListener() {
			@Override
			public void onTypeChanged(LyricLanguage newType) {
				// The language is applied first, so loadLyricFlags sees the new choice.
				refreshLyricLanguage();
				loadLyricFlags();
			}

			@Override
			public void onTypesLoaded(List<LyricLanguage> languages) {
			}
		};
		lyricFailListener = new LyricFailLayout.OnLyricFailActionClickListener() {

			@Override
			public void onMakeLyricClick() {
				openLyricMaker("无歌词/歌词制作");
			}

			@Override
			public void onRetryClick() {
				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(), EasyTraceIds.CLICK_LYRIC_RETRY));
				sendLyricRefresh();
			}

			@Override
			public void onSearchClick() {
				searchLyric();

				BackgroundServiceUtil.trace(new EasyTraceTask(
						getContext(), EasyTraceIds.CLICK_LYRIC_SEARCH));
			}
		};
		percentLayoutListener = new PlayerPercentRelativeLayout.SimplePreTouchListener(
				getApplicationContext()) {
			@Override
			public boolean onPreTouch() {
				showShareView(true);
				// showShareView runs on every pre-touch. Whether the touch is consumed depends
				// only on the controller's result.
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
				// After resetPlayerView returns, lastLyricState takes the lyric state as it stands
				// after the reset, not the 3 tested above.
				if (PlayerState.lyricState == 3) {
					resetPlayerView();
					if (PlayerState.lastLyricState != PlayerState.lyricState) {
						PlayerState.lastLyricState = PlayerState.lyricState;
					}
				}
			}

			@Override
			public void onEmptyClick() {
				if (PlayerState.lyricState == 3) {
					resetPlayerView();
					if (PlayerState.lastLyricState != PlayerState.lyricState) {
						PlayerState.lastLyricState = PlayerState.lyricState;
					}
				}
			}
		};
	}


	private void refreshLyricLanguage() {
		LyricLanguage language = LyricLanguageUtil.pickLanguage(lyricPanel.getLyricLanguages(), lyricType);
		applyLyricLanguage2(lyricPanel.getLyricLanguages(), language);

	}

	private void sendLyricRefresh() {
		// Removing the pending message before sending keeps at most one refresh (message 2) queued
		// when retry is clicked repeatedly.
		lyricHandler.removeMessages(2);
		lyricHandler.sendEmptyMessage(2);
	}

	/**
	 * A null result shows nothing. Otherwise isError picks between the success toast and the
	 * network-error toast.
	 */
	private void applyLyricData(PlayerPageData data) {
		if (data != null) {
			if (!data.isError()) {
				ToastUtil.show(getContext(), "提交成功，我们将马上处理");
			} else {
				ToastUtil.show(getContext(), getContext().getResources().getString(
						R.string.network_error));
			}
		}
	}


	private void bindClickListeners() {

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
		// Drops any queued message 70 before the mode switch so it cannot act on the view after
		// the reset.
		mainHandler.removeMessages(70);
		ToastUtil.cancel();
		switchLyricMode(true, true, false);
		recordListenDuration();
	}


	/**
	 * Writes the chosen language back to QualitySettings, mirroring resolveLyricLanguage. With two
	 * languages only one flag is stored, and Translation is checked before Transliteration. Three
	 * languages store the language itself. Any other count stores nothing.
	 */
	private void applyLyricLanguage(List<LyricLanguage> languages, LyricLanguage lyricType) {
		if (DebugLog.isDebug) {
			DebugLog.debug("yqw_lyric", "config handleSetLanguageConfig language: " + lyricType);
		}
		if (languages.size() == 2) {
			if (LyricLanguageUtil.contains(languages, LyricLanguage.Translation)) {
				QualitySettings.getInstance().setShowTranslation(lyricType == LyricLanguage.Translation);
			} else if (LyricLanguageUtil.contains(languages, LyricLanguage.Transliteration)) {
				QualitySettings.getInstance().setShowTransliteration(lyricType == LyricLanguage.Transliteration);
			}
		} else if (languages.size() == 3) {
			QualitySettings.getInstance().setLyricLanguage(lyricType);
		}
	}

	public KGNewLyricView getLyricView2() {
		return lyricView;
	}

	/*
	 * 根据获取到的歌词语言列表，自动选择歌词语言
	 */
	private LyricLanguage resolveLyricLanguage(List<LyricLanguage> languages) {
		// 原文和翻译
		if (languages.size() == 2) {
			// Example: languages [Origin, Translation] with isShowTranslation() false gives
			// Origin, and with it true gives Translation.
			if (LyricLanguageUtil.contains(languages, LyricLanguage.Translation)) {
				return QualitySettings.getInstance().isShowTranslation() ? LyricLanguage.Translation
						: LyricLanguage.Origin;
			} else if (LyricLanguageUtil.contains(languages, LyricLanguage.Transliteration)) {
				return QualitySettings.getInstance().isShowTransliteration() ? LyricLanguage.Transliteration
						: LyricLanguage.Origin;
			}
		} else if (languages.size() == 3) {
			return QualitySettings.getInstance().getLyricLanguage();
		}
		// Reached for empty lists, single-language lists, four or more languages, and two-language
		// lists that hold neither Translation nor Transliteration.
		return LyricLanguage.Origin;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under "LyricState" and read back in onViewStateRestored, which defaults to 2 when
		// the key is absent.
		if (outState != null) {
			outState.putInt("LyricState", PlayerState.lyricState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {

			// Reset the mode, then remember the restored mode and set PlayerState.playerMode to
			// "Normal" before switching. The switch then starts from Normal and re-enters the
			// restored mode.
			if ("KuqunMode".equals(PlayerState.playerMode)) {
				playerController.resetMode();
				String playMode = PlayerState.playerMode;
				PlayerState.playerMode = "Normal";
				playerController.switchMode(playMode);
				PlayerViewUtil.getInstance().addModeListener(new PlayerModeCallbacks.ModeChangeListener() {
					@Override
					public void onModeChanged(@PlayerMode String mode) {
						switch (mode) {
							case "Radio":
							case "KuqunMode":
								PlayerState.setPlayerMode(mode);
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
			PlayerState.lyricState = savedInstanceState
					.getInt("LyricState", 2);
			playerController.setTitle(PlaybackServiceUtil.getDisplayName());
			refreshListenPanel();
		}
	}

	private void setupPlayerPages() {
		// LYRIC_XFULL 状态不保留，回退到 2
		if (QualitySettings.getInstance().getLyricState() == 3) {
			if (DebugLog.isDebug) {
				DebugLog.debug("yqw_player", "LYRIC_XFULL toggle");
			}
			// This rewrite has to happen before PlayerState.lyricState is loaded from the settings
			// further down. Otherwise state 3 would be restored on entry.
			QualitySettings.getInstance().setLyricState(2);
		}
		lyricView2 = new PlayerPageView(getActivity(), 1);

		float textSize = SkinProfile.getInstance().getLyricTextSize(18.0F);
		float selectTextSize = SkinProfile.getInstance().getLyricSelectedTextSize(-1.0F);
		// Index 0 of the result is passed as the first layout size and index 1 as the second.
		final float[] textSizeArr = computeLyricFontSize(textSize,
				selectTextSize);
		applyLyricLayout(textSizeArr[0], textSizeArr[1]);

		albumBackground.setIsRoundImage(false);

		PlayerEventBus.post(
				new FuncSwitchEvent((short) 48, Boolean.valueOf(false)));


		playerController.setTitle(null);
		playerController.setSubtitle(null);
		playerController.setSingerInfo((String) null, (String) null);
		playerController.updatePlayState(false, PlaybackServiceUtil.getPlayState());
		playerController.setEditMode(false);
		playerController.setStatusEnabled(true);
		playerController.initStatusBar();
		PlayerState.lyricState = QualitySettings.getInstance().getLyricState();
		switchLyricMode(false, false, false);
		currentView = new PlayerPageView(getContext(), 1);
		Rect outRect_init = new Rect();
		// The top edge of the window's visible frame is taken as the status bar height passed to
		// the adapter.
		getContext().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect_init);
		int statusBarHeight = outRect_init.top;
		recAdapter = new RecAdapter(this, recListener, statusBarHeight);
		if (lyricPanel != null && lyricPanel.getRightMenu() != null) {
			lyricPanel.getRecListView().setAdapter(recAdapter);
		}
		lyricPanel.getItemLayout().setLyricLanguage(lyricType);
		ScreenMode.PlayerViewMode tempStatus = PlayerState.getViewMode();
		switch (tempStatus) {
			case FullScreen:
				BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
						EasyTraceIds.ENTER_FULL_SCREEN).setSource("播放页"));
				break;
			case None:
				BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
						EasyTraceIds.ENTER_NONE_MODE).setSource("播放页"));
				break;
			case Run:
				// The run-mode controls are only prepared when the current view mode is not
				// KuqunMode.
				if (!"KuqunMode".equals(PlayerViewUtil.getInstance().currentMode)) {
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
		syncLyricData();
		applyLyricColor();
	}

	public void refreshShareGuide() {
		KGSong songInfo = PlaybackServiceUtil.getCurrentSong();
		// The bottom view is shown only when a current song exists and its type is 1. A null song
		// hides it.
		if (PlaybackServiceUtil.hasCurrentSong() && songInfo != null && songInfo.getSongType() == 1) {
			setBottomViewVisible(true);
		} else {
			setBottomViewVisible(false);
		}
	}

	private void applyLyricColor() {
		int lyricColor = SkinProfile.getInstance().getLyricColor();
		if(DebugLog.isDebug) {
			DebugLog.debug("yqw_dev8", "lyric color " + lyricColor);
		}
		applySkinColor(validateLyricSpeed(lyricColor));
	}

	@Override
	public boolean isPageResumed() {
		// Both the view and the host activity must be ready. The cast requires the host to be an
		// AbsFrameworkActivity.
		return isViewReady && ((AbsFrameworkActivity) getActivity()).isActivityResumed();
	}

	private void initSwitchCard() {
		switchCard = ((PlayerSwitchCard) $(R.id.player_new_switchview));
		switchCard.setCurrentItem(1);
		lyricPanel.getItemLayout().setOnGlobalLayoutListener(new PagerItemListener());
		switchCard.setContent(lyricPanel.getContentPager());
		switchCard.setRightMenu(lyricPanel.getRightMenu());
		switchCard.setContentTransformer(new SwitchCardTransformer());
		switchCard.setBlurLayoutAlpha(0.0F);
		PlayerEventBus.post(new PlayerFuncEvent((short) 16, 1.0F));
		switchCard.setOnPageChangeListener(new PlayerSwitchCard.SimpleOnPageChangeListener() {


			@Override
			public void onPageScrolled(PlayerSwitchCard view, int index, float offset, int pixels) {
				super.onPageScrolled(view, index, offset, pixels);

			}

			@Override
			public void onPageSelected(PlayerSwitchCard view, int index) {
				// Only page 0 is handled, and the right menu's visibility decides the state. An
				// open menu disables the controls and hides the top and bottom bars with alpha 0.
				// A closed menu restores them at alpha 1.
				if (index == 0) {
					hideViperTips();
					boolean selected = view.isRightMenuShowing();
					hasPendingCommand = selected;
					OldPlayerFragment.this.playerController.setMenuOpened(selected);
					setIndicatorSelected(selected);

					if (selected) {
						new TraceSender()
								.send(EasyTraceIds.OPEN_RIGHT_MENU, "播放页");
					} else {
						switchCard.setBlurLayoutVisible(false);
						initEmptyB();


						if (!PlayerViewUtil.isViewVisible(lyricSelectView)) {
							refreshDefaultPanel();
						}
					}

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
				// Scroll state 1 triggers sendRefreshMessage(false). The adapter and
				// recommendations refresh on every state change.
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
		lyricPanel.getContentPager().setOnPageChangeListener(pageChangeListener);
		lyricPanel.setOnLyricDataLoadListener(new NewLyricView.OnLyricDataLoadListener() {
			@Override
			public void onLyricDataLoaded(LyricData lyricData) {
				if (lyricData != null) {
					final List languages = lyricData.getLanguages();
					// Posted to the main looper so the view updates below run on the main thread,
					// whatever thread delivers the load callback. The languages list is captured
					// before the post.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							applyLyricLanguage2(languages, resolveLyricLanguage(languages));
							setLyricLanguageList(languages);
							// Flags load only when the selector is available, the right menu is
							// closed, lyricState is 1 and the player fragment is showing.
							if (lyricSelectView.isAvailable() && !switchCard.isRightMenuShowing()
									&& PlayerState.lyricState == 1 && isPlayerFragmentShowing()) {
								loadLyricFlags();
							}
							// The selector view is passed only in lyricState 1. Otherwise null is
							// passed.
							LyricSelectView showView = PlayerState.lyricState == 1 ? lyricSelectView : null;
							updateLyricSelectVisibility(showView);
							refreshLyricHeader();
						}
					});
				} else {
					// With no lyric data, the selector still receives a one-entry list holding
					// only Origin.
					List<LyricLanguage> languages = new ArrayList<LyricLanguage>(1);
					languages.add(LyricLanguage.Origin);
					setLyricLanguageList(languages);
				}
			}
		});
	}

	private void hideShareLyricGuide(boolean anim) {
		View guide = getViewPagerLayout().getShareLyricGuide();
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			guide.setVisibility(View.GONE);
		}
		// With anim true, the guide is also marked as shown in settings and the lyric views are
		// refreshed. With false, it is only hidden.
		if (anim) {
			QualitySettings.getInstance().setShareLyricGuideShown(true);
			updateLyricViews();
		}
	}

	private void updateLyricVisibility() {
		// The guide visibility is changed only in lyricState 1, while the guide has not been
		// marked shown and its view is missing or GONE.
		if (1 == PlayerState.lyricState && !QualitySettings.getInstance().isShareLyricGuideShown()) {
			View guide = getViewPagerLayout().getShareLyricGuide();
			if (!QualitySettings.getInstance().isShareLyricGuideShown()
					&& (guide != null && guide.getVisibility() == View.GONE || guide == null)) {
				lyricPanel.getCoverLayout().setGuideVisibility(0, 8, false);
			}
		}
	}
}
