/*
 * Lazily builds one group-player manager per holder and turns its callbacks into handler messages
 * for the screen. The context, handler and bar-visibility flag from the first call are captured;
 * later calls return the cached manager and ignore new arguments. A played-song notice clears the
 * playback flag and, when group playback is running or the bar is showing, sends message 61 while
 * the bar is hidden and 60 while it is shown. Any error sends 60, with a toast for the permission
 * codes 3001 and 3002.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class KuqunPlayerHolder {

	private MediaActivity activity;

	public KuqunPlayerHolder(MediaActivity activity) {
		this.activity = activity;
	}

	private KuqunPlayerManager kuqunPlayer;

	/**
	 * 创建（或复用）酷群播放回调，通过 handler 通知界面刷新
	 */
	public KuqunPlayerManager getKuqunPlayer(final Context context, final Handler handler, final boolean isKuqunBarShowing) {
		// Returns the cached manager; the arguments of this call are not used then.
		if (kuqunPlayer != null)
			return kuqunPlayer;
		kuqunPlayer = new KuqunPlayerManager(1) {
			@Override
			public void onPlaySongNotify(int number) {
				PlaybackFlag.setActive(false);
				if (DebugLog.DEBUG) {
					DebugLog.logWithTag("qin", "playSongNotify - MediaActivity ----isKuqunBarShowing" + isKuqunBarShowing);
				}
				if (PlaybackServiceUtil.isKuqunPlaying() || isKuqunBarShowing) {
					if (!isKuqunBarShowing) {
						// Removing before sending leaves at most one pending message of each kind.
						handler.removeMessages(61);
						handler.sendEmptyMessage(61);
					} else {
						if (DebugLog.DEBUG) {
							DebugLog.logInfo("orionlog MediaActivity", "playSongNotify --- UI_MSG_KUQUN_REFRESH_UI:1");
						}
						handler.removeMessages(60);
						handler.sendEmptyMessage(60);
					}
				}

			}

			@Override
			public void onError(int errCode) {
				// 3001 / 3002: not enough permission
				if (errCode == 3001 || errCode == 3002) {
					ToastUtils.showToast(context, "权限不够，操作失败");
				}
				// Sent for every error code, not only the two permission codes.
				handler.removeMessages(60);
				handler.sendEmptyMessage(60);
			}
		};
		return kuqunPlayer;
	}

}
