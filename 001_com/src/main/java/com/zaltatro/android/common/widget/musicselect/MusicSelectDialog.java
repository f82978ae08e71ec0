/*
 * Builds a bottom-sheet dialog where the user picks an audio quality, and optionally a target
 * playlist, before one or more songs are downloaded. The constructor runs setup in a fixed order.
 * It reads per-quality size texts, hashes and cache states from the argument Bundle into nine-slot
 * arrays indexed by qualityIndex. It then fills in missing sizes from the local song table, builds
 * the quality rows best-first, picks a default row and loads playlists. reloadWithBundle and
 * refreshDialogContent rebuild the title, tip text and buttons from fee tasks supplied by the
 * DelegateTaskCallback. A download tap passes a storage-permission check, then runs
 * downloadSelected, downloadWithAn and doDownload, which hand the chosen quality and playlist to
 * the delegate and to the SelectListener.
 */
package com.zaltatro.android.common.widget.musicselect;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ads.AdManager;
import com.zaltatro.android.ads.model.AdsEntity;
import com.zaltatro.android.advertise.AdvertiseReporter;
import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.flexowebview.KGFelxoWebActivity;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicTypeChecker;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.apm.DownloadRequest;
import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import com.zaltatro.android.mymusic.localmusic.PermissionCallback;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicimg.AlbumCoverLoader;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGBottomDialog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.service.util.FileHolders;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.dialog.IconTextFormatter;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateTaskCallback;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTracePopTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the collect-playlist row and the ad image, and as the
 * item-click listener of the quality list. Playlist rows use a separate anonymous listener set up
 * in setupPlaylistView.
 */
public class MusicSelectDialog extends KGBottomDialog implements OnClickListener, OnItemClickListener {
	private static final String TAG = "com.zaltatro.android.common.widget.c.c";
	protected DelegateTaskCallback delegateCallback;
	protected DelegateTaskBase delegateTask;
	// layout
	private TextView titleText;// 标题的文本
	private View bodyArea;// 内容区域
	protected Button payButton, subPayButton;// 确定或取消按钮
	private ListView songListView;// 音质选择列表
	private ListView playListView;// 播放列表
	private SkinBasicTransIconBtn toggleMenuButton;// 是否展开菜单切换按钮
	private View playlistHeaderView;
	private PlaylistSelectAdapter playlistAdapter;
	private QualitySelectAdapter qualityAdapter;
	private View collectPlaylistLayout;// 收藏播放列表
	private View transparentBg;// 背景透明的区域
	private View playlistLayout;// 播放列表
	private ImageView adImageView;// 广告图片
	protected ArrayList<KGSong> songs;
	/**
	 * Read from the arguments. loadDownloadSongs and reloadWithBundle can later raise
	 * isDownloadAllCloud and isDownloadAllThird, and doDownload combines these flags into the last
	 * argument of tryHandle.
	 */
	protected boolean isFromMusicCloud, isDownloadAllCloud, isDownloadAllThird, needCloudTracker;// 是否从云端下载
	private AbsFrameworkActivity activity;
	/**
	 * Holds the same callback object as delegateCallback, since the constructor assigns both.
	 * Quality changes, playlist choice and tryHandle go through this reference; cancel and
	 * fee-task lookups go through the other.
	 */
	private DelegateTaskCallback delegate;
	/**
	 * selectedIndex points into qualityItems, and so into the adapter built from it, and is -1
	 * when no row could be chosen. selectedPlaylistIndex points into playlists without the header
	 * row; -1 means no playlist.
	 */
	private int selectedIndex, selectedPlaylistIndex;// 选中的音质、选中的播放列表
	protected boolean dismissed = false;// 对话框是否已被关闭
	private Bundle arguments;// 带过来的参数
	/**
	 * Each row's available flag is true when that quality is already cached; such rows are skipped
	 * by selectDefaultItem and ignored by onItemClick.
	 */
	protected ArrayList<QualityItem> qualityItems;// 音质列表（逆序，质量最好的音质排在第一条）
	/**
	 * 0 is a single-song download and 1 a batch (see setDownloadType). A batch hides the playlist,
	 * shows summed sizes and leaves out per-row cached states.
	 */
	protected int downloadType;// 下载类型
	/**
	 * payableCount is the size of musicPackageList and purchasableCount the number of fee items
	 * whose song is not free; refreshDialogContent recomputes both.
	 */
	int payableCount, purchasableCount;
	boolean sameAsSomething;
	private int highMusicNum;
	private ArrayList<Playlist> playlists;// 播放列表
	/**
	 * 0 means collapsed and 1 expanded; only the collect-playlist click in onClick flips it.
	 */
	private int playlistExpanded = 0;// 播放列表是否伸展开
	int whiteColor;// 白色的颜色值
	KpiEntity statEntity;// 统计用
	private TextView tipText;
	private int highestMusicNum;
	private int superMusicNum;
	private int hiresMusicNum;
	private int dsdMusicNum;
	private int viperClearMusicNum;
	private int viperMasterMusicNum;
	/**
	 * Ranks of the best quality already cached and of the best quality offered. Both start at -1
	 * in resetIndexes, are written only by the row builders in this class, and are read by
	 * logHighestMusic.
	 */
	private int currentHighestMusic;
	private int theHighestMusic;
	/**
	 * Running byte totals that computeSizes fills for batch downloads. updateSizeText shows the
	 * DSD, hi-res, super, high, viper clear and viper master totals.
	 */
	protected long sizeNormal, sizeLow, sizeSuper, sizeHigh, sizeCloud, sizeHiRes, sizeDsd, sizeUnused, sizeViperClear, sizeViperMaster;
	/**
	 * Nine slots indexed by qualityIndex: the quality code for most qualities, 6 for viper clear,
	 * 7 for viper master tape and 8 for DSD. A cachedTypes value of -1 means no information and 1
	 * pre-checks the row. A value of 2 marks a cached copy. findQualityItem(3) treats 3 as a song
	 * already in the download list.
	 */
	protected String[] hashKeys = new String[9], sizeTexts = new String[9], extraKeys = new String[9];
	protected int[] cachedTypes = new int[9], cachedFileTypes = new int[9];
	private boolean hasHighQuality;
	private boolean shouldRefresh = false;
	private ViewTreeObserverRegister layoutObserver;
	private Bitmap blurredBitmap;
	private int lastMeasuredHeight;
	private int unicomFlag = 0;
	private List<FeeTaskItem<?>> musicPackageList;
	private boolean adEnabled = true;
	private AdsEntity adEntity;
	protected String currentHash;
	private SelectListener listener;
	private boolean selectionMade = false;
	private boolean localMusicExists;
	/**
	 * Handed back unchanged to SelectListener.onQualitySelected; it stays Integer.MIN_VALUE only
	 * until the constructor stores the caller's value.
	 */
	private int payType = Integer.MIN_VALUE;
	private boolean historyDownload = false;
	/**
	 * Set to 0 or 1 by checkMusicFee. isPayType compares a slot's cached file type with this
	 * value, so a cached copy counts as owned only when its file type equals this mode.
	 */
	private int transMode = 1;
	protected int enterAnimRes;
	protected int exitAnimRes;
	protected boolean disabled;
	/**
	 * Results of findQualityItem(2) and findQualityItem(3). They are recomputed on every download
	 * attempt, and the first is also recomputed on every reload.
	 */
	private AudioQuality purchasedQuality;
	private AudioQuality downloadedQuality;
	private DownloadFeeParams musicFeeParams;
	boolean resultReady = false;
	/**
	 * Set by refreshDialogContent from hasPayableSong and hasChargeableSong. hasFeeEnabledTip
	 * chooses which remaining-quota text showRemainTip shows.
	 */
	boolean hasFeeTip = false;
	boolean hasFeeEnabledTip = false;
	/**
	 * Cleared when the new-playlist header is tapped and set in onBeforeOk of the create callback;
	 * isAPFlag exposes it.
	 */
	private boolean newPlaylistCreated = false;

