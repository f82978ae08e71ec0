package com.zaltatro.android.app;

import org.junit.Test;

/** The start region's jobs open from the running app. */
public class StartJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.BackupDBActivity",
                "com.zaltatro.android.app.ForbiddenActivity",
                "com.zaltatro.android.app.ListenSlideFragment",
                "com.zaltatro.android.app.ScreenStateReceiver",
                "com.zaltatro.android.app.UpdateDBActivity",
                "com.zaltatro.android.app.about.AboutFragment",
                "com.zaltatro.android.app.about.AbsCopyrightFragment",
                "com.zaltatro.android.app.about.ContractFragment",
                "com.zaltatro.android.app.basic.BasicMainActivity",
                "com.zaltatro.android.app.dialog.confirmdialog.DialogChangeDownloadDir",
                "com.zaltatro.android.app.dialog.confirmdialog.OfflineActivityDialog",
                "com.zaltatro.android.app.startguide.GuideActivity",
                "com.zaltatro.android.app.swipeback.KGSwipeBackActivity",
                "com.zaltatro.android.app.swipeback.SwipeBackActivity",
                "com.zaltatro.android.support.dexfail.ui.CrashFeedbackActivity",
                "com.zaltatro.android.support.dexfail.ui.DexFailActivity",
                "com.zaltatro.android.tool.KgToolFragment",
                "com.zaltatro.common.app.KgTinkerResultService",
                "com.zaltatro.common.app.monitor.ReConnectReceiver",
                "com.zaltatro.common.app.provider.HeguiPushContentProvider",
                "com.zaltatro.viper.MeizuReceiver",
                "com.zaltatro.viper.wxapi.WXEntryActivity");
    }
}
