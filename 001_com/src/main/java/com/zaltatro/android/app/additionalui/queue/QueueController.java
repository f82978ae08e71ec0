/*
 * Backs the play-queue bar: it loads queue contents, reacts to item clicks, starts downloads of
 * queue entries and manages FM program lists. Work is split between two handlers. WorkerHandler
 * runs on the looper passed in and handles queue refreshes, clicks and database lookups. It then
 * posts results to MainHandler on the main looper, which updates PlayQueueBar. FM program lists
 * are fetched on TaskExecutor and parsed into programs and programMinutes, and a minute-tick
 * receiver moves the highlighted slot. setActivity must be called before clicks or downloads,
 * because those paths use activity without a null check; release stops the receiver and pending
 * worker messages.
 */
package com.zaltatro.android.app.additionalui.queue;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.queue.util.QueueIndexHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.playbar.PlaybarEvent;
import com.zaltatro.android.app.player.domain.queue.PlayQueueAdapter;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.kuqun.model.SongState;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.playlist.PlaylistFavHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.ProgramEntry;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.musicfees.mediastore.FeeCode;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueueController {
	/**
	 * Channel most recently requested by setRadioEntry; the background fetch reads it, and
	 * parseProgramList drops responses whose channel_key differs from it.
	 */
	public long channelId;
	/**
	 * Channel whose program list was last fetched; -1 means none, which forces setRadioEntry to
	 * reload. resetChannel restores -1.
	 */
	public long playingChannelId = -1l;
	private AbsBaseActivity activity;
	/**
	 * Minutes since midnight for each parsed program, index-aligned with programs, e.g. "08:30"
	 * becomes 510; null until a list with at least one program is parsed.
	 */
	private int[] programMinutes = null;
	private ArrayList<ProgramEntry> programs;
	private Resources resources;

	private PlayQueueBar host;
	private MainHandler mainHandler;
	private WorkerHandler workHandler;
	private TimeTickReceiver views;

	/**
	 * Option object handed to every fee query task started here.
	 */
	private FeesDataUpdater.FlagOption feesCallback;

	/**
	 * The receiver is registered here, so each instance needs a matching release call; the looper
	 * given decides which thread WorkerHandler work runs on.
	 */
	public QueueController(Context context, PlayQueueBar queueBar, Looper looper) {
		resources = context.getResources();

		this.host = queueBar;

		mainHandler = new MainHandler(this);
		workHandler = new WorkerHandler(this, looper);

		views = new TimeTickReceiver(this);
		views.registerReceiver();

		feesCallback = new FeesDataUpdater.FlagOption(false);

		EventBusKeys.register(context.getClassLoader(), QueueController.class.getName(), this);
	}

	public void setActivity(AbsBaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Drops queued clicks and refreshes so they do not run after teardown; messages already on
	 * MainHandler are left in place.
	 */
	public void release() {
		workHandler.removeCallbacksAndMessages(null);
		views.unregisterReceiver();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Debounces taps in two ways: the view is disabled for 500 ms, and any pending click message
	 * is replaced, so only the last tap within 400 ms reaches playAt on the worker, with the
	 * position in arg1.
	 */
	void onPlayItemClicked(View view, int position) {
		ViewUtils.disableTemporarily(view, 500);

		if (DebugLog.isDebug)
			DebugLog.e("queue-click", "播放bar歌曲点击统计");

		workHandler.removeMessages(WorkerHandler.ON_QUEUE_ITEM_CLICKED);
		Message message = workHandler.obtainMessage(//
				WorkerHandler.ON_QUEUE_ITEM_CLICKED, position, -1);
		workHandler.sendMessageDelayed(message, 400);
	}

	/**
	 * Handles a download request for a queue entry. Checks run in this order: offline shows a
	 * dialog, an ISO or CUE track playing routes to a NAS download, and a remote entry goes to the
	 * selector. A local entry with fileId above 0 is resolved on the worker. Anything else shows
	 * the cannot-download hint.
	 */
	void playWrapper(KGMusicWrapper wrapper) {
		BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(),
				EasyTraceIds.QUEUE_DOWNLOAD));
		UserVipHelper.setPlaySource("播放队列");

		if (!LoginManager.isOnline()) {
			DisplayUtils.showOfflineDialog(activity);
			return;
		}

		if (SpecialSongHelper.isIsoPlaying() || SpecialSongHelper.isCueTrackPlaying()) {
			addToDownloads(wrapper.getKGFile());

			return;
		}
		if (wrapper != null && wrapper.isRemote()) {
			// Downloading remote music
			if (FeeChecker.isVipPrivilege(wrapper.getMusic().getPrivilege())) {
				// 2728 is the charge type also given to local VIP entries in downloadWrapper.
				wrapper.setChargeType(2728);
			}
			wrapper.getMusic().setDownloadSource(17);
			wrapper.getMusic().setDownloadTraceId(10016);
			activity.downloadMusicWithSelector(wrapper.getMusic(), "");

		} else if (wrapper != null && wrapper.isLocal() && wrapper.getFileId() > 0l) {
			// Looks up the file in the worker thread
			workHandler.obtainMessage(WorkerHandler.ON_DOWNLOAD_QUEUE_ITEM, wrapper).sendToTarget();


		} else {
			mainHandler.sendEmptyMessage(MainHandler.HINT_NOTHING_TO_DOWNLOAD);

		}
	}

	/**
	 * Null file does nothing; a job with an id above 0 broadcasts the add-to-download-manager
	 * action, while a failed or duplicate add only asks the download list to refresh.
	 */
	public void addToDownloads(KGFile file) {
		if (file != null) {
			KGDownloadJob job = DownloadManager.getInstance().addNasDownload(file);
			if (job != null && job.getJobId() > 0l) {
				BroadcastUtils.send(new Intent("com.zaltatro.viper.add_to_download_manager"));
			} else {
				BroadcastUtils.send(new Intent("com.zaltatro.viper.action.download_list_refresh"));
			}
		}
	}

	void resetChannel() {
		playingChannelId = -1l;
	}

	/**
	 * Loading is shown first. Without a network, the no-network state follows after 200 ms.
	 * Otherwise the fetch runs off the main thread.
	 */
	void setRadioEntry(RadioEntry entry) {
		if (playingChannelId == entry.getChannelId()) // Reuses
			return;

		// Shows loading
		mainHandler.removeMessages(MainHandler.QUEUE_LOADING);
		mainHandler.sendEmptyMessage(MainHandler.QUEUE_LOADING);

		channelId = entry.getChannelId();
		if (!NetworkUtils.isConnected(activity.getApplicationContext())) {
			// No network
			mainHandler.removeMessages(MainHandler.QUEUE_REFRESH_NETWORK);
			mainHandler.sendEmptyMessageDelayed(MainHandler.QUEUE_REFRESH_NETWORK, 200);

		} else {
			// Network available
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// channelId is re-read here and may have changed since scheduling; a stale
					// response is rejected later by the channel_key check. playingChannelId is set
					// whenever JSON came back, even if parsing produced no programs.
					if (channelId != 0l) {
						// Downloading programs of the queue
						String programs = FmModuleHelper.getProgramListJson(channelId);
						if (programs != null) {// Replaces the existent list
							parseProgramList(programs);
							playingChannelId = channelId;

						} else {// Clears the list
							mainHandler.removeMessages(MainHandler.QUEUE_EMPTY);
							mainHandler.sendEmptyMessage(MainHandler.QUEUE_EMPTY);
						}

					} else {// Clears the list
						mainHandler.removeMessages(MainHandler.QUEUE_EMPTY);
						mainHandler.sendEmptyMessage(MainHandler.QUEUE_EMPTY);
					}
				}
			});
		}
	}

	/**
	 * Expects JSON with channel_key, state_code and program_list. A matching channel with state 1
	 * and a non-empty list rebuilds the programs; state 0 posts empty. An empty list, any other
	 * state or a different channel posts nothing, so the loading view stays. A JSON error posts
	 * empty.
	 */
	private void parseProgramList(String source) {
		try {
			// Clears the loading
			if (StringUtils.isBlank(source) || source == null) {
				mainHandler.removeMessages(MainHandler.QUEUE_EMPTY);
				mainHandler.sendEmptyMessage(MainHandler.QUEUE_EMPTY);
				return;
			}

			// Parses JSON
			JSONObject jsonObject = new JSONObject(source);
			int channelId = jsonObject.getInt("channel_key");
			int stateCode = jsonObject.getInt("state_code");
			JSONArray jsonArray = jsonObject.getJSONArray("program_list");

			if (channelId == this.channelId && stateCode == 1) {
				int programCount = jsonArray.length();
				if (programCount > 0) {
					// The field is replaced before the loop fills it, so readers on the main
					// thread may see a partly built list.
					programs = new ArrayList<ProgramEntry>();
					ArrayList<Integer> minutes = new ArrayList<Integer>();
					for (int i = 0; i < programCount; i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						ProgramEntry e = new ProgramEntry();
						e.setChannelId(channelId);
						String programTime = object.getString("program_time");
						e.setTime(programTime);
						e.setName(object.getString("program_name"));
						try {
							// "21:05" gives 21*60+5 = 1265. Entries without a colon, or with
							// non-numeric parts, are skipped from both lists, which keeps programs
							// and minutes aligned.
							int index = programTime.indexOf(":");
							if (index != -1) {
								int first = Integer.valueOf(programTime.substring(0, index)),
										second = Integer.valueOf(programTime.substring(index + 1));
								minutes.add(first * 60 + second);
								programs.add(e);
							}
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
					// Updates program time slots
					programMinutes = new int[minutes.size()];
					for (int i = 0, range = programMinutes.length; i < range; i++) {
						programMinutes[i] = minutes.get(i);
					}
					// Updates UI
					mainHandler.removeMessages(MainHandler.QUEUE_SHOW);
					mainHandler.sendEmptyMessage(MainHandler.QUEUE_SHOW);
				}

			} else if (channelId == this.channelId && stateCode == 0) {
				// Clears UI
				mainHandler.removeMessages(MainHandler.QUEUE_EMPTY);
				mainHandler.sendEmptyMessage(MainHandler.QUEUE_EMPTY);
			}

		} catch (JSONException e) {
			// Clears the loading
			mainHandler.removeMessages(MainHandler.QUEUE_EMPTY);
			mainHandler.sendEmptyMessage(MainHandler.QUEUE_EMPTY);

		}
	}

	/** Returns index of programs */
	public int getProgramIndex() {
		// programMinutes may still be null here when no list has been parsed.
		return QueueIndexHelper.findTimeSlotIndex(programMinutes);
	}

	/**
	 * Replaces any pending refresh, so bursts of calls cause a single refreshQueue on the worker
	 * after the last delay in milliseconds.
	 */
	void delayRefresh(long delay) {
		workHandler.removeMessages(WorkerHandler.REFRESH_QUEUE);
		workHandler.sendEmptyMessageDelayed(WorkerHandler.REFRESH_QUEUE, delay);
	}

	/**
	 * With no kuqun queue, only the header visibility is updated on the main thread; otherwise the
	 * whole queue is rebuilt at once.
	 */
	void refreshPlayingState() {
		if (PlaybackServiceUtil.getKuqunQueue() == null) {
			mainHandler.removeMessages(MainHandler.UPDATE_QUEUE_TITILE);
			mainHandler.sendEmptyMessage(MainHandler.UPDATE_QUEUE_TITILE);
		} else {
			delayRefresh(0);
		}
	}

	void postRefresh() {
		// Runs refreshQueueLayout on the worker looper, not the main one.
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				host.refreshQueueLayout();
			}
		});
	}

	/**
	 * Runs on the worker. Without a local record, it tries the recent-play record by fileId, then
	 * a cloud file by path or the remote music, and otherwise shows the hint. With a local record,
	 * a cloud-flagged entry is rebuilt as a KGSong; other entries branch on the cloud state.
	 */
	private void downloadWrapper(KGMusicWrapper wrapper) {
		LocalMusic localMusic = LocalMusicDao.getSortedLocalMusicByFileId(wrapper.getFileId());
		if (localMusic == null) {
			KGMusic recentPlayMusic = RecentPlayDao.getRecentPlayMusicByFileId(wrapper.getFileId());
			if (recentPlayMusic != null) {
				recentPlayMusic.setPrice(wrapper.getPrice());
				recentPlayMusic.setTraceSource(wrapper.getTraceSource());
				recentPlayMusic.setDownloadTraceId(10016);
				activity.downloadMusicWithSelector(recentPlayMusic, "");
				return;
			}

			// A local cloud entry with no file found at its path returns without a hint.
			if (MusicCloudManager.getInstance().isWrapperCloud(wrapper, false)) {
				if (wrapper.isLocal()) {
					MusicCloudFile cloudMusicByPath = MusicCloudManager.getInstance()
							.getCloudFileByPath(wrapper.getKGFile().getFilePath());
					if (cloudMusicByPath != null) {
						activity.downloadMusicWithSelector(cloudMusicByPath, "");
					}
					return;
				} else if (wrapper.isRemote()) {
					activity.downloadMusicWithSelector(wrapper.getMusic(), "");
					return;
				}
			}
			mainHandler.sendEmptyMessage(MainHandler.HINT_NOTHING_TO_DOWNLOAD);
		} else {
			if (FeeChecker.isVipPrivilege(wrapper.getMusic().getPrivilege())) {
				localMusic.setChargeType(2728);
			}
			if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(localMusic, false)) {
				// Copies the local record's fields, then overlays cloud URL, path, key and hash
				// when a cloud file with that music id exists.
				KGSong song = new KGSong(wrapper.getSourcePath());
				song.setDisplayName(localMusic.getDisplayName());
				song.setFilePath(localMusic.getFilePath());
				song.setSongName(localMusic.getSongName());
				song.setBitrate((int) localMusic.getBitrate());
				song.setExtName(localMusic.getExtName());
				song.setDuration((int) localMusic.getDuration());
				song.setDuration(localMusic.getDurationMs());
				song.setFileSize((long) (int) localMusic.getFileSize());
				song.setQualityLevel((int) localMusic.getQualityLevel());
				song.setTraceSource(wrapper.getTraceSource());
				if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(localMusic, false)) {
					MusicCloudFile musicFile = MusicCloudManager.getInstance().getCloudFileById(
							localMusic.getMusicId());
					if (musicFile != null && musicFile.getCloudInfo() != null) {
						song.setCloudUrl(musicFile.getCloudInfo().getCloudUrl());
						song.setFilePath(musicFile.getFilePath());
						song.setCloudKey(musicFile.getCloudInfo().getCloudKey());
						song.setCloudInfo(musicFile.getCloudInfo());
						song.setHash(musicFile.getCloudInfo().getHash());

					}

				}
				KGMusic kgMusic = song.toKGMusic();
				kgMusic.setMusicId(localMusic.getMusicId());
				activity.downloadMusicWithSelector(kgMusic, "");
				return;
			}
			// State 0 tries an online match and continues into case 1 only when the matched record
			// has state 1. State 1 hands the record to the main thread for download. State 2 shows
			// the hint, and other values do nothing.
			switch (localMusic.getCloudState()) {
				case 0:
					localMusic = CloudToolHelper.matchOnline(localMusic);
					if (localMusic == null) {
						mainHandler.sendEmptyMessage(MainHandler.HINT_NOTHING_TO_DOWNLOAD);
						break;
					}
					if (localMusic != null && localMusic.getCloudState() != 1) {
						localMusic.setTraceSource(wrapper.getTraceSource());
						mainHandler.sendEmptyMessage(MainHandler.HINT_NOTHING_TO_DOWNLOAD);
						break;
					}
				case 1:
					if (localMusic != null){
						localMusic.setTraceSource(wrapper.getTraceSource());
					}
					mainHandler.obtainMessage(MainHandler.DOWNLOAD_COMMON_FILE, localMusic) //
							.sendToTarget();
					break;
				case 2:
					mainHandler.sendEmptyMessage(MainHandler.HINT_NOTHING_TO_DOWNLOAD);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs on the worker from a debounced click. Entries with source type 0 play straight away.
	 * For the others, when there is no network, the user is offline or traffic protection is on, a
	 * tap on the current, selected song pauses playback. Without a local copy, play is then
	 * blocked or confirmed first.
	 */
	private void playAt(final int location) {
		EventBus.getDefault().post(new PlaybarEvent(304, null));
		PlayQueueAdapter adapter = host.queueAdapter;
		// Clears the cover before the range check, so an out-of-range tap still clears it when it
		// differs from the selection.
		if (adapter.getSelectedPosition() != location) {
			adapter.setCoverBitmap(null, false);
		}
		if (location >= adapter.getCount()) {
			return;
		}
		UserVipHelper.setPlaySource("播放队列");

		final KGMusicWrapper wrapper = adapter.getItem(location);

		if (wrapper != null && wrapper.getSourceType() != 0) {
			boolean hasNetwork = DisplayUtils.isNetworkAvailable(activity);
			boolean isOnline = LoginManager.isOnline();
			boolean trafficProtected = CommonSettingPrefs.getInstance().isTrafficProtected();

			if (!hasNetwork || !isOnline || trafficProtected) {


				if (PlaybackServiceUtil.isCurrentSong(wrapper)
						&& adapter.getSelectedPosition() == location) {
					if (PlaybackServiceUtil.isPlaying()) {
						PlaybackServiceUtil.pause();
						return;
					}
				} else if (PlaybackServiceUtil.isPlaying() && IpCheckHelper.isIpForbidden()) {
					PlaybackServiceUtil.pause();
				}

				// A downloaded copy found by hash skips all network checks below.
				if (DisplayUtils.findLocalFile(DownloadFacade.getAllFilesByKey(wrapper.getHash())) == null) {
					if (!hasNetwork) {// No Network

						activity.showToast(R.string.no_network);
						// -1 clears the selection so the tapped row is not shown as playing.
						adapter.setSelectedPosition(-1);
						return;

					}

					if (!isOnline) {// Not online
						DisplayUtils.showOfflineDialog(activity);
						adapter.setSelectedPosition(-1);

						return;
					}

					if (DisplayUtils.needsTrafficConfirm(activity)) {
						// Playback resumes only when the user confirms the mobile-data warning.
						DisplayUtils.showMobileWarning(activity, "继续播放", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playWrapperAt(wrapper, location);
							}
						});
						return;
					}
				}
			}
		}

		playWrapperAt(wrapper, location);
	}

	/**
	 * Tapping the selected row toggles play and pause. Outside radio mode the whole adapter list
	 * is played from location. During radio playback the song is inserted into the channel queue
	 * and opened at its new index.
	 */
	private void playWrapperAt(KGMusicWrapper wrapper, int location) {
		PlayQueueAdapter adapter = host.queueAdapter;
		if (adapter.getSelectedPosition() == location) {
			if (PlaybackServiceUtil.isPlaying()) {
				PlaybackServiceUtil.pause();
			} else {
				PlaybackServiceUtil.play();
			}

		} else if (!PlaybackServiceUtil.isRadioPlaying()) {
			PlaybackServiceUtil.playAll(KGApplication.getContext(), adapter.getWrappers(),
					location, -2, true, activity.getMusicFeesDelegate());

		} else {

			KGSong song = SongWrapperUtil.toSong(wrapper);

			KGSong[] songs = ChannelOperator.insertIntoQueue(song);
			int at = ChannelOperator.indexOfSong(songs, song);
			PlaybackServiceUtil.openPlaylist(KGApplication.getContext(), songs, at,
					PlaybackServiceUtil.getQueueSize(), -4, activity.getPagePath(),
					activity.getMusicFeesDelegate(), false);
		}
		// The row is selected by hand only when the IP is blocked, the wrapper status is 0 and its
		// fee status is playable.
		if (IpCheckHelper.isIpForbidden() && wrapper != null && wrapper.getStatus() == 0) {
			if (!FeeChecker.isUnplayable(wrapper.getFeeStatus())) {
				adapter.setSelectedPosition(location);
			}
		}
	}

	/**
	 * Builds a two-slot payload of title and data for ON_QUEUE_DATA_LOADED, with arg1 as the queue
	 * position. Kuqun mode sends SongState[] with position 0. Radio sends its song list with
	 * position 0 and dragging off. Normal playback sends the queue with its current position and
	 * dragging on.
	 */
	private void refreshQueue() {
		Object[] result = new Object[2];
		if (PlaybackServiceUtil.isKuqunPlaying()
				|| host.playbarListener.isKuqunMode() || PlaybackFlag.isActive()) {

			String title = resources.getString(R.string.title_queue_list_history_v8);
			KGMusicWrapper[] data = PlaybackServiceUtil.getKuqunQueue();
			updateQueueDisplay(data);
			SongState[] states = PlaylistFavHelper.wrapWithFlags(data);
			result[0] = title;
			result[1] = states;

			mainHandler.removeMessages(MainHandler.ON_QUEUE_DATA_LOADED);// Clears
			mainHandler.obtainMessage(MainHandler.ON_QUEUE_DATA_LOADED, 0, -1, result)//
					.sendToTarget();

		} else {

			KGMusicWrapper[] data;
			int mode;
			String title;

			if (PlaybackServiceUtil.isRadioPlaying()) {
				data = SongWrapperUtil.toWrappers(BackgroundServiceUtil.getSongList(), activity.getPagePath());
				mode = 0;
				title = resources.getString(R.string.title_queue_list_history_v8);
				host.setDragEnabled2(false);
			} else {
				data = PlaybackServiceUtil.getQueue();
				mode = PlaybackServiceUtil.getQueuePosition();
				title = resources.getString(R.string.title_queue_list_v8);
				host.setDragEnabled2(true);

			}
			updateQueueDisplay(data);
			result[0] = title;
			result[1] = data;

			// Updates display
			mainHandler.removeMessages(MainHandler.ON_QUEUE_DATA_LOADED);// Clears
			mainHandler.obtainMessage(MainHandler.ON_QUEUE_DATA_LOADED, mode, -1, result)//
					.sendToTarget();
		}
	}

	/**
	 * Fee refresh is scoped to what is visible: the whole list when the bar is showing, otherwise
	 * only the current song.
	 */
	private void updateQueueDisplay(KGMusicWrapper[] list) {
		/*
		 * 如果播放列表显示中，更新相应的价格信息。否则，得到当前播放的歌曲进行参数更新
		 */
		if (host != null && host.isShowing()) {
			updateFeesForList(list);

		} else {
			updateFeesForSong(list);

		}
	}

	/**
	 * Starts a fee query for the current song. When it carries charge info, the fee fields are
	 * copied onto the matching entry by hash, so the list shows current prices without a full
	 * query.
	 */
	private void updateFeesForSong(KGMusicWrapper[] list) {
		if (list == null) {
			return;
		}

		KGSong pSong = PlaybackServiceUtil.getCurrentSong();
		if (pSong != null) {
			FeesDataUpdater.newTaskFactory().queryTask(pSong).executeWith(false, feesCallback);

			if (pSong.getChargeInfo() != 0) {
				// Only the first non-null entry is checked
				for (int i = 0; i < list.length; i++) {
					if (list[i] == null) {
						continue;
					}
					// Remote entries are matched against their music hash and receive the song's
					// fee fields.
					if (list[i].isRemote() && list[i].getHash() != null && list[i].getHash().equals(pSong.getHash())) {
						list[i].getMusic().setChargeInfo(pSong.getChargeInfo());
						list[i].getMusic().setChargeInfo(pSong.getPrivilegeInfo());
						list[i].getMusic().setPayType(pSong.getPayType());
						list[i].getMusic().setPrice(pSong.getPrice());
						list[i].getMusic().setFeeFlag(pSong.getFeeFlag());
						list[i].getMusic().setChargeType(pSong.getChargeType());
						list[i].getMusic().setMusicTransParamEnenty(pSong.getMusicTransParamEnenty());
						return;
					}
					// Non-remote entries, or remote ones whose hash does not match, are compared
					// through their KGFile hash instead.
					if (list[i].getKGFile().getHash() != null && list[i].getKGFile().getHash().equals(pSong.getHash())) {
						list[i].getKGFile().setChargeInfo(pSong.getChargeInfo());
						list[i].getKGFile().setPrivilegeInfo(pSong.getPrivilegeInfo());
						list[i].getKGFile().setPayType(pSong.getPayType());
						list[i].getKGFile().setPrice(pSong.getPrice());
						list[i].getKGFile().setFeeFlag(pSong.getFeeFlag());
						list[i].getKGFile().setChargeInfo(pSong.getChargeType());
						list[i].getKGFile().setMusicTransParamEnenty(pSong.getMusicTransParamEnenty());
					}
					return;
				}
			}
		}
	}

	private void updateFeesForList(KGMusicWrapper[] list) {
		if (list == null) {
			return;
		}

		// Null slots are dropped so the fee task gets only real entries; an all-null list still
		// starts a query with an empty list.
		ArrayList<KGMusicWrapper> songList = new ArrayList<KGMusicWrapper>();
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				continue;
			}

			songList.add(list[i]);
		}

		FeesDataUpdater.newTaskFactory().queryTask(songList).executeWith(false, feesCallback);
	}

	private void scheduleTimeTick() {
		// Skips ticks until a program list has been parsed; the adapter update is posted to the
		// main looper.
		if (programMinutes != null && programMinutes.length > 0) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					refreshProgramList();
				}
			};
			mainHandler.post(runnable);
		}
	}

	void refreshProgramList() {
		// Re-highlights the slot for the current time, e.g. it advances once the clock passes the
		// next program's start minute.
		host.fmQueueAdapter.setCurrentIndex(getProgramIndex());
		host.fmQueueAdapter.notifyDataSetChanged();
	}

	public void onEventMainThread(FeeCode feeCode) {
		// Only logs in debug builds; no state changes.
		if (feeCode.getCode() == FeeCode.CODE_DOWNLOAD_STATE) {// Download state updated
			if (DebugLog.isDebug) {
				DebugLog.e("fees-log", "MediaActivity更新下载状态---:");
			}
		}
	}

	/** Refer to with weak reference */
	private static class TimeTickReceiver extends BroadcastReceiver {
		/**
		 * Held weakly so the registered receiver does not keep the controller alive; ticks after
		 * collection are ignored.
		 */
		private WeakReference<QueueController> controller;

		public TimeTickReceiver(QueueController controller) {
			this.controller = new WeakReference<QueueController>(controller);
		}

		public void registerReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			// Listens only for the system's once-a-minute time tick.
			BroadcastUtils.registerReceiver2(this, filter);
		}

		public void unregisterReceiver() {
			BroadcastUtils.unregisterGlobal(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			QueueController controller = this.controller.get();
			if (controller == null) {
				return;
			}

			String action = intent.getAction();
			if (Intent.ACTION_TIME_TICK.equals(action)) {
				// FM time slot update
				controller.scheduleTimeTick();

			}
		}
	}

	/** Refer to with weak reference, main loop */
	private static class MainHandler extends Handler {
		// ui operation
		private static final int QUEUE_LOADING = 52;
		private static final int QUEUE_REFRESH_NETWORK = 51;
		private static final int QUEUE_EMPTY = 50;
		private static final int QUEUE_SHOW = 49;
		private static final int UPDATE_QUEUE_TITILE = 56;
		/**
		 * obj is the Object[] of title and data from refreshQueue, and arg1 is the queue position.
		 */
		private static final int ON_QUEUE_DATA_LOADED = 33;
		private static final int DOWNLOAD_COMMON_FILE = 44;
		// hint
		private static final int HINT_NOTHING_TO_DOWNLOAD = 45;

		private WeakReference<QueueController> reference;

		public MainHandler(QueueController c) {
			// Always bound to the main looper, whatever thread creates or posts to it.
			super(Looper.getMainLooper());
			this.reference = new WeakReference<QueueController>(c);
		}

		@Override
		public void handleMessage(Message msg) {
			QueueController controller = reference.get();
			// Messages that arrive after the controller is collected are dropped.
			if (controller == null) {
				return;
			}

			switch (msg.what) {
				case DOWNLOAD_COMMON_FILE:
					LocalMusic file = (LocalMusic) msg.obj;
					controller.activity.downloadMusicWithSelector(file, "");
					return;

				case HINT_NOTHING_TO_DOWNLOAD:
					controller.activity.showToast("此歌曲无法下载");
					return;

				case UPDATE_QUEUE_TITILE:
					// Header is shown only when a kuqun queue exists and is empty.
					controller.host.setHeaderVisible(//
							PlaybackServiceUtil.getKuqunQueue() != null && PlaybackServiceUtil.getKuqunQueue().length <= 0);
					return;

				case ON_QUEUE_DATA_LOADED:
					Object array[] = (Object[]) msg.obj;
					String title = (String) array[0];
					Object data = (Object) array[1];
					int playMode = msg.arg1;
					controller.host.updateQueue(title, data, playMode);
					return;

				// The load states map onto three host calls: loading goes to showQueueEmpty, no
				// network to refreshQueueEmpty and empty to hideQueueEmpty.
				case QUEUE_LOADING:
					if (DebugLog.isDebug)
						DebugLog.log("fm-queue", "---loading----");
					controller.host.showQueueEmpty();
					return;

				case QUEUE_REFRESH_NETWORK:
					if (DebugLog.isDebug)
						DebugLog.log("fm-queue", "---refresh----");
					controller.host.refreshQueueEmpty();
					return;

				case QUEUE_EMPTY:
					if (DebugLog.isDebug)
						DebugLog.log("fm-queue", "---empty----");
					controller.host.hideQueueEmpty();
					return;

				case QUEUE_SHOW:
					if (DebugLog.isDebug)
						DebugLog.log("fm-queue", "---show----");
					// Reads the programs list and current slot directly from the controller, both
					// set by the parse that posted this message.
					controller.host.loadFmQueue(controller.programs, "节目单",
							FmModuleHelper.getCurrentRadio(), controller.getProgramIndex());
					return;
			}

		}
	}

	/** Refer to with weak reference, work loop */
	private static class WorkerHandler extends Handler {
		// task execution
		private static final int ON_QUEUE_ITEM_CLICKED = 32;
		private static final int REFRESH_QUEUE = 29;
		private static final int ON_DOWNLOAD_QUEUE_ITEM = 42;

		private WeakReference<QueueController> reference;

		/**
		 * Processes refreshes, download lookups and clicks one at a time on the given looper, so
		 * those steps never overlap one another.
		 */
		public WorkerHandler(QueueController c, Looper looper) {
			super(looper);
			this.reference = new WeakReference<QueueController>(c);
		}

		@Override
		public void handleMessage(Message msg) {
			QueueController controller = reference.get();
			if (controller == null) {
				return;
			}

			// Unknown message codes are ignored.
			switch (msg.what) {
				case REFRESH_QUEUE:
					controller.refreshQueue();
					break;

				case ON_DOWNLOAD_QUEUE_ITEM:
					KGMusicWrapper wrapper = (KGMusicWrapper) msg.obj;
					controller.downloadWrapper(wrapper);
					break;

				case ON_QUEUE_ITEM_CLICKED:
					controller.playAt(msg.arg1);
					break;
			}
		}
	}
}
