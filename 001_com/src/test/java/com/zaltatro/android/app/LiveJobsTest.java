package com.zaltatro.android.app;

import org.junit.Test;

/** The live region's jobs open from the running app. */
public class LiveJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.fanxing.KanAllFragment",
                "com.zaltatro.android.zego.ZegoService",
                "com.zaltatro.fanxing.base.BaseActivity",
                "com.zaltatro.moduleks.service.KSService");
    }
}
