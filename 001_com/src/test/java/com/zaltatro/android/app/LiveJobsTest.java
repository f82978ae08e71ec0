package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.fanxing.KanRecFragment;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.live.hall.data.RoomInfoParser;
import com.zaltatro.android.app.fanxing.navigation.FanxingNavigator;
import com.zaltatro.android.app.fanxing.spv.KanTypedCmmFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.useraccount.VerifyPageLauncher;
import com.zaltatro.common.useraccount.app.CloudLoginFragment;
import com.zaltatro.fanxing.base.FxVerifyPopupActivity;
import com.zaltatro.fanxing.base.entity.VerifyResultEvent;
import com.zaltatro.fanxing.enterproxy.RoomInfoLoader;
import com.zaltatro.fanxing.pro.common.event.LiveEventBus;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.util.ImageUrlUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /** The pop-up with no page address reports that the check could not start (3) on the live module's bus and closes. */
    @Test
    public void verifyPopupWithoutPageReportsOnLiveBus() throws Exception {
        boot();
        VerifyResults results = new VerifyResults();
        LiveEventBus.a().a(results);
        Intent intent = new Intent().putExtra(FxVerifyPopupActivity.FROM, FxVerifyPopupActivity.KUGOU_LOGIN_IN);
        ActivityController<FxVerifyPopupActivity> popup = Robolectric.buildActivity(FxVerifyPopupActivity.class, intent).setup();
        assertTrue(popup.get().isFinishing());
        popup.destroy();
        LiveEventBus.a().b(results);
        assertEquals(1, results.events.size());
        assertEquals(3, results.events.get(0).result);
        assertEquals(FxVerifyPopupActivity.KUGOU_LOGIN_IN, results.events.get(0).from);
    }

    public static class VerifyResults {
        final List<VerifyResultEvent> events = new ArrayList<>();

        public void onEvent(VerifyResultEvent event) {
            events.add(event);
        }
    }

    /**
     * The room a live list hands on (RoomInfoParser for the room lists, RoomInfoLoader for the follow list): id and flags, the
     * 1-based position made 0-based, absent states -1; a follow item is a followed room.
     */
    @Test
    public void roomHandOnRules() throws Exception {
        RoomInfo room = new RoomInfoParser().parseRoomInfo(new JSONObject(
                "{\"roomId\":1001,\"kugouId\":7,\"isMobileLive\":1,\"liveStatus\":2,\"isPk\":1,\"position\":3}"));
        assertEquals(1001, room.roomId);
        assertEquals(7L, room.kugouId);
        assertEquals(1, room.isMobileLive);
        assertEquals(2, room.liveStatus);
        assertEquals(1, room.isPk);
        assertEquals(2, room.position);
        RoomInfo bare = new RoomInfoParser().parseRoomInfo(new JSONObject("{\"roomId\":5}"));
        assertEquals(5, bare.roomId);
        assertEquals(-1, bare.position);
        assertEquals(-1, bare.liveStatus);
        assertEquals(-1, bare.isMobileLive);
        assertEquals(0, bare.isPk);
        FollowItem item = new FollowItem();
        item.roomId = 1002;
        item.status = 1;
        item.logo = "http://localhost/logo.jpg";
        List<List<RoomInfo>> got = new ArrayList<>();
        RoomInfoLoader.toRoomInfoObservable(Collections.singletonList(item)).subscribe(got::add);
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        RoomInfo followed = got.get(0).get(0);
        assertEquals(1002, followed.roomId);
        assertEquals(1, followed.liveStatus);
        assertEquals("http://localhost/logo.jpg", followed.imgPath);
        assertTrue(followed.isMyFocus);
    }

    /** A live list's picture (ImageUrlUtil): a full (also https) address is loaded as given, a bare path from the image host. */
    @Test
    public void imageAddressRules() throws Exception {
        assertEquals("https://localhost/fx/a.jpg", ImageUrlUtil.toImageUrl("https://localhost/fx/a.jpg"));
        assertTrue(ImageUrlUtil.toImageUrl("fx/a.jpg").matches("http://s[1-3]\\.images\\.example/fx/a\\.jpg"));
    }
}
