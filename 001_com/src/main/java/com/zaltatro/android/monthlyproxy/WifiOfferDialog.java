package com.zaltatro.android.monthlyproxy;

import android.content.Context;

/** The package's first-time offer shown on Wi-Fi (DialogTestFragment's "首次弹窗（WIFI）"). */
public class WifiOfferDialog extends MonthlyProxyOfferDialog {

    public WifiOfferDialog(Context context) {
        super(context, "开通免流量畅听包，在手机网络下听歌、下载也不耗流量。");
    }
}
