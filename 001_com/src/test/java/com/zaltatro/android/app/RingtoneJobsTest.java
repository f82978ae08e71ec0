package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.ringtone.fragment.ManageDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The ringtone region's jobs open from the running app. */
public class RingtoneJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.ringtone.fragment.RingtoneCategoryFragment",
                "com.zaltatro.ringtone.fragment.ColorRingListFragment",
                "com.zaltatro.ringtone.fragment.KGMonthExplanationFragment",
                "com.zaltatro.ringtone.fragment.KGSearchFragment",
                "com.zaltatro.ringtone.fragment.RingtoneHistoryFragment");
    }

    /** A current-ringtone row of the manage page (KGManageFragment) opens its detail with the row's type. */
    @Test
    public void manageDetailOpens() throws Exception {
        boot();
        newFrame();
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_call");
        FragmentLauncher.startFragment(ManageDetailFragment.class, bundle);
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
        assertEquals(ManageDetailFragment.class, shown.getClass());
        assertNotNull(shown.getView());
    }
}
