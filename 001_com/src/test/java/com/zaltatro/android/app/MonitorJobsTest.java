package com.zaltatro.android.app;

import org.junit.Test;

/** The monitor region's jobs open from the running app. */
public class MonitorJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "cn.com.pridevel.mobile.tracking.util.NetType",
                "com.lordaren.fireeye.memory.lifecycle.MemoryLifecycleProvider");
    }
}
