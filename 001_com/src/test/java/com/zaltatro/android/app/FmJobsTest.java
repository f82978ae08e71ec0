package com.zaltatro.android.app;

import org.junit.Test;

/** The fm region's jobs open from the running app. */
public class FmJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.fm.allpage.FmProvinceFragment",
                "com.zaltatro.fm.mycenter.CollectFragment",
                "com.zaltatro.fm.mycenter.RecentFragment",
                "com.zaltatro.fm.allpage.FmAllFragment",
                "com.zaltatro.fm.allpage.FmLocationChannelFragment",
                "com.zaltatro.fm.mycenter.CollectFragment",
                "com.zaltatro.fm.mycenter.RecentFragment",
                "com.zaltatro.fm.nearpage.FmCategoryChannelFragment",
                "com.zaltatro.fm.nearpage.FmNearFragment");
    }
}
