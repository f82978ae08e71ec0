package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lordaren.fireeye.crash.comm.db.DbManager;
import com.lordaren.fireeye.crash.comm.db.LocalRecordBean;
import com.lordaren.fireeye.crash.crashmodule.CrashManager;
import com.lordaren.fireeye.crash.crashmodule.RqdCrashListener;
import com.lordaren.fireeye.crash.export.FireEyeCrashAnrPlugin;
import com.lordaren.fireeye.fluency.impl.JitterFrameDetector;
import com.tencent.qqmusic.third.api.AuthCallback;
import com.tencent.qqmusic.third.api.AuthManager;
import com.tencent.qqmusic.third.api.CallbackActivity;
import com.tencent.qqmusic.third.api.Config;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.interceptor.RequestRateLimiter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** With QQ Music's service never coming up, the sign-in stops polling after a while and tells its caller it failed. */
    @Test
    public void signInWithoutQQMusicServiceFails() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.tencent.qqmusic.third.api.QQMusicApiService");
        final int[] code = {1};
        AuthManager.getInstance().qqMusicLogin(RuntimeEnvironment.getApplication(), new AuthCallback() {
            @Override
            public void result(int result, String openId, String openToken, String expireTime) {
                code[0] = result;
            }
        });
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(-1, code[0]);
    }

    /** A crash that the app's listener refuses in onCrashSaving is not stored; one it accepts is. */
    @Test
    public void refusedCrashIsNotStored() throws Exception {
        CrashManager manager = crashManager();
        int stored = postCrash(manager, true);
        assertTrue(stored > 0);
        assertEquals(stored, postCrash(manager, false));
    }

    /** A crash mark left by another process does not count as this process's last crash. */
    @Test
    public void otherProcessCrashIsNotThisOne() {
        CrashManager manager = crashManager();
        LocalRecordBean record = new LocalRecordBean();
        record.type = 1;
        record.recordProcess = "other:process";
        DbManager.getInstance().saveLocalRecord(record);
        assertFalse(manager.isLastProcessCrashed());
    }

    /** The crash module as the app starts it, on a host whose package has a version name, as an installed one does. */
    private static CrashManager crashManager() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        FireEyeCrashAnrPlugin.init(RuntimeEnvironment.getApplication(), "test", new FireEyeCrashAnrPlugin.InitParameters());
        return CrashManager.getInstance();
    }

    /** Reports a caught exception through a listener that accepts or refuses it; the count of stored crashes after. */
    private static int postCrash(CrashManager manager, final boolean accept) throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        manager.setRqdHandler(new RqdCrashListener() {
            @Override
            public void onCrashHandleStart(boolean isNative) {
            }

            @Override
            public String getCrashExtraMessage(boolean isNative, String type, String addr, String stack, int messageType, long time) {
                return null;
            }

            @Override
            public byte[] getCrashExtraData(boolean isNative, String type, String addr, String stack, int messageType, long time) {
                return null;
            }

            @Override
            public boolean onCrashSaving(boolean isNative, String type, String msg, String addr, String stack, int messageType,
                                         long time, String userId, String deviceId, String recordId, String process, String thread) {
                return accept;
            }

            @Override
            public boolean onCrashHandleEnd(boolean isNative) {
                handled.countDown();
                return true;
            }
        });
        manager.postJavaThrowable(Thread.currentThread(), new IllegalStateException("accept " + accept), false, null, null, false);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        return manager.crashHandler.loadCrash() == null ? 0 : manager.crashHandler.loadCrash().size();
    }

    /** The fluency monitor's jank levels: no dropped frame is never bad, then 3, 9, 24 and 42 dropped frames start levels 0 to 3. */
    @Test
    public void droppedFramesGiveJankLevels() {
        JitterFrameDetector detector = JitterFrameDetector.Companion.getINSTANCE();
        assertNull(detector.detectFrame(0, 0, 0, 0, 0, 60f));
        assertNull(detector.detectFrame(0, 0, 0, 0, 2, 60f));
        int[] dropped = {3, 8, 9, 23, 24, 41, 42, 120};
        int[] level = {0, 0, 1, 1, 2, 2, 3, 3};
        for (int i = 0; i < dropped.length; i++) {
            assertEquals(level[i], detector.detectFrame(0, 0, 0, 0, dropped[i], 60f).getLevel());
        }
    }

    /** A request the server answers with an SSA code is retried at most 3 times in 10 minutes; the oldest retry frees its slot after that. */
    @Test
    public void ssaRetriesAreRateLimited() {
        RequestRateLimiter limiter = RequestRateLimiter.getInstance();
        ShadowSystemClock.advanceBy(11, TimeUnit.MINUTES);
        assertTrue(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(2, TimeUnit.MINUTES);
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(8, TimeUnit.MINUTES);
        assertFalse(limiter.tryAcquire());
        ShadowSystemClock.advanceBy(1, TimeUnit.MILLISECONDS);
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
    }

    /** A JSON answer that ends in a newline, as servers send it, passes the response check; a second value after it does not. */
    @Test
    public void jsonAnswerWithTrailingNewlinePasses() {
        ResponseTypeChecker.ResponseChecker checker = ResponseTypeChecker.ResponseChecker.jsonChecker;
        assertTrue(checker.check("{\"status\":1}\r\n".getBytes()));
        assertFalse(checker.check("{\"status\":1} {}".getBytes()));
    }
}
