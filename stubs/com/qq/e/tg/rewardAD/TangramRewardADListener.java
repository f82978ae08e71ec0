// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.tg.rewardAD;

import com.qq.e.comm.util.AdError;

public interface TangramRewardADListener {
	void onADLoad();

	void onADPlay(TangramRewardADData data);

	void onADCached();

	void onADShow();

	void onADExpose();

	void onReward();

	void onReward(RewardResult result);

	void onADClick();

	void onADComplete();

	void onADClose();

	void onError(AdError error);
}
