package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.about.AboutFragment;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.basic.BasicMainActivity;
import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.app.boot.startup.BootTimeStats;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateAppDialog;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateNotificationManager;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.app.splash.FxCoreLiveActivity;
import com.zaltatro.android.app.splash.GCShortcutEntryActivity;
import com.zaltatro.android.app.splash.MHShortcutEntryActivity;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.app.splash.SplashTimeCache;
import com.zaltatro.android.app.startguide.GuideActivity;
import com.zaltatro.android.audioidentify.ViperAudioIdentifyFragment;
import com.zaltatro.android.common.widget.musicselect.MusicSelectDialog;
import com.zaltatro.android.common.widget.songItem.SearchParentLayout;
import com.zaltatro.android.download.DownloadManagerFragmentListAdapter;
import com.zaltatro.android.download.DownloadManagerMainFragment;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.ViperHighSettingFragment;
import com.zaltatro.hw.app.fragment.listenslide.ViperListenSlideFragment;
import com.zaltatro.hw.app.fragment.listenslide.ViperQualitySettingTabFragment;
import com.zaltatro.loopback.LoopbackServer;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The start region's jobs open from the running app. */
public class StartJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.app.BackupDBActivity",
                "com.zaltatro.android.app.ForbiddenActivity",
                "com.zaltatro.android.app.ListenSlideFragment",
                "com.zaltatro.android.app.ScreenStateReceiver",
                "com.zaltatro.android.app.UpdateDBActivity",
                "com.zaltatro.android.app.about.AboutFragment",
                "com.zaltatro.android.app.about.AbsCopyrightFragment",
                "com.zaltatro.android.app.about.ContractFragment",
                "com.zaltatro.android.app.basic.BasicMainActivity",
                "com.zaltatro.android.app.dialog.confirmdialog.DialogChangeDownloadDir",
                "com.zaltatro.android.app.dialog.confirmdialog.OfflineActivityDialog",
                "com.zaltatro.android.app.startguide.GuideActivity",
                "com.zaltatro.android.app.swipeback.KGSwipeBackActivity",
                "com.zaltatro.android.app.swipeback.SwipeBackActivity",
                "com.zaltatro.android.support.dexfail.ui.CrashFeedbackActivity",
                "com.zaltatro.android.support.dexfail.ui.DexFailActivity",
                "com.zaltatro.android.tool.KgToolFragment",
                "com.zaltatro.common.app.KgTinkerResultService",
                "com.zaltatro.common.app.monitor.ReConnectReceiver",
                "com.zaltatro.common.app.provider.HeguiPushContentProvider",
                "com.zaltatro.viper.MeizuReceiver",
                "com.zaltatro.viper.wxapi.WXEntryActivity");
    }

    /**
     * The loopback stand-in points the app at itself through the local config, as a downloaded config does; the search
     * page, opened with a keyword as the local music list opens it, lists a song the server found for that keyword
     * (a keyword with a space, which reaches the server as it was typed only when it is URL-encoded once); the tapped
     * row's song, free by the server's fee answer, passes the play path's fee check and goes to the player as the play
     * queue.
     */
    @Test
    public void searchListsLoopbackSongs() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            tapFoundSong(server, "morning river", "Lin Qing - Morning River");
            KGMusicWrapper[] queue = null;
            for (int i = 0; i < 100 && (queue == null || queue.length == 0); i++) {
                Thread.sleep(100);
                // The note's fly animation runs on the clock; its end hands the song to the player.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                queue = PlaybackServiceUtil.getQueue();
            }
            assertEquals(1, queue.length);
            assertEquals("Lin Qing - Morning River", queue[0].getDisplayName());
            assertTrue(server.getServed().toString().contains("/mediastore"));
            for (int i = 0; i < 40 && !PlaybackServiceUtil.isPlaying(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            }
            assertTrue(PlaybackServiceUtil.isPlaying());
            newFrame();
            assertEquals("Morning River", ((TextView) BootContent.getInstance().getPlayBarView(app)
                    .findViewById(com.zaltatro.viper.R.id.playing_bar_song_name)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * The paid song, found and tapped the same way, stays unpaid (the server's fee answer gives it a fee and no
     * privilege): the play path's fee check hands it to its fee delegate's listen prompt, which, with no user logged
     * in, opens the login page; the song never joins the play queue.
     */
    @Test
    public void paidFoundSongDoesNotPlay() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            tapFoundSong(server, "autumn letter", "Mei Su - Autumn Letter");
            Intent login = null;
            for (int i = 0; i < 100 && login == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null && started.getComponent().getClassName().equals(KgUserFirstLoginActivity.class.getName())) {
                    login = started;
                }
            }
            assertNotNull("the fee prompt opens the login page; served: " + server.getServed(), login);
            assertTrue(server.getServed().toString().contains("/mediastore"));
            KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
            for (int i = 0; queue != null && i < queue.length; i++) {
                assertNotEquals("Mei Su - Autumn Letter", queue[i].getDisplayName());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A found song's menu download (the search row's menu button, the song menu's download item) goes through the
     * download fee step to the file download manager, which fetches the song's address and audio from the loopback
     * server: the file is stored whole, the download page shows it done and the local music list has it.
     */
    @Test
    public void searchedSongDownloads() throws Exception {
        // The scanner and the database helper start once a process on a device, in its one data folder; here an
        // earlier test's app (with a data folder of its own) may have started them.
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(server.getConfig(config.readCurrentConfig()));
            config.reloadCache();
            newFrame();
            Bundle args = new Bundle();
            args.putString("search_key", "morning river");
            args.putBoolean("from_local_open_song_item", true);
            FragmentLauncher.startFragment(SearchMainFragment.class, args);
            AdapterView<?> list = null;
            for (int i = 0; i < 100 && list == null; i++) {
                Thread.sleep(100);
                for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                list = songList(FragmentLauncher.getCurrentFragment().getView(), "Lin Qing - Morning River");
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            int row = 0;
            while (!(list.getAdapter().getItem(row) instanceof PlayerState) || !"Lin Qing - Morning River".equals(
                    ((PlayerState) list.getAdapter().getItem(row)).getCurrentSong().getDisplayName())) {
                row++;
            }
            // A signed-in user on Wi-Fi, with mounted external storage that has room.
            LoginHelper.getInstance().saveToken("token42", 42L);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
            ((SearchParentLayout) list.getChildAt(row - list.getFirstVisiblePosition())).getSongItem()
                    .getToggleMenuBtn().performClick();
            ShadowLooper.idleMainLooper();
            View menu = ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.rv_music_menu);
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            menu.layout(0, 0, 1080, menu.getMeasuredHeight());
            String download = app.getString(com.zaltatro.viper.R.string.hw_viper_music_menu_download);
            for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
                if (lists(((ViewGroup) menu).getChildAt(i), download)) {
                    ((ViewGroup) menu).getChildAt(i).performClick();
                }
            }
            // Once done, the local music list has the file, stored whole in the download folder (215 seconds at 128 kbps,
            // as the server's song list has it), and the download page's songs tab lists it among the downloaded.
            for (int i = 0; i < 200 && LocalMusicDao.getUserAddedNotDeleted().isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            File stored = new File(LocalMusicDao.getUserAddedNotDeleted().get(0).getKGFile().getFilePath());
            assertEquals(new File(CommonConstants.DEFAULT_DOWNLOAD_DIR), stored.getParentFile());
            assertEquals(3440000, stored.length());
            // The download queue's busy and idle turns report no full storage.
            assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2562));
            FragmentLauncher.startFragment(DownloadManagerMainFragment.class, null);
            DownloadManagerFragmentListAdapter downloads = null;
            for (int i = 0; i < 50 && (downloads == null || downloads.getDownloadedTasks().isEmpty()); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                for (Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                    RecyclerView rows = tab.getView() == null ? null : findRecycler(tab.getView());
                    downloads = rows == null ? downloads : (DownloadManagerFragmentListAdapter) rows.getAdapter();
                }
            }
            assertEquals(1, downloads.getDownloadedTasks().size());
            assertEquals(stored.getPath(), DownloadFacade.getFileById(downloads.getDownloadedTasks().get(0).getFileId()).getFilePath());
        } finally {
            // The sign-in is the test's own: the next test starts with no user, as a new install does.
            LoginHelper.getInstance().clearToken();
            server.stop();
        }
    }

    /**
     * The paid song's menu download, by a signed-in user as above (the service's config turning the music fee switch
     * on): the download fee step hands it to the download fee delegate, whose select dialog shows it as a song to pay
     * for; closing the dialog ends it, so its address is never asked and nothing is stored.
     */
    @Test
    public void paidSongMenuDownloadStoresNothing() throws Exception {
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            JSONObject values = server.getConfig(config.readCurrentConfig());
            values.put(AppConfigKeys.MUSIC_FEE_SWITCH.value, 1);
            config.saveConfig(values);
            config.reloadCache();
            newFrame();
            Bundle args = new Bundle();
            args.putString("search_key", "autumn letter");
            args.putBoolean("from_local_open_song_item", true);
            FragmentLauncher.startFragment(SearchMainFragment.class, args);
            AdapterView<?> list = null;
            for (int i = 0; i < 100 && list == null; i++) {
                Thread.sleep(100);
                for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                list = songList(FragmentLauncher.getCurrentFragment().getView(), "Mei Su - Autumn Letter");
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            int row = 0;
            while (!(list.getAdapter().getItem(row) instanceof PlayerState) || !"Mei Su - Autumn Letter".equals(
                    ((PlayerState) list.getAdapter().getItem(row)).getCurrentSong().getDisplayName())) {
                row++;
            }
            LoginHelper.getInstance().saveToken("token42", 42L);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
            ((SearchParentLayout) list.getChildAt(row - list.getFirstVisiblePosition())).getSongItem()
                    .getToggleMenuBtn().performClick();
            ShadowLooper.idleMainLooper();
            View menu = ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.rv_music_menu);
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            menu.layout(0, 0, 1080, menu.getMeasuredHeight());
            String download = app.getString(com.zaltatro.viper.R.string.hw_viper_music_menu_download);
            for (int i = 0; i < ((ViewGroup) menu).getChildCount(); i++) {
                if (lists(((ViewGroup) menu).getChildAt(i), download)) {
                    ((ViewGroup) menu).getChildAt(i).performClick();
                }
            }
            // The download's fee query (after the menu's own) is answered; without the fee check the address came next.
            for (int i = 0; i < 100 && server.getServed().toString().split("/mediastore").length < 3; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(server.getServed().toString(), !server.getServed().toString().contains("15731A0B659CDD6CC67C1104B4A69256"));
            // The download select dialog shows the song, its title marked with the charge icon of a song to pay for;
            // its cancel button closes it.
            MusicSelectDialog dialog = (MusicSelectDialog) ShadowDialog.getLatestDialog();
            View root = dialog.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            TextView title = (TextView) dialog.findViewById(com.zaltatro.viper.R.id.common_dialog_title_text);
            assertTrue(title.isShown() && title.getHeight() > 0);
            assertEquals("Mei Su - Autumn Letter", title.getText().toString().trim());
            assertNotNull(title.getCompoundDrawables()[2]);
            dialog.findViewById(com.zaltatro.viper.R.id.common_dialog_btn_cancel).performClick();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertFalse(dialog.isShowing());
            assertTrue(server.getServed().toString(), !server.getServed().toString().contains("15731A0B659CDD6CC67C1104B4A69256"));
            assertTrue(LocalMusicDao.getUserAddedNotDeleted().isEmpty());
        } finally {
            LoginHelper.getInstance().clearToken();
            server.stop();
        }
    }

    /**
     * The main frame's more button shows the frame's own slide menu beside the main page, as the main frame's menu
     * page while it shows (its left menu, which it counts its page time by): its rows (the bundled config's) show, a
     * tap beside it closes it, so does back, its settings row opens the settings page and its quality row the quality
     * page.
     */
    @Test
    public void moreButtonShowsTheSideMenu() throws Exception {
        boot();
        newFrame();
        AbsFrameworkFragment main = FragmentLauncher.getCurrentFragment();
        main.getView().findViewById(com.zaltatro.viper.R.id.d1_view_more).performClick();
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment menu = main.getCurrentMenuFragment();
        assertTrue(menu instanceof ViperListenSlideFragment);
        assertTrue(menu.isLeftMenuOpen());
        ListView rows = menu.getView().findViewById(com.zaltatro.viper.R.id.slide_list);
        for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View screen = menu.getActivity().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        View quality = rows.getChildAt(0);
        assertTrue(lists(quality, "在线音质"));
        assertTrue(quality.isShown() && quality.getHeight() > 0);
        ((View) menu.getView().getParent().getParent()).performClick();
        assertFalse(menu.getView().isShown());
        assertNull(main.getCurrentMenuFragment());
        main.getView().findViewById(com.zaltatro.viper.R.id.d1_view_more).performClick();
        assertTrue(menu.getView().isShown());
        MediaActivity.mediaActivityWeakReference.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.getView().isShown());
        assertFalse(menu.isLeftMenuOpen());
        assertSame(main, FragmentLauncher.getCurrentFragment());
        main.getView().findViewById(com.zaltatro.viper.R.id.d1_view_more).performClick();
        menu.getView().findViewById(com.zaltatro.viper.R.id.setting_view).performClick();
        assertFalse(Robolectric.buildActivity(ViperHighSettingFragment.class, startedActivity(ViperHighSettingFragment.class))
                .setup().get().isFinishing());
        rows.performItemClick(quality, 0, 0);
        assertFalse(Robolectric.buildActivity(ViperQualitySettingTabFragment.class,
                startedActivity(ViperQualitySettingTabFragment.class)).setup().get().isFinishing());
        main.hideMenu(false);
    }

    /** The last started activity's intent of the class. */
    private Intent startedActivity(Class<?> page) {
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !started.getComponent().getClassName().equals(page.getName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(page.getName(), started);
        return started;
    }

    /**
     * The guide as the about page's guide entry opens it (showApp false, so no app-recommend page), and its pages as
     * GuideActivity's pager makes them while the user pages through (a layout pass each); its skip button closes it.
     */
    @Test
    public void guidePagesOpen() throws Exception {
        boot();
        Activity about = Robolectric.buildActivity(AboutFragment.class, new Intent(app, AboutFragment.class))
                .setup().get();
        shadowOf(about).clearNextStartedActivities();
        about.findViewById(com.zaltatro.viper.R.id.about_to_guide).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(com.zaltatro.viper.R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] pages = {"com.zaltatro.android.app.startguide.GuideFirstFragment",
                "com.zaltatro.android.app.startguide.GuideSecondFragment",
                "com.zaltatro.android.app.startguide.GuideThirdFragment",
                "com.zaltatro.android.app.startguide.GuideFourthFragment"};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            layOut(guide);
            assertShown(guide, pages[i]);
        }
        pager.setCurrentItem(0, false);
        layOut(guide);
        guide.findViewById(com.zaltatro.viper.R.id.ibtn_skip).performClick();
        assertTrue(guide.isFinishing());
    }

    /** Basic mode: its home page, and the song search its search entry opens (BasicMainActivity.gotSearch). */
    @Test
    public void basicPagesOpen() throws Exception {
        boot();
        BasicMainActivity basic = Robolectric.buildActivity(BasicMainActivity.class).setup().get();
        layOut(basic);
        basic.gotSearch();
        layOut(basic);
        assertShown(basic, "com.zaltatro.android.app.basic.BasicMainFragment",
                "com.zaltatro.android.app.basic.BasicSearchSongFragment");
    }

    /**
     * Entries the system opens as their callers make them: the shortcuts (NewAudioIdentifyFragment, KGSystemUtil) over
     * a live main frame, the play service's receivers with the actions it registers them for, and the WeChat pay page
     * as the pay pages open it, which reports that WeChat is not installed; last, the live app's room entry.
     */
    @Test
    public void entriesOpenAsTheirCallersOpenThem() throws Exception {
        boot();
        newFrame();
        Robolectric.buildActivity(MHShortcutEntryActivity.class,
                new Intent().setComponent(new ComponentName(app, MHShortcutEntryActivity.class))).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(ViperAudioIdentifyFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        Activity gc = Robolectric.buildActivity(GCShortcutEntryActivity.class,
                new Intent().setComponent(new ComponentName(app, GCShortcutEntryActivity.class))).setup().get();
        Intent next = shadowOf(gc).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("toGameCenter", false));

        final List<Intent> heard = new ArrayList<Intent>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.zaltatro.android.action.ACTION_NET_LISTEN_SUCCESS");
        filter.addAction(WXPayEntryActivity.ACTION_WX_PAY_RESULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);
        new ListenNetStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new MonitorPlayerProgressReceiver().onReceive(app, new Intent("com.zaltatro.android.music.playstatechanged"));
        ShadowLooper.idleMainLooper();
        assertEquals("com.zaltatro.android.action.ACTION_NET_LISTEN_SUCCESS", heard.get(0).getAction());

        Intent pay = new Intent(app, WXPayEntryActivity.class).putExtra("pay_app_type", "player2")
                .putExtra("pay_req_json_str", "{\"appid\":\"\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\","
                        + "\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        Intent result = heard.get(heard.size() - 1);
        assertEquals(WXPayEntryActivity.ACTION_WX_PAY_RESULT, result.getAction());
        assertEquals(-4, result.getIntExtra(WXPayEntryActivity.WX_PAY_RESULT_ERROR_CODE, 1));
        assertEquals("wx1", result.getStringExtra(WXPayEntryActivity.WX_PAY_RESULT_PREPAY_ID));

        // The live app's entry with a room ("KEY_ROOMID", as the live pushes name it): the room goes to the live
        // plug-in's module, which loads apart (and is not in the tree), and the entry closes with the id taken off.
        Intent room = new Intent().setComponent(new ComponentName(app, FxCoreLiveActivity.class))
                .putExtra("KEY_ROOMID", "1001");
        Activity live = Robolectric.buildActivity(FxCoreLiveActivity.class, room).setup().get();
        assertTrue(live.isFinishing());
        assertEquals("", live.getIntent().getStringExtra("KEY_ROOMID"));
    }

    /**
     * The update notification's tap while downloading opens UpdateAppDialog, which stays open until its give-up button
     * is tapped; after a failed download (UpdateNotificationManager.buildNotification's intent) the tap starts the
     * download again and closes; the failing server brings the error back.
     */
    @Test
    public void updateNotificationRetriesTheDownload() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            Activity dialog = Robolectric.buildActivity(UpdateAppDialog.class, new Intent(app, UpdateAppDialog.class))
                    .setup().get();
            View giveUp = dialog.findViewById(com.zaltatro.viper.R.id.common_dialog_btn_cancel);
            assertTrue(giveUp.isShown());
            assertFalse(dialog.isFinishing());
            giveUp.performClick();
            assertTrue(dialog.isFinishing());
            Intent tap = new Intent(app, UpdateAppDialog.class)
                    .putExtra(UpdateAppDialog.APP_UPDATE_STATE, UpdateAppDialog.APP_UPLOAD_ERROR)
                    .putExtra(UpdateAppDialog.APP_UPDATE_APK_PATH, "viper_update.apk")
                    .putExtra(UpdateAppDialog.APP_UPDATE_APK_URL, "http://127.0.0.1:" + server.getPort() + "/viper.apk");
            assertTrue(Robolectric.buildActivity(UpdateAppDialog.class, tap).setup().get().isFinishing());
            UpdateNotificationManager update = UpdateNotificationManager.getInstance();
            for (int i = 0; i < 100 && update.getState() != 2; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, update.getState());
            assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(1325));
        } finally {
            server.stop();
        }
    }

    /**
     * The splash stay time BootTimeStats keeps (SplashTimeCache.recordDuration): a negative time counts as 0, the kept
     * time is the mean of the stored times and the new one (the new one alone while that mean is 0), and only the
     * newest five times stay stored.
     */
    @Test
    public void splashTimeKeepsTheMeanOfTheNewestFive() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("setting.mini", 0);
        prefs.edit().remove("extra_list").remove("extra_time").commit();
        SplashTimeCache cache = new SplashTimeCache();
        cache.recordDuration(-5);
        assertEquals("0", prefs.getString("extra_list", null));
        assertEquals(0, prefs.getLong("extra_time", -1));
        cache.recordDuration(300);
        assertEquals(150, prefs.getLong("extra_time", -1));
        for (long time = 600; time <= 1500; time += 300) {
            cache.recordDuration(time);
        }
        assertEquals("300#600#900#1200#1500", prefs.getString("extra_list", null));
        assertEquals((0 + 300 + 600 + 900 + 1200 + 1500) / 6, prefs.getLong("extra_time", -1));
    }

    /** The boot type BootTimeStats reports: a cold launch is 1 (cold), a later one 0 (hot), or 2 (warm) with saved state. */
    @Test
    public void coldLaunchIsReportedAsColdBoot() {
        BootTimeStats stats = BootTimeStats.getInstance();
        stats.reset(null, true);
        assertEquals(1, stats.getBootType());
        stats.reset(null, false);
        assertEquals(0, stats.getBootType());
        stats.reset(new Bundle(), false);
        assertEquals(2, stats.getBootType());
    }

    /**
     * A later start, once the privacy notice was agreed to, shows no notice and goes on to the main screen with the
     * intent it was started with (so a push's extras reach MediaActivity), closing the splash.
     */
    @Test
    public void laterStartGoesOnWithItsIntent() throws Exception {
        boot();
        int shown = ShadowDialog.getShownDialogs().size();
        Intent start = new Intent(app, SplashActivity.class).putExtra("key_fragment_class_full_name",
                SearchMainFragment.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SearchMainFragment.class.getName(), next.getStringExtra("key_fragment_class_full_name"));
        assertTrue(splash.isFinishing());
    }

    /**
     * Song names as the radio and search fetchers clean them (SongTitleParser.parseBracketTitle): every closed 【...】
     * note goes and an unclosed one stays; and the MV cover address (buildCoverUrl) is empty with no hash, else the
     * given host asked for that hash at that size, with its key.
     */
    @Test
    public void songNamesAndCoverAddressesAreBuilt() {
        assertEquals("Lin Qing - Morning River",
                SongTitleParser.parseBracketTitle("Lin Qing - Morning River【Live】").getTitle());
        assertEquals("ab【c", SongTitleParser.parseBracketTitle("a【x】b【c").getTitle());
        assertEquals("Morning River", SongTitleParser.parseBracketTitle("Morning River").getTitle());
        assertEquals("", SongTitleParser.buildCoverUrl("", 100, 90, "http://localhost/thumb"));
        String url = SongTitleParser.buildCoverUrl("abc", 100, 90, "http://localhost/thumb");
        assertTrue(url, url.startsWith("http://localhost/thumb?cmd=102&hash=abc&width=100&height=90&key="));
        assertTrue(url, url.length() > url.indexOf("&key=") + 5);
    }

    private static void layOut(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    private static void assertShown(FragmentActivity activity, String... pages) {
        for (String page : pages) {
            Fragment shown = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getClass().getName().equals(page)) {
                    shown = f;
                }
            }
            assertNotNull(page, shown);
            assertNotNull(page, shown.getView());
        }
    }

    /**
     * Searches the loopback server's songs for the keyword on the search page (opened with it as the local music list
     * opens it), with the service's config (the fee master switch on, as the service's config turns it on), and taps
     * the found song's row on screen, on Wi-Fi, with mounted storage and the host's player answering for the songs
     * that the listen download writes to the song cache.
     */
    private void tapFoundSong(LoopbackServer server, String keyword, String name) throws Exception {
        boot();
        ConfigManager2 config = ConfigManager2.getInstance();
        JSONObject values = server.getConfig(config.readCurrentConfig());
        values.put(ListenConfigKeys.listenSwitchparamPayV2MasterSwitch.value, 1);
        config.saveConfig(values);
        config.reloadCache();
        newFrame();
        Bundle args = new Bundle();
        args.putString("search_key", keyword);
        args.putBoolean("from_local_open_song_item", true);
        FragmentLauncher.startFragment(SearchMainFragment.class, args);
        boolean listed = false;
        for (int i = 0; i < 100 && !listed; i++) {
            Thread.sleep(100);
            // A bounded run of the main thread's tasks, as the page keeps asking for new frames.
            for (int j = 0; j < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); j++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            listed = lists(FragmentLauncher.getCurrentFragment().getView(), name);
        }
        assertTrue("the search page lists the song the server found; served: " + server.getServed(), listed);
        // The user taps the row on screen, on Wi-Fi (on mobile data the traffic protection asks first).
        AdapterView<?> list = songList(FragmentLauncher.getCurrentFragment().getView(), name);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof PlayerState) || !name.equals(
                ((PlayerState) list.getAdapter().getItem(row)).getCurrentSong().getDisplayName())) {
            row++;
        }
        // The row's song-name line shows the found song's full name (its marks rendered).
        assertTrue(lists(list.getChildAt(row - list.getFirstVisiblePosition()), name));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The host as a device has it: mounted external storage with room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
        // The player gets media info for a file the listen download wrote to the song cache, and for nothing else.
        final File cache = new File(SDcardManager.resolvePath("/viper/down_c/default/"));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                File[] files = cache.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    if (source.equals(DataSource.toDataSource(files[i].getPath()))) {
                        return new ShadowMediaPlayer.MediaInfo(215000, 0);
                    }
                }
                return null;
            }
        });
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text or a list's row under view holds the song's name. */
    static AdapterView<?> songList(View view, String name) {
        if (view instanceof AdapterView && lists(view, name)) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = songList(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean lists(View view, String name) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(name)) {
            return true;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++) {
                Object row = ((AdapterView<?>) view).getAdapter().getItem(i);
                if (row instanceof PlayerState && name.equals(((PlayerState) row).getCurrentSong().getDisplayName())) {
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (lists(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }
}
