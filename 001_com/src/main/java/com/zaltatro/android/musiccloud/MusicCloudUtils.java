/*
 * Static helpers for the music cloud feature, with no state of their own. Some copy or fill fields
 * between MusicCloudFile, KGMusic and KGFile objects. Others answer yes/no questions, such as
 * rollout, availability, whether to show the guide dialog, whether a song can be collected and
 * whether a transfer parameter is allowed. They do this by consulting the MusicCloudManager
 * singleton, remote config, preferences and DAO queries. The rest format sizes, build titles, run
 * a background delete and adjust title and subtitle views.
 */
package com.zaltatro.android.musiccloud;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.StatusCodes;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.mymusic.CloudLostPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.schedulers.Schedulers;

public class MusicCloudUtils {

    /**
     * Returns null if either string is empty or the file is null; otherwise fills eight name
     * fields of the given file in place and returns that same object. Element 0 of each split
     * feeds the plain fields and element 1 the "Simple" fields, so splitPinyin must return at
     * least two entries.
     */
    public static MusicCloudFile fillFileNames(String name, String artist, MusicCloudFile cloudFile) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(artist) || cloudFile == null) {
            return null;
        }

        String[] oriPinyins = TextConvertUtils.splitPinyin(name);
        String[] nameDigits = new String[]{
                TextConvertUtils.toKeypadDigits(oriPinyins[0].toCharArray()),
                TextConvertUtils.toKeypadDigits(oriPinyins[1].toCharArray())};

        String[] artistPinyin = TextConvertUtils.splitPinyin(artist);
        String[] artistDigits = new String[]{
                TextConvertUtils.toKeypadDigits(artistPinyin[0].toCharArray()),
                TextConvertUtils.toKeypadDigits(artistPinyin[1].toCharArray())};

        cloudFile.setSongPinyinName(oriPinyins[0]);
        cloudFile.setSongPinyinNameSimple(oriPinyins[1]);
        cloudFile.setSongDigitName(nameDigits[0]);
        cloudFile.setSongDigitNameSimple(nameDigits[1]);
        cloudFile.setSingerPinyinName(artistPinyin[0]);
        cloudFile.setSingerPinyinNameSimple(artistPinyin[1]);
        cloudFile.setSingerDigitName(artistDigits[0]);
        cloudFile.setSingerDigitNameSimple(artistDigits[1]);
        return cloudFile;
    }

    /**
     * Replaces the song's cloud info with a new MusicCloudInfo holding five fields of the cloud
     * file, so any other values in the song's previous info are dropped; neither argument may be
     * null.
     */
    public static void copyCloudInfo(MusicCloudFile f, KGMusic m) {
        MusicCloudInfo cloudInfo = new MusicCloudInfo();
        cloudInfo.setCloudId(f.getCloudId());
        cloudInfo.setSize(f.getSize());
        cloudInfo.setCloudPath(f.getCloudPath());
        cloudInfo.setMixId(f.getMixId());
        cloudInfo.setFileName(f.getFileName());
        m.setCloudInfo(cloudInfo);
    }

    /**
     * Picks the unit by rounding the size to one decimal of GiB first. Example: 536870912 bytes is
     * 0.5 GiB, below 1, giving "512.0MB". 1030792151 bytes (0.96 GiB) formats as "1.0", which is
     * not below 1, giving "1.0GB". Any exception yields an empty string.
     */
    public static String formatSize(long size) {
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            String cloudSizeStr = df.format(size / 1024.0 / 1024.0 / 1024.0);
            float cloudSize = df.parse(cloudSizeStr).floatValue();
            if(cloudSize < 1) {
                cloudSizeStr = df.format(size / 1024.0 / 1024.0) + "MB";
            } else {
                cloudSizeStr += "GB";
            }
            return cloudSizeStr;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 1 if every entry is true, -1 if every entry is false, otherwise 0.
     */
    public static int resolveAllOrNone(boolean[] result) {
        // Each true adds one and each false subtracts one. Example: {true, false, true} ends at 1,
        // matching neither 3 nor -3, so 0 is returned. An empty array gives 0 == 0 and returns 1;
        // a null array throws.
        int count = 0;
        for (boolean one : result) {
            count = one ? count + 1 : count - 1;
        }
        if (count == result.length) {
            return 1;
        }
        if (count == -result.length) {
            return -1;
        }
        return 0;
    }

    /**
     * Produces "name - artist.ext", e.g. "Song - Singer.mp3"; a null name throws in the
     * StringBuilder constructor, while a null artist or ext is appended as "null".
     */
    public static String buildTitle(String name, String artist, String ext) {
        return new StringBuilder(name).append(" - ").append(artist).append(".").append(ext).toString();
    }

    /**
     * Drops the text from the last dot on, if there is one, and returns element 1 of the host
     * array for the rest; for "abc.mp3" the lookup gets "abc". A null argument throws.
     */
    public static String extractFileName(String hash) {
        if (hash.contains(".")) {
            int lastPoint = hash.lastIndexOf(".");
            return BackgroundServiceUtil.getAllHosts(hash.substring(0, lastPoint))[1];
        } else {
            return BackgroundServiceUtil.getAllHosts(hash)[1];
        }
    }

    public static void refreshCloudData() {
        // Returns at once; the delete of rows with upload status 3 runs on the io scheduler and
        // its result is discarded by the empty subscribe.
        rx.Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new rx.functions.Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        return MusicCloudDao.deleteByUploadStatus(3);
                    }
                }).subscribe();
    }

    public static void fillFileFromCloud(long songId, KGFile file) {
        if (file == null)
            return;

        if (MusicCloudManager.getInstance().isCloudSongById(songId)) {
            MusicCloudFile f = MusicCloudManager.getInstance().getCloudFileById(songId);
            if (f != null && f.getCloudInfo() != null) {
                file.setMixId(f.getMixId());
                file.setAlbumAudioId(f.getAlbumAudioId());
                file.setFileKey(f.getCloudInfo().getFileKey());
                file.setExtName(f.getCloudInfo().getExtName());
                file.setFileSize(f.getCloudInfo().getFileSize());
            }

            // Set for every song the manager reports as a cloud song, even when no cloud file or
            // cloud info was found and the other fields stay unchanged.
            file.setHashType(20);
        }
    }

    public static KGMusic checkCloudMusic(KGMusic music) {
        return filterCloudMusic(music, true);
    }

    /**
     * A song carrying an id passes through unchanged: a mix id (for cloud songs taken from the
     * cloud info when positive), an audio id, or a positive special source type. Only songs with
     * none of these are checked against local storage. Null input, or failing that check, returns
     * null and shows the toast when isToast is true.
     */
    public static KGMusic filterCloudMusic(KGMusic music, boolean isToast) {
        if (music != null) {
            long songId = music.getMixId();
            if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(music, true)
                    && music.getCloudInfo().getMixId() > 0) {
                songId = music.getCloudInfo().getMixId();
            }
            if (songId <= 0 &&
                    music.getAudioId() <= 0 &&
                    (music.getSourceType() <= 0 || !StatusCodes.isSpecialCode(music.getSourceType()))) {
                MusicCloudInfo ci = music.getCloudInfo();
                if (!MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(music, true)) {
                    // A non-cloud song is kept only if some file record for its hash in this mix
                    // points to a path that exists; an empty result means null.
                    List<KGFile> files = KGFileDao.queryByFileHashInMix(music.getHashValue(), songId);
                    boolean hasLocalFile = false;
                    for (KGFile file : files) {
                        if (FileUtils.exists(file.getFilePath())) {
                            hasLocalFile = true;
                            break;
                        }
                    }
                    if (!hasLocalFile)
                        music = null;
                } else {
                    MusicCloudInfo cloudInfo = music.getCloudInfo();
                    music.setCloudInfo(ci);
                    // Without cloud info the manager is asked for one; the hash then falls back to
                    // the LocalMusic's KGFile or the file record by fileId, and may stay empty.
                    if (cloudInfo == null)
                        cloudInfo = MusicCloudManager.getInstance().getCloudInfoForMusic(music);
                    String hash = cloudInfo != null ? cloudInfo.getHash() : "";
                    if (TextUtils.isEmpty(hash)) {
                        if (music instanceof LocalMusic) {
                            hash = ((LocalMusic) music).getKGFile() == null
                                    ? "" : ((LocalMusic) music).getKGFile().getFileHash();
                        } else if (music.getFileId() > 0) {
                            KGFile file = KGFileDao.findById(music.getFileId());
                            if (file != null) {
                                hash = file.getFileHash();
                            }
                        }
                    }
                    // A cloud song is kept, and marked as having a local file, only if the local
                    // music table has a row with this hash.
                    boolean isExists = LocalMusicDao.existsByHash(hash);
                    if (isExists) {
                        music.setHasLocalFile(true);
                    } else
                        music = null;
                }
            }
        } else {
            music = null;
        }

        if (music == null && isToast) {
            ToastUtils.show(KGCommonApplication.getContext(), "外部歌曲暂不支持收藏或加到歌单");
        }

        return music;
    }

    /**
     * 是否支持云听乐
     *
     */
    public static boolean isCloudSupported() {
        // A logged-in user is included when userId % 100 is below the configured percent, which
        // defaults to 100. Example: percent 30 and user id 1234 give 34, so false.
        int percent = ConfigManager2.getInstance().getInt(AppConfigKeys.MUSIC_CLOUD_PERCENT, 100);
        return UserVipHelper.hasLoginUser()
                && UserVipHelper.getUserId() % 100 < percent;
    }

    public static boolean hasValidTransParam(KGMusic music, boolean isSync) {
        // With isSync, a missing transfer parameter first triggers a fee-data query for this song,
        // so the check below can see a parameter that query filled in.
        if (isSync && music != null && music.getMusicTransParamEnenty() == null) {
            FeesDataUpdater.newTaskFactory()
                    .queryTask(music)
                    .executeWith(false, new FeesDataUpdater.FlagOption(false));
        }
        return music != null && music.getMusicTransParamEnenty() != null
                && FeeChecker.isTransParamAllowed(music.getMusicTransParamEnenty());
    }

    /**
     * Counts non-null songs whose transfer parameter exists and is allowed; with isSync each song
     * lacking one gets its own query, whose first executeWith argument is true only for lists over
     * 200 songs.
     */
    public static <T extends KGMusic> int countValidTransParams(List<T> songs, boolean isSync) {
        int result = 0;
        for (T song : songs) {
            if (isSync && song != null && song.getMusicTransParamEnenty() == null) {
                FeesDataUpdater.newTaskFactory()
                        .queryTask(song)
                        .executeWith(songs.size() > 200,
                                new FeesDataUpdater.FlagOption(false));
            }

            if (song != null && song.getMusicTransParamEnenty() != null
                    && FeeChecker.isTransParamAllowed(song.getMusicTransParamEnenty()))
                result++;
        }
        return result;
    }

    public static void setTitleAndSubtitle(TextView titleView, TextView subTitleView, CharSequence subTitle) {
        // With no subtitle view nothing changes, not even the title size; otherwise titleView must
        // be non-null.
        if(subTitleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            subTitleView.setText(subTitle);
        }
    }

    public static void setSubtitleVisibility(TextView titleView, TextView subTitleView, int visibility) {
        if(subTitleView != null) {
            subTitleView.setVisibility(visibility);
            if(visibility == View.VISIBLE) {
                // The cast needs the title view to sit in a LinearLayout; only VISIBLE switches
                // its height to wrap content, other values leave the title as it was.
                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                titleLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(titleLayoutParams);
            }
        }
    }

    /**
     * True only when the feature is rolled out and available, and either the first-run flag
     * (default true) is set, or the cloud state is not 1 and over seven days have passed. The
     * method reads both preference keys but writes neither.
     */
    public static boolean shouldShowGuideDialog() {
        //判断是否支持云听乐
        if (!isCloudSupported()) {
            return false;
        }
        if (isCloudAvailable()) {
            long currentTime = System.currentTimeMillis();
            boolean isFirstRun = CloudLostPrefs.getInstance().getBoolean("key_show_musiccloud_guide_dialog", true);
            // Defaulting to now makes the timeout false when no time was saved.
            long previousTime = CloudLostPrefs.getInstance().getLong("key_show_musiccloud_guide_dialog_time", currentTime);
            // The limit is 604,800,000 ms, i.e. seven days; the long suffix keeps the product in
            // long arithmetic.
            boolean isTimeout = currentTime - previousTime > 7 * 24 * 3600 * 1000l;
            return isFirstRun || (MusicCloudManager.getInstance().getCurrentState() != 1 && isTimeout);
        } else {
            return false;
        }
    }

    public static boolean isCloudAvailable() {
        // Modes 0 and 3 make the feature available in any state; other modes need state 1.
        int cloudMode = MusicCloudManager.getCloudMode();
        boolean isFree = cloudMode == 0
                || cloudMode == 3;
        return isFree || MusicCloudManager.getInstance().getCurrentState() == 1;
    }


    /**
     * Returns null unless the setting is enabled; setting integers that the manager reports as
     * cloud songs are used as playlist ids, and the playlist song found for the mix id in them
     * supplies the result.
     */
    public static KGMusic findCloudMusic(long mixId) {
        KGMusic result = null;
        if (MusicCloudManager.getInstance().isSettingEnabled()) {
            HashSet<Integer> setting = MusicCloudManager.getInstance().getSettingIntegers();
            List<Integer> playlists = new ArrayList<Integer>(setting.size());
            for (Integer v : setting) {
                if (MusicCloudManager.getInstance().isCloudSongById(v)) {
                    playlists.add(v);
                }
            }
            if (EmptyUtils.isNotEmpty(playlists)) {
                KGPlaylistMusic km = PlaylistSongDao.findByPlaylistsAndMix(
                        playlists, mixId);
                if (km != null)
                    result = km.getMusic();
            }
        }
        return result;
    }
}
