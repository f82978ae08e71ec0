package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.CueFileParser;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.msgcenter.store.MsgConTable;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.PlaylistSongTable;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The data region's rules: the local scan's file filters, the playlist song and file DAOs, the playlist sync marks. */
public class DataJobsTest extends JobsTestBase {

    /** Which files the local scan takes (FileTypeUtils, ScanUtil): audio and encrypted names, skipped folders, CUE sheets. */
    @Test
    public void scanFileRules() throws Exception {
        assertEquals("MP3", FileTypeUtils.getFileExtension("/sdcard/music/Song.MP3"));
        assertEquals("", FileTypeUtils.getFileExtension("/sdcard/music/Song."));
        assertTrue(FileTypeUtils.isAudioFileName("Song.FLAC"));
        assertTrue(FileTypeUtils.isAudioFileName("Song.vpr"));
        assertFalse(FileTypeUtils.isSupportedAudioName("Song.vpr"));
        assertFalse(FileTypeUtils.isAudioFileName("cover.jpg"));
        assertTrue(FileTypeUtils.hasEncryptedExtension("Song.kge"));
        assertFalse(FileTypeUtils.hasEncryptedAudioExtension("Song.kge"));
        assertTrue(FileTypeUtils.hasEncryptedAudioExtension("Song.KGM"));
        assertTrue(FileTypeUtils.containsExcludedPath("/sdcard/kugou/lyrics/"));
        assertTrue(FileTypeUtils.containsExcludedPath("/sdcard/dcim/camera/"));
        assertFalse(FileTypeUtils.containsExcludedPath("/sdcard/music/"));
        assertTrue(ScanUtil.isKugouDir("/sdcard/KGMusic/download"));
        assertFalse(ScanUtil.isKugouDir("/sdcard/music"));
        File dir = Files.createTempDirectory("scan").toFile();
        for (String name : new String[] {"a.flac", "a.cue", "a.kge"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        assertTrue(ScanUtil.hasCueFile(new File(dir, "a.flac").getPath()));
        assertFalse(ScanUtil.hasCueFile(new File(dir, "b.flac").getPath()));
        assertFalse(ScanUtil.hasCueFile(new File(dir, "a.cue").getPath()));
        assertFalse(ScanUtil.hasCueFile(new File(dir, "a.kge").getPath()));
    }

    /** A CUE sheet beside a file splits it into its tracks (CueFileParser): a track ends at the next one's INDEX 00, frames count 1/75 s, and an INDEX 02 line is passed over. */
    @Test
    public void cueSheetTrackTimes() throws Exception {
        File dir = Files.createTempDirectory("cue").toFile();
        File flac = new File(dir, "a.flac");
        assertTrue(flac.createNewFile());
        Files.write(new File(dir, "a.cue").toPath(), ("FILE \"a.flac\" WAVE\n"
                + "  TRACK 01 AUDIO\n    TITLE \"One\"\n    INDEX 01 00:00:00\n"
                + "  TRACK 02 AUDIO\n    TITLE \"Two\"\n    INDEX 00 03:25:15\n    INDEX 01 03:27:00\n    INDEX 02 03:40:00\n"
                + "  TRACK 03 AUDIO\n    TITLE \"Three\"\n    INDEX 01 05:00:00\n").getBytes("UTF-8"));
        List<KGMusicWrapper> tracks = new ArrayList<>();
        assertEquals(3, CueFileParser.splitByCueSheet(new KGMusicWrapper(new KGFile(flac.getPath()), "local"), tracks));
        assertEquals(205200, tracks.get(0).getSpecialEndMs());
        assertEquals(207000, tracks.get(1).getSpecialStartMs());
        assertEquals(300000, tracks.get(1).getSpecialEndMs());
    }

    /**
     * A local playlist and its songs on the app's database, as the my-music pages keep them (KGPlayListDao,
     * SongDao, PlaylistSongDao): a song, with or without an album, is stored once, found, counted, listed by weight
     * (with its fee columns too), and deleted.
     */
    @Test
    public void playlistSongsRules() throws Exception {
        boot();
        Playlist list = new Playlist();
        list.setName("Rules " + System.nanoTime());
        list.setTypeCode(1);
        int listId = (int) ContentUris.parseId(KGPlayListDao.insertPlaylist(list));
        long[] songIds = new long[2];
        int[] weights = {7, 3};
        for (int i = 0; i < 2; i++) {
            KGMusic music = new KGMusic();
            music.setHashValue("5e7f2a9c1b3d4e6f8a0b2c4d6e8f0a1" + i);
            music.setDisplayName("Singer - Song " + i);
            music.setArtistName("Singer");
            music.setTrackName("Song " + i);
            if (i == 0) {
                music.setAlbumId(1101L);
            }
            songIds[i] = SongDao.insertMusic(music);
            assertEquals(songIds[i], SongDao.insertMusic(music));
            KGCommonApplication.getContext().getContentResolver().insert(PlaylistSongTable.playlistSongTagUri,
                    PlaylistSongDao.buildSongValues(listId, songIds[i], 0, weights[i]));
        }
        assertTrue(PlaylistSongDao.existsSong(listId, songIds[0]));
        assertTrue(PlaylistSongDao.hasSong(songIds[1], listId));
        assertFalse(PlaylistSongDao.existsSong(listId, 424242));
        assertEquals(2, PlaylistSongDao.countSongs(listId));
        assertEquals(7, PlaylistSongDao.getMaxOrderWeight(listId));
        List<KGPlaylistMusic> songs = PlaylistSongDao.loadPlaylistSongs(listId, false, null);
        assertEquals(songIds[1], songs.get(0).getSongId());
        assertEquals(songIds[0], songs.get(1).getSongId());
        // The favourites and playlist pages load with the fee columns.
        assertEquals(songIds[1], PlaylistSongDao.queryPlaylistSongsTimed(listId, false, null, true).get(0).getSongId());
        assertEquals(Collections.singletonList(songIds[0]), PlaylistSongDao.filterSongIds(Arrays.asList(songIds[0], 424242L), listId));
        assertEquals(1, PlaylistSongDao.deleteSong(listId, songIds[0]));
        assertFalse(PlaylistSongDao.existsSong(listId, songIds[0]));
        assertEquals(1, PlaylistSongDao.countSongs(listId));
        // A reorder reaches an online song's row by its mix id.
        ContentValues online = PlaylistSongDao.buildSongValues(listId, songIds[0], 0, 5);
        online.put("mix_id", 5501L);
        KGCommonApplication.getContext().getContentResolver().insert(PlaylistSongTable.playlistSongTagUri, online);
        PlaylistSongDao.updateOrderWeights(10, PlaylistSongDao.loadPlaylistSongs(listId, false, null));
        assertEquals(15, PlaylistSongDao.getMaxOrderWeight(listId));
        PlaylistSongDao.deleteByPlaylist(listId);
        assertEquals(0, PlaylistSongDao.countSongs(listId));
    }

    /** The play records that the player keeps (PlayRecordReporter, PlayRecordDao): a record is found by its type and retyped. */
    @Test
    public void playRecordsRule() throws Exception {
        boot();
        ContentValues values = new ContentValues();
        values.put("type", 7);
        KGCommonApplication.getContext().getContentResolver().insert(ProviderContract.PlayRecords.tableUri, values);
        List<Long> ids = PlayRecordDao.getRecords(7);
        assertEquals(1, ids.size());
        assertTrue(PlayRecordDao.updatePlayType(ids.get(0), 5));
        assertEquals(ids, PlayRecordDao.getRecords(5));
    }

    /**
     * The files the download and local pages keep (KGFileDao): a file is found by id and path, a "Download/" path is
     * stored under the external storage, a move repoints the row, a delete removes it.
     */
    @Test
    public void kgFileRules() throws Exception {
        boot();
        String root = Environment.getExternalStorageDirectory().toString();
        KGFile file = new KGFile();
        file.setMusicName("Singer - Song");
        file.setMusicHash("7d1e5a3c9b2f4e6a8c0d2f4b6a8e0c1d");
        file.setFilePath("Download/Singer - Song " + System.nanoTime() + ".mp3");
        long id = KGFileDao.insertFile(file);
        assertTrue(id > 0);
        KGFile stored = KGFileDao.findById(id);
        assertEquals(root + "/" + file.getFilePath(), stored.getFilePath());
        assertEquals(id, KGFileDao.findByPath(stored.getFilePath()).getFileId());
        String moved = root + "/kgmusic/download/Singer - Song " + System.nanoTime() + ".mp3";
        assertTrue(KGFileDao.updatePathByPath(stored.getFilePath(), moved));
        assertNull(KGFileDao.findByPath(stored.getFilePath()));
        assertEquals(id, KGFileDao.findByPath(moved).getFileId());
        assertEquals(id, KGFileDao.queryByPaths(Collections.singletonList(moved)).get(0).getFileId());
        assertEquals(1, KGFileDao.deleteById(id));
        assertNull(KGFileDao.findById(id));
    }

    /** A message row's own address (MessageProvider) keeps a query and a delete to that row, also when the caller's selection holds an OR. */
    @Test
    public void messageRowAddressKeepsToItsRow() {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("myuid", 1);
            values.put("tag", "t" + i);
            ids[i] = ContentUris.parseId(resolver.insert(MsgConTable.contentUri, values));
        }
        String selection = "tag=? OR tag=?";
        String[] args = {"t0", "t1"};
        Cursor c = resolver.query(ContentUris.withAppendedId(MsgConTable.contentUri, ids[0]), null, selection, args, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(MsgConTable.contentUri, ids[0]), selection, args));
        c = resolver.query(MsgConTable.contentUri, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
