/*
 * Drives the desk-lyric display from a worker looper. A MSG_REFRESH message re-sends itself every
 * 60 while playback runs, or while kuqun play is muted. Each tick updates the tracked lyric line
 * and passes the playback position to DeskLyricUtils. Local broadcasts change the lyric data: a
 * change message is debounced and loads new data, a reset clears it, and other actions start a
 * load or a sync. Both then draw once or restart the loop. Receiver registration is
 * reference-counted, so each registerReceiver needs a matching unregisterReceiver.
 */
package com.zaltatro.android.lyric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.zaltatro.android.lyric.utils.DeskLyricUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LooperHelper;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadManager;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.prefs.LyricSettingPrefs;

public class LyricRefreshManager {
	private static volatile LyricRefreshManager instance;
	private static final int MSG_REFRESH = 0;
	private static final int MSG_MG_CHANGE = 1;
	/**
	 * Written only on the handler thread, then handed to DeskLyricUtils.
	 */
	private static LyricData lyricData;

	//每第n次循环判断一次屏幕状态
	private final int maxTicks = 40;
	private int tickCount = 0;
	/**
	 * Integer.MIN_VALUE never equals a real position, so the tick after startRefresh or reset
	 * always draws.
	 */
	private long lastPosition = Integer.MIN_VALUE;

	/**
	 * Counts registerReceiver calls so that only the first registers and only the last unregister
	 * removes the receiver.
	 */
	private int receiverRefCount = 0;
	private PowerManager powerManager;

	private LyricRefreshManager() {
	}

	public static LyricRefreshManager getInstance() {
		if (instance == null) {
			instance = new LyricRefreshManager();
		}
		return instance;
	}

	private PowerManager getPowerManager() {
		if (powerManager == null) {
			powerManager = (PowerManager) KGCommonApplication.getContext()
					.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager;
	}

	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		lastPosition = Integer.MIN_VALUE;
		// With playback running, the loop starts from a fresh message. Otherwise, if the screen is
		// on, one frame is drawn now and nothing is scheduled.
		if (PlaybackServiceUtil.isPlaying() || (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isKuqunMuted())) {
			// Removing first keeps a single refresh chain, so repeated starts never multiply the
			// tick rate.
			handler.removeMessages(MSG_REFRESH);
			handler.sendEmptyMessage(MSG_REFRESH);
			DebugLog.d("lyr", (KGCommonApplication.isForeProcess()? "前台":"后台") + " handle_startLyricRefresh");
		} else if (getPowerManager() != null && getPowerManager().isScreenOn()) {
			refreshLyric();
		}
	}

	/**
	 * Forgets the last drawn position (after a seek or a song change), so the next tick draws again.
	 */
	public void reset() {
		lastPosition = Integer.MIN_VALUE;
		tickCount = 0;
	}

	public void applySetting() {
		DeskLyricUtils.applySetting(LyricSettingPrefs.getInstance().getDeskLyricSetting());
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		// Keeps the loop running while car lyric is on and A2DP is connected, so the tracker keeps
		// feeding the remote control after the lyric views stop.
		if (isBluetoothA2dpConnected()) {
			return;
		}
		handler.removeMessages(MSG_REFRESH);
	}

	/*
	 * Whether car lyric is enabled and A2dp Bluetooth is on
	 */
	private boolean isBluetoothA2dpConnected() {
		boolean a2dpState = false;
		try {
			AudioManager audioManager = (AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);  
			a2dpState = audioManager.isBluetoothA2dpOn();
		} catch (Exception e) {
			e.printStackTrace();
			a2dpState = false;
		}
		AudioSettingsPreferences audioSettingsPreferences = AudioSettingsPreferences.getInstance();
		// Both conditions are required; a failed AudioManager query counts as not connected.
		return (audioSettingsPreferences.isCarLyric() && a2dpState);
	}

