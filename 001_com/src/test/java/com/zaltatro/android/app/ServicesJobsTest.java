package com.zaltatro.android.app;

import org.junit.Test;

/** The services region's jobs open from the running app. */
public class ServicesJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.ads.feev4.activity.FeeV4VideoActivity",
                "com.zaltatro.android.ads.feev4.fragment.FeeV4GdtVideoFragment",
                "com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment",
                "com.zaltatro.common.push.KGHmsMessageService",
                "com.zaltatro.common.push.MiMessageReceiver",
                "com.zaltatro.common.push.vivo.VVPushMessageReceiver",
                "com.zaltatro.common.service.GrayInnerService",
                "com.zaltatro.common.service.KGCommonService",
                "com.zaltatro.common.service.KGMessageService",
                "com.zaltatro.debugtools.FragmentContainerActivity",
                "com.zaltatro.debugtools.config.ConfigFragment",
                "com.zaltatro.sdk.push.mi.MIPushReceiver",
                "com.zaltatro.sdk.push.websocket.diff.PushContentProvider");
    }
}
