package com.zaltatro.android.app;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.privacy.PrivacyDetailTextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The common region's jobs open from the running app. */
public class CommonJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.common.asynchandler.TestSyncFragment",
                "com.zaltatro.common.base.AbsFrameworkActivity",
                "com.zaltatro.common.base.MenuFragmentChang",
                "com.zaltatro.common.base.MenuFragmentKan",
                "com.zaltatro.common.database.MessageProvider",
                "com.zaltatro.common.database.test.TestDatabaseActivity",
                "com.zaltatro.common.environment.provider.GlobalVariableProvider",
                "com.zaltatro.common.module.swipeback.ModuleKGSwipeBackActivity",
                "com.zaltatro.common.module.swipeback.ModuleSwipeBackActivity");
    }

    /** The privacy policy's text page, opened as FragmentLauncher.showPrivacyPolicy opens it (title and page address). */
    @Test
    public void privacyTextOpens() throws Exception {
        boot();
        newFrame();
        Activity host = MediaActivity.mediaActivityWeakReference.get();
        FragmentLauncher.showPrivacyPolicy(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PrivacyDetailTextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
    }
}
