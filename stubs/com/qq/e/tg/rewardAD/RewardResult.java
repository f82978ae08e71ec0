// Stand-in for the Tencent GDT/Tangram ad SDK (com.qq.e), which no registry serves: only the members this app calls. It serves no ad.
package com.qq.e.tg.rewardAD;

/**
 * What a watched reward video earned.
 */
public class RewardResult {
}
