package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.fanxing.KanRecFragment;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.navigation.FanxingNavigator;
import com.zaltatro.android.app.fanxing.spv.KanTypedCmmFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.useraccount.VerifyPageLauncher;
import com.zaltatro.common.useraccount.app.CloudLoginFragment;
import com.zaltatro.fanxing.base.FxVerifyPopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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

    /** A recommended section's "more" (KanRecAdapter): its MV (1) and short video (2) lists in the typed page. */
    @Test
    public void typedListsOpen() throws Exception {
        boot();
        for (int type = 1; type <= 2; type++) {
            open(KanRecFragment.class);
            FanxingCategory category = new FanxingCategory().withStartTime(7).withSubtitle("sub");
            category.setCategoryId(type);
            category.setName("section");
            FanxingNavigator.openEntry((DelegateFragment) FragmentLauncher.getCurrentFragment(), category);
            ShadowLooper.idleMainLooper();
            assertEquals(KanTypedCmmFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        }
    }

    /** The captcha pop-up as the login's check opens it with the page address the service named. */
    @Test
    public void verifyPopupOpens() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyPageLauncher.start(host, "http://localhost/verify/popup.js", CloudLoginFragment.fragmentClassName);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(FxVerifyPopupActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isFinishing());
    }
}
