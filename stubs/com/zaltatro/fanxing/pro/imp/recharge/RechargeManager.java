// Stand-in for the live module's coin recharge, as the live pages name it: its pay service can't be
// had, so no recharge ever starts and none reports to the callback that it holds.
package com.zaltatro.fanxing.pro.imp.recharge;

public class RechargeManager {

    private static volatile Object callback;

    /** The callback that a recharge's result would reach; the live pages clear it (null) on logout. */
    public static void setCallback(Object callback) {
        RechargeManager.callback = callback;
    }
}
