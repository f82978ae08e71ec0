package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.android.app.eq.utils.HifiFeeUtil;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.monthlyproxy.MonthlyProxyMainActivity;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.parser.MusicFeesParser;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.listenpart.ListenPartChecker;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.privilege.PlayQueueRefresher;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.musicfees.ui.MyAssetSongFragment;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.loopback.LoopbackServer;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The fees region's jobs open from the running app. */
public class FeesJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.monthlyproxy.DialogTestFragment",
                "com.zaltatro.android.monthlyproxy.MonthlyProxyMainActivity",
                "com.zaltatro.android.monthlyproxy.MonthlyProxyOpenCloseActivity",
                "com.zaltatro.android.wxapi.WXAudioListActivity",
                "com.zaltatro.android.wxapi.WXEntryActivity",
                "com.zaltatro.common.wxapi.AppRegister",
                "com.zaltatro.framework.musicfees.ui.MyAssetKubiSongFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetMainFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetPckSongFragment",
                "com.zaltatro.framework.musicfees.ui.MyAssetSongFragment",
                "com.zaltatro.framework.musicfees.ui.UserPayMathodFragment");
    }

    /** The monthly proxy page, opened with no action, shows its banner on the open-service page (here the default image). */
    @Test
    public void monthlyProxyBannerShown() throws Exception {
        boot();
        Activity page = Robolectric.buildActivity(MonthlyProxyMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View banner = page.findViewById(R.id.banner_image);
        assertTrue(banner != null && banner.isShown());
    }

    /** The bought-songs page hears the library's and the player's changes only while it is open: closed with back, its receiver is gone. */
    @Test
    public void boughtSongsPageStopsListeningOnClose() throws Exception {
        boot();
        open(MyAssetSongFragment.class);
        Activity frame = MediaActivity.mediaActivityWeakReference.get();
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(FragmentLauncher.getCurrentFragment() instanceof MyAssetSongFragment);
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            String receiver = registered.getBroadcastReceiver().getClass().getName();
            assertFalse(receiver, receiver.startsWith(MyAssetSongFragment.class.getName() + "$"));
        }
    }

    /**
     * The song buy page, opened as the music package dialog opens it (DelegateTaskBase.openBuySongPage: the song's
     * goods id, hash, name, price and album), at the page address the downloaded config gives, here the loopback server.
     */
    @Test
    public void buySongPageOpens() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            JSONObject values = server.getConfig(config.readCurrentConfig());
            values.put("listen.static.buysong.index", "http://127.0.0.1:" + server.getPort() + "/static/buysong");
            config.saveConfig(values);
            config.reloadCache();
            Intent intent = new Intent(app, MusicBuyWebActivity.class);
            intent.putExtra("good_id", 1101);
            intent.putExtra("hash", "0a1b2c3d4e5f60718293a4b5c6d7e8f9");
            intent.putExtra("song_name", "Lin Qing - Morning River");
            intent.putExtra("coin_price", 200);
            intent.putExtra("album_id", "1101");
            Activity page = Robolectric.buildActivity(MusicBuyWebActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            assertFalse(page.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Two play fee checks as the quality dialogs start them (PlaybackServiceUtil.checkPlayFee: MusicFeesHelper
     * .startQualityPlayFees with the page's fee delegate): the worker hands each to the delegate, which queries its
     * song's fees at the config's media store address and releases it, so the second one runs after the first.
     */
    @Test
    public void playFeeTasksRunInTurn() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            JSONObject values = server.getConfig(config.readCurrentConfig());
            values.put("listen.mediastore.url.default", "http://127.0.0.1:" + server.getPort() + "/mediastore");
            config.saveConfig(values);
            config.reloadCache();
            open(MyAssetSongFragment.class);
            FeeCallback delegate = ((AbsBaseActivity) FragmentLauncher.getCurrentFragment().getActivity()).getMusicFeesDelegate();
            PlayFeeTask[] tasks = new PlayFeeTask[2];
            for (int i = 0; i < tasks.length; i++) {
                KGMusic music = new KGMusic();
                music.setHash("0a1b2c3d4e5f60718293a4b5c6d7e8f" + i);
                tasks[i] = new PlayFeeTask(new KGMusicWrapper(music), music.getHash(), AudioQuality.QUALITY_HIGH.getCode(), null, false);
                tasks[i].setCallback(delegate);
                FeeTaskManager.getInstance().enqueue(tasks[i]);
            }
            for (int wait = 0; wait < 500 && tasks[1].getItems().get(0).getRecord() == null; wait++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNotNull(tasks[1].getItems().get(0).getRecord());
            assertTrue(server.getServed().toString(), server.getServed().toString().contains("/mediastore"));
        } finally {
            server.stop();
        }
    }

    /**
     * A play queue's privilege refresh (PlayQueueRefresher.refreshBigPlayQueue) asks the media store with its options:
     * the listen part not checked, playable goods only.
     */
    @Test
    public void queueRefreshSendsItsOptions() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            KGMusic music = new KGMusic();
            music.setHash("0a1b2c3d4e5f60718293a4b5c6d7e8f9");
            KGMusicWrapper wrapper = new KGMusicWrapper(music);
            wrapper.setSourceType(1005);
            PlayQueueRefresher.refreshBigPlayQueue(Collections.singletonList(wrapper), true, null);
            for (int wait = 0; wait < 250 && server.getBodies().isEmpty(); wait++) {
                Thread.sleep(20);
            }
            JSONObject query = new JSONObject(server.getBodies().get(0));
            assertEquals("play", query.getString("behavior"));
            assertEquals(0, query.getInt("check_listen"));
            assertEquals(1, query.getInt("playable"));
        } finally {
            server.stop();
        }
    }

    /**
     * The media store's answer as the bought-songs page reads it (MyAssetSongFragment.loadSongs: MusicFeesParser, then
     * FeeChecker.buildMediaItems and buildSongs): an empty or status-less answer is refused, an error answer keeps its
     * code and message, object-shaped data gives total, remain and goods; only goods with a hash go on, lower-cased.
     */
    @Test
    public void feesAnswerParsed() throws Exception {
        boot();
        for (String refused : new String[] {"", "{\"data\":[]}"}) {
            try {
                parseFees(refused);
                fail(refused);
            } catch (NullPointerException expected) {
            }
        }
        MusicFeesResponse error = parseFees("{\"status\":0,\"error_code\":20018,\"message\":\"login expired\"}");
        assertEquals(0, error.getStatus());
        assertEquals(20018, error.getErrorCode());
        assertEquals("login expired", error.getMessage());
        MusicFeesResponse response = parseFees("{\"status\":1,\"data\":{\"total\":75,\"remain\":3,\"goods\":["
                + "{\"hash\":\"AB12CD34\",\"name\":\"Song A\",\"quality\":\"2\",\"album_id\":\"88\"},"
                + "{\"name\":\"No hash\",\"quality\":\"2\"}]}}");
        assertEquals(1, response.getStatus());
        assertEquals(75, response.getData().getTotal());
        assertEquals(3, response.getData().getRemain());
        assertEquals(2, response.getData().getList().size());
        List<MediaItemEntity> items = FeeChecker.buildMediaItems(response, true);
        assertEquals(1, items.size());
        assertEquals("ab12cd34", items.get(0).getHash());
        assertEquals("0", items.get(0).getAlbumId());
        List<KGSong> songs = FeeChecker.buildSongs(response.getData().getList(), "/bought", 1);
        assertEquals(1, songs.size());
        assertEquals("ab12cd34", songs.get(0).getHash());
    }

    private static MusicFeesResponse parseFees(String answer) throws Exception {
        MusicFeesParser parser = new MusicFeesParser();
        parser.setContent(answer.getBytes("UTF-8"));
        MusicFeesResponse response = new MusicFeesResponse();
        parser.getResponseData(response);
        return response;
    }

    /**
     * Whether a song is free to listen, as the player page asks it of the playing song (FeeChecker.isMusicFreeToListen
     * on KGSong.toKGMusic) and the listen fee check (isMusicListenFee), on the fee flags the pages set with setFeeFlag
     * (2730 a fee song, 2728 a free one: NewAudioIdentifyFragment, KGMusicResolver).
     */
    @Test
    public void listenFeeFlagRules() {
        KGSong song = new KGSong("/player");
        song.setHash("0a1b2c3d4e5f60718293a4b5c6d7e8f9");
        song.setFeeFlag(2730);
        KGMusic music = song.toKGMusic();
        assertFalse(FeeChecker.isMusicFreeToListen(music));
        assertTrue(FeeChecker.isMusicListenFee(music));
        music.setFeeFlag(2728);
        assertTrue(FeeChecker.isMusicFreeToListen(music));
        assertFalse(FeeChecker.isMusicListenFee(music));
        music.setFeeFlag(0);
        assertTrue(FeeChecker.isMusicFreeToListen(music));
        assertFalse(FeeChecker.isMusicListenFee(music));
        music.setFeeFlag(1);
        assertFalse(FeeChecker.isMusicFreeToListen(music));
        music.setFeeFlag(34);
        music.setHighHash("1b2c3d4e5f60718293a4b5c6d7e8f90a");
        assertTrue(FeeChecker.isMusicListenFee(music));
        music.setSqHash("2c3d4e5f60718293a4b5c6d7e8f90a1b");
        assertFalse(FeeChecker.isMusicListenFee(music));
    }

    /**
     * The young mode (parental) rules: it is on while a parental password is set and its period has not run out
     * (YoungModeManager.saveDeadlineInfo as the password pages store it, isYoungModeActive / isYoungModeForced), and
     * the day's play time counts only then, up to the 40 minutes a config without a limit gives (addPlayTime, isTimeUp).
     */
    @Test
    public void youngModeRules() throws Exception {
        boot();
        YoungModeManager.saveDeadlineInfo("", -2f);
        assertFalse(YoungModeManager.isYoungModeActive() || YoungModeManager.isYoungModeForced());
        YoungModeManager.saveDeadlineInfo("pattern", -1f);
        assertTrue(YoungModeManager.isYoungModeActive());
        YoungModeManager.saveDeadlineInfo("pattern", 1f);
        assertTrue(YoungModeManager.isYoungModeActive());
        YoungModePreferences.getInstance().setCloudPasswordSetTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertTrue(YoungModeManager.isYoungModeForced());
        assertFalse(YoungModeManager.isYoungModeActive());
        assertEquals(3, YoungModeManager.getModeType());
        YoungModeManager.saveDeadlineInfo("pattern", -1f);
        YoungModeManager.setTotalPlayTime(40 * 60 * 1000 - 1000);
        assertFalse(YoungModeManager.isTimeUp());
        assertEquals(1000, YoungModeManager.getRemainingTime());
        YoungModeManager.addPlayTime(5000, false);
        assertEquals(1000, YoungModeManager.getRemainingTime());
        YoungModeManager.addPlayTime(5000, true);
        assertTrue(YoungModeManager.isTimeUp());
        assertEquals(40 * 60 * 1000 + 4000, YoungModePreferences.getInstance().getTimeLength());
        YoungModeManager.saveDeadlineInfo("", -2f);
        assertFalse(UserVipHelper.hasParentalPassword());
        YoungModeManager.setTotalPlayTime(0);
        assertTrue(YoungModeManager.isTimeUp());
    }

    /**
     * A trans_param that states its pay_block_tpl is the other template (MusicFeesParser for the fee answer,
     * MusicTransParamUtils.parseTransParam for list answers): at 1 it blocks the song for everyone, so the load check
     * refuses it; at 0 or unstated it does not.
     */
    @Test
    public void otherTemplateBlocksSong() throws Exception {
        boot();
        for (int block = 0; block < 3; block++) {
            String transParam = "{\"display\":1" + (block < 2 ? ",\"pay_block_tpl\":" + block : "") + "}";
            MusicTransParamEnenty fees = parseFees("{\"status\":1,\"data\":{\"goods\":[{\"hash\":\"AB12\","
                    + "\"trans_param\":" + transParam + "}]}}").getData().getList().get(0).getTransParam();
            MusicTransParamEnenty list = MusicTransParamUtils.parseTransParam(new JSONObject("{\"trans_param\":" + transParam + "}"));
            assertEquals(transParam, block == 1, MusicTransParamUtils.isBlockedByOtherTpl(fees));
            assertEquals(transParam, block == 1, MusicTransParamUtils.isBlockedByOtherTpl(list));
            KGMusicWrapper wrapper = new KGMusicWrapper(new KGMusic());
            wrapper.setTransParam(fees);
            assertEquals(transParam, block != 0, ListenPartChecker.check(wrapper).state != 0);
        }
        // A signed-in VIP passes the VIP template: only the other template, where stated, blocks (state 2).
        LoginHelper.getInstance().saveToken("token7", 1007L);
        UserData vip = new UserData();
        vip.setUserId(1007);
        vip.setVipType(1);
        UserDataUtil.saveUserData(vip);
        try {
            for (String transParam : new String[] {"{\"display\":1,\"pay_block_tpl\":1}", "{\"display\":1}"}) {
                KGMusicWrapper wrapper = new KGMusicWrapper(new KGMusic());
                wrapper.setTransParam(MusicTransParamUtils.parseTransParam(new JSONObject("{\"trans_param\":" + transParam + "}")));
                assertEquals(transParam, transParam.contains("pay_block_tpl") ? 2 : 0, ListenPartChecker.check(wrapper).state);
            }
        } finally {
            UserInfoUtils.logout();
        }
    }

    /**
     * The music package counts only until its end time (UserDataUtil.saveUserData as sign-in saves it): HiFi of fee
     * status 2 is taken with a package that runs, refused (12) with one that has run out.
     */
    @Test
    public void expiredMusicPackageRefused() throws Exception {
        boot();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24 * 3600 * 1000L;
        UserData user = new UserData();
        user.setUserId(1001);
        user.setMusicType(1);
        user.setMusicEndTime(format.format(new Date(System.currentTimeMillis() + day)));
        UserDataUtil.saveUserData(user);
        try {
            assertEquals(10, HifiFeeUtil.checkHifiPrivilege(2));
            user.setMusicEndTime(format.format(new Date(System.currentTimeMillis() - day)));
            UserDataUtil.saveUserData(user);
            assertEquals(12, HifiFeeUtil.checkHifiPrivilege(2));
        } finally {
            // The sign-in is the test's own: the next test starts with no user, as a new install does.
            UserInfoUtils.logout();
        }
    }
}
