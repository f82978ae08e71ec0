/*
 * Uploads cached collection records from a dedicated handler thread. scheduleNext posts message 0
 * after one minute, and while CollectConfig is enabled each handling either sends everything, when
 * DataCollectCache holds records, or only tries to store the boot record, then reposts itself.
 * sendAllData retries previously loaded entries, stores the boot record, then drains newly added
 * entries, and any failed entry ends the pass until the next tick. Each entry becomes typed
 * CsccEntity packets sent through SenderManager and is deleted from CacheStore on success; on
 * failure its upload time may be recorded. The sending flag is read and written only on the
 * handler thread.
 */
package com.zaltatro.common.datacollect;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.cache.CacheStore;
import com.zaltatro.common.datacollect.cache.DataCollectCache;
import com.zaltatro.common.datacollect.cache.entry.DataCache;
import com.zaltatro.common.datacollect.cache.entry.FlaggedTime;
import com.zaltatro.common.datacollect.helper.CollectConfig;
import com.zaltatro.common.datacollect.monitor.BackEventCounter;
import com.zaltatro.common.datacollect.monitor.ForceEventCounter;
import com.zaltatro.common.datacollect.pair.PairManager;
import com.zaltatro.common.datacollect.senter.CsccEntity;
import com.zaltatro.common.datacollect.senter.CsccPacketBuilder;
import com.zaltatro.common.datacollect.senter.DeviceIdHelper;
import com.zaltatro.common.datacollect.senter.SenderManager;
import com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收集到点数据给到 serverside，每分钟检查并发送一次数据
 */
public class DataCollectSender {
	/**
	 * Holds the last boot-send result; once true, sendBootData returns at once for the rest of the
	 * process, since nothing resets it.
	 */
	private boolean sending = false;
	private Handler handler;
	/**
	 * Created when the class initializes, so the handler thread starts then, before any
	 * scheduling.
	 */
	private static volatile DataCollectSender INSTANCE = new DataCollectSender();

	static DataCollectSender getInstance() {
		return INSTANCE;
	}

	private DataCollectSender() {
		HandlerThread handlerThread = new HandlerThread("Support.CollectSender.Thread");
		handlerThread.start();
		// Binding to the new thread's looper means every send and database call made from
		// handleMessage runs on that thread.
		handler = new SenderHandler(handlerThread.getLooper());
	}

	void scheduleNext() {
		// The delay is 60,000 ms, and handleMessage reposts after every run, so one call keeps the
		// minute cycle going.
		handler.sendEmptyMessageDelayed(0, 1000 * 60);
	}
	void saveLivePoint(){
		DebugLog.log("siganid", "saveLivePoint run");
		// Records the current wall-clock time each time sendAllData begins.
		SettingPreferences.getInstance().setDataCollectSaveLivePoint(System.currentTimeMillis());
	}

