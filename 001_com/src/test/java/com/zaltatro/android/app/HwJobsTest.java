package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.hw.app.breakin.BreakInDeviceDeleteFragment;
import com.zaltatro.hw.app.breakin.BreakInDeviceModelFragment;
import com.zaltatro.hw.app.eq.ViperEQCustomActivity;
import com.zaltatro.hw.app.fragment.listenslide.ViperHighSettingFragment;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlContainer;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlItem;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlParser;
import com.zaltatro.hw.app.fragment.listenslide.nas.BrowseNASFragment;
import com.zaltatro.hw.app.fragment.listenslide.nas.BrowseNasActivity;
import com.zaltatro.hw.app.fragment.listenslide.nas.DlnaService;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.fragment.RecordTagDetailFragment;
import com.zaltatro.hw.app.fragment.repo.playlist.PersonalListDetailFragment;
import com.zaltatro.hw.app.fragment.repo.playlist.ViperThemeDetailFragment;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneDetailProtocol.SceneDetailConverterFactory;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneDetailProtocol.SceneDetailResponse;
import com.zaltatro.hw.app.musicbuy.ViperMusicBuyWebActivity;
import com.zaltatro.hw.app.ui.view.switchbutton.RomUpdater;
import com.zaltatro.hw.app.usercenter.ViperAlbumDetailActivity;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.recommend.SingleSongInfoProtocol.SingleSongInfoConverterFactory;
import com.zaltatro.hw.biz.update.FileHashUtil;
import com.zaltatro.hw.biz.update.HifiUpdatePrefs;
import com.zaltatro.hw.biz.update.UpdateSettings;
import com.zaltatro.viper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The hw region's jobs open from the running app. */
public class HwJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.hw.app.HiFiMainActivity",
                "com.zaltatro.hw.app.breakin.BreakInFragment",
                "com.zaltatro.hw.app.breakin.BreakInSettingFragment",
                "com.zaltatro.hw.app.breakin.ChooseBreakInDeviceFragment",
                "com.zaltatro.hw.app.breakin.ChooseBreakInStageFragment",
                "com.zaltatro.hw.app.eq.ViperEQCustomFragment",
                "com.zaltatro.hw.app.fragment.HiFiMainFragmentContainer",
                "com.zaltatro.hw.app.fragment.ViperMainFragment",
                "com.zaltatro.hw.app.fragment.ViperRecordFragment",
                "com.zaltatro.hw.app.fragment.listenslide.AppStartDefalutFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ContactUsActivity",
                "com.zaltatro.hw.app.fragment.listenslide.DSDOutputModeActivity",
                "com.zaltatro.hw.app.fragment.listenslide.ExclusiveUsbFeedbackActivity",
                "com.zaltatro.hw.app.fragment.listenslide.FeedbackHelpActivity",
                "com.zaltatro.hw.app.fragment.listenslide.FirmwareUpdateActivity",
                "com.zaltatro.hw.app.fragment.listenslide.LockScreenLyricFragment",
                "com.zaltatro.hw.app.fragment.listenslide.OnlyWifiNetworkFragment",
                "com.zaltatro.hw.app.fragment.listenslide.UsbAudioLimitSampleRateActivity",
                "com.zaltatro.hw.app.fragment.listenslide.UsbDevicePlugActivity",
                "com.zaltatro.hw.app.fragment.listenslide.ViperAboutActivity",
                "com.zaltatro.hw.app.fragment.listenslide.ViperHighSettingFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ViperListenSlideFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ViperNewQualitySettingFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ViperQualitySettingFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ViperQualitySettingTabFragment",
                "com.zaltatro.hw.app.fragment.listenslide.ViperQualitySubSettingFragment",
                "com.zaltatro.hw.app.fragment.listenslide.nas.DlnaService",
                "com.zaltatro.hw.app.fragment.record.fragment.RecordSubFragment",
                "com.zaltatro.hw.app.fragment.record.fragment.RecordTagDetailFragment",
                "com.zaltatro.hw.app.fragment.record.fragment.StyleFragment",
                "com.zaltatro.hw.app.fragment.record.fragment.ViperCollectionDetailFragment",
                "com.zaltatro.hw.app.fragment.repo.HifiRCAlbumListFragment",
                "com.zaltatro.hw.app.fragment.repo.MagazineDetailFragment",
                "com.zaltatro.hw.app.fragment.repo.MagazineFragment",
                "com.zaltatro.hw.app.fragment.repo.RecommendFragment",
                "com.zaltatro.hw.app.fragment.repo.RecommendMoreFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperBestAlbumFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperBillFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHiResAlbumListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHiResFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHiResTagListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHotSongListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperNewDiscListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperNewSongListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperRepoAlbumTagsFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperSingleSongMainFragment",
                "com.zaltatro.hw.app.fragment.repo.hires2.HiResFragment",
                "com.zaltatro.hw.app.fragment.repo.musiclibrary.MusicLibraryFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.PersonalListDetailFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.ViperPlayListFragment",
                "com.zaltatro.hw.app.mymusic.ViperFavAlbumListFragment",
                "com.zaltatro.hw.app.mymusic.ViperMyClouldAlbumListFragment",
                "com.zaltatro.hw.app.startguide.ViperGuideActivity",
                "com.zaltatro.hw.app.update.UpdateBroadcastReceiver",
                "com.zaltatro.hw.app.usercenter.HiFiVipExchangeActivity",
                "com.zaltatro.hw.app.usercenter.HiFiVipExchangeFragment",
                "com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity",
                "com.zaltatro.hw.app.usercenter.ViperPurchasedActivity",
                "com.zaltatro.hw.app.usercenter.ViperUserInfoActivity",
                "com.zaltatro.hw.app.usercenter.ViperUserCenterFragment");
    }

    /** The album page as the album detail's callers open it: with the album's id. */
    @Test
    public void albumDetailOpens() throws Exception {
        boot();
        Intent intent = new Intent(app, ViperAlbumDetailActivity.class).putExtra("albumid", 1);
        Activity activity = Robolectric.buildActivity(ViperAlbumDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /**
     * Tab pages that need their parent: the parent's pager makes them in the layout pass that a device runs
     * before the parent's resume message (the test host lays nothing out by itself).
     */
    @Test
    public void tabPagesOpenInTheirParent() throws Exception {
        boot();
        openWithPages("com.zaltatro.hw.app.fragment.ViperRepoFragment",
                "com.zaltatro.hw.app.fragment.repo.RecommendFragment",
                "com.zaltatro.hw.app.fragment.repo.musiclibrary.MusicLibraryFragment",
                "com.zaltatro.hw.app.fragment.repo.hires2.HiResFragment");
        openWithPages("com.zaltatro.hw.app.fragment.repo.ViperHiResTagListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHiResTagNewListFragment",
                "com.zaltatro.hw.app.fragment.repo.ViperHiResTagHotListFragment");
        openWithPages("com.zaltatro.hw.app.fragment.repo.playlist.ViperPlayListFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.HiFiPlayListFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.PersonalPlayListFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.VIPPlayListFragment",
                "com.zaltatro.hw.app.fragment.repo.playlist.ThemePlayListFragment");
        // The album card's "more" (AlbumCardHolder.openRecordTagDetail): one ALL tab, set before the page starts.
        List<ViperRecordTabConfigEntity.RecordTabItem> tabs = new ArrayList<>();
        ViperRecordTabConfigEntity.RecordTabItem item = new ViperRecordTabConfigEntity.RecordTabItem();
        item.setTabId(89);
        item.setTabName("ALL");
        tabs.add(item);
        RecordTagDetailFragment.setTabList(tabs);
        Bundle args = new Bundle();
        args.putString("key_title", "最新专辑");
        args.putBoolean("key_sort_type_show", false);
        args.putInt("key_sort_type", 2);
        openWithPages(args, RecordTagDetailFragment.class.getName(),
                "com.zaltatro.hw.app.fragment.record.fragment.RecordTagDetailSubFragment");
    }

    /** The EQ editor as the listen slide and the player open it (ActivityNavigator.openViperEq). */
    @Test
    public void eqEditorOpens() throws Exception {
        boot();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openViperEq(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ViperEQCustomActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /** The buy page as a message's VIP link opens it: by its action, which the manifest routes. */
    @Test
    public void buyPageOpens() throws Exception {
        boot();
        ViperMessageHelper.openBuyVipPage(app, "https://m.music.example/vip.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ComponentName page = intent.resolveActivity(app.getPackageManager());
        assertEquals(ViperMusicBuyWebActivity.class.getName(), page.getClassName());
        Activity activity = Robolectric.buildActivity(ViperMusicBuyWebActivity.class, intent.setComponent(page))
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /** The NAS pages bind the DLNA service, which answers with its binder as on a device. */
    @Test
    public void nasPagesOpen() throws Exception {
        boot();
        Intent bind = new Intent(app, DlnaService.class);
        DlnaService service = Robolectric.buildService(DlnaService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DlnaService.class), service.onBind(bind));
        newFrame();
        FragmentLauncher.startFragment(BrowseNASFragment.class, null);
        ShadowLooper.idleMainLooper();
        assertEquals(BrowseNASFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        Activity activity = Robolectric.buildActivity(BrowseNasActivity.class, new Intent(app, BrowseNasActivity.class))
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    /** The break-in device pages as ChooseBreakInDeviceFragment opens them: its device list, a tapped brand. */
    @Test
    public void breakInDevicePagesOpen() throws Exception {
        boot();
        BreakInDeviceEntity.Brand brand = new BreakInDeviceEntity.Brand();
        brand.setBrandId(1);
        brand.setBrandName("Brand");
        BreakInDeviceEntity.Model model = new BreakInDeviceEntity.Model(brand);
        model.setModelId(1);
        model.setModelName("Model");
        ArrayList<BreakInDeviceEntity.Model> models = new ArrayList<>();
        models.add(model);
        Bundle list = new Bundle();
        list.putParcelableArrayList("key_list", models);
        openWith(BreakInDeviceDeleteFragment.class, list);
        Bundle tapped = new Bundle();
        tapped.putParcelable("key_brand", brand);
        tapped.putParcelable("key_model", model);
        openWith(BreakInDeviceModelFragment.class, tapped);
    }

    /** A theme's page as ThemePlayListFragment opens it: the tapped theme (read from the theme config) set first. */
    @Test
    public void themeDetailOpens() throws Exception {
        boot();
        ViperThemePlayList.ThemePlayListItem theme = new Gson().fromJson(
                "{\"name\":\"Theme\",\"intro\":\"Intro\",\"playListTagId\":1}", ViperThemePlayList.ThemePlayListItem.class);
        ViperThemeDetailFragment.setPlayListItem(theme);
        openWith(ViperThemeDetailFragment.class, new Bundle());
    }

    /**
     * The settings page's car lyric switch: switched on, it asks for the driving disclaimer; the disclaimer's cancel
     * leaves the switch and the setting off, with no second disclaimer.
     */
    @Test
    public void carLyricDisclaimerCancelLeavesItOff() throws Exception {
        boot();
        Activity settings = Robolectric.buildActivity(ViperHighSettingFragment.class,
                new Intent(app, ViperHighSettingFragment.class)).setup().get();
        CompoundButton carLyric = settings.findViewById(R.id.car_lyric_switch);
        carLyric.performClick();
        ShadowLooper.idleMainLooper();
        PopDialog disclaimer = (PopDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.getNegativeButton().performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(carLyric.isChecked());
        assertFalse(AudioSettingsPreferences.getInstance().isCarLyric());
    }

    /**
     * A private list as PersonalPlayListFragment opens it (the tapped list's id), on a device whose network dropped
     * after the tap: the page offers its retry bar, and no loading bar comes up and stays.
     */
    @Test
    public void personalListOfflineOffersRetry() throws Exception {
        boot();
        newFrame();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bundle data = new Bundle();
        data.putInt("personalListId", 1);
        FragmentLauncher.startFragment(PersonalListDetailFragment.class, data);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = MediaActivity.mediaActivityWeakReference.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View page = FragmentLauncher.getCurrentFragment().getView();
        assertTrue(page.findViewById(R.id.refresh_bar).isShown());
        assertFalse(page.findViewById(R.id.loading_bar).isShown());
    }

    private void openWith(Class<? extends Fragment> page, Bundle args) {
        newFrame();
        FragmentLauncher.startFragment(page, args);
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
        assertEquals(page, shown.getClass());
        assertNotNull(shown.getView());
    }

    private void openWithPages(String parent, String... pages) throws Exception {
        openWithPages(new Bundle(), parent, pages);
    }

    private void openWithPages(Bundle args, String parent, String... pages) throws Exception {
        newFrame();
        FragmentLauncher.startFragment(Class.forName(parent).asSubclass(Fragment.class), args);
        MediaActivity frame = MediaActivity.mediaActivityWeakReference.get();
        frame.getSupportFragmentManager().executePendingTransactions();
        View decor = frame.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment shown = FragmentLauncher.getCurrentFragment();
        for (String page : pages) {
            Fragment child = null;
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                if (f.getClass().getName().equals(page)) {
                    child = f;
                }
            }
            assertNotNull(page, child);
            assertNotNull(page, child.getView());
        }
    }

    /**
     * A scene list's detail answer as the daily and private lists read it (SceneDetailConverterFactory.parseDetail,
     * each song through DailyBillSongParser): an empty, failed or data-less answer fails; songs take seconds as
     * milliseconds, the FLAC hash and size over the APE ones, the cover at size 120, their singers and the
     * copyright-list flag; the theme carries the collect total and its show times as milliseconds of the day.
     */
    @Test
    public void sceneDetailAnswerParses() {
        SceneDetailResponse failed = new SceneDetailResponse();
        assertFalse(SceneDetailConverterFactory.parseDetail("", failed, "scene"));
        assertFalse(SceneDetailConverterFactory.parseDetail("{\"status\":0,\"data\":{}}", failed, "scene"));
        assertFalse(SceneDetailConverterFactory.parseDetail("{\"status\":1}", failed, "scene"));
        assertEquals(1, failed.status);
        assertNull(failed.songs);
        String answer = "{\"status\":1,\"data\":{\"theme_id\":7,\"collect_total\":42,\"song_list\":["
                + "{\"filename\":\"A - B\",\"time_length\":245,\"mv_hash\":\"mv1\",\"hash_ape\":\"ape1\","
                + "\"hash_flac\":\"flac1\",\"filesize_ape\":10,\"filesize_flac\":20,\"inlist\":0,"
                + "\"sizable_cover\":\"http://cover/{size}/a.jpg\",\"singerinfo\":[{\"id\":5,\"name\":\"A\"}]},"
                + "{\"filename\":\"C - D\",\"hash_ape\":\"ape2\",\"filesize_ape\":30,\"inlist\":1}],"
                + "\"theme_detail\":{\"id\":7,\"title\":\"Night\",\"show_tm\":[{\"beg\":\"08:30\",\"end\":\"\"}]}}}";
        SceneDetailResponse scene = new SceneDetailResponse();
        assertTrue(SceneDetailConverterFactory.parseDetail(answer, scene, "scene"));
        assertEquals(7, scene.themeId);
        assertEquals(2, scene.songs.size());
        KGSong first = scene.songs.get(0);
        assertEquals(245000, first.getDuration());
        assertEquals("mv1", first.getMvHash());
        assertEquals("flac1", first.getSqHash());
        assertEquals(20, first.getSqSize());
        assertEquals("http://cover/120/a.jpg", first.getImgUrl());
        assertEquals(5, first.getSingerInfos()[0].getId());
        assertEquals(-1, first.getInList());
        KGSong second = scene.songs.get(1);
        assertEquals("ape2", second.getSqHash());
        assertEquals(30, second.getSqSize());
        assertEquals(1, second.getInList());
        assertEquals("Night", scene.playlist.mainTitleCn);
        assertEquals(42, scene.playlist.getCollectCount());
        assertEquals(30600000L, (long) scene.playlist.activeTimes.get(0).first);
        assertEquals(-1L, (long) scene.playlist.activeTimes.get(0).second);
    }

    /**
     * A scene list's detail answer that succeeds with data but no song list fails the parse like a data-less one,
     * rather than throwing out of the converter (which turned the whole fetch into null).
     */
    @Test
    public void sceneDetailAnswerWithoutSongsFails() {
        SceneDetailResponse scene = new SceneDetailResponse();
        assertFalse(SceneDetailConverterFactory.parseDetail("{\"status\":1,\"data\":{\"theme_id\":7}}", scene, "scene"));
        assertEquals(1, scene.status);
        assertNull(scene.songs);
    }

    /**
     * A recommended single's song info answer (SingleSongInfoConverterFactory.parseSongInfoResponse) for a song held
     * in 128 and 320 only, with no flac quality: its privilege and its trans param still come through.
     */
    @Test
    public void singleWithoutFlacKeepsPrivilege() {
        String answer = "{\"status\":1,\"data\":[{\"base\":{\"songname\":\"Hello\",\"author_name\":\"Adele\"},"
                + "\"copyright\":{\"qualities\":{\"128\":{\"privilege\":8},\"320\":{\"privilege\":10}},"
                + "\"trans_param\":{\"mixId\":77}}}]}";
        KGMusic song = SingleSongInfoConverterFactory.parseSongInfoResponse(answer).getData().get(0);
        assertEquals("Adele-Hello", song.getDisplayName());
        assertEquals(8, song.getPrivilege());
        assertNotNull(song.getMusicTransParamEnenty());
        assertEquals(77, song.getMusicTransParamEnenty().getMixId());
    }

    /**
     * A NAS folder's browse result as the NAS pages read it (DidlParser.parse of the DIDL-Lite text): folders and
     * songs come apart with their ids and counts; a song's extension comes from its address less the query, its
     * "H:MM:SS.fff" or "MM:SS" length in milliseconds, and a song with no artist takes its title's part before " - ",
     * else its creator.
     */
    @Test
    public void nasBrowseResultParses() throws Exception {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">\n"
                + "<container id=\"64$1\" parentID=\"64\" childCount=\"12\" restricted=\"1\"><dc:title>Jazz</dc:title>"
                + "</container>\n<item id=\"64$2\" parentID=\"64\"><dc:title>Adele - Hello</dc:title>"
                + "<res duration=\"0:03:25.500\">http://nas.local/music/hello.flac?v=1.2</res></item>\n"
                + "<item id=\"64$3\" parentID=\"64\"><dc:title>Rain</dc:title><dc:creator>Mei Su</dc:creator>"
                + "<res duration=\"04:10\">http://nas.local/music/rain.mp3</res></item>\n</DIDL-Lite>";
        DidlParser result = DidlParser.parse(didl.getBytes("UTF-8"));
        assertEquals(1, result.getContainers().size());
        DidlContainer folder = result.getContainers().get(0);
        assertEquals("Jazz", folder.title);
        assertEquals("64", folder.parentId);
        assertEquals(12, folder.childCount);
        assertTrue(folder.restricted);
        assertEquals(2, result.getItems().size());
        DidlItem hello = result.getItems().get(0);
        assertEquals("64$2", hello.objectId);
        assertEquals("flac", hello.extension);
        assertEquals(205000, hello.durationMs);
        assertEquals("Adele", hello.artist);
        DidlItem rain = result.getItems().get(1);
        assertEquals("mp3", rain.extension);
        assertEquals(250000, rain.durationMs);
        assertEquals("Mei Su", rain.artist);
    }

    /**
     * The song info of a song not on disk (ViperUtils.buildAudioInfo, as the player's info dialog reads it): the bit
     * rate comes from the quality's size over the song's duration, 4,000,000 bytes in 250 s giving 128 kbps.
     */
    @Test
    public void onlineSongBitRateFromSizeAndDuration() {
        KGFile file = new KGFile();
        file.setFilePath("/nowhere/Singer - Song.mp3");
        file.setFileSize(4000000L);
        file.setDuration(250000L);
        AudioInfo info = ViperUtils.buildAudioInfo(file, AudioQuality.QUALITY_LOW.getCode());
        assertEquals(128, info.getBitrate());
        assertEquals("mp3", info.getFormat());
    }

    /**
     * A firmware package already on disk that matches its MD5 (RomUpdater.downloadUpdate, as the install dialog's
     * button starts it) is marked ready at the package path and keeps the stored notes and download link.
     */
    @Test
    public void verifiedFirmwareKeepsNotesAndLink() throws Exception {
        File pkg = new File(RomUpdater.updatePackagePath);
        pkg.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(pkg);
        out.write("firmware".getBytes("UTF-8"));
        out.close();
        HifiUpdatePrefs prefs = HifiUpdatePrefs.getInstance();
        prefs.putBoolean(R.string.is_new_rom_available_key, true);
        prefs.putFloat(R.string.new_rom_version_key, 2.5f);
        prefs.putString(R.string.new_rom_path_key, "");
        prefs.putString(R.string.new_rom_md5_key, FileHashUtil.getFileHash(pkg));
        prefs.putString(R.string.new_rom_desc_key, "Fixes");
        prefs.putString(R.string.new_rom_down_link_key, "http://localhost/rom.zip");
        new RomUpdater(RuntimeEnvironment.getApplication()).downloadUpdate();
        for (int i = 0; i < 200 && !RomUpdater.updatePackagePath.equals(RomUpdater.loadUpdateInfo().getUrl()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        UpdateSettings saved = RomUpdater.loadUpdateInfo();
        assertEquals(RomUpdater.updatePackagePath, saved.getUrl());
        assertEquals("Fixes", saved.getHash());
        assertEquals("http://localhost/rom.zip", saved.getFileName());
    }
}
