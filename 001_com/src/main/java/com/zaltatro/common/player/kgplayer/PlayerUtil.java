/*
 * Player helpers. getAudioInfo turns a file into an AudioInfo by probing it, either through an
 * opened stream handle on MediaProbeManager's worker or directly by path, and getAudioInfoString
 * reduces that result to its hash. batchAuthMusic picks a window of the play queue around the
 * current index, keeps the songs that need authorization and hands them to PlayQueueRefresher,
 * saving the queue on success.
 */
package com.zaltatro.common.player.kgplayer;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.FileStreamManager;
import com.zaltatro.common.filemanager.entity.FileStream;
import com.zaltatro.common.player.kugouplayer.MediaProbe;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeCallback;
import com.zaltatro.framework.musicfees.privilege.PlayQueueRefresher;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerUtil {

	private static volatile PlayerUtil instance = null;
	private static boolean debugEnabled;
	private PlayerUtil() {}

	public static PlayerUtil getInstance() {
		if (instance == null) {
			synchronized (PlayerUtil.class) {
				if (instance == null) {
					instance = new PlayerUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null only for an empty path or for an encrypted path without an encrypted extension.
	 * Otherwise the result is never null: check type -1 marks a failed probe or an exception, and
	 * 0 marks filled-in metadata.
	 */
	public AudioInfo getAudioInfo(String audioFile) {
		if(debugEnabled) DebugLog.trace("KGPlayerUtil", "getAudioInfo:" + audioFile);
		if (TextUtils.isEmpty(audioFile)) {
			return null;
		}

		MediaProbe mediaProbe = null;
		AudioInfo audioInfo = null;

		FileStream kgFile = null;
		boolean isEncryptedFile = false;

		try {
			if (DebugLog.isDebug) {
				DebugLog.e("xutaici_scan_paly", audioFile + "---start");
			}
			// Encrypted paths go through FileStreamManager and a handle; any other path goes
			// straight to probing by path.
			boolean isEncryptedPath = FileUtils.isEncryptedPath(audioFile);
			if (isEncryptedPath) {
				if (FileTypeUtils.hasEncryptedExtension(audioFile)) {
					kgFile = FileStreamManager.open(audioFile);
					isEncryptedFile = true;
				} else {
					return null;
				}
			}

			// The handle route runs on the worker under its two-second limit and can yield null. A
			// stream that failed to open falls back to the path, and clearing kgFile keeps finally
			// from releasing it.
			if (kgFile != null && kgFile.isOpened()) {
				mediaProbe = MediaProbeManager.getInstance().probe(kgFile.getHandle());
			} else {
				// 按路径解析，此时不再释放 kgFile
				kgFile = null;
				mediaProbe = new MediaProbe(audioFile);
			}

			if (DebugLog.isDebug) {
				DebugLog.e("xutaici_scan_paly", audioFile + "---end");
			}

			// Only state 0 fills the result. A null mime type or hash becomes "", so later string
			// use needs no null check.
			if (mediaProbe != null && mediaProbe.mMediaProbeState == 0) {
				DebugLog.e("KGPlayerUtil", audioFile + " | 比特率: " + mediaProbe.mBitrate + " | 位深：" + mediaProbe.mSample_fmt
						+ " | 采样率：" + mediaProbe.mSampleRate + " | 标题：" + mediaProbe.mTitle + " | 后缀名："
						+ mediaProbe.mMimetype + " | kgHash:" + mediaProbe.mKghash);
				audioInfo = new AudioInfo();
				audioInfo.setDuration((int) mediaProbe.mDuration);

				audioInfo.setArtist(mediaProbe.mArtist);
				audioInfo.setRawArtist(mediaProbe._artist);

				audioInfo.setTitle(mediaProbe.mTitle);
				audioInfo.setRawTitle(mediaProbe._title);

				audioInfo.setBitrate(mediaProbe.mBitrate);
				audioInfo.setAlbum(mediaProbe.mAlbum);
				audioInfo.setRawAlbum(mediaProbe._album);
				audioInfo.setGenre(mediaProbe.mGenre);

				audioInfo.setSampleRate(mediaProbe.mSampleRate);
				audioInfo.setChannels(mediaProbe.mChannels);

				audioInfo.setMimeType(mediaProbe.mMimetype == null ? "" : mediaProbe.mMimetype);
				audioInfo.setKgHash(mediaProbe.mKghash == null ? "" : mediaProbe.mKghash);
				audioInfo.setCheckType(0);

				audioInfo.setSampleFormat(mediaProbe.mSample_fmt);
				audioInfo.setBitDepth(mediaProbe.mRawBitsPerSample);

				audioInfo.setProbeMimeType(mediaProbe.getmMimetype());

				if (isEncryptedFile) {
					audioInfo.setEncrypted(1);
				} else {
					audioInfo.setEncrypted(0);
				}

				if(debugEnabled) DebugLog.trace("KGPlayerUtil", "mediaProbe=" + audioInfo.toString());
			} else if (mediaProbe != null) {
				if (DebugLog.isDebug) {
					DebugLog.warn("KGPlayerUtil", "get mediaprobe faile" + mediaProbe.mMediaProbeState);
				}
			} else {
				if (DebugLog.isDebug) {
					DebugLog.warn("KGPlayerUtil", "get mediaprobe faile" + mediaProbe);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DebugLog.isDebug) {
				DebugLog.warn("KGPlayerUtil", "getAudioInfo exception " + e);
			}
			audioInfo = new AudioInfo();
			// 异常情况下应该设置error标志
			audioInfo.setCheckType(-1);
		} finally {
			// Releases the handle opened above whether the probe succeeded, failed or threw.
			if (kgFile != null) {
				try {
					FileStreamManager.release(kgFile.getHandle());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached when the probe gave null or a non-zero state. The early return null above is
			// not affected, since its value is fixed before finally runs.
			if (audioInfo == null) {
				audioInfo = new AudioInfo();
				// 异常情况下应该设置error标志
				audioInfo.setCheckType(-1);
			}
		}

		return audioInfo;
	}

	/**
	 * 获取音频文件的 kgHash
	 *
	 * @param path 文件路径
	 * @return kgHash，路径为空时返回 null
	 */
	/**
	 * The player core's stream id of the song with the hash, "" when it has none. Streams are the
	 * native core's; this host plays through MediaPlayer, so no song has one.
	 */
	public String getStreamId(String hash) {
		return "";
	}

	/**
	 * Returns null when getAudioInfo does, that is for an empty or unsupported encrypted path.
	 * Otherwise it returns the hash the AudioInfo holds, which is "" when a successful probe found
	 * none.
	 */
	public String getAudioInfoString(String path) {
		AudioInfo audioInfo = getInstance().getAudioInfo(path);
		if (audioInfo != null) {
			return audioInfo.getKgHash();
		}
		return null;
	}

	/**
	 * 未授权歌曲批量鉴权
	 */
	public static synchronized void batchAuthMusic(int num) {
		if (!PlayConfigUtil.INSTANCE.isAuthCheckEnabled()) {
			return;
		}
		if (DebugLog.isDebug) {
			KuqunUtils.startTimer("KGPlayerUtil_batchFullAuthMusic");
		}
		KGPlayerManager kgPlayerManager = KGPlayerManager.getInstance();
		int queueSize = kgPlayerManager.getPlaylistSize();
		int index = num;
		int count = 50;
		// The window is 50 songs starting 25 before num. With a queue of 100 and num 10, the start
		// is 100 + 10 - 25 = 85, counted back from the end; with num 40 the start is 15. A queue
		// under 25 is taken whole from 0.
		if (queueSize < 25) {
			count = queueSize;
			index = 0;
		} else if (num < 25) {
			index = queueSize + num - 25;
		} else {
			index = num - 25;
		}
		if (DebugLog.isDebug) {
			DebugLog.e("FeeListenRefreshUtils", "batchFullAuthMusic startIndex: " + index 
					+ ", count: " + count + ", queueSize: " + queueSize + ", curIndex: " + num);
		}
		// Passed in empty and read afterwards as the positions paired with the returned wrappers.
		ArrayList<Integer> startSizeList = new ArrayList<>();
		List<KGMusicWrapper> sourceWrappers = kgPlayerManager.getQueue().getWrappers(index, count,
				startSizeList);

		if (CollectionUtils.isEmpty(sourceWrappers)) {
			if (DebugLog.isDebug) {
				DebugLog.debug("FeeListenRefreshUtils", "batchFullAuthMusic sourceWrappers is null return...");
			}
			return;
		}

		List<KGMusicWrapper> authWrapperList = new ArrayList<>(sourceWrappers.size());

		List<Integer> indexList = new ArrayList<>(sourceWrappers.size());

		// i indexes startSizeList and advances for each non-null wrapper, whether or not it needs
		// auth.
		int i = 0;
		for (KGMusicWrapper wrapper : sourceWrappers) {
			if (wrapper == null) {
				continue;
			}
			if (wrapper.needAuth()) {
				authWrapperList.add(wrapper);
				indexList.add(startSizeList.get(i));
			}
			i++;
		}

		if (CollectionUtils.isEmpty(authWrapperList)) {
			if (DebugLog.isDebug) {
				DebugLog.e("FeeListenRefreshUtils", "batchFullAuthMusic authWrapperList is null return...");
			}
			return;
		}

		// With more than 20 songs after num and fewer than 20 to authorize, the batch goes ahead
		// only if the next or previous song is among them. With a queue of 100, num 10 and 5 such
		// songs, it proceeds only when one of those 5 sits at the next or previous index.
		if(queueSize - num > 20 && authWrapperList.size() < 20) {
			if (DebugLog.isDebug) {
				DebugLog.e("FeeListenRefreshUtils", "batchFullThenAuthMusic size: " + authWrapperList.size()
						+ " < 20 return ," + "curIndex:" + num);
			}
			int nextIndex = kgPlayerManager.getQueue().getNextIndex();
			int previousIndex = kgPlayerManager.getQueue().getNextIndex(false);
			if (!indexList.contains(nextIndex) && !indexList.contains(previousIndex)) {
				DebugLog.e("FeeListenRefreshUtils", "batchFullAuthMusic return 221 nextIndex:" + nextIndex
						+ ",previousIndex:" + previousIndex);
				return;
			}
			if (DebugLog.isDebug) {
				DebugLog.e("FeeListenRefreshUtils", "batchFullAuthMusic nextIndex:" + nextIndex
						+ ",previousIndex:" + previousIndex);
			}
		}
		
		if (DebugLog.isDebug) {
			DebugLog.e("FeeListenRefreshUtils", "batchFullAuthMusic start size: " + authWrapperList.size() + ",curIndex:" + num);
		}

		// Results come back through the callback: success saves the queue, and an error is only
		// logged.
		PlayQueueRefresher.refreshBigPlayQueue(authWrapperList, 
				false, new MusicFeeCallback() {

					@Override
					public void onListLoaded(List<KGMusicWrapper> list1) {
						AppLog.log("FeeListenRefreshUtils", "batchFullAuthMusic onSuccess: " + list1.size());
						if (DebugLog.isDebug) {
							KuqunUtils.endTimer("KGPlayerUtil_tryBatchAuthMusic");
						}
						KGPlayerManager.getInstance().saveQueue(true);
					}

					@Override
					public void onError(int code, String msg) {
						AppLog.log("FeeListenRefreshUtils", "batchFullAuthMusic onFail: " + code + "-" + msg);
					}
				});
	}

	public static boolean isKghashInvalid(String hash) {
		// True for null, empty or under 32 characters; any hash of 32 or more characters passes
		// whatever its content.
		return TextUtils.isEmpty(hash) || hash.length() < 32;
	}
}