	private class SenderHandler extends Handler {
		public SenderHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			// When disabled, nothing is reposted, so the minute cycle stops until scheduleNext is
			// called again.
			if(!CollectConfig.getInstance().isEnabled()){
				return;
			}
			if (msg.what == 0) {
				// A non-zero cache size takes the full path, which also stores the boot record; an
				// empty cache only stores the boot record.
				if (DataCollectCache.getInstance().getCacheSize() != 0) {
					sendAllData();
				}else{
					sendBootData();
				}
				sendEmptyMessageDelayed(0, 1000 * 60);
			}
		}
	}

	private void sendAllData() {
		DebugLog.log("siganid", "data senter ");
		DebugLog.log("siganid", "发送失败数据");
		saveLivePoint();
		// The first entry from loadCachedData that fails ends the whole pass, so the boot record
		// and new data wait for the next tick.
		List<DataCache> dataCacheList = DataCollectCache.getInstance().loadCachedData();
		DebugLog.log("siganid", "找到失败数据：" + dataCacheList.size()+"条");
		for (DataCache dataCache : dataCacheList) {
			if (!sendEntry(dataCache)) {
				return;
			}
		}

		DebugLog.log("siganid", "发送启动数据");
		sendBootData();

		DebugLog.log("siganid", "发送新数据");
		long total= DataCollectCache.getInstance().getCacheSize();
		// The size is re-read after each send, so entries cached while this loop runs drain in the
		// same pass; a null entry or a failed send ends the pass early and skips the counter calls
		// below.
		while (total > 0) {// 一直在发送新加的数据
			DataCache dataCache = DataCollectCache.getInstance().loadUnsentData();
			if (dataCache != null) {
				if (!sendEntry(dataCache)) {
					return;
				}
			} else {
				return;
			}
			total= DataCollectCache.getInstance().getCacheSize();
		}
		// Reached only when no send in this pass failed and no null entry was met.
		ForceEventCounter.getInstance().onDataSent();
		BackEventCounter.getInstance().onDataSent();
	}

	private boolean sendEntry(final DataCache dataCache) {
		// A negative first or last time counts as a failure, so the caller stops its pass and
		// nothing is deleted.
		if (dataCache.getFirstTime() < 0 || dataCache.getLastTime()<0) {
			Log.d("siganid", "停止发送：处理后ids个数：" + dataCache.getTimestamps().size());
			return false;
		}
		ArrayList<CsccEntity> packets = buildEntities(dataCache);
		final byte[] buf = CsccPacketBuilder.buildPacket(packets);

		try {
			// When the packet bytes read as UTF-8 are judged garbled, the records are dropped and
			// true is returned, so the pass goes on.
			if (StringUtils.isGarbled(new String(buf,"UTF-8"))) {
				CacheStore.getInstance().deleteRecords(dataCache.getTimestamps());
				DebugLog.log("siganid", "乱码,删除记录成功=" + dataCache.getTimestamps());
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DebugLog.log("siganid", "从数据库去出总个数："+ "");
		// Entries with an earlier upload time count as resends and others as first sends; all are
		// also added to the database count.
		if (dataCache.getLastUploadTime() > 0) {
			BackEventCounter.getInstance().addNumWhenBeginSent(dataCache.getTimestamps().size());
		} else {
			BackEventCounter.getInstance().addNoRepleatDataBy(dataCache.getTimestamps().size());
		}
		BackEventCounter.getInstance().addNumWhenAddDbBy(dataCache.getTimestamps().size());
		// The callback is replaced for each entry; it saves the reported id against this entry's
		// time range only when the entry was never uploaded and the id is non-zero.
		SenderManager.getInstance().setSendCallback(new SenderManager.SendCallback() {
			@Override public void onResendQueued(long id) {
				DebugLog.log("siganid", "把当前数据发到重发队列：" + id);
				if (dataCache.getLastUploadTime() == 0 && id != 0) {
					CacheStore.getInstance().updatePostTime(id, dataCache.getFirstTime(),dataCache.getLastTime());
				}
			}
		});
		// send receives the previous upload time; the returned flag decides success, and on
		// failure the returned time is recorded for this entry if it had none.
		FlaggedTime flaggedTime = SenderManager.getInstance().send(packets, dataCache.getLastUploadTime());
		if (flaggedTime.getFlag()) {
			DebugLog.log("siganid", "发送成功");
			BackEventCounter.getInstance().addSuccessNum(dataCache.getTimestamps().size());
			// reportMatch swallows any exception, so a failure there does not stop the records
			// from being deleted.
			reportMatch(dataCache);
			CacheStore.getInstance().deleteRecords(dataCache.getTimestamps());
			DebugLog.log("siganid", "删除记录成功");
		} else {
			DebugLog.log("siganid", "发送失败：dataCollectCacheInfo.getFirstPostTime()：" + dataCache.getLastUploadTime());
			BackEventCounter.getInstance().addFailNum(dataCache.getTimestamps().size());
			if (dataCache.getLastUploadTime() == 0 && flaggedTime.getTime() != 0L) {
				CacheStore.getInstance().updatePostTime(flaggedTime.getTime(), dataCache.getFirstTime(),dataCache.getLastTime());
			}
		}
		return flaggedTime.getFlag();
	}

	private void reportMatch(DataCache dataCache) {
		try {
			PairManager.getInstance().sendPairData(dataCache.getTexts());
			DebugLog.log("siganid", "发送匹配数据成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ArrayList<CsccEntity> buildEntities(DataCache dataCache) {
		// Each data kind is added only when its serialized bytes are non-empty, tagged with a
		// fixed type code and its item count; startup records become one packet per byte array,
		// each with count 1.
		ArrayList<CsccEntity> packets = new ArrayList<CsccEntity>();
		// -------- 页面数据 --------//
		byte[] pageBuf = dataCache.buildPageDatas().toByteArray();
		if (pageBuf.length > 0) {
			packets.add(new CsccEntity(10010, pageBuf, dataCache.buildPageDatas().getPageDataCount()));
		}
		// -------- 点击数据 --------//
		byte[] clickBuf = dataCache.buildClickDatas().toByteArray();
		if (clickBuf.length > 0) {
			packets.add(new CsccEntity(10011, clickBuf, dataCache.buildClickDatas().getViewClickDataCount()));
		}
		// -------- 非点击数据 --------//
		byte[] slideBuf = dataCache.buildSlideDatas().toByteArray();
		if (slideBuf.length > 0) {
			packets.add(new CsccEntity(10012, slideBuf, dataCache.buildSlideDatas().getViewSlideDataCount()));
		}
		// -------dataCache---曝光数据 --------//
		byte[] listIsBuf = dataCache.buildListBSDatas().toByteArray();
		if (listIsBuf.length > 0) {
			packets.add(new CsccEntity(10013, listIsBuf, dataCache.buildListBSDatas().getViewListBSDataCount()));
		}
		// ---------启动时间-------//
		List<byte[]> startUpData = dataCache.getStartUpData();
		// A null list adds no startup packets.
		if (null != startUpData) {
			for (byte[] bytes : startUpData) {
				DebugLog.log("sgianid", "package 封装到包");
				packets.add(new CsccEntity(10014, bytes, 1));
			}
		}
		// ---------播放数据------------- //
		byte[] playerBuf = dataCache.buildPlayerDatas().toByteArray();
		if (playerBuf.length > 0) {
			packets.add(new CsccEntity(10015, playerBuf, dataCache.buildPlayerDatas().getDatasCount()));
		}
		//------- app运行数据 --------//
		byte[] appinfoBuf = dataCache.buildAppInfoDatas().toByteArray();
		if (appinfoBuf.length > 0) {
			packets.add(new CsccEntity(10016, appinfoBuf, dataCache.buildAppInfoDatas().getApdInfoDataCount()));
		}
		//------- file运行数据 --------//
		byte[] fileBuf = dataCache.buildFileDatas().toByteArray();
		if (fileBuf.length > 0) {
			packets.add(new CsccEntity(10017, fileBuf, dataCache.buildFileDatas().getDataCount()));
		}
		return packets;
	}

	private void sendBootData() {
		if (sending) {
			return;
		}
		// Up to three attempts run back to back with no delay, stopping at the first success.
		int count = 0;
		while (true) {
			sending = trySendBootData();
			//最多尝试3次
			count++;
			if (count >= 3 || sending) {
				break;
			}
		}
	}

	private boolean trySendBootData() {
		try {
			// Each guard returns false without storing anything, so the caller retries up to its
			// limit and the next tick tries again.
			if( !NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())){
				return false;
			}
			if( !UserVipHelper.isServiceFlag()){
				return false;
			}
			SenderManager sm = SenderManager.getInstance();
			if (!sm.isAvailable()) {
				return false;
			}
			// An already stored boot record counts as success without writing it again.
			if (DataCollectCache.getInstance().isStartTimeSent()) {
				DebugLog.log("siganid", "performSendBootData HasSent");
				return true;
			}
			try {
				// Removes the callback left by the last sendEntry.
				SenderManager.getInstance().setSendCallback(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			long mBootTime = DataCollectCache.getInstance().getStartTime();
			PhoneStartupDataVo.StartupData.Builder sd = PhoneStartupDataVo.StartupData.newBuilder();
			// The machine id is narrowed to int and SDK_INT to short; Short.parseShort throws for
			// a non-numeric patch id, which the outer catch turns into a false result.
			int machineId = (int) DeviceIdHelper.getInstance().getMachineId();
			short sysver = (short) Build.VERSION.SDK_INT;
			short patchid = Short.parseShort(PatchInfo.getPatchId());
			sd.setPatchId(patchid);
			sd.setSysver(sysver);
			sd.setMachineId(machineId);
			DebugLog.log("siganid", "mBootTime:" + mBootTime);
			sd.setTime(mBootTime);
			PhoneStartupDataVo.StartupData data = sd.build();
			// The record is only written to CacheStore here, keyed by the boot time with an empty
			// text, and the flag set next stops later attempts from writing it again.
			CacheStore.getInstance().insertData("START_UP", data.toByteArray(), mBootTime, "");
			DataCollectCache.getInstance().setStartTimeSent(true);
			DebugLog.log("siganid", "startUp data has cache ");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
}
