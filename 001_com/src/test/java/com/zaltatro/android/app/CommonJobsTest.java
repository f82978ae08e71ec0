package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zaltatro.common.asynchandler.TestSyncFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.privacy.PrivacyDetailTextActivity;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.common.utils.UrlCodec;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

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

    /** The local songs' keypad search keys: lower-case letters go to their phone keys, anything else stays; full-width forms turn half-width. */
    @Test
    public void keypadSearchKeys() {
        assertEquals("22233344455566677778889999", TextConvertUtils.toKeypadDigits("abcdefghijklmnopqrstuvwxyz".toCharArray()));
        assertEquals("58468 A1-", TextConvertUtils.toKeypadDigits("kugou A1-".toCharArray()));
        assertEquals("", TextConvertUtils.toKeypadDigits(new char[0]));
        assertEquals("AB12 !z", TextConvertUtils.fullWidthToHalf("\uFF21\uFF22\uFF11\uFF12\u3000\uFF01\uFF5A"));
        assertTrue(TextConvertUtils.containsMultiByte("a\uFF21"));
        assertFalse(TextConvertUtils.containsMultiByte("aA1"));
    }

    /** A track's title from its path drops the folders and the extension only; a random start never picks the playing index. */
    @Test
    public void trackNameAndRandomStart() {
        assertEquals("song", CommonUtils.getBaseName("/sdcard/music/song.mp3"));
        assertEquals("c", CommonUtils.getBaseName("a.b/c"));
        assertEquals("my.song", CommonUtils.getBaseName("dir/my.song.flac"));
        assertEquals("", CommonUtils.getBaseName(null));
        Set<Integer> picked = new TreeSet<>();
        for (int i = 0; i < 300; i++) {
            picked.add(CommonUtils.randomExcept(5, 2));
        }
        assertEquals("[0, 1, 3, 4]", picked.toString());
        assertEquals(0, CommonUtils.randomExcept(1, 0));
        assertEquals(0, CommonUtils.randomExcept(3, 3));
    }

    /**
     * Request parameters are encoded in UTF-8 with a space as %20 (never "+") and decode back, empty text stays empty;
     * a share link's name keeps letters and digits and escapes the rest as %xx or %uxxxx.
     */
    @Test
    public void urlParametersEncode() {
        assertEquals("a%20b%2Bc%2F%C3%A9", UrlCodec.urlEncode("a b+c/\u00E9"));
        assertEquals("a b+c/\u00E9", UrlCodec.urlDecode("a%20b%2Bc%2F%C3%A9"));
        assertEquals("", UrlCodec.urlEncode(null));
        assertEquals("", UrlCodec.urlDecode(""));
        assertEquals("a1%20%0a%u4e2d", UrlEncodeUtils.escapeUnicode("a1 \n\u4e2d"));
        assertEquals("e%u0301", UrlEncodeUtils.escapeUnicode("e\u0301"));
    }

    /** The handler test page's worker thread ends once the page is closed with back, so each visit leaves none behind. */
    @Test
    public void handlerTestPageEndsItsThreadOnClose() throws Exception {
        boot();
        newFrame();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        FragmentLauncher.startFragment(TestSyncFragment.class, new Bundle());
        ShadowLooper.idleMainLooper();
        Thread worker = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            worker = !before.contains(thread) && "TestSyncFragment".equals(thread.getName()) ? thread : worker;
        }
        Activity frame = MediaActivity.mediaActivityWeakReference.get();
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(FragmentLauncher.getCurrentFragment() instanceof TestSyncFragment);
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
