/*
 * Shows a full-width, bottom-anchored dialog where the user picks an audio quality for one or many
 * songs, and optionally a playlist to add them to, then returns the choice to the caller through
 * setResult. onCreate reads per-quality sizes, cached or downloaded markers and song counts from
 * the launching intent and builds one row per available quality. It then loads the songs, picks a
 * default row, loads playlists and configures the buttons. A download press runs startDownload,
 * which compares the best already-downloaded quality with the chosen row and either closes early
 * or goes through downloadToSelectedPlaylist. With a playlist selected, the result waits for a
 * local broadcast that reaches operatMusicCallback. The selection indexes and the two
 * cover-download flags are shared between the adapters, the click handlers and these finishing
 * paths.
 */
package com.zaltatro.android.download.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements both listener interfaces, so the activity itself handles taps on the playlist toggle
 * row, taps on the transparent background and taps on quality rows.
 */
public class MusicSelectActivity extends BaseDialogActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Passed as the tag of cloud playlist operations, and compared against the tag extra of
	 * incoming results, so the receiver only acts on results started by this screen.
	 */
	public static final String TAG = MusicSelectActivity.class.getCanonicalName();
	/**
	 * Values of the *_CACHED_TYPE extras, where -1 means no information. SONG_CACHED leaves a
	 * row's label unchanged. Any other value appends the downloaded marker to the label, but only
	 * SONG_DOWNLOADED itself sets QualityOption.downloaded.
	 */
	public static final int SONG_CACHED = 1;
	public static final int SONG_DOWNLOADED = 2;
	/**
	 * Intent extra holding a Parcelable array of KGSong, read by loadDownloadSongs.
	 */
	public static final String DOWNLOAD_SONGS = "download_songs";
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final String TITLE_NAME_KEY = "title_name_key";
	public static final String LOW_SIZE_KEY = "low_size_key";
	public static final String HIGH_SIZE_KEY = "high_size_key";
	public static final String HIGHEST_SIZE_KEY = "highest_size_key";
	public static final String SUPER_SIZE_KEY = "super_size_key";
	public static final String LOW_QUALITY_SONG_CACHED_TYPE = "low_quality_song_cached_type";
	public static final String HIGH_QUALITY_SONG_CACHED_TYPE = "high_quality_song_cached_type";
	public static final String HIGHEST_QUALITY_SONG_CACHED_TYPE = "highest_quality_song_cached_type";
	public static final String SUPER_QUALITY_SONG_CACHED_TYPE = "super_quality_song_cached_type";
	public static final String SAVE_DIR_KEY = "save_dir_key";
	/**
	 * Result extra carrying the AudioQuality code of the chosen row.
	 */
	public static final String SONG_QUALITY = "quality_key";
	public static final String SELECT_INDEX_KEY = "select_index_key";
	public static final String HAS_DOWNLOADED = "has_downloaded";
	/**
	 * Result extra that finishWithResult sets and finishWithoutDownload does not.
	 */
	public static final String IS_COVER_DOWNLOAD = "is_cover_download";

	public static final String HIGHEST_MUSIC_NUM = "highest_music_num";
	public static final String SUPER_MUSIC_NUM = "super_music_num";

	/* 下载类型:	单曲 或 批量 */
	private int downloadType;
	/** 下载类型 - 单曲 */
	public static final int TYPE_SINGLE = 0;
	/** 下载类型 - 批量 */
	public static final int TYPE_MULTY = 1;

	public static final int SELECT_QUALITY_LOW = 0;
	public static final int SELECT_QUALITY_HIGHT = 1;
	private ListView qualityList;
	private ListView playList;
	private View collapseToggleView;
	private View transparentBg;
	private ImageView arrowImage;
	private PlaylistAdapter playlistAdapter;
	private QualityAdapter qualityAdapter;
	private TextView introText;
	private ImageView titleTipImage;

	protected int closeEnterAnim;
	protected int closeExitAnim;
	/**
	 * Listens for two local actions. A favourite-added action finishes with cover download set. A
	 * cloud-music result finishes only when its tag extra equals TAG. Its success flag and
	 * show-dialog flag both default to true when absent.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltatro.viper.add_net_fav_success".equals(action)) {
				finishWithResult(true);
			} else if ("android.intent.action.cloudmusic.success".equals(action)
					&& intent.getStringExtra("android.intent.action.cloudmusic.success.tag").equals(TAG)) {
				boolean success = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
				boolean showDialog = intent.getBooleanExtra(
						"android.intent.action.cloudmusic.success.isshowdialog", true);
				int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
				// The show-dialog extra goes into the parameter that decides whether a failure
				// still finishes the screen.
				operatMusicCallback(success, showDialog, result);
			}
		}
	};

	/**
	 * Flipped by onClick on the toggle row; it decides whether the next tap expands or collapses
	 * the playlist list.
	 */
	private int expandState = 0; // 0 : collapsed; 1: expanded
	/**
	 * Both indexes use the fixed numbering low=3, high=2, highest=1, super=4, hi-res=5, dsd=6, so
	 * they follow the order in which rows are built, not the order of quality.
	 */
	private int downloadedIndex; // 已下载音质序号: 3 low, 2 high, 1 highest, 4 super, 5 hi-res, 6 dsd
	private int sizeIndex; // 有文件大小的最后一个音质序号，编号同上
	/**
	 * Rows in build order: one base row (low, high or highest), then super, hi-res and DSD when
	 * each has a size or a count.
	 */
	private ArrayList<QualityOption> qualityOptions;
	/**
	 * Set only in startDownload, to the last quality in the order low..dsd whose cached type is
	 * SONG_DOWNLOADED.
	 */
	private AudioQuality selectedQuality;
	private ArrayList<Playlist> playlists;
	/**
	 * Index into qualityOptions; -1 means no row is selectable.
	 */
	private int selectedQualityIndex;
	/**
	 * Index into playlists, excluding the list header; -1 means no playlist was chosen.
	 */
	private int selectedPlaylistIndex;

	/**
	 * Set when the highest row or the hi-res row is built; read by QualityAdapter.getView.
	 */
	private boolean hasHigherQuality;
	private boolean hasDsdQuality;

	private String hiResSize;
	private String dsdSize;

	private View createPlaylistHeader;
	private ArrayList<KGSong> selectedSongs;
	private String highestSize;
	private int lowCachedType;
	private int highCachedType;
	private int highestCachedType;
	private int superCachedType;
	private int hiResCachedType;
	private int dsdCachedType;
	private String saveDir;
	private boolean downloadFailed;
	private int highMusicNum;
	private int highestMusicNum;
	private int superMusicNum;
	private int hiResMusicNum;
	private int dsdMusicNum;

	/**
	 * Per-quality totals over selectedSongs, filled by computeSongSizes and formatted as bytes by
	 * formatSize.
	 */
	private long lowSizeTotal;
	private long highSizeTotal;
	private long highestSizeTotal;
	private long superSizeTotal;
	private long hiResSizeTotal;
	private long dsdSizeTotal;
	private View playListLayout;
	/** 已有音质下载过或歌曲已存在本地时，覆盖下载 */
	private boolean forceCoverDownload;
	private int localSongCount;
	/**
	 * Stored by downloadToSelectedPlaylist so the broadcast path, which reaches finishWithResult
	 * later, can pass the same flag on.
	 */
	private boolean isCoverDownload = false;

	private final int msgUpdateList = 1;
	private final int msgDirCheckDone = 2;
	private final int msgShowBackground = 3;

	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity, which is
	 * the main thread, and its handlers may touch views.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgUpdateList:
				qualityAdapter.notifyDataSetChanged();
				break;
			// A failed directory check records the error status in preferences and returns the
			// current choice without the cover-download flag. Otherwise it asks the user to reset
			// the download folder.
			case msgDirCheckDone:
				dismissProgressDialog();
				if (downloadFailed) {
					AudioSettingsPreferences.getInstance().setDownloadedDirDetect("STATUS_ERROR");
					finishWithoutDownload();
				} else
					showSetDirDialog();
				break;
			case msgShowBackground:
				transparentBg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		customStyle = true;
		super.onCreate(savedInstanceState);
		// Inflating the layout can run out of memory; in that case the activity is asked to
		// finish.
		try {
			setContentView(R.layout.music_down_select_activity);
		} catch (final OutOfMemoryError e) {
			finish();
		}
		Intent intent = getIntent();
		downloadType = intent.getIntExtra(DOWNLOAD_TYPE, TYPE_SINGLE);

		qualityList = (ListView) findViewById(android.R.id.list);
		playList = (ListView) findViewById(R.id.play_list);
		arrowImage = (ImageView) findViewById(R.id.btn_toggle_menu_v);
		collapseToggleView = (View) findViewById(R.id.collect_play_list_layout);
		collapseToggleView.setOnClickListener(this);

		transparentBg = (View) findViewById(R.id.transparent_bg);
		transparentBg.setOnClickListener(this);
		introText = (TextView) findViewById(R.id.tv_intro);
		playListLayout = (View) findViewById(R.id.play_list_layout);
		positiveButton.setText("下载");
		// -1 means no row has a size or a downloaded marker. The size-and-cache blocks below
		// overwrite these values in build order.
		downloadedIndex = -1;
		sizeIndex = -1;

		String titleName = intent.getStringExtra(TITLE_NAME_KEY);
		if (TextUtils.isEmpty(titleName)) {
			setDialogTitle("下载选择");
		} else
			setDialogTitle(titleName);

		titleTipImage = (ImageView) findViewById(R.id.common_dialog_title_tip_img);
		String lowSize = intent.getStringExtra(LOW_SIZE_KEY);
		String highSize = intent.getStringExtra(HIGH_SIZE_KEY);
		highestSize = intent.getStringExtra(HIGHEST_SIZE_KEY);
		String superSize = intent.getStringExtra(SUPER_SIZE_KEY);
		hiResSize = intent.getStringExtra("hires_size_key");
		dsdSize = intent.getStringExtra("dsd_size_key");
		// -1 is the no-information default checked by every cached-type test below.
		lowCachedType = intent.getIntExtra(LOW_QUALITY_SONG_CACHED_TYPE, -1);
		highCachedType = intent.getIntExtra(HIGH_QUALITY_SONG_CACHED_TYPE, -1);

		highestCachedType = intent.getIntExtra(HIGHEST_QUALITY_SONG_CACHED_TYPE, -1);

		superCachedType = intent.getIntExtra(SUPER_QUALITY_SONG_CACHED_TYPE, -1);
		hiResCachedType = intent.getIntExtra("hires_quality_song_cached_type", -1);
		dsdCachedType = intent.getIntExtra("dsd_quality_song_cached_type", -1);

		saveDir = intent.getStringExtra(SAVE_DIR_KEY);
		// Song counts per quality default to 0; a count above 0 makes a quality row appear even
		// without a size string.
		highMusicNum = intent.getIntExtra("high_music_num", 0);
		highestMusicNum = intent.getIntExtra(HIGHEST_MUSIC_NUM, 0);
		superMusicNum = intent.getIntExtra(SUPER_MUSIC_NUM, 0);
		hiResMusicNum = intent.getIntExtra("hires_music_num", 0);
		dsdMusicNum = intent.getIntExtra("dsd_music_num", 0);

		qualityOptions = new ArrayList<QualityOption>();
		QualityOption option;
		StringBuilder builder;

		// Exactly one base row is built. It is highest if that size or count is present, else high
		// if that size or count is present, else low. Example: highestSize empty, highestMusicNum
		// 0, highSize "3.2M": the high row is built with sizeIndex 2.
		if (TextUtils.isEmpty(highestSize) && highestMusicNum <= 0) {
			if (TextUtils.isEmpty(highSize) && highMusicNum <= 0) {
				builder = new StringBuilder();
				option = new QualityOption();
				builder.append(StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode()));
				option.title = StringUtils.getQualityName(AudioQuality.QUALITY_LOW.getCode());
				// In batch mode the label is the quality name only; updateSizeLabels later appends
				// the total over all songs.
				if (downloadType != TYPE_MULTY) {
					if (!TextUtils.isEmpty(lowSize)) {
						sizeIndex = 3;
						builder.append(" (").append(lowSize);
						// -1 skips the cache check. SONG_CACHED leaves the label as is. Any other
						// value appends the downloaded marker and records this row's number in
						// downloadedIndex.
						if (lowCachedType != -1) {
							if (lowCachedType == SONG_CACHED) {
							} else {
								builder.append(", 已下载");
								downloadedIndex = 3;
							}
						}
						builder.append(")");
					}
				}
				option.label = builder.toString();

				option.quality = AudioQuality.QUALITY_LOW;
				// Only an exact SONG_DOWNLOADED marks the row as downloaded, which greys it out
				// and blocks selection.
				option.downloaded = lowCachedType == SONG_DOWNLOADED;
				qualityOptions.add(option);
			} else {
				builder = new StringBuilder();
				option = new QualityOption();
				builder.append(StringUtils.getQualityName(AudioQuality.QUALITY_HIGH.getCode()));
				option.title = StringUtils.getQualityName(AudioQuality.QUALITY_HIGH.getCode());
				if (downloadType != TYPE_MULTY) {
					if (!TextUtils.isEmpty(highSize)) {
						sizeIndex = 2;
						builder.append(" (").append(highSize);
						if (highCachedType != -1) {
							if (highCachedType == SONG_CACHED) {
								option.cached = true;
							} else {
								builder.append(", 已下载");
								downloadedIndex = 2;
							}
						}
						builder.append(")");
					}
				}
				option.label = builder.toString();

				option.quality = AudioQuality.QUALITY_HIGH;
				option.downloaded = highCachedType == SONG_DOWNLOADED;
				qualityOptions.add(option);
			}
		} else {
			// Here the quality name is appended only together with the size. In batch mode, or
			// with only a song count, this row's label starts empty.
			builder = new StringBuilder();
			option = new QualityOption();
			if (downloadType != TYPE_MULTY) {
				if (!TextUtils.isEmpty(highestSize)) {
					builder.append(StringUtils.getQualityName(AudioQuality.QUALITY_HIGHEST.getCode()));
					option.title = StringUtils.getQualityName(AudioQuality.QUALITY_HIGHEST.getCode());
					sizeIndex = 1;
					builder.append(" (").append(highestSize);
					if (highestCachedType != -1) {
						if (highestCachedType == SONG_CACHED) {
							option.cached = true;
						} else {
							builder.append(", 已下载");
							downloadedIndex = 1;
						}
					}
					builder.append(")");
				}
			}
			option.label = builder.toString();

			option.quality = AudioQuality.QUALITY_HIGHEST;
			option.downloaded = highestCachedType == SONG_DOWNLOADED;
			qualityOptions.add(option);
			// Set whenever this row exists, whether or not a size was given.
			hasHigherQuality = true;
		}

		// Super, hi-res and DSD rows are each added on their own when their size string or song
		// count is present, after the base row.
		if (!TextUtils.isEmpty(superSize) || superMusicNum > 0) {
			String title = StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode());
			builder = new StringBuilder();
			option = new QualityOption();
			builder.append(title);
			option.title = StringUtils.getQualityName(AudioQuality.QUALITY_SUPER.getCode());
			if (downloadType != TYPE_MULTY) {
				if (!TextUtils.isEmpty(superSize)) {
					sizeIndex = 4;
					builder.append(" (").append(superSize);
					if (superCachedType != -1) {
						if (superCachedType == SONG_CACHED) {
							option.cached = true;
						} else {
							builder.append(", 已下载");
							downloadedIndex = 4;
						}
					}
					builder.append(")");
				}
			}
			option.label = builder.toString();

			option.quality = AudioQuality.QUALITY_SUPER;
			option.downloaded = superCachedType == SONG_DOWNLOADED;
			qualityOptions.add(option);
		}

		if (!TextUtils.isEmpty(hiResSize) || hiResMusicNum > 0) {
			String title = StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode());
			builder = new StringBuilder();
			builder.append(title);
			option = new QualityOption();
			option.title = StringUtils.getQualityName(AudioQuality.QUALITY_HI_RES.getCode());
			if (downloadType != TYPE_MULTY) {
				if (!TextUtils.isEmpty(hiResSize)) {
					sizeIndex = 5;
					builder.append(" (").append(hiResSize);
					if (hiResCachedType != -1) {
						if (hiResCachedType == SONG_CACHED) {
							option.cached = true;
						} else {
							builder.append(", 已下载");
							downloadedIndex = 5;
						}
					}
					builder.append(")");
				}
			}
			option.label = builder.toString();

			option.quality = AudioQuality.QUALITY_HI_RES;
			option.downloaded = hiResCachedType == SONG_DOWNLOADED;
			qualityOptions.add(option);
			hasHigherQuality = true;
		}

		if (!TextUtils.isEmpty(dsdSize) || dsdMusicNum > 0) {
			String title = StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode());
			builder = new StringBuilder();
			option = new QualityOption();
			builder.append(title);
			option.title = StringUtils.getQualityName(AudioQuality.QUALITY_DSD.getCode());
			if (downloadType != TYPE_MULTY) {
				if (!TextUtils.isEmpty(dsdSize)) {
					sizeIndex = 6;
					builder.append(" (").append(dsdSize);
					if (dsdCachedType != -1) {
						if (dsdCachedType == SONG_CACHED) {
							option.cached = true;
						} else {
							builder.append(", 已下载");
							downloadedIndex = 6;
						}
					}
					builder.append(")");
				}
			}
			option.label = builder.toString();

			option.quality = AudioQuality.QUALITY_DSD;
			option.downloaded = dsdCachedType == SONG_DOWNLOADED;
			qualityOptions.add(option);
			hasDsdQuality = true;
		}

		// Worked example: highest size given with type 2 gives sizeIndex 1 and downloadedIndex 1,
		// so the toast shows. If a super size is also given, sizeIndex becomes 4, 4 > 1, and the
		// screen stays open.
		if (sizeIndex != -1 && downloadedIndex >= sizeIndex) {
			String toastMsg = getResources().getString(
					R.string.kg_download_alreadydownlaodhighest_tips_title);
			CustomToast.showIconToast(KGApplication.getContext(),
					R.drawable.common_toast_succeed, toastMsg, 1).show();
			// finish() only schedules closing; the remaining setup below still runs.
			finish();
		}

		// When every row is marked downloaded, or no row was built, nothing is selectable, so the
		// user is told and the screen closes.
		if (!hasUndownloadedQuality()) {
			String toastMsg = getResources().getString(
					R.string.kg_download_alreadydownlaod_tips_title);
			CustomToast.showIconToast(KGApplication.getContext(),
					R.drawable.common_toast_succeed, toastMsg, 1).show();
			finish();
		}
		// On first use, the stored default becomes the super code on wifi and the low code
		// otherwise; it is read back just below.
		if (getDefaultQuality() == AudioQuality.QUALITY_NONE.getCode()) {
			if ("wifi".equals(DisplayUtils.getNetworkType(this))) {
				saveDefaultQuality(AudioQuality.QUALITY_SUPER.getCode());
			} else {
				saveDefaultQuality(AudioQuality.QUALITY_LOW.getCode());
			}
		}
		// The order matters. checkLocalSongs reads selectedSongs from loadDownloadSongs.
		// initSelection also sets forceCoverDownload, which checkLocalSongs then tests.
		loadDownloadSongs();
		initSelection(getDefaultQuality());
		checkLocalSongs();

		selectedPlaylistIndex = -1;

		// The adapter holds the same qualityOptions list, so label changes made later by
		// updateSizeLabels show up in the rows.
		qualityAdapter = new QualityAdapter(this, qualityOptions);
		// setupButtons fixes unicomModeValue before any button press, which decides how the two
		// buttons map to download and purchase.
		setupButtons();
		qualityList.setAdapter(qualityAdapter);
		qualityList.setOnItemClickListener(this);

		// A logged-in user gets playlists of both list types; otherwise a single query is used.
		// The same loading is repeated in onActivityResult.
		if (UserVipHelper.getLoginUserId() != 0L) {
			playlists = KGPlayListDao.getPlaylistsByListType(0, 2);
			playlists.addAll(KGPlayListDao.getPlaylistsByListType(1, 2));
		} else
			playlists = KGPlayListDao.getPlaylistsByListType(0, 1);
		// The favourites playlist is placed at position 0. It is looked up by name when a user is
		// logged in and local and net playlists are merged, otherwise by id 1. It is skipped when
		// the lookup returns null.
		Playlist p = new Playlist();
		if (UserVipHelper.hasLoginUser() && SettingPreferences.getInstance().isLocalNetPlaylistMerged())
			p = KGPlayListDao.getPlaylistByName(context.getString(R.string.navigation_my_fav), 2);
		else
			p = KGPlayListDao.getPlaylistById(1L);
		if (p != null)
			playlists.add(0, p);

		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		initPlaylistHeader();
		playList.addHeaderView(createPlaylistHeader);

		playlistAdapter = new PlaylistAdapter(this, playlists);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playList.getLayoutParams();
		// The list is two rows tall and is pushed fully out of view by an equal negative bottom
		// margin. Expanding animates that margin to 0.
		params.height = getListItemHeight() * 2;
		params.bottomMargin = -getListItemHeight() * 2;
		playList.setAdapter(playlistAdapter);
		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header rows, so they are shifted to playlist indexes.
				// Example: with one header, tapping position 3 selects index 2, and tapping it
				// again clears the choice to -1.
				if (selectedPlaylistIndex == position - playList.getHeaderViewsCount())
					selectedPlaylistIndex = -1;
				else
					selectedPlaylistIndex = position - playList.getHeaderViewsCount();
				playlistAdapter.notifyDataSetChanged();
			}
		});
		setupWindow();

		// 批量下载：隐藏歌单列表，显示各音质总大小
		if (downloadType == TYPE_MULTY) {
			// Batch downloads hide the playlist picker and show total sizes per quality instead of
			// one song's size.
			playListLayout.setVisibility(View.GONE);
			computeSongSizes();
			updateSizeLabels();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.viper.add_net_fav_success");
		filter.addAction("android.intent.action.cloudmusic.success");
		// Registered as a local receiver; onDestroy unregisters it.
		BroadcastUtils.registerLocal(resultReceiver, filter);
	}

	/**
	 * The header row creates a new cloud playlist with the selected songs. Passing TAG makes its
	 * result broadcast match this screen's receiver; the completion callback itself does nothing.
	 */
	private void initPlaylistHeader() {
		createPlaylistHeader = LayoutInflater.from(this).inflate(
				R.layout.music_down_create_playlist_header, null);
		createPlaylistHeader.setBackgroundResource(R.drawable.list_selector_bg);
		createPlaylistHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudPlaylistHelper.getInstance().createPlaylistAndAddSongs(MusicSelectActivity.this,
						selectedSongs,
						getString(R.string.kg_my_cloud_playlist_activity_new_playlist_success_message),
						new CloudDialogCallback() {
							@Override
							public void onComplete() {
							}
						}, MusicSelectActivity.TAG);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregisterReceiver(resultReceiver);
	}

	/**
	 * Appends a total like " (共1.5M)" to each row by its quality. Each call appends again, so it
	 * runs once, after computeSongSizes.
	 */
	private void updateSizeLabels() {
		for (int i = 0; i < qualityOptions.size(); i++) {
			QualityOption option = qualityOptions.get(i);
			if (option.quality == AudioQuality.QUALITY_DSD) {
				option.label += " (共" + formatSize(dsdSizeTotal) + ")";
			}
			if (option.quality == AudioQuality.QUALITY_HI_RES) {
				option.label += " (共" + formatSize(hiResSizeTotal) + ")";
			}
			if (option.quality == AudioQuality.QUALITY_SUPER) {
				option.label += " (共" + formatSize(superSizeTotal) + ")";
			}
			if (option.quality == AudioQuality.QUALITY_HIGHEST) {
				option.label += " (共" + formatSize(highestSizeTotal) + ")";
			}
			if (option.quality == AudioQuality.QUALITY_HIGH) {
				option.label += " (共" + formatSize(highSizeTotal) + ")";
			}
			if (option.quality == AudioQuality.QUALITY_LOW) {
				option.label += " (共" + formatSize(lowSizeTotal) + ")";
			}

		}
	}

	/**
	 * Each quality total uses the song's own size for that tier when positive, else the next lower
	 * positive size. Example: low 1,000,000, size 0, size320 8,000,000, others 0 adds 1M to low
	 * and high and 8M to highest, super, hi-res and DSD.
	 */
	private void computeSongSizes() {
		KGSong song;
		for (int i = 0; i < selectedSongs.size(); i++) {
			song = selectedSongs.get(i);

			lowSizeTotal += song.getLowQualitySize();

			if (DebugLog.enabled)
				DebugLog.e("SIMON", "song.getSize() == " + song.getSize());
			if (song.getSize() > 0)
				highSizeTotal += song.getSize();
			else
				highSizeTotal += song.getLowQualitySize();

			if (DebugLog.enabled)
				DebugLog.e("SIMON", "song.getSize_320() == " + song.getSize320());
			if (song.getSize320() > 0)
				highestSizeTotal += song.getSize320();
			else if (song.getSize() > 0)
				highestSizeTotal += song.getSize();
			else
				highestSizeTotal += song.getLowQualitySize();

			if (song.getSuperQualitySize() > 0)
				superSizeTotal += song.getSuperQualitySize();
			else if (song.getSize320() > 0)
				superSizeTotal += song.getSize320();
			else if (song.getSize() > 0)
				superSizeTotal += song.getSize();
			else
				superSizeTotal += song.getLowQualitySize();

			if (song.getHiResSize() > 0)
				hiResSizeTotal += song.getHiResSize();
			else if (song.getSuperQualitySize() > 0)
				hiResSizeTotal += song.getSuperQualitySize();
			else if (song.getSize320() > 0)
				hiResSizeTotal += song.getSize320();
			else if (song.getSize() > 0)
				hiResSizeTotal += song.getSize();
			else
				hiResSizeTotal += song.getLowQualitySize();

			if (song.getDsdSize() > 0)
				dsdSizeTotal += song.getDsdSize();
			else if (song.getHiResSize() > 0)
				dsdSizeTotal += song.getHiResSize();
			else if (song.getSuperQualitySize() > 0)
				dsdSizeTotal += song.getSuperQualitySize();
			else if (song.getSize320() > 0)
				dsdSizeTotal += song.getSize320();
			else if (song.getSize() > 0)
				dsdSizeTotal += song.getSize();
			else
				dsdSizeTotal += song.getLowQualitySize();
		}
	}

	/**
	 * Rounds to one decimal and uses the largest unit whose rounded value is at least 1. Example:
	 * 1,572,864 gives kb 1536, mb 1.5, gb "0", so the result is "1.5M"; 0 gives "0KB". A parse
	 * error leaves the result empty.
	 */
	private String formatSize(long size) {
		String ret = "";
		try {
			DecimalFormat df = new DecimalFormat("#.#");

			double kb = size / 1024.d;
			double mb = kb / 1024.d;
			String gbText = df.format(mb / 1024.d);
			// The rounded text is parsed back, so about 1023.96 MB rounds to "1" GB and is shown
			// as "1G".
			if (df.parse(gbText).floatValue() < 1) {
				String mbText = df.format(mb);
				if (df.parse(mbText).floatValue() < 1) {
					ret = df.format(kb) + "KB";
				} else {
					ret = mbText + "M";
				}
			} else
				ret = gbText + "G";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true as soon as one row is not downloaded; an empty list returns false.
	 */
	private boolean hasUndownloadedQuality() {
		boolean has = false;
		for (int i = 0; i < qualityOptions.size(); i++) {
			if (!qualityOptions.get(i).downloaded) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Copies the songs from the intent and, for each, may look up the stored record by hash to
	 * fill in hi-res, DSD and 320 hashes and sizes on the song object.
	 */
	private void loadDownloadSongs() {
		Bundle bundle = getIntent().getExtras();
		Parcelable[] datas = bundle.getParcelableArray(DOWNLOAD_SONGS);
		KGSong song;
		selectedSongs = new ArrayList<KGSong>();
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				song = ((KGSong) datas[i]);

				// Once both hiResSize and hiResMusicNum are set, later songs skip this lookup; the
				// DSD and 320 blocks below stop in the same way.
				if (TextUtils.isEmpty(hiResSize) || hiResMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHash());
					if (music != null) {
						if (DebugLog.enabled)
							DebugLog.log("musicfees",
									"music select initDownloadSongs ResFileHash:" + music.getResFileHash()
											+ " ResFileSize:" + music.getResFileSize());
						if (music.getResFileSize() != 0) {
							hiResSize = DisplayUtils.formatFileSize(music.getResFileSize());

							song.setResFileSize(music.getResFileSize());
						}
						if (!TextUtils.isEmpty(music.getResFileHash())) {
							hiResMusicNum++;
							song.setResFileHash(music.getResFileHash());
						}
					}
				}
				if (TextUtils.isEmpty(dsdSize) || dsdMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHash());
					if (music != null) {
						if (DebugLog.enabled)
							DebugLog.log("musicfees",
									"music select initDownloadSongs SuperFileHash:" + music.getSuperFileHash()
											+ " SuperFileSize:" + music.getSuperFileSize());
						if (music.getSuperFileSize() != 0) {
							dsdSize = DisplayUtils.formatFileSize(music.getSuperFileSize());
							song.setSuperFileSize(music.getSuperFileSize());
						}
						if (!TextUtils.isEmpty(music.getSuperFileHash())) {
							dsdMusicNum++;
							song.setSuperFileHash(music.getSuperFileHash());
						}
					}
				}

				// 查询320文件的Hash和大小
				if (TextUtils.isEmpty(highestSize) || highestMusicNum == 0) {
					KGMusic music = SongDao.findFirstByHash(song.getHash());
					if (music != null) {
						if (DebugLog.enabled)
							DebugLog.log("musicfees",
									"initDownloadSongs Hash320:" + music.getHash320() + " Size320:"
											+ music.getSize320());
						if (music.getSize320() != 0) {
							highestSize = DisplayUtils.formatFileSize(music.getSize320());
							song.setSize320((int) music.getSize320());
						}
						if (!TextUtils.isEmpty(music.getHash320())) {
							highestMusicNum++;
							song.setHash320(music.getHash320());
						}
					}
				}
				selectedSongs.add(song);
			}
		}
	}

	/**
	 * Applies only to batch downloads not already forced. Matching local records are de-duplicated
	 * by equals; any match forces cover download and records how many there are.
	 */
	private void checkLocalSongs() {
		if (!forceCoverDownload && selectedSongs != null
				&& downloadType == TYPE_MULTY) {
			ArrayList<?> lmusics = LocalMusicDao.getLocalMusicsForSongs(selectedSongs);
			ArrayList<Object> musics = new ArrayList<Object>();
			for (int i = 0; i < lmusics.size(); i++) {
				if (!musics.contains(lmusics.get(i)))
					musics.add(lmusics.get(i));
			}
			if (musics.size() > 0) {
				forceCoverDownload = true;
				localSongCount = musics.size();
			}
		}

	}

	/**
	 * Selects the not-downloaded row whose code equals quality, else the first not-downloaded row,
	 * else -1. Example: rows [highest(downloaded), super, hi-res] with the low code as default: no
	 * match, so firstIndex 1 (super) is used.
	 */
	private void initSelection(int quality) {
		int firstIndex = -1;
		selectedQualityIndex = -1;
		boolean hasSelect = false;
		for (int i = 0; i < qualityOptions.size(); i++) {
			if (!qualityOptions.get(i).downloaded) {
				if (qualityOptions.get(i).quality.getCode() == quality) {
					selectedQualityIndex = i;
					hasSelect = true;
				}
				// The first candidate is recorded only before a match is found; a match takes
				// priority anyway.
				if (!hasSelect && firstIndex < 0)
					firstIndex = i;
			}
		}

		// Any SONG_DOWNLOADED marker means the download overwrites an existing file, so cover
		// download is forced.
		if ((lowCachedType == SONG_DOWNLOADED) || (highCachedType == SONG_DOWNLOADED)
				|| (highestCachedType == SONG_DOWNLOADED) || (superCachedType == SONG_DOWNLOADED)
				|| (hiResCachedType == SONG_DOWNLOADED) || (dsdCachedType == SONG_DOWNLOADED))
			forceCoverDownload = true;

		if (!hasSelect && firstIndex >= 0)
			selectedQualityIndex = firstIndex;
	}

	private void saveDefaultQuality(int quality) {
		AudioSettingsPreferences.getInstance().setDefaultQualitySelect(quality);
	}

	private int getDefaultQuality() {
		return AudioSettingsPreferences.getInstance().getDefaultQualitySelect();
	}

	/**
	 * Pixel size of one list row; it sets both the playlist height and the collapse offset.
	 */
	private int getListItemHeight() {
		return context.getResources().getDimensionPixelOffset(R.dimen.list_item_height);
	}

	/**
	 * Reads the close animations from the theme's window animation style for use in finish(), then
	 * makes the window full width and anchored to the bottom.
	 */
	private void setupWindow() {
		TypedArray a = getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyle = a.getResourceId(0, 0);
		a.recycle();
		a = getTheme().obtainStyledAttributes(
				windowAnimationStyle,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });
		closeEnterAnim = a.getResourceId(0, 0);
		closeExitAnim = a.getResourceId(1, 0);
		a.recycle();

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	/**
	 * 左侧按钮（下载或联通下载）
	 */
	@Override
	protected void onPositiveButtonClick(View view) {
		// In STATUS_UNICOM mode the left button opens the purchase path and the right button
		// downloads. Otherwise the left button downloads and the right button keeps the base
		// behaviour.
		if (unicomModeValue == STATUS_UNICOM) {
			onUnicomBuyClick(view);
		} else {
			onDownloadClick(view);
		}
	}

	/**
	 * 右侧按钮（联通模式下为下载按钮）
	 */
	@Override
	protected void onNegativeClick(View view) {
		if (unicomModeValue == STATUS_UNICOM) {
			onDownloadClick(view);
		} else {
			super.onNegativeClick(view);
		}
	}

	/**
	 * 下载按钮点击事件
	 * @param view
	 */
	protected void onDownloadClick(View view) {
		startDownload();
	}

	/**
	 * 联通购买点击事件
	 * @param view
	 */
	protected void onUnicomBuyClick(View view) {
		unicomClickListener.onClick(view);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {

		// These checks run in increasing order, so a later match overwrites an earlier one. With
		// both high and super marked downloaded, selectedQuality ends as super.
		if (lowCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_LOW;
		}
		if (highCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_HIGH;
		}
		if (highestCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_HIGHEST;
		}
		if (superCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_SUPER;
		}
		if (hiResCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_HI_RES;
		}
		if (dsdCachedType == SONG_DOWNLOADED) {
			selectedQuality = AudioQuality.QUALITY_DSD;
		}

		//用户选择的音质档次
		AudioQuality choiceQuality = qualityOptions.get(selectedQualityIndex).quality;

		if (selectedQuality != null && choiceQuality != null) {
			//用户已下载的音质档次高于所选档次
			if (selectedQuality.getCode() > choiceQuality.getCode()) {
				String toastMsg = getResources().getString(
						R.string.kg_download_alreadydownlaod_tips_title);
				CustomToast.showIconToast(KGApplication.getContext(),
						R.drawable.common_toast_succeed, toastMsg, 1).show();

				BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(),
						EasyTraceIds.DOWNLOAD_ALREADY_HIGHER_QUALITY));
				finish();
			} else {
				// Otherwise the cover flag follows forceCoverDownload from initSelection and
				// checkLocalSongs.
				if (forceCoverDownload) {
					downloadToSelectedPlaylist(true);
				} else {
					downloadToSelectedPlaylist(false);
				}
			}

		} else {
			// Without any downloaded marker, batch downloads always cover and single downloads
			// never do.
			if (downloadType == TYPE_MULTY) {
				downloadToSelectedPlaylist(true);
			} else {
				downloadToSelectedPlaylist(false);
			}
		}

	}

	/**
	 * Stores the flag for the broadcast path and returns without effect if no valid row is
	 * selected. With a playlist chosen, the songs are added first and the result arrives later
	 * through the receiver; without one, the screen finishes at once.
	 */
	private void downloadToSelectedPlaylist(boolean isCoverDownload) {
		this.isCoverDownload = isCoverDownload;
		if (selectedQualityIndex < 0 || (selectedQualityIndex + 1) > qualityAdapter.getCount()) {
			return;
		}
		if (selectedPlaylistIndex >= 0) {
			Playlist p = playlists.get(selectedPlaylistIndex);

			// 先加入选中的歌单，结果由广播回调
			CloudFavoriteTool.getInstance().addToPlaylist(true, KGMusic.toMusicList(selectedSongs), p, false, true,
					null, TAG, false, getMusicFeesDelegate());
		} else {
			finishWithResult(isCoverDownload);
		}
	}

	/**
	 * Success always finishes with the stored cover flag. Failure finishes only when the second
	 * argument is false. runOnUiThread runs the work at once when already on the main thread.
	 */
	public void operatMusicCallback(boolean success, boolean isBatch, final int duplicateCount) {
		// 加入歌单成功，或失败但不弹窗时，返回下载结果
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finishWithResult(isCoverDownload);
				}
			});
		} else {
			if (!isBatch) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finishWithResult(isCoverDownload);
					}
				});
			}
		}
	}

	/**
	 * Saves the chosen quality as the new default, returns quality, folder, downloaded state, the
	 * caller's fragment name and the cover flag, logs a trace event and closes.
	 */
	private void finishWithResult(boolean isCoverDownload) {
		if (selectedQualityIndex < 0 || (selectedQualityIndex + 1) > qualityAdapter.getCount()) {
			return;
		}
		QualityOption selectedOption = (QualityOption) qualityAdapter.getItem(selectedQualityIndex);
		boolean hasDownloaded = selectedOption.downloaded;
		int quality = selectedOption.quality.getCode();
		saveDefaultQuality(quality);
		Intent data = new Intent();
		data.putExtra(SONG_QUALITY, quality);
		data.putExtra(SAVE_DIR_KEY, saveDir);
		data.putExtra(HAS_DOWNLOADED, hasDownloaded);
		data.putExtra("key_fragment_name", getIntent().getStringExtra("key_fragment_name"));
		data.putExtra(IS_COVER_DOWNLOAD, isCoverDownload);
		setResult(RESULT_OK, data);

		// 统计下载音质
		EasyTraceIds traceId = EasyTraceIds.DOWNLOAD_QUALITY_STANDARD;
		// Low, high and highest all map to the standard trace id; every other quality is traced as
		// higher.
		if (quality == AudioQuality.QUALITY_LOW.getCode()) {
			traceId = EasyTraceIds.DOWNLOAD_QUALITY_STANDARD;
		} else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
			traceId = EasyTraceIds.DOWNLOAD_QUALITY_STANDARD;
		} else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
			traceId = EasyTraceIds.DOWNLOAD_QUALITY_STANDARD;
		} else {
			traceId = EasyTraceIds.DOWNLOAD_QUALITY_HIGHER;
		}
		BackgroundServiceUtil.trackTask(new EasyTraceTask(this, traceId));

		finish();
	}

	@Override
	public void finish() {
		super.finish();
		transparentBg.setVisibility(View.GONE);
		overridePendingTransition(closeEnterAnim, closeExitAnim);
	}

	/**
	 * Returns the current choice like finishWithResult, but without the cover flag, without saving
	 * the default and without tracing.
	 */
	private void finishWithoutDownload() {
		if (selectedQualityIndex < 0 || (selectedQualityIndex + 1) > qualityAdapter.getCount()) {
			return;
		}
		QualityOption selectOption = (QualityOption) qualityAdapter.getItem(selectedQualityIndex);
		boolean hasDownloaded = selectOption.downloaded;
		int quality = selectOption.quality.getCode();

		Intent data = new Intent();
		data.putExtra(SONG_QUALITY, quality);
		data.putExtra(SAVE_DIR_KEY, saveDir);
		data.putExtra(HAS_DOWNLOADED, hasDownloaded);
		data.putExtra("key_fragment_name", getIntent().getStringExtra("key_fragment_name"));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * On confirm, resets the download folder to the default in preferences and in the file holder,
	 * broadcasts the change and closes without setting a result.
	 */
	private void showSetDirDialog() {
		CommonDialog setDirDialog = new CommonDialog(this);
		setDirDialog.setOkText("马上设置");
		setDirDialog.setTitle(R.string.st_donwloaded_failure_title);
		setDirDialog.setContentText(R.string.st_setting_downloaded_folder_content_modify);
		setDirDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioSettingsPreferences.getInstance().setDownloadedFolder(CommonConstants.DEFAULT_DOWNLOAD_DIR);
				DownloadFacade.setHolderTag(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD
						.getType(), CommonConstants.DEFAULT_DOWNLOAD_DIR);
				BroadcastUtils.send(new Intent("com.zaltatro.viper.setting_downloaded_changed")
						.putExtra("downloaded_folder", CommonConstants.DEFAULT_DOWNLOAD_DIR));
				finish();
			}
		});
		setDirDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The quality list has no header, so the position indexes qualityOptions directly;
		// downloaded rows cannot be selected.
		QualityOption option = qualityOptions.get(position);
		if (option.downloaded) {
			return;
		}
		selectedQualityIndex = position;
		qualityAdapter.notifyDataSetChanged();
	}

	/**
	 * Draws quality rows from the shared option list and reads the activity's selectedQualityIndex
	 * to show the check mark.
	 */
	class QualityAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final ArrayList<QualityOption> options;

		QualityAdapter(Context context, ArrayList<QualityOption> options) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.options = options;
		}

		@Override
		public int getCount() {
			return options != null ? options.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QualityViewHolder holder;
			// Reuses recycled rows through the holder stored as the view tag, avoiding a new
			// inflate and lookups for each row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.music_down_select_item, null);
				holder = new QualityViewHolder();
				holder.titleView = (TextView) convertView.findViewById(androidx.media.R.id.title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.selectView = (ImageView) convertView.findViewById(R.id.select);
				holder.qualityIconView = (ImageView) convertView.findViewById(R.id.quality_icon);
				convertView.setTag(holder);
			} else {
				holder = (QualityViewHolder) convertView.getTag();
			}

			holder.titleView.setText(options.get(position).label);
			if (selectedQualityIndex == position) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}

			if (UserVipHelper.getVipLevel() != 65530
					&& hasHigherQuality && position == 0)
				holder.imageView.setVisibility(View.GONE);
			else
				holder.imageView.setVisibility(View.GONE);

			// A result of -1 means the quality has no icon, so the icon view is hidden.
			if (QualityIconHelper.getQualityIconRes(options.get(position).quality.getCode()) == -1) {
				holder.qualityIconView.setVisibility(View.GONE);
			} else {
				holder.qualityIconView.setVisibility(View.VISIBLE);
				holder.qualityIconView.setImageResource(QualityIconHelper
						.getQualityIconRes(options.get(position).quality.getCode()));
			}

			// Downloaded rows are greyed and disabled, which matches the early return in
			// onItemClick.
			if (options.get(position).downloaded) {
				holder.titleView.setTextColor(getResources().getColor(R.color.gray));
				convertView.setEnabled(false);
			} else {
				holder.titleView.setTextColor(getResources().getColor(R.color.black));
				convertView.setEnabled(true);
			}

			holder.selectView.setTag(new Integer(position));
			return convertView;
		}

		class QualityViewHolder {
			TextView titleView;

			ImageView imageView;

			ImageView selectView;

			ImageView qualityIconView;
		}
	}

	/**
	 * Draws playlist names; positions here exclude the header, matching selectedPlaylistIndex.
	 */
	class PlaylistAdapter extends BaseAdapter {
		private ArrayList<Playlist> playlistItems;

		private LayoutInflater inflater;

		public PlaylistAdapter(Context context, ArrayList<Playlist> pItems) {
			this.playlistItems = pItems;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return playlistItems.size();
		}

		@Override
		public Object getItem(int position) {
			return playlistItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaylistViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.music_down_select_item, null);
				holder = new PlaylistViewHolder();
				holder.titleView = (TextView) convertView.findViewById(androidx.media.R.id.title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.selectView = (ImageView) convertView.findViewById(R.id.select);
				holder.qualityIconView = (ImageView) convertView.findViewById(R.id.quality_icon);
				holder.numberView = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (PlaylistViewHolder) convertView.getTag();
			}
			// Reuses the quality row layout, so the views that only quality rows need are hidden.
			holder.qualityIconView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);

			holder.titleView.setText(playlistItems.get(position).getName());
			if (selectedPlaylistIndex == position) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}
			if (selectedPlaylistIndex == position) {
				holder.numberView.setVisibility(View.GONE);
			} else {
				holder.numberView.setVisibility(View.GONE);
			}
			holder.selectView.setTag(new Integer(position));
			return convertView;
		}

		class PlaylistViewHolder {
			TextView titleView;

			ImageView imageView;

			ImageView selectView;

			ImageView qualityIconView;

			TextView numberView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles the playlist list. On Honeycomb and later it animates; on older versions it sets
		// the margin and the arrow icon directly. The transparent background closes the screen.
		if (id == R.id.collect_play_list_layout) {
			if (expandState == 0) {
				expandState = 1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ArrowToggleAnimation toggleAnim = new ArrowToggleAnimation(playList, arrowImage,
							getListItemHeight() * 2, 0);
					playList.startAnimation(toggleAnim);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playList
							.getLayoutParams();
					params.bottomMargin = 0;
					playList.setLayoutParams(params);
					arrowImage.setImageResource(R.drawable.kg_group_arrow_down);
				}
			} else {
				expandState = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ArrowToggleAnimation toggleAnim = new ArrowToggleAnimation(playList, arrowImage,
							getListItemHeight() * 2, 1);
					playList.startAnimation(toggleAnim);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playList
							.getLayoutParams();
					params.bottomMargin = -getListItemHeight() * 2;
					playList.setLayoutParams(params);
					arrowImage.setImageResource(R.drawable.kg_group_arrow_up);
				}
			}
			playList.requestLayout();
		} else if (id == R.id.transparent_bg) {
			finish();
		}
	}

	/**
	 * Animates the list's bottom margin between -collapsedHeight and 0 over 200 ms and rotates the
	 * arrow from 0 to 180 degrees when expanding, back to 0 when collapsing. Example:
	 * collapsedHeight 200 px, expanding at t=0.25: margin -150, arrow 45 degrees.
	 */
	private class ArrowToggleAnimation extends Animation {
		private boolean finished = false;
		private View target;
		private View arrow;
		private int collapsedHeight;
		private LinearLayout.LayoutParams targetParams;
		// 0: 展开, 1: 收起
		private int direction;

		private ArrowToggleAnimation(View target, View arrow, int collapsedHeight, int direction) {
			setDuration(200);
			this.target = target;
			this.arrow = arrow;
			this.collapsedHeight = collapsedHeight;
			targetParams = (LinearLayout.LayoutParams) target.getLayoutParams();
			this.direction = direction;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			if (interpolatedTime < 1.0f) {
				if (direction == 0) {
					if (target != null) {
						target.setVisibility(View.VISIBLE);
						targetParams.bottomMargin = -collapsedHeight
								+ (int) (collapsedHeight * interpolatedTime);
						target.requestLayout();
						ImageUtil.setRotation(arrow, interpolatedTime * 180);
						arrow.requestLayout();
					}
				} else if (direction == 1) {
					if (target != null) {
						target.setVisibility(View.VISIBLE);
						// Collapse example with collapsedHeight 200 at t=0.25: margin -50 and
						// arrow 135 degrees.
						targetParams.bottomMargin = -(int) (collapsedHeight * interpolatedTime);
						target.requestLayout();
						ImageUtil.setRotation(arrow, (1.0f - interpolatedTime) * 180);
						arrow.requestLayout();
					}
				}
			} else {
				// The final frame can be applied more than once, so finished makes the end state
				// apply only once.
				if (!finished) {
					if (direction == 0) {
						if (target != null) {
							target.setVisibility(View.VISIBLE);
							targetParams.bottomMargin = 0;
							target.requestLayout();
							ImageUtil.setRotation(arrow, interpolatedTime * 180);
							arrow.requestLayout();
						}
					} else if (direction == 1) {
						if (target != null) {
							target.setVisibility(View.VISIBLE);
							targetParams.bottomMargin = -collapsedHeight;
							target.requestLayout();
							ImageUtil.setRotation(arrow, (1.0f - interpolatedTime) * 180);
							arrow.requestLayout();
						}
					}
					finished = true;
				}
			}
		}
	}

	/**
	 * When a child screen returns a non-empty playlist name, reloads playlists as onCreate does,
	 * selects the one with that name and finishes with cover download set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String name = data.getStringExtra(TITLE_NAME_KEY);
				if (!TextUtils.isEmpty(name)) {
					// 重新初始化列表
					if (UserVipHelper.getLoginUserId() != 0L) {
						playlists = KGPlayListDao.getPlaylistsByListType(0, 2);
						playlists.addAll(KGPlayListDao.getPlaylistsByListType(1, 2));
					} else
						playlists = KGPlayListDao.getPlaylistsByListType(0, 1);
					Playlist p = new Playlist();
					if (UserVipHelper.hasLoginUser()
							&& SettingPreferences.getInstance().isLocalNetPlaylistMerged())
						p = KGPlayListDao.getPlaylistByName(context.getString(R.string.navigation_my_fav), 2);
					else
						p = KGPlayListDao.getPlaylistById(1L);
					if (p != null)
						playlists.add(0, p);
					// With duplicate names the last match is selected.
					for (int i = 0; i < playlists.size(); i++) {
						if (name.equals(playlists.get(i).getName())) {
							selectedPlaylistIndex = i;
						}
					}

					// 选中歌单，完成下载
					playlistAdapter.notifyDataSetChanged();
					qualityAdapter.notifyDataSetChanged();
					finishWithResult(true);
				}
			}
		}
	}

	/**
	 * One quality row: title is the quality name, label is the displayed text, and downloaded
	 * disables the row.
	 */
	class QualityOption {
		String title;
		String label;
		AudioQuality quality;
		boolean downloaded;
		boolean cached;
	}

	/** 跳转联通购买 */
	private final View.OnClickListener unicomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Broadcasts the purchase request, closes the screen and then dispatches a traffic
			// statistics report.
			Intent intent = new Intent("com.zaltatro.viper.action_unicom_go_to_buy");
			intent.putExtra("unicom_source_key", 3);
			intent.putExtra("path_access_to_unicom", 2);
			BroadcastUtils.send(intent);
			finish();
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 23));
		}
	};

	/**
	 * Values of unicomModeValue, set in setupButtons and read by both button handlers.
	 */
	public static final int STATUS_NORMAL = 0;

	public static final int STATUS_UNICOM = 1;

	private int unicomModeValue = STATUS_NORMAL;

	View closeButton;

	/**
	 * Wires the close button, then picks STATUS_UNICOM when all four conditions hold, relabelling
	 * both buttons and showing the close button; otherwise uses normal download and cancel labels.
	 */
	private void setupButtons() {
		closeButton = findViewById(R.id.common_dialog_title_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (!UnicomProxyHelper.isUnicomProxyOn() && !UnicomProxyHelper.isChinaUnicomCard()
				&& PeriodUtils.isPeriodValid() && DisplayUtils.getNetworkTypeValue(this) != 2) {
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 22));
			unicomModeValue = STATUS_UNICOM;
			positiveButton.setText(R.string.unicom_dialog_new_download_btn_unicom_download);
			negativeButton.setText(R.string.unicom_dialog_new_download_btn_download);
			negativeButton.setTextColor(positiveButton.getTextColors());
			closeButton.setVisibility(View.VISIBLE);
		} else {
			unicomModeValue = STATUS_NORMAL;
			positiveButton.setText(R.string.unicom_dialog_new_download_btn_download);
			negativeButton.setText(R.string.unicom_dialog_new_download_btn_cancel);
			closeButton.setVisibility(View.GONE);
		}

		// When sync is locked, shows the title tip image and reports it.
		if (UnicomProxyHelper.isSyncLocked()) {
			titleTipImage.setVisibility(View.VISIBLE);
			StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 41));
		}
	}
}
