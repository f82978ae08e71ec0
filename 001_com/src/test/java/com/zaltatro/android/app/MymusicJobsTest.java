package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zaltatro.android.app.dialog.custom.SongListNameDialog;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.dialog.MusicSelectActivity;
import com.zaltatro.android.mymusic.localmusic.ArtistNameNormalizer;
import com.zaltatro.android.mymusic.localmusic.invalid.AbsInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.DownloadInvalidMusicFragment;
import com.zaltatro.android.mymusic.localmusic.invalid.LocalInvalidMusicFragment;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.PlaylistMerger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
     * bundle, which MusicSelectDialog reads under the same keys): nothing in the tree starts this activity.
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
                .putExtra(MusicSelectActivity.DOWNLOAD_SONGS, new KGSong[] {song})
                .putExtra(MusicSelectActivity.DOWNLOAD_TYPE, MusicSelectActivity.TYPE_SINGLE);
        Activity shown = Robolectric.buildActivity(MusicSelectActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(shown.isFinishing());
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
}
