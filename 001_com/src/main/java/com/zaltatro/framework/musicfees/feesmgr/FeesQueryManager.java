/*
 * This is the central read and write point for fee results, kept as a lazily created singleton
 * backed by a FeesCacheManager store. Every query first runs refreshIfChanged, which clears the
 * store when the VIP level differs from the last one seen. refreshFees applies the results to
 * proxies synchronously, and queryFeesAsync does the same on TaskExecutor before posting a
 * callback to the main thread. Creating the instance also schedules a cleanup check.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesCacheManager;
import com.zaltatro.framework.musicfees.feesmgr.cache.FeesStore;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeHashItem;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.weakref.StaticHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌曲鉴权查询
 * 
 */

public class FeesQueryManager {

	private static class FeesQueryManagerHolder {
		private static final FeesQueryManager INSTANCE = new FeesQueryManager();

		static {
			// Set in the holder's static block after construction, so the store is in place before
			// getInstance first returns.
			INSTANCE.setStore(new FeesCacheManager());
		}
	}

	public static FeesQueryManager getInstance() {
		return FeesQueryManagerHolder.INSTANCE;
	}

	//
	// 常量与变量
	//
	private FeesStore feesStore;
	private IFeesDataInsertCallback insertCallback;
	private StaticHandler handler;

	/**
	 * The cleanup check is posted once, 5 * 60 * 1000 = 300000 ms after the singleton is built.
	 */
	private FeesQueryManager() {

		// 延迟进行一次定期清理检测
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {

				FeeCheckScheduler.scheduleCheck();
			}
		}, 5 * 60 * 1000);
		// Records the level the current store contents belong to; refreshIfChanged compares
		// against it.
		currentPath = String.valueOf(UserVipHelper.getVipLevel());
	}

	//
	// 公有方法
	//

	/**
	 * 启动鉴权信息更新侦听
	 */
	public void startListening() {
		// The inserter is created once and reused. Later calls hand the same object to
		// PlaybackServiceUtil again.
		if (insertCallback == null) {
			insertCallback = new FeesDataInserter();
		}
		PlaybackServiceUtil.setRecallFeeCallback(insertCallback);
	}

	public void stopListening() {
		PlaybackServiceUtil.triggerRecall();
	}

	///////////////////////
	//
	// 以下为内部方法
	//
	//////////////////////

	private void setStore(FeesStore store) {
		feesStore = store;
	}

	// 保存鉴权结果到cache
	void saveFees(final List<FeeProxy> feeList) {

		if (feeList == null || feeList.size() == 0) {
			return;
		}

		List<FeeGoodItem> items = new ArrayList<FeeGoodItem>();
		items.addAll(feeList);
		// Copied into a FeeGoodItem list because the store takes that element type. Null or empty
		// input never reaches the store.
		feesStore.save(items);
	}

	/** 当前level值 */
	private String currentPath;

	/**
	 * level值变化时清理缓存
	 */
	private synchronized void refreshIfChanged() {

		// A level change, such as from 0 to 1, clears the whole store and adopts the new level.
		// synchronized makes concurrent queries run this compare-and-clear one at a time.
		if (!TextUtils.equals(currentPath, String.valueOf(UserVipHelper.getVipLevel())) && feesStore != null) {
			feesStore.clear();
			currentPath = String.valueOf(UserVipHelper.getVipLevel());
		}
	}

	/**
	 * 查询单条鉴权信息
	 * 
	 * @param fee
	 * @return
	 */
	FeeGoodItem queryFee(FeeHashItem fee, boolean hitCache) {
		// Reads from the store after any level-driven clear; hitCache is passed straight through.
		refreshIfChanged();
		return feesStore.query(fee, hitCache);
	}

	List<FeeGoodItem> queryFees(final List<FeeHashItem> fees, boolean hitCache) {
		refreshIfChanged();
		return feesStore.query(fees, hitCache);
	}

	/**
	 * 同步查询并刷新
	 */
	void refreshFees(final List<FeeProxy> feeProxies, boolean hitCache, FeesDataUpdater.FlagOption option) {

		if (feeProxies == null || feeProxies.size() == 0) {
			return;
		}

		// 2. 先从cache或者数据库读取已有的数据
		List<FeeHashItem> feeHashItems = new ArrayList<FeeHashItem>();
		feeHashItems.addAll(feeProxies);
		// Results go into a map so each proxy can look up its entry by getKey(). A proxy with no
		// match is passed null.
		HashMap<String, FeeGoodItem> map = FeeUtil.toHashMap(queryFees(feeHashItems, hitCache));

		// 3. 将结果写入代理类
		for (FeeProxy feeProxy : feeProxies) {
			feeProxy.applyFeeResultWithCallback(map.get(feeProxy.getKey()), option);
			if (DebugLog.isDebug) {
				if (map.containsKey(feeProxy.getKey())) {
					DebugLog.e("FeeStatus_queryFeesEntity", "更新：" + FeeStatusFactory.describe(feeProxy));
				}
			}
		}
	}

	/**
	 * 异步刷新,通过回调方式获取结果
	 * 
	 * @param feeProxies
	 * @param callback
	 */
	void queryFeesAsync(final List<FeeProxy> feeProxies, final QueryCallback callback, final FeesDataUpdater.FlagOption option) {

		if (feeProxies == null || feeProxies.size() == 0) {
			return;
		}
		if (DebugLog.isDebug) {
			FeeLogger.traceStart("FeeStatus_getFeesEntityAsync");
		}
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				if (DebugLog.isDebug) {
					FeeLogger.traceEnd("FeeStatus_getFeesEntityAsync");
				}
				// Runs the synchronous refresh on the worker thread with hitCache false.
				refreshFees(feeProxies, false, option);

				if (DebugLog.isDebug) {
					FeeLogger.traceStart("FeeStatus_getFeesEntityAsync", "getData");
				}

				// The proxies themselves carry the results. The callback receives the same filled
				// list, on the main thread.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(feeProxies);
						}
						if (DebugLog.isDebug) {
							FeeLogger.traceEnd("FeeStatus_getFeesEntityAsync", "end");
						}
					}
				});
			}
		});
	}

	private Handler getHandler() {
		// Created on first use and bound to the main looper. Its message listener is empty, so the
		// handler serves only post and postDelayed.
		if (handler == null) {
			handler = new StaticHandler(Looper.getMainLooper(), new StaticHandler.MessageListener() {

				@Override
				public void onMessage(Message msg) {

				}
			});
		}
		return handler;
	}

	/**
	 * 查询鉴权结果回调
	 */
	public interface QueryCallback {
		/**
		 * 当查询完成的时候回调
		 * 
		 * @param fees
		 */
		public void onResult(List<FeeProxy> fees);
	}

}
