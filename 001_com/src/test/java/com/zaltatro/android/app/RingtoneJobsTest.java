package com.zaltatro.android.app;

import org.junit.Test;

/** The ringtone region's jobs open from the running app. */
public class RingtoneJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.ringtone.fragment.RingtoneCategoryFragment",
                "com.zaltatro.ringtone.fragment.ColorRingListFragment",
                "com.zaltatro.ringtone.fragment.KGMonthExplanationFragment",
                "com.zaltatro.ringtone.fragment.KGSearchFragment");
    }
}
