/*
 * Drives a swipeable radio playback page: a ViewPager over the FM channel list, play, previous and
 * next buttons, a song-identification panel, and collect, download, share and quality controls.
 * Page changes that come from swipes or the previous and next buttons become playPrevious or
 * playNext calls on the FM playback service. Changes pushed by broadcasts, data reloads or the
 * wrap-around jump only move the pager, and selectStateFrom tells the two kinds apart. A
 * BroadcastReceiver applies poll results, data reloads, and favorite or login changes to the
 * views. A worker HandlerThread polls, checks favorites and blurs the skin background to pick a
 * theme colour, then hands its results to a main-thread UiHandler.
 */
package com.zaltatro.fm.play;

import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.palette.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.base.callback.FragmentCallback;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.GlobalConstants;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.event.MoreMenuEvent;
import com.zaltatro.common.module.fm.BaseApplication;
import com.zaltatro.common.module.fm.FmSongHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.skinpro.background.SkinBackground;
import com.zaltatro.common.skinpro.entity.SkinDrawableKey;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DebugUtil;
import com.zaltatro.common.widget.CircleButton;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.event.FanxingEvent;
import com.zaltatro.fm.detail.ChannelDetailPage;
import com.zaltatro.fm.config.FmConstants;
import com.zaltatro.fm.setting.FmSettings;
import com.zaltatro.fm.setting.StreamQuality;
import com.zaltatro.fm.mycenter.CollectManager;
import com.zaltatro.fm.play.adapter.PlayAdater;
import com.zaltatro.fm.play.adapter.PlayItemFragment;
import com.zaltatro.fm.play.adapter.PlayStateController;
import com.zaltatro.fm.play.adapter.PlayStateHelper;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.fm.program.ProgramDialog;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.util.ScreenshotUtil;
import com.zaltatro.fm.views.FmAppGuideDialog;
import com.zaltatro.fm.views.Panel;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.modulefm.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The fragment listens to its own pager, to every button and to the pager root, so all clicks and
 * touches go through one onClick and one onTouch; its FragmentCallback.onCallback does nothing.
 */
public class FmPlayFragment extends AbsFrameworkFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, FragmentCallback {

	public static final String TAG = "FmPlayFragment";
	/**
	 * Adapter over the FM channel list; it is refilled in place on the init broadcast, and
	 * getCurPlayItemFragment asks it for the fragment of the current page.
	 */
	private PlayAdater mPlayAdater;

	private PlayViewPager mViewPager;
	private ViewGroup mViewPagerRoot;

	private CircleButton mImgPlayState;
	/**
	 * Drives the play button and its loading and playing animations; its state callback starts or
	 * cancels the worker's poll loop.
	 */
	private PlayStateController mPlayStateAdapter;

	private final PollDataManager mPollDataManager = PollDataManager.getInstance();

	/**
	 * Shared play-queue state, namely the current radio, its key and the play position; it is read
	 * both on the main thread and on the worker.
	 */
	private final PlayDataManager mPlayDataManager = PlayDataManager.getInstance();
	private AudioManager mAudioManager;
	// 上一个电台，下一个电台
	private CircleButton mIvPrev, mIvNext;
	/**
	 * Set in initUtil from the hosting activity's "play" intent extra; it stays false when the
	 * extra is absent.
	 */
	private boolean mAutoPlay = false;
	/**
	 * Created and registered once in initUtil, then unregistered and nulled in onDestroy; while it
	 * is set, a second initUtil registers nothing.
	 */
	private PlayReceiver mPlayReceiver = null;

	private PlayStateHelper mPlayStateHandle = null;
	/**
	 * Last title shown. It starts empty and setTitleName maps empty names to the default title, so
	 * the first call always writes the TextView.
	 */
	private String mRadioName = "";

	/**
	 * Thread whose looper runs WorkHandler; it is started in onActivityCreated and its looper is
	 * quit in onDestroy.
	 */
	protected HandlerThread mHandlerThread;
	private WorkHandler mWorkHandler;
	private UiHandler mUiHandler;
	
	/**
	 * UI-handler message that moves the pager without animation to msg.arg1; the same value is
	 * carried by the FanxingEvent posted in onActivityCreated.
	 */
	private static final int MSG_VIEWPAGER = 276;
	/**
	 * Value 277; a UI-handler message whose obj is the RadioEntry handed to initCurPlayRadioUI.
	 */
	private static final int MSG_UPDATE_RADIO_DATA = MSG_VIEWPAGER + 1;
	/**
	 * Milliseconds between polls. Worker message 5 is queued with this delay after each matching
	 * poll result and whenever the play state becomes 2.
	 */
	public static final int POLLING_RADIO_INTERVAL = 15000;

	/**
	 * Local-broadcast actions that show or hide both control panes; the receiver acts only when
	 * the main pane has the opposite visibility.
	 */
	public static final String ACTION_SHOW_CONTROLL_PANE = "com.zaltatro.fm.show.cntroll.pane";
	public static final String ACTION_HIDE_CONTROLL_PANE = "com.zaltatro.fm.hide.cntroll.pane";

	/**
	 * Main and extra control panes; the pane broadcasts always show or hide them together.
	 */
	private View mControllPane;
	private View mExtraControllPane;

	/**
	 * Holds the one-shot global layout listener; the field is nulled once the listener unregisters
	 * itself.
	 */
	private ViewTreeObserverRegister mViewTreeObserverRegister;

	/** android ui thread handler */
	private static final int UI_PLAY_CUR = 0x00010001;

	/**
	 * Static, so every instance shares it and it outlives the fragment. Worker message 4 writes it
	 * directly, UI message 4 sets or clears it, invalidateWidget reads it, and onDestroy recycles
	 * it.
	 */
	public static Bitmap mFmPlayMenuDialogBackgroundBitmap;
	private ImageView mSingerImage;
	private View mSongView;
	private Button mPanelHandle;
	private TextView mSongName, mDistinguishTitle;
	private Panel mPanel;
	private ImageButton mSongDownload, mSongFavorite, mSongLyric , mBackImg;
	private LinearLayout mDownloadLayout;
	private ImageView mMoreMenu;
	private TextView mSongDistinguish, mReDistinguishEntry, mFlowBtn;
	private RelativeLayout mSongDistinguishLayout, mDistinguishSongInfo,
			mPlaySongOperate, mReDistinguishLayout;
	private LinearLayout mDistinguishLoading, mReDistinguishLoading;
	/**
	 * isMusicInFavList caches the last favorite lookup for the identified song. isDisSuccess
	 * records that a poll produced an identified song, so that the next unidentified poll closes
	 * the panel after one second.
	 */
	private boolean isMusicInFavList = false, isDisSuccess = false;
	private PlayMenuDialog dialog;
	private ProgramDialog fmPlayPageProgramDialog;
	private View mBackgroundView, mTopView, mBottomView, collectBtn;
	/**
	 * Both colours are computed on the worker from the blurred skin background: themeBgColor tints
	 * the round buttons, and programBgColor, a darker variant, tints the program dialog.
	 */
	private int themeBgColor = 0, programBgColor = 0;
	/**
	 * Two gradient drawables, index 0 for the top shadow and 1 for the bottom; buildShadows
	 * rebuilds them right before each invalidateWidget.
	 */
	private Drawable[] shadowDrawables;
	private ImageView playAnim = null, hasCollectImage,
			noCollectImage , downloadedSpanIcon;
	private final boolean firstOnWindowFocusChanged = true;
	/**
	 * Class names indexed by the saved "radio_fm_class_selected_position" preference; they are
	 * used only to build the download source label.
	 */
	private String[] mChannelClasses  = { "热播榜", "附近", "最近", "收藏", "音乐", "新闻", "娱乐", "情感", "生活",
			"网络", "交通", "财经", "外语", "体育", "方言" };
	private KGTransImageButton mShareImg;
	private TextView mTitleTx;

	private ViewGroup mTitleBarRoot = null;
	/**
	 * Pager position treated as current. onPageSelected compares the new position with it to
	 * choose previous or next, and during a wrap it keeps the old value until the delayed jump
	 * lands.
	 */
	private volatile int mCurPosition = 0;
	private long mLastProgramRadioKey;

	/**
	 * Public no-argument constructor, which the platform needs in order to recreate the fragment.
	 */
	public FmPlayFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = null;