	/**
	 * Maps a quality to its slot in the nine-element arrays. Viper clear, viper master tape and
	 * DSD get the fixed slots 6, 7 and 8. Every other quality uses its own code, so those codes
	 * must stay below 9 to index the arrays.
	 */
	public int qualityIndex(AudioQuality quality) {
		if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE)
			return 7;
		if(quality==AudioQuality.QUALITY_VIPER_CLEAR)
			return 6;
		if(quality==AudioQuality.QUALITY_DSD)
			return 8;
		return quality.getCode();

	}

	/**
	 * Slides the playlist in or out over 200 ms by changing its bottom margin, and turns the arrow
	 * icon at the same time. Mode 0 expands: the margin goes from -height to 0 and the arrow from
	 * 0 to 180 degrees. Mode 1 collapses, doing the same in reverse.
	 */
	private class PlaylistToggleAnimation extends Animation {
		private View target;
		private View arrow;
		private int targetHeight;
		private LayoutParams params;
		private int mode;
		private boolean finished = false;

		private PlaylistToggleAnimation(View target, View arrow, int height, int mode) {
			setDuration(200);
			this.target = target;
			this.arrow = arrow;
			targetHeight = height;
			// Keeps the view's live LayoutParams, so changing bottomMargin and calling
			// requestLayout moves the view without setLayoutParams.
			params = (LayoutParams) target.getLayoutParams();
			this.mode = mode;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				switch (mode) {
				case 0:
					if (target != null) {
						target.setVisibility(View.VISIBLE);
						// Example: with a height of 200 px and interpolatedTime 0.25, the margin
						// is -200 + 50 = -150, so a quarter of the list is shown.
						params.bottomMargin = -targetHeight + (int) (targetHeight * interpolatedTime);
						target.requestLayout();
						ImageUtil.rotateView(arrow, 180 * interpolatedTime);
						arrow.requestLayout();
					}
					break;
				case 1:
					if (target != null) {
						target.setVisibility(View.VISIBLE);
						params.bottomMargin = -(int) (targetHeight * interpolatedTime);
						target.requestLayout();
						ImageUtil.rotateView(arrow, 180 * (1 - interpolatedTime));
						arrow.requestLayout();
					}
					break;
				}
			} else {
				// The final frame can be applied more than once; the finished flag makes sure the
				// exact end margin (0 or -height) and the final arrow angle are written only once.
				if (!finished) {
					switch (mode) {
					case 0:
						if (target != null) {
							target.setVisibility(View.VISIBLE);
							params.bottomMargin = 0;
							target.requestLayout();
							ImageUtil.rotateView(arrow, 180 * interpolatedTime);
							arrow.requestLayout();
						}
						break;
					case 1:
						if (target != null) {
							target.setVisibility(View.VISIBLE);
							params.bottomMargin = -targetHeight;
							target.requestLayout();
							ImageUtil.rotateView(arrow, 180 * (1 - interpolatedTime));
							arrow.requestLayout();
						}
						break;
					}
					finished = true;
				}
			}
		}
	}

	public void setActivity(AbsFrameworkActivity activity){

		this.activity = activity;
	}

	private final View.OnClickListener unicomBuyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Broadcasts the buy action with source key 3, closes the dialog and records two
			// statistics; when a callback exists it also reports cancel.
			Intent intent = new Intent("com.zaltatro.viper.action_unicom_go_to_buy");
			intent.putExtra("unicom_source_key", 3);
			BroadcastUtils.send(intent);
			dismissIfAliveFlag();
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 23));
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.UNICOM_GO_TO_BUY));
			if (delegateCallback != null) {
				dismissIfAliveFlag();
				delegateCallback.onCancel();
			}
		}
	};

	/**
	 * Shared by the cancel button and the transparent background. It closes through
	 * dismissIfAliveFlag, which also marks the dialog dismissed, then reports cancel to the
	 * callback.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismissIfAliveFlag();
			if (delegateCallback != null) {
				delegateCallback.onCancel();
			}
		}
	};

	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The download starts only inside the permission callback, so a denied or cancelled
			// storage request leaves the dialog open and starts nothing.
			checkStoragePermission(v, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startDownload(v);
				}
			});
		}
	};

	private View.OnClickListener rightsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the rights page in the in-app web activity; showRemainTip and showBoughtTip
			// attach this listener to the tip text.
			Bundle bundle = new Bundle();
			bundle.putString("web_url", "http://m.music.example/html/music_rights.html");
			bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
			bundle.putString("web_title", "音乐包下载权益");
			Intent intent = new Intent();
			intent.setClass(getContext(), KGFelxoWebActivity.class);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	};

	/**
	 * 传入信息：下载列表、不同音质的大小与hash等参数
	 */
	public MusicSelectDialog(AbsFrameworkActivity activity, Bundle arguments, int payType, DelegateTaskCallback delegate,
			DelegateTaskBase delegateTask, DownloadFeeParams musicFeeParams) {
		super(activity, null);
		whiteColor = getContext().getResources().getColor(R.color.white);
		this.setCanceledOnTouchOutside(false);
		this.payType = payType;
		delegateCallback = delegate;
		this.delegate = delegate;
		this.activity = activity;
		// Setting the activity's class loader lets the Bundle unparcel the KGSong array that
		// loadDownloadSongs reads later.
		arguments.setClassLoader(activity.getClassLoader());
		this.arguments = arguments;
		this.delegateTask = delegateTask;
		this.musicFeeParams = musicFeeParams;
		setContentView(R.layout.kg_music_down_select_layout);
		// Views must exist before readArguments runs, because it may hide the collect-playlist
		// row.
		initViews(activity, arguments);
		resetIndexes(activity);
		// readArguments fills sizeTexts, hashKeys and the song counters. loadDownloadSongs checks
		// these to decide whether to query the local song table.
		readArguments(activity, arguments);
		loadDownloadSongs();
		// checkMusicFee sets transMode, which isQualityAvailable uses while buildDownloadItems
		// marks each row.
		checkMusicFee(songs);
		buildDownloadItems();
		logHighestMusic();
		// initDefaultQuality writes a default only when none is stored. selectDefaultItem then
		// picks the row and sets localMusicExists if any slot is cached, in which case
		// checkLocalSongs returns at once.
		initDefaultQuality(activity);
		selectDefaultItem(getDefaultQuality());
		checkLocalSongs();
		// The flag is false only for a batch download that comes from the music cloud or consists
		// only of cloud songs; it is passed to the quality adapter.
		boolean show_doll = downloadType == 1 && (isFromMusicCloud || isDownloadAllCloud) ? false : true;
		qualityAdapter = new QualitySelectAdapter(activity, qualityItems, this, show_doll);
		songListView.setAdapter(qualityAdapter);
		songListView.setOnItemClickListener(this);
		updateSingleSongHeader();
		// Playlists must be loaded before setupPlaylistView builds its adapter from them.
		loadPlaylists();
		setupPlaylistView(activity);
		setupWindow();
		// Runs last because computeSizes fills the totals that updateSizeText writes into the rows
		// already built.
		hidePlaylistIfBatch();
	}

	/**
	 * 单曲时显示歌曲信息头（歌名、歌手、封面），多首时显示普通标题头
	 */
	private void updateSingleSongHeader() {
		LinearLayout singleSongHeader = (LinearLayout) findViewById(R.id.ll_single_song_header);
		View buyedView = findViewById(R.id.ll_buyed);
		LinearLayout header = (LinearLayout) findViewById(R.id.ll_header);
		// With more than one song the plain header is shown. With a single song the header shows
		// the name, the singer, a VIP badge, the cover and a bought marker.
		if (songs.size() > 1) {
			header.setVisibility(View.VISIBLE);
			singleSongHeader.setVisibility(View.GONE);
			buyedView.setVisibility(View.GONE);
			return;
		}
		header.setVisibility(View.GONE);
		singleSongHeader.setVisibility(View.VISIBLE);
		buyedView.setVisibility(View.GONE);
		final KGSong song = songs.get(0);
		TextView titleView = (TextView) findViewById(R.id.tv_music_title);
		TextView singerView = (TextView) findViewById(R.id.tv_music_singer);
		titleView.setText(song.getSongName());
		singerView.setText(song.getSingerName());
		ImageView vipIcon = (ImageView) findViewById(R.id.iv_vip);
		if (FeeChecker.isVip(MusicFeeInfoConverter.toMusicFeeInfo(song))) {
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			vipIcon.setVisibility(View.GONE);
		}
		// The cover URL is fetched on an IO thread and loaded with Glide on the main thread, after
		// the "{size}" placeholder is replaced with 240. Songs whose mix id is 0 or below skip
		// this lookup.
		if (song.getMixId() > 0) {
			final ImageView coverView = (ImageView) findViewById(R.id.iv_music_cover);
			Observable.create(new Observable.OnSubscribe<String>() {
				@Override
				public void call(Subscriber<? super String> subscriber) {
					subscriber.onNext(AlbumCoverLoader.getCoverUrl(song.getMixId()));
					subscriber.onCompleted();
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
				@Override
				public void onNext(String url) {
					com.bumptech.glide.Glide.with(MusicSelectDialog.this.getContext()).load(url.replace("{size}", "240"))
							.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.viper_special_default_bg2)
							.error(R.drawable.viper_special_default_bg2).into(coverView);
				}
			});
		}
		// The bought state is taken from the first fee task item only.
		if (isCurrentSongPurchased()) {
			buyedView.setVisibility(View.VISIBLE);
		} else {
			buyedView.setVisibility(View.GONE);
		}
	}

	/**
	 * 批量下载时隐藏播放列表，并计算各音质的总大小
	 */
	private void hidePlaylistIfBatch() {
		// Only batch downloads get summed sizes; single-song rows keep the size texts set in
		// buildDownloadItems.
		if (downloadType == 1) {
			playlistLayout.setVisibility(View.GONE);
			computeSizes();
			updateSizeText();
		}
	}

	/**
	 * Builds the quality rows from lowest to best, then reverses them. Exactly one base row is
	 * chosen: highest if it has a size text or a song count, otherwise high, otherwise low. Super,
	 * hi-res, viper clear, viper master tape and DSD rows are added when they have a size text or
	 * a song count.
	 */
	protected void buildDownloadItems() {
		qualityItems = new ArrayList<QualityItem>();
		QualityItem qualityItem = new QualityItem();
		// Records whether the base row is already cached; a super row replaces the base row unless
		// it is.
		boolean seeIt = false;
		if( !TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()]) || highestMusicNum > 0 ){
			qualityItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_HIGHEST.getCode());
			qualityItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_HIGHEST.getCode());
			// Only single downloads (downloadType other than 1) copy a per-song size text and
			// cached state into the row. Batch rows get summed sizes later from updateSizeText.
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()])) { //歌曲的
				theHighestMusic = 1;
				qualityItem.sizeText = sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()];
				if (cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()] != -1) {
					if (cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()] == 1) {
						qualityItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()],
							cachedFileTypes[AudioQuality.QUALITY_HIGHEST.getCode()], hashKeys[AudioQuality.QUALITY_HIGHEST.getCode()])) {
						qualityItem.subtitle += "(已下载)";
						currentHighestMusic = 1;
						seeIt = true;
					}
				}
			}
			qualityItem.quality = AudioQuality.QUALITY_HIGHEST;
			// available marks a cached copy; onItemClick ignores taps on such rows and
			// selectDefaultItem skips them.
			qualityItem.available = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()], cachedFileTypes[AudioQuality.QUALITY_HIGHEST.getCode()], hashKeys[AudioQuality.QUALITY_HIGHEST.getCode()]);
			qualityItems.add(qualityItem);
			hasHighQuality = true;
		} else if( !TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HIGH.getCode()]) || highMusicNum > 0 ){
			qualityItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_HIGH.getCode());
			qualityItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_HIGH.getCode());
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HIGH.getCode()])) { //歌曲的
				theHighestMusic = 2;
				qualityItem.sizeText = sizeTexts[AudioQuality.QUALITY_HIGH.getCode()];
				if (cachedTypes[AudioQuality.QUALITY_HIGH.getCode()] != -1) {
					if (cachedTypes[AudioQuality.QUALITY_HIGH.getCode()] == 1) {
						qualityItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGH.getCode()],
							cachedFileTypes[AudioQuality.QUALITY_HIGH.getCode()], hashKeys[AudioQuality.QUALITY_HIGH.getCode()])) {
						qualityItem.subtitle += "(已下载)";
						currentHighestMusic = 2;
						seeIt = true;
					}
				}
			}
			qualityItem.quality = AudioQuality.QUALITY_HIGH;
			qualityItem.available = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGH.getCode()], cachedFileTypes[AudioQuality.QUALITY_HIGH.getCode()], hashKeys[AudioQuality.QUALITY_HIGH.getCode()]);
			qualityItems.add(qualityItem);
		} else {
			qualityItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode());
			qualityItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode());
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_LOW.getCode()])) { //歌曲的
				theHighestMusic = 3;
				qualityItem.sizeText = sizeTexts[AudioQuality.QUALITY_LOW.getCode()];
				if (cachedTypes[AudioQuality.QUALITY_LOW.getCode()] != -1) {
					if (cachedTypes[AudioQuality.QUALITY_LOW.getCode()] == 1) {
						qualityItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[AudioQuality.QUALITY_LOW.getCode()],
							cachedFileTypes[AudioQuality.QUALITY_LOW.getCode()], hashKeys[AudioQuality.QUALITY_LOW.getCode()])) {
						qualityItem.subtitle += "(已下载)";
						currentHighestMusic = 3;
						seeIt = true;
					}
				}
			}
			qualityItem.quality = AudioQuality.QUALITY_LOW;
			qualityItem.available = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_LOW.getCode()],
					cachedFileTypes[AudioQuality.QUALITY_LOW.getCode()], hashKeys[AudioQuality.QUALITY_LOW.getCode()]);
			qualityItems.add(qualityItem);
			// For a history download with no low size text, the low row is dropped. qualityItem is
			// set to null so the super branch below has nothing to remove.
			if (historyDownload&&TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_LOW.getCode()])) {
				qualityItems.remove(qualityItem);
				qualityItem = null;
			}
		}
		//极光-高品
		if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_SUPER)]) || superMusicNum > 0) {
			QualityItem superItem = new QualityItem();
			superItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode());
			superItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode());
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_SUPER)])) {
				theHighestMusic = 4;
				superItem.sizeText = sizeTexts[qualityIndex(AudioQuality.QUALITY_SUPER)];
				if (cachedTypes[qualityIndex(AudioQuality.QUALITY_SUPER)] != -1) {
					if (cachedTypes[qualityIndex(AudioQuality.QUALITY_SUPER)] == 1) {
						superItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_SUPER)],
							cachedFileTypes[qualityIndex(AudioQuality.QUALITY_SUPER)], hashKeys[qualityIndex(AudioQuality.QUALITY_SUPER)])) {
						superItem.subtitle += "(已下载)";
						currentHighestMusic = 4;
					}
				}
			}
			superItem.quality = AudioQuality.QUALITY_SUPER;
			superItem.available = isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_SUPER)],
					cachedFileTypes[qualityIndex(AudioQuality.QUALITY_SUPER)], hashKeys[qualityIndex(AudioQuality.QUALITY_SUPER)]);
			qualityItems.add(superItem);
			// Example: a base low row that is not cached plus a super row leaves only the super
			// row; if low was already cached, both rows stay.
			if (!seeIt&&qualityItem!=null) {
				qualityItems.remove(qualityItem);
			}
		}

		if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_HI_RES)]) || hiresMusicNum > 0) {
			QualityItem hiresItem = new QualityItem();
			hiresItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode());
			hiresItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode());
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_HI_RES)])) {
				theHighestMusic = 5;
				hiresItem.sizeText = sizeTexts[qualityIndex(AudioQuality.QUALITY_HI_RES)];
				if (cachedTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)] != -1) {
					if (cachedTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)] == 1) {
						hiresItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)],
							cachedFileTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)], hashKeys[qualityIndex(AudioQuality.QUALITY_HI_RES)])) {
						hiresItem.subtitle += "(已下载)";
						currentHighestMusic = 5;
					}
				}
			}
			hiresItem.quality = AudioQuality.QUALITY_HI_RES;
			hiresItem.available = isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)],
					cachedFileTypes[qualityIndex(AudioQuality.QUALITY_HI_RES)], hashKeys[qualityIndex(AudioQuality.QUALITY_HI_RES)]);
			qualityItems.add(hiresItem);
			hasHighQuality = true;
		}
		
		addViperClearItem(6);
		addViperMasterItem(7);
		
		if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)]) || dsdMusicNum > 0) {
			QualityItem dsdItem = new QualityItem();
			dsdItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode());
			dsdItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode());
			if (downloadType != 1 && !TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)])) {
				theHighestMusic = 8;
				dsdItem.sizeText = sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)];
				if (cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)] != -1) {
					if (cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)] == 1) {
						dsdItem.checked = true;
					} else if (isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)],
							cachedFileTypes[qualityIndex(AudioQuality.QUALITY_DSD)], hashKeys[qualityIndex(AudioQuality.QUALITY_DSD)])) {
						dsdItem.subtitle += "(已下载)";
						currentHighestMusic = 8;
					}
				}
			}
			dsdItem.quality = AudioQuality.QUALITY_DSD;
			dsdItem.available = isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)],
					cachedFileTypes[qualityIndex(AudioQuality.QUALITY_DSD)], hashKeys[qualityIndex(AudioQuality.QUALITY_DSD)]);
			qualityItems.add(dsdItem);
		}

		// Reversing puts the best quality first, so [highest, super, DSD] becomes [DSD, super,
		// highest]; selectedIndex and all adapter positions refer to this order.
		Collections.reverse(qualityItems);
	}

	/**
	 * Adds the viper clear row only when the viper feature is enabled and at least one song has a
	 * viper clear hash or privilege flag. The argument is stored as the rank in
	 * currentHighestMusic and theHighestMusic. Availability uses isQualityPayable, so only a
	 * cached copy with a matching file type counts, with no hash comparison.
	 */
	private void addViperClearItem(@IntRange(from = Integer.MIN_VALUE) int QUALITY_VIPER_CLEAR2) {
		if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)]) || viperClearMusicNum > 0) {
			
			if( PlayerUtils.isViperEnabled()) {
				QualityItem viperClearItem = new QualityItem();
				viperClearItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_CLEAR.getCode());
				viperClearItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_CLEAR.getCode());
				boolean dolSongExists =false;
				if (songs != null) {
					for (KGSong song : songs) {
						if(!TextUtils.isEmpty(song.getViperClearHash())||MusicTypeChecker.hasViperClear(song.getPrivilegeFlags())){
							dolSongExists = true;
							break;
						}
					}
					// For a single download, the first song's own viper clear size replaces the
					// size text from the arguments; this reads songs.get(0), so the list must not
					// be empty.
					String size320Text = DisplayUtils.formatSize(songs.get(0).getViperClearSize());
					if(downloadType==0&&!TextUtils.isEmpty(size320Text))
						sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] = size320Text;
				}
				if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)])) {
					viperClearItem.sizeText = sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)];
					if (cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] != -1) {
						if (cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] == 1) {
							viperClearItem.checked = true;
						} else if (isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)],
								cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)])) {
							viperClearItem.subtitle += "(已下载)";
							currentHighestMusic = QUALITY_VIPER_CLEAR2;
						}
					}
				}
				viperClearItem.quality = AudioQuality.QUALITY_VIPER_CLEAR;
				viperClearItem.available = isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)],
						cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)]);
				if(songs != null){
					for(KGSong song : songs){
						if(!TextUtils.isEmpty(song.getViperClearHash())||MusicTypeChecker.hasViperClear(song.getPrivilegeFlags())){
							dolSongExists = true;
							break;
						}
					}
				}
				if (dolSongExists) {
					qualityItems.add(viperClearItem);
					// Hides the first divider line in the layout whenever a viper row is added.
					findViewById(R.id.kg_music_down_line1).setVisibility(View.GONE);
					theHighestMusic = QUALITY_VIPER_CLEAR2;
				}
			}
		}

	}

	/**
	 * Works like addViperClearItem, but without the viper-enabled check. The size for a single
	 * download is estimated from the first song's duration instead of being read from the song.
	 */
	private void addViperMasterItem(@IntRange(from = Integer.MIN_VALUE) int QUALITY_VIPER_MASTER2) {
		if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)]) || viperMasterMusicNum > 0) {
			QualityItem viperMasterItem = new QualityItem();
			viperMasterItem.subtitle = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
			viperMasterItem.title = StringUtils.getQualityName(AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
			 boolean dolSongExists =false;
				if (songs != null) {
					for (KGSong song : songs) {
						if(!TextUtils.isEmpty(song.getViperMasterHash())||MusicTypeChecker.hasViperMasterTape(song.getPrivilegeFlags())){
							dolSongExists = true;
							break;
						}
					}
					// 按 192kHz / 24bit / 双声道估算母带大小
					long size = songs.get(0).getDuration() / 1000 * 192000 * 24 * 2 / 8;
					String size320Text = DisplayUtils.formatSize(size);
					if(downloadType==0&&!TextUtils.isEmpty(size320Text))
						sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] = size320Text;
				}
			if (!TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)])) {
				viperMasterItem.sizeText = sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)];

				if (cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] != -1) {
					if (cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] == 1) {
						viperMasterItem.checked = true;

					} else if (isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)],
							cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)])) {
						viperMasterItem.subtitle += "(已下载)";
						currentHighestMusic = QUALITY_VIPER_MASTER2;
					}
				}
			}
			viperMasterItem.quality = AudioQuality.QUALITY_VIPER_MASTERTAPE;
			viperMasterItem.available = isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)],
					cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)]);
			 if(songs != null){
				 for(KGSong song : songs){
				 if(!TextUtils.isEmpty(song.getViperMasterHash())||MusicTypeChecker.hasViperMasterTape(song.getPrivilegeFlags())){
					 dolSongExists = true;
					 break;
				 }
				 }
			 }
			 if (dolSongExists) {
				qualityItems.add(viperMasterItem);
				findViewById(R.id.kg_music_down_line1).setVisibility(View.GONE);
				theHighestMusic = QUALITY_VIPER_MASTER2;
			 }
		}
	}

	protected void logHighestMusic() {
		DebugLog.d(TAG, "mTheHighestMusic:" + theHighestMusic + " mCurrentHighestMusic:" + currentHighestMusic);
	}

	/**
	 * Stores a first default only when the saved value is QUALITY_NONE: super on wifi and low on
	 * any other network type. The value is persisted, so later dialogs skip this branch.
	 */
	private void initDefaultQuality(Context context) {
		if (getDefaultQuality() == AudioQuality.QUALITY_NONE.getCode()) {
			String net = DisplayUtils.getNetworkType(context);
			if ("wifi".equals(net)) {
				setDefaultQuality(AudioQuality.QUALITY_SUPER.getCode());
			} else {
				setDefaultQuality(AudioQuality.QUALITY_LOW.getCode());
			}
		}
	}

	/**
	 * Loads playlists of list type 0, passing 2 as the second argument when a user id is set and 1
	 * otherwise. The favourite playlist is then inserted at index 0 when found: with a logged-in
	 * user and merged local and net lists it is looked up by its localized name, otherwise by id
	 * 1.
	 */
	private void loadPlaylists() {
		if (UserVipHelper.getUserId() != 0) {
			playlists = KGPlayListDao.getPlaylistsByListType(0, 2);
		} else {
			playlists = KGPlayListDao.getPlaylistsByListType(0, 1);
		}
		Playlist mFavPlaylist = new Playlist();
		if (UserVipHelper.hasLoginUser() && SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
			mFavPlaylist = KGPlayListDao.getPlaylistByName(mContext.getString(R.string.navigation_my_fav), 2);
		} else {
			mFavPlaylist = KGPlayListDao.getPlaylistById(1L);
		}
		if (mFavPlaylist != null) {
			playlists.add(0, mFavPlaylist);
		}

	}

	/**
	 * Adds the new-playlist header, sizes the list to two rows and hides it behind a negative
	 * bottom margin of the same height. The toggle in onClick later moves that margin to 0.
	 */
	private void setupPlaylistView(Context context) {
		createPlaylistHeader();
		playListView.addHeaderView(playlistHeaderView);
		playlistAdapter = new PlaylistSelectAdapter(context, playlists, this);
		LayoutParams params = (LayoutParams) playListView.getLayoutParams();
		params.height = getListItemHeight() * 2;
		params.bottomMargin = -(getListItemHeight() * 2);
		playListView.setAdapter(playlistAdapter);
		playListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// List positions include the header row, so the header count is subtracted.
				// Tapping the selected playlist again clears the selection to -1.
				if (selectedPlaylistIndex == position - playListView.getHeaderViewsCount()) {
					selectedPlaylistIndex = -1;
				} else {
					selectedPlaylistIndex = position - playListView.getHeaderViewsCount();
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_PLAYLIST));
				}
				playlistAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 统计当前音质下实际需要下载的歌曲数（排除已在下载列表中的）
	 */
	protected void reportMusicFees() {

		// Nothing is counted while no row is selected.
		if (selectedIndex < 0) {
			return;
		}
		if (musicFeeParams.getItems() != null && musicFeeParams.getItems().size() > 0) {
			List<FeeTaskItem<KGSong>> feeTasks = musicFeeParams.getItems();
			// Counting runs only when the first fee item's value is a KGSong.
			if (feeTasks.get(0).getValue() instanceof KGSong) {
				long reportTime = System.currentTimeMillis();
				List<DownloadTask> taskItems = loadDownloadTasks();

				// Keeps the songs that still need the selected quality under the fee params, then
				// subtracts those already present as download tasks. For example, 10 remaining
				// songs with 3 matching task keys set a download count of 7.
				Collection<KGSong> songList = FeeChecker.filterSongsByParams(songs,
						((QualityItem) qualityAdapter.getItem(selectedIndex)).quality.getCode(),
						musicFeeParams.getItems(), musicFeeParams);

				int alreadyDownNum = songList == null ? 0 : countAlreadyDownloaded(songList, taskItems);
				delegateTask.setDownloadCount((songList != null ? songList.size() : 0) - alreadyDownNum);

				DebugLog.d("caseyLog", "coast time :" + (System.currentTimeMillis() - reportTime));
			}
		}
	}

	/**
	 * Reloads playlists after one has been created, adding list type 1 for users with a user id.
	 * It rebuilds the adapter, selects the row whose id equals playlistId and shows a success
	 * toast. The adapter part runs only once setupPlaylistView has built one. With no package fee
	 * list, a download into that playlist starts at once with refresh on.
	 */
	public void refreshPlaylists(int playlistId) {
		if (UserVipHelper.getUserId() != 0) {
			playlists = KGPlayListDao.getPlaylistsByListType(0, 2);
			playlists.addAll(KGPlayListDao.getPlaylistsByListType(1, 2));
		} else {
			playlists = KGPlayListDao.getPlaylistsByListType(0, 1);
		}
		Playlist mFavPlaylist = new Playlist();
		if (UserVipHelper.hasLoginUser() && SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
			mFavPlaylist = KGPlayListDao.getPlaylistByName(mContext.getString(R.string.navigation_my_fav), 2);
		} else {
			mFavPlaylist = KGPlayListDao.getPlaylistById(1L);
		}
		if (mFavPlaylist != null) {
			playlists.add(0, mFavPlaylist);
		}
		if (playlistAdapter != null) {
			playlistAdapter = new PlaylistSelectAdapter(delegateTask.getContext(), playlists, this);
			playListView.setAdapter(playlistAdapter);
			for (int index = 0; index < playlists.size(); index++) {
				if (playlistId == playlists.get(index).getPlaylistId()) {
					// setSelection takes an adapter position, so the header count is added back;
					// selectedPlaylistIndex keeps the index into playlists.
					playListView.setSelection(index + playListView.getHeaderViewsCount());
					selectedPlaylistIndex = index;
					break;
				}
			}
			playlistAdapter.notifyDataSetChanged();
			playListView.invalidate();
			showToast("新建歌单成功");
		}
		if (musicPackageList == null || musicPackageList.size() == 0) {
			downloadWithAn(true);
		}
	}

	/**
	 * 创建播放列表头，即新建歌单入口
	 */
	private void createPlaylistHeader() {
		playlistHeaderView = LayoutInflater.from(mContext).inflate(R.layout.music_down_create_playlist_header, null);
		playlistHeaderView.setBackgroundResource(R.drawable.skin_list_selector);
		playlistHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleared before each create request and raised in onBeforeOk, so isAPFlag tells
				// whether the latest request reached that point.
				newPlaylistCreated = false;
				// 新建播放列表统计
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_PLAYLIST));
				// Creates the playlist with an empty song list; the download itself adds songs
				// later.
				CloudPlaylistHelper.getInstance().createPlaylistAndAddSongs(activity, new ArrayList<KGSong>(),
						mContext.getString(R.string.kg_my_cloud_playlist_activity_new_playlist_success_message),

						new CloudDialogCallback() {
							@Override
							public void onBeforeOk() {
								newPlaylistCreated = true;
							}

						}, TAG);
			}
		});
	}

	private int getListItemHeight() {
		return activity.getResources().getDimensionPixelOffset(R.dimen.list_item_height);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getSelectedPlaylistIndex() {
		return selectedPlaylistIndex;
	}

	/**
	 * Sets both ranks and the playlist selection to -1 before the row builders run; selectedIndex
	 * is set later by selectDefaultItem.
	 */
	private void resetIndexes(Context context) {
		currentHighestMusic = -1;
		theHighestMusic = -1;
		selectedPlaylistIndex = -1;

	}

	/**
	 * Copies the Bundle into fields and the nine-slot arrays. Missing cached types default to -1,
	 * missing file types and counts to 0, and missing size and hash strings stay null, which
	 * TextUtils.isEmpty treats as absent.
	 */
	private void readArguments(Context context, Bundle arguments) {
		isFromMusicCloud = arguments.getBoolean("is_download_from_musiccloud", false);
		isDownloadAllCloud = arguments.getBoolean("is_download_all_cloudmusic", false);
		// Cloud downloads hide the collect-to-playlist row.
		if (isFromMusicCloud || isDownloadAllCloud) {
			collectPlaylistLayout.setVisibility(View.GONE);
		}
		isDownloadAllThird = arguments.getBoolean("is_download_all_thirdsong", false);
		needCloudTracker = arguments.getBoolean("is_download_need_cloud_tracker", false);
		downloadType = arguments.getInt("download_type", 0);

		sizeTexts[AudioQuality.QUALITY_LOW.getCode()] = arguments.getString("low_size_key");
		sizeTexts[AudioQuality.QUALITY_HIGH.getCode()] = arguments.getString("high_size_key");
		sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()] = arguments.getString("highest_size_key");
		sizeTexts[AudioQuality.QUALITY_SUPER.getCode()] = arguments.getString("super_size_key");
		sizeTexts[AudioQuality.QUALITY_HI_RES.getCode()] = arguments.getString("hires_size_key");
		sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] = arguments.getString("viper_clear_size_key");
		sizeTexts[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] = arguments.getString("viper_master_size_key");
		sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)] = arguments.getString("dsd_size_key");

		hashKeys[AudioQuality.QUALITY_LOW.getCode()] = arguments.getString("low_hash_key");
		hashKeys[AudioQuality.QUALITY_HIGH.getCode()] = arguments.getString("high_hash_key");
		hashKeys[AudioQuality.QUALITY_HIGHEST.getCode()] = arguments.getString("highest_hash_key");
		hashKeys[AudioQuality.QUALITY_SUPER.getCode()] = arguments.getString("super_hash_key");
		hashKeys[AudioQuality.QUALITY_HI_RES.getCode()] = arguments.getString("hires_hash_key");
		hashKeys[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] = arguments.getString("viper_clear_hash_key");
		hashKeys[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] = arguments.getString("viper_master_hash_key");
		hashKeys[qualityIndex(AudioQuality.QUALITY_DSD)] = arguments.getString("dsd_hash_key");

		cachedTypes[AudioQuality.QUALITY_LOW.getCode()] = arguments.getInt("low_quality_song_cached_type", -1);				
		cachedTypes[AudioQuality.QUALITY_HIGH.getCode()] = arguments.getInt("high_quality_song_cached_type", -1);
		cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()] = arguments.getInt("highest_quality_song_cached_type", -1);
		cachedTypes[AudioQuality.QUALITY_SUPER.getCode()] = arguments.getInt("super_quality_song_cached_type", -1);
		cachedTypes[AudioQuality.QUALITY_HI_RES.getCode()] = arguments.getInt("hires_quality_song_cached_type", -1);
		cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] = arguments.getInt("viper_clear_quality_song_cached_type", -1);
		cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] = arguments.getInt("viper_master_quality_song_cached_type", -1);
		cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)] = arguments.getInt("dsd_quality_song_cached_type", -1);
		
		cachedFileTypes[AudioQuality.QUALITY_LOW.getCode()] = arguments.getInt("low_quality_song_cached_file_type", 0);
		cachedFileTypes[AudioQuality.QUALITY_HIGH.getCode()] = arguments.getInt("high_quality_song_cached_file_type", 0);
		cachedFileTypes[AudioQuality.QUALITY_HIGHEST.getCode()] = arguments.getInt("highest_quality_song_cached_file_type", 0);
		cachedFileTypes[AudioQuality.QUALITY_SUPER.getCode()] = arguments.getInt("super_quality_song_cached_file_type", 0);
		cachedFileTypes[AudioQuality.QUALITY_HI_RES.getCode()] = arguments.getInt("hires_quality_song_cached_file_type", 0);
		cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)] = arguments.getInt("viper_clear_quality_song_cached_file_type", 0);
		cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)] = arguments.getInt("viper_master_quality_song_cached_file_type", 0);
		cachedFileTypes[qualityIndex(AudioQuality.QUALITY_DSD)] = arguments.getInt("dsd_quality_song_cached_file_type", 0);

		highMusicNum = arguments.getInt("high_music_num", 0);
		highestMusicNum = arguments.getInt("highest_music_num", 0);
		superMusicNum = arguments.getInt("super_music_num", 0);
		hiresMusicNum = arguments.getInt("hires_music_num", 0);
		dsdMusicNum = arguments.getInt("dsd_music_num", 0);
		viperClearMusicNum = arguments.getInt("viper_clear_music_num", 0);
		viperMasterMusicNum = arguments.getInt("viper_master_music_num", 0);
		DebugLog.d(TAG, "mHighMusicNum:" + highMusicNum + " mHighestMusicNum:" + highestMusicNum + " mSuperMusicNum:" + superMusicNum
				+ " mHiresMusicNum:" + hiresMusicNum + " mDsdMusicNum:" + dsdMusicNum);
		historyDownload = arguments.getBoolean("download_histroy", false);

	}

	/**
	 * 检测音乐费用
	 */
	public void checkMusicFee(List<KGSong> downloadSongList) {

		// transMode is 1 for anything but a single song, and also when MusicFeeHelper.isFeeEnabled
		// is false. For a single song with fees enabled, the first fee task song decides when
		// present: a trans-enabled non-VIP song gives 1, anything else 0.
		if (downloadSongList.size() == 1 && MusicFeeHelper.isFeeEnabled()) {
			List<FeeTaskItem<?>> feeItems = delegateTask.getFeeTaskItems();
			if (feeItems != null && feeItems.size() > 0 && feeItems.get(0).getSong() != null) {
				if (MusicFeeHelper.isTransEnabled(feeItems.get(0).getSong())
						&& !MusicTransParamUtils.isVip(feeItems.get(0).getSong())) {
					transMode = 1;
				} else {
					transMode = 0;
				}
			} else {
				// Without a fee task song, the first song's trans parameters get its mix id and
				// the hash for its current quality; transMode is then 1 if they are not accessible
				// and 0 otherwise.
				MusicTransParamEnenty musicTransParamEnenty = downloadSongList.get(0)
						.getMusicTransParamEnenty();
				if (musicTransParamEnenty != null) {
					musicTransParamEnenty.setMixId(downloadSongList.get(0).getMixId());
					musicTransParamEnenty.setHash(downloadSongList.get(0).getHashByQuality(downloadSongList.get(0).getQuality()));
				}
				if (!MusicTransParamUtils.isTransAccessible(musicTransParamEnenty)) {
					transMode = 1;
				} else {
					transMode = 0;
				}
			}

		} else {
			transMode = 1;
		}
	}

	protected void setTitle(String title) {
		titleText.setText(title);

	}

	private void showToast(CharSequence text) {
		KGCommonApplication.showMsg(text.toString());
	}

	private int getDefaultQuality() {
		return AudioSettingsPreferences.getInstance().getDefaultQualitySelect();
	}

	/**
	 * Persists the code; doDownload writes the chosen quality here, so it becomes the next
	 * dialog's default.
	 */
	private void setDefaultQuality(int quality) {
		AudioSettingsPreferences.getInstance().setDefaultQualitySelect(quality);
	}

	public boolean isPayType(int mode) {
		return transMode == mode;
	}

	/**
	 * True only for cached type 2, and then only when the file type equals transMode or the slot
	 * hash matches currentHash ignoring case. Empty hashes never match. Example: cached type 2
	 * with file type 0 while transMode is 1 counts only through a hash match.
	 */
	public boolean isQualityAvailable(int cachedType, int fileType, String hash) {
		return cachedType == 2 && (isPayType(fileType)
				|| !TextUtils.isEmpty(currentHash) && !TextUtils.isEmpty(hash) && currentHash.equalsIgnoreCase(hash));
	}

	public boolean isQualityPayable(int cachedType, int fileType) {
		return cachedType == 2 && isPayType(fileType);
	}

	/**
	 * Only for a single song in single mode: true when the song's own quality, or a listed better
	 * one, is cached. A low song accepts cached low, high, highest or super. Hi-res, DSD and the
	 * viper qualities accept only their own slot.
	 */
	protected boolean isQualityDownloaded() {
		if (downloadType != 0) {
			return false;
		}
		if (songs == null || songs.size() != 1) {
			return false;
		}
		KGSong song = songs.get(0);
		boolean isNormal = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_LOW.getCode()],
				cachedFileTypes[AudioQuality.QUALITY_LOW.getCode()], hashKeys[AudioQuality.QUALITY_LOW.getCode()]);
		boolean isHigh = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGH.getCode()],
				cachedFileTypes[AudioQuality.QUALITY_HIGH.getCode()], hashKeys[AudioQuality.QUALITY_HIGH.getCode()]);
		boolean isHighest = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HIGHEST.getCode()],
				cachedFileTypes[AudioQuality.QUALITY_HIGHEST.getCode()], hashKeys[AudioQuality.QUALITY_HIGHEST.getCode()]);
		boolean isSuper = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_SUPER.getCode()],
				cachedFileTypes[AudioQuality.QUALITY_SUPER.getCode()], hashKeys[AudioQuality.QUALITY_SUPER.getCode()]);
		boolean isHires = isQualityAvailable(cachedTypes[AudioQuality.QUALITY_HI_RES.getCode()],
				cachedFileTypes[AudioQuality.QUALITY_HI_RES.getCode()], hashKeys[AudioQuality.QUALITY_HI_RES.getCode()]);
		boolean isDsd = isQualityAvailable(cachedTypes[qualityIndex(AudioQuality.QUALITY_DSD)], 
				cachedFileTypes[qualityIndex(AudioQuality.QUALITY_DSD)], hashKeys[qualityIndex(AudioQuality.QUALITY_DSD)]);		
		boolean isViperClear = isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)],
				cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)]);
		boolean isViperMaster = isQualityPayable(cachedTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)],
				cachedFileTypes[qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)]);
		if (song.getQuality() == AudioQuality.QUALITY_LOW.getCode()) {
			return isNormal || isHigh || isHighest||isSuper;
		} else if (song.getQuality() == AudioQuality.QUALITY_HIGH.getCode()) {
			return isHigh || isHighest||isSuper;
		} else if (song.getQuality() == AudioQuality.QUALITY_HIGHEST.getCode()) {
			return isHighest||isSuper;
		} else if (song.getQuality() == AudioQuality.QUALITY_SUPER.getCode()) {
			return isSuper;
		} else if (song.getQuality() == AudioQuality.QUALITY_HI_RES.getCode()) {
			return isHires;
		} else if (song.getQuality() == AudioQuality.QUALITY_DSD.getCode()) {
			return isDsd;
		} else if (song.getQuality() == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
			return isViperClear;
		} else if (song.getQuality() == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
			return isViperMaster;
		}

		return false;
	}

	/**
	 * 读取要下载的歌曲，并从本地库补全hires、dsd和320的大小与hash
	 */
	private void loadDownloadSongs() {
		// The songs arrive as a Parcelable array; a missing array leaves songs empty and skips all
		// lookups.
		Parcelable[] parcelables = arguments.getParcelableArray("download_songs");
		songs = new ArrayList<KGSong>();
		if (parcelables != null) {
			int cloudSongNum = 0;
			for (int i = 0; i < parcelables.length; i++) {
				KGSong song = (KGSong) parcelables[i];
				// The local table is queried per song only while the hi-res size text is empty or
				// the hi-res count is 0. Once a song has supplied both, later songs skip this
				// lookup; the DSD and 320 blocks below follow the same rule.
				if (TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HI_RES.getCode()]) || hiresMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHashValue());
					if (music != null) {
						if (DebugLog.isDebug){
							DebugLog.d("musicfees", "initDownloadSongs ResFileHash:" + music.getResFileHash() + " ResFileSize:"
									+ music.getResFileSize());
						}
						if (music.getResFileSize() != 0) {
							sizeTexts[AudioQuality.QUALITY_HI_RES.getCode()] = DisplayUtils.formatSize(music.getResFileSize());
							song.setResFileSize(music.getResFileSize());
						}

						if (!TextUtils.isEmpty(music.getResFileHash())) {
							hiresMusicNum++;
							song.setResFileHash(music.getResFileHash());
						}
					}
				}
				if (TextUtils.isEmpty(sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)]) || dsdMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHashValue());
					if (music != null) {
						if (DebugLog.isDebug)
							DebugLog.d("musicfees", "initDownloadSongs SuperFileHash:" + music.getSuperFileHash()
									+ " SuperFileSize:" + music.getSuperFileSize());

						if (music.getSuperFileSize() != 0) {
							// The DSD slot is filled from the table's super-file size and hash.
							sizeTexts[qualityIndex(AudioQuality.QUALITY_DSD)] = DisplayUtils.formatSize(music.getSuperFileSize());
							song.setSuperFileSize(music.getSuperFileSize());
						}
						if (!TextUtils.isEmpty(music.getSuperFileHash())) {
							dsdMusicNum++;
							song.setSuperFileHash(music.getSuperFileHash());
						}
					}
				}
				if (TextUtils.isEmpty(sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()]) || highestMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHashValue());
					if (music != null) {
						if (DebugLog.isDebug)
							DebugLog.d("musicfees", "initDownloadSongs Hash320:" + music.getHash320() + " Size320:"
									+ music.getSize320());

						if (music.getSize320() != 0) {
							sizeTexts[AudioQuality.QUALITY_HIGHEST.getCode()] = DisplayUtils.formatSize(music.getSize320());
							song.setSize320((int) music.getSize320());
						}
						if (!TextUtils.isEmpty(music.getHash320())) {
							highestMusicNum++;
							song.setHash320(music.getHash320());
						}
					}
				}
				songs.add(song);
				// Counts songs with a cloud file; if every song has one, the whole download is
				// treated as all-cloud. An empty array also meets the equality and sets the flag.
				if (!isDownloadAllCloud && song.getCloudFile() != null) {
					cloudSongNum++;
				}
			}
			if (songs.size() == cloudSongNum) {
				isDownloadAllCloud = true;
			}
		}
	}

	private void checkLocalSongs() {
		// Runs only for batches while no local copy is known. Any matching local music rows set
		// localMusicExists, which makes downloadSelected request a refresh. Duplicates are
		// collapsed first, though only whether any row exists matters.
		if (localMusicExists || songs == null || downloadType != 1) {
			return;
		}
		List<LocalMusic> localSongs = LocalMusicDao.getLocalMusicsForSongs(songs);
		List<LocalMusic> disctinctLocalSongs = new ArrayList<LocalMusic>();

		for (int i = 0; i < localSongs.size(); i++) {
			if (!disctinctLocalSongs.contains(localSongs.get(i))) {
				disctinctLocalSongs.add(localSongs.get(i));
			}
		}

		if (disctinctLocalSongs.size() > 0) {
			localMusicExists = true;
		}
	}

	/**
	 * 默认选中指定音质；若该音质不可选，则选中第一个可选的音质
	 */
	private void selectDefaultItem(int quality) {
		// Rows with available set are cached and cannot be chosen. Example: rows [DSD cached,
		// hi-res, super] with default super select index 2; with default low they select index 1,
		// the first free row. If every row is cached, selectedIndex stays -1 and the delegate is
		// not told.
		selectedIndex = -1;
		boolean singleSelected = false;
		int firstUnavailableIndex = -1;
		for (int i = 0; i < qualityItems.size(); i++) {
			if (!qualityItems.get(i).available) {
				if (qualityItems.get(i).quality.getCode() == quality) {
					selectedIndex = i;
					singleSelected = true;
				}
				if (!singleSelected && firstUnavailableIndex < 0) {
					firstUnavailableIndex = i;
				}

			}

		}
		// Any slot with cached type 2 counts as a local copy, even when its file type does not
		// match transMode.
		for (int q : cachedTypes) {
			if (q == 2) {
				localMusicExists = true;
				break;
			}
		}
		if (!singleSelected && firstUnavailableIndex >= 0) {
			selectedIndex = firstUnavailableIndex;
		}

		if (delegate != null && selectedIndex >= 0) {
			// The old quality is passed as null because nothing was selected before.
			delegate.onQualityChanged(null, qualityItems.get(selectedIndex).quality);
		}
	}

	public void setSecondButtonVisible(boolean visible) {
		if (visible) {
			// The second pay button and its divider line always change visibility together;
			// setFirstButtonVisible does the same for the main button.
			subPayButton.setVisibility(View.VISIBLE);
			findViewById(R.id.common_dialog_button_divider_line2).setVisibility(View.VISIBLE);
		} else {
			subPayButton.setVisibility(View.GONE);
			findViewById(R.id.common_dialog_button_divider_line2).setVisibility(View.GONE);
		}
	}

	public void setFirstButtonVisible(boolean visible) {
		if (visible) {
			payButton.setVisibility(View.VISIBLE);
			findViewById(R.id.common_dialog_button_divider_line1).setVisibility(View.VISIBLE);
		} else {
			payButton.setVisibility(View.GONE);
			findViewById(R.id.common_dialog_button_divider_line1).setVisibility(View.GONE);
		}
	}

	/**
	 * 联通用户的下载提示
	 */
	private void showTip() {
		// Resets unicomFlag. When UnicomProxyHelper.isUnicomUser is true, it sets the tip text
		// while keeping it hidden and records a traffic statistic.
		unicomFlag = 0;
		if (UnicomProxyHelper.isUnicomUser()) {
			tipText.setVisibility(View.GONE);
			tipText.setText(R.string.dialog_download_music_tip);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 41));
		}
	}

	private void setupWindow() {
		// Reads the theme's window animation style and stores its activity-close enter and exit
		// animations, which are 0 when absent; each TypedArray is recycled after reading. The
		// window then spans the full width and sits at the bottom of the screen.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = a.getResourceId(0, 0);
		a.recycle();
		a = mContext.getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] {
				android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		enterAnimRes = a.getResourceId(0, 0);
		exitAnimRes = a.getResourceId(1, 0);
		a.recycle();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
	}

	/**
	 * 批量下载时累加各音质的总大小，缺少某音质大小时依次退回到更低的音质
	 */
	protected void computeSizes() {
		// The totals are never reset here, so this expects one call per dialog;
		// hidePlaylistIfBatch makes that call for batches.
		for (int i = 0; i < songs.size(); i++) {
			KGSong song = songs.get(i);
			// A cloud file without a positive cloud id adds its own size to seven totals. The
			// regular sizes are then skipped when the song is cloud-owned and bought, or has no
			// positive mix id; otherwise they are added as well.
			if (needCloudTracker && song.getCloudFile() != null && song.getCloudFile().getCloudId() <= 0) {
				sizeLow += song.getCloudFile().getSize();
				sizeNormal += song.getCloudFile().getSize();
				sizeHigh += song.getCloudFile().getSize();
				sizeSuper += song.getCloudFile().getSize();
				sizeCloud += song.getCloudFile().getSize();
				sizeHiRes += song.getCloudFile().getSize();
				sizeDsd += song.getCloudFile().getSize();
				if (FeeChecker.isCloudOwned(song.getFeeInfo())
						&& FeeChecker.isBought(song.getFeeInfo())
						|| song.getMixId() <= 0) {
					continue;
				}
			}
			sizeLow += song.getLowSize();
			if (DebugLog.isDebug) {
				DebugLog.e("ALEX", "song.getSize() == " + song.getSize());
			}
			if (song.getSize() > 0) {
				sizeNormal += song.getSize();
			} else {
				sizeNormal += song.getLowSize();
			}
			if (DebugLog.isDebug) {
				DebugLog.e("ALEX", "song.getSize_320() == " + song.getSize320());
			}
			// Each tier falls back to the next lower positive size. Example: low 3 MB, normal 0,
			// 320 at 8 MB, and no lossless, hi-res or super file give normal +3, high +8, super
			// +8, hi-res +8 and DSD +8.
			if (song.getSize320() > 0) {
				sizeHigh += song.getSize320();
			} else {
				if (song.getSize() > 0) {
					sizeHigh += song.getSize();
				} else {
					sizeHigh += song.getLowSize();
				}
			}
			if (song.getLosslessSize() > 0) {
				sizeSuper += song.getLosslessSize();
			} else {
				if (song.getSize320() > 0) {
					sizeSuper += song.getSize320();
				} else {
					if (song.getSize() > 0) {
						sizeSuper += song.getSize();
					} else {
						sizeSuper += song.getLowSize();
					}
				}
			}
			if (song.getResFileSize() > 0) {
				sizeHiRes += song.getResFileSize();
			} else {
				if (song.getLosslessSize() > 0) {
					sizeHiRes += song.getLosslessSize();
				} else {
					if (song.getSize320() > 0) {
						sizeHiRes += song.getSize320();
					} else {
						if (song.getSize() > 0) {
							sizeHiRes += song.getSize();
						} else {
							sizeHiRes += song.getLowSize();
						}
					}
				}
			}
			if (song.getSuperFileSize() > 0) {
				sizeDsd += song.getSuperFileSize();
			} else {
				if (song.getResFileSize() > 0) {
					sizeDsd += song.getResFileSize();
				} else {
					if (song.getLosslessSize() > 0) {
						sizeDsd += song.getLosslessSize();
					} else {
						if (song.getSize320() > 0) {
							sizeDsd += song.getSize320();
						} else {
							if (song.getSize() > 0) {
								sizeDsd += song.getSize();
							} else {
								sizeDsd += song.getLowSize();
							}
						}
					}
				}
			}
			if(song.getViperClearSize() > 0)
				sizeViperClear += song.getViperClearSize();
			// Viper master uses the duration estimate, and only for songs reporting a positive
			// master size; viper clear adds the song's own size.
			if(song.getViperMasterSize() > 0)
				sizeViperMaster += song.getDuration() / 1000 * 192000 * 2 * 24 / 8;

		}
	}

	protected void updateSizeText() {
		// Writes the computed totals into the rows, prefixing "共" when there is more than one
		// song. The highest, high and low rows all show the high total.
		for (int i = 0; i < qualityItems.size(); i++) {
			QualityItem qualityItem = qualityItems.get(i);
			
			if (qualityItem.quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeViperMaster);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeViperMaster);
				}
			}
			if (qualityItem.quality == AudioQuality.QUALITY_VIPER_CLEAR) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeViperClear);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeViperClear);
				}
			}
			
			if (qualityItem.quality == AudioQuality.QUALITY_DSD) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeDsd);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeDsd);
				}
			}
			
			if (qualityItem.quality == AudioQuality.QUALITY_HI_RES) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeHiRes);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeHiRes);
				}
			}
			if (qualityItem.quality == AudioQuality.QUALITY_SUPER) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeSuper);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeSuper);
				}
			}
			if (qualityItem.quality == AudioQuality.QUALITY_HIGHEST || qualityItem.quality == AudioQuality.QUALITY_HIGH
					|| qualityItem.quality == AudioQuality.QUALITY_LOW) {
				if (songs.size() == 1) {
					qualityItem.sizeText = DisplayUtils.formatSize(sizeHigh);
				} else {
					qualityItem.sizeText = "共" + DisplayUtils.formatSize(sizeHigh);
				}
			}
		}

	}

	private void initViews(Context context, Bundle arguments) {
		// Looks up the views used everywhere else. The cancel button and the transparent
		// background share cancelListener, while the ad image and the collect-playlist row use
		// this dialog's onClick.
		titleText = (TextView) findViewById(R.id.common_dialog_title_text);
		bodyArea = findViewById(R.id.music_down_select_layout_bodyarea);
		payButton = (Button) findViewById(R.id.common_dialog_pay_main_btn);
		subPayButton = (Button) findViewById(R.id.common_dialog_pay_sub_btn);
		findViewById(R.id.common_dialog_btn_cancel).setOnClickListener(cancelListener);
		/** 此为音质选择的listview */
		songListView = (ListView) findViewById(android.R.id.list);
		playListView = (ListView) findViewById(R.id.play_list);
		toggleMenuButton = (SkinBasicTransIconBtn) findViewById(R.id.btn_toggle_menu_v);
		collectPlaylistLayout = findViewById(R.id.collect_play_list_layout);
		adImageView = (ImageView) findViewById(R.id.iv_ads);
		adImageView.setOnClickListener(this);
		collectPlaylistLayout.setOnClickListener(this);
		transparentBg = findViewById(R.id.transparent_bg);
		transparentBg.setOnClickListener(cancelListener);
		playlistLayout = findViewById(R.id.play_list_layout);
		tipText = (TextView) findViewById(R.id.common_dialog_tip_text);
		tipText.setVisibility(View.VISIBLE);
	}

	private boolean isPackageAvailableFlag() {
		// True for a single song when the user has a music package and music_package_count is 1,
		// or when vip_free_count is 1; && binds before ||.
		return songs.size() == 1 && (UserVipHelper.isMusicPackageUser() && arguments.getInt("music_package_count", 0) == 1
				|| arguments.getInt("vip_free_count", 0) == 1);
	}

	protected KpiEntity buildStatEntity(boolean isViper, int typeClose) {
		// Fills the single lazily created KpiEntity. The close type is set only when isViper is
		// false, and the vip type is -1 for special funnel sources. Every call returns the same
		// instance, so later calls overwrite earlier values.
		getStatEntity().setShow(isViper);
		if (!isViper) {
			getStatEntity().setCloseType(typeClose);
		}
		if (FunnelStatTask.isSpecialSource(getStatEntity().getSource())) {
			getStatEntity().setVipType(-1);
		} else {
			getStatEntity().setVipType(UserVipHelper.getVipLevel());
		}
		return getStatEntity();
	}

	private void sendShowStat(boolean isViper, int typeClose) {

		KpiEntity entity = buildStatEntity(isViper, typeClose);
		CsccStatisticsSender.sendOrderStat(new FunnelStatTask(entity));

	}

	private void reportPopRealtime() {
		// Picks one popup exposure id. With payable songs and no package exemption, a single song
		// maps source type "17" to 11, "10" to 12 and anything else to 2; several songs give 5.
		// Everything else gives 1. Exceptions are caught and printed, so reporting cannot stop the
		// dialog from showing.
		try {
			if (payableCount > 0 && !isPackageAvailableFlag()) {
				if (songs != null && songs.size() == 1) {
					KGSong song = songs.get(0);
					if (song != null && "17".equals(song.getSourceType())) {
						if (DebugLog.isDebug) {
							DebugLog.e("PopRealtime", "播放列表中，点击下载收费歌曲，出现弹窗曝光:11");
						}
						BackgroundServiceUtil.trackTask(new EasyTracePopTask(mContext, 11));
					} else if (song != null && "10".equals(song.getSourceType())) {
						if (DebugLog.isDebug) {
							DebugLog.e("PopRealtime", "电台歌曲播放过程中，点击下载收费歌曲，出现弹窗曝光:12");
						}
						BackgroundServiceUtil.trackTask(new EasyTracePopTask(mContext, 12));
					} else {
						if (DebugLog.isDebug) {
							DebugLog.e("PopRealtime", "收费歌曲(单曲)下载弹窗曝光:2");
						}
						BackgroundServiceUtil.trackTask(new EasyTracePopTask(mContext, 2));
					}
				} else {
					if (DebugLog.isDebug) {
						DebugLog.e("PopRealtime", "收费歌曲(批量)下载弹窗曝光:5");
					}
					BackgroundServiceUtil.trackTask(new EasyTracePopTask(mContext, 5));
				}
			} else {
				if (DebugLog.isDebug) {
					DebugLog.e("PopRealtime", "普通歌曲下载弹窗曝光:1");
				}
				BackgroundServiceUtil.trackTask(new EasyTracePopTask(mContext, 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话框展示曝光统计
	 */
	private void reportDialogShow() {
		DownloadRequest downloadRequest = new DownloadRequest("42122");
		int downloadNumber = songs == null ? 0 : songs.size();
		downloadRequest.setSuccess(true);
		downloadRequest.setSongCount(downloadNumber);
		// Fee state 1 means no purchasable songs, 2 some and 3 all or more; for example, 2 of 5
		// songs gives 2. purchasableCount comes from refreshDialogContent.
		if (purchasableCount <= 0) {
			downloadRequest.setFeeState(1);
		} else if (purchasableCount < downloadNumber) {
			downloadRequest.setFeeState(2);
		} else {
			downloadRequest.setFeeState(3);
		}
		downloadRequest.report();
	}

	/**
	 * 展示对话框
	 */
	@Override
	public void show() {
		// Calls the parent's show2 directly, so unlike the show2 override below it never sends the
		// dialog-show report.
		super.show2();
		reportPopRealtime();
		sendShowStat(true, -1);
	}

	/**
	 * Activity 未结束时才关闭对话框
	 */
	@Override
	protected void dismissIfAlive() {
		// Does nothing once the activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			super.dismiss();
		}
	}

	@Override
	protected void onBeforeShow() {
		super.onBeforeShow();
		// Sets up the blurred background before the dialog appears, passing 0.25 for both blur
		// parameters.
		applyBlurBackground(0.25f, 0.25f);
	}

	public void setBlurredBitmap(Bitmap blurredBitmap) {
		this.blurredBitmap = blurredBitmap;
	}

	/** A silent fee task's dialog (FeeTask.isSilent); kept with the dialog. */
	private boolean silentMode;

	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	/** Switches the dialog to the batch download type (1) or back to the single one (0). */
	public void setDownloadType(boolean batch) {
		this.downloadType = batch ? 1 : 0;
	}

	public void clearBlur() {
		// Drops the bitmap reference and clears the body background.
		this.blurredBitmap = null;
		bodyArea.setBackgroundDrawable(null);
	}

	public void clearAd() {
		adImageView.setVisibility(View.GONE);
		adImageView.setImageDrawable(null);
	}

	/** Closes the select panel, as dismiss does (the show report may come again on the next show). */
	public void closePanel() {
		dismiss();
	}

	/** Lets go of what the dialog holds for its blurred background. */
	public void release() {
		if (layoutObserver != null) {
			layoutObserver.unregister();
			layoutObserver = null;
		}
		blurredBitmap = null;
	}

	private void applyBlurBackground(final float p1, final float p2) {
		// Replaces any earlier pre-draw observer with a new one.
		if (layoutObserver != null) {
			layoutObserver.unregister();
		}
		layoutObserver = new ViewTreeObserverRegister();
		layoutObserver
				.register(bodyArea, new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						final int measuredHeight = bodyArea.getMeasuredHeight();
						// Returning true lets the draw continue; an unchanged height skips
						// rebuilding the background.
						if (lastMeasuredHeight == measuredHeight) {
							return true;
						}
						if (DebugLog.isDebug) {
							DebugLog.d("dialog8", "height = " + measuredHeight);
						}
						// p is the share of screen height the body takes; for example, a 960 px
						// body on a 1920 px screen gives p = 0.5.
						float p = (float) measuredHeight / DisplayUtils.getScreenSize(getContext())[1];
						if (DebugLog.isDebug) {
							DebugLog.d("dialog8", "p = " + p);
						}
						Bitmap smallBmp = ImageUtil.createBlurBackground(blurredBitmap, p, p1, p2);
						// A null or recycled result, or a 1x1 bitmap, leaves the current
						// background in place.
						if (smallBmp != null && !smallBmp.isRecycled()
								&& (smallBmp.getWidth() != 1 || smallBmp.getHeight() != 1)) {
							bodyArea.setBackgroundDrawable(new BitmapDrawable(smallBmp));
						} else {
							if ((DebugLog.isDebugMode() || DebugLog.isTestMode()) && DebugLog.isDebug) {
								DebugLog.i(TAG, "smallBmp is empty");
							}
						}
						// The observer removes itself after one rebuild, so later height changes
						// need a new applyBlurBackground call.
						if (layoutObserver != null) {
							layoutObserver.unregister();
							layoutObserver = null;
						}
						lastMeasuredHeight = measuredHeight;
						if (DebugLog.isDebug) {
							DebugLog.d("dialog8", "setBackground");
						}
						return true;
					}
				});
	}

	/**
	 * 显示对话框，未被关闭过时上报展示统计
	 */
	@Override
	public void show2() {
		// Sends the same reports as show, plus the dialog-show report, which is sent only until
		// dismissIfAliveFlag has marked the dialog dismissed.
		super.show2();
		reportPopRealtime();
		sendShowStat(true, -1);
		if (!dismissed) {
			// 统计下载对话框展示
			reportDialogShow();
		}
	}

	@Override
	public void dismiss() {
		// Closes through the parent's dismissIfAliveFlag without setting dismissed, so a later
		// show2 still sends the dialog-show report.
		if (activity != null && !activity.isFinishing()) {
			super.dismissIfAliveFlag();
		}
	}

	@Override
	public void dismissIfAliveFlag() {
		// Sets dismissed before closing, which stops the dialog-show report on any later show2;
		// nothing happens once the activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			dismissed = true;
			super.dismissIfAliveFlag();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.collect_play_list_layout) {
			// Expanding slides the list open and shows the second divider; collapsing reverses
			// both. Both use two list rows as the height, matching setupPlaylistView.
			if (playlistExpanded == 0) {
				// 播放列表按钮展开统计
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_EXPAND_PLAYLIST));
				playlistExpanded = 1;
				// API 11 and above animate; older versions set the margin and the arrow image at
				// once.
				if (Build.VERSION.SDK_INT >= 11) {
					PlaylistToggleAnimation animation = new PlaylistToggleAnimation(playListView, toggleMenuButton,
							getListItemHeight() * 2, 0);
					playListView.startAnimation(animation);
				} else {
					LayoutParams params = (LayoutParams) playListView.getLayoutParams();
					params.bottomMargin = 0;
					playListView.setLayoutParams(params);
					toggleMenuButton.setImageResource(R.drawable.kg_down_playlist_arrow_up);
				}
				findViewById(R.id.kg_music_down_line2).setVisibility(View.VISIBLE);
			} else {
				playlistExpanded = 0;
				if (Build.VERSION.SDK_INT >= 11) {
					PlaylistToggleAnimation animation = new PlaylistToggleAnimation(playListView, toggleMenuButton,
							getListItemHeight() * 2, 1);
					playListView.startAnimation(animation);
				} else {
					LayoutParams params = (LayoutParams) playListView.getLayoutParams();
					params.bottomMargin = -(getListItemHeight() * 2);
					playListView.setLayoutParams(params);
					toggleMenuButton.setImageResource(R.drawable.kg_down_playlist_arrow_down);
				}
				findViewById(R.id.kg_music_down_line2).setVisibility(View.GONE);
			}
			playListView.requestLayout();
		} else if (id == R.id.iv_ads) {
			// adEntity is assigned only in showAd, so the image must not be clickable before an ad
			// has been shown. jumpType 0 only tells the callback the flow is done, 1 opens an in-app web page,
			// and 2 opens the external browser.
			switch (adEntity.jumpType) {
			case 0:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_AD_IN_APP));
				if (delegateCallback != null) {
					delegateCallback.onComplete();
				}
				break;
			case 1:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_AD_LINK));
				if (!DisplayUtils.isNetworkAvailable(mContext)) {
					ToastUtils.show(mContext, R.string.no_network);
					return;
				}
				if (!BackgroundServiceUtil.isOnlineMode()) {
					DisplayUtils.showOfflineDialog(mContext);
					return;
				}
				KugouWebUtils.openWebFragment(adEntity.title, AdvertiseUtils.appendUserParams(adEntity.jumpUrl, adEntity.title));
				if (delegateCallback != null) {
					delegateCallback.onComplete();
				}
				break;
			case 2:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_AD_LINK));
				DisplayUtils.openUrl(activity, AdvertiseUtils.appendUserParams(adEntity.jumpUrl, adEntity.title));
				if (delegateCallback != null) {
					delegateCallback.onComplete();
				}
				break;
			default:
				break;
			}
		} else if (id == R.id.transparent_bg) {
			dismissIfAliveFlag();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records a click trace for the standard qualities; viper rows map to none. Taps on cached
		// rows stop after the trace. Otherwise the delegate gets the old and new quality and the
		// disabled flags, the selection moves, and reloadWithBundle recomputes fee lists and
		// dialog text.
		QualityItem item = qualityItems.get(position);
		EasyTraceIds ui = null;
		switch (item.quality) {
		case QUALITY_LOW:
			ui = EasyTraceIds.CLICK_QUALITY_LOW;
			break;
		case QUALITY_HIGH:
			ui = EasyTraceIds.CLICK_QUALITY_HIGH;
			break;
		case QUALITY_HIGHEST:
			ui = EasyTraceIds.CLICK_QUALITY_HIGHEST;
			break;
		case QUALITY_SUPER:
			ui = EasyTraceIds.CLICK_QUALITY_SUPER;
			break;
		case QUALITY_HI_RES:
			ui = EasyTraceIds.CLICK_QUALITY_HIRES;
			break;
		case QUALITY_DSD:
			ui = EasyTraceIds.CLICK_QUALITY_DSD;
			break;
		default:
			ui = null;
			break;
		}
		if (ui != null) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), ui));
		}
		if (item.available) {
			return;
		}
		// selectedIndex is at least 0 here: a row that is not cached exists, so selectDefaultItem
		// picked one.
		delegate.onQualityChanged(qualityItems.get(selectedIndex).quality, item.quality);
		delegate.setFlags(item.disabled, isFromMusicCloud);
		disabled = item.disabled;
		selectedIndex = position;
		reloadWithBundle(arguments);
		qualityAdapter.notifyDataSetChanged();

	}

	private void checkStoragePermission(final View v, final View.OnClickListener originListener) {
		//需要动态申请系统读写权限
		LocalMusicUtils.requestStoragePermission(activity, new PermissionCallback() {
			@Override
			public void onDenied() {
				if (DebugLog.isDebug) {
					DebugLog.d(TAG, "MusicSelectDialog#onDenied  拒绝存储权限");
				}
			}

			@Override
			public void onCanceled() {
				if (DebugLog.isDebug) {
					DebugLog.d(TAG, "MusicSelectDialog#onDenied  取消存储权限");
				}
			}

			@Override
			public void onGranted() {
				if (DebugLog.isDebug) {
					DebugLog.d(TAG, "MusicSelectDialog#onDenied  获取存储权限");
				}
				if (originListener != null) {
					originListener.onClick(v);
				}
			}
		}, true);
	}

	public void showAd(AdsEntity adEntity, int titleMode) {
		// Stores the ad before any check, since onClick reads adEntity for the image tap.
		this.adEntity = adEntity;
		String imagePath = AdManager.resolveUrl(adEntity.id);
		if (DebugLog.isDebug) {
			DebugLog.d("drew_ad", "" + adEnabled);
		}
		// Shows the cached image only when a local path resolves, ads are enabled for this dialog
		// and the user has not turned ads off; exposure is reported after display. An
		// OutOfMemoryError from decoding is caught before the view changes.
		if (!TextUtils.isEmpty(imagePath) && adEnabled && !UserVipHelper.isAdDisabled()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				adImageView.setVisibility(View.VISIBLE);
				adImageView.setImageBitmap(bitmap);
				adjustAdMargin(titleMode);
				AdvertiseReporter.reportExposeUrl(adEntity.admaster);
				AdvertiseReporter.reportEntitiesWithType(AdManager.toReportEntities(adEntity), 9);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提示文字隐藏时，按标题栏调整广告图的上边距
	 */
	private void adjustAdMargin(int titleMode) {
		// Only while the tip text is hidden: title mode 0 pulls the ad up by half the gap between
		// title bar height and title text size, for example (48 - 16) / 2 = 16 px gives -16. Mode
		// 1 resets the margin to 0; other modes keep it.
		LayoutParams params = (LayoutParams) adImageView.getLayoutParams();
		if (tipText.getVisibility() != View.VISIBLE) {
			if (titleMode == 0) {
				params.topMargin = -(((int) getContext().getResources().getDimension(R.dimen.dialog_title_bar_height)
						- (int) titleText.getTextSize()) / 2);
			} else if (titleMode == 1) {
				params.topMargin = 0;
			}
		}
		adImageView.setLayoutParams(params);
	}

	protected void startDownload(View view) {
		if (musicFeeParams != null) {
			// Marks the fee params as clicked before the download checks run.
			musicFeeParams.setDownloadClicked(true);
		}
		downloadSelected();
	}

	/**
	 * 查找缓存类型为指定值的音质；非3时还需文件类型匹配当前下载方式
	 */
	private AudioQuality findQualityItem(int i) {
		AudioQuality quality = AudioQuality.QUALITY_NONE;

		// Later slots overwrite earlier matches, so the highest matching slot wins; for example,
		// type 2 in slots 1 and 3 returns the quality with code 3. For values other than 3, the
		// slot's cached file type must also equal transMode, otherwise null is returned.
		for (int j = 0; j < cachedTypes.length; j++) {
			if (cachedTypes[j] == i) {
				quality = AudioQuality.fromCode(j);
				// Slots 6, 7 and 8 hold the viper and DSD qualities (see qualityIndex), so they are
				// mapped back explicitly instead of through fromCode.
				if(j == qualityIndex(AudioQuality.QUALITY_VIPER_MASTERTAPE)){
					quality = AudioQuality.QUALITY_VIPER_MASTERTAPE;
				}else if(j == qualityIndex(AudioQuality.QUALITY_VIPER_CLEAR)){
					quality = AudioQuality.QUALITY_VIPER_CLEAR;
				}else if(j == qualityIndex(AudioQuality.QUALITY_DSD)){
					quality = AudioQuality.QUALITY_DSD;
				}
			}
		}
		if (quality == AudioQuality.QUALITY_NONE) {
			return null;
		} else {
			if (i == 3) {
				return quality;
			}
		}
		if (quality != null) {
			if (!isPayType(cachedFileTypes[qualityIndex(quality)])) {
				return null;
			}
		}
		return quality;
	}

	public boolean hasUndownloaded() {
		// True when at least one row is not cached; an empty list gives false.
		for (int i = 0; i < qualityItems.size(); i++) {
			if (!qualityItems.get(i).available) {// 未下载
				return true;
			}

		}
		return false;
	}

	protected void downloadSelected() {
		// Order matters. Fee counts are refreshed first, then both owned qualities are looked up.
		// An owned quality that compareQuality ranks above the selection (result > 0) stops with a
		// toast before the queued check. Otherwise the download runs, with refresh when a local
		// copy exists or the download is a batch.
		if (selectedIndex < 0) {
			return;
		}
		reportMusicFees();
		purchasedQuality = findQualityItem(2);
		downloadedQuality = findQualityItem(3);
		ApmForegroundModel.getInstance().begin("42120");
		AudioQuality selectedQuality = qualityItems.get(selectedIndex).quality;
		if (selectedQuality != null && purchasedQuality != null
				&& AudioQuality.compareQuality(purchasedQuality.getCode(), selectedQuality.getCode()) > 0) {
			String content = mContext.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title);
			CustomToast.showIconToast(KGApplication.getContext(), R.drawable.common_toast_succeed, content, Toast.LENGTH_LONG)
					.show();
			// 已下载、已拥有类型曝光统计
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALREADY_DOWNLOADED_TIP));
			return;
		}
		if (selectedQuality != null && downloadedQuality != null
				&& AudioQuality.compareQuality(downloadedQuality.getCode(), selectedQuality.getCode()) > 0) {
			showToast("歌曲已在下载列表");
			return;
		}
		if (selectedQuality != null && purchasedQuality != null) {
			if (localMusicExists) {
				downloadWithAn(true);
			} else {
				downloadWithAn(false);
			}
		} else if (downloadType == 1) {
			downloadWithAn(true);
		} else {
			downloadWithAn(false);
		}
	}

	public void downloadWithAn(boolean shouldRefresh) {
		// Stores the refresh flag. With a valid selected row it passes the chosen playlist to the
		// delegate, or null when none is selected or the index is out of range, then downloads.
		this.shouldRefresh = shouldRefresh;
		if (selectedIndex >= 0 && selectedIndex + 1 <= qualityAdapter.getCount()) {
			if (selectedPlaylistIndex >= 0 && selectedPlaylistIndex < playlists.size()) {
				Playlist playlist = playlists.get(selectedPlaylistIndex);
				delegate.onPlaylistSelected(playlist);
			} else {
				delegate.onPlaylistSelected(null);
			}
			doDownload(shouldRefresh);
		}
	}

	protected void doDownload(boolean shouldRefresh) {
		// Flags cloud-disk downloads by the row title, saves the quality as the next default and
		// notifies the listener. It then sends a trace and lets the delegate handle the fee flow.
		QualityItem item = (QualityItem) qualityAdapter.getItem(selectedIndex);
		if(("音乐云盘文件").equals(item.title)){
			UserVipHelper.setCloudDiskDownload(true);
		}else{
			UserVipHelper.setCloudDiskDownload(false);
		}
		int qualityCode = item.quality.getCode();
		setDefaultQuality(qualityCode);
		if (listener != null) {
			listener.onQualitySelected(AudioQuality.fromCode(qualityCode), shouldRefresh, payType);
		}
		// Codes that match no branch keep the normal-quality trace id, high and highest included.
		EasyTraceIds ClickId = EasyTraceIds.DOWNLOAD_NORMAL_QUALITY;
		if (qualityCode == AudioQuality.QUALITY_LOW.getCode())
			ClickId = EasyTraceIds.DOWNLOAD_NORMAL_QUALITY;
		else if (qualityCode == AudioQuality.QUALITY_HIGH.getCode() || qualityCode == AudioQuality.QUALITY_HIGHEST.getCode()) {
		} else if (qualityCode == AudioQuality.QUALITY_SUPER.getCode())
			ClickId = EasyTraceIds.DOWNLOAD_SUPER_QUALITY;
		else if (qualityCode == AudioQuality.QUALITY_HI_RES.getCode())
			ClickId = EasyTraceIds.DOWNLOAD_HIRES_QUALITY;
		else if (qualityCode == AudioQuality.QUALITY_DSD.getCode())
			ClickId = EasyTraceIds.DOWNLOAD_DSD_QUALITY;
		else if (qualityCode == AudioQuality.QUALITY_VIPER_CLEAR.getCode())
			ClickId = EasyTraceIds.DOWNLOAD_VIPER_CLEAR_QUALITY;
		else
			AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
		TraceDispatcher.submitTask(new EasyTraceTask(KGApplication.getContext(), ClickId));
		if (delegate != null) {
			selectionMade = true;
			// The last argument is true only for a cloud-tracked or all-cloud download that also
			// comes from the music cloud, is all third-party, or has a disabled row selected;
			// selectionMade is always true at this point.
			delegate.tryHandle(qualityCode, buildStatEntity(false, 4008), (selectionMade&&(needCloudTracker||isDownloadAllCloud))&&(isFromMusicCloud||isDownloadAllThird||disabled));
		}
	}

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	public boolean isAsFlag() {
		return adEnabled;
	}

	private boolean hasPayableSong(boolean hasFee) {
		// Checks only the first fee task: with fee handling on and hasFee true, its song must be
		// payable and need either an album or a single purchase.
		if (hasFee && MusicFeeHelper.isFeeEnabled()) {
			List<FeeTaskItem<?>> feeItems = delegateTask.getFeeTaskItems();
			if (feeItems != null && feeItems.size() > 0 && feeItems.get(0).getSong() != null
					&& MusicFeeUtils.isPayableSong((KGSong) feeItems.get(0).getValue())
					&& (FeeChecker.needAlbumBuy(feeItems.get(0).getSong())
						|| FeeChecker.needSingleBuy(feeItems.get(0).getSong()))) {
				return true;
			}
		}
		return false;
	}

	private boolean isCurrentSongPurchased() {
		List<FeeTaskItem<?>> feeItems = delegateTask.getFeeTaskItems();
		if (feeItems != null && feeItems.size() > 0 && feeItems.get(0).getSong() != null) {
			return FeeChecker.isBought(feeItems.get(0).getSong());
		}
		return false;
	}

	private boolean hasChargeableSong(boolean hasFee3) {
		// Like hasPayableSong but without the purchase requirement, so it is true for any payable
		// first song.
		if (hasFee3 && MusicFeeHelper.isFeeEnabled()) {
			List<FeeTaskItem<?>> feeItems = delegateTask.getFeeTaskItems();
			
			if (feeItems != null && feeItems.size() > 0 && feeItems.get(0).getSong() != null
					&& MusicFeeUtils.isPayableSong((KGSong) feeItems.get(0).getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新对话框的标题、提示文字与按钮
	 */
	private void refreshDialogContent() {
		tipText.setVisibility(View.VISIBLE);
		// Counts come from the arguments and, when 0, from the callback's fee task lists 1, 3 and
		// 4.
		int remainSecond = arguments.getInt("music_package_count", 0);
		int multiSongSecond = arguments.getInt("forbidden_count", 0);
		int multiSongCount = arguments.getInt("alum_need_count", 0);
		
		if(remainSecond == 0){
			remainSecond = delegateCallback.getFeeTasks(1).size();
		}
		
		if(multiSongSecond == 0){
			multiSongSecond = delegateCallback.getFeeTasks(3).size();
		}
		
		if(multiSongCount == 0){
			multiSongCount = delegateCallback.getFeeTasks(4).size();
		}
		
		payableCount = musicPackageList != null ? musicPackageList.size() : 0;
		delegateCallback.getFeeTasks(9);
		
		if (delegateTask != null) {
			List<FeeTaskItem<?>> customFeeTasks = delegateTask.getFeeTaskItems();
			purchasableCount = 0;
			if (customFeeTasks != null && !customFeeTasks.isEmpty()) {
				for (FeeTaskItem<?> feeTaskItem : customFeeTasks) {
					if (feeTaskItem != null && feeTaskItem.getSong() != null
							&& !FeeChecker.isFree(feeTaskItem.getSong())) {
						purchasableCount++;
					}
				}
			} else {
				purchasableCount = 0;
			}
		}
		
		// The remaining download and package values fall back to the last values stored in
		// settings when the live value is 0.
		int remainSecond2 = UserVipHelper.getDownloadRemainCount() == 0
				? CommonSettingPrefs.getInstance().getMediaStoreLastVipRemainNum() : UserVipHelper.getDownloadRemainCount();
		int remainSecond3 = UserVipHelper.getPackageRemainLevel() == 0
				? CommonSettingPrefs.getInstance().getPackageRemainLevel() : UserVipHelper.getPackageRemainLevel();
		int songCount = songs.size();
		// Single downloads (type 0) take the fee-type path below; batches take the package-share
		// tip path.
		boolean noSiteLimit = downloadType == 0;
		
		resultReady = false;
		String title = arguments.getString("title_name_key");
		if (TextUtils.isEmpty(title)) {
			if (songs.size() == 1) {
				setTitle(songs.get(0).getDisplayName() + " ");
			} else {
				setTitle("共选择" + songCount + "首歌曲");
			}
		} else {
			setTitle(title);
		}
		
		// Adds a tinted charge icon to the title only for single downloads with payable songs
		// while the fee switch is on.
		if (payableCount > 0 && noSiteLimit && FeeChecker.isMusicFeeSwitchOn()) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.charge_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			SkinEngine.getInstance();
			d.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)));
			titleText.setCompoundDrawables(null, null, d, null);
		}
		if (payableCount == 0) {
			tipText.setVisibility(View.GONE);
			titleText.setCompoundDrawables(null, null, null, null);
		}
		
		hasFeeTip = hasPayableSong(noSiteLimit);
		hasFeeEnabledTip = hasChargeableSong(noSiteLimit);
		if (hasFeeTip) {
			tipText.setVisibility(View.VISIBLE);
		}

		setSecondButtonVisible(false);
		payButton.setOnClickListener(payClickListener);
		payButton.setText("下载");
		
		if (songs.size() == 1) {
			getStatEntity().setHash(songs.get(0).getHashValue());
		} else if (musicPackageList != null && musicPackageList.size() >= 1) {
			getStatEntity().setHash(musicPackageList.get(0).getSong().getHash());
		}
		
		// The stat fee type depends on single or batch mode and on whether any payable songs
		// exist.
		if (noSiteLimit) {
			if (payableCount == 0) {
				getStatEntity().setFeeType(3023);
			} else {
				getStatEntity().setFeeType(3001);
			}
		} else {
			if (payableCount == 0) {
				getStatEntity().setFeeType(3022);
			} else {
				getStatEntity().setFeeType(3021);
			}
		}
		
		boolean hasOtherTip;
		// This condition holds whenever payableCount is not 0. With no payable songs, the code may
		// show the bought tip. It returns early, after showTip if the tip is hidden, when there
		// are no forbidden or album-needed songs either.
		if ((payableCount > 0 && songCount > 1) || payableCount != 0) {
			hasOtherTip = false;
		} else {
			if (hasFeeTip) {
				showBoughtTip(tipText);
			}
			if (multiSongSecond == 0 && multiSongCount == 0) {
				if (tipText.getVisibility() == View.GONE) {
					showTip();
				}
				return;
			}
			hasOtherTip = true;
		}
		
		if (noSiteLimit) {
			int feeType = MusicFeesDelegate.getInstance().getListFeeType(musicPackageList, getMusicFeeTask(), songCount == 1);
			if (DebugLog.isDebug) {
				DebugLog.e("blake/MusicSelectDialog", "[" + feeType + ";" + noSiteLimit + "]");
			}
			// Fee type 9 keeps a plain download button and hides the tip. Type 10 shows the
			// remaining-quota tip and package text on the button. Any other type hides the tip.
			switch (feeType) {
			case 9:
				setSecondButtonVisible(false);
				setFirstButtonVisible(true);
				payButton.setText("下载");
				payButton.setOnClickListener(payClickListener);
				if (hasFeeTip) {
					showBoughtTip(tipText);
				}
				showTip();
				tipText.setVisibility(View.GONE);
				break;
			case 10:
				resultReady = false;
				showRemainTip(tipText, remainSecond2);
				setSecondButtonVisible(false);
				setFirstButtonVisible(true);
				showPackageTip(payButton);
				payButton.setOnClickListener(payClickListener);
				showTip();
				break;
			default:
				tipText.setVisibility(View.GONE);
				break;
			}
		} else {
			if (remainSecond3 > 0 && remainSecond3 < 5 && remainSecond > 0) {
				if (remainSecond2 == 0) {
					tipText.setText("音乐包份额已用完，其中" + remainSecond + "首歌曲需付费");
				} else {
					showMultiRemainTip(tipText, remainSecond2, remainSecond);
				}
			} else {
				tipText.setText("应版权方要求，其中" + (payableCount > 0 ? payableCount + "首需单独付费" : ""));
			}

			if (tipText.getVisibility() == View.GONE && hasOtherTip)
				showTip();
		}
		if (noSiteLimit) {
			// Ads are turned off when the first package song does not allow them; showAd and
			// isAsFlag read this flag.
			if (musicPackageList != null && musicPackageList.size() > 0 && musicPackageList.get(0) != null
					&& musicPackageList.get(0).getSong() != null
					&& !FeeChecker.canShowAd(musicPackageList.get(0).getSong())) {
				adEnabled = false;
			}
		}
	}

	private void showPackageTip(TextView descLabel) {
		// Uses the v2 text when fee handling is on and v1 otherwise.
		if (MusicFeeHelper.isFeeEnabled()) {
			descLabel.setText(R.string.kg_music_pkg_download_text_v2);
		} else {
			descLabel.setText(R.string.kg_music_pkg_download_text_v1);
		}
	}

	private void showRemainTip(TextView descLabel, int remainSecond) {
		// With fee handling on, hasFeeEnabledTip picks the text, and only that variant links to
		// the rights page; icons are stripped from the v2 strings. Each branch also sets or clears
		// the click listener, so an earlier link does not remain.
		if (MusicFeeHelper.isFeeEnabled()) {
			if (hasFeeEnabledTip) {
				descLabel.setText(IconTextFormatter.getInstance().stripIcon(getContext().getString(R.string.kg_music_pkg_select_dlg_newcpy_remain_tip_v2, remainSecond)));
				descLabel.setOnClickListener(rightsClickListener);
			} else {
				descLabel.setText(IconTextFormatter.getInstance().stripIcon(getContext().getString(R.string.kg_music_pkg_select_dlg_remain_tip_v2, remainSecond)));
				descLabel.setOnClickListener(null);
			}
		} else {
			descLabel.setText(getContext().getString(R.string.kg_music_pkg_select_dlg_remain_tip_v1, remainSecond));
			descLabel.setOnClickListener(null);
		}
	}

	/**
	 * 歌曲需单买时提示
	 */
	private void showBoughtTip(TextView descLabel) {
		descLabel.setText(getContext().getString(R.string.kg_music_pkg_select_dlg_buyed_tip_v2));
		descLabel.setOnClickListener(rightsClickListener);
	}

	private void showMultiRemainTip(TextView descLabel, int multiSongSecond, int multiSongCount) {
		// Formats the remaining quota and the number of songs over it, in the order
		// refreshDialogContent passes them.
		if (MusicFeeHelper.isFeeEnabled()) {
			descLabel.setText(getContext().getString(R.string.kg_music_pkg_multi_remain_tip_v2, multiSongSecond, multiSongCount));
		} else {
			descLabel.setText(getContext().getString(R.string.kg_music_pkg_multi_remain_tip_v1, multiSongSecond, multiSongCount));
		}
	}

	public boolean hasPayableQuality(AudioQuality targetQuality) {
		// True when any fee item's song, resolved for targetQuality, is VIP according to
		// MusicTransParamUtils. Null items and songs are skipped, and an empty or missing list
		// gives false.
		List<FeeTaskItem<?>> fee = delegateTask.getFeeTaskItems();
		if (fee == null || fee.size() == 0) {
			return false;
		}
		for (FeeTaskItem<?> item : fee) {
			if (item == null || item.getSong() == null) {
				continue;
			}
			FeeSong fees = FeeEntityUtils.getSongForQuality(item.getSong(), targetQuality);
			if (fees != null) {
				if (MusicTransParamUtils.isVip(fees) ) {
					return true;
				}
			}
		}
		return false;
	}

	private KpiEntity getStatEntity() {
		// Creates the statistics entity on first use and reuses it afterwards.
		if (statEntity == null) {
			statEntity = new KpiEntity();
		}
		return statEntity;
	}

	public void reloadWithBundle(Bundle arguments) {
		// Refreshes fee state after a quality change, then rebuilds the dialog text. For a single
		// song, an owned quality whose code is above the selected row's code clears the package
		// list; otherwise list 8 replaces list 7. A cloud song marks the download as all-cloud,
		// and third-party fee info as all third-party.
		musicPackageList = delegateCallback.getFeeTasks(7);
		this.arguments = arguments;

		if (songs.size() == 1) {
			purchasedQuality = findQualityItem(2);
			if (selectedIndex >= 0 && selectedIndex + 1 <= qualityAdapter.getCount()) {

				QualityItem selectedQualityItem = qualityItems.get(selectedIndex);
				AudioQuality selectedQuality = selectedQualityItem.quality;

				if (purchasedQuality != null && selectedQuality != null) {
					if (purchasedQuality.getCode() > selectedQuality.getCode()) {
						musicPackageList = null;
					} else {
						musicPackageList = delegateCallback.getFeeTasks(8);
					}
				}
			}

			if (songs.get(0).getCloudFile() != null) {
				if (FeeChecker.isThirdParty(songs.get(0).getFeeInfo())) {
					isDownloadAllThird = true;
				}
				isDownloadAllCloud = true;
			}

		}
		refreshDialogContent();
	}

	public void setAdList(List<FeeTaskItem<?>> downStatusInfosForQuality) {
		// Replaces the fee task list that refreshDialogContent counts as payable songs.
		musicPackageList = downStatusInfosForQuality;
	}

	public void setMFlag(boolean mFlag) {
		sameAsSomething = mFlag;
	}

	public DownloadFeeParams getMusicFeeTask() {
		return musicFeeParams;
	}

	public void setAPFlag(boolean aPFlag) {
		newPlaylistCreated = aPFlag;
	}

	public boolean isAPFlag() {
		return newPlaylistCreated;
	}

	/**
	 * 读取下载任务，排除文件管理中正处于下载状态的等待任务
	 */
	private List<DownloadTask> loadDownloadTasks() {
		// Starts from finished tasks and removes those in state 3 whose key also appears in the
		// file manager with state 1. It then appends the active tasks; the result feeds
		// countAlreadyDownloaded.
		List<DownloadTask> taskItems = DownloadTaskDao.queryFinishedTasksWithDetails(0);

		List<KGFileDownloadInfo> kgFileDownloadInfoList = DownloadFacade.getDownloadInfosByType(FileHolders.downloadHolder.getHolderType());
		if (kgFileDownloadInfoList != null && kgFileDownloadInfoList.size() > 0) {
			int downCount = kgFileDownloadInfoList.size();
			for (Iterator<DownloadTask> iterator = taskItems.iterator(); iterator.hasNext();) {
				DownloadTask task = iterator.next();
				if (task.getKey() != null && task.getState() == 3) {
					for (int i = 0; i < downCount; i++) {
						if (task.getKey().equals(kgFileDownloadInfoList.get(i).getKey())
								&& kgFileDownloadInfoList.get(i).getState() == 1) {
							iterator.remove();
							break;
						}
					}
				}
			}
		}
		taskItems.addAll(DownloadTaskDao.queryActiveTasksByType(0));
		return taskItems;
	}

	/**
	 * 统计已在下载任务中的歌曲数，任务键为“hash-音质”
	 */
	private int countAlreadyDownloaded(Collection<KGSong> songCollection, List<DownloadTask> taskItems) {
		if (songCollection == null || songCollection.isEmpty()) {
			return 0;
		}
		// Removes songs whose key matches the selected quality, then applies fallbacks that also
		// match a lower quality's key when the song has no hash for the higher one. It returns how
		// many songs were removed; for example, hash H with quality 2 and a task keyed "H-2"
		// counts 1.
		List<String> taskKeyList = new ArrayList<String>();
		for (DownloadTask task : taskItems) {
			taskKeyList.add(task.getKey());
		}
		int selectedMusicQuality = ((QualityItem) qualityAdapter.getItem(selectedIndex)).quality.getCode();
		Collection<KGSong> newSongCollection = new ArrayList<KGSong>(songCollection);
		for (KGSong song : songCollection) {
			if (taskKeyList.contains(song.getHashValue() + "-" + selectedMusicQuality)) {
				newSongCollection.remove(song);
			}
		}

		// Codes 0 or below, 1, 2 and 3 each have their own fallback rules; higher codes use only
		// the exact key match above.
		if (selectedMusicQuality <= 0) {
			for (KGSong song : songCollection) {
				if (TextUtils.isEmpty(song.getLowHash()) && taskKeyList.contains(song.getHashValue() + "-0")) {
					newSongCollection.remove(song);
				}
			}
		} else if (selectedMusicQuality == 1) {
			for (KGSong song : songCollection) {
				if (TextUtils.isEmpty(song.getHashValue())
						&& (taskKeyList.contains(song.getHashValue() + "-1") || taskKeyList.contains(song.getHashValue() + "-0"))) {
					newSongCollection.remove(song);
				}
			}
		} else if (selectedMusicQuality == 2) {
			for (KGSong song : songCollection) {
				if (TextUtils.isEmpty(song.getHighHash())
						&& (taskKeyList.contains(song.getHashValue() + "-2") || taskKeyList.contains(song.getHashValue() + "-1"))) {
					newSongCollection.remove(song);
					continue;
				}
				if (TextUtils.isEmpty(song.getHashValue()) && taskKeyList.contains(song.getHashValue() + "-0")) {
					newSongCollection.remove(song);
				}
			}
		} else if (selectedMusicQuality == 3) {
			for (KGSong song : songCollection) {
				if (TextUtils.isEmpty(song.getSuperHash())
						&& (taskKeyList.contains(song.getHashValue() + "-3") || taskKeyList.contains(song.getHashValue() + "-2"))) {
					newSongCollection.remove(song);
					continue;
				}
				if (TextUtils.isEmpty(song.getHighHash()) && taskKeyList.contains(song.getHashValue() + "-1")) {
					newSongCollection.remove(song);
					continue;
				}
				if (TextUtils.isEmpty(song.getHashValue()) && taskKeyList.contains(song.getHashValue() + "-0")) {
					newSongCollection.remove(song);
				}
			}
		}
		return songCollection.size() - newSongCollection.size();
	}

	public boolean isTwoType(int type) {
		return type == 2;
	}

	/**
	 * Receives the chosen quality, the refresh flag from downloadWithAn and the payType given to
	 * the constructor; doDownload calls it before the delegate runs.
	 */
	public interface SelectListener {
		void onQualitySelected(AudioQuality quality, boolean shouldRefresh, int payType);
	}
}
