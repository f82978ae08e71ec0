package com.zaltatro.android.monthlyproxy;

import android.content.Context;

/** The package's first-time offer shown on a mobile network (DialogTestFragment's "首次弹窗(2G/3G/4g）"). */
public class MobileDataDialog extends MonthlyProxyOfferDialog {

    public MobileDataDialog(Context context) {
        super(context, "你正在使用手机网络，开通免流量畅听包后听歌、下载不耗流量。");
    }
}
