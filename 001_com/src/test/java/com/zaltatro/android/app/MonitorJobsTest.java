package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.tencent.qqmusic.third.api.AuthCallback;
import com.tencent.qqmusic.third.api.AuthManager;
import com.tencent.qqmusic.third.api.CallbackActivity;
import com.tencent.qqmusic.third.api.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The monitor region's jobs open from the running app. */
public class MonitorJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "cn.com.pridevel.mobile.tracking.util.NetType",
                "com.lordaren.fireeye.memory.lifecycle.MemoryLifecycleProvider");
    }

    /** The QQ Music sign-in's callback address (the manifest's route) hands a refused login back to the waiting caller. */
    @Test
    public void signInCallbackOpens() throws Exception {
        boot();
        final int[] code = {1};
        AuthManager.getInstance().qqMusicLogin(app, new AuthCallback() {
            @Override
            public void result(int result, String openId, String openToken, String expireTime) {
                code[0] = result;
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.CALLBACK_URL + "?qmlogin=0")).setPackage(app.getPackageName());
        assertEquals(CallbackActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(CallbackActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(-2, code[0]);
    }
}
