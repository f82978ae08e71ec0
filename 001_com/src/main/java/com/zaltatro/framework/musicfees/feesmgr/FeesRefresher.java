/*
 * Requests fresh fee status from the server through BuyRequester and saves what comes back.
 * refreshFees converts proxies to media items and sends them in groups of at most 100 on a worker
 * thread. refreshFee first re-reads the stored status of one song and reports it. Then, unless
 * skipped for free songs, it asks FeesUpdateManager for a server update, and a callback reply is
 * dropped unless its hash matches the latest requested one.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeItem;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲计费状态刷新器
 * 
 */

public class FeesRefresher {

	public interface RefreshCallback {

		void onRefreshed(FeeProxy fee);
	}

	//
	// 常量与变量
	//
	private String pendingHash;

	//
	// 构造函数
	//
	private static class FeesRefresherHolder {
		private static final FeesRefresher INSTANCE = new FeesRefresher();
	}

	public static FeesRefresher getInstance() {
		return FeesRefresherHolder.INSTANCE;
	}

	private FeesRefresher() {
	}

	//
	// 公有方法
	//

	/**
	 * 批量刷新曲库所有歌曲.按照100首每次
	 * 
	 * @param proxies
	 * 
	 */
	public void refreshFees(final List<FeeProxy> proxies) {

		if (proxies == null || proxies.size() == 0) {
			return;
		}

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				if (DebugLog.isDebug) {
					DebugLog.e("", "批量刷新歌曲鉴权 数量：" + proxies.size());
				}

				ArrayList<MediaItemEntity> items = new ArrayList<MediaItemEntity>();
				MediaItemEntity tmp;
				for (FeeProxy proxy : proxies) {
					// Each proxy is cast to FeeItem for conversion; a null media item is skipped.
					tmp = FeeStatusFactory.buildMediaItem((FeeItem) proxy);
					if (tmp != null) {
						items.add(tmp);
					}
				}

				if (items.size() > 0) {

					List allLists = null;
					// Only more than 100 items are split, using ListUtils.partition with size 100.
					// A list of 100 or fewer is sent as one group.
					if (items.size() > 100) {
						allLists = ListUtils.partition(items, 100);
						if (DebugLog.isDebug) {
							DebugLog.e("FeeStatus_FeesChecker_check", "批量刷新歌曲鉴权大于100，size：" + allLists.size());
						}
					} else {
						allLists = new ArrayList<ArrayList<MediaItemEntity>>();
						allLists.add(items);
					}

					MusicFeesResponse mfr = null;
					BuyRequester buyRequester = null;
					ModuleInfo mInfo = null;

					int size = allLists.size();
					for (int i = 0; i < size; i++) {
						if (DebugLog.isDebug) {
							DebugLog.e("FeeStatus_FeesChecker_check", "批量鉴权 " + i);
						}
						buyRequester = new BuyRequester();
						mInfo = new ModuleInfo();
						// Tagged with the local query module, which FeesDataUpdater.insertFees
						// skips; the results are saved directly below instead.
						mInfo.module = "special_local_query";
						mfr = buyRequester.request(mInfo, "download", 1, (List<MediaItemEntity>) allLists.get(i), 0);

						// A null response, a status other than 1 or an empty song list ends the
						// whole loop, so later groups are not requested.
						if (mfr != null) {
							if (mfr.getStatus() == 1) {
								List<FeeSong> feeList = mfr.getFeeSongs();
								if (feeList == null || feeList.size() == 0) {
									return;
								}
								// Saved without the validity check.
								FeesDataUpdater.newTaskFactory().insertTask(feeList).executeInsert(false);
							} else {
								return;
							}
						} else {
							return;
						}
					}
				}
			}
		});
	}

	/**
	 * 刷新一首歌曲计费状态
	 * 
	 * @param proxy 歌曲Proxy
	 * 
	 */
	public void refreshFee(final FeeProxy proxy, boolean notify, RefreshCallback callback) {

		// A song without a hash is ignored entirely, and the callback is not called.
		if (TextUtils.isEmpty(proxy.getHash())) {
			return;
		}

		// 1. 刷新播放歌曲cache
		FeesDataUpdater.newTaskFactory().queryTask(proxy).execute(true);
		notifyResult(callback, proxy);

		// 2. 免费歌曲不进行数据更新
		if (notify) {
			// With notify set, a song whose type is empty or whose privilege is 0 stops here,
			// after the stored report.
			if (TextUtils.isEmpty(proxy.getType()) || proxy.getPrivilege() == 0) {
				if (DebugLog.isDebug) {
					DebugLog.e("FeeStatus_FeesChecker_check", FeeStatusFactory.describe(proxy) + " 是免费歌曲，不更新");
				}
				return;
			}
		}

		// 3. 请求刷新鉴权信息
		FeesUpdateManager.ResultCallback reqCallback = null;
		if (callback != null) {
			// Recorded before the update starts, so the reply can be matched against it.
			pendingHash = proxy.getHash();
			reqCallback = new FeesUpdateManager.ResultCallback() {

				@Override
				public void onResult(List<FeeProxy> proxys) {

					if (proxys != null && proxys.size() > 0) {
						FeeProxy fee = proxys.get(0);
						// Only the first returned proxy is checked. If its hash is not the latest
						// pending one, the whole reply is ignored.
						if (!isPending(fee.getHash())) {
							// 忽略过期请求
							return;
						}
						notifyResult(callback, fee);
					}
				}
			};
		}

		// Without a callback the update still runs and saves its results, but nothing is reported.
		FeesUpdateManager.getInstance().updateFeesInfo(proxy, reqCallback);
	}

	/**
	 * 判断是否是正在刷新的对象.忽略过期的刷新请求
	 * 
	 * @param hash
	 * @return
	 */
	private boolean isPending(String hash) {
		return pendingHash != null && pendingHash.equals(hash);
	}

	/**
	 * 通知刷新的结果
	 * 
	 * @param callback
	 * @param fee
	 */
	private void notifyResult(RefreshCallback callback, final FeeProxy fee) {

		if (callback != null) {
			callback.onRefreshed(fee);
		}
	}
}
