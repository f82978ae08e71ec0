package com.zaltatro.android.app;

import org.junit.Test;

/** The fees region's jobs open from the running app. */
public class FeesJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.monthlyproxy.DialogTestFragment",
                "com.zaltatro.android.monthlyproxy.MonthlyProxyMainActivity",
                "com.zaltatro.android.monthlyproxy.MonthlyProxyOpenCloseActivity",
                "com.zaltatro.android.wxapi.WXAudioListActivity",
                "com.zaltatro.android.wxapi.WXEntryActivity",
                "com.zaltatro.common.wxapi.AppRegister",
                "com.zaltatro.framework.musicfees.ui.MyAssetKubiSongFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetMainFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetPckSongFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetSongFragment",
                "com.zaltatro.framework.musicfees.ui.UserPayMathodFragment");
    }
}
