// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.tg.rewardAD;

/**
 * The reward video being played.
 */
public class TangramRewardADData {
	private final String adId;
	private final int eCPM;

	public TangramRewardADData(String adId, int eCPM) {
		this.adId = adId;
		this.eCPM = eCPM;
	}

	public String getAdId() {
		return adId;
	}

	public int getECPM() {
		return eCPM;
	}
}
