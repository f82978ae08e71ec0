/*
 * This is the entry point for writing and reading song fee status. A FeesTaskFactory turns songs
 * or proxies into FeeProxy objects that carry a hash, and each task type hands that list to a
 * different collaborator: FeesQueryManager for stored lookups and saves, FeesRefresher for server
 * refreshes. Tasks read their factory's list, so inputs added through one factory accumulate. The
 * static helpers insertFees and refreshAll filter or batch song lists on TaskExecutor before
 * building insert tasks.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.utils.AsyncQueryUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxyFactory;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对外功能交互,包括音频元数据更新/音频鉴权信息更新
 * 
 */

public class FeesDataUpdater {

	/**
	 * 计费信息更新相关选项
	 */
	public static class FlagOption {
		private boolean enabled;

		/**
		 * Instances travel unchanged through executeWith into FeesQueryManager.refreshFees and
		 * then to each proxy's applyFeeResultWithCallback.
		 */
		public FlagOption(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * 计费信息更新任务执行类
	 */
	public static class FeesTaskFactory {

		/**
		 * Holds every accepted proxy. All tasks made by this factory read this same list, so
		 * several builder calls on one factory merge their inputs.
		 */
		private List<FeeProxy> fees = new ArrayList<FeeProxy>();

		FeesTaskFactory() {
		}

		/**
		 * Each builder appends its input and returns a new task bound to this factory. Nothing
		 * runs until one of the task's execute methods is called.
		 */
		public <T> FeesQueryTask queryTask(List<T> batchFees) {
			addFees(batchFees);
			return new FeesQueryTask(this);
		}

		public <T> FeesQueryTask queryTask(T t) {
			addFee(t);
			return new FeesQueryTask(this);
		}

		public <T> FeesInsertTask insertTask(T t) {
			addFee(t);
			return new FeesInsertTask(this);
		}

		public <T> FeesInsertTask insertTask(List<T> batchFees) {
			addFees(batchFees);
			return new FeesInsertTask(this);
		}

		public <T> FeesRefreshTask refreshTask(T proxy) {
			addFee(proxy);
			return new FeesRefreshTask(this);
		}

		public <T> FeesRefreshTask refreshTask(List<T> batchFees) {
			addFees(batchFees);
			return new FeesRefreshTask(this);
		}

		/**
		 * A list whose first element is a FeeProxy is cast whole. Otherwise, including null or
		 * empty input, FeeProxyFactory converts it. Only the first element is checked. Null
		 * proxies and proxies without a hash are dropped.
		 */
		@SuppressWarnings("unchecked")
		private <T> void addFees(List<T> objFees) {
			List<FeeProxy> feesInput = null;
			if (objFees == null || objFees.size() <= 0 || !(objFees.get(0) instanceof FeeProxy)) {
				feesInput = (new FeeProxyFactory<T>()).getFeeProxies(objFees);
			} else {
				feesInput = (List<FeeProxy>) objFees;
			}
			if (feesInput != null) {
				for (FeeProxy proxy : feesInput) {
					if (proxy != null && proxy.hasHash()) {
						fees.add(proxy);
					}
				}
			}
		}

		/**
		 * This does the same conversion for one object. A null result or a proxy without a hash
		 * adds nothing, leaving the task's list empty.
		 */
		@SuppressWarnings("unchecked")
		private <T> void addFee(T objFee) {
			FeeProxy feeInput = null;
			if (objFee instanceof FeeProxy) {
				feeInput = (FeeProxy) objFee;
			} else {
				FeeProxyFactory<T> factory = new FeeProxyFactory<T>();
				feeInput = factory.getFeeProxy(objFee);
			}
			if (feeInput != null && feeInput.hasHash()) {
				fees.add(feeInput);
			}
		}

		private List<FeeProxy> getFees() {
			return fees;
		}
	}

	private static abstract class FeesTaskBase {
		FeesTaskFactory factory;

		FeesTaskBase(FeesTaskFactory factory) {
			this.factory = factory;
		}

	}

	/**
	 * Fills the factory's proxies from stored results, either synchronously through execute or,
	 * after forResource, on a worker thread with a callback.
	 */
	public static class FeesQueryTask extends FeesTaskBase {
		FeesQueryManager.QueryCallback option;

		FeesQueryTask(FeesTaskFactory factory) {
			super(factory);
		}

		/**
		 * Returns a subtype bound to the same factory, whose no-argument execute performs the
		 * asynchronous query.
		 */
		public FeesAsyncTask forResource(FeesQueryManager.QueryCallback option) {
			return new FeesAsyncTask(factory, option);
		}

		/**
		 * The flag is passed as the hitCache argument of FeesQueryManager.refreshFees, which runs
		 * on the caller's thread.
		 */
		public void execute(boolean forceUpdate) {
			executeWith(forceUpdate, null);
		}

		public void executeWith(boolean forceUpdate, FlagOption options) {
			FeesQueryManager.getInstance().refreshFees(factory.getFees(), forceUpdate, options);
		}
	}

	/**
	 * Its execute() sits beside the inherited execute(boolean); calling the boolean form still
	 * performs the synchronous query.
	 */
	public static class FeesAsyncTask extends FeesQueryTask {
		FeesAsyncTask(FeesTaskFactory factory, FeesQueryManager.QueryCallback option) {
			super(factory);
			this.option = option;
		}

		/**
		 * Passes hitCache false and null options. The callback runs on the main thread after all
		 * proxies are filled.
		 */
		public void execute() {
			FeesQueryManager.getInstance().queryFeesAsync(factory.getFees(), option, null);
		}
	}

	public static class FeesInsertTask extends FeesTaskBase {

		FeesInsertTask(FeesTaskFactory factory) {
			super(factory);
		}

		public void execute() {
			executeInsert(true);
		}

		/**
		 * With checkValid, each proxy must pass FeeUtil.isValidFee on privilege, status and fee
		 * type. Rejected ones are only logged in debug builds, and nothing is saved if none pass.
		 * Without the check, the whole list is saved as it is.
		 */
		public void executeInsert(boolean checkValid) {
			if (checkValid) {
				List<FeeProxy> fees = new ArrayList<FeeProxy>();
				for (FeeProxy fee : factory.getFees()) {
					if (FeeUtil.isValidFee(fee.getPrivilege(), fee.getStatus(), fee.getFeeType())) {
						fees.add(fee);
					} else {
						if (DebugLog.isDebug) {
							DebugLog.e("FeeStatus——insertData-无效数据", FeeStatusFactory.describe(fee));
						}
					}
				}
				if (fees.size() > 0) {
					FeesQueryManager.getInstance().saveFees(fees);
				}
			} else {
				FeesQueryManager.getInstance().saveFees(factory.getFees());
			}
		}
	}

	public static class FeesRefreshTask extends FeesTaskBase {

		FeesRefresher.RefreshCallback callback;
		/**
		 * Passed to refreshFee as notify. With true, songs with an empty type or privilege 0 skip
		 * the server update.
		 */
		boolean notifyEnabled = true;

		FeesRefreshTask(FeesTaskFactory factory) {
			super(factory);
		}

		/**
		 * Only the first collected proxy is refreshed. An empty list, for example when the input
		 * had no hash, does nothing.
		 */
		public void execute() {
			List<FeeProxy> fees = factory.getFees();
			if (fees != null && fees.size() > 0) {
				FeesRefresher.getInstance().refreshFee(factory.getFees().get(0), notifyEnabled, callback);
			}
		}

		/**
		 * Hands the whole list to FeesRefresher.refreshFees, which batches server requests on a
		 * worker thread.
		 */
		public void refreshSongs() {
			List<FeeProxy> fees = factory.getFees();
			if (fees != null && fees.size() > 0) {
				FeesRefresher.getInstance().refreshFees(factory.getFees());
			}
		}
	}

	//
	// 静态工厂方法
	//
	public static void insertFees(final ModuleInfo moduleInfo, final String type, final List<FeeSong> fees, final List<MediaItemEntity> items, final boolean forceUpdate) {

		// 这里需要过滤入本地曲库的
		if (moduleInfo != null && "special_local_query".equals(moduleInfo.module)) {
			// FeesRefresher and FeesUpdateManager tag their own requests with this module and save
			// those results themselves.
			return;
		}

		if (fees == null || fees.size() == 0) {
			return;
		}

		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				int size = fees.size();
				FeeSong fee;
				List<FeeSong> validFees = new ArrayList<FeeSong>();
				for (int i = 0; i < size; i++) {
					fee = fees.get(i);
					if (fee != null) {
						// forceUpdate bypasses FeeChecker.isFiltered, so every non-null song is
						// kept. Otherwise filtered songs are dropped.
						if (forceUpdate || !FeeChecker.isFiltered(fee)) {
							validFees.add(fee);
						}
					}
				}
				// Saved without the validity check. If every song was filtered out, the empty list
				// makes saveFees return early.
				newTaskFactory().insertTask(validFees).executeInsert(false);

				// Purchase status is queried only on non-forced inserts, and never when moduleInfo
				// is null or its type is album.
				if (items != null && items.size() > 0 && !forceUpdate) {
					if (moduleInfo == null || "album".equals(moduleInfo.type)) {
						// 专辑模块的不处理
					} else {
						AsyncQueryUtil.queryBought(items, "", null);
					}
				}
			}
		});
	}

	/**
	 * 批量写入整个曲库歌曲计费状态,每批20首
	 */
	public static void refreshAll(final ArrayList<MusicTrackInfo> allData) {
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				if (allData == null || allData.size() == 0) {
					return;
				}

				try {
					// Waits three seconds first. An interrupt only ends the wait early, and the
					// work continues.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				int size = allData.size();
				int count = 20;
				if (size <= count) {
					newTaskFactory().insertTask(allData).execute();
					return;
				}
				// This is ceiling division. For example, 45 tracks give 45/20 = 2 remainder 5, so
				// 3 batches cover indices 0-19, 20-39 and 40-44.
				int batchCount = size % count == 0 ? size / count : size / count + 1;
				int end = 0;
				ArrayList<MusicTrackInfo> tmp = new ArrayList<MusicTrackInfo>();
				for (int i = 0; i < batchCount; i++) {
					end = (i + 1) * count;
					if (end > size) {
						end = size;
					}
					// One buffer serves every batch, because addFees copies the accepted proxies
					// into each new factory's own list before the next clear.
					tmp.clear();
					for (int j = i * count; j < end; j++) {
						tmp.add(allData.get(j));
					}
					// Each batch gets its own factory and runs the validity-checked insert on this
					// worker thread.
					newTaskFactory().insertTask(tmp).execute();
				}
			}
		});
	}

	/**
	 * 创建一个新的FeesTaskFactory,用于构造Fees更新任务
	 */
	public static FeesTaskFactory newTaskFactory() {
		// Each call returns a separate factory with an empty list, so unrelated operations do not
		// share proxies.
		return new FeesTaskFactory();
	}

}
