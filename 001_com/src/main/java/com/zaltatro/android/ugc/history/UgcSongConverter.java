/*
 * Converts UGC music records from the server into the player's song and music entities, and
 * answers questions about their local state. toKGSong builds a KGSong from a UgcMusic, and both
 * scan methods pass each converted song alone through ScanUtil.addSongsToList, then write whether
 * it is local back onto the UgcMusic. requestMusicFees and toKGMusic work as a pair: the fee
 * response for a single song is folded into a KGMusic with per-quality hashes, sizes and a packed
 * quality value. The remaining helpers compare tag lists, parse tags from JSON, check the cached
 * "total_song" order, and test whether files exist.
 */
package com.zaltatro.android.ugc.history;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.ugc.UgcCache;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.tag.event.TagBean;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UgcSongConverter {

    /**
     * With a null music or an empty hash the song carries only the file path. UGC source types 0,
     * 1 and 2 become song source types 9, 10 and 11, the range isUgcSong accepts; any other value
     * leaves the song's source type unset.
     */
    public static KGSong toKGSong(UgcMusic music, String filePath) {
        KGSong song = new KGSong(filePath);
        if (music == null || TextUtils.isEmpty(music.getHash())) {
            return song;
        }
        song.setHash(music.getHash());
        song.setSingerName(music.getAuthorName());
        // Display name and title are "audio - author", so audio "Song" by author "Singer" gives
        // "Song - Singer".
        song.setDisplayName(music.getAudioName() + " - " + music.getAuthorName());
        song.setTitle(music.getAudioName() + " - " + music.getAuthorName());
        song.setSongName(music.getAudioName());
        song.setAlbumImgUrl(music.getAlbumImg());
        song.setAlbumId(music.getAlbumId());
        song.setAlbumName(music.getAlbumName());
        song.setDuration(300);
        song.setType(1);
        song.setFileSize(music.getFileSize());
        song.setFlags(2730);
        song.setSource("kUgcMusicLib");
        if (music.getSourceType() == 0) {
            song.setSourceType(9);
        } else if (music.getSourceType() == 1) {
            song.setSourceType(10);
        } else if (music.getSourceType() == 2) {
            song.setSourceType(11);
        }
        return song;
    }

    /**
     * Each task's data is cast to UgcMusic, so every non-null task must carry a UgcMusic or the
     * cast throws. Tasks with null data or an empty hash are skipped, and the tasks list itself
     * must not be null.
     */
    public static void scanUgcTasks(List<UgcTask> tasks, String filePath) {
        List<KGSong> list = new ArrayList<>();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            UgcTask task = tasks.get(i);
            if (task != null) {
                UgcMusic music = (UgcMusic) task.getData();
                if (music != null && !TextUtils.isEmpty(music.getHash())) {
                    // The list holds one song at a time, so after addSongsToList index 0 is the
                    // song just built. Its local flag sets localState to 0 when the song is local
                    // and to 1 otherwise.
                    list.add(toKGSong(music, filePath));
                    ScanUtil.addSongsToList(list, true);
                    if (list.get(0).isLocal()) {
                        music.setLocalState(0);
                    } else {
                        music.setLocalState(1);
                    }
                    // Emptying the list keeps index 0 free for the next task's song.
                    list.clear();
                    if (music.getSourceType() != 2) {
                        if (music.getIsLib() == 0) {
                            music.setIsLib(0);
                        } else {
                            music.setIsLib(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same one-at-a-time scan as scanUgcTasks but skips album songs (source type 2). The
     * result goes into isLib instead of localState: 0 when the song is local, 1 otherwise.
     */
    public static void scanUgcMusics(ArrayList<UgcMusic> musics, String filePath) {
        List<KGSong> list = new ArrayList<>();
        int size = musics.size();
        for (int i = 0; i < size; i++) {
            UgcMusic music = musics.get(i);
            if (music != null && !TextUtils.isEmpty(music.getHash()) && music.getSourceType() != 2) {
                list.add(toKGSong(music, filePath));
                ScanUtil.addSongsToList(list, true);
                if (list.get(0).isLocal()) {
                    music.setIsLib(0);
                } else {
                    music.setIsLib(1);
                }
                list.clear();
            }
        }
    }

    /**
     * Returns true only for a music that has a hash and a source type from 9 to 11, the values
     * toKGSong assigns. For example 10 passes, while 8 and 12 fail.
     */
    public static boolean isUgcSong(KGMusic music) {
        if (music == null || TextUtils.isEmpty(music.getHash())) {
            return false;
        }
        int sourceType = music.getSourceType();
        return sourceType >= 9 && sourceType <= 11;
    }

    /**
     * A null list counts the same as an empty one, and lists of different sizes never match. For
     * lists of equal size, every id in the new list must appear somewhere in the old list. Repeats
     * are not counted, so new ids [1, 1] against old ids [1, 2] return true.
     */
    public static boolean isSameTags(ArrayList<TagBean> newTags, ArrayList<TagBean> oldTags) {
        boolean z = false;
        if (newTags == null && oldTags == null) {
            return true;
        }
        if (newTags == null) {
            if (oldTags.size() == 0) {
                z = true;
            }
            return z;
        } else if (oldTags == null) {
            if (newTags.size() == 0) {
                z = true;
            }
            return z;
        } else if (oldTags.size() != newTags.size()) {
            return false;
        } else {
            if (oldTags.size() == 0) {
                return true;
            }
            // z is reset for each new tag, and the first new id with no match in the old list
            // returns false at once.
            Iterator<TagBean> it = newTags.iterator();
            while (it.hasNext()) {
                TagBean newbean = it.next();
                Iterator<TagBean> it2 = oldTags.iterator();
                z = false;
                while (it2.hasNext()) {
                    TagBean oldbean = it2.next();
                    if (newbean.getId() == oldbean.getId()) {
                        z = true;
                        break;
                    }
                }
                if (!z) {
                    return z;
                }
            }
        }
        return z;
    }

    /**
     * Never returns null: a null array gives an empty list and entries that are not objects are
     * skipped. A missing id or name falls back to the optInt or optString default.
     */
    public static ArrayList<TagBean> parseTags(JSONArray array) {
        ArrayList<TagBean> tags = new ArrayList<>();
        if (array != null) {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    TagBean tag = new TagBean();
                    tag.setId(obj.optInt("id"));
                    tag.setName(obj.optString("name"));
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    /**
     * Returns true only when the hashes match the cached "total_song" entries in both count and
     * the map's key iteration order. The list size must equal the cached count and the map size,
     * which also keeps songs.get(currPosition) within bounds inside the loop.
     */
    public static boolean isCacheMatchingOrder(ArrayList<String> songs) {
        int listSize = songs.size();
        int totalCount = UgcCache.getInstance().getCount("total_song");
        int hashMapSize = UgcCache.getInstance().getSongMap("total_song").size();
        if (listSize != totalCount || listSize != hashMapSize) {
            return false;
        }
        int currPosition = 0;
        for (Map.Entry<String, KGSong> entry : UgcCache.getInstance().getSongMap("total_song").entrySet()) {
            if (!TextUtils.equals(entry.getKey(), songs.get(currPosition))) {
                return false;
            }
            currPosition++;
        }
        return true;
    }

    /**
     * Looks up stored files by the song's hash and lets ScanUtil.isLocalFile decide. A null song,
     * no files, or any exception during the lookup gives false.
     */
    public static boolean isSongScanned(KGSong song) {
        if (song == null) {
            return false;
        }
        try {
            List<KGFile> files = KGFileDao.queryByHash(song.getHash());
            if (files != null) {
                // only the first stored file is checked
                Iterator<KGFile> iterator = files.iterator();
                if (iterator.hasNext()) {
                    return ScanUtil.isLocalFile(iterator.next());
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If the current path does not exist, the music goes through ScanUtil.addMusicsForUi and the
     * path is checked again. The answer therefore depends on whatever path the scan leaves on the
     * object.
     */
    public static boolean isUiMusicValid(KGMusicForUI music) {
        if (music == null) {
            return false;
        }
        boolean valid = FileUtils.exists(music.getFilePath());
        if (valid) {
            return valid;
        }
        List<KGMusicForUI> list = new ArrayList<>();
        list.add(music);
        ScanUtil.addMusicsForUi(list, true);
        return FileUtils.exists(music.getFilePath());
    }

    /**
     * Returns true only when the music already has a file object whose path exists on disk.
     */
    public static boolean isLocalFileValid(LocalMusic music) {
        if (music == null) {
            return false;
        }
        KGFile file = music.getFile();
        if (file == null) {
            KGFileDao.queryByHash(music.getHash());
        }
        return (file == null || !FileUtils.exists(file.getPath())) ? false : true;
    }

    /**
     * Sends a synchronous fee request for one song with source "kUgcMusicLib" and action
     * "download". The hash is lowercased and the name is "audio-author" with no spaces. The music
     * and its hash must be non-null.
     */
    public static MusicFeesResponse requestMusicFees(UgcMusic music) {
        List<MediaItemEntity> list = new ArrayList<>();
        MediaItemEntity audioEntity = new MediaItemEntity();
        audioEntity.setHash(music.getHash().toLowerCase());
        audioEntity.setSongName(music.getAudioName() + "-" + music.getAuthorName());
        audioEntity.setType(ListUtils.TYPE_SONG);
        list.add(audioEntity);
        return new ListUtils().requestFees(list, "kUgcMusicLib", "download", 1);
    }

    /**
     * Returns null unless the response has status 1 and a first fee song with at least one
     * sub-file. Only that first fee song is read.
     */
    public static KGMusic toKGMusic(MusicFeesResponse fees, UgcMusic music) {
        if (fees == null || fees.getStatus() != 1 || fees.getFeeSongs() == null || fees.getFeeSongs().size() <= 0 || fees.getFeeSongs().get(0) == null || fees.getFeeSongs().get(0).getSubFiles() == null || fees.getFeeSongs().get(0).getSubFiles().size() <= 0) {
            return null;
        }
        List<FeeSong> subList = fees.getFeeSongs().get(0).getSubFiles();
        KGMusic kgMusic = new KGMusic();
        int qualityFlags = 0;
        // File types 2, 4 and 5 fill the standard, high and super slots, and each file's flag is
        // placed at bit 0, 4 or 8. For example, flag 1 on all three gives 1 | 16 | 256 = 273.
        // Other file types are ignored, and a repeated type overwrites the earlier hash and size.
        for (FeeSong fee : subList) {
            if (fee.getFileType() == 2) {
                kgMusic.setStandardId((long) fee.getFileInfo().getFileId());
                kgMusic.setStandardHash(fee.getHash());
                kgMusic.setStandardSize((long) fee.getFileInfo().getFileSize());
                qualityFlags |= fee.getFlag();
            } else if (fee.getFileType() == 4) {
                kgMusic.setHighSize((long) fee.getFileInfo().getFileSize());
                kgMusic.setHighHash(fee.getHash());
                qualityFlags |= fee.getFlag() << 4;
            } else if (fee.getFileType() == 5) {
                kgMusic.setSuperSize((long) fee.getFileInfo().getFileSize());
                kgMusic.setSuperHash(fee.getHash());
                qualityFlags |= fee.getFlag() << 8;
            }
        }
        kgMusic.setSingerName(music.getAuthorName());
        kgMusic.setSongName(music.getAudioName());
        kgMusic.setDisplayName(music.getAudioName() + " - " + music.getAuthorName());
        kgMusic.setQualityFlags(qualityFlags);
        // Every non-album song gets source "kUgcMusicLib" and type 10, including source type 0.
        // Album songs get type 11 and no source.
        if (music.getSourceType() != 2) {
            kgMusic.setSource("kUgcMusicLib");
            kgMusic.setSourceType(10);
        } else {
            kgMusic.setSourceType(11);
        }
        return kgMusic;
    }
}
