package com.zaltatro.android.app;

import org.junit.Test;

/** The live region's jobs open from the running app. */
public class LiveJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.fanxing.KanAllFragment",
                "com.zaltatro.android.app.fanxing.KanMainFragment",
                "com.zaltatro.android.app.fanxing.KanRecFragment",
                "com.zaltatro.android.app.fanxing.fxshortvideo.ui.KanFocusFragment",
                "com.zaltatro.android.app.fanxing.fxshortvideo.ui.KanShortVideoFragment",
                "com.zaltatro.android.app.fanxing.live.KanLiveFragment",
                "com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut",
                "com.zaltatro.android.app.fanxing.shortvideo.view.ShortVideoSubFragment",
                "com.zaltatro.android.app.fanxing.spv.KanMVFragment",
                "com.zaltatro.android.app.fanxing.spv.KanSVFragment",
                "com.zaltatro.android.app.fanxing.spv.KanSplMVFragment",
                "com.zaltatro.android.app.fanxing.spv.KanSplSVFragment",
                "com.zaltatro.android.app.fanxing.spv.KanTypedMVFragment",
                "com.zaltatro.android.app.fanxing.spv.KanTypedSVFragment",
                "com.zaltatro.android.kuqun.kuqunchat.LocationMapFragment",
                "com.zaltatro.android.zego.ZegoService",
                "com.zaltatro.fanxing.base.BaseActivity",
                "com.zaltatro.fanxing.navigation.NavigationFragment",
                "com.zaltatro.ktv.android.main.activity.KtvMainChildTabFragment",
                "com.zaltatro.ktv.android.main.activity.KtvMainFragment",
                "com.zaltatro.moduleks.service.KSService");
    }
}
