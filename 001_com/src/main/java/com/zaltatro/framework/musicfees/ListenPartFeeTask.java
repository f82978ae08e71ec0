/*
 * Runs the fee check for one song being played, using a single KGMusicWrapper as its only item.
 * Once records are loaded, it resolves the song's fee type and asks the listener to show a listen
 * dialog. On release it posts an IntHolder on the default EventBus to tell subscribers which
 * outcome applies. The VIP level read at construction is compared with the current level at
 * release to detect a change while the check ran.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListenPartFeeTask extends CommonListenFeeTask {
	private int initialUserType;
	private int dialogType = -1;
	private KGMusicWrapper wrapper;
	private long songId = -1;

	public ListenPartFeeTask(KGMusicWrapper wrapper, int dialogType, long songId) {
		this.wrapper = wrapper;
		this.dialogType = dialogType;
		this.songId = songId;
		initialUserType = UserVipHelper.getVipLevelRaw();
		FeeTaskInfo info = new FeeTaskInfo();
		info.setName("Listen");
		info.setSource("play");
		info.setCount(1);
		setInfo(info);
		initEntityMap();
	}

	@Override
	public boolean isEnabled() {
		// The returned flag is the IP-forbidden state; as a side effect of every call, the pending
		// PlayableCache entry is saved when it is true and cancelled otherwise.
		boolean enable = IpCheckHelper.isIpForbidden();
		if (enable) {
			PlayableCache.getInstance().savePending();
		} else {
			PlayableCache.getInstance().cancelPending();
		}

		return enable;
	}

	@Override
	public void onSkip() {
		IpCheckHelper.showForbiddenTip(1001);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		// After fee entities are applied, the loaded items are copied into a freshly created
		// pendingItems list.
		applyFeeEntities(items);
		pendingItems = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
		pendingItems.addAll(items);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void execute() {
	}

	@Override
	public int convertStatus(int status) {
		// Status 2 removes the song from playback, which also forces dialogType to 3; every status
		// converts to 1.
		if (status == 2) {
			removeFromPlayback(getSingleSong());
		}
		return 1;
	}

	@Override
	public boolean isItemValid(FeeTaskItem<KGMusicWrapper> item) {
		return true;
	}

	/**
	 * Music wrappers and file wrappers each map through FeeChecker; a wrapper that is neither
	 * gives null.
	 */
	@Override
	public MediaItemEntity createRecord(KGMusicWrapper wrapper) {
		if (wrapper.isMusic()) {
			return FeeChecker.mediaItemFromMusic(wrapper.getMusic());
		} else if (wrapper.isFile()) {
			return FeeChecker.mediaItemFromFile(wrapper.getFile());
		}

		return null;
	}

	@Override
	public List<FeeTaskItem<KGMusicWrapper>> loadItems() {
		ArrayList<FeeTaskItem<KGMusicWrapper>> items = new ArrayList<FeeTaskItem<KGMusicWrapper>>();
		items.add(new FeeTaskItem<KGMusicWrapper>(wrapper));
		return items;
	}

	/**
	 * Returns the song only when exactly one item is loaded and it has a song; otherwise null,
	 * including before items are loaded.
	 */
	protected FeeSong getSingleSong() {
		if (items == null || items.size() != 1) {
			return null;
		}

		if (items.get(0).getSong() != null) {
			return items.get(0).getSong();
		}
		return null;
	}

	@Override
	public boolean checkComplete() {
		if (DebugLog.isDebug) {
			DebugLog.debug("ListenPartFeeTask", "showFeesDialog");
		}
		if (listener == null) {
			return false;
		}
		if (items == null || items.size() != 1) {
			return false;
		}

		FeeSong song = items.get(0).getSong();
		if (song != null) {
			int fee = MusicFeesDelegate.getInstance().resolveFeeType(song, true);
			// Fee type 9 ends the check without a dialog and reports it as not complete.
			if (fee == 9) {
				return false;
			}
			listener.showListenDialog2(fee, song);
			return true;
		}

		return false;
	}

	/**
	 * Setting dialogType to 3 first means any later postResult posts 3, whichever branch it takes.
	 */
	@Override
	public boolean removeFromPlayback(FeeSong song) {
		dialogType = 3;
		return super.removeFromPlayback(song);
	}

	@Override
	public void release() {
		super.release();
		postResult();
	}

	/**
	 * Picks the event code. A download-forbidden song, or a VIP change that leaves the user at a
	 * low level, removes songId from playback and posts 3. Any other VIP change posts 3 without
	 * removal. An unchanged level posts dialogType when it is non-negative, else 3. Example:
	 * dialogType 2, level unchanged and download allowed gives IntHolder(2).
	 */
	protected void postResult() {
		IntHolder holder = null;
		FeeSong feeSong = getSingleSong();
		if (feeSong != null && FeeChecker.isDownloadForbidden(feeSong)) {
			PlaybackServiceUtil.removeSongs(new long[]{songId});
		} else {
			if (initialUserType != UserVipHelper.getVipLevelRaw()) {
				if (UserVipHelper.isVipLevelLow()) {
					PlaybackServiceUtil.removeSongs(new long[]{songId});
				}
			} else if (dialogType >= 0) {
				holder = new IntHolder(dialogType);
			}
		}
		if (holder == null) {
			holder = new IntHolder(3);
		}
		EventBus.getDefault().post(holder);
	}

	@Override
	protected int getInsertIndex() {
		return 0;
	}
}
