package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.desktoplyric.DesktopLyricPermissionActivity;
import com.zaltatro.android.lyric.LyricLineTracker;
import com.zaltatro.android.lyric.LyricSearchResultActivity;
import com.zaltatro.common.broadcast.BroadcastDispatcher;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.kugouplayer.OemDeviceCapabilities;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric.protocol.LyricDetail;
import com.zaltatro.framework.player.PlayerManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.loopback.LoopbackServer;
import com.zaltatro.viper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The playback region's jobs open from the running app. */
public class PlaybackJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.dlna1.widget.DLNASettingActivity",
                "com.zaltatro.common.player.usbaudio.USBSoundBroadcastReceiver",
                "com.zaltatro.framework.service.KugouBackgroundService",
                "com.zaltatro.framework.service.KugouPlaybackService",
                "com.zaltatro.framework.service.ipc.peripheral.connect.SupportService",
                "com.zaltatro.android.desktoplyric.DesktopLyricPermissionActivity");
    }

    /**
     * Local songs play through the app's own path, as a local list hands them (playAll with its files): two files
     * in the Music folder and a third whose file is gone. The host's media player answers for the existing files,
     * as a device's decoder would. Play, pause and resume, next and previous, the missing file's tip, the play mode
     * after the last song and at a song's end, the play bar.
     */
    @Test
    public void localSongsPlay() throws Exception {
        boot();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        final List<DataSource> sources = new ArrayList<>();
        String[] names = {"Lin Qing - Morning River", "Mei Su - Lantern Street", "Nobody - Missing Song"};
        KGFile[] files = new KGFile[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(music, names[i] + ".mp3");
            if (i < 2) {
                Files.write(file.toPath(), names[i].getBytes());
                sources.add(DataSource.toDataSource(file.getPath()));
            }
            files[i] = new KGFile(file.getPath());
            files[i].setDisplayName(names[i]);
            files[i].setArtist(names[i].split(" - ")[0]);
            files[i].setSongName(names[i].split(" - ")[1]);
            files[i].setExtension("mp3");
            files[i].setMusicHash(i < 2 ? "0F1E2D3C4B5A69788796A5B4C3D2E1F" + i : null);
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return sources.contains(source) ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            }
        });
        PlaybackServiceUtil.playAll(app, files, 0, -1, "local", null);
        settle();
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertEquals("Morning River", PlaybackServiceUtil.getCurrentSongName());
        long at = PlaybackServiceUtil.getPosition();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(PlaybackServiceUtil.getPosition() >= at + 3000);
        // The song is in the recently-played list.
        long songId = RecentPlayDao.getAllRecentPlays().get(0).getSongId();
        assertEquals(names[0], SongDao.findById(songId).getDisplayName());
        // The service's notification is posted with the provider's status-bar view of the song.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1199);
        View status = posted.contentView.apply(app, null);
        assertEquals("Morning River", text(status, R.id.statusbar_song_name));
        assertEquals("Lin Qing", text(status, R.id.statusbar_singer_name));

        PlaybackServiceUtil.next();
        settle();
        assertEquals("Lantern Street", PlaybackServiceUtil.getCurrentSongName());
        PlaybackServiceUtil.pause();
        settle();
        assertFalse(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.play();
        settle();
        assertTrue(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.previous();
        settle();
        assertEquals("Morning River", PlaybackServiceUtil.getCurrentSongName());
        PlaybackServiceUtil.next();
        settle();
        // The missing file: the player's "unknown play error" tip, and nothing plays.
        PlaybackServiceUtil.next();
        settle();
        assertEquals("Missing Song", PlaybackServiceUtil.getCurrentSongName());
        assertEquals("未知播放错误", ShadowToast.getTextOfLatestToast());
        assertFalse(PlaybackServiceUtil.isPlaying());

        // Repeat all: after the last song comes the first. Repeat one: a song that ends plays again.
        PlaybackServiceUtil.next();
        settle();
        assertEquals("Morning River", PlaybackServiceUtil.getCurrentSongName());
        PlaybackServiceUtil.setPlayOrder(2);
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
        settle();
        assertEquals("Morning River", PlaybackServiceUtil.getCurrentSongName());
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertTrue(PlaybackServiceUtil.getPosition() < 100000);

        // The play bar shows the song and its singer.
        newFrame();
        View bar = BootContent.getInstance().getPlayBarView(app);
        assertEquals("Morning River", text(bar, R.id.playing_bar_song_name));
        assertEquals("Lin Qing", text(bar, R.id.playing_bar_singer_name).trim());

        // Random: next goes to another song of the list.
        PlaybackServiceUtil.setPlayOrder(3);
        PlaybackServiceUtil.next();
        settle();
        assertNotEquals("Morning River", PlaybackServiceUtil.getCurrentSongName());
        PlaybackServiceUtil.setPlayOrder(1);
    }

    /**
     * The headset's and other devices' media keys reach the player through the service's media session, as the
     * system hands a key to the active session: play/pause pauses and resumes the playing song, next skips it, pause
     * pauses.
     */
    @Test
    public void mediaButtonsControlThePlayingSong() throws Exception {
        boot();
        playLocalSongs("Lin Qing - Morning River", "Mei Su - Lantern Street");
        assertTrue(PlaybackServiceUtil.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(PlaybackServiceUtil.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlaybackServiceUtil.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Lantern Street", PlaybackServiceUtil.getCurrentSongName());
        assertTrue(PlaybackServiceUtil.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(PlaybackServiceUtil.isPlaying());
    }

    /** Hands a key's press and release to the session as the system's media session service does (its onMediaButton). */
    private void pressMediaKey(int keyCode) throws Exception {
        MediaSessionCompat session = ReflectionHelpers.getField(PlayerManager.getInstance(), "session");
        Object system = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            ReflectionHelpers.callInstanceMethod(system, "onMediaButton", ClassParameter.from(String.class, "android"),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1000), ClassParameter.from(Intent.class, key),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        }
        runStartedServices();
    }

    /**
     * The playing song's lyric loads when the service tells of its song (auto_change_lyr): a lyric kept under the
     * lyric folder for its hash, as LyricLoader looks for it, shows its lines in the player page's lyric view, and
     * the line shown follows the play position.
     */
    @Test
    public void playingSongShowsItsLyric() throws Exception {
        boot();
        File lyric = new File(CommonConstants.LYRIC_DIR, "Morning River-0F1E2D3C4B5A69788796A5B4C3D2E1F0.lrc");
        lyric.getParentFile().mkdirs();
        Files.write(lyric.toPath(), "[00:00.50]Light on the river\n[00:04.00]Boats wake along the shore\n[01:00.00]I follow the water\n".getBytes("UTF-8"));
        play("Lin Qing", "Morning River", "0F1E2D3C4B5A69788796A5B4C3D2E1F0");
        open(PlayerFragment.class);
        PlayerFragment page = (PlayerFragment) FragmentLauncher.getCurrentFragment();
        assertEquals("Morning River", text(page.getView(), R.id.player_song_name));
        assertEquals("Lin Qing", text(page.getView(), R.id.player_singer_name));
        LyricData shown = page.getSlideLyricView().getLyricData();
        assertEquals("Light on the river", shown.getWords()[0][0]);
        assertEquals("Boats wake along the shore", shown.getWords()[1][0]);
        // Some 20 s in, then a minute on: the line shown follows the play position.
        assertEquals(1, shown.getCurrentRow());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, shown.getCurrentRow());
    }

    /**
     * With no lyric kept, the loader asks the lyric server (the loopback stand-in): its lines show and the lyric is
     * kept for the song's hash, where the loader looks first; a song that the server has no lyric for ends in
     * lyrloadfail with lyrc_empty, the player's no-lyric state.
     */
    @Test
    public void playingSongLyricComesFromTheServer() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            final Intent[] failed = new Intent[1];
            BroadcastUtils.registerLocal(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    failed[0] = intent;
                }
            }, new IntentFilter("com.zaltatro.android.music.lyrloadfail"));
            play("The Harbour Lights", "Salt and Rain", "5A17A4D0000000000000000000000001");
            assertEquals("Salt on the window", LyricManager.getInstance().getLyricData().getWords()[0][0]);
            File kept = new File(CommonConstants.LYRIC_DIR, "The Harbour Lights - Salt and Rain-5A17A4D0000000000000000000000001.lrc");
            assertTrue(kept.isFile());
            assertEquals(kept.getAbsolutePath(), PlaybackServiceUtil.getLyricPath());
            assertNull(failed[0]);
            play("Mei Su", "Autumn Letter", "5A17A4D0000000000000000000000002");
            assertNull(LyricManager.getInstance().getLyricData());
            assertTrue(failed[0].getBooleanExtra("lyrc_empty", false));
        } finally {
            server.stop();
        }
    }

    /**
     * The player page's controls: a drag of the seek bar to 20 % moves the playing song there, the lyric
     * line stands while the page's button pauses the song, and a song that the lyric server has no lyric for shows the
     * no-lyric state with its search and make buttons.
     */
    @Test
    public void playerPageSeeksHoldsThePausedLyricAndShowsNoLyric() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            File lyric = new File(CommonConstants.LYRIC_DIR, "Orla Venn - Copper Kites-6C0A1E5D4B3F29178E6D5C4B3A291807.lrc");
            lyric.getParentFile().mkdirs();
            Files.write(lyric.toPath(), ("[00:01.20]Copper kites above the pier\n[00:07.80]Strings pulled tight by the wind\n"
                    + "[00:15.40]We ran the length of the sand\n[00:42.00]Till the tide came in\n[01:30.50]And the kites came down\n").getBytes("UTF-8"));
            play("Orla Venn", "Copper Kites", "6C0A1E5D4B3F29178E6D5C4B3A291807");
            open(PlayerFragment.class);
            settle();
            PlayerFragment page = (PlayerFragment) FragmentLauncher.getCurrentFragment();
            SeekBar bar = page.getView().findViewById(R.id.player_seeker);
            bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.UNSPECIFIED));
            bar.layout(0, 0, 1000, bar.getMeasuredHeight());
            float at = bar.getPaddingLeft() + 0.2f * (1000 - bar.getPaddingLeft() - bar.getPaddingRight());
            for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
                bar.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1] * at, 30, 0));
            }
            settle();
            assertTrue(String.valueOf(PlaybackServiceUtil.getPosition()), Math.abs(PlaybackServiceUtil.getPosition() - 40000) < 2000);
            LyricData shown = page.getSlideLyricView().getLyricData();
            assertEquals(2, shown.getCurrentRow());
            page.getView().findViewById(R.id.player_playback_toggle_btn).performClick();
            settle();
            assertFalse(PlaybackServiceUtil.isPlaying());
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertEquals(2, shown.getCurrentRow());

            play("Orla Venn", "Tin Harbour", "6C0A1E5D4B3F29178E6D5C4B3A291808");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ViewGroup fail = page.getView().findViewById(R.id.player_lyric_fail_layout);
            assertEquals(View.VISIBLE, fail.getVisibility());
            assertEquals("暂无歌词", ((TextView) fail.getChildAt(0)).getText().toString());
            ViewGroup actions = (ViewGroup) fail.getChildAt(1);
            for (int i = 0; i < 3; i++) {
                assertEquals(i > 0, actions.getChildAt(i).getVisibility() == View.VISIBLE);
            }
        } finally {
            server.stop();
        }
    }

    /** Plays a local file of the song, with the hash a scan gives it, and lets it start. */
    private void play(String singer, String name, String hash) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        final File song = new File(music, singer + " - " + name + ".mp3");
        Files.write(song.toPath(), new byte[1024]);
        KGFile file = new KGFile(song.getPath());
        file.setDisplayName(singer + " - " + name);
        file.setArtist(singer);
        file.setSongName(name);
        file.setExtension("mp3");
        file.setMusicHash(hash);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return source.equals(DataSource.toDataSource(song.getPath())) ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            }
        });
        PlaybackServiceUtil.playAll(app, new KGFile[]{file}, 0, -1, "local", null);
        settle();
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** Lets the player's worker threads and the main looper run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }

    /** The lyric search opens with the extras the player page passes for its song. */
    @Test
    public void lyricSearchOpens() throws Exception {
        boot();
        KGSong song = new KGSong("test");
        song.setSongName("Track");
        song.setSingerName("Artist");
        song.setDuration(240000L);
        Intent intent = new Intent(app, LyricSearchResultActivity.class);
        intent.putExtra("artist_name", "Artist");
        intent.putExtra("track_name", "Track");
        intent.putExtra("track_time", song.getDuration());
        intent.putExtra("hash", "");
        intent.putExtra("kgSong", (Parcelable) song);
        intent.putExtra("displayName", "Artist - Track");
        Activity activity = Robolectric.buildActivity(LyricSearchResultActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /**
     * The play mode as the play bar (no extra) and the mode dialog (PlayMode extra) ask the service for it
     * (KGPlayerManager.switchPlayMode): a known mode is taken, anything else moves on in the order
     * all - random - single - all; PlaybackServiceUtil.getPlayMode reads it back.
     */
    @Test
    public void playModeSwitchesAsThePlayBarAndModeDialogAsk() throws Exception {
        boot();
        assertNotNull(PlaybackServiceUtil.getService());
        switchPlayMode(1);
        assertEquals(PlayMode.REPEAT_ALL, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(null);
        assertEquals(PlayMode.RANDOM, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(null);
        assertEquals(PlayMode.REPEAT_SINGLE, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(null);
        assertEquals(PlayMode.REPEAT_ALL, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(2);
        assertEquals(PlayMode.REPEAT_SINGLE, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(-1);
        assertEquals(PlayMode.REPEAT_ALL, PlaybackServiceUtil.getPlayMode());
        switchPlayMode(3);
        assertEquals(PlayMode.RANDOM, PlaybackServiceUtil.getPlayMode());
    }

    /**
     * Sent to the app's context, where the service registers its command receiver too: the process-wide local
     * broadcasts would also reach the services of this class's earlier tests, which the test host keeps.
     */
    private static void switchPlayMode(Integer mode) {
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.switch_playmode");
        if (mode != null) {
            intent.putExtra("PlayMode", mode.intValue());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * An app broadcast (BroadcastUtils.send, as the play bar's mode button sends its switch) reaches a receiver
     * once, also while the background service is connected: the dispatcher forwards only to another process.
     */
    @Test
    public void appBroadcastArrivesOnce() throws Exception {
        boot();
        assertTrue(BroadcastDispatcher.getInstance().isConnected());
        final int[] heard = new int[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        };
        BroadcastUtils.registerLocal(receiver, new IntentFilter("com.zaltatro.android.music.playmodechanged"));
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
        ShadowLooper.idleMainLooper();
        BroadcastUtils.unregisterReceiver(receiver);
        assertEquals(1, heard[0]);
    }

    /**
     * The car lyric line (LyricLineTracker, read by the remote control as variable 182): a row counts from
     * 500 ms before it begins to its end, the earlier row wins where two meet, between rows and after the
     * last the line stays, a text lyric or car lyric switched off clears it.
     */
    @Test
    public void carLyricLineFollowsThePlayPosition() throws Exception {
        boot();
        AudioSettingsPreferences.getInstance().setCarLyric(true);
        LyricLineTracker tracker = LyricLineTracker.getInstance();
        LyricManager.getInstance().setLyricData(new LyricData("h", LyricData.TYPE_TEXT,
                new String[][]{{"plain"}}, new long[1], new long[1]));
        tracker.updateLine(0);
        assertEquals("", carLine());
        LyricManager.getInstance().setLyricData(new LyricData("h", LyricData.TYPE_LRC,
                new String[][]{{"first ", "line"}, {"second"}}, new long[]{10000, 13000}, new long[]{3000, 2000}));
        tracker.updateLine(9499);
        assertEquals("", carLine());
        tracker.updateLine(9500);
        assertEquals("first line", carLine());
        tracker.updateLine(13000);
        assertEquals("first line", carLine());
        tracker.updateLine(13001);
        assertEquals("second", carLine());
        tracker.updateLine(60000);
        assertEquals("second", carLine());
        AudioSettingsPreferences.getInstance().setCarLyric(false);
        tracker.updateLine(10000);
        assertEquals("", carLine());
    }

    private static String carLine() {
        return VariableStore.getInstance().getString(182, null);
    }

    /**
     * The maker the lyric search shows (LyricDetail.getEarliestAuthor): none without authors, a lone author
     * as is, else the one with the latest "yyyy/MM/dd HH:mm" time, the earlier entry on a tie, and an
     * entry whose time does not parse is passed over.
     */
    @Test
    public void lyricMakerIsTheLatestAuthor() {
        LyricDetail detail = new LyricDetail();
        assertNull(detail.getEarliestAuthor());
        detail.setAuthors(new ArrayList<LyricAuthorBean>());
        assertNull(detail.getEarliestAuthor());
        detail.getAuthors().add(author("lone", "bad time"));
        assertEquals("lone", detail.getEarliestAuthor().getNickName());
        detail.setAuthors(new ArrayList<LyricAuthorBean>());
        detail.getAuthors().add(author("old", "2019/05/01 08:00"));
        detail.getAuthors().add(author("new", "2020/01/02 09:30"));
        detail.getAuthors().add(author("broken", "2021-01-01"));
        detail.getAuthors().add(author("same", "2020/01/02 09:30"));
        detail.getAuthors().add(author("older", "2018/12/31 23:59"));
        assertEquals("new", detail.getEarliestAuthor().getNickName());
    }

    private static LyricAuthorBean author(String name, String date) {
        LyricAuthorBean bean = new LyricAuthorBean();
        bean.setNickName(name);
        bean.setDate(date);
        return bean;
    }

    /**
     * A Shanling player's hardware output is the build's to switch on (OemDeviceCapabilities.isCustomizationEnabled):
     * it is on in the build made for Shanling (install channel 12), off in the FiiO build (11).
     */
    @Test
    public void shanlingOutputFollowsChannel() throws Exception {
        ShadowBuild.setModel("Shanling M6");
        boot();
        File channel = new File(CommonConstants.APP_DIR_PATH + "active.ca");
        channel.getParentFile().mkdirs();
        Files.write(channel.toPath(), "11|1".getBytes("GB2312"));
        assertFalse(OemDeviceCapabilities.isCustomizationEnabled(RuntimeEnvironment.getApplication()));
        Files.write(channel.toPath(), "12|1".getBytes("GB2312"));
        assertTrue(OemDeviceCapabilities.isCustomizationEnabled(RuntimeEnvironment.getApplication()));
        channel.delete();
    }

    /**
     * The desktop lyric's permission page where no settings page can take its intent, as on this host: its button
     * reads "知道了", and a tap only closes the page, starting nothing.
     */
    @Test
    public void lyricPermissionWithNoSettingsPageOnlyCloses() throws Exception {
        boot();
        Activity page = Robolectric.buildActivity(DesktopLyricPermissionActivity.class,
                new Intent(app, DesktopLyricPermissionActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_to_setting);
        assertTrue(button.isShown());
        assertEquals("知道了", button.getText().toString());
        // What the start opened before is passed over: the tap is to open nothing.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
