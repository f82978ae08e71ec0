package com.zaltatro.android.app;

import org.junit.Test;

/** The common region's jobs open from the running app. */
public class CommonJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.common.asynchandler.TestSyncFragment",
                "com.zaltatro.common.base.AbsFrameworkActivity",
                "com.zaltatro.common.base.MenuFragmentChang",
                "com.zaltatro.common.base.MenuFragmentKan",
                "com.zaltatro.common.environment.provider.GlobalVariableProvider",
                "com.zaltatro.common.module.swipeback.ModuleKGSwipeBackActivity",
                "com.zaltatro.common.module.swipeback.ModuleSwipeBackActivity");
    }
}
