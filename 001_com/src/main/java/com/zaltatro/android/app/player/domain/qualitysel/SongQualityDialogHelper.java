/*
 * Builds and shows the audio-quality picker for the song that is playing, and switches playback
 * when the user picks an option. show checks the network and login, records the current song's ids
 * and quality, then startRequest runs RequestGoodsTask. Its fetchGoods reads the local song row
 * and queries the fee service on a background thread. Its onGoodsLoaded then runs on the main
 * thread: it builds qualityItems from the returned goods, database hashes and downloaded files,
 * writes missing hashes back through SongDao, sorts the list and hands it to the dialog.
 * dialogCallback reads the same qualityItems by index and routes the choice through
 * PlaybackServiceUtil.checkPlayFee, while reportApmStart and reportResult pair up so each request
 * reports to APM at most once.
 */
package com.zaltatro.android.app.player.domain.qualitysel;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.a.FullStatReport;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.domain.func.view.PlayerQualityLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicTypeChecker;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SongQualityDialogHelper {
	/**
	 * Set by show and cleared by dismiss or the dismiss listener; onGoodsLoaded treats null as the
	 * picker having closed while loading and drops the result.
	 */
	private SongQualityDialog dialog;
	/**
	 * Captured in show and compared with the current song after loading, so a picker built for a
	 * song that has since changed is neither selected nor reported.
	 */
	private long songId;
	/**
	 * Hash of the playing wrapper; loadLocalFiles looks up downloaded files by it, and
	 * reportResult sends it together with altHash.
	 */
	private String hash;
	private String altHash;
	/**
	 * Last level-2 goods item seen in onGoodsLoaded, passed to the dialog as its fallback; reset
	 * to null on every load.
	 */
	private QualityItem defaultItem;
	/**
	 * Database row for the playing song, loaded on the background thread in fetchGoods and read
	 * and updated on the main thread in onGoodsLoaded; null when no row matches.
	 */
	private KGMusic localMusic;

	/**
	 * 当前播放的音质
	 */
	private int currentQuality=-1;
	/**
	 * Quality code of the most recent LOW, HIGH or HIGHEST goods item placed in the list, reset to
	 * 0 in show. When the current quality is below QUALITY_SUPER, this code also counts as the
	 * current choice, both for preselection and for the no-change check in the callback.
	 */
	private int lastQualityType;
	private RequestGoodsTask requestTask;
	private FrameworkActivity activity;
	/**
	 * Each needFill flag is true when the matching hash column of localMusic was empty at fetch
	 * time; onGoodsLoaded then copies the hash and size from the returned goods into the row and
	 * saves it.
	 */
	private boolean needFill320Hash=false;//标识符,是否需要补全平台返回的320HASH
	private boolean needFillSqHash=false;//标识符,是否需要补全平台返回的无损SQHASH
	private boolean needFillHiresHash=false;//标识符,是否需要补全平台返回的超高清HIRESHASH
	private boolean needFillDsdHash=false;//标识符,是否需要补全平台返回的DSDHASH
	private boolean needFillViperClearHash=false;//标识符,是否需要补全平台返回的蝰蛇流声音质HASH
	private boolean needFillViperMasterHash=false;//标识符,是否需要补全平台返回的蝰蛇原声音质HASH
	/**
	 * Reset in show and set on any tap; the dismiss listener sends the cancel event only while it
	 * is still false.
	 */
	private boolean userPicked=false;//用户是否操作(选择对应音质刷新播放)
	private List<QualityItem> qualityItems = new ArrayList<QualityItem>(4);
	/**
	 * Called by the dialog with the tapped index into qualityItems, so the list must not change
	 * between setOptions and a tap. It returns false only in the no-change case, where the dialog
	 * closes without touching playback.
	 */
	private QualitySwitchDialog.QualityChecker dialogCallback = new QualitySwitchDialog.QualityChecker() {

		@Override
		public boolean isSelectable(int which) {
			QualityItem item = qualityItems.get(which);
			reportQualityClick(item);
			// True when the label contains the same text onGoodsLoaded gives to cloud-file items.
			// The early close below also needs this to equal PlaybackServiceUtil.isCacheEnabled(),
			// so picking the cloud copy of the quality already playing, or the reverse, still
			// switches.
			final boolean cache = item.label.contains("\u4e91\u76d8\u6587\u4ef6");
			userPicked= true;
			if (DebugLog.enabled) {
				DebugLog.log("zlx_quality", "popDialogSongQuality: " + currentQuality + " quality: " + item.quality
						+ " lqType:" + lastQualityType);
			}

			// 如果选项一样，直接关闭
			if (currentQuality == item.quality
					|| (currentQuality < AudioQuality.QUALITY_SUPER.getCode() && item.quality == lastQualityType)) {
				// Example: the playing quality equals item.quality, or the current quality is
				// below QUALITY_SUPER and the tapped item has lastQualityType; only then, and only
				// when the cache state also matches, is nothing done.
				if (cache == PlaybackServiceUtil.isCacheEnabled()) {
					dialog.dismiss();
					return false;
				}
			}
			
			// Starts from an empty param object so checkPlayFee always gets one, replaced by the
			// goods' own param when the item came from the fee response; items built from the
			// database or local files carry no goods.
			MusicTransParamEnenty transParam = new MusicTransParamEnenty();
			if (item.getGoods() != null && item.getGoods().getTransParam() != null) {
				transParam = item.getGoods().getTransParam();
			}
			// Nothing is switched once the dialog is gone or the activity is finishing.
			if (MusicFeeUiUtils.isDialogShowing(dialog) && !activity.isFinishing()) {
				KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
				
				// Stays 0 when nothing is playing; it is passed to the privilege check as the
				// wrapper's level.
				int priLevel = 0;
				if (wrapper != null) {
					// 记录切换的音质
					reportQualitySwitch(wrapper, item.quality);
					priLevel = wrapper.getPrivilegeLevel();
				}
				// 判断所选音质是否需要付费
				if (item.quality == AudioQuality.QUALITY_SUPER.getCode()
						|| item.quality == AudioQuality.QUALITY_HIGHEST.getCode()
						|| item.quality == AudioQuality.QUALITY_HI_RES.getCode()
						|| item.quality == AudioQuality.QUALITY_DSD.getCode()
						|| item.quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()
						|| item.quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
					// For the six premium qualities listed above, a fee-limited goods item whose
					// quality the user lacks privilege for goes to checkPlayFee with the flag true
					// and closes the dialog; every other case falls through to the call below with
					// false.
					if (item.getGoods() != null && FeeChecker.isFeeLimited(item.getGoods())) {
						if (transParam != null) {
							// Stamps the goods' mixId and hash onto the param before the privilege
							// check reads it.
							transParam.setMixId(item.getGoods().getMixId());
							transParam.setHash(item.getGoods().getHash());
						}
						if (!QualityPrivilege.hasListenQualityPrivilege(item.quality, priLevel, transParam)) {
							PlaybackServiceUtil.checkPlayFee(
									wrapper, item.name, item.quality, true, transParam,
									cache, activity.getMusicFeesDelegate());
							dialog.dismiss();
							return true;
						}
					}
				}

				PlaybackServiceUtil.checkPlayFee(wrapper, item.name, item.quality, false, transParam,
						cache, activity.getMusicFeesDelegate());
				dialog.dismiss();
			}
			// Returns true even when the activity was finishing and nothing was switched.
			return true;
		}
	};

	PlayerQualityLayout layout;

	/**
	 * Keeps the activity for dialogs, resources and the fees delegate, and the layout whose arrow
	 * and progress view is shown while a request runs.
	 */
	public SongQualityDialogHelper(FrameworkActivity activity, final PlayerQualityLayout layout){
		  this.activity = activity;
		  this.layout = layout;
	  }

	  /**
	   * Does nothing when the activity is gone or finishing. Otherwise it hides the progress view,
	   * cancels any running request and closes the dialog; that task's onCancelled then reports a
	   * cancel, because requestTask still points at it. An exception from cancel or dismiss is
	   * swallowed, leaving the dialog field as it was.
	   */
	  public void dismiss() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null) {
			layout.setArrowAndProgressVisible(false);
			try {
				if(requestTask != null) {
					requestTask.cancel(true);
				}
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
	  }
	
	  /**
	   * userPicked is reset first so the dismiss listener judges this session alone; no request is
	   * made when offline or logged out, and an existing dialog is reused.
	   */
	  public void show(KGMusicWrapper wrapper) {
	  	userPicked = false;
		if (!NetworkUtils.isConnected(activity)) {
			ToastUtils.show(KGApplication.getContext(), activity.getResources().getString(R.string.no_network));
			return;
		}
		if (!UserVipHelper.hasLoginUser()) {//用户为未登录状态下弹出登录界面
			DisplayUtils.showLoginDialog(this.activity);
			return;
		}
		if (dialog == null) {
			dialog = new SongQualityDialog(this.activity);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!userPicked){//未操作音质,发送取消事件
					BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CANCEL_QUALITY_DIALOG));
				}
				// Clears the helper's field, not the listener's parameter, so a later
				// onGoodsLoaded sees no dialog and returns.
				SongQualityDialogHelper.this.dialog = null;
			}
		});
		KGSong song = PlaybackServiceUtil.getCurrentSong();
		if (song == null || wrapper == null) {
			if (DebugLog.enabled) {
				DebugLog.log("zlx_quality", "kgSong or wrapper is null");
			}
			return;
		}
		songId = song.getSongId();// 当前正在播放的歌曲ID
		hash = wrapper.getHash();
		altHash = wrapper.getAltHash();
		// All fill flags are cleared before each request because fetchGoods sets them only when a
		// database row is found; otherwise the previous song's flags would carry over.
		needFill320Hash=false;
		needFillSqHash=false;
		needFillHiresHash=false;
		needFillDsdHash = false;
		needFillViperClearHash=false;
		needFillViperMasterHash=false;
		// Read before the request, so preselection and the callback compare against what was
		// playing when the picker opened.
		currentQuality = wrapper.getKGFile().getQuality();
		lastQualityType=0;
		if (DebugLog.enabled) {
			DebugLog.log("zlx_quality", "popDialogSongQuality: " + currentQuality);
		}
		startRequest(wrapper);
	  }
	
	  /**
	   * Runs on the main thread, so requestTask already points at the new task when the cancelled
	   * one's onCancelled runs. The superseded task therefore skips the cancel report, and
	   * reportApmStart opens a fresh APM session for the new one.
	   */
	  private void startRequest(KGMusicWrapper wrapper) {
		layout.setArrowAndProgressVisible(true);
		if (requestTask != null) {
			requestTask.cancel(true);
		}
		reportApmStart();
		requestTask = new RequestGoodsTask();
		requestTask.execute(wrapper);
	  }

	  /**
	   * 请求歌曲可切换的音质
	   */
	  private class RequestGoodsTask extends AsyncTask<KGMusicWrapper, Integer, MusicFeesResponse> {
		/**
		 * Number of media items sent; onGoodsLoaded rejects a response whose item count differs.
		 */
		private int goodsCount = 0;
	    /**
	     * Set in fetchGoods on the background thread and reused in onGoodsLoaded for the cloud
	     * checks and privileges.
	     */
	    KGMusicWrapper wrapper;
		
	    @Override
	    protected MusicFeesResponse doInBackground(KGMusicWrapper... params) {
			return fetchGoods(params);
	    }
	
		@Override
		protected void onPostExecute(MusicFeesResponse response) {
			onGoodsLoaded(response);
		}
	    
	    /**
	     * Runs on the background thread. Returns null for a wrapper with an empty hash, a locally
	     * built response carrying code 2147483646 for a cloud song without a mixId, or otherwise
	     * the fee service response for this single wrapper.
	     */
	    protected MusicFeesResponse fetchGoods(KGMusicWrapper... params) {
	      ErrorReporter.check(params != null && params.length == 1);

	      wrapper = params[0];
	      if (TextUtils.isEmpty(wrapper.getHash())) {
	    	if (DebugLog.enabled) {
	    		DebugLog.log("zlx_quality", "KGMusicWrapper HashValue is null or empty");
	    	}
	        return null;
	      }
		  // Looks the row up by mixId or hash; the fill flags are derived only when a row exists,
		  // so they stay false otherwise.
		  localMusic = SongDao.findByMixIdOrHash(wrapper.getMixId(), wrapper.getHash());
		  if (localMusic != null) {
			needFill320Hash = TextUtils.isEmpty(localMusic.getHash320());
			needFillSqHash = TextUtils.isEmpty(localMusic.getSqHash());
			needFillHiresHash = TextUtils.isEmpty(localMusic.getHiresHash());
			needFillDsdHash = TextUtils.isEmpty(localMusic.getDsdHash());
			needFillViperClearHash = TextUtils.isEmpty(localMusic.getViperClearHash());
			needFillViperMasterHash = TextUtils.isEmpty(localMusic.getViperMasterHash());
		  }
	      if (wrapper.isConstructFromKGFile()) {
	      	if (DebugLog.enabled) {
	      		DebugLog.log("zlx_quality", "wrapper isConstructFromKGFile");
	      	}
	      }else if (wrapper.isConstructFromKGMusic()) {
			if (DebugLog.enabled) {
				DebugLog.log("zlx_quality", "wrapper isConstructFromKGmusic");
			}
	      }

	      MusicFeesResponse result = null;
	      // Code 2147483646 is only a marker between this method and onGoodsLoaded, which shows a
	      // toast and returns when it sees it, so no fee request is made for such songs.
	      if (wrapper != null && MusicCloudManager.getInstance().isWrapperCloud(wrapper, true) && wrapper.getMixId() <= 0) {
	    	  // 无曲库ID的音乐云盘歌曲
	    	  result = new MusicFeesResponse();
	    	  result.setCode(2147483646);
	    	  return result;
	      }
		  // Writes the same wrapper back so Arrays.asList(params) yields a one-element list for
		  // mediaItemsFromWrappers.
		  params[0] = wrapper;
	      List<MediaItemEntity> feeSongs = FeeChecker.mediaItemsFromWrappers(Arrays.asList(params));
	      goodsCount = feeSongs.size();
	      // The wrapper's current quality type becomes the label sent with the fee request.
	      String qualityLabel = MusicFeesHelper.getQualityLabel(wrapper.getQualityType());
	      result = new ListUtils().fetchFees(feeSongs, qualityLabel, "play", 1, 0);
	      return result;
	    }
	    
	    public RequestGoodsTask() {
	      super();
	      goodsCount = 0;
	    }
	
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Reports a cancelled APM result only when this task is still the current one, for
			// example after dismiss.
			if (requestTask == this) {
				reportResult(false, true, -1);
			}
			if (DebugLog.enabled) {
				DebugLog.log("zlx_quality", "RequestGoodsTask onCancelled");
			}
			layout.setArrowAndProgressVisible(false);
		}

		/**
		 * Rebuilds qualityItems from scratch on the main thread. A null response or status 0 is
		 * reported as a failure but still goes on to local files, so downloaded qualities can be
		 * offered without service data; an item count mismatch returns without showing anything.
		 */
		protected void onGoodsLoaded(MusicFeesResponse response) {
			if (dialog == null) {
				return;
			}
			layout.setArrowAndProgressVisible(false);
			qualityItems.clear();
			defaultItem = null;
			// Handles the marker that fetchGoods sets for cloud songs without a mixId.
			if (response != null && response.getCode() == 2147483646) {
				ToastUtils.show(KGApplication.getContext(), "\u8be5\u6b4c\u66f2\u4ec5\u6709\u4e91\u76d8\u6587\u4ef6\u97f3\u8d28");
				return;
			}

			int[] priLevels = null;
			if (response == null || response.getStatus() == 0) {
				if (response != null) {
					// reportResult clears apmTaskId, so the success report at the end of this
					// method does nothing once a failure has been reported here.
					reportResult(false, false, response.getErrorCode());
				} else {
					reportResult(false, false, 0);
				}
				
			} else {
				List<FeeSong> feeSongs = response.getItems();
				if (feeSongs == null || feeSongs.size() != goodsCount) {
					reportResult(false, false, 0);
					return;
				}
				// Only the first song's goods are used; each entry is one purchasable quality,
				// identified below by getLevel().
				List goods = feeSongs.get(0).getGoodsList();

				if (DebugLog.enabled) {
					DebugLog.log("zlx_quality", "goods size: " + goods.size());
				}

				// 补全本地歌曲的音乐类型
				if(localMusic != null && localMusic.getMusicType() == 0 && feeSongs.get(0) != null && feeSongs.get(0).getTransParam() != null) {
					// Sets the type only in memory, and the viper checks below read it; it reaches
					// the database only if a later updateMusic call in this method saves the row.
					localMusic.setMusicType(feeSongs.get(0).getTransParam().getMusicType());
				}
				// 遍历
				boolean hasSQ, hasHiRes, hasDSD;
				hasSQ = hasHiRes = hasDSD = false;
				// Each goods entry may add one item by level. Level 4 with a highest flag becomes
				// HIGHEST, 2 becomes HIGH and the default, and 1 becomes LOW only off Wi-Fi.
				// Levels 5, 6 and 7 become SUPER, HI_RES and DSD, while 102 and 101 become the two
				// viper qualities. Duplicates are detected with QualityItem's equals.
				for (Object goodsItem : goods) {
					if (goodsItem == null) {
						continue;
					}
					FeeSong goodsSong = (FeeSong) goodsItem;
					// Recreated for each entry, so after the loop it holds the flags of the last
					// non-null goods entry; the cloud branch further down uses them.
					priLevels = new int[3];
					FeeChecker.collectQualityFeeFlags(priLevels, goodsSong);
					
					// 如果为云盘歌曲,则添加云盘文件音质
					if (MusicCloudManager.getInstance().isWrapperCloud(wrapper, true)) {
						MusicCloudFile file = null;
						if (wrapper.isConstructFromKGFile()) {
							file = MusicCloudManager.getInstance().getCloudFileByIdOrPath(wrapper.getMixId(), wrapper.getKGFile().getFileKey());
						} else if (wrapper.isConstructFromKGMusic()) {
							file = MusicCloudManager.getInstance().getCloudFileByIdOrPath(wrapper.getMixId(), wrapper.getKGMusic().getMusicKey());
						}	
						if (file != null) {
							final QualityItem it = new QualityItem(file.getHash(), "\u4e91\u76d8\u6587\u4ef6", DisplayUtils.formatSize(file.getFileSize()), file.getQuality());
							if (!qualityItems.contains(it)) {
								qualityItems.add(it);
							}
						}
					}
					int goodsLevel = goodsSong.getLevel();
					if (DebugLog.enabled) {
						DebugLog.log("zlx_quality", "goodsLevel:" + goodsLevel + " lqType:" + lastQualityType);
					}

					// Level-4 items carry the HIGH label text but the HIGHEST quality code, so the
					// later removal by label can also hit them.
					if (goodsLevel == 4) {
						// 尝试取得高品音质
						if (goodsSong.getHighestFlag() > 0) {
							final QualityItem it = new QualityItem(goodsSong.getHash(),
									StringUtils.format(AudioQuality.QUALITY_HIGH.getCode()), formatSize(goodsSong), AudioQuality.QUALITY_HIGHEST.getCode());
							it.setGoods(goodsSong);
							if (needFill320Hash && localMusic != null) {
								if (DebugLog.enabled) {
									DebugLog.log("zlx_quality", "\u9700\u8981\u8865\u5168\u6b4c\u66f2Hash320");
								}
								localMusic.setHash320(goodsSong.getHash());
								if (goodsSong.getAudioInfo() != null) {
									localMusic.setSize320((long) goodsSong.getAudioInfo().getFileSize());
								}
								SongDao.updateMusic(localMusic);
							}
							// remove followed by add moves an equal item to the end, replacing it
							// with this one, which carries goods.
							if (!qualityItems.contains(it)) {
								qualityItems.add(it);
								lastQualityType= AudioQuality.QUALITY_HIGHEST.getCode();
							} else if (AudioQuality.QUALITY_HIGHEST.getCode() > lastQualityType) {
								qualityItems.remove(it);
								qualityItems.add(it);
								lastQualityType= AudioQuality.QUALITY_HIGHEST.getCode();
							}
						}
					} else if (goodsLevel == 2) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								StringUtils.format(AudioQuality.QUALITY_HIGH.getCode()), formatSize(goodsSong), AudioQuality.QUALITY_HIGH.getCode());
						it.setGoods(goodsSong);
						if (!qualityItems.contains(it)) {
							qualityItems.add(it);
							lastQualityType= AudioQuality.QUALITY_HIGH.getCode();
						} else if (AudioQuality.QUALITY_HIGHEST.getCode() > lastQualityType) {
							qualityItems.remove(it);
							qualityItems.add(it);
							lastQualityType= AudioQuality.QUALITY_HIGH.getCode();
						}
						// Assigned even when the item was already listed, so the fallback is
						// always the latest level-2 goods.
						defaultItem = it;
					} else if (goodsLevel == 1 && !NetworkUtils.isWifi(KGApplication.getContext())) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								StringUtils.format(AudioQuality.QUALITY_HIGH.getCode()), formatSize(goodsSong),
								AudioQuality.QUALITY_LOW.getCode());
						it.setGoods(goodsSong);
						if (!qualityItems.contains(it)) {
							lastQualityType= AudioQuality.QUALITY_LOW.getCode();
							qualityItems.add(it);
						} else if (AudioQuality.QUALITY_LOW.getCode() > lastQualityType) {
							qualityItems.remove(it);
							qualityItems.add(it);
							lastQualityType= AudioQuality.QUALITY_LOW.getCode();
						}
					}
                    // 尝试添加无损音质
                    if (goodsLevel == 5) {
						// A FLAC SUPER item takes priority: it overwrites a stored sqHash even
						// when one exists, and it replaces any equal item already listed.
						boolean isBestPriority = isFlac(goodsSong);
						if (DebugLog.enabled) {
							DebugLog.logWarn("zzm-dialog","isBestPriority\uff1a"+isBestPriority);
						}
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								StringUtils.format(AudioQuality.QUALITY_SUPER.getCode()), formatSize(goodsSong),
								AudioQuality.QUALITY_SUPER.getCode());
						it.setGoods(goodsSong);
						// Parsed as (needFillSqHash && localMusic != null) || (isBestPriority &&
						// localMusic != null), since && binds tighter than ||.
						if (needFillSqHash&&localMusic != null || isBestPriority&&localMusic != null) {
							if (DebugLog.enabled) {
								DebugLog.log("zzm", "\u9700\u8981\u8865\u5168\u6b4c\u66f2sqHash:"+goodsSong.getHash()
										+(goodsSong.getAudioInfo() != null ? goodsSong.getAudioInfo().getFileSize() : ""));
							}
							localMusic.setSqHash(goodsSong.getHash());
							if (goodsSong.getAudioInfo() != null) {
								localMusic.setSqSize((long) goodsSong.getAudioInfo().getFileSize());
							}
							SongDao.updateMusic(localMusic);
						}
						if (!qualityItems.contains(it) || isBestPriority) {
							qualityItems.remove(it);
							qualityItems.add(it);
						}
						// Marks that the response had a SUPER entry, which skips the database
						// fallback below and triggers removal of the HIGH-labelled item.
						hasSQ = true;
					}
					// 尝试添加超高清音质
					if (goodsLevel == 6) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								StringUtils.format(AudioQuality.QUALITY_HI_RES.getCode()), formatSize(goodsSong),
								AudioQuality.QUALITY_HI_RES.getCode());
						it.setGoods(goodsSong);
						if (needFillHiresHash && localMusic != null) {
							if (DebugLog.enabled) {
								DebugLog.log("zlx_quality", "\u9700\u8981\u8865\u5168\u6b4c\u66f2HiresHash");
							}
							localMusic.setHiresHash(goodsSong.getHash());
							if (goodsSong.getAudioInfo() != null) {
								localMusic.setHiresSize((long) goodsSong.getAudioInfo().getFileSize());
							}
							SongDao.updateMusic(localMusic);
						}
						if (!qualityItems.contains(it)) {
							qualityItems.add(it);
						}
						hasHiRes = true;
					}
					// 尝试添加DSD音质
					if (goodsLevel == 7) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								StringUtils.format(AudioQuality.QUALITY_DSD.getCode()), formatSize(goodsSong),
								AudioQuality.QUALITY_DSD.getCode());
						it.setGoods(goodsSong);
						if (needFillDsdHash && localMusic != null) {
							if (DebugLog.enabled) {
								DebugLog.log("zlx_quality", "\u9700\u8981\u8865\u5168\u6b4c\u66f2DsdHash");
							}
							localMusic.setDsdHash(goodsSong.getHash());
							if (goodsSong.getAudioInfo() != null) {
								localMusic.setDsdSize((long) goodsSong.getAudioInfo().getFileSize());
							}
							SongDao.updateMusic(localMusic);
						}
						if (!qualityItems.contains(it)) {
							qualityItems.add(it);
						}
						hasDSD = true;
					}

					// 尝试添加蝰蛇流声音质
					if (goodsLevel == 102 && PlayerUtils.isViperEnabled()) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								"\u8770\u86c7\u6d41\u58f0\u97f3\u8d28", formatSize(goodsSong),
								AudioQuality.QUALITY_VIPER_CLEAR.getCode());
						it.setGoods(goodsSong);

						if (needFillViperClearHash && localMusic != null) {
							// The filled hash and size are written to the database right away.
							localMusic.setViperClearHash(goodsSong.getHash());
							if (goodsSong.getAudioInfo() != null) {
								localMusic.setViperClearSize((long) goodsSong.getAudioInfo().getFileSize());
							}
							SongDao.updateMusic(localMusic);
						}

						// Viper items need a local song whose music type carries the matching
						// flag. This one also needs PlayerUtils.isViperEnabled().
						if (localMusic != null && !qualityItems.contains(it)) {
							if (MusicTypeChecker.hasViperClear(localMusic.getMusicType())) {
								qualityItems.add(it);
							}
						}

					}
					// 尝试添加蝰蛇原声音质
					if (goodsLevel == 101) {
						final QualityItem it = new QualityItem(goodsSong.getHash(),
								"\u8770\u86c7\u539f\u58f0\u97f3\u8d28", formatSize(goodsSong),
								AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode());
						it.setGoods(goodsSong);

						if (needFillViperMasterHash && localMusic != null) {
							localMusic.setViperMasterHash(goodsSong.getHash());
							if (goodsSong.getAudioInfo() != null) {
								localMusic.setViperMasterSize((long) goodsSong.getAudioInfo().getFileSize());
							}
							SongDao.updateMusic(localMusic);
						}

						// Needs the master-tape flag in the local music type, so a song without a
						// database row never gets this option from the service.
						if (localMusic != null && !qualityItems.contains(it)) {
							if (MusicTypeChecker.hasViperMasterTape(localMusic.getMusicType())) {
								qualityItems.add(it);
							}
						}

					}

				}
				// 无损补全
				if (!hasSQ && localMusic != null && !TextUtils.isEmpty(localMusic.getSqHash())) {
					final QualityItem it;
					it = new QualityItem(localMusic.getSqHash(), StringUtils.format(AudioQuality.QUALITY_SUPER.getCode()), StringUtils.format(localMusic.getSqSize()),
							AudioQuality.QUALITY_SUPER.getCode());
					// Saves the row when the flag is set, which also persists a music type filled
					// in above.
					if (needFillSqHash) {
						SongDao.updateMusic(localMusic);
					}
					if (!qualityItems.contains(it)) {
						qualityItems.remove(it);
						qualityItems.add(it);
					}
				}
				// 超高清补全
				if (!hasHiRes && localMusic != null && !TextUtils.isEmpty(localMusic.getHiresHash())) {
					final QualityItem it;
					it = new QualityItem(localMusic.getHiresHash(), StringUtils.format(AudioQuality.QUALITY_HI_RES.getCode()), StringUtils.format(localMusic.getHiresSize()),
							AudioQuality.QUALITY_HI_RES.getCode());
					if (needFillHiresHash && localMusic != null) {
						SongDao.updateMusic(localMusic);
					}
					if (!qualityItems.contains(it)) {
						qualityItems.add(it);
					}
				}
				// DSD补全
				if (!hasDSD && localMusic != null && !TextUtils.isEmpty(localMusic.getDsdHash())) {
					final QualityItem it;
					it = new QualityItem(localMusic.getDsdHash(), StringUtils.format(AudioQuality.QUALITY_DSD.getCode()), StringUtils.format(localMusic.getDsdSize()),
							AudioQuality.QUALITY_DSD.getCode());
					if (needFillDsdHash && localMusic != null) {
						SongDao.updateMusic(localMusic);
					}
					if (!qualityItems.contains(it)) {
						qualityItems.add(it);
					}
				}
				// 有了无损就删除320
				if (hasSQ) {
					// Finds the last item whose label equals the HIGH label and removes only that
					// one; loadLocalFiles runs afterwards, so local files with that label can
					// still be added back.
					int flag = -1;
					for (int i = 0; i < qualityItems.size(); i++) {
						if (qualityItems.get(i).label
								.equals(StringUtils.format(AudioQuality.QUALITY_HIGH.getCode()))) {
							flag = i;
						}
					}
					if (flag >= 0) {
						qualityItems.remove(flag);
					}
				}
			}
			// 查找匹配的本地音质
			loadLocalFiles();

			// 非wifi网络情况下,补齐低标
			if (!NetworkUtils.isWifi(KGApplication.getContext())) {
				// Off Wi-Fi, adds a LOW item when none exists, reusing the name of the last HIGH
				// item seen before any LOW, with a fixed size text. Example: items HIGHEST and
				// HIGH named h give a new LOW item named h. The name is the constructor's first
				// argument, which the other items fill with a hash.
				String rawlabel = "";
				boolean foundLow = false;
				for (QualityItem it1 : qualityItems) {
					if (it1.quality == AudioQuality.QUALITY_LOW.getCode()) {
						foundLow = true;
						break;
					} else if (it1.quality == AudioQuality.QUALITY_HIGH.getCode()) {
						rawlabel = it1.name;
					}
				}
				if (!foundLow && !TextUtils.isEmpty(rawlabel)) {
					QualityItem it1 = new QualityItem(rawlabel,
							StringUtils.format(AudioQuality.QUALITY_LOW.getCode()), "\u7ea610M/\u9996", AudioQuality.QUALITY_LOW.getCode());
					if (!qualityItems.contains(it1)) {
						qualityItems.add(it1);
					}
				}
			}

			// 排序
			Collections.sort(qualityItems);
			// Reverses the natural order from QualityItem's compareTo; the selection index found
			// below refers to this final order.
			Collections.reverse(qualityItems);

			// 如果为云盘歌曲,补设权限等级
			if (MusicCloudManager.getInstance().isWrapperCloud(wrapper, true)) {
				// priLevels is null when no goods were processed; otherwise it holds the last
				// entry's three flags.
				if (wrapper.getFeeType() == 0 && priLevels != null) {
					wrapper.getKGMusic().setPrivileges(priLevels[0], priLevels[1], priLevels[2]);
				}
				// 无曲库ID或免费来源时,提示仅有云盘文件音质
				if (wrapper.getMixId() <= 0 || FeeChecker.isFreeSource(wrapper.getFeeType())) {
					// Returning here leaves the dialog without options and skips any APM report
					// for this request.
					ToastUtils.show(KGApplication.getContext(), "\u8be5\u6b4c\u66f2\u4ec5\u6709\u4e91\u76d8\u6587\u4ef6\u97f3\u8d28");
					return;
				}
			}
			if (qualityItems.size() == 0) {
				ToastUtils.show(KGApplication.getContext(), "\u6ca1\u6709\u627e\u5230\u53ef\u5207\u6362\u7684\u97f3\u8d28");
				reportResult(false, false, -1);
				return;
			}
			dialog.setDialogListener(dialogCallback);
			// Stays -1 when no item matches. A match selects index 0 when the playback cache is
			// enabled and its own index otherwise; later matches overwrite earlier ones.
			int selIndex = -1;
			for (int i = 0; i < qualityItems.size(); i++) {
				QualityItem it = qualityItems.get(i);
				if (DebugLog.enabled) {
					DebugLog.log("zlx_quality", "hashType ===> label: " + it.label + "  quality: " + it.quality
						+ " lqType:" + lastQualityType + " popDialogSongQuality:" + currentQuality);
				}

				// 选中当前播放的音质
				if (it.quality == currentQuality
						|| (currentQuality < AudioQuality.QUALITY_SUPER.getCode() && it.quality == lastQualityType)) {
					selIndex = PlaybackServiceUtil.isCacheEnabled() ? 0 : i;
				}
			}
			// The array order must match qualityItems, because dialogCallback indexes the list
			// with the dialog's position.
			dialog.setOptions(qualityItems.toArray(new QualityItem[qualityItems.size()]));
			dialog.setFallback(defaultItem);
			final KGSong song = PlaybackServiceUtil.getCurrentSong();
			if (song != null) {
				// Selects and reports success only when the same song is still playing and the
				// activity is alive.
				if (song.getSongId() == songId && !activity.isFinishing()) {
					dialog.selectItem(selIndex);
					reportResult(true, false, -1);
				}
			}
		}
	}
	
	
	/**
	 * True only when audio info exists and its format equals flac, ignoring case.
	 */
	private boolean isFlac(FeeSong goodsSong) {



			if (goodsSong.getAudioInfo() == null || !"flac".equalsIgnoreCase(goodsSong.getAudioInfo().getFormat())){
				return false;
			}else {
				return true;
			}

	}

  /**
   * Returns a fixed text when the goods or its audio info is missing. For the viper_tape type the
   * size is estimated from the duration at 192000 × 24 × 2 / 8 = 1,152,000 bytes per second.
   * Example: 240000 ms gives 240 s and 276,480,000 bytes; whole seconds are used, so a duration
   * under 1000 ms gives 0.
   */
  public static String formatSize(FeeSong session) {
    if (session == null || session.getAudioInfo() == null) {
		return "\u672a\u77e5";
	}
    //VIPER
	if ("viper_tape".equals(session.getAudioType())) {
		// 按采样率192000、采样位深24、双声道估算大小
		long bytes = (session.getAudioInfo().getDuration() / 1000L) * 192000L * 24L * 2L / 8L;
		return StringUtils.format(bytes);
	}
    return StringUtils.format((long) session.getAudioInfo().getFileSize());
  }
  
  /**
   * Adds one item per downloaded local file found under the playing hash. LOW, HIGH and HIGHEST
   * files all get the HIGH label but keep their own quality code. The viper clear file needs
   * PlayerUtils.isViperEnabled() while the master-tape file does not, and other qualities are
   * ignored.
   */
  private void loadLocalFiles() {
		if (TextUtils.isEmpty(hash)) {
			return;
		}
		final List<KGFile> files = DownloadFacade.getAllFilesByKey(hash);
		if (files == null) {
			return;
		}
		for (KGFile file : files) {
			// Only files that ScanUtil reports as local are offered.
			if (file != null && ScanUtil.isLocalFile(file)) {
				final AudioQuality quality = AudioQuality.fromCode(file.getQuality());
				switch (quality) {
				case QUALITY_LOW:
				case QUALITY_HIGH:
				case QUALITY_HIGHEST:
					final QualityItem it = new QualityItem(file.getHash(),
							StringUtils.format(AudioQuality.QUALITY_HIGH.getCode()), file.getSizeText(), quality.getCode());
					if (!qualityItems.contains(it)) {
						qualityItems.add(it);
					}
					break;
				case QUALITY_SUPER:
					final QualityItem sqIt = new QualityItem(file.getHash(),
							StringUtils.format(AudioQuality.QUALITY_SUPER.getCode()), file.getSizeText(),
							quality.getCode());
					if (!qualityItems.contains(sqIt)) {
						qualityItems.add(sqIt);
					}
					break;
				case QUALITY_HI_RES:
					final QualityItem hiresIt = new QualityItem(file.getHash(),
							StringUtils.format(AudioQuality.QUALITY_HI_RES.getCode()), file.getSizeText(),
							quality.getCode());
					if (!qualityItems.contains(hiresIt)) {
						qualityItems.add(hiresIt);
					}
					break;
				case QUALITY_DSD:
					final QualityItem dsdIt = new QualityItem(file.getHash(),
							StringUtils.format(AudioQuality.QUALITY_DSD.getCode()), file.getSizeText(),
							quality.getCode());
					if (!qualityItems.contains(dsdIt)) {
						qualityItems.add(dsdIt);
					}
						break;
					case QUALITY_VIPER_CLEAR:
						final QualityItem clearIt = new QualityItem(file.getHash(),
								"\u8770\u86c7\u6d41\u58f0\u97f3\u8d28", file.getSizeText(), quality.getCode());
						if (!qualityItems.contains(clearIt) && PlayerUtils.isViperEnabled()) {
							qualityItems.add(clearIt);
						}
						break;
					case QUALITY_VIPER_MASTERTAPE:
						final QualityItem masterTapeIt = new QualityItem(file.getHash(),
								"\u8770\u86c7\u539f\u58f0\u97f3\u8d28", file.getSizeText(), quality.getCode());
						if (!qualityItems.contains(masterTapeIt)) {
							qualityItems.add(masterTapeIt);
						}
						break;
				default:
					break;
				}
			}
		}
	}
  
	/*******************************************
	 * 数据统计
	 ********************************************/
	private void reportQualitySwitch(KGMusicWrapper wrapper, int quality) {
		// Records the play source text for the chosen quality, plus the song's hash and id, for
		// charge statistics; HIGH, HIGHEST and LOW all fall into the last branch. These locals
		// shadow the fields of the same name.
		String hash = wrapper.getHash();
		String songId = wrapper.getSongId() + "";
		if (quality == AudioQuality.QUALITY_SUPER.getCode()) { // 超品
			UserVipHelper.setPlaySource("\u5207\u6362CD\u97f3\u8d28");
		} else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) { // hires
			UserVipHelper.setPlaySource("\u5207\u6362Hires\u97f3\u8d28");
		} else if(quality == AudioQuality.QUALITY_DSD.getCode()){ // DSD
			UserVipHelper.setPlaySource("\u5207\u6362DSD\u97f3\u8d28");
		} else if(quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()){ // 蝰蛇流声
			UserVipHelper.setPlaySource("\u5207\u6362\u8770\u86c7\u6d41\u58f0\u97f3\u8d28");
		} else if(quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()){ // 蝰蛇原声
			UserVipHelper.setPlaySource("\u5207\u6362\u8770\u86c7\u539f\u58f0\u97f3\u8d28");
		} else { // 低品切换
			UserVipHelper.setPlaySource("\u5207\u6362LQ\u97f3\u8d28");
		}
		ViperChargeSource.setSongHash(hash);
		ViperChargeSource.setSongId(songId);
	}

	/**
	 * Sends a click event for LOW, HIGHEST, SUPER, HI_RES and DSD; HIGH and the viper qualities
	 * send none. It is called before the no-change check, so a tap on the current quality is
	 * counted too.
	 */
	private void reportQualityClick(final QualityItem it) {
		final AudioQuality quality = AudioQuality.fromCode(it.quality);
		switch (quality) {
		case QUALITY_LOW:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_QUALITY_LOW));
			break;
		case QUALITY_HIGH:
			break;
		case QUALITY_HIGHEST:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_QUALITY_HIGHEST));
			break;
		case QUALITY_SUPER:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_QUALITY_SUPER));
			break;
		case QUALITY_HI_RES:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_QUALITY_HI_RES));
			break;
		case QUALITY_DSD:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_QUALITY_DSD));
			break;
		default:
			break;
		}
	}
	
  /*******************************************
   * APM
   ********************************************/
  String apmTaskId = null;
  /**
   * Sets the task id that reportResult requires and opens the APM measurement under it;
   * startRequest calls it once per request.
   */
  private void reportApmStart() {
    apmTaskId = "5078";
    ApmModel model = ApmModel.create();
    model.begin(apmTaskId);
  }
  
  /**
   * Reports at most once per reportApmStart, since it returns when apmTaskId is null and clears it
   * at the end. A cancel uses the default net info, and errorCode -1 becomes an E4 entry with
   * detail -1. Any other code, 0 included, goes through AccountErrorUtil.createErrorInfo.
   */
  private void reportResult(boolean success, boolean cancel, int errorCode){
  	if (apmTaskId == null) return;
  	FullStatReport report = new FullStatReport(apmTaskId);
  	report.setState2Code(1);
  	report.setSapCode(2);
  	report.setHash(hash);
  	report.setFormat(altHash);
  	if (success) {
  		report.report();
  	} else {
  		NetTaskInfo netInfo = null;
  		if (cancel) {
  			netInfo = AccountErrorUtil.getDefault();
  		} else {
  			if (errorCode == -1) {
  				netInfo = new NetTaskInfo();
  				netInfo.setCode("E4");
  				netInfo.setDetail(errorCode+"");
  				netInfo.setRetryCount(0);
  			} else {
  				netInfo = AccountErrorUtil.createErrorInfo(errorCode+"", 0);
  			}
  		}
  		
  		report.setSuccess(false);
  		report.setNetInfo(netInfo);
  		report.report();
  	}
  	apmTaskId = null;
  }

}
