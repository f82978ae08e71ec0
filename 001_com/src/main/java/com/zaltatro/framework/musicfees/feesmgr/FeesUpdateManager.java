/*
 * Re-fetches a song's fee status from the server when the stored entry is missing or needs an
 * update, saves the result and can report it on the main thread. An update starts from a direct
 * updateFeesInfo call or, once register has run, from the play-error broadcast that broadcastError
 * sends with a FeesResource. The lookup, request and save run on TaskExecutor; only the callback
 * is posted to the main looper.
 */
package com.zaltatro.framework.musicfees.feesmgr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeItem;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeesResource;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxy;
import com.zaltatro.framework.musicfees.feesmgr.proxy.FeeProxyFactory;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeStatusFactory;
import com.zaltatro.framework.weakref.StaticHandler;

import java.util.List;

/**
 * 歌曲鉴权更新管理
 * 
 */

public class FeesUpdateManager {

	public interface ResultCallback {
		public void onResult(List<FeeProxy> fees);
	}

	// 单例模式
	private static class FeesUpdateManagerHolder {
		private static final FeesUpdateManager INSTANCE = new FeesUpdateManager();
	}

	public static FeesUpdateManager getInstance() {
		return FeesUpdateManagerHolder.INSTANCE;
	}

	private FeesUpdateManager() {
	}

	//
	// 广播接收
	//
	private StaticBroadcastReceiver receiver;

	/**
	 * Reacts only to the play-error action and passes the parcelable extra to updateFeesInfo with
	 * no callback. If the extra is missing, the value is null and updateFeesInfo returns at once.
	 */
	private StaticBroadcastReceiver.OnReceiveListener receiverCallback = new StaticBroadcastReceiver.OnReceiveListener() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			FeesResource fees = intent.getParcelableExtra("resource");

			if ("com.zaltatro.viper.action.play.fee.song.error".equals(action)) {// 付费歌曲播放出错后再次更新歌曲权限信息
				updateFeesInfo(fees, null);
			}
		}
	};

	public void unregister() {
		// Clears the field so that a later register creates and registers a new receiver.
		if (receiver != null) {
			BroadcastUtils.unregisterAll(receiver);
			receiver = null;
		}
	}

	public void register() {
		// Registers once; repeated calls do nothing while a receiver exists.
		if (receiver == null) {
			receiver = new StaticBroadcastReceiver(receiverCallback);
			IntentFilter f = new IntentFilter();
			f.addAction("com.zaltatro.viper.action.play.fee.song.error");
			BroadcastUtils.registerAll(receiver, f);
		}
	}

	public void updateFeesInfo(final FeeItem fee, final ResultCallback callback) {
		if (fee == null) {
			return;
		}
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 1. 是否已经更新的结果避免重复更新
				FeeGoodItem item = FeesQueryManager.getInstance().queryFee(fee, false);
				// Queried with hitCache false. A stored entry that needs no update ends the work
				// without calling the callback; a missing entry goes on to the request.
				if (item != null && !item.needsUpdate()) {
					if (DebugLog.isDebug) {
						DebugLog.e("FeeStatus_FeesInfoUpdataMgr_updataFeesInfo", FeeStatusFactory.describe(item) + " 已经更新过了");
					}
					return;
				}

				// 2. 更新
				if (DebugLog.isDebug) {
					DebugLog.e("FeeStatus_FeesInfoUpdataMgr_updataFeesInfo", "开始更新 " + fee.getDisplayName());
				}
				// 构建鉴权请求参数
				List<MediaItemEntity> items = FeeStatusFactory.buildMediaItems(fee);
				// The request step also saves the returned songs before handing them back.
				final List<FeeSong> feeList = queryFeesFromDb(items);
				// The callback fires only when songs came back; any failed or empty response
				// leaves it uncalled.
				if (feeList != null && callback != null) {
					FeesUpdateManager.this.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// 调用回调通知结果
							callback.onResult(new FeeProxyFactory<FeeSong>().getFeeProxies(feeList));
						}
					});
				}
			}
		});
	}

	/**
	 * Sends one BuyRequester request tagged with the local query module. Only status 1 with a
	 * non-empty song list is saved, without the validity check, and returned; every other outcome
	 * yields null.
	 */
	private static List<FeeSong> queryFeesFromDb(List<MediaItemEntity> items) {

		if (items == null || items.size() == 0) {
			return null;
		}

		MusicFeesResponse mfr = null;
		BuyRequester buyRequester = new BuyRequester();
		ModuleInfo mInfo = new ModuleInfo();
		mInfo.module = "special_local_query";
		mfr = buyRequester.request(mInfo, "download", 1, items, 0);
		if (mfr != null) {
			if (mfr.getStatus() == 1) {
				List<FeeSong> feeList = mfr.getFeeSongs();
				if (feeList == null || feeList.size() == 0) {
					return null;
				}
				FeesDataUpdater.newTaskFactory().insertTask(feeList).executeInsert(false);
				return feeList;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private Handler handler;

	private Handler getHandler() {
		// Created lazily and bound to the main looper; used only to post the callback.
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
	 * 歌曲播放错误之后发送广播，触发再次更新歌曲鉴权信息
	 * 
	 * @param fees
	 */
	public static void broadcastError(FeesResource fees) {
		// Uses the same action and extra key that the registered receiver reads, so a registered
		// manager re-runs updateFeesInfo for this resource.
		Intent intent = new Intent("com.zaltatro.viper.action.play.fee.song.error");
		intent.putExtra("resource", fees);
		BroadcastUtils.send(intent);
	}

}
