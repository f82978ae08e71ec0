package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Bundle;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.additionalui.TabPlayBarView;
import com.zaltatro.android.app.dialog.custom.SongListNameDialog;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.dialog.MusicSelectActivity;
import com.zaltatro.android.download.downloadmanager.DownloadDialogActivity;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.ArtistNameNormalizer;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.DownloadInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.LocalInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.guide.GuideDialogManager;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeMainFragment;
import com.zaltatro.android.mymusic.playlist.HistoryListFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistResultFragment;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.android.scan.activity.ScanSpecialResultFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.datacollect.view.web.DataCollectWebView;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.android.musiccloud.ui.ExternalDiskListFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.PlaylistMerger;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.scan.SongScanner;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.loopback.LoopbackServer;
import com.zaltatro.viper.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

/** The mymusic region's jobs open from the running app. */
public class MymusicJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.mymusic.playlist.HistoryPlayListBaseFragment",
                "com.zaltatro.android.download.DownloadHistroyFragment",
                "com.zaltatro.android.download.DownloadManagerMainFragment",
                "com.zaltatro.android.download.DownloadedMVFragment",
                "com.zaltatro.android.download.downloadmanager.DownloadDialogActivity",
                "com.zaltatro.android.musiccloud.ui.ExternalDiskListFragment",
                "com.zaltatro.android.musiccloud.ui.ExternalDiskUploadFragment",
                "com.zaltatro.android.musiccloud.ui.ExternalDiskUploadResultFragment",
                "com.zaltatro.android.musiccloud.ui.ExternalDiskUploadSelectFragment",
                "com.zaltatro.android.musiccloud.ui.ExternalUserListFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudBackupSettingFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudLocalUploadFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudSearchFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudUploadingFragment",
                "com.zaltatro.android.musiccloud.ui.MusicCloudUploadingMainFragment",
                "com.zaltatro.android.musiccloud.ui.uploading.MusicCloudUploadingExternalFragment",
                "com.zaltatro.android.musiccloud.ui.uploading.MusicCloudUploadingLocalFragment",
                "com.zaltatro.android.mymusic.FavAudioGuessFragment",
                "com.zaltatro.android.mymusic.FavAudioListFragment",
                "com.zaltatro.android.mymusic.FavCloudPlayListFragment",
                "com.zaltatro.android.mymusic.FavMVlistFragment",
                "com.zaltatro.android.mymusic.FavMainFragment",
                "com.zaltatro.android.mymusic.localmusic.LocalMusicFragment",
                "com.zaltatro.android.mymusic.localmusic.LocalUpgradeFragment",
                "com.zaltatro.android.mymusic.localmusic.MyLocalMusicSortedListFragment",
                "com.zaltatro.android.mymusic.localmusic.backupRecovery.view.BackupAndRecoveryFragment",
                "com.zaltatro.android.mymusic.playlist.AddToPlaylistFragment",
                "com.zaltatro.android.mymusic.playlist.FavCloudPlayListFragment",
                "com.zaltatro.android.mymusic.playlist.HistoryAlbumFragment",
                "com.zaltatro.android.mymusic.playlist.HistoryListFragment",
                "com.zaltatro.android.mymusic.playlist.HistoryMainFragment",
                "com.zaltatro.android.mymusic.playlist.HistoryPlayListFragment",
                "com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment",
                "com.zaltatro.android.mymusic.playlist.MyCloudPlayListRecommendIconFragment",
                "com.zaltatro.android.mymusic.playlist.MyPlaylistSortFragment",
                "com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportOtherPlaylistFragment",
                "com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistResultFragment",
                "com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.ImportPlaylistWebViewFragment",
                "com.zaltatro.android.mymusic.playlist.mv.view.HistoryVideoFragment",
                "com.zaltatro.android.mymusic.playlist.pclist.PCDefaultListSongFragment",
                "com.zaltatro.android.scan.activity.ScanFilterFolderFragment",
                "com.zaltatro.android.scan.activity.ScanFragment",
                "com.zaltatro.android.scan.activity.ScanSelectFoldersFragment",
                "com.zaltatro.android.scan.activity.ScanSettingFragment",
                "com.zaltatro.android.scan.activity.ScanSpecialResultFragment",
                "com.zaltatro.android.scan.activity.ScanTypeFragment");
    }

    /**
     * A list's footers as the favourites page swaps them (KGRecyclerView): with the first of two footers removed, the
     * list shows the other one.
     */
    @Test
    public void removedFooterLeavesTheOtherShown() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KGRecyclerView rows = new KGRecyclerView(host);
        rows.setAdapter(new KGRecyclerView.Adapter() {
            @Override
            public int getDataCount() {
                return 0;
            }

            @Override
            public KGRecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
                return new KGRecyclerView.ViewHolder<Object>(new View(host));
            }

            @Override
            public void onBindItemViewHolder(KGRecyclerView.ViewHolder holder, int position) {
            }
        });
        host.setContentView(rows);
        TextView tip = new TextView(host);
        TextView count = new TextView(host);
        rows.addFooterView(tip);
        rows.addFooterView(count);
        ShadowLooper.idleMainLooper();
        rows.removeFooterView(tip);
        ShadowLooper.idleMainLooper();
        assertTrue(count.isShown());
        assertFalse(tip.isShown());
    }

    /**
     * The VIP-song (invalid music) pages as the local-music bar opens them: the list's songs are handed over
     * (AbsInvalidMusicFragment.setPendingMusic), then the page starts with no arguments.
     */
    @Test
    public void invalidMusicPagesOpen() throws Exception {
        boot();
        for (Class<? extends AbsInvalidMusicFragment> page : new Class[] {
                LocalInvalidMusicFragment.class, DownloadInvalidMusicFragment.class}) {
            newFrame();
            AbsInvalidMusicFragment.setPendingMusic(new ArrayList<LocalMusic>());
            FragmentLauncher.startFragment(page, null);
            ShadowLooper.idleMainLooper();
            assertEquals(page, FragmentLauncher.getCurrentFragment().getClass());
        }
    }

    /**
     * Local-music tabs (and the pages that host them) inflate their lists in a runnable posted 2 s after the page is
     * created: each stays shown until its list is in.
     */
    @Test
    public void localMusicTabsInflateTheirLists() throws Exception {
        boot();
        for (String job : new String[] {
                "com.zaltatro.android.mymusic.localmusic.LocalAlbumFragment",
                "com.zaltatro.android.mymusic.localmusic.LocalFolderFragment",
                "com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment",
                "com.zaltatro.android.mymusic.localmusic.LocalSingerFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeAlbumFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeFolderFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeLanguageFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeMainFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeQualityFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeSingerFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeSongFragment",
                "com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeYearFragment"}) {
            open(Class.forName(job));
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The download selector with the extras the download flow builds for one song (AbsBaseActivity's selector
     * bundle, which MusicSelectDialog reads under the same keys): nothing in the tree starts this activity. With the
     * high quality downloaded and hi-res not, the hi-res row is offered as not downloaded.
     */
    @Test
    public void musicSelectOpens() throws Exception {
        boot();
        KGSong song = new KGSong("download");
        song.setDisplayName("singer - song");
        song.setHashValue("0123456789abcdef0123456789abcdef");
        Intent intent = new Intent(app, MusicSelectActivity.class)
                .putExtra(MusicSelectActivity.TITLE_NAME_KEY, song.getDisplayName())
                .putExtra(MusicSelectActivity.LOW_SIZE_KEY, "3.2M")
                .putExtra(MusicSelectActivity.HIGH_SIZE_KEY, "8.1M")
                .putExtra(MusicSelectActivity.HIGH_QUALITY_SONG_CACHED_TYPE, MusicSelectActivity.SONG_DOWNLOADED)
                .putExtra("hires_size_key", "32.4M")
                .putExtra(MusicSelectActivity.DOWNLOAD_SONGS, new KGSong[] {song})
                .putExtra(MusicSelectActivity.DOWNLOAD_TYPE, MusicSelectActivity.TYPE_SINGLE);
        Activity shown = Robolectric.buildActivity(MusicSelectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isFinishing());
        View hiRes = ((ListView) shown.findViewById(android.R.id.list)).getChildAt(1);
        assertTrue(hiRes.isShown() && hiRes.isEnabled());
        assertTrue(((TextView) hiRes.findViewById(androidx.media.R.id.title)).getText().toString().endsWith(" (32.4M)"));
    }

    /**
     * A forced update (type 2) without auto install, downloaded (here from the loopback server's radio audio): the
     * dialog stays open and asks the user to confirm the install.
     */
    @Test
    public void forcedUpdateAsksToInstall() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        try {
            boot();
            Intent intent = new Intent(app, DownloadDialogActivity.class)
                    .putExtra(DownloadDialogActivity.RESURL_KEY, "http://127.0.0.1:" + server.getPort() + "/radio/301")
                    .putExtra(DownloadDialogActivity.FILEPATH_KEY, new File(app.getCacheDir(), "update.apk").getPath())
                    .putExtra("updatetype", 2);
            Activity dialog = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
            TextView intro = (TextView) dialog.findViewById(R.id.intro);
            for (int i = 0; i < 100 && !new File(app.getCacheDir(), "update.apk").exists(); i++) {
                Thread.sleep(50);
            }
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isFinishing());
            assertEquals(app.getString(R.string.apk_install_confirm), intro.getText().toString());
            assertTrue(intro.isShown());
        } finally {
            server.stop();
        }
    }

    /** A new playlist asks for its name: the name dialog (an InputDialog, whose boxes the skin tints) shows and reads the typed name. */
    @Test
    public void newPlaylistAsksForItsName() throws Exception {
        boot();
        newFrame();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        CloudPlaylistHelper.getInstance().createPlaylistWithMusic(frame, new ArrayList<KGMusic>(), "test", false, null,
                new CloudMusicModel());
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SongListNameDialog && dialog.isShowing());
        ((SongListNameDialog) dialog).releaseBlur().setText(" Road trip ");
        assertEquals("Road trip", ((SongListNameDialog) dialog).applyBlur());
        // A name past the 60-byte limit is cut back to it from its end.
        ((SongListNameDialog) dialog).releaseBlur().setText("Road trip to the sea and back again, with a song for every mile");
        assertEquals("Road trip to the sea and back again, with a song for every m", ((SongListNameDialog) dialog).applyBlur());
    }

    /**
     * The cloud list merge rules that the first sync after login (CloudPlaylistManager) and the songs' synced-user
     * marks (PlaylistSongDao) go by: a list's user ids are a run of "id," that gains each id once; with no cloud
     * space a sync stops at 2000 songs and 100 lists, counting what the cloud holds less its favourites list.
     */
    @Test
    public void cloudMergeRules() {
        assertEquals("12,", PlaylistMerger.appendUserId(null, 12));
        assertEquals("12,34,", PlaylistMerger.appendUserId("12,", 34));
        assertEquals("12,34,", PlaylistMerger.appendUserId("12,34,", 34));
        assertTrue(PlaylistMerger.containsUserId("12,34,", 34));
        assertFalse(PlaylistMerger.containsUserId("12,", 34));
        assertFalse(PlaylistMerger.containsUserId("", 34));
        Playlist synced = new Playlist();
        synced.setNickname("12,");
        List<KGPlaylistMusic> songs = new ArrayList<>();
        assertFalse(PlaylistMerger.needsUserUpdate(synced, songs, 12));
        assertTrue(PlaylistMerger.needsUserUpdate(synced, songs, 34));
        for (int i = 0; i < 30; i++) {
            songs.add(new KGPlaylistMusic(new KGMusic("sync"), "sync"));
        }
        assertTrue(PlaylistMerger.needsUserUpdate(synced, songs, 12));
        assertEquals(10, PlaylistMerger.chooseSyncMusics(songs, 1990, false).size());
        assertEquals(30, PlaylistMerger.chooseSyncMusics(songs, 1990, true).size());
        assertTrue(PlaylistMerger.canSyncSongs(1999, false));
        assertFalse(PlaylistMerger.canSyncSongs(2000, false));
        assertTrue(PlaylistMerger.canSyncSongs(2000, true));
        assertTrue(PlaylistMerger.canSyncPlaylists(99, false));
        assertFalse(PlaylistMerger.canSyncPlaylists(100, false));
        ArrayList<Playlist> cloud = new ArrayList<>();
        String[] names = {"Road", KGCommonApplication.getContext().getString(ResourceIds.StringRes.kg_navigation_my_fav), "Rain"};
        for (int i = 0; i < names.length; i++) {
            Playlist list = new Playlist();
            list.setName(names[i]);
            list.setTrackCount(i + 3);
            cloud.add(list);
        }
        assertEquals(12, PlaylistMerger.sumSongCount(cloud));
        assertEquals(2, PlaylistMerger.countNonFavPlaylists(cloud));
    }

    /**
     * The key the local singer lists group songs under (ArtistNameNormalizer.normalize, as LocalSingerFragment,
     * MagicEyeSingerFragment and the singer adapters use it): a song of several singers ("A、B") goes under its first
     * named singer, in any case.
     */
    @Test
    public void localSingerGroupingKey() {
        assertEquals("lin qing", ArtistNameNormalizer.normalize("Lin Qing、Mei Su"));
        assertEquals("mei su", ArtistNameNormalizer.normalize("、Mei Su、Lin Qing"));
        assertEquals(ArtistNameNormalizer.normalize("LIN QING"), ArtistNameNormalizer.normalize("Lin Qing"));
    }

    /**
     * Local music as a user reaches it: audio files in the Music folder (beside a text file, an empty .mp3, and a song
     * in the lyrics folder that the scan skips), the board's local music entry, the empty list's scan button, scan-all
     * with the storage access the user allows and the app's own short-audio filter, the result page's counts and its
     * add button, then the local list with each song's singer, the board's count, a tapped row that plays from its start
     * (the player page, opened from the play bar, shows where; its seek bar dragged to the start plays on from there), a
     * delete.
     */
    @Test
    public void scanListsPlaysAndDeletesLocalSongs() throws Exception {
        // The scanner and the database helper start once a process on a device, in its one data folder; here an
        // earlier test's app (with a data folder of its own) may have started them.
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        boot();
        // The host's own external folder is named "external-cache", which the scan skips as a cache folder.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage").resolve("emulated/0"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        assertTrue(new File(music, "Live Sets").mkdirs() && new File(root, "kugou/lyrics").mkdirs());
        hostAudio(new File(music, "Ivo Brandt - Salt Road.mp3"), 98317, 183000, "Ivo Brandt", "Salt Road", "Harbour Songs");
        hostAudio(new File(music, "Live Sets/Tamsin Rye - Harbor Lights.mp3"), 133197, 241000, null, null, null);
        hostAudio(new File(music, "Orla Finch - Copper Kettle.mp3"), 49157, 97000, null, null, null);
        hostAudio(new File(root, "kugou/lyrics/Ivo Brandt - Hidden.mp3"), 4096, 200000, null, null, null);
        Files.write(new File(music, "setlist.txt").toPath(), new byte[4096]);
        assertTrue(new File(music, "blank.mp3").createNewFile());
        newFrame();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        frame.findViewById(R.id.ll_local_music).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AbsFrameworkFragment page = FragmentLauncher.getCurrentFragment();
        visible(page.getView(), R.id.scan_song).performClick();
        Activity type = Robolectric.buildActivity(ScanTypeFragment.class, shadowOf(frame).getNextStartedActivity()).setup().get();
        type.findViewById(R.id.btn_scan_all).performClick();
        ShadowLooper.idleMainLooper();
        // The system's storage prompt, which the user allows.
        Activity prompt = Robolectric.buildActivity(PermissionActivity.class, shadowOf(type).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Activity scan = Robolectric.buildActivity(ScanFragment.class, shadowOf(type).getNextStartedActivity()).setup().get();
        TextView add = scan.findViewById(R.id.result_add_button);
        for (int i = 0; i < 100 && !(add.isShown() && add.getText().toString().equals(app.getString(R.string.scan_result_add_to_local_num, 3))); i++) {
            settle();
        }
        assertEquals(app.getString(R.string.scan_result_add_to_local_num, 3), add.getText().toString());
        ListView folders = scan.findViewById(R.id.scan_select_list);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            collectTexts(folders.getAdapter().getView(i, null, folders), result);
        }
        assertTrue(result.toString(), result.indexOf("|" + app.getString(R.string.numofsongs, "2") + "|") >= 0
                && result.indexOf("|" + app.getString(R.string.numofsongs, "1") + "|") >= 0);
        add.performClick();
        for (int i = 0; i < 100 && LocalMusicManager.localMusicCount < 3; i++) {
            settle();
        }
        assertEquals(3, LocalMusicDao.getUserAddedNotDeleted().size());
        // The cloud backup finds an added song again by its hash or mix id.
        LocalMusic added = LocalMusicDao.getUserAddedNotDeleted().get(0);
        assertEquals(added.getKGFile().getFilePath(), LocalMusicDao.getByFileIdOrHash(added.getKGFile().getMixId(),
                added.getKGFile().getMusicHash()).getKGFile().getFilePath());
        assertSame(page, FragmentLauncher.getCurrentFragment());
        LocalMusicFragment songs = null;
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            songs = tab instanceof LocalMusicFragment ? (LocalMusicFragment) tab : songs;
        }
        ListView list = songs.getListDelegate().getListView();
        for (int i = 0; i < 50 && list.getAdapter().getCount() < list.getHeaderViewsCount() + 3; i++) {
            settle();
        }
        int row = list.getHeaderViewsCount();
        StringBuilder rows = new StringBuilder();
        for (int i = row; i < row + 3; i++) {
            collectTexts(list.getAdapter().getView(i, null, list), rows);
            LocalMusic song = (LocalMusic) list.getAdapter().getItem(i);
            rows.append(song.getTrackName()).append('/').append(song.getArtistName()).append('/').append(song.getDuration());
        }
        assertTrue(rows.toString(), rows.indexOf("|Salt Road||Ivo Brandt|Salt Road/Ivo Brandt/183000") >= 0
                && rows.indexOf("|Harbor Lights||Tamsin Rye|Harbor Lights/Tamsin Rye/241000") >= 0
                && rows.indexOf("|Copper Kettle||Orla Finch|Copper Kettle/Orla Finch/97000") >= 0);

        // A tapped row plays that song.
        LocalMusic tapped = (LocalMusic) list.getAdapter().getItem(row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        for (int i = 0; i < 50 && !PlaybackServiceUtil.isPlaying(); i++) {
            settle();
        }
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertEquals(tapped.getKGFile().getFilePath(), PlaybackServiceUtil.getCurrentPath());
        // It plays from its start. The player page, opened from the play bar, shows where it plays (the host's clock
        // runs on while the page opens); its seek bar dragged from the middle to the start moves the song there, and
        // the song plays on from it.
        assertTrue(PlaybackServiceUtil.getPosition() + "", PlaybackServiceUtil.getPosition() < 3000);
        ((TabPlayBarView) frame.findViewById(R.id.bottom_tab_play_bar)).clickArea.performClick();
        settle();
        View player = FragmentLauncher.getCurrentFragment().getView();
        SeekBar seeker = player.findViewById(R.id.player_seeker);
        long at = PlaybackServiceUtil.getPosition();
        assertTrue(at + "", at < PlaybackServiceUtil.getDuration() / 2 && seeker.isShown()
                && Math.abs(seeker.getProgress() - at * seeker.getMax() / PlaybackServiceUtil.getDuration()) <= 2);
        seeker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.UNSPECIFIED));
        seeker.layout(0, 0, 1000, seeker.getMeasuredHeight());
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            seeker.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 30, 0));
        }
        settle();
        long start = PlaybackServiceUtil.getPosition();
        assertTrue(start + "", start < 3000);
        assertTrue(seeker.getProgress() + "", seeker.getProgress() < seeker.getMax() / 20);
        assertTrue(((TextView) player.findViewById(R.id.player_current_time)).getText().toString().matches("00:0[0-3]"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(PlaybackServiceUtil.getPosition() + "", Math.abs(PlaybackServiceUtil.getPosition() - start - 2000) < 1000);
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertSame(page, FragmentLauncher.getCurrentFragment());

        // The row's delete, as the page's delete action opens it (KGSystemUtil.deleteAudio), confirmed.
        KGSystemUtil.deleteAudio(songs.getActivity(), tapped, 1, new Intent().putExtra("mTitle", app.getString(R.string.local_music)));
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.positiveBtn).performClick();
        for (int i = 0; i < 50 && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 2; i++) {
            settle();
        }
        assertEquals(2, LocalMusicDao.getUserAddedNotDeleted().size());
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount() + 2, list.getAdapter().getCount());

        // Back on the board, its local music entry counts the songs left.
        page.getView().findViewById(R.id.iv_back).performClick();
        settle();
        TextView count = frame.findViewById(R.id.tv_local_music_count);
        assertTrue(count.isShown());
        assertEquals(app.getString(R.string.viper_main_menu_song_number, 2), count.getText().toString());
    }

    /**
     * Recently played as a user reaches it: two songs scanned into local music, the first played from the local list's
     * row and the second through the playing bar's next; the board's recently played entry lists both, the latest
     * first, and a tapped row plays its file (tapped again, it pauses).
     */
    @Test
    public void recentlyPlayedListsAndPlaysThePlayedSongs() throws Exception {
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        boot();
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("storage").resolve("emulated/0"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(music.mkdirs());
        hostAudio(new File(music, "Orla Venn - Copper Kites.mp3"), 98317, 180000, null, null, null);
        hostAudio(new File(music, "Tamsin Reyes - Paper Lanterns.mp3"), 81920, 150000, null, null, null);
        newFrame();
        Activity frame = FragmentLauncher.getCurrentFragment().getActivity();
        frame.findViewById(R.id.ll_local_music).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AbsFrameworkFragment page = FragmentLauncher.getCurrentFragment();
        visible(page.getView(), R.id.scan_song).performClick();
        Activity type = Robolectric.buildActivity(ScanTypeFragment.class, shadowOf(frame).getNextStartedActivity()).setup().get();
        type.findViewById(R.id.btn_scan_all).performClick();
        ShadowLooper.idleMainLooper();
        Activity prompt = Robolectric.buildActivity(PermissionActivity.class, shadowOf(type).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Activity scan = Robolectric.buildActivity(ScanFragment.class, shadowOf(type).getNextStartedActivity()).setup().get();
        TextView add = scan.findViewById(R.id.result_add_button);
        for (int i = 0; i < 100 && !(add.isShown() && add.getText().toString().equals(app.getString(R.string.scan_result_add_to_local_num, 2))); i++) {
            settle();
        }
        add.performClick();
        for (int i = 0; i < 100 && LocalMusicManager.localMusicCount < 2; i++) {
            settle();
        }
        LocalMusicFragment songs = null;
        for (Fragment tab : page.getChildFragmentManager().getFragments()) {
            songs = tab instanceof LocalMusicFragment ? (LocalMusicFragment) tab : songs;
        }
        ListView list = songs.getListDelegate().getListView();
        for (int i = 0; i < 100 && list.getAdapter().getCount() < list.getHeaderViewsCount() + 2; i++) {
            settle();
        }
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        for (int i = 0; i < 50 && !PlaybackServiceUtil.isPlaying(); i++) {
            settle();
        }
        String first = PlaybackServiceUtil.getCurrentPath();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        frame.findViewById(R.id.playing_bar_next).performClick();
        runStartedServices();
        assertEquals("Paper Lanterns", PlaybackServiceUtil.getCurrentSongName());

        page.getView().findViewById(R.id.iv_back).performClick();
        settle();
        frame.findViewById(R.id.ll_recently_play).performClick();
        settle();
        KGRecyclerView rows = null;
        for (Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
            rows = tab instanceof HistoryListFragment ? find(tab.getView(), KGRecyclerView.class) : rows;
        }
        for (int i = 0; i < 50 && ((KGRecyclerView.Adapter) rows.getAdapter()).getDataCount() < 2; i++) {
            settle();
        }
        // The page's rows as the screen lays them out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        StringBuilder shown = new StringBuilder();
        collectTexts(rows, shown);
        assertEquals(2, ((KGRecyclerView.Adapter) rows.getAdapter()).getDataCount());
        assertTrue(shown.toString(), shown.indexOf("Paper Lanterns") >= 0 && shown.indexOf("Paper Lanterns") < shown.indexOf("Copper Kites"));
        rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + 1).itemView.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        runStartedServices();
        assertEquals(first, PlaybackServiceUtil.getCurrentPath());
        assertTrue(PlaybackServiceUtil.isPlaying());
        // Tapped again, the playing row pauses.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + 1).itemView.performClick();
        runStartedServices();
        assertFalse(PlaybackServiceUtil.isPlaying());
    }

    /**
     * The board's local music entry opens the local music page over the board, and its back arrow, tapped before the
     * page's tabs set themselves up (2 s on), shows the board again.
     */
    @Test
    public void localMusicBackShowsTheBoard() throws Exception {
        boot();
        newFrame();
        AbsFrameworkFragment board = FragmentLauncher.getCurrentFragment();
        board.getActivity().findViewById(R.id.ll_local_music).performClick();
        ShadowLooper.idleMainLooper();
        AbsFrameworkFragment page = FragmentLauncher.getCurrentFragment();
        assertTrue(page instanceof LocalMusicMainFragment);
        page.getView().findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertSame(board, FragmentLauncher.getCurrentFragment());
    }

    /**
     * What the scan leaves out (SongScanner.scanFile, on the probe of the host's metadata reader): an empty .mp3,
     * whose probe fails, even with the short-audio filter off; with the filter on, a song of 15 s or less.
     */
    @Test
    public void scanLeavesOutEmptyAndShortFiles() throws Exception {
        boot();
        File dir = Files.createTempDirectory("scan").toFile();
        File blank = new File(dir, "blank.mp3");
        assertTrue(blank.createNewFile());
        File jingle = new File(dir, "Ivo Brandt - Jingle.mp3");
        hostAudio(jingle, 4096, 15000, "Ivo Brandt", "Jingle", null);
        SongScanner scanner = new SongScanner(app);
        assertEquals(0, scanner.scanFile(blank.getPath(), false, false, false, true));
        assertEquals(2, scanner.scanFile(jingle.getPath(), true, false, false, true));
    }

    /**
     * A playlist imported from another app's share page, as the web page's import link opens it (the page's address in
     * "url"): when the page has loaded, the import service's answer (here from a loopback server) lists a song that has
     * no 320 kbit/s version, and the result page offers that song.
     */
    @Test
    public void importListsASongWithoutHighQuality() throws Exception {
        LoopbackServer fees = LoopbackServer.start();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] reply = ("{\"status\":1,\"data\":{\"name\":\"Road Songs\",\"count\":1,\"list\":[{\"where\":0,"
                + "\"author_name\":\"Lin Qing\",\"ori_audio_name\":\"Morning River\",\"audio_info\":{\"hash\":"
                + "\"0123456789abcdef0123456789abcdef\",\"filesize\":\"3440000\",\"timelength\":\"215000\"}}]}}").getBytes("UTF-8");
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            boot();
            ConfigManager2 config = ConfigManager2.getInstance();
            config.saveConfig(fees.getConfig(config.readCurrentConfig()).put("listen.cloudlistmodule.url.get_ext_list_song_v2",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/list"));
            config.reloadCache();
            newFrame();
            Bundle args = new Bundle();
            args.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/share");
            args.putString("type", "4");
            FragmentLauncher.startFragment(ImportOtherPlaylistFragment.class, args);
            ShadowLooper.idleMainLooper();
            // The share page finishes loading in the page's web view (which the page keeps out of its layout).
            Field web = ImportOtherPlaylistFragment.class.getDeclaredField("webView");
            web.setAccessible(true);
            WebView page = ((DataCollectWebView) web.get(FragmentLauncher.getCurrentFragment())).getPlatformWebView();
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            for (int i = 0; i < 100 && !(FragmentLauncher.getCurrentFragment() instanceof ImportPlaylistResultFragment); i++) {
                settle();
            }
            ListView songs = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.lv_import);
            for (int i = 0; i < 30 && songs.getAdapter().getCount() == 0; i++) {
                settle();
            }
            assertEquals(1, songs.getAdapter().getCount());
            assertEquals("Morning River", ((KGMusic) songs.getAdapter().getItem(0)).getSongName());
            StringBuilder row = new StringBuilder();
            collectTexts(songs.getAdapter().getView(0, null, songs), row);
            assertTrue(row.toString(), row.indexOf("|Lin Qing|") >= 0);
        } finally {
            server.stop(0);
            fees.stop();
        }
    }

    /**
     * The edit mode's folder tab (MagicEyeMainFragment) groups the local songs by their folder: with a scanned folder
     * of two songs by two singers and the song tab sorted new to old, the folder shows as one group, and its check box
     * selects both, which the group's line counts.
     */
    @Test
    public void magicEyeFolderGroupCountsItsSelection() throws Exception {
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance"),
                GuideDialogManager.class.getDeclaredField("instance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        boot();
        // The user has seen the edit mode's guide.
        SettingPreferences.getInstance().setHasShowLocalEditModeGuide(true);
        File dir = Files.createTempDirectory("Road Trip").toFile();
        SongScanner scanner = new SongScanner(app);
        for (String name : new String[] {"Ivo Brandt - Salt Road", "Orla Finch - Copper Kettle"}) {
            File song = new File(dir, name + ".mp3");
            hostAudio(song, 98317, 183000, null, null, null);
            scanner.scanFile(song.getPath(), false, false, false, true);
        }
        scanner.flushPendingSongs(false);
        LocalMusicManager.refreshLocalAudiosDefault();
        open(MagicEyeMainFragment.class);
        View page = FragmentLauncher.getCurrentFragment().getView();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        visible(page, R.id.local_music_edit_sort_btn).performClick();
        ViewGroup sorts = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pop_menu_local_audio_sorted_title).getParent().getParent();
        for (int i = 0; i < sorts.getChildCount(); i++) {
            TextView sort = sorts.getChildAt(i).findViewById(R.id.pop_menu_local_audio_sorted_title);
            if (sort != null && sort.getText().toString().equals(app.getString(R.string.kg_sorted_by_time_new_to_old))) {
                sorts.getChildAt(i).performClick();
            }
        }
        settle();
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_view)).getChildAt(0)).getChildAt(3).performClick();
        // The pager scrolls to the tapped tab's page frame by frame, as the screen draws; the page lists its folders.
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter().getCount() < 2); i++) {
            settle();
            page.getRootView().draw(new Canvas());
            list = (ListView) visible(page, R.id.local_folder_listview);
        }
        assertEquals(2, list.getAdapter().getCount());
        layOut(list);
        View group = list.getChildAt(0);
        assertEquals(dir.getName(), ((TextView) group.findViewById(R.id.folder_name)).getText().toString());
        group.findViewById(R.id.checkbox_container).performClick();
        settle();
        layOut(list);
        TextView line = list.getChildAt(0).findViewById(R.id.line2);
        assertTrue(line.isShown());
        assertEquals(app.getString(R.string.numofsongs, "2") + "，已选2首", line.getText().toString());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append('|').append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View parent, Class<T> type) {
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            T found = find(((ViewGroup) parent).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view with the id that shows, under parent. */
    private static View visible(View parent, int id) {
        if (parent.getId() == id && parent.isShown()) {
            return parent;
        }
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            View found = visible(((ViewGroup) parent).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A file of the size that the host's metadata reader (with the tags given) and media player answer for, as a device's decoder would. */
    private static void hostAudio(File file, int size, int duration, String artist, String title, String album) throws Exception {
        Files.write(file.toPath(), new byte[size]);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ALBUM};
        String[] tags = {artist, title, album};
        for (int i = 0; i < keys.length; i++) {
            if (tags[i] != null) {
                ShadowMediaMetadataRetriever.addMetadata(source, keys[i], tags[i]);
            }
        }
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * The music cloud page's upload button offers its sources and the local one opens the local upload page; its
     * title's auto-upload button offers the backup settings, which open their page.
     */
    @Test
    public void musicCloudDialogsOpenTheirPages() throws Exception {
        boot();
        open(MusicCloudMainFragment.class);
        MusicCloudMainFragment cloud = (MusicCloudMainFragment) FragmentLauncher.getCurrentFragment();
        cloud.getView().findViewById(com.zaltatro.viper.R.id.kg_musiccloud_main_uploading_float_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.local_music_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicCloudLocalUploadFragment.class, FragmentLauncher.getCurrentFragment().getClass());
        open(MusicCloudMainFragment.class);
        cloud = (MusicCloudMainFragment) FragmentLauncher.getCurrentFragment();
        cloud.getTitleDelegate().getAutoUploadButton().performClick();
        // Its Wi-Fi-only switch shows the stored setting and a tap stores the other one.
        CompoundButton wifiOnly = ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.only_wifi_auto_upload);
        boolean stored = AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi();
        assertEquals(stored, wifiOnly.isChecked());
        wifiOnly.performClick();
        assertEquals(!stored, AudioSettingsPreferences.getInstance().isAutoUploadOnlyWifi());
        ShadowDialog.getLatestDialog().findViewById(com.zaltatro.viper.R.id.auto_backup_setting_view).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicCloudBackupSettingFragment.class, FragmentLauncher.getCurrentFragment().getClass());
    }

    /**
     * The backup settings' mobile-data switch, turned on and off, then on again after the list was loaded anew:
     * confirming the warning the second time turns on the switch that was tapped, not the row of its first showing.
     */
    @Test
    public void backupWarningConfirmedAgainTurnsOnTheTappedRow() throws Exception {
        boot();
        LoginHelper.getInstance().saveToken("token54", 54L);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.user_login_success"));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(MusicCloudBackupSettingFragment.class);
        View page = FragmentLauncher.getCurrentFragment().getView();
        backupSwitch(page, "自动备份本地音乐").performClick();
        backupSwitch(page, "使用手机流量备份").performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.positiveBtn).performClick();
        backupSwitch(page, "使用手机流量备份").performClick();
        // The playing song's cache completes: the page loads its rows anew.
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.local_audio_change"));
        backupSwitch(page, "使用手机流量备份").performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.positiveBtn).performClick();
        assertTrue(backupSwitch(page, "使用手机流量备份").isChecked());
    }

    /** The switch of the backup settings row with the title, once the page shows it. */
    private static KGSlideMenuSkinLayout backupSwitch(View page, String title) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            settle();
            ViewGroup list = page.findViewById(R.id.rv_setting);
            for (int j = 0; j < list.getChildCount(); j++) {
                StringBuilder texts = new StringBuilder();
                collectTexts(list.getChildAt(j), texts);
                View row = list.getChildAt(j).findViewById(R.id.sub_checkbox);
                if (texts.indexOf("|" + title + "|") >= 0 && row != null && row.isShown()) {
                    return (KGSlideMenuSkinLayout) row;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The local upload page names the songs it can't upload: a scanned local song whose file is gone since shows the
     * page's notice above its list.
     */
    @Test
    public void localUploadShowsTheMissingFileNotice() throws Exception {
        for (Field single : new Field[] {ScanUtil.class.getDeclaredField("instance"), DatabaseHelperV7.class.getDeclaredField("sInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        boot();
        File gone = new File(Files.createTempDirectory("upload").toFile(), "Ivo Brandt - Salt Road.mp3");
        hostAudio(gone, 98317, 183000, "Ivo Brandt", "Salt Road", null);
        SongScanner scanner = new SongScanner(app);
        scanner.scanFile(gone.getPath(), false, false, false, true);
        scanner.flushPendingSongs(false);
        LocalMusicManager.refreshLocalAudiosDefault();
        assertTrue(gone.delete());
        open(MusicCloudMainFragment.class);
        FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.kg_musiccloud_main_uploading_float_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_music_layout).performClick();
        ShadowLooper.idleMainLooper();
        View hint = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.music_cloud_local_upload_head_hint_layout);
        for (int i = 0; i < 50 && !hint.isShown(); i++) {
            settle();
        }
        assertTrue(hint.isShown());
        assertEquals("VIP歌曲和文件不存在的歌曲暂不支持上传云盘", ((TextView) hint.findViewById(R.id.list_head_tip_txt_view)).getText().toString());
    }

    /**
     * The net disk's file list, opened for a linked account whose token the disk won't renew (its stand-in grants
     * none): the page ends its loading view and says that the query failed.
     */
    @Test
    public void externalDiskListEndsItsLoadWhenTheTokenIsRefused() throws Exception {
        boot();
        CommonSettingPrefs.getInstance().setBaiduAccessToken("access");
        CommonSettingPrefs.getInstance().setBaiduRefreshAccessToken("refresh");
        open(ExternalDiskListFragment.class);
        View loading = FragmentLauncher.getCurrentFragment().getView().findViewById(R.id.loading_view);
        for (int i = 0; i < 50 && !"查询信息失败，可重试!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle();
        }
        assertEquals("查询信息失败，可重试!", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShown());
    }

    /**
     * The special-files page, as the scan result's link opens it, with a song chosen: back asks whether to add the
     * chosen songs and keeps the page until the user answers.
     */
    @Test
    public void specialFilesBackAsksToAddTheChosenSongs() throws Exception {
        boot();
        ArrayList<SpecialFileInfo> files = new ArrayList<>();
        files.add(new SpecialFileInfo("/sdcard/Music/a1b2.kgtmp", "a1b2.kgtmp"));
        files.add(new SpecialFileInfo("/sdcard/Music/c3d4.kgtmp", "c3d4.kgtmp"));
        Activity page = Robolectric.buildActivity(ScanSpecialResultFragment.class,
                new Intent(app, ScanSpecialResultFragment.class).putExtra("special_filelist", files)).setup().get();
        ListView list = page.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
