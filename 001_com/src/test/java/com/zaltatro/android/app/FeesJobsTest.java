package com.zaltatro.android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.framework.musicfees.PlayFeeTask;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.musicfees.ui.MyAssetSongFragment;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.loopback.LoopbackServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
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
}