	/**
	 * 更新歌词进度
	 */
	public void refreshLyric() {
		try {
			// The line tracker runs before the screen check, so line text keeps updating even
			// while the screen is off.
			LyricLineTracker.getInstance().updateLine(PlaybackServiceUtil.getPosition());
			// 每n次循环判断一次状态
			if (tickCount++ > maxTicks) {
				// tickCount++ compared with 40 triggers when the old value is 41, that is on the
				// 42nd call since the last reset, and only then is the screen state checked.
				tickCount = 0;
				// 屏幕关闭则返回
				if (getPowerManager() != null && getPowerManager().isScreenOn() == false) {
					return;
				}
			}
			long pos = PlaybackServiceUtil.getPosition();
			boolean mute = PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isKuqunMuted();
			if (mute) {
				// During muted kuqun play the drawn position lags by 500, clamped at zero; for
				// example 2000 becomes 1500 and 300 becomes 0.
				pos = Math.max(0L, pos - 500L);
			}
			// Redraws are skipped only while muted and standing still; in normal play every tick
			// draws.
			if (lastPosition == pos && mute) {
				return;
			}
			lastPosition = pos;
			// Negative positions are not drawn, but lastPosition still records them.
			if (-1L < pos) {
				DeskLyricUtils.refresh(pos);
			}
		} catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * All messages and posted runnables run one at a time on this looper, which keeps lyricData
	 * and lastPosition updates in order.
	 */
	private Handler handler = new Handler(LooperHelper.getWorkLooper(this)) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MG_CHANGE:
				//歌词发生变化
				lyricData = VariableStore.getInstance().getLyricData(41);
				// New lyric data always starts with a zero offset.
				PlaybackServiceUtil.setLyricOffset(0L);
				if (DebugLog.DEBUG) {
					DebugLog.d("abc_dev8", "lyric change lyric null? " + (lyricData == null));
				}

				if (lyricData != null && DebugLog.DEBUG) {
					DebugLog.d("abc_dev8", "mlyricData.getWords() : " + lyricData.getWords().length);
				}

				DeskLyricUtils.setLyricData(lyricData);
				// isRefreshing is true only while a MSG_REFRESH is queued; in that case one
				// immediate draw is enough, and otherwise the loop is started.
				if (getInstance().isRefreshing()) {
					if (DebugLog.DEBUG) {
						DebugLog.d("abc_dev8", "lyric change lyric 1");
					}

					getInstance().refreshLyric();
				} else {
					if (DebugLog.DEBUG) {
						DebugLog.d("abc_dev8", "lyric change lyric 2 ");
					}
					// 启动刷新
					getInstance().startRefresh();
				}

				break;
			case MSG_REFRESH:
				//定时更新数据
				if (LyricManager.getInstance().getViewCount() > 0) {
					refreshLyric();
				}
				scheduleRefresh();
				break;
			}
		}
	};
	private LyricReceiver lyricReceiver = new LyricReceiver();

	private void scheduleRefresh() {
		// When playback stops, no message is re-sent, so the loop ends and isRefreshing turns
		// false.
		if (PlaybackServiceUtil.isPlaying() || (PlaybackServiceUtil.isKuqunPlaying() && PlaybackServiceUtil.isKuqunMuted())) {
			// 移除已有的刷新消息
			handler.removeMessages(MSG_REFRESH);
			// 发送延时消息
			handler.sendEmptyMessageDelayed(MSG_REFRESH, 60);
		}
	}

	private class LyricReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removing any pending change before re-posting it 50 later merges a burst of change
			// broadcasts into one reload.
			if ("com.zaltatro.android.music.musicservicecommand.action_back_lyric_change".equals(action)) {
				if (DebugLog.DEBUG) {
					DebugLog.d("abc_dev8", "lyric change 11111111");
				}

				//移除桌面歌词更改消息
				handler.removeMessages(MSG_MG_CHANGE);
				//发送桌面歌词更改消息
				handler.sendEmptyMessageDelayed(MSG_MG_CHANGE, 50);
			} else if ("com.zaltatro.android.music.musicservicecommand.action_back_lyric_reset"
					.equals(action)) {
				// The reset runs at once on the receiver's thread; clearing the data and redrawing
				// are posted to the handler thread.
				DeskLyricUtils.reset();
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 重置歌词信息
						if (DebugLog.DEBUG) {
							DebugLog.d("abc_dev8", "lyric reset");
						}

						lyricData = null;
						DeskLyricUtils.setLyricData(lyricData);
						PlaybackServiceUtil.setLyricOffset(0L);
						if (isRefreshing()) {
							refreshLyric();
						} else {
							startRefresh();
						}

					}

				});
			} else if ("com.zaltatro.android.music.musicservicecommand.auto_change_lyr".equals(action)
					|| "com.zaltatro.android.music.musicservicecommand.change_lyr".equals(action)) {
				LyricLoadManager.getInstance().load();
			} else if ("com.zaltatro.android.music.SYNC_LYRIC_DATA".equals(action)) {
				LyricLoadManager.getInstance().sync();
			}
		}
	}

	public boolean isRefreshing() {
		return handler.hasMessages(MSG_REFRESH);
	}

	/**
	 * 注册歌词相关的广播
	 */
	public void registerReceiver() {
		if (DebugLog.DEBUG) {
			DebugLog.e("lyr", "registerReceiver -- lry");
		}
		// 引用计数，只注册一次
		if (receiverRefCount++>0) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.music.musicservicecommand.action_back_lyric_change");
		filter.addAction("com.zaltatro.android.music.musicservicecommand.action_back_lyric_reset");
		filter.addAction("com.zaltatro.android.music.musicservicecommand.auto_change_lyr");
		filter.addAction("com.zaltatro.android.music.musicservicecommand.change_lyr");
		filter.addAction("com.zaltatro.android.music.SYNC_LYRIC_DATA");
		BroadcastUtils.registerLocal(lyricReceiver, filter);

	}

	public void unregisterReceiver() {
		if (DebugLog.DEBUG) {
			DebugLog.e("lyr", "unregisterReceiver -- lry");
		}
		// Only the call that brings the count back down to zero actually unregisters.
		if (--receiverRefCount>0) {
			return;
		}
		BroadcastUtils.unregisterReceiver(lyricReceiver);
	}
}
