package com.zaltatro.android.monthlyproxy;

import android.content.Context;

/** The package's second-time offer, naming the mobile traffic used so far. */
public class UsedTrafficOfferHelper {

    /**
     * Shows the offer with the traffic used (e.g. "250M"); on Wi-Fi it speaks of the traffic the
     * user will save on a mobile network, on a mobile network of the traffic already spent.
     */
    public static void showDialog(Context context, String traffic, boolean onWifi) {
        String message = onWifi
                ? "你本月在手机网络下已用流量" + traffic + "，开通免流量畅听包可免去这些流量。"
                : "你正在使用手机网络，本月已用流量" + traffic + "，开通免流量畅听包听歌不耗流量。";
        new MonthlyProxyOfferDialog(context, message).show();
    }
}