		try {

			// Only NoSuchFieldError is caught here. If inflation itself throws, contentView stays
			// null, and the null checks in onViewCreated and onActivityCreated skip all setup.
			contentView = inflater.inflate(R.layout.fm_fragment_play, container,
					false);
			mBackgroundView = contentView
					.findViewById(R.id.fm_play_pager_background);
			mTopView = contentView.findViewById(R.id.player_mini_title_shadow);
			mBottomView = contentView.findViewById(R.id.player_lyric_mini_shadow);

			// The view starts with the skin's main background; worker messages 2 and 4 later read
			// their source bitmap from this background.
			mBackgroundView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(SkinDrawableKey.MAIN_BACKGROUND));
		} catch (NoSuchFieldError e) {
			e.printStackTrace();
		}
		return contentView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initUtil registers the receiver and reads the auto-play flag, initControl
		// finds the pager and arrows that initUI then wires, and fitStatusBar needs the
		// mTitleBarRoot that initUI sets.
		if (view != null) {
			initUtil();
			initControl(view);
			initUI(view);

			DisplayUtils.fitStatusBar(mTitleBarRoot, getActivity(),
					(int) getResources().getDimension(
							R.dimen.fm_player_title_bar_height), 0, 0, 0, 0);
			// Fills the identification panel at once if the current song is already identified.
			initSongInfo();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {
			// Handler's no-argument constructor binds to the calling thread's looper, so the UI
			// handler is created here on the main thread before the worker exists. Otherwise a
			// worker message reaching getUIHandler first would bind it to the worker looper.
			getUIHandler();

			mHandlerThread = new HandlerThread(
					"activity worker:" + getClass().getSimpleName());
			mHandlerThread.start();
			mWorkHandler = new WorkHandler(mHandlerThread.getLooper(), this);
			// Message 1 makes the worker read the current radio and send it back as
			// MSG_UPDATE_RADIO_DATA, which sets the title and the collect icons.
			mWorkHandler.sendEmptyMessage(1);

			themeBitmapDrawable = this.getResources().getDrawable(R.drawable.bg_player_queue_back);
			EventBus.getDefault().post(new FanxingEvent(MSG_VIEWPAGER));
		}
	}

	@Override
	public void onSlideCallback(boolean isOpen) {
		super.onSlideCallback(isOpen);
		if (isOpen) {
			// An open slide posts event code 275, which is one less than MSG_VIEWPAGER.
			EventBus.getDefault().post(new FanxingEvent(275));
		}
	}

	public View getTitleBar() {
		return mTitleBarRoot;
	}

	public void setTitleName(String name) {
		// A null or empty name becomes a fixed default title; the TextView is written only when
		// the text differs from mRadioName.
		if (TextUtils.isEmpty(name)) {
			name = "直播电台";
		}

		if (!mRadioName.equals(name)) {
			mRadioName = name;
			mTitleTx.setText(mRadioName);
		}

	}

	private void initUtil() {

		mAutoPlay = getActivity().getIntent().getBooleanExtra("play", false);
		// Guards against registering twice. The filter covers poll data, play-data refresh and
		// init, stream quality changes, pane show and hide, favorite and singer-image updates,
		// collect changes, cloud deletion, and login and logout.
		if (mPlayReceiver == null) {
			mPlayReceiver = new PlayReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.kugou.fm.poll.newdatas");// 电台信息
			filter.addAction("android.kugou.fm.playdata.complete.refresh");// 播放控制
			filter.addAction("android.kugou.fm.quality.stream.change");
			filter.addAction("android.kugou.fm.playdata.complete.init");
			filter.addAction(ACTION_SHOW_CONTROLL_PANE);
			filter.addAction(ACTION_HIDE_CONTROLL_PANE);
			filter.addAction("android.kugou.fm.msg.update.fav.btn");
			filter.addAction("android.kugou.fm.msg.update.favd.btn");
			filter.addAction("android.kugou.fm.msg.update.singer.img");
			filter.addAction("com.zaltatro.viper.update_fav_btn_state");
			filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
			filter.addAction("KG_ACTION_COLLECT_DATA");
			filter.addAction("com.zaltatro.viper.user_login_success");
			filter.addAction("com.zaltatro.viper.user_logout");
			BroadcastUtils.registerLocal(mPlayReceiver, filter);
		}
	}

	private void initControl(View view) {
		mViewPager = (PlayViewPager) view.findViewById(R.id.fm_view_pager);
		mViewPagerRoot = (ViewGroup) view.findViewById(R.id.fm_play_pager_root);
		mImgPlayState = (CircleButton) view.findViewById(R.id.fm_play_img_id);
		mIvPrev = (CircleButton) view.findViewById(R.id.fm_play_prev);
		mIvNext = (CircleButton) view.findViewById(R.id.fm_play_next);

	}

	private void initUI(View view) {
		mPlayAdater = new PlayAdater(getChildFragmentManager(),this);
		mPlayAdater.setData(KGFmPlaybackServiceUtil.getKGFmChannelList());
		// The count, which includes the wrap edge pages, is read right after setData; both
		// mCurPosition and the pager start at PlayDataManager's play position.
		mCount = mPlayAdater.getCount();
		mCurPosition = PlayDataManager.getInstance().getPlayPosition();
		mViewPager.setAdapter(mPlayAdater);
		// Keeps two pages alive on each side of the current one, so neighbouring pages are already
		// built when the user swipes.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.fm_page_margin));
		mViewPager.setCurrentItem(mPlayDataManager.getPlayPosition(), false);
		mViewPager.setCanScroll(true);
		mViewPager.setOnPageChangeListener(this);
		// Touches on the pager root go to onTouch, which forwards them to the pager, so a swipe
		// anywhere in the root area moves pages.
		mViewPagerRoot.setOnTouchListener(this);
		mImgPlayState.setOnClickListener(this);
		mBackImg = (ImageButton) view.findViewById(R.id.fm_play_title_back_image);
		if (mBackImg != null) {
			mBackImg.setOnClickListener(this);
		}
		playAnim = (ImageView) view.findViewById(R.id.fm_playing_anim);

		mPlayStateAdapter = new PlayStateController(mImgPlayState,
				getActivity(), R.drawable.player_pause,
				R.drawable.player_play, 0, 0, (ImageView) view
						.findViewById(R.id.fm_loading),
				R.anim.fm_play_page_loading_rotate, playAnim,

				new PlayStateListener() {

					@Override
					public void onStateChanged(int state) {
						// State 2 (re)schedules worker message 5, which polls after
						// POLLING_RADIO_INTERVAL; any other state cancels the queued poll.
						// Removing first keeps at most one poll queued.
						if (state == 2) {
							mWorkHandler.removeMessages(5);
							mWorkHandler.sendEmptyMessageDelayed(5,
									POLLING_RADIO_INTERVAL);
						} else {
							mWorkHandler.removeMessages(5);
						}
					}
				});
		mPlayStateHandle = new PlayStateHelper(getActivity(), (ViewGroup) view.findViewById(R.id.fm_common_title_bar));

		if (mAutoPlay) {// 自动播放
			Log.i("playfragment", "set auto play");

		}
		// With a count of 3, the wrap logic sends both edge pages back to page 1, which leaves one
		// real page, so swiping and both arrows are turned off. The init broadcast applies the
		// same check again after a reload.
		if (mCount == 3) {
			mViewPager.setCanScroll(false);
			mIvPrev.setVisibility(View.INVISIBLE);
			mIvNext.setVisibility(View.INVISIBLE);
		}

		mIvPrev.setOnClickListener(this);
		mIvNext.setOnClickListener(this);

		mTitleBarRoot = (ViewGroup) view.findViewById(R.id.fm_common_title_bar);
		mTitleTx = (TextView) mTitleBarRoot.findViewById(R.id.fm_common_title_txt);
		mPanel = (Panel) view.findViewById(R.id.fm_distinguishSong);
		mPanelHandle = (Button) view.findViewById(R.id.fm_panelHandle);
		mDistinguishTitle = (TextView) view
				.findViewById(R.id.fm_play_song_distinguish);
		mSongName = (TextView) view.findViewById(R.id.fm_play_song_name);
		mSongView = view.findViewById(R.id.fm_panelContent);
		mSongDownload = (ImageButton) view.findViewById(R.id.fm_download);
		downloadedSpanIcon=(ImageView)view.findViewById(R.id.player_list_download_span);
		
		mSongFavorite = (ImageButton) view.findViewById(R.id.fm_favorite);
		mSongLyric = (ImageButton) view.findViewById(R.id.fm_lyric);
		mSongDistinguish = (TextView) view
				.findViewById(R.id.fm_re_distinguish);
		mSongDistinguishLayout = (RelativeLayout) view
				.findViewById(R.id.fm_re_distinguish_child_layout);
		mReDistinguishEntry = (TextView) view
				.findViewById(R.id.fm_re_distinguish_entry);
		mDistinguishSongInfo = (RelativeLayout) view
				.findViewById(R.id.fm_distinguish_song_info);
		mPlaySongOperate = (RelativeLayout) view
				.findViewById(R.id.fm_play_song_operate);
		mReDistinguishLayout = (RelativeLayout) view
				.findViewById(R.id.fm_re_distinguish_layout);
		mSingerImage = (ImageView) view.findViewById(R.id.fm_play_song_singer);
		mDistinguishLoading = (LinearLayout) view
				.findViewById(R.id.fm_distinguish_loading);
		mReDistinguishLoading = (LinearLayout) view
				.findViewById(R.id.fm_re_distinguish_loading);
		mMoreMenu = (ImageView) view.findViewById(R.id.fm_play_more);
		mDownloadLayout = (LinearLayout) view
				.findViewById(R.id.fm_download_layout);

		mSongView.setOnClickListener(this);
		mSongView.setClickable(true);
		mMoreMenu.setOnClickListener(this);
		// Starts closed; it opens later from the layout listener or from refreshSuccessSongView
		// once a song is identified.
		mPanel.setOpen(false, true);

		mSongDownload.setOnClickListener(this);
		mSongFavorite.setOnClickListener(this);
		mSongLyric.setOnClickListener(this);
		mDownloadLayout.setOnClickListener(this);
		mSongDistinguish.setOnClickListener(this);
		mSongDistinguishLayout.setOnClickListener(this);
		mReDistinguishEntry.setOnClickListener(this);
		mDistinguishSongInfo.setOnClickListener(this);

		addIgnoredView(mPanel);
		
		// Arms the one-time automatic panel opening. refreshSuccessSongView clears it after
		// scheduling an open, and onPageSelected arms it again.
		BaseApplication.getInstance().putValue(FmConstants.KEY_AUTO_OPEN_PANEL, true);

		mShareImg = (KGTransImageButton) view
				.findViewById(R.id.fm_play_page_share_btn);

		collectBtn = view.findViewById(R.id.fm_play_collect);
		collectBtn.setOnClickListener(this);
		hasCollectImage = (ImageView) view
				.findViewById(R.id.fm_play_has_collect_icon);
		noCollectImage = (ImageView) view
				.findViewById(R.id.fm_play_no_collect_icon);

		mControllPane = view.findViewById(R.id.fm_play_controll_pane);
		mExtraControllPane = view
				.findViewById(R.id.fm_play_extra_controll_pane);
		mPanel.setBIStatisticListener(new Panel.StatisticListener() {

			@Override
			public void onStatistic(boolean b) {

			}
		});
		mFlowBtn = (TextView) view
				.findViewById(R.id.fm_play_page_custom_title_bar_title);

		mFlowBtn.setOnClickListener(this);
		setFlowTitle();
		mViewTreeObserverRegister = new ViewTreeObserverRegister();
		// One-shot listener. Once the background has a nonzero size it asks the worker (message 4)
		// for theme colours and opens the panel if the current song is already identified. It then
		// unregisters itself, so later layouts do nothing.
		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if (mBackgroundView.getHeight() > 0
						&& mBackgroundView.getWidth() > 0) {
					if (mWorkHandler != null) {
						mWorkHandler.sendEmptyMessage(4);
					}
					RadioEntry radio = mPlayDataManager.getCurrentRadio();
					if (radio != null) {
						KGSong songier = radio.getCurrentSong();
						if (songier != null
								&& !TextUtils.isEmpty(songier.getDistinguishTitle())
								) {
							// 已识别
							mPanel.setOpen(true, false);

						}
					}
					if (mViewTreeObserverRegister != null) {
						mViewTreeObserverRegister.unregister();
						mViewTreeObserverRegister = null;
					}

				}
			}
		};
		mViewTreeObserverRegister.register(mBackgroundView,
				onGlobalLayoutListener);
		
		mBottomMenuPlayBackBtn = (PlayerImageButton) view.findViewById(R.id.fm_play_bottom_menu_play_back_btn);
		mBottomMenuDownloadBtn = (PlayerImageButton) view.findViewById(R.id.fm_play_bottom_menu_download_btn);
		mBottomMenuShareBtn = (PlayerImageButton) view.findViewById(R.id.fm_play_bottom_menu_share_btn);
		
		mBottomMenuPlayBackBtn.setOnClickListener(this);
		mBottomMenuDownloadBtn.setOnClickListener(this);
		mBottomMenuShareBtn.setOnClickListener(this);

	}
	private PlayerImageButton mBottomMenuPlayBackBtn;
	private PlayerImageButton mBottomMenuDownloadBtn;
	private PlayerImageButton mBottomMenuShareBtn;
	
	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		// SDK levels above 16 use setBackground and older ones use setBackgroundDrawable; either
		// way the worker then recomputes the theme colours from the new skin.
		if(Build.VERSION.SDK_INT > 16) {
			mBackgroundView.setBackground(SkinManager.getInstance().getDrawable(SkinDrawableKey.MAIN_BACKGROUND));
		} else {
			mBackgroundView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(SkinDrawableKey.MAIN_BACKGROUND));
		}
		mWorkHandler.sendEmptyMessage(4);
	}

	/**
	 * Sets the title and shows exactly one of the two collect icons for the radio's key; a null
	 * radio changes nothing.
	 */
	private void initCurPlayRadioUI(RadioEntry radio) {

		if (radio != null) {
			setTitleName(radio.getName());
			if (CollectManager.getInstance().isCollect(radio.getKey())) {
				hasCollectImage.setVisibility(View.VISIBLE);
				noCollectImage.setVisibility(View.INVISIBLE);
			} else {
				hasCollectImage.setVisibility(View.INVISIBLE);
				noCollectImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private Drawable themeBitmapDrawable;
	/**
	 * The fee badge appears only when the current song has a hash and MusicFeesUtil reports it as
	 * not free; with no radio, no song or an empty hash it stays hidden.
	 */
	private void updateDoloadStatus() {
		boolean isAvailable=true;
		if(mPlayDataManager.getCurrentRadio()!=null){
			KGSong songier= mPlayDataManager.getCurrentRadio().getCurrentSong();
			if(songier!=null&&!TextUtils.isEmpty(songier.getHash())){
				isAvailable= MusicFeesUtil.isFree(songier.getHash(), songier.getPrivilege(), songier.getPayType());
			}
		}
		
		if(isAvailable){
			downloadedSpanIcon.setVisibility(View.GONE);
			downloadedSpanIcon.setVisibility(View.GONE);
		}else{
		   downloadedSpanIcon.setImageResource(R.drawable.ic_span_player_queue_downloaded_fee);
		   downloadedSpanIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Lazily creates the UI handler and, in debug builds, prints the call stack of the creating
	 * caller.
	 */
	private Handler getUIHandler() {
		if (mUiHandler == null) {
			if(DebugLog.isDebug){
				DebugUtil.printCallStack();
			}
			mUiHandler = new UiHandler(this);
		}
		return mUiHandler;
	}

	/** 播放节目位置 */
	private void setCurrentItemForMViewPager(int position, Boolean smoothScroll) {
		mViewPager.setCurrentItem(position, smoothScroll);

	}

	private Boolean isSmoothScrollerForMViewPager() {
		return mViewPager.isSmoothScrolling();
	}

	private void setLoadingForMPlayStateAdapter() {
		mPlayStateAdapter.setLoading();
	}

	/**
	 * Puts the controller into the stopped state.
	 */
	private void setPlayForMPlayStateAdapter() {
		mPlayStateAdapter.setStopped();
	}

	private void toggleForMPlayStateAdapter() {
		mPlayStateAdapter.toggle(getActivity());
	}

	private int getmCurPosition() {
		return mCurPosition;
	}

	/**
	 * Main-thread handler that holds the fragment through a weak reference, so queued messages do
	 * not keep it alive; it drops every message once the fragment is gone or no longer alive.
	 */
	static class UiHandler extends Handler {
		private final WeakReference<FmPlayFragment> fragmentRef;

		public UiHandler(FmPlayFragment fragment) {
			this.fragmentRef = new WeakReference<FmPlayFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FmPlayFragment fragment = this.fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_RADIO_DATA:
				fragment.initCurPlayRadioUI((RadioEntry)msg.obj);
				break;
				
			case MSG_VIEWPAGER:
				// Marks the selection as a wrap jump, so onPageSelected only records the target
				// and does not call playPrevious or playNext a second time.
				fragment.setSelectFrom(FROM_HEAD_AND_BOTTOM);
				fragment.setCurrentItemForMViewPager(msg.arg1,false);
				break;
				
			// Here message 3 carries a singer bitmap; setBitmap(Bitmap) recycles it, so the sender
			// must not use it again.
			case 3:
				Bitmap singerBitmap = (Bitmap)msg.obj;
				fragment.setBitmap(singerBitmap);
				break;
			// UI message 5, unlike worker message 5, which polls, sets the song favorite icon from
			// arg1: 1 means favorited and any other value means not.
			case 5:
				int from = msg.arg1;
				if (from == 1) {
					fragment.updateFavoriteButton(true);
				} else {
					fragment.updateFavoriteButton(false);
				}
				break;
			// arg1 0 shows loading on the panel's identify button; any other value shows it on the
			// re-identify entry.
			case 1:
				int state = msg.arg1;
				fragment.changeDistinguishButton(state);
				break;
			// A usable blurred bitmap is stored in the shared static field and handed to both menu
			// dialogs, the current page's and this fragment's; a null or recycled bitmap clears
			// the field.
			case 4:
				Bitmap blurBitmap = (Bitmap) msg.obj;
				if (blurBitmap != null && (!blurBitmap.isRecycled())) {
					mFmPlayMenuDialogBackgroundBitmap = blurBitmap;
					PlayMenuDialog dialog = fragment
							.getCurPlayItemFragment().getDialog();
					if (dialog != null) {
						dialog.setBlurredBackground(blurBitmap);
					}
					if (fragment.dialog != null) {
						fragment.dialog.setBlurredBackground(blurBitmap);
					}
				} else {
					mFmPlayMenuDialogBackgroundBitmap = null;
				}
				break;
			case UI_PLAY_CUR:
				if (fragment.isSmoothScrollerForMViewPager()) {
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Top shadow fades from black at alpha 0x66 to transparent over topPercent of the screen
	 * height, and the bottom shadow runs the other way. For example, a 1920 px screen with a
	 * fraction of 0.1 gives a 192 px gradient.
	 */
	void buildShadows() {

		int shadowColor = Color.parseColor("#66000000");

		float topPercent = getResources().getFraction(
				R.fraction.fm_player_nor_title_title_shadow_h, 1, 1);
		float bottomPercent = getResources().getFraction(
				R.fraction.fm_player_nor_mini_shadow_h, 1, 1);
		int height = (DisplayUtils.getScreenSize(getActivity()))[1];
		LinearGradient topGradient = new LinearGradient(0f, 0f, 0f,
				(int) (topPercent * height), new int[] { shadowColor, 0 }, new float[] {
						0.0F, 1f }, Shader.TileMode.MIRROR);
		ShapeDrawable topDrawable = new ShapeDrawable(new RectShape());
		topDrawable.getPaint().setShader(topGradient);
		LinearGradient bottomGradient = new LinearGradient(0f, 0f, 0f,
				(int) (height * bottomPercent), new int[] { 0, shadowColor },
				new float[] { 0.0f, 1f }, Shader.TileMode.MIRROR);
		ShapeDrawable bottomDrawable = new ShapeDrawable(new RectShape());
		bottomDrawable.getPaint().setShader(bottomGradient);
		shadowDrawables = new Drawable[2];
		shadowDrawables[0] = topDrawable;
		shadowDrawables[1] = bottomDrawable;

	}

	/** 用主题色刷新按钮和阴影 */
	private void invalidateWidget() {
		// Called from the worker, so the view changes are posted to the UI thread; shadowDrawables
		// must already be built. The program dialog is restyled only while it is showing.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mImgPlayState.setColor(themeBgColor);
				mIvPrev.setColor(themeBgColor);
				mIvNext.setColor(themeBgColor);
				mTopView.setBackgroundDrawable(shadowDrawables[0]);
				mBottomView.setBackgroundDrawable(shadowDrawables[1]);
				if (fmPlayPageProgramDialog != null
						&& fmPlayPageProgramDialog.isShowing()) {
					fmPlayPageProgramDialog.setBgColor(programBgColor);
					fmPlayPageProgramDialog.setBackgroundBitmap(mFmPlayMenuDialogBackgroundBitmap);
				}
				if (DebugLog.isDebug) {
					DebugLog.debug("dev log FM播放页按钮颜色" + themeBgColor);
				}
			}
		});
	}

	/**
	 * Dispatches on the action string; each branch refreshes only the views that its action
	 * affects.
	 */
	private class PlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DebugLog.isDebug) {
				DebugLog.debug("dev log fm播放页接收到广播" + action);
			}

			// The "pollData" extra replaces the current page's radio entry, and when it is absent
			// the page's own entry is used. Nothing below runs unless the entry's key equals the
			// current radio key.
			if ("android.kugou.fm.poll.newdatas".equals(action)) {
				if (getCurPlayItemFragment() != null) {
					RadioEntry radio = (RadioEntry) intent
							.getExtras().get("pollData");
					if (radio == null) {
						radio = getCurPlayItemFragment().getRadioEntry();
					} else {
						getCurPlayItemFragment().setRadioEntry(radio);
					}
					if (radio != null) {
						// An entry without a program is read again as a parcelable extra under the
						// same key.
						if (TextUtils.isEmpty(radio.getProgram())) {
							radio = (RadioEntry) intent
									.getParcelableExtra("pollData");
						}
						if (mPlayDataManager != null && radio != null
								&& radio.getKey() == mPlayDataManager
										.getCurrentRadioKey()) {
							if (getCurPlayItemFragment() != null) {

								PlayItemFragment playFragment = getCurPlayItemFragment();
								if (playFragment != null) {
									playFragment.setProgram(radio.getProgram());
									playFragment.setAnchor(radio.getAnchor(),
											radio.getProgram());

								}

							}
							// An identified song fills the panel. Otherwise the re-identify layout
							// is shown: a pending user request toasts a failure, or else a
							// preceding success closes the panel after one second.
							if (mPlayDataManager.getCurrentRadio() != null) {
								setTitleName(radio.getName());
								KGSong song = mPlayDataManager
										.getCurrentRadio().getCurrentSong();
								if (song != null
										&& !TextUtils.isEmpty(song
												.getDistinguishTitle())
										) {
									refreshSuccessSongView(song);

								} else {
									mReDistinguishEntry
											.setText(R.string.fm_re_distinguish);
									mReDistinguishEntry
											.setGravity(Gravity.CENTER);
									mReDistinguishLoading
											.setVisibility(View.GONE);
									mDistinguishSongInfo
											.setVisibility(View.GONE);
									mPlaySongOperate
											.setVisibility(View.GONE);
									mReDistinguishLayout
											.setVisibility(View.VISIBLE);
									if (isDistinguish) {
										Toast.makeText(
												getActivity(),
												R.string.fm_distinguish_fail,
												Toast.LENGTH_SHORT)
												.show();
										isDistinguish = false;
									} else if (isDisSuccess) {

										getUIHandler()
												.removeCallbacks(
														panelCloseRunnable);
										getUIHandler()
												.postDelayed(
														panelCloseRunnable,
														1 * 1000);
									}
									// Cleared here, so only the first unidentified poll after a
									// success schedules the close.
									isDisSuccess = false;
								}
								// Each matching poll result queues the next poll 15 seconds later,
								// which keeps the polling cycle running; a play state other than 2
								// cancels the queued poll.
								if (mWorkHandler != null) {
									mWorkHandler
											.removeMessages(5);
									mWorkHandler
											.sendEmptyMessageDelayed(
													5,
													POLLING_RADIO_INTERVAL);
								}
							}
						}
					}
				}
			} else if ("android.kugou.fm.playdata.complete.refresh"
					.equals(action)) {
				Log.i("playfragment", "come braodcast refresh");

				// Only fm_from 0 or 2 moves the pager, and a missing extra gives -1, which is
				// ignored. FROM_NOTIFICATION_BTN keeps onPageSelected from asking the service to
				// skip again.
				int from = intent.getIntExtra("fm_from", -1);
				if (from != 1 && (from == 0 || from == 2)) {
					selectStateFrom = FROM_NOTIFICATION_BTN;
					mViewPager.setCurrentItem(
							KGFmPlaybackServiceUtil.getKGFmPlayPosition(), true);
				}

			} else if ("android.kugou.fm.quality.stream.change"
					.equals(action)) {
				// The queue is handed to the service again under the new quality, and the quality
				// label is refreshed.
				changeSongBit();
				setFlowTitle();
			} else if ("android.kugou.fm.playdata.complete.init".equals(action)) {
				// The adapter is refilled, and FROM_NEW_DATA_SOURCE makes the resulting selection
				// only record its position; arrows and swiping then follow the new count. Any
				// exception here is swallowed.
				try {
					mPlayAdater.clear();
					mPlayAdater.setData(KGFmPlaybackServiceUtil
							.getKGFmChannelList());
					mPlayAdater.notifyDataSetChanged();
					selectStateFrom = FROM_NEW_DATA_SOURCE;
					mCount = mPlayAdater.getCount();
					mViewPager.setCurrentItem(
							KGFmPlaybackServiceUtil.getKGFmPlayPosition(), true);

					if (mCount != 3) {
						mViewPager.setCanScroll(true);

						mIvPrev.setVisibility(View.VISIBLE);
						mIvNext.setVisibility(View.VISIBLE);
					} else {
						mViewPager.setCanScroll(false);
						mIvPrev.setVisibility(View.INVISIBLE);
						mIvNext.setVisibility(View.INVISIBLE);

					}
				} catch (Exception e) {
				}
			} else if (ACTION_SHOW_CONTROLL_PANE.equals(action)) {
				// GONE and VISIBLE are checked explicitly, so neither action touches an INVISIBLE
				// pane.
				if (mControllPane.getVisibility() == View.GONE) {
					showControllPane();
				}
			} else if (ACTION_HIDE_CONTROLL_PANE.equals(action)) {
				if (mControllPane.getVisibility() == View.VISIBLE) {
					hideControllPane();
				}

			} else if ("android.kugou.fm.msg.update.fav.btn".equals(action)) {
				updateFavoriteButton(true);
			} else if ("android.kugou.fm.msg.update.favd.btn".equals(action)) {
				updateFavoriteButton(false);
			} else if ("android.kugou.fm.msg.update.singer.img".equals(action)) {
				if (mPlayDataManager.getCurrentRadio() != null) {
					KGSong songier= mPlayDataManager
							.getCurrentRadio().getCurrentSong();
					setBitmap(songier);
				}
			} else if ("com.zaltatro.viper.update_fav_btn_state".equals(action)) {
				if(getCurPlayItemFragment().getRadioEntry() != null
						&& hasCollectImage != null && noCollectImage != null){
					if (CollectManager.getInstance().isCollect(
							getCurPlayItemFragment().getRadioEntry().getKey())) {
						hasCollectImage.setVisibility(View.VISIBLE);
						noCollectImage.setVisibility(View.INVISIBLE);
					} else {
						hasCollectImage.setVisibility(View.INVISIBLE);
						noCollectImage.setVisibility(View.VISIBLE);
					}
				}
				if (mWorkHandler != null) {
					mWorkHandler.removeMessages(3);
					mWorkHandler.sendEmptyMessage(3);
				}
			} else if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
				// Only the worker favorite re-check runs; removing first keeps a single check
				// queued.
				mWorkHandler.removeMessages(3);
				mWorkHandler.sendEmptyMessage(3);
			} else if ("KG_ACTION_COLLECT_DATA"
					.equals(action)) {
				if(getCurPlayItemFragment().getRadioEntry() != null
						&& hasCollectImage != null && noCollectImage != null){
					if (CollectManager.getInstance().isCollect(
							getCurPlayItemFragment().getRadioEntry().getKey())) {
						hasCollectImage.setVisibility(View.VISIBLE);
						noCollectImage.setVisibility(View.INVISIBLE);
					} else {
						hasCollectImage.setVisibility(View.INVISIBLE);
						noCollectImage.setVisibility(View.VISIBLE);
					}
				}
			} else if("com.zaltatro.viper.user_logout".equals(action)
					|| "com.zaltatro.viper.user_login_success".equals(action)){
				// On login or logout the fee badge is recomputed.
				updateDoloadStatus();
			} 
		}
	}

	/**
	 * Sources of a page selection for onPageSelected. 4 and 5 only record the position; 1 skips
	 * the service call but keeps the wrap check; 2, 3 and the initial 0 do both.
	 */
	private static final int FROM_NOTIFICATION_BTN = 1;
	private static final int FROM_PREV_AND_NEXT_BTN = 2;
	private static final int FROM_TOUCH_SLIDE = 3;
	private static final int FROM_NEW_DATA_SOURCE = 4;
	private static final int FROM_HEAD_AND_BOTTOM = 5;

	/**
	 * Runs on mHandlerThread for polling, favorite lookups and bitmap work, and drops messages
	 * once the weakly held fragment is gone or no longer alive. Results go back through
	 * getUIHandler, where the same message numbers mean different things.
	 */
	static class WorkHandler extends Handler {
		private final WeakReference<FmPlayFragment> fragmentRef;

		public WorkHandler(Looper looper, FmPlayFragment fragment) {
			super(looper);
			this.fragmentRef = new WeakReference<FmPlayFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FmPlayFragment fragment = this.fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			switch (msg.what) {

			case 5:
				if (fragment.mPollDataManager != null) {
					fragment.mPollDataManager.pollNow();
				}

				break;
			case 1:
				// Reads the current radio on the worker and passes it to the UI thread; removing
				// pending copies first leaves only the newest update queued.
				RadioEntry radio = PlayDataManager.getInstance().getCurrentRadio();
				if (radio != null) {
					Message message = fragment.getUIHandler()
							.obtainMessage();
					message.what =MSG_UPDATE_RADIO_DATA;
					message.obj = radio;
					fragment.getUIHandler().removeMessages(MSG_UPDATE_RADIO_DATA);
					fragment.getUIHandler().sendMessage(message);
				}
				break;

			case 3:	
				// Only an identified song is checked; the UI then gets message 5 with arg1 1 for a
				// favorite and 0 otherwise.
				if (fragment.mPlayDataManager.getCurrentRadio() != null) {
					KGSong songier= fragment.mPlayDataManager
							.getCurrentRadio().getCurrentSong();
					if (songier != null
							&& !TextUtils.isEmpty(songier.getDistinguishTitle() )) {
						fragment.isMusicInFavList = FmSongHelper.isFavorite(
								fragment.getActivity(), songier);
						fragment.getUIHandler().removeMessages(5);
						if ( fragment.isMusicInFavList) {
							fragment.getUIHandler()
									.obtainMessage(5, 1, 0).sendToTarget();
						} else {
							fragment.getUIHandler()
									.obtainMessage(5, 0, 0).sendToTarget();
						}
					}
				}

				break;
			case 2:
				// Shrinks the skin bitmap to 1/32 per side (1080x1920 becomes 33x60) and passes it
				// to BitmapBlur.blur with 3. A side below 32 px scales to 0, which
				// createScaledBitmap rejects, and the catch then leaves null.
				Bitmap bitmap = ((SkinBackground) fragment.mBackgroundView
						.getBackground()).getBitmap();
				Bitmap blurBitmap = null;
				if (bitmap != null && (!bitmap.isRecycled())
						&& bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					// Both bitmap branches lock on the class object, so this work from any two
					// instances never overlaps.
					synchronized (FmPlayFragment.class) {
						try {
							Bitmap tempBitmap = Bitmap.createScaledBitmap(
									bitmap, (int) (bitmap.getWidth() / 32),
									(int) (bitmap.getHeight() / 32), true);
							if(Build
								      .VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
																					 blurBitmap =BitmapBlur.blur(fragment.getActivity(),
									tempBitmap, 3);
								}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}
				// The result, or null, always goes back as UI message 4, replacing any unhandled
				// earlier one.
				fragment.getUIHandler().removeMessages(4);
				fragment.getUIHandler().obtainMessage(4, blurBitmap)
						.sendToTarget();
				break;
			case 4:// 刷新主题背景色
				// Assumes the background is a SkinBackground; any other drawable type makes
				// this cast throw.
				Bitmap backgroundBitmap = ((SkinBackground) fragment.mBackgroundView
						.getBackground()).getBitmap();
				if (backgroundBitmap != null && (!backgroundBitmap.isRecycled())
						&& backgroundBitmap.getWidth() > 0 && backgroundBitmap.getHeight() > 0) {

					synchronized (FmPlayFragment.class) {
						try {
							// Each side is divided by 8 only when it exceeds 8: 1080x1920 becomes
							// 135x240, while a 6 px side stays 6.
							int scale = 8;

							int outWidth = backgroundBitmap.getWidth();
							int outHeight = backgroundBitmap.getHeight();
							outWidth = outWidth > scale ? outWidth / scale
									: outWidth;
							outHeight = outHeight > scale ? outHeight / scale
									: outHeight;
							Bitmap outputX = Bitmap.createScaledBitmap(backgroundBitmap,
									outWidth, outHeight, true);

							// The blurred copy goes straight into the shared static field. Palette
							// then tries the vibrant swatch, then dark vibrant, and finally falls
							// back to ImageUtil's dominant colour.
							mFmPlayMenuDialogBackgroundBitmap =BitmapBlur.blur(
									fragment.getActivity(), outputX, 5);

							Palette.Swatch swatch = Palette.generate(
									mFmPlayMenuDialogBackgroundBitmap)
									.getVibrantSwatch();
							if (swatch == null) {
								swatch = Palette.generate(
										mFmPlayMenuDialogBackgroundBitmap)
										.getDarkVibrantSwatch();
							}
							if (swatch == null) {
								fragment.themeBgColor = ImageUtil
										.getDominantColor(mFmPlayMenuDialogBackgroundBitmap, 1);
							} else {
								int color = swatch.getRgb();
								fragment.themeBgColor = ImageUtil
										.adjustColor(color, 1);
							}
							fragment.programBgColor = ImageUtil
									.getDarkerColor(fragment.themeBgColor);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
				// Runs even when the bitmap was unusable, so shadows and button colours are
				// rebuilt and reapplied every time, with the old colours in that case.
				fragment.buildShadows();
				fragment.invalidateWidget();

				break;

			default:
				break;
			}
		}
	}

	/** 节目位置改变 */

	public void onPageScrolled(int i, float f, int j) {
		// Every scroll callback resets the source to touch, so a source set by code lasts only
		// until the next scroll callback.
		selectStateFrom = FROM_TOUCH_SLIDE;

	}

	public void onPageScrollStateChanged(int state) {

	}

	private void setSelectFrom(int from) {
		this.selectStateFrom = from;
	}
	/**
	 * Where the next page selection comes from (see the FROM_ constants); the initial 0 is handled
	 * like a touch.
	 */
	private int selectStateFrom = 0;
	private boolean isCircle = false;

	public void onPageSelected(int position) {
		// Each selection closes the panel, cancels its pending open or close and re-arms
		// auto-open; a real change then refreshes the title and collect icons from the new page.
		mPanel.setOpen(false, false);
		getUIHandler().removeCallbacks(
				panelRunnable);
		getUIHandler().removeCallbacks(
				panelCloseRunnable);
		BaseApplication.getInstance().putValue(FmConstants.KEY_AUTO_OPEN_PANEL, true);
		if (mCurPosition != position) {
			PlayItemFragment fm = getCurPlayItemFragment();
			RadioEntry radio =fm.getRadioEntry();
			if (radio != null) {
				setTitleName(radio.getName());
				if (CollectManager.getInstance().isCollect(radio.getKey())) {
					hasCollectImage.setVisibility(View.VISIBLE);
					noCollectImage.setVisibility(View.INVISIBLE);
				} else {
					hasCollectImage.setVisibility(View.INVISIBLE);
					noCollectImage.setVisibility(View.VISIBLE);
				}
			}
			if (selectStateFrom == FROM_HEAD_AND_BOTTOM) {
				selectStateFrom = FROM_TOUCH_SLIDE;
				mCurPosition = position;
			} else if (selectStateFrom == FROM_NEW_DATA_SOURCE) {
				// 初始化
				selectStateFrom = FROM_TOUCH_SLIDE;
				mCurPosition = position;
			} else {
				// 从广播回来则跳过
				if (selectStateFrom != FROM_NOTIFICATION_BTN) {
					selectStateFrom = FROM_TOUCH_SLIDE;
					// A lower index than the recorded one asks the service for the previous radio,
					// and a higher one for the next.
					if (mCurPosition > position) {// 上一个
						KGFmPlaybackServiceUtil.playPrevious(
								1);
					} else if (mCurPosition < position) {// 下一个
						KGFmPlaybackServiceUtil.playNext(
								1);
					}
				}
				// Wrap-around example with mCount 6: leaving page 1 for edge page 0 schedules a
				// silent jump to page 4 after 600 ms, and leaving page 4 for edge page 5 schedules
				// a jump to page 1.
				if (mCurPosition == 1 && position == 0) {
					isCircle = true;
					Message message = getUIHandler()
							.obtainMessage();
					message.what = FmPlayFragment.MSG_VIEWPAGER;
					message.arg1 = mCount - 2;
					getUIHandler().removeMessages(FmPlayFragment.MSG_VIEWPAGER);
					getUIHandler().sendMessageDelayed(message, 600);
				}

				if (mCurPosition == mCount - 2 && position == mCount - 1) {
					isCircle = true;
					Message message = getUIHandler()
							.obtainMessage();
					message.what = FmPlayFragment.MSG_VIEWPAGER;
					message.arg1 = 1;
					getUIHandler().removeMessages(FmPlayFragment.MSG_VIEWPAGER);
					getUIHandler().sendMessageDelayed(message, 600);
				}
				// isCircle only marks this call and is cleared at once; the jump's own selection
				// later records the target position.
				if (isCircle) {
					isCircle = false;
				} else {
					mCurPosition = position;
				}
			}
		}
	}

	public void hideLyricPannel() {

		if (mPanel != null) {
			mPanel.setVisibility(View.INVISIBLE);
		}
	}

	public void showLyricPannel() {
		if (mPanel != null) {
			mPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adapter page count, edge pages included; set in initUI and again on each data reload.
	 */
	private int mCount;

		/*
		 * 主要是控制播放回调
		 */
	public void onClickImplOnFmPlayFragment(View v) {

		// Single dispatch for every clickable view. clickTime is shared by play (500 ms), the
		// quality label and the bottom share button (1 s); prev and next share playClickTime (800
		// ms); collect, more and share share shareTime (1 s).
		int id = v.getId();
		if (id == R.id.fm_play_img_id) {
			// Play and pause act only when data is ready, the app is in online mode and no
			// mobile-traffic confirmation is due; when the service is not playing, it polls first
			// so fresh data follows the toggle.
			if (PlayDataManager.getInstance().isDataReady()) {
				if (!LoginManager.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(getActivity());
				} else if (DisplayUtils.needsTrafficConfirm(getActivity())) {
					SystemUtils.showMobileNetworkDialog(getActivity(), "继续播放");
				} else {
					// A tap within 500 ms of the last toggle is ignored, but the view is still
					// disabled briefly.
					if (clickTime == 0
							|| System.currentTimeMillis() - clickTime > 500) {
						if (!KGFmPlaybackServiceUtil.isPlaying()) {
							mPollDataManager.pollNow();// 立马更新数据
						}
						toggleForMPlayStateAdapter();
						clickTime = System.currentTimeMillis();

					}
					enableViewDelay(v);
				}

			}

		} else if(id == R.id.fm_play_title_back_image){
			
			finish();
			enableViewDelay(v);
		} else if (id == R.id.fm_play_prev) {

			if (playClickTime == 0
					|| System.currentTimeMillis() - playClickTime >= 800) {
				if (!LoginManager.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(getActivity());
					return;
				}
				if (DisplayUtils.needsTrafficConfirm(getActivity())) {
					SystemUtils.showMobileNetworkDialog(getActivity(), "继续播放");
					return;
				}
				playClickTime = System.currentTimeMillis();
				if (mViewPager.isSmoothScrolling()) {
					mViewPager.stopScroll();
				}

				try {
					selectStateFrom = FROM_PREV_AND_NEXT_BTN;
					// Selecting mCurPosition - 1 makes onPageSelected call playPrevious; from page
					// 1 this lands on edge page 0 and triggers the wrap jump. Pager exceptions are
					// swallowed.
					mViewPager.setCurrentItem(mCurPosition - 1, true);
				} catch (Exception e) {
				}
				enableViewDelay(v);
			}

		} else if (id == R.id.fm_play_next) {
			if (playClickTime == 0
					|| System.currentTimeMillis() - playClickTime >= 800) {
				if (!LoginManager.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(getActivity());
					return;
				}
				if (DisplayUtils.needsTrafficConfirm(getActivity())) {
					SystemUtils.showMobileNetworkDialog(getActivity(), "继续播放");
					return;
				}
				playClickTime = System.currentTimeMillis();
				if (mViewPager.isSmoothScrolling()) {
					mViewPager.stopScroll();
				}
				try {
					selectStateFrom = FROM_PREV_AND_NEXT_BTN;
					// Mirror of previous: from page mCount - 2 this lands on the last edge page
					// and wraps to page 1.
					mViewPager.setCurrentItem(mCurPosition + 1, true);
				} catch (Exception e) {

				}
				enableViewDelay(v);

			}

		} else if(id == R.id.fm_panelContent) {
			// 仅消费点击事件
		} else if (id == R.id.fm_play_collect) {
			// Because shareTime is shared, tapping collect also blocks more and share for one
			// second, and the other way round.
			if (System.currentTimeMillis() - shareTime >= 1 * 1000) {
				shareTime = System.currentTimeMillis();
				onClickCollect();
				enableViewDelay(v);
			}
			

		} else if (id == R.id.fm_play_more) {
			if (System.currentTimeMillis() - shareTime >= 1 * 1000) {
				shareTime = System.currentTimeMillis();
				de.greenrobot.event.EventBus.getDefault().post(new MoreMenuEvent());
				enableViewDelay(v);
			}
			

		} else if (id == R.id.fm_play_page_share_btn) {
			if (System.currentTimeMillis() - shareTime >= 1 * 1000) {
			shareTime = System.currentTimeMillis();
			if (!LoginManager.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(getActivity());
				return;
			}
			BackgroundServiceUtil.trackTask(new ClickTraceTask(
					getActivity(), TraceEvents.FM_PLAY_PAGE_SHARE));
			share(v);
			}
		
		} else if (v.getId() == R.id.fm_download_layout || v.getId() == R.id.fm_download) {
			if (checkNetwork()) {
				if (mPlayDataManager.getCurrentRadio() != null) {
					KGSong song = mPlayDataManager
							.getCurrentRadio().getCurrentSong();
					// The source label joins a class name and the radio name. Index 3 picks the
					// fourth entry of mChannelClasses, while -1 or an index past the end keeps the
					// unknown label.
					int index = PreferenceUtils.getInt(
							getActivity(),
							"radio_fm_class_selected_position", -1);
					String className = "未知";
					if (index != -1
							&& index < mChannelClasses.length) {
						className = mChannelClasses[index];
					}
					String radioName = mPlayDataManager.getCurrentRadio()
							.getName();
					if (song != null) {
						song.setSource("收音机/" + className + "分类/"
								+ radioName);
						song.setSourceType(3);
					}
					FmSongHelper.download(getActivity(), song);
				}
				enableViewDelay(v);

			}
		} else if (v.getId() == R.id.fm_lyric) {
			// Sends the stop-animation action before showing the lyric dialog; without a network
			// only a toast appears.
			if (DisplayUtils.isNetworkAvailable(getActivity())) {
				if (mPlayDataManager.getCurrentRadio() != null) {
					BroadcastUtils.send(
							new Intent("fm_play_page_stop_animition_action"));
					LyricDialog dialog = new LyricDialog(getActivity(),
							mPlayDataManager.getCurrentRadio());
					dialog.show();
				}
				enableViewDelay(v);

			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						R.string.fm_no_network, Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.fm_favorite) {
			if (mPlayDataManager.getCurrentRadio() != null) {
				KGSong song = mPlayDataManager
						.getCurrentRadio().getCurrentSong();
				// Reads the favorite state again at click time and toggles it. On removal the icon
				// switches back at once, while this branch leaves the icon alone when adding.
				isMusicInFavList = FmSongHelper.isFavorite(getActivity(), song);
				if (!isMusicInFavList) {
					FmSongHelper.addFavorite(getActivity(), song);
						
				}else{
					updateFavoriteButton(false);
					FmSongHelper.removeFavorite(getActivity(), song);
				}
			}
			enableViewDelay(v);
		} else if (v.getId() == R.id.fm_re_distinguish
				|| v.getId() == R.id.fm_re_distinguish_child_layout) {

			// Both identify entries poll at once and set isDistinguish, so the next poll result
			// toasts success or failure. UI message 1 shows loading on the panel button (arg 0) or
			// on the re-identify entry (arg 1), and repeats within one second are ignored.
			if (PlayDataManager.getInstance().isDataReady() && checkNetwork()) {
				if (distinguishTime == 0
						|| System.currentTimeMillis() - distinguishTime > 1000) {
					mPollDataManager.pollNow();
					distinguishTime = System.currentTimeMillis();
					isDistinguish = true;
					getUIHandler().removeMessages(1);
					getUIHandler().obtainMessage(1, 0, 0).sendToTarget();
				}
				enableViewDelay(v);
			}
		} else if (v.getId() == R.id.fm_re_distinguish_entry) {

			if (PlayDataManager.getInstance().isDataReady() && checkNetwork()) {
				if (reDistinguishTime == 0
						|| System.currentTimeMillis() - reDistinguishTime > 1000) {
					mPollDataManager.pollNow();
					reDistinguishTime = System.currentTimeMillis();
					isDistinguish = true;
					getUIHandler().removeMessages(1);
					getUIHandler().obtainMessage(1, 1, 0).sendToTarget();
				}
				enableViewDelay(v);
			}

		} else if (v.getId() == R.id.fm_distinguish_song_info) {
			if (checkNetwork()) {
				if (mPlayDataManager.getCurrentRadio() != null) {
					KGSong songier =mPlayDataManager.getCurrentRadio().getCurrentSong();
					FmSongHelper.showSongDetail(getActivity(),getCurrentFragment(), songier);
				}
			}
		} else if(v.getId() == R.id.fm_play_page_custom_title_bar_title) {
			// Opens the quality dialog, under the same one-second gate as other uses of clickTime.
			if(System.currentTimeMillis() - clickTime >= 1 * 1000) { 
				clickTime=  System.currentTimeMillis();
				QualityDialog dialog = new QualityDialog(getActivity());
				dialog.show();
			}
			
		}  else if(v.getId() == R.id.fm_play_bottom_menu_play_back_btn){
			// Tries to open the separate FM app through its launch intent and stops playback here.
			// Any exception from the lookup or the launch shows guide dialog type 2 instead, when
			// the network checks pass.
			try {
				PackageManager packageManager = getActivity().getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage("com.zaltatro.fm");
				KGCommonApplication.getContext().startActivity(intent);
				KGFmPlaybackServiceUtil.stop();
			} catch (Exception e) {
				if (checkNetwork()) {
					new FmAppGuideDialog(getActivity(), 2).show();
				}
			}

		} else if(v.getId() == R.id.fm_play_bottom_menu_download_btn){
			// Same as the play-back button, except that the fallback guide dialog uses type 3.
			try {
				 PackageManager packageManager = getActivity().getPackageManager();
				 Intent intent = packageManager.getLaunchIntentForPackage("com.zaltatro.fm");
				 KGCommonApplication.getContext().startActivity(intent);
				 KGFmPlaybackServiceUtil.stop();
			} catch (Exception e) {
				if (checkNetwork()) {
					new FmAppGuideDialog(getActivity(), 3).show();
				}
			} 
			
		} else if(v.getId() == R.id.fm_play_bottom_menu_share_btn){
			if (System.currentTimeMillis() - clickTime >= 1 * 1000) {
				clickTime = System.currentTimeMillis();
				if (!LoginManager.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(getActivity());
					return;
				}

				// Delays the share by 150 ms, the same delay that share(View) uses.
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						menuShare();

					}
				}, 150);
			}
		}

	}

	/**
	 * Returns true only when a network is available and the app is in online mode; otherwise it
	 * shows the matching toast or offline dialog and returns false.
	 */
	private boolean checkNetwork() {
		if (!DisplayUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity().getApplicationContext(),
					R.string.fm_no_network,
					Toast.LENGTH_SHORT).show();
		} else if (!LoginManager.isOnlineMode()) {
			DisplayUtils.showOfflineDialog(getActivity());
		} else {
			return true;
		}
		return false;
	}

	private void enableViewDelay(View mView) {
		// Disables the view for 400 ms so rapid repeat taps are not handled twice.
		SystemUtils.disableViewTemporarily(mView, 400);
	}

	private void updateFavoriteButton(boolean isFavorite) {
		if (isFavorite) {
			mSongFavorite
					.setImageResource(R.drawable.fm_distinguish_favorited);
		} else {
			mSongFavorite.setImageResource(R.drawable.fm_distinguish_favorite);
		}
	}

	private void changeDistinguishButton(int from) {
		// refreshSuccessSongView or the failed-poll branch of the receiver later restores these
		// views.
		if (from == 0) {
			mSongDistinguish.setGravity(Gravity.LEFT);
			mSongDistinguish.setText(" 识别中");
			mDistinguishLoading.setVisibility(View.VISIBLE);
		} else {
			mReDistinguishEntry.setText("   识别中");
			mReDistinguishEntry.setGravity(Gravity.CENTER_VERTICAL);
			mReDistinguishLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Timestamps for click gating; 0 means never clicked, so the first tap always passes.
	 */
	private long clickTime = 0, shareTime = 0;

	private long playClickTime = 0;
	private long distinguishTime = 0, reDistinguishTime = 0;
	/**
	 * Set when the user asks for identification; the next poll result consumes it to show a
	 * success or failure toast.
	 */
	private boolean isDistinguish = false;

	private void changeSongBit() {
		// With the service idle, the queue is simply set again. Otherwise it pauses, shows
		// loading, sets the queue at the same position and plays again.
		if (!KGFmPlaybackServiceUtil
				.isPlaying()
				&& !KGFmPlaybackServiceUtil
						.isBuffering()) {
			KGFmPlaybackServiceUtil
					.setKGFmDataSource(PlayDataManager.getInstance()
							.getPlayQueue(), PlayDataManager
							.getInstance().getPlayPosition());
		} else {
			KGFmPlaybackServiceUtil.pauseKGFm();
			if (mPlayStateAdapter != null) {
				mPlayStateAdapter.setLoading();
			}
			KGFmPlaybackServiceUtil
					.setKGFmDataSource(PlayDataManager.getInstance()
							.getPlayQueue(), PlayDataManager
							.getInstance().getPlayPosition());
			KGFmPlaybackServiceUtil.play();
		}

	}

	/*
	 * 启动加载，是否在连网自动播放
	 */
	private void refresh() {
		// Auto-play runs only when data is ready and the activity asked for it. On wifi an idle
		// service shows loading and plays, and a playing one is left alone when it already plays
		// the current radio. On other networks an idle service is toggled, a buffering one shows
		// loading and is told to play, and a playing one restarts unless it plays the same radio.
		if (mPlayDataManager.isDataReady()) {
			if(DebugLog.isDebug){
				DebugLog.log("mof","re fresh");
			}
			Log.i("playfragment", "refresh");
			if (mAutoPlay) {
				if(DebugLog.isDebug){
					DebugLog.log("playfragment", "auto play");
				}
				if (DisplayUtils.getNetworkType(BaseApplication
						.getContext()).equals("wifi")) {
					if(DebugLog.isDebug){
						DebugLog.log("playfragment", "auto play wifi");
					}
					if (!KGFmPlaybackServiceUtil
							.isPlaying()
							&& !KGFmPlaybackServiceUtil
									.isBuffering()) {
						mPlayStateAdapter.setLoading();

					} else {
						if (KGFmPlaybackServiceUtil
								.isPlaying()) {
							if (KGFmPlaybackServiceUtil
									.getCurrentRadioId() == PlayDataManager
									.getInstance().getCurrentRadioKey()) {// 同一电台
								if(DebugLog.isDebug){
									DebugLog.log(
										"playfragment",
										"相同电台，不做处理");
								}
								return;
							}
						}
					}
					KGFmPlaybackServiceUtil.play();
				} else {
					if (!KGFmPlaybackServiceUtil
							.isPlaying()
							&& !KGFmPlaybackServiceUtil
									.isBuffering()) {
						if(DebugLog.isDebug){
							DebugLog.log("playfragment",
								"auto play 2g/3g toggle");
						}
						toggleForMPlayStateAdapter();
					} else {

						if (KGFmPlaybackServiceUtil
								.isBuffering()) {
							if(DebugLog.isDebug){
								DebugLog.log("playfragment", "a setLoading");
							}
							setLoadingForMPlayStateAdapter();

						} else {
							if (KGFmPlaybackServiceUtil
									.getCurrentRadioId() == PlayDataManager
									.getInstance().getCurrentRadioKey()) {// 同一电台
								return;
							}
						}

						KGFmPlaybackServiceUtil.play();
					}
				}
			} else {
				Log.i("playfragment", "no auto play");
			}

		}

	}

	public boolean onTouchImplOnFmPlayFragment(View v, MotionEvent event) {
		// Forwards each touch on the pager root to the pager and returns whether the pager
		// consumed it.
		return mViewPager.dispatchTouchEvent(event);
	}

	private void onClickCollect() {
		// Toggles the collect state of the current page's radio, flips the two icons and toasts.
		// It reports a statistic whose last argument is 2 for a removal and 1 for an add.
		PlayItemFragment fm = getCurPlayItemFragment();
		RadioEntry radio = fm.getRadioEntry();
		if (radio != null) {
			if (CollectManager.getInstance().isCollect(radio.getKey())) {
				CollectManager.getInstance().setCollect(radio, false, 0);
				hasCollectImage.setVisibility(View.INVISIBLE);
				noCollectImage.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), R.string.fm_collect_cancel_tip,
						Toast.LENGTH_SHORT).show();
				StatsReporter.getInstance(getActivity()).report(5, 0, 0,
						0, 2);
			} else {
				CollectManager.getInstance().setCollect(radio, true, 0);
				hasCollectImage.setVisibility(View.VISIBLE);
				noCollectImage.setVisibility(View.INVISIBLE);
				Toast.makeText(getActivity(), R.string.fm_collect_success_tip,
						Toast.LENGTH_SHORT).show();
				StatsReporter.getInstance(getActivity()).report(5, 0, 0,
						0, 1);
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwards pause and, below, resume to both play-state helpers.
		if (mPlayStateAdapter != null) {
			mPlayStateAdapter.onPause();
		}

		if (mPlayStateHandle != null) {
			mPlayStateHandle.onPause();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume the play button is synced with the service: playing, buffering (shown as
		// loading) or stopped.
		if (mPlayStateAdapter != null) {
			mPlayStateAdapter.onResume();

			if (KGFmPlaybackServiceUtil.isPlaying()) {
				mPlayStateAdapter.setPlaying();
			} else if (KGFmPlaybackServiceUtil.isBuffering()) {
				mPlayStateAdapter.setLoading();
			} else {
				mPlayStateAdapter.setStopped();
			}
		}
		if (mPlayStateHandle != null) {
			mPlayStateHandle.onResume();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes initUtil's registration, ignoring errors. Quitting the worker looper lets the
		// HandlerThread end; the static blur bitmap is recycled, so nothing may draw it after
		// this.
		if (mPlayReceiver != null) {
			try {
				BroadcastUtils.unregisterReceiver(mPlayReceiver);
			} catch (Exception e) {
			}
			mPlayReceiver = null;

		}
		if (mWorkHandler != null && mWorkHandler.getLooper() != null) {
			mWorkHandler.getLooper().quit();
		}
		if (mFmPlayMenuDialogBackgroundBitmap != null) {
			mFmPlayMenuDialogBackgroundBitmap.recycle();

		}
		if (dialog != null) {
			dialog.dismiss();
		}
		
	}

	private PlayItemFragment getCurPlayItemFragment() {
		// Returns the adapter's fragment for the pager's current item, wrapped in startUpdate and
		// finishUpdate as the PagerAdapter protocol expects. Without a pager, or with an empty
		// adapter, callers get a new unattached PlayItemFragment rather than null.
		PlayItemFragment playitemfragment = null;
		if (mViewPager == null)
			playitemfragment = new PlayItemFragment();
		else if (mPlayAdater.getCount() > 0) {
			mPlayAdater.startUpdate(mViewPager);
			playitemfragment = (PlayItemFragment) mPlayAdater.instantiateItem(
					mViewPager, mViewPager.getCurrentItem());
			mPlayAdater.finishUpdate(mViewPager);
		} else {
			playitemfragment = new PlayItemFragment();
		}
		return playitemfragment;
	}

	private void initSongInfo() {
		RadioEntry radio = mPlayDataManager.getCurrentRadio();
		if (radio == null) {
			return;
		}
		KGSong songier = radio.getCurrentSong();
		if (songier != null
				&& !TextUtils.isEmpty(songier.getDistinguishTitle())) {
			refreshSuccessSongView(songier);
		}
	}

	private void refreshSuccessSongView(KGSong songier) {
		// Fills the panel for an identified song and replaces the re-identify layout. The panel
		// auto-opens after one second only when it has been measured and the auto-open key is
		// absent or true. The key is then set to false, so later polls on the same page do not
		// reopen it.
		isMusicInFavList = FmSongHelper.isFavorite(getActivity(), songier);
		updateFavoriteButton(isMusicInFavList);
		setBitmap(songier);
		if (!TextUtils.isEmpty(songier.getSongName())) {
			mSongName.setText(songier.getSongName());
		}
		if (!TextUtils.isEmpty(songier.getDistinguishTitle())) {
			mDistinguishTitle.setText(songier.getDistinguishTitle());
		}
		mDistinguishTitle.setTextColor(getResources().getColor(R.color.white));
		mSongName
				.setTextColor(getResources().getColor(R.color.fm_play_panel_song_name_color));
		mSongDistinguish.setGravity(Gravity.CENTER);
		mSongDistinguish.setText(R.string.fm_re_distinguish);
		mDistinguishLoading.setVisibility(View.GONE);
		mDistinguishSongInfo.setVisibility(View.VISIBLE);
		mPlaySongOperate.setVisibility(View.VISIBLE);
		mReDistinguishLayout.setVisibility(View.GONE);
		if (isDistinguish) {
			Toast.makeText(getActivity(), R.string.fm_distinguish_success,
					Toast.LENGTH_SHORT).show();
			isDistinguish = false;
		}
		isDisSuccess = true;
		if (mPanel.getHeight() > 0) {
			if (!BaseApplication.getInstance().containsKey(FmConstants.KEY_AUTO_OPEN_PANEL) || 
					BaseApplication.getInstance().getValue(FmConstants.KEY_AUTO_OPEN_PANEL).equals(true)) {
				getUIHandler().removeCallbacks(
						panelRunnable);
				getUIHandler().postDelayed(panelRunnable, 1 * 1000);
				BaseApplication.getInstance().putValue(FmConstants.KEY_AUTO_OPEN_PANEL, false);
			}
		}
		updateDoloadStatus();
	}

	/**
	 * Opens the panel; posted with a one-second delay and cancelled on each page change.
	 */
	Runnable panelRunnable = new Runnable() {

		@Override
		public void run() {
			mPanel.setOpen(true, true);
		}
	};

	/**
	 * Closes the panel one second after an identified song is lost; also cancelled on each page
	 * change.
	 */
	Runnable panelCloseRunnable = new Runnable() {

		@Override
		public void run() {
			mPanel.setOpen(false, true);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page and dismisses both this fragment's menu dialog and the current
		// page's dialog, then reports the key as handled; other keys go to the base class.
		boolean isIntercept = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			if (dialog != null) {
				dialog.dismiss();
			}
			PlayItemFragment fm = this.getCurPlayItemFragment();
			if (fm.getDialog() != null) {
				fm.getDialog().dismiss();
			}
			isIntercept = true;
			break;
		default:
			isIntercept = super.onKeyDown(keyCode, event);
			break;
		}
		return isIntercept;
	}

	/** 播放 和 暂停 */
	public void toggle() {
		// Does nothing until initUI has created the play-state controller.
		if (mPlayStateAdapter != null) {
			toggleForMPlayStateAdapter();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	private void controlBackgroudViewClick() {
		if (mBackImg != null){
			mBackImg.setEnabled(!mBackImg.isEnabled());
		}
	}

	private void setBitmap(Bitmap bitmap) {
		// Target size is 41 dp in pixels, rounded: at density 3.0, 41 * 3 + 0.5 = 123.5, which
		// truncates to 123.
		int imageW = (int) ((41) * getActivity()
				.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);

		// Scales, rounds and crops the bitmap to the target square. The intermediates and the
		// input are recycled afterwards, so callers hand ownership of the bitmap to this method.
		if (bitmap!=null&&!bitmap.isRecycled()) {
			Bitmap scaledBitmap = ImageUtil.scaleBitmap(bitmap, imageW, imageW);
			float  degrees=0.5f;
			Bitmap roundBitmap = ImageUtil.toRoundBitmap(scaledBitmap);
			Bitmap croppedBitmap = BitmapUtils3.cropBitmap(roundBitmap, 0, 0, imageW, imageW);
			if(!croppedBitmap.isRecycled())
			mSingerImage.setImageBitmap(croppedBitmap);
			scaledBitmap.recycle();
			roundBitmap.recycle();
			bitmap.recycle();
		}
	}
	
	private void setBitmap(KGSong songScuner) {
		// FmSongHelper also receives the target view; a non-null result is set on it here
		// directly.
		Bitmap bitmap = FmSongHelper.loadSingerImage(getActivity()
				.getApplicationContext(), songScuner, mSingerImage);
		if (bitmap != null) {
			if (mSingerImage != null) {
				mSingerImage.setImageBitmap(bitmap);
			}

		}
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The data collector runs first and any Throwable from it is ignored, so it cannot stop
		// the click from being handled.
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
        }
		onClickImplOnFmPlayFragment(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			DataCollector.getForeCollector().onTouch(v, event);
		} catch (Throwable e) {
        }
		return onTouchImplOnFmPlayFragment(v, event);
	}
	
	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();
	}

	@Override
	public void onPersistentFragmentRestart() {
		super.onPersistentFragmentRestart();
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// On return, the recorded position is resynced with the service and the source is reset to
		// touch, so the next selection is compared with where the service really is; the title and
		// collect icons are then refreshed.
		mCurPosition = KGFmPlaybackServiceUtil.getKGFmPlayPosition();
		selectStateFrom = FROM_TOUCH_SLIDE;
		PlayItemFragment fm = getCurPlayItemFragment();
		RadioEntry radio =fm.getRadioEntry();
		if (radio != null) {
			setTitleName(radio.getName());
			if (CollectManager.getInstance().isCollect(radio.getKey())) {
				hasCollectImage.setVisibility(View.VISIBLE);
				noCollectImage.setVisibility(View.INVISIBLE);
			} else {
				hasCollectImage.setVisibility(View.INVISIBLE);
				noCollectImage.setVisibility(View.VISIBLE);
			}
		} 
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
	}

	private void share(View v) {
		final View viewItem = v;
		// Runs menuShare 150 ms after the tap, posted on the tapped view.
		viewItem.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuShare();
			}
		}, 150);
	}

	final void menuShare() {
		// Requires a connection and online mode. It saves a screenshot of the pager area to the
		// fixed share path and opens the channel detail page with flags that mark the play page as
		// its origin.
		if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
			Toast.makeText(KGCommonApplication.getContext(),
					R.string.comm_no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!LoginManager.isOnlineMode()) {
			DisplayUtils.showOfflineDialog(KGCommonApplication.getContext());
			return;
		}

		ScreenshotUtil.saveScreenshot(getActivity(), getActivity().findViewById(
				R.id.fm_play_pager_id));
		String path = GlobalConstants.FM_SHARE_SCREENSHOT_PATH;
		RadioEntry radioEntry = getCurPlayItemFragment().getRadioEntry();

		HashMap<String, Object> whereFrom = new HashMap<String, Object>();
		whereFrom.put("from_play_page", true);
		whereFrom.put("play_page_screenshot_path", path);
		whereFrom.put("apmTab", "11");
		whereFrom.put("apmPara", "18");
		new ChannelDetailPage(radioEntry, whereFrom).show(getActivity());

	}

	@Override
	public void onCallback() {
	}
	
	private void showControllPane() {
		mControllPane.setVisibility(View.VISIBLE);
		mExtraControllPane.setVisibility(View.VISIBLE);
	}

	private void hideControllPane() {
		mControllPane.setVisibility(View.GONE);
		mExtraControllPane.setVisibility(View.GONE);
	}

	private void setFlowTitle() {
		// LOW and HIGH map to fixed labels, and AUTO shows the high label on wifi and the normal
		// one otherwise; any other value leaves the text unchanged.
		String s = FmSettings.getInstance().getStreamQuality();
		if (s.equals(StreamQuality.LOW)) {
			mFlowBtn.setText("普通音质");
		} else if (s.equals(StreamQuality.HIGH)) {
			mFlowBtn.setText("高音质");
		} else if (s.equals(StreamQuality.AUTO)) {
			if (DisplayUtils.isWifiConnected(getActivity())) {
				mFlowBtn.setText("高音质");
			} else {
				mFlowBtn.setText("普通音质");
			}
		}
	}

}
