// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

/**
 * A reward video ad. No ad is served here: loadAD always ends in the listener's onError, on the
 * main thread, and nothing is shown.
 */
public class TangramRewardAD {
	private static final int ERROR_NO_AD = 5004;

	private final TangramRewardADListener listener;
	private LoadAdParams loadAdParams;
	private int gainRewardTime;
	private boolean videoVolumeOn;
	private boolean shown;

	public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
		this.listener = listener;
	}

	public void setLoadAdParams(LoadAdParams params) {
		loadAdParams = params;
	}

	public void setGainRewardTime(int seconds) {
		gainRewardTime = seconds;
	}

	public void setVideoVolumeOn(boolean on) {
		videoVolumeOn = on;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new AdError(ERROR_NO_AD, "no ad to serve"));
			}
		});
	}

	public boolean hasShown() {
		return shown;
	}

	public void showAD() {
	}

	public int getECPM() {
		return -1;
	}

	public String getECPMLevel() {
		return null;
	}

	public long getExpireTimestamp() {
		return 0;
	}

	public void setCloseDialogTips(String content, String continueText, String closeText) {
	}

	public void setLeftTopTips(String tips, String rewardedTips) {
	}
}
