package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.ads.model.AdsListResult;
import com.zaltatro.android.ads.model.AdsState;
import com.zaltatro.android.ads.parser.AdsListParser;
import com.zaltatro.android.ads.parser.AdsStatusParser;
import com.zaltatro.android.advertise.tracking.AdvertiseUtils;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.umeng.UmengPushActivity;
import com.zaltatro.android.update.UpdateCheckTask;
import com.zaltatro.android.update.UpdateConfigKeys;
import com.zaltatro.android.update.UpdateInfo;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.android.update.UpdateRequester;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.push.HostBlackList;
import com.zaltatro.common.push.PushErrorClassifier;
import com.zaltatro.common.push.protocol.exception.PushBlockException;
import com.zaltatro.common.push.sdk.PushSdkJumpActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.GlobalFlagKeys;
import com.zaltatro.common.utils.GlobalFlags;
import com.zaltatro.sdk.push.websocket.diff.KGPushMsgProfile;
import com.zaltatro.sdk.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.sdk.push.websocket.protocol.PingPongPolicy;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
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
     * "data", Umeng opens UmengPushActivity with the message under "body"; both go on to the splash with the message,
     * the OPPO one in a new, cleared task.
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
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, next.getFlags() & task);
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

    /** A splash of type 4 opens its MV, under the splash's file name. */
    @Test
    public void mvSplashOpensItsMv() throws Exception {
        boot();
        newFrame();
        Splash splash = new Splash();
        ReflectionHelpers.setField(splash, "type", 4);
        ReflectionHelpers.setField(splash, "jumpKey", "mv");
        ReflectionHelpers.setField(splash, "name", "Morning River");
        ReflectionHelpers.setField(splash, "fileName", "Lin Qing - Morning River");
        ReflectionHelpers.setField(splash, "extra", new JSONObject().put("mv", 1));
        assertTrue(AdvertiseUtils.handleSplashEntry(MediaActivity.mediaActivityWeakReference.get(), splash));
        ShadowLooper.idleMainLooper();
        Fragment shown = FragmentLauncher.getCurrentFragment();
        assertEquals(MVPlaybackFragment.class, shown.getClass());
        assertEquals("Lin Qing - Morning River", shown.getArguments().getString(MVPlaybackFragment.KEY_MV_FILENAME));
    }

    /** An update check's reply: status 1 with data is an update, without data none, another status an error; a reply lacking a needed key fails. */
    @Test
    public void updateReplyGivesItsStatus() throws Exception {
        UpdateInfo info = updateReply(7, "notes", 2);
        assertTrue(info.isSuccess());
        assertEquals(1, info.getStatus());
        assertEquals(7, info.getVersion());
        assertTrue(info.isForceUpdate());
        assertTrue(info.isGray());
        info = parse("{\"status\":1,\"errcode\":0,\"error\":\"\",\"data\":null}");
        assertTrue(info.isSuccess());
        assertEquals(2, info.getStatus());
        info = parse("{\"status\":0,\"errcode\":20001,\"error\":\"busy\"}");
        assertTrue(info.isSuccess());
        assertEquals(0, info.getStatus());
        info = parse("{\"status\":1,\"errcode\":0,\"error\":\"\",\"data\":{\"version\":7,\"content\":\"notes\"}}");
        assertFalse(info.isSuccess());
        assertEquals(0, info.getStatus());
    }

    /**
     * Who sees an update: the user's own check prompts only for a newer version with notes; the background prompt
     * follows the config's interval (-1 never, -2 always), and a forced update prompts whatever the interval.
     */
    @Test
    public void updatePromptFollowsVersionAndInterval() throws Exception {
        boot();
        newFrame();
        final Activity host = MediaActivity.mediaActivityWeakReference.get();
        final int[] end = {9, 9};
        class Check extends UpdateCheckTask {
            Check() {
                super(host, new CheckCallback() {
                    @Override
                    public void onCheckEnd(int result, int serverVersion) {
                        end[0] = result;
                        end[1] = serverVersion;
                    }
                });
            }

            void check(UpdateInfo info) {
                handleUpdateInfo(info);
            }
        }
        int current = DisplayUtils.getVersionCode(app);
        new Check().check(updateReply(current, "notes", 0));
        assertEquals(0, end[0]);
        new Check().check(updateReply(current + 1, "", 0));
        assertEquals(0, end[0]);
        new Check().check(updateReply(current + 1, "notes", 0));
        assertEquals(1, end[0]);
        assertEquals(current + 1, end[1]);
        ConfigManager2 config = ConfigManager2.getInstance();
        JSONObject values = config.readCurrentConfig();
        for (String interval : new String[] {"-1", "-2"}) {
            values.put(UpdateConfigKeys.UPDATE_INTERVAL.value, interval);
            config.saveConfig(values);
            config.reloadCache();
            UpdateManager.getInstance().showUpdateDialog(host, updateReply(current + 1, "notes", 0), false);
            assertEquals(interval.equals("-2"), GlobalFlags.get(GlobalFlagKeys.UPDATE_DIALOG_SHOWN));
        }
        values.put(UpdateConfigKeys.UPDATE_INTERVAL.value, "-1");
        config.saveConfig(values);
        config.reloadCache();
        UpdateManager.getInstance().showUpdateDialog(host, updateReply(current + 1, "notes", 1), false);
        assertTrue(GlobalFlags.get(GlobalFlagKeys.UPDATE_DIALOG_SHOWN));
    }

    private static UpdateInfo updateReply(int version, String notes, int force) throws Exception {
        return parse("{\"status\":1,\"errcode\":0,\"error\":\"\",\"data\":{\"isforce\":" + force + ",\"version\":" + version
                + ",\"content\":\"" + notes + "\",\"partner\":\"\",\"isgray\":1}}");
    }

    private static UpdateInfo parse(String reply) throws Exception {
        UpdateRequester.UpdateResponseParser parser = new UpdateRequester.UpdateResponseParser();
        parser.setContent(reply.getBytes("UTF-8"));
        UpdateInfo info = new UpdateInfo();
        parser.getResponseData(info);
        return info;
    }

    /** An ad slot's replies: a list with status 0 has no ads and skips entries that are not ads; the status names a valid ad only with status 1. */
    @Test
    public void adRepliesNameTheirAd() throws Exception {
        AdsListParser lists = new AdsListParser();
        assertNull(lists.parseAdsList("{\"status\":0,\"data\":[{\"id\":3}]}".getBytes("UTF-8")));
        AdsListResult list = lists.parseAdsList(
                "{\"status\":1,\"data\":[{\"id\":3,\"image\":\"i3\",\"url\":\"u3\"},7,{\"id\":5}]}".getBytes("UTF-8"));
        assertFalse(list.failed);
        assertEquals(2, list.items.size());
        assertEquals("u3", list.items.get(0).jumpUrl);
        assertEquals(5, list.items.get(1).id);
        assertTrue(lists.parseAdsList("{\"status\":1,".getBytes("UTF-8")).failed);
        AdsStatusParser status = new AdsStatusParser();
        AdsState state = status.parseStatus("{\"status\":1,\"data\":{\"id\":5}}".getBytes("UTF-8"), new AdsState());
        assertTrue(state.isValid());
        assertEquals(5, state.adId);
        assertFalse(status.parseStatus("{\"status\":0,\"data\":{\"id\":5}}".getBytes("UTF-8"), new AdsState()).isValid());
        state = status.parseStatus("busy".getBytes("UTF-8"), new AdsState());
        assertTrue(state.failed);
        assertFalse(state.isValid());
    }

    /**
     * The push connection's rules: a host blocked for reconnecting too often stays blocked until its time is up, and
     * a failure is filed in the order blocked, status 40001, "token error", other.
     */
    @Test
    public void pushReconnectRules() {
        HostBlackList blocked = new HostBlackList(60000);
        blocked.addHost("a.push", 1000);
        blocked.addHost("b.push", 30000);
        assertFalse(blocked.removeExpiredHosts(60999, "a.push"));
        assertTrue(blocked.containsHost("a.push"));
        assertTrue(blocked.removeExpiredHosts(61000, "a.push"));
        assertFalse(blocked.containsHost("a.push"));
        assertTrue(blocked.containsHost("b.push"));
        assertFalse(blocked.removeExpiredHosts(90000, "c.push"));
        assertFalse(blocked.containsHost("b.push"));
        assertEquals(2, PushErrorClassifier.classifyError(40001, "token error", true, new PushBlockException()));
        assertEquals(1, PushErrorClassifier.classifyError(40001, "token error", true, null));
        assertEquals(4, PushErrorClassifier.classifyError(500, "", false, new IllegalArgumentException("token error")));
        assertEquals(4, PushErrorClassifier.classifyError(500, "token error", false, null));
        assertEquals(3, PushErrorClassifier.classifyError(500, "", false, new IOException("token error")));
    }

    /**
     * The push heartbeat's interval search: a pong raises the lower bound, a timeout lowers the upper one, halving the
     * range until it settles; the screen off uses the longest beat, and the first timeout after waking is let go.
     */
    @Test
    public void pushHeartbeatSettlesItsInterval() throws Exception {
        boot();
        PingPongPolicy policy = new PingPongPolicy(new ConnectedCMDParams(true, 60, 10, 240, "", "", 0, 0), "beat.test");
        assertEquals(60000, policy.getPingInterval());
        policy.onPong();
        assertEquals(150000, policy.getPingInterval());
        policy.onTimeout();
        assertEquals(105000, policy.getPingInterval());
        policy.onScreenOnOrOff(false);
        policy.onPong();
        assertEquals(240000, policy.getPingInterval());
        policy.onScreenOnOrOff(true);
        policy.onTimeout();
        assertEquals(105000, policy.getPingInterval());
        int[] next = {127, 138, 144, 147, 148, 149, 149, 149};
        for (int beat : next) {
            policy.onPong();
            assertEquals(beat * 1000L, policy.getPingInterval());
        }
        policy.onTimeout();
        policy.onTimeout();
        policy.onPong();
        assertEquals(149000, policy.getPingInterval());
        policy.onTimeout();
        policy.onTimeout();
        policy.onTimeout();
        policy.onPong();
        assertEquals(((240 + 149) / 2) * 1000L, policy.getPingInterval());
    }

    /** A server that keeps the heartbeat search (reset false) has the first beat wait its suggested interval. */
    @Test
    public void pushHeartbeatKeptSearchWaitsTheSuggestion() throws Exception {
        boot();
        PingPongPolicy policy = new PingPongPolicy(new ConnectedCMDParams(false, 60, 10, 240, "", "", 0, 0), "kept.test");
        assertEquals(60000, policy.getPingInterval());
    }

    /** Push messages handed to the message store in one batch (its URI with the provider's class segment) are all kept. */
    @Test
    public void pushStoreKeepsABatch() throws Exception {
        boot();
        ContentValues[] rows = new ContentValues[2];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("msgid", 970001 + i);
            rows[i].put("tag", 1);
            rows[i].put("message", "batch " + i);
            rows[i].put("addtime", System.currentTimeMillis());
        }
        assertEquals(2, app.getContentResolver().bulkInsert(KGPushMsgProfile.readMsgURI(), rows));
        Cursor kept = app.getContentResolver().query(KGPushMsgProfile.readMsgURI(), null, "msgid in (?,?)",
                new String[] {"970001", "970002"}, null);
        assertEquals(2, kept.getCount());
        kept.close();
    }
}
