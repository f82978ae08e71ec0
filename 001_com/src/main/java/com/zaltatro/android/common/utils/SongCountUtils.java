/*
 * Counts songs in a list or array that carry a non-empty value for one field, such as alias, URL,
 * cover or a per-quality hash, and formats byte sizes for display. Array overloads wrap the array
 * with Arrays.asList and call the list version, and null entries are skipped. fixQualityInfo
 * copies Viper master and clear hashes and sizes from fee task responses onto matching songs;
 * countSongsWithPrivilegeA/B and countViperClear read those fields afterwards.
 */
package com.zaltatro.android.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicTypeChecker;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class SongCountUtils {

    /**
     * Converts bytes to gigabytes with at most one decimal and falls back to megabytes when that
     * rounds below 1. Example: 524288000 bytes is 500 MB, 0.49 GB formats as "0.5", so the result
     * is "500M"; 1610612736 bytes gives "1.5G". Any exception gives an empty string.
     */
    public static String formatSize(long size) {

        String sizefault = "";
        try {
            DecimalFormat df = new DecimalFormat("#.#");
            double filesize = ((double) size / (1024 * 1024));
            sizefault = df.format(filesize / 1024);
            // Parsing the formatted text tests the rounded value, so 1000 MB formats as "1" and
            // returns "1G".
            if (df.parse(sizefault).floatValue() < 1.0f) {
                sizefault = df.format(filesize) + "M";
            } else {
                sizefault = sizefault + "G";
            }
        } catch (Exception e) {
            e.printStackTrace();
            sizefault = "";
        }
        return sizefault;
    }

    /**
     * Counts non-null songs with a non-empty alias; null or empty input gives 0.
     */
    public static int countAliasSongs(List<KGSong> songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getAlias())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns 0 for null or empty and otherwise delegates to the list version.
     */
    public static int countAliasSongs(KGSong[] songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;

        count = countAliasSongs(Arrays.asList(songs), false);
        return count;
    }

    public static int countAltNameSongs(KGSong[] songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;
        count = countAltNameSongs(Arrays.asList(songs), false);
        return count;
    }

    /**
     * Same loop as countAliasSongs, on getAltName().
     */
    public static int countAltNameSongs(List<KGSong> songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getAltName())) {
                count++;
            }
        }

        return count;
    }

    public static int countSongsWithUrl(KGSong[] songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;
        count = countSongsWithUrl(Arrays.asList(songs), false);
        return count;
    }

    /**
     * Counts non-null songs whose getUrl() is non-empty.
     */
    public static int countSongsWithUrl(List<KGSong> songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getUrl())) {
                count++;
            }
        }

        return count;
    }

    public static int countSongsWithCover(KGSong[] songs, boolean filter) {
        int count = 0;
        if (songs == null || songs.length <= 0)
            return 0;
        count = countSongsWithCover(Arrays.asList(songs), false);
        return count;
    }

    /**
     * Counts non-null songs whose getCover() is non-empty.
     */
    public static int countSongsWithCover(List<KGSong> songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getCover())) {
                count++;
            }
        }

        return count;
    }

    public static int countSongsWithHash(KGSong[] songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;
        count = countSongsWithHash(Arrays.asList(songs), false);
        return count;
    }

    /**
     * Counts non-null songs whose getHash() is non-empty.
     */
    public static int countSongsWithHash(List<KGSong> songs, boolean filter) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getHash())) {
                count++;
            }
        }

        return count;
    }

    public static int countSongsWithPrivilegeA(KGSong[] songs) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;
        count = countSongsWithPrivilegeA(Arrays.asList(songs));
        return count;
    }

    /**
     * A song counts if it has a Viper clear hash, as fixQualityInfo sets, or if
     * MusicTypeChecker.hasViperClear accepts its privilege flags; meeting both still counts it
     * once.
     */
    public static int countSongsWithPrivilegeA(List<KGSong> songs) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getViperClearHash()) || MusicTypeChecker.hasViperClear(s.getPrivilegeFlags())) {
                count++;
            }
        }

        return count;
    }

    public static int countSongsWithPrivilegeB(KGSong[] songs) {
        int count = 0;

        if (songs == null || songs.length <= 0)
            return 0;
        count = countSongsWithPrivilegeB(Arrays.asList(songs));
        return count;
    }

    /**
     * Same test as countSongsWithPrivilegeA, using the Viper master hash and hasViperMasterTape.
     */
    public static int countSongsWithPrivilegeB(List<KGSong> songs) {
        int count = 0;

        if (songs == null || songs.isEmpty()) {
            return 0;
        }

        for (KGSong s : songs) {
            if (s == null)
                continue;
            if (!TextUtils.isEmpty(s.getViperMasterHash()) || MusicTypeChecker.hasViperMasterTape(s.getPrivilegeFlags())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Songs that have a file in each quality, counted as AbsBaseActivity counts them for the
     * download dialog (a non-empty hash of that quality); like the other counts here, the flag does
     * not change the count.
     */
    public static int countHigh(List<KGSong> songs, boolean filter) {
        // Unlike the guarded counts above, the list must be non-null; null entries are skipped.
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getHashValue())) count++;
        }
        return count;
    }

    /**
     * Counts non-null songs with a non-empty getHighestHash(); the list must be non-null.
     */
    public static int countHighest(List<KGSong> songs, boolean filter) {
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getHighestHash())) count++;
        }
        return count;
    }

    public static int countSuper(List<KGSong> songs, boolean filter) {
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getSuperHash())) count++;
        }
        return count;
    }

    public static int countHiRes(List<KGSong> songs, boolean filter) {
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getHiResHash())) count++;
        }
        return count;
    }

    public static int countDsd(List<KGSong> songs, boolean filter) {
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getDsdHash())) count++;
        }
        return count;
    }

    /** Songs with a Viper clear (type 102) file, whose hash fixQualityInfo copies onto them. */
    public static int countViperClear(List<KGSong> songs) {
        // Reads only the hash, unlike countSongsWithPrivilegeA, which also accepts the privilege
        // flag.
        int count = 0;
        for (KGSong s : songs) {
            if (s != null && !TextUtils.isEmpty(s.getViperClearHash())) count++;
        }
        return count;
    }

    /**
     * For each song, searches tasks from the same index onward for a response with the same song
     * id and copies quality type 101 onto the Viper master fields and 102 onto the Viper clear
     * fields. Null or empty tasks or songs return at once; args must be non-null for the
     * download_type read.
     */
    public static void fixQualityInfo(List<FeeTaskItem<KGSong>> tasks, List<KGSong> songs, Bundle args) {
        if (tasks == null || tasks.isEmpty())
            return;

        if (songs == null || songs.isEmpty())
            return;

        if (DebugLog.enabled)
            DebugLog.print("songfix", "fixQualityInfo:songs.size()" + songs.size());

        // With download_type 0 the formatted sizes also go into args under viper_master_size_key
        // and viper_clear_size_key.
        int downloadType = args.getInt("download_type", 0);
        try {
            for (int i = 0, count = songs.size(); i < count; i++) {
                KGSong original = songs.get(i);
                if (original == null)
                    continue;
                long originalId = original.getSongId();
                // The search starts at i, so a matching task placed before its song's index is not
                // found.
                for (int ii = i, ic = tasks.size(); ii < ic; ii++) {
                    FeeTaskItem<KGSong> t = tasks.get(ii);
                    if (t == null)
                        continue;

                    FeeSong r = t.getSong();
                    KGSong response = t.getValue();

                    if (r == null || response == null)
                        continue;

                    if (response.getSongId() != originalId)
                        continue;

                    List<FeeSong> feeSongs = r.getQualitySongs();

                    // A response with no quality songs is skipped and the search goes on to later
                    // tasks.
                    if (feeSongs == null || feeSongs.isEmpty())
                        continue;

                    for (FeeSong feeSong : feeSongs) {
                        feeSong.getName();

                        if (feeSong.getQualityType() == 101) {
                            original.setViperMasterHash(feeSong.getHash());
                            if (feeSong.getFileInfo() != null) {
                                original.setViperMasterSize(feeSong.getFileInfo().getSize());
                            }
                            // A later entry of the same type overwrites both the song fields and
                            // the args string.
                            if (downloadType == 0 && feeSong.getFileInfo() != null) {
                                args.putString("viper_master_size_key",
                                        DisplayUtils.formatSize(feeSong.getFileInfo().getSize()));
                            }
                        }
                        if (feeSong.getQualityType() == 102) {
                            original.setViperClearHash(feeSong.getHash());
                            if (feeSong.getFileInfo() != null) {
                                original.setViperClearSize(feeSong.getFileInfo().getSize());
                            }
                            if (downloadType == 0 && feeSong.getFileInfo() != null) {
                                args.putString("viper_clear_size_key",
                                        DisplayUtils.formatSize(feeSong.getFileInfo().getSize()));
                            }
                        }
                    }
                    // Stops at the first matching task that had quality songs; later tasks with
                    // the same song id are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            // An exception ends the whole pass; songs already updated keep their new values.
            e.printStackTrace();
        }
    }

}
