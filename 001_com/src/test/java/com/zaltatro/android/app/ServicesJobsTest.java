package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.umeng.UmengPushActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.push.sdk.PushSdkJumpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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

    /**
     * A tapped push notification: the OPPO channel opens PushSdkJumpActivity with its action and the message under
     * "data", Umeng opens UmengPushActivity with the message under "body"; both go on to the splash with the message.
     * The main screen the splash hands the push on to opens the playlist the message names.
     */
    @Test
    public void pushClicksOpenTheirPage() throws Exception {
        boot();
        String data = "{\"msgid\":7,\"message\":{\"title\":\"t\",\"alert\":\"a\",\"jump_type\":2,"
                + "\"jump_value\":\"{\\\"item_value\\\":\\\"1001\\\"}\"}}";
        Intent click = new Intent("com.zaltatro.viper.push.VIEW_OPPO").setPackage(app.getPackageName());
        assertEquals(PushSdkJumpActivity.class.getName(),
                app.getPackageManager().resolveActivity(click, 0).activityInfo.name);
        click.setClassName(app, PushSdkJumpActivity.class.getName()).putExtra("data", data);
        Activity oppo = Robolectric.buildActivity(PushSdkJumpActivity.class, click).setup().get();
        Intent next = shadowOf(oppo).getNextStartedActivity();
        assertEquals("com.zaltatro.android.app.splash.SplashActivity", next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("kgPushMessage"));
        Robolectric.buildActivity(MediaActivity.class, next.setClass(app, MediaActivity.class)).setup();
        // Its first face shows 100 ms after its first frame; the page opens then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SpecialDetailFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        Robolectric.buildActivity(UmengPushActivity.class, new Intent(app, UmengPushActivity.class)
                .putExtra("body", "{\"body\":{\"after_open\":\"go_app\"}}")).setup();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zaltatro.android.app.splash.SplashActivity", next.getComponent().getClassName());
        assertNotNull(next.getParcelableExtra("umeng_push_msg"));
    }
}
