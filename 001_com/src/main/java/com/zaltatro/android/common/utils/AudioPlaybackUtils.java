/*
 * Static helpers for a music player. They cover the music-stream volume and a "one-key boost"
 * setting, the list of storage roots to scan, and the choice of listening quality from the network
 * type and the account's cap. They also map bitrates and formats to quality codes, set ringtones
 * through MediaStore, build download paths, and store folder lists as colon-joined strings. Their
 * main job is picking the file to play: getKGFileToPlay and forceGetKGFileToPlay settle on a
 * quality and then call getKGFileInternal, which looks for a cached local file by key, quality and
 * name through pickLocalFile and findFileByName. When none is found they fall back to a network
 * KGFile built from the music. formatDuration reuses one static builder, Formatter and argument
 * array across calls.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.common.environment.UserVipHelper;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.annotation.IntRange;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MenuWrapper;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.ServiceForwarder;
import com.zaltatro.common.useraccount.entity.AccountEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.service.util.FeatureSwitch;
import com.zaltatro.framework.service.util.ListenPartFiles;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.ktv.framework.common.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AudioPlaybackUtils {
    private static PowerManager.WakeLock wakeLock;
    /**
     * Output buffer for formatter; formatDuration clears it before each use because Formatter
     * appends to it.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter;
    /**
     * Five reusable format arguments, filled on every formatDuration call: hours, total minutes,
     * minute within the hour, total seconds and second within the minute.
     */
    private final static Object[] formatArgs = new Object[5];

    static {
        // The Formatter is bound to the default locale once, at class load, so a locale change
        // made later does not reach it.
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public static void setVolume(int volume) {
        // The volume is read before any change so the API 18+ branch can tell whether the call is
        // raising it.
        int currentVolume = getVolume(KGCommonApplication.getContext());
        DebugLog.debug("setVolume", "currentVolume:" + currentVolume + ", setVolume:" + volume);
        try {
            // Zero is reached indirectly: the stream is set to 1 and then lowered one step. Both
            // calls use FLAG_REMOVE_SOUND_AND_VIBRATE, so no sound or vibration accompanies the
            // change.
            if (volume == 0) {
                ((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                ((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else {
                ((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // On API 18+ the system may hold a raised volume below the requested level
                // (safe-volume protection). If the request was above the old level and the stream
                // still reads lower after the silent set, the set is repeated with FLAG_SHOW_UI so
                // the system volume UI appears. Example: the old level is 5, the request is 12 and
                // the stream reads 10 after the first set, so the second set runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (volume > currentVolume && getVolume(KGCommonApplication.getContext()) < volume) {
                        DebugLog.debug("KGSystemUtilCommon", "VolumeWindowDialog >>安全音量保护：>>>>>>>>>+++++++++++");
                        ((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE))
                                .setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                    }
                }
            }
        } catch (Exception e) {
            // Any AudioManager failure is only printed and the volume stays wherever the last
            // successful call left it.
            e.printStackTrace();
        }
    }

    public static int getMaxVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getVolume(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setOneKeyBoost(Context context, boolean isChecked, boolean isToast) {
        // Enabling passes 89 to setVolumeBoost and disabling passes 0. Disabling only acts while
        // the setting is currently on, so repeated "off" calls do nothing.
        if (isChecked) {
            PlaybackServiceUtil.setVolumeBoost(89);
            if (DebugLog.isDebug)
                DebugLog.error("onekey", "开启一键强音");
            // The start time is stored with the flag so that turning the boost off can work out
            // how long it was on.
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setOpenOnekeyIncreaseVolumn(true);
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setOpenOnekeyIncreaseVolumnTimestamp(System.currentTimeMillis());
        } else if (AudioPlaybackUtils.isOneKeyBoostEnabled()) {
            PlaybackServiceUtil.setVolumeBoost(0);
            if (DebugLog.isDebug)
                DebugLog.error("onekey", "关闭一键强音");
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().setOpenOnekeyIncreaseVolumn(false);
            long systemTime = System.currentTimeMillis();
            long startTime = com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance()
                    .getOpenOnekeyIncreaseVolumnTimestamp();
            // Long.MIN_VALUE marks "no start time stored", and subtracting from it would overflow.
            // Otherwise the elapsed time is reduced to whole minutes by integer division: 150000
            // ms gives 2.
            if (startTime != Long.MIN_VALUE) {
                startTime = (long) ((systemTime - startTime) / 1000 / 60);
            }
            // The timestamp is reset to the "not stored" marker so a later off call does not reuse
            // an old start time.
            com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance()
                    .setOpenOnekeyIncreaseVolumnTimestamp(Long.MIN_VALUE);
            if (isToast) {
                ToastUtils.showToast(context.getApplicationContext(), true, "\"一键强音\"已关闭");
            }
        }
    }

    public static boolean isOneKeyBoostEnabled() {
        return com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().isOpenOnekeyIncreaseVolumn();
    }

    public static void checkMainThread() {
        // The check only runs in dev mode; in other builds it never throws, whatever the calling
        // thread.
        if (DebugLog.isDevMode() && Thread.currentThread() != KGCommonApplication.getMainThread()) {
            throw new RuntimeException("Make sure the content of your adapter is modified from UI thread");
        }
    }

    /**
     * Returns a position 8 s before the point at totalDuration*startRatio, but only while the
     * player is ready and playing and startPosition is no more than 8 s short of that point (at or
     * past it also qualifies). Otherwise startPosition is returned unchanged. Example: total
     * 200000 ms with ratio 0.5 gives 100000. A startPosition of 95000 qualifies (95000+8000 ≥
     * 100000) and returns 92000. A startPosition of 50000 returns 50000.
     */
    public static long getAdjustedStartPosition(long totalDuration, long startPosition, float startRatio) {
        final long headTime = 8000L;
        final long backTime = 8000L;
        // With a ratio of 1 or more, startTime is not below totalDuration, so the adjustment is
        // skipped and startPosition is returned.
        long startTime = (long) (totalDuration * startRatio);
        if (PlaybackServiceUtil.isPlayerReady() && PlaybackServiceUtil.isPlaying() && startTime < totalDuration
                && startPosition + headTime >= startTime) {
            // The result is clamped at 0, so a target point earlier than 8 s gives 0 rather than a
            // negative position.
            return Math.max(0, startTime - backTime);
        }
        return startPosition;
    }

    public static ArrayList<String> getDefaultScanPaths() {
        return getScanPaths(true);
    }

    /**
     * 文件夹扫描
     */
    public static ArrayList<String> getScanPaths(boolean checkFilterFolder) {
        // The storage roots (index 1 of the path sets) are the scan paths; folders the user
        // filtered out are skipped by the scan itself, so checkFilterFolder changes nothing here.
        HashSet<String> mAudioScanPaths = com.zaltatro.common.scan.AudioScanPaths.getPathSets().get(1);
        // The entries are copied into a list so they can be sorted; the backing HashSet has no
        // order.
        ArrayList<String> allDirs = new ArrayList<String>();
        for (String path : mAudioScanPaths) {
            // A trailing separator is dropped so "/root/" compares equal to the external storage
            // root below. Each path must be non-empty, because charAt(length-1) on an empty string
            // throws.
            if (File.separatorChar == path.charAt(path.length() - 1)) {
                path = path.substring(0, path.length() - 1);
            }
            allDirs.add(path);
        }
        try {
            final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The external storage root sorts first and every other path follows in plain String
            // order.
            Collections.sort(allDirs, new Comparator() {

                @Override
                public int compare(Object object1, Object object2) {
                    return compareKey((String) object1, (String) object2);
                }

                public int compareKey(String key1, String key2) {
                    if (key1.equals(externalRoot))
                        return -1;
                    if (key2.equals(externalRoot))
                        return 1;
                    return key1.compareTo(key2);
                }

            });
        } catch (Throwable t) {
            if (DebugLog.isDebug) {
                t.printStackTrace();
            }
        }

        return allDirs;
    }

    public static com.zaltatro.common.entity.AudioQuality getPreferredQuality(Context context) {
        // Ranks the quality codes that can be capped, from 0 (lowest) to 5. Only codes present in
        // this map take part in the comparison below.
        HashMap<Integer, Integer> qualityIndex = new HashMap<Integer, Integer>();
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode(), 0);
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode(), 1);
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES.getCode(), 2);
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_CLEAR.getCode(), 3);
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode(), 4);
        qualityIndex.put(com.zaltatro.common.entity.AudioQuality.QUALITY_DSD.getCode(), 5);
        // The user's setting depends on the current network type (see getListenQualitySetting),
        // and the account's maximum comes from login data as a string.
        int listenQuality = getListenQualitySetting();
        String s = LoginManager.getMaxListenQuality();
        if (DebugLog.isDevMode()) {
            DebugLog.debug("KGSystemUtilCommon", "qualityset:" + listenQuality + " " + "maxListenQuality:" + s);
        }
        // The value 2 is kept when the string is null or not a number. It only caps the result
        // when it is one of the ranked codes.
        int maxQuality = 2; // 解析失败时默认为2
        try {
            maxQuality = Integer.parseInt(s);
        } catch (Exception e) {
        }
        // When both codes are ranked, the lower-ranked one wins. Example: the setting is
        // QUALITY_SUPER (rank 1) and the maximum is QUALITY_HIGHEST (rank 0), so QUALITY_HIGHEST
        // is returned. If either code is unranked, for example QUALITY_HIGH, the setting is
        // returned uncapped.
        if (qualityIndex.containsKey(maxQuality) && qualityIndex.containsKey(listenQuality)) {
            int qualityIndexOfMax = qualityIndex.get(maxQuality);
            int qualityIndexOfListen = qualityIndex.get(listenQuality);
            if (qualityIndexOfMax >= qualityIndexOfListen) {
                return getQualityByCode(listenQuality);
            } else {
                return getQualityByCode(maxQuality);
            }
        } else {
            return getQualityByCode(listenQuality);
        }
    }

    public static com.zaltatro.common.entity.AudioQuality getQualityByCode(int code) {
        // Linear lookup from code to constant; any code not listed, including a failed or unknown
        // value, maps to QUALITY_HIGH.
        if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_DSD.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_DSD;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_LOW.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_LOW;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_NONE.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_NONE;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_CLEAR;
        } else if (code == com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_MASTERTAPE;
        } else {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH;
        }
    }

    /**
     * 判断头像是否修改过
     */
    public static boolean isCoverPathChanged(Context context, String imgPath) {
        // Returns true when the new image path differs from the cached URL or the cached local
        // file is missing. An empty path always returns false, so no update is started.
        if (TextUtils.isEmpty(imgPath)) {
            return false;
        }

        // 如果当前图片路径与缓存的路径相同，则说明头像没改过。则不用更新头像。
        String compareImgUrl = com.zaltatro.common.settings.CommonSettingPrefs
                .getInstance().getUserImageUrl();
        String compareSavePath = com.zaltatro.common.settings.CommonSettingPrefs
                .getInstance().getUserImageSavePath();
        if (DebugLog.isDebug) {
            DebugLog.info("img_path", compareSavePath);
        }
        // 判断本地文件是否存在
        boolean isLocalExist = FileUtils
                .fileExists(com.zaltatro.common.settings.CommonSettingPrefs
                        .getInstance().getUserImageSavePath());
        if (!compareImgUrl.equals(imgPath)
                || !compareSavePath
                .equals(com.zaltatro.common.settings.CommonSettingPrefs
                        .getInstance().getUserImageSavePath())
                || !isLocalExist) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得歌曲收听质量设置
     */
    public static int getListenQualitySetting() {
        // Wi-Fi uses the Wi-Fi quality setting. 3G, 4G, any other network name and no network all
        // use the mobile ("2g") setting. The names are compared exactly, so "wifi" must be lower
        // case.
        if (NetworkUtils.isAvailable(KGCommonApplication.getContext())) {
            String networkType = NetworkUtils
                    .getNetworkTypeName(KGCommonApplication
                            .getContext());
            if (networkType.equals("3G") || networkType.equals("4G")) {
                return com.zaltatro.framework.setting.preferences.SettingPreferences
                        .getInstance().getPlay2gQuality();
            } else {
                if (networkType.equals("wifi")) {
                    return com.zaltatro.framework.setting.preferences.SettingPreferences
                            .getInstance().getPlayWifiQuality();
                } else {
                    return com.zaltatro.framework.setting.preferences.SettingPreferences
                            .getInstance().getPlay2gQuality();
                }
            }
        }
        return com.zaltatro.framework.setting.preferences.SettingPreferences
                .getInstance().getPlay2gQuality();
    }

    /**
     * Derives a quality code from a bitrate and a file extension. Lossless extensions win
     * regardless of bitrate.
     */
    public static int getQualityForFormat(int kbps, String format) {
        // Values above 10000 are taken as bits per second and scaled to kbps, so 320000 becomes
        // 320.
        if (kbps > 10000) {
            kbps = kbps / 1000;
        }

        // ape, kgma and flac are matched case-insensitively and always give QUALITY_SUPER.
        if (!TextUtils.isEmpty(format) && ("ape".equals(format.toLowerCase())
                || "kgma".equals(format.toLowerCase())
                || "flac".equals(format.toLowerCase()))) {
            return com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER
                    .getCode();
        } else {
            // For lossy files, below 64 kbps is LOW, above 300 is HIGHEST, and 64 through 300
            // inclusive is HIGH. For example 128 gives HIGH and 320 gives HIGHEST.
            if (kbps < 64) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_LOW
                        .getCode();
            } else if (kbps > 300) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST
                        .getCode();
            } else {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH
                        .getCode();
            }
        }
    }

    /**
     * 解析首选品质
     */
    public static int resolveQuality(int preferEdQuality, KGSong song) {
        // If the song has a top-quality hash, the preferred quality is returned as is. Otherwise
        // the preference steps down to the best tier for which the song has a hash: HI_RES, then
        // SUPER, then HIGHEST, then HIGH. Example: preferred HI_RES with no hi-res hash but an SQ
        // hash gives QUALITY_SUPER. Preferences other than these three are returned unchanged.
        if (!TextUtils.isEmpty(song.getTopQualityHash())) {
            if (!TextUtils.isEmpty(song.getTopQualityHash())) {
                return preferEdQuality;
            } else if (!TextUtils.isEmpty(song.getHiResHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES.getCode();
            } else if (!TextUtils.isEmpty(song.getSqHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode();
            } else if (!TextUtils.isEmpty(song.getHqHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode();
            } else {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode();
            }
        } else if (preferEdQuality == com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES.getCode()) {
            if (!TextUtils.isEmpty(song.getHiResHash())) {
                return preferEdQuality;
            } else if (!TextUtils.isEmpty(song.getSqHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode();
            } else if (!TextUtils.isEmpty(song.getHqHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode();
            } else {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode();
            }
        } else if (preferEdQuality == com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode()) {
            if (!TextUtils.isEmpty(song.getSqHash())) {
                return preferEdQuality;
            } else if (!TextUtils.isEmpty(song.getHqHash())) {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode();
            } else {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode();
            }

        } else if (preferEdQuality == com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode()) {
            if (!TextUtils.isEmpty(song.getHqHash())) {
                return preferEdQuality;
            } else {
                return com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode();
            }
        } else {
            return preferEdQuality;
        }
    }

    /**
     * 设置歌曲放铃音
     */
    public static void setAsRingtone(Context context, int ringtoneType, long songId) {
        // The content URI of the MediaStore row for songId is set as the system default; the row
        // itself is first flagged for the matching use.
        ContentValues values = new ContentValues();
        Uri newUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                songId);
        // A type other than the four handled cases changes nothing. setActualDefaultRingtoneUri
        // writes system settings, so the caller needs permission to write them; exceptions from
        // the resolver or settings propagate to the caller.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id=?", new String[]{String.valueOf(songId)});
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id=?", new String[]{String.valueOf(songId)});
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);
                break;

            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id=?", new String[]{String.valueOf(songId)});
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newUri);
                break;

            // TYPE_ALL flags the row for all three uses in one update and then sets it as the
            // default ringtone, alarm and notification sound.
            case RingtoneManager.TYPE_ALL:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values, "_id=?", new String[]{String.valueOf(songId)});
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                        newUri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM,
                        newUri);
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION, newUri);
                break;
        }

    }

    public static boolean setAsRingtoneByPath(Context context, int ringtoneType, String path) {
        boolean res = false;
        try {
            // The first element is used as the MediaStore row id of the file at path. A value of 0
            // or less means no row was found, and nothing is changed.
            long[] infos = com.zaltatro.framework.database.utils.DatabaseQuery.queryIdsByPath(context, path);
            if (infos[0] > 0) {
                AudioPlaybackUtils.setAsRingtone(context, ringtoneType, infos[0]);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean shouldCheckUpdate(Context context) {
        // Update checks are skipped only for channels listed exactly in the resource array; every
        // other channel, including an unknown one, returns true.
        String channel = DisplayUtils.getChannelId(context);
        // 当前渠道是否在不需要更新的渠道组里
        boolean isNeedCheckUpdate = true;
        String[] channels = context.getResources().getStringArray(
                com.zaltatro.common.ResourceIds.ArrayRes.not_need_update_channel_array);
        for (String temp : channels) {
            if (temp.equals(channel)) {
                isNeedCheckUpdate = false;
                break;
            }
        }
        return isNeedCheckUpdate;
    }

    public static String getViperDownloadPath(String displayname, String artists, String ext, int quality) {
        String fullpath = null;
        // Downloads started while radio is playing go to the radio folder and all others to the
        // default folder; both use the same file-name scheme.
        if (PlaybackServiceUtil.isRadioPlaying()) {
            fullpath = getRadioDownloadPath(displayname, artists, ext, quality);
        } else {
            fullpath = getDefaultDownloadPath(displayname, artists, ext, quality);
        }
        return fullpath;
    }

    public static String getRadioDownloadPath(String displayname, String artists, String ext, int quality) {
        String SLASH = "/";
        // The path is the resolved "/viper/down_c/radio/" folder followed by
        // "name-artists-quality.ext" with the reserved characters removed, plus the temporary
        // download suffix. For example "Song", "Artist", 128 and "mp3" give
        // ".../radio/Song-Artist-128.mp3" followed by the suffix.
        String fullpath = SDcardManager.resolveFile(SLASH + "viper" + SLASH + "down_c" + SLASH + "radio" + SLASH)
                + sanitizeFileName(displayname + "-" + artists + "-" + quality + "." + ext) + CommonConstants.DOWNLOAD_TEMP_SUFFIX;
        return fullpath;
    }

    public static String getDefaultDownloadPath(String displayname, String artists, String ext, int quality) {
        String SLASH = "/";

        // Same scheme as getRadioDownloadPath, under the "default" folder instead of "radio".
        String fullpath = SDcardManager.resolveFile(SLASH + "viper" + SLASH + "down_c" + SLASH + "default" + SLASH)
                + sanitizeFileName(displayname + "-" + artists + "-" + quality + "." + ext) + CommonConstants.DOWNLOAD_TEMP_SUFFIX;
        return fullpath;
    }

    public static String sanitizeFileName(String name) {
        // Null or empty input returns null. Otherwise the nine characters \ / * ? : " < > | are
        // removed and everything else is kept, so "a/b:c?" becomes "abc". A name made only of
        // these characters becomes an empty string.
        if (TextUtils.isEmpty(name)) return null;

        String finalName = name.replace("\\", "")
                .replace("/", "")
                .replace("*", "")
                .replace("?", "")
                .replace(":", "")
                .replace("\"", "")
                .replace("<", "")
                .replace(">", "")
                .replace("|", "");
        return finalName;
    }

    public static Menu createMenu(Context context) {
        try {
            // Builds a menu by reflection on the framework class MenuBuilder and wraps it in
            // MenuWrapper. Any failure, such as the class or constructor not being found, returns
            // null, so callers must handle null.
            Class<?> menuClass = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Constructor<?> constructor = menuClass.getConstructor(Context.class);
            Menu menu = (Menu) constructor.newInstance(context);
            return new MenuWrapper(menu);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return true: 设置值为"0"
     */
    public static boolean isSettingOff(Context context) {
        // True only for the exact string "0". Any other value, null or an exception gives false.
        try {
            String result = LoginManager.getSettingFlag();
            if ("0".equals(result)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static HashSet<String> getIgnoredFolders(Context context) {
        // The preference holds paths joined by ':'. Empty segments are skipped, so an empty string
        // gives an empty set and "/a::/b" gives {"/a", "/b"}. A path that itself contains ':'
        // would be split apart.
        String cur = com.zaltatro.framework.setting.preferences.SettingPreferences
                .getInstance().getFilterPaths();
        String[] result = cur.split("[:]");
        HashSet<String> ret = new HashSet<String>(result.length);
        for (String str : result) {
            if (null == str || str.equals("")) {
                continue;
            }
            ret.add(str);
        }
        return ret;
    }

    public static void saveIgnoredFolders(Collection<String> folders) {
        // Inverse of getIgnoredFolders: ["/a", "/b"] is stored as "/a:/b", the trailing ':' is
        // removed, and an empty collection stores "".
        final StringBuilder sb = new StringBuilder();
        if (folders.size() > 0) {
            for (String folder : folders) {
                sb.append(folder).append(":");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        com.zaltatro.framework.setting.preferences.SettingPreferences
                .getInstance().setFilterPaths(sb.toString());
    }

    /**
     * 根据品质和格式获取编码的等级
     */
    public static int getEncodeLevel(int quality, String encoding) {
        // Null encoding is treated as empty. ape and flac give 4; unlike getQualityForFormat, kgma
        // is not included here. Other formats give 1 for LOW, 2 for HIGH and 3 for any other
        // quality.
        if (null == encoding) {
            encoding = "";
        }
        if (encoding.toLowerCase().equals("ape")
                || encoding.toLowerCase().equals("flac")) {// 无损格式
            return 4;
        } else { // 非无损
            return quality == com.zaltatro.common.entity.AudioQuality.QUALITY_LOW.getCode() ? 1
                    : quality == com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH.getCode() ? 2
                    : 3;
        }
    }

    public static HashSet<String> getExcludedFolders(Context context) {
        // Same ':'-separated format as getIgnoredFolders, read from a separate preference.
        String cur = com.zaltatro.framework.setting.preferences.SettingPreferences.getInstance().getResultCancelPaths();
        String[] result = cur.split("[:]");
        HashSet<String> ret = new HashSet<String>(result.length);
        for (String str : result) {
            if (null == str || str.equals("")) {
                continue;
            }
            ret.add(str);
        }
        return ret;
    }

    public static void saveExcludedFolders(Collection<String> folders) {
        // Same joining as saveIgnoredFolders, written to the preference that getExcludedFolders
        // reads.
        final StringBuilder sb = new StringBuilder();
        if (folders.size() > 0) {
            for (String folder : folders) {
                sb.append(folder).append(":");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        com.zaltatro.framework.setting.preferences.SettingPreferences
                .getInstance().setResultCancelPaths(sb.toString());
    }

    public static boolean isAccountFlagSet(Context context) {
        // True whenever the stored value is anything other than 0.
        if (com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getSwingAccuracy() != 0)
            return true;
        return false;
    }

    public static boolean isFileLocallyAvailable(KGFile file, boolean checkPath) {
        if (file == null) {
            return false;
        }

        boolean checked = false;
        // A file counts as local in two cases. With no download record, some holder must be of the
        // LOCAL type. With a download record, its state must be 1. pickLocalFile applies the same
        // rule.
        KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(file.getDownloadKey());
        if (downloadInfo == null) {
            List<FileHolder> holders = FileHolderDao.getHolders(file.getFileId());
            if (holders != null && holders.size() > 0) {
                for (FileHolder holder : holders) {
                    if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()) {
                        checked = true;
                        break;
                    }
                }
            }
        } else if (downloadInfo.getDownloadState() == 1) {
            checked = true;
        }

        // With checkPath true, the local verdict is also checked against the file on disk. An
        // empty path skips that check and leaves the verdict unchanged.
        if (!checkPath) {
            return checked;
        }

        String path = file.getFilePath();
        if (checked && !TextUtils.isEmpty(path)) {
            checked = FileUtils.isFileAvailable(path);
        }

        return checked;
    }

    public static int getCurrentSongIndex(List<? extends KGMusic> songs) {
        int selection = -1;
        if (DebugLog.isDebug)
            DebugLog.info("test", "getCurrentSelection==songs===" + (songs != null ? songs.size() : 0));
        long playingSongId = PlaybackServiceUtil.getCurrentSongId();
        if (DebugLog.isDebug)
            DebugLog.info("test", "getCurrentSelection==songId===" + playingSongId);
        // -1 is kept when nothing is playing (id 0 or less), the list is null or empty, or no item
        // is the current song.
        if (playingSongId > 0 && null != songs && songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                KGMusic temp = songs
                        .get(i);
                if (PlaybackServiceUtil.isCurrentSong(temp)) {
                    selection = i;
                    break;
                }
            }
        }
        // An index of 2 or more is moved back two places, so a match at 5 returns 3 while a match
        // at 0 or 1 is returned as is.
        if (selection >= 2) {
            selection -= 2;
        }
        return selection;
    }

    public static long getConfigLong() {
        // Both reads use key 10066 with a default of -1, so the result is the stored value or -1
        // when none is stored.
        long vipConfig = VariableStore.getInstance().getLong(10066, -1L);
        long deviceVipConfig = VariableStore
                .getInstance().getLong(10066, -1L);
        if (deviceVipConfig != -1)
            return deviceVipConfig;
        return vipConfig;
    }

    public static int compareSortKeys(String keyA, String keyB) {
        // Empty keys sort after non-empty ones, and two empty keys are equal.
        if (TextUtils.isEmpty(keyB) && TextUtils.isEmpty(keyA))
            return 0;

        if (TextUtils.isEmpty(keyA))
            return 1;

        if (TextUtils.isEmpty(keyB))
            return -1;

        // sA holds keyB's first character and sB holds keyA's. A key starting with a character
        // other than a lowercase a-z sorts before one starting with a-z. Example: comparing "abc"
        // with "1x" returns 1, so "1x" comes first. Uppercase initials count as non-letters here,
        // and keys in the same group fall back to String.compareTo.
        String sA = keyB.substring(0, 1);
        if (!TextUtils.isEmpty(sA) && !sA.matches("[a-z]") && keyA.substring(0, 1).matches("[a-z]"))
            return 1;

        String sB = keyA.substring(0, 1);
        if (!TextUtils.isEmpty(sB) && !sB.matches("[a-z]") && sA.matches("[a-z]"))
            return -1;

        return keyA.compareTo(keyB);
    }

    public static KGFile getKGFileToPlay(KGMusic music, com.zaltatro.common.entity.AudioQuality... qualities) {
        // Same as getKGFileToPlayWithFallback with the privilege fallback turned on.
        return getKGFileToPlayWithFallback(music, true, qualities);
    }

    public static KGFile getKGFileToPlayWithFallback(KGMusic music, boolean useFallback, com.zaltatro.common.entity.AudioQuality... qualities) {
        if (music == null) {
            return null;
        }

        if (DebugLog.isDebug) {
            DebugLog.debug("KGMusicWrapper", "getKGFileToPlay forceMusicQuality: " + qualities);
            DebugLog.error("KGMusicWrapper", DebugLog.getStackTraceString());
            music.printDebugInfo();
        }

        KGFile file = null;
        com.zaltatro.common.entity.AudioQuality quality = null;
        // With no forced quality, the music adjusts the preferred quality to what it offers, and
        // any cached local file may be chosen (onlyUseHq true). A forced quality requires a local
        // file of exactly that quality.
        if (qualities == null || qualities.length == 0 || qualities[0] == null) {
            quality = music.resolveQuality(getPreferredQuality(KGCommonApplication.getContext()));
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay0 musicQuality: "
                        + quality);
            }
            file = getKGFileByName(music.getMusicKey(), music.getDisplayName(), true, quality, true);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay0, file=" + file);
            }
        } else {
            quality = qualities[0];
            file = getKGFileByName(music.getMusicKey(), music.getDisplayName(), true, quality, false);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay1 musicQuality: "
                        + quality);
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay1, file=" + file);
            }
        }
        // A local file gets the song's source, charge flag and extra flag. The extra info is
        // copied only when non-empty, so an existing value is not replaced with an empty one.
        if (file != null) {
            file.setSongSource(music.getSongSource());
            file.setCharged(music.getCharge() > 0);
            file.setExtraFlag(music.extraFlag);
            if (!TextUtils.isEmpty(music.getExtra())) {
                file.setExtraInfo(music.getExtra());
            }
        }

        if (file == null) {
            // Without a local file, the quality is first reduced to one the song's privilege
            // allows when useFallback is true, and a network file is then built at that quality.
            // When useFallback is false the requested quality is used as is.
            if (useFallback) {
                quality = QualityPrivilege.getAvailableQuality(quality, music.getPrivilege(), music.getMusicTransParamEnenty());
            }
            file = music.toKGFile(quality);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay2, musicQuality: "
                        + quality);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper",
                        "getKGFileToPlay2, music.toKGFile,file=" + file.toString());
            }
        } else {
            if (DebugLog.isDebug)
                DebugLog
                        .debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileToPlay3, file=" + file);
        }
        return file;
    }
    public static List<KGFile> filterValidFiles(List<KGFile> files) {
        // Null input gives null. Otherwise a new list holds the files whose path FileUtils does
        // not flag as invalid, and the input list is left unchanged. Elements must be non-null.
        if (files == null) {
            return null;
        }
        List<KGFile> validList = new ArrayList<KGFile>();
        for (KGFile kgFile : files) {
            if (!FileUtils.isInvalidFile(kgFile.getFilePath())) {
                validList.add(kgFile);
            }
        }
        return validList;
    }
    /**
     * 尝试获取最高品质
     *
     * @param musicQualityType
     * @param trackerPrivilege
     * @return {@code true}? 尝试降品质 : 不需要降品质
     */
    public static boolean needDownQualityForHighestQuality(@IntRange(from = Integer.MIN_VALUE) int musicQualityType, @IntRange(from = Integer.MIN_VALUE) int trackerPrivilege, MusicTransParamEnenty musicTransParamEnenty) {
        // The privilege flag is set when the value is below 16 and has bit 0x2 or 0x8, or when it
        // has bit 0x10 or 0x20. For example 8 and 20 set it and 4 does not.
        boolean isNeedDownQualityForHighestQuality = (trackerPrivilege <16 && (trackerPrivilege & 0xA)!=0) || (trackerPrivilege & 0x30)!=0;
        if (DebugLog.isDebug)
            DebugLog.debug("KGSystemUtilCommon", "isNeedDownQualityForHighestQuality musicQualityType : " + musicQualityType);
        // && binds tighter than ||, so QUALITY_HIGHEST needs the privilege flag but QUALITY_SUPER
        // does not. In both cases the answer is "downgrade" exactly when the user has no valid
        // VIP.
        if (isNeedDownQualityForHighestQuality && musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_HIGHEST.getCode() ||
                musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_SUPER.getCode()) {
            return !UserVipHelper.isVipValid();
        } else if (musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_DSD.getCode() ||
                musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode() ||
                musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_VIPER_CLEAR.getCode() ||
                musicQualityType == com.zaltatro.common.entity.AudioQuality.QUALITY_HI_RES.getCode()
        ) {
            // The high-end tiers are downgraded only when the pay template does not block the song
            // and the user has no valid VIP. Every other quality never downgrades.
            if (!MusicTransParamUtils.isBlockedByPayTpl(musicTransParamEnenty) && !UserVipHelper.isVipValid()) {
                return true;
            }
            if (DebugLog.isDebug)
                DebugLog.debug("KGSystemUtilCommon", "isNeedDownQualityForHighestQuality isSuperSvip : " + UserVipHelper.isVipValid());
            return false;
        } else {
            return false;
        }
    }

    public static KGFile getKGFileByName(String key, String name, boolean useAccurateName,
                                                            com.zaltatro.common.entity.AudioQuality musicQuality, boolean onlyUseHq) {
        // Plain lookup with checkHolder false, so a chosen file is never dropped for lacking a
        // holder.
        return getKGFileInternal(key, name, useAccurateName, musicQuality, onlyUseHq, false);
    }
    private static List<KGFile> filterFilesByKey(List<KGFile> files, String key) {
        // With the feature off the list passes through untouched.
        if (!FeatureSwitch.isFeatureEnabled()) {
            return files;
        }
        if (files == null) {
            return null;
        }
        List<KGFile> candidates = new ArrayList<KGFile>();
        for (KGFile file : files) {
            if (file != null) {
                if (StringUtil.equalsIgnoreEmpty(file.getMusicKey(), key)) {
                    candidates.add(file);
                }
            }
        }
        // If no file matches the key, the unfiltered list is returned, so this filter never
        // empties a non-empty list.
        if (candidates.size() > 0) {
            files = candidates;
        }
        return files;
    }

    public static KGFile getKGFileInternal(String key, String name, boolean useAccurateName, com.zaltatro.common.entity.AudioQuality musicQuality, boolean onlyUseHq, boolean checkHolder) {

        // When fees are off or the user is a VIP, the candidates skip the validity and key
        // filters. Otherwise both filters run before any match.
        boolean onlyNeedMqc = MusicFeeHelper.isFeeOffOrVip();
        List<KGFile> kgfiles = null;
        try {
            // An empty key, or a failed lookup, leaves the list null, so both matchers return null
            // and so does this method.
            if (!TextUtils.isEmpty(key)) {
                kgfiles = DownloadFacade.getAllFilesByKey(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Partial-listen files are removed first so that neither matcher can return one.
        ListenPartFiles.removeListenPartFiles(kgfiles);


        if (!onlyNeedMqc) {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileInternalImpl 0, musicQuality=" + musicQuality);
            }
            KGFile kgFile = pickLocalFile(filterFilesByKey(filterValidFiles(kgfiles), key), useAccurateName, musicQuality, onlyUseHq, checkHolder);
            if (kgFile != null) {
                return kgFile;
            }
            // The name match runs only after pickLocalFile finds nothing, and only for a non-empty
            // name.
            if (!TextUtils.isEmpty(name)) {
                kgFile = findFileByName(filterValidFiles(kgfiles), name, musicQuality);
                if (kgFile != null) {
                    return kgFile;
                }
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "getKGFileInternalImpl 1, musicQuality=" + musicQuality);
            }
            KGFile kgFile = pickLocalFile(kgfiles, useAccurateName, musicQuality, onlyUseHq, checkHolder);
            if (kgFile != null) {
                return kgFile;
            }
            if (!TextUtils.isEmpty(name)) {
                kgFile = findFileByName(kgfiles, name, musicQuality);
                if (kgFile != null) {
                    return kgFile;
                }
            }
        }
        return null;
    }

    /**
     * Returns a cached local file whose stored path exists on disk.
     */
    private static KGFile pickLocalFile(List<KGFile> kgfiles, boolean useAccurateName, com.zaltatro.common.entity.AudioQuality musicQuality, boolean onlyUseHq, boolean checkHolder) {
        KGFile ret_html = null;
        if (kgfiles != null) {
            // With onlyUseHq false, the first local file with exactly musicQuality's code is
            // returned, and a null musicQuality matches nothing.
            for (KGFile kgFile : kgfiles) {
                boolean local = false;
                KGFileDownloadInfo downloadInfo = DownloadFacade.getDownloadInfo(kgFile.getDownloadKey());
                if (downloadInfo == null) {
                    List<FileHolder> holders = FileHolderDao.getHolders(kgFile.getFileId());
                    if (holders != null && holders.size() > 0) {
                        for (FileHolder holder : holders) {
                            if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()) {
                                local = true;
                                break;
                            }
                        }
                    }
                } else if (downloadInfo.getDownloadState() == 1) {
                    local = true;
                }
                String storeFilePath = kgFile.getFilePath();
                if (local && !TextUtils.isEmpty(storeFilePath)
                        && new FileHelper2(storeFilePath).exists()) {
                    // With onlyUseHq true, musicQuality is ignored in the loop. The first local
                    // file is picked, and a later one replaces it only when it has the same
                    // quality. Example: local qualities HIGH, SUPER, HIGH give the second HIGH
                    // file.
                    if (onlyUseHq) {
                        if (ret_html != null) {
                            if (kgFile.getQuality() == ret_html.getQuality()) {
                                ret_html = kgFile;
                            }
                        } else {
                            ret_html = kgFile;
                        }
                    } else if (musicQuality != null && kgFile.getQuality() == musicQuality.getCode()) {
                        return kgFile;
                    }
                }
            }
        }

        // With checkHolder false the pick is returned directly. When checkHolder is true and the
        // download switch allows it, the pick must also have a LOCAL or DOWNLOAD holder or match
        // musicQuality, or null is returned. When the switch disallows it, the pick is returned.
        if (onlyUseHq && ret_html != null) {
            if (!checkHolder) {
                return ret_html;
            }

            if (isSvipDownloadAllowed(false, checkHolder)) {
                if (hasLocalOrDownloadHolder(ret_html)) {
                    return ret_html;
                }
                if (musicQuality != null && ret_html.getQuality() == musicQuality.getCode()) {
                    return ret_html;
                }
                return null;
            }

            return ret_html;
        }
        return null;
    }

    /**
     * Null list, no file of the requested quality or a name mismatch all give null. Callers only
     * pass a non-empty name.
     */
    private static KGFile findFileByName(List<KGFile> kgfiles, String name, com.zaltatro.common.entity.AudioQuality musicQuality) {
        if (kgfiles != null) {
            KGFile tmpFile = null;
            for (KGFile kgFile : kgfiles) {
                // Only the first file with the requested quality is compared against the name. The
                // name must match exactly, including case. A null musicQuality matches no file.
                if (kgFile != null && musicQuality != null && kgFile.getQuality() == musicQuality.getCode()) {
                    tmpFile = kgFile;
                    break;
                }
            }
            if (tmpFile != null) {
                String fileName = tmpFile.getFileName();
                if (name.equals(fileName)) {
                    return tmpFile;
                }
            }
        }
        return null;
    }

    public static KGFile forceGetKGFileToPlay(KGMusic music, boolean onlyNeedMqc, com.zaltatro.common.entity.AudioQuality... qualities) {
        if (music == null) {
            return null;
        }

        int musicFee = music.getCharge();
        if (DebugLog.isDebug) {
            DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "forceGetKGFileToPlay displayName: " + music.getDisplayName());
        }

        KGFile file = null;
        com.zaltatro.common.entity.AudioQuality quality = null;
        com.zaltatro.common.entity.AudioQuality mDownGradeQuality = null;
        // As in getKGFileToPlayWithFallback, no forced quality means the preferred quality
        // adjusted by the music. Here it may also be forced down to QUALITY_HIGH, and that
        // downgrade is recorded on the returned file.
        if (qualities == null || qualities.length == 0 || qualities[0] == null) {
            com.zaltatro.common.entity.AudioQuality selectQuality = getPreferredQuality(KGCommonApplication.getContext());

            quality = music.resolveQuality(selectQuality);
            if (DebugLog.isDebug) {
                AppLog.log("KGSystemUtilCommon", "forceGetKGFileToPlay displayName: " + music.getDisplayName() +
                        " musicQuality: " + quality.getCode() +
                        " selectQuality: " + selectQuality + " charge=" + musicFee + ",qualityMap:" + music.getQualityMap());
            }
            // The song's charge value serves as the privilege bits for the downgrade check; see
            // needDownQualityForHighestQuality.
            if (needDownQualityForHighestQuality(quality.getCode(), musicFee, music.getMusicTransParamEnenty())) {
                if (DebugLog.isDebug)
                    DebugLog.debug("KGSystemUtilCommon", "isNeedDownQualityForHighestQuality musicQuality: " + quality + ",charge:" + musicFee);
                quality = com.zaltatro.common.entity.AudioQuality.QUALITY_HIGH;
                mDownGradeQuality = quality;
            }

            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon", "musicQuality: " + quality);
            }

            // The onlyNeedMqc argument is forwarded as the checkHolder flag of the local lookup.
            file = getKGFileWithOptionalFlag(music.getMusicKey(), music.getDisplayName(), true, quality, true,
                    onlyNeedMqc);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "forceMusicQuality null, new musicQuality: " + quality + ", file=" + file);
            }
        } else {
            // A forced quality is used exactly, with no downgrade check, so the recorded downgrade
            // stays -1.
            quality = qualities[0];

            file = getKGFileByName(music.getMusicKey(), music.getDisplayName(), true, quality, false);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "forceMusicQuality musicQuality: " + quality + ", file=" + file);
            }
        }
        if (file != null ) {
            if (!TextUtils.isEmpty(music.getExtra())) {
                file.setExtraInfo(music.getExtra());
            }
            file.setSongSource(music.getSongSource());
            file.setCharged(music.getCharge() > 0);
        }

        // Unlike getKGFileToPlayWithFallback, no privilege fallback is applied: the network file
        // keeps the chosen quality. Both branches record the downgraded code, or -1 when none
        // happened.
        if (file == null) {
            KGFile netWorkFile = music.toKGFile(quality);
            if(mDownGradeQuality!=null){
                netWorkFile.setDowngradeQuality(mDownGradeQuality.getCode());
            }else{
                netWorkFile.setDowngradeQuality(-1);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "forceGetKGFileToPlay music.toKGFile netWorkFile" + netWorkFile);
            }
            return netWorkFile;
        } else {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon_KGMusicWrapper", "forceGetKGFileToPlay getKGFileToPlay: " + file.getQuality());
            }
            if(mDownGradeQuality!=null){
                file.setDowngradeQuality(mDownGradeQuality.getCode());
            }else{
                file.setDowngradeQuality(-1);
            }
            return file;
        }
    }


    public static KGFile getKGFileWithOptionalFlag(String key, String name, boolean useAccurateName, com.zaltatro.common.entity.AudioQuality musicQuality, boolean onlyUseHq, boolean... configs) {
        // The optional first flag becomes checkHolder; no flags, or a null array, means false.
        boolean checkHolder = false;
        if (configs != null && configs.length > 0) {
            checkHolder = configs[0];
        }
        return getKGFileInternal(key, name, useAccurateName, musicQuality, onlyUseHq, checkHolder);
    }

    public static boolean isSvipDownloadAllowed(boolean useAccurateName, boolean checkHolder) {
        // True only when the cached-file switch reads 1, the device is eligible, useAccurateName
        // is false and checkHolder is true.
        boolean deviceEligible = DisplayUtils.isDeviceEligible(KGCommonApplication.getContext());
        int value = com.zaltatro.common.config.ConfigManager2.getInstance().getInt(com.zaltatro.android.app.config.AppConfigKeys.LISTEN_SWITCHPARAM_UPDATE_CACHED_FILE);
        boolean open = value == 1;
        return open && deviceEligible && !useAccurateName && checkHolder;
    }

    public static boolean hasLocalOrDownloadHolder(KGFile kgFile) {
        // True when any holder of the file is of DOWNLOAD or LOCAL type. kgFile must be non-null.
        List<FileHolder> holders = FileHolderDao.getHolders(kgFile.getFileId());
        if (holders != null && holders.size() > 0) {
            for (FileHolder holder : holders) {
                if (holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue() || holder.getHolderType() == FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Sorts in place by ascending KGFile quality with an O(n²) exchange sort that swaps whenever
     * an earlier item has a higher quality. Equal qualities may change order. Example: qualities
     * 3, 1, 2 become 1, 3, 2 on the first pass and 1, 2, 3 on the second. Every item must have a
     * non-null KGFile.
     */
    public static void sortLocalMusics(ArrayList<LocalMusic> staticCallersLocalMusics) {

        for(int i =0;i<staticCallersLocalMusics.size();i++ ){
            for(int j =i;j<staticCallersLocalMusics.size();j++ ){
                // Both items are re-read on every inner step because a swap at position i changes
                // what i holds for the next comparison.
                LocalMusic localMusicI = staticCallersLocalMusics.get(i);
                LocalMusic localMusicJ = staticCallersLocalMusics.get(j);
                KGFile kgFileI = localMusicI.getKGFile();
                KGFile kgFileJ = localMusicJ.getKGFile();
                if (kgFileI.getQuality() > kgFileJ.getQuality()) {
                    LocalMusic temp =localMusicI;
                    staticCallersLocalMusics.set(i, localMusicJ);
                    staticCallersLocalMusics.set(j, temp);

                }
            }
        }
    }
    public static KGFile getKGFile(String key, String name) {
        // With a null quality and onlyUseHq true, any cached local file can be returned. The name
        // fallback matches nothing, because findFileByName needs a quality.
        return getKGFileByName(key, name, false, null, true);
    }
    public static KGFile getKGFileForQuality(String key, String name, com.zaltatro.common.entity.AudioQuality musicQuality, boolean onlyUseHq) {
        return getKGFileByName(key, name, false, musicQuality, onlyUseHq);
    }
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        // 0 is treated as "no time": two zeros are the same day, and a single zero is never the
        // same day as a real time.
        if (timeMillis1 == 0 || timeMillis2 == 0) {
            if (timeMillis1 == 0 && timeMillis2 == 0) {
                return true;
            }
            return false;
        }
        // Both times are split into year, month and day in the default time zone, so 23:59 and
        // 00:01 of the next day differ.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(timeMillis1);
        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DATE);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timeMillis2);
        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DATE);

        if (year1 == year2 && month1 == month2 && day1 == day2) {
            return true;
        }
        return false;
    }
    /**
     * 在线歌曲播放前要先对网络进行一次检测，只有当这个函数返回true时才能执行在线播放
     */
    public static boolean checkNetworkBeforePlay(Activity activity) {
        // Three gates run in order, and the first one that fails shows its message or dialog and
        // returns false: no network, offline mode, then mobile data that needs confirmation. Only
        // when all three pass does it return true.
        if (!NetworkUtils.isAvailable(activity)) {
            KGCommonApplication.showMsg(activity.getString(com.zaltatro.common.ResourceIds.StringRes2.no_network));
            return false;
        }//没网络是绝对播不了的哈

        if (!LoginManager.isOnline()) {//离线模式下，一律不让播
            DisplayUtils.showOfflineDialog(activity);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon", "isOnline RunnerManager.isRunnerRunning():" + PlaybackServiceUtil.isRunnerRunning());
            }
            // The runner is reset only while it is running; otherwise only the dialog is shown.
            if (PlaybackServiceUtil.isRunnerRunning()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGSystemUtilCommon", "showOfflineSettingDialog");
                }
                PlaybackActions.sendRunReset();
            }
            return false;
        }

        if (DisplayUtils.needsTrafficConfirm(activity)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon", "canShowFlowTipsDialog RunnerManager.isRunnerRunning():" + PlaybackServiceUtil.isRunnerRunning());
            }
            // The mobile-data warning uses "继续播放" as its action label.
            DisplayUtils.showMobileWarning(activity, "继续播放");
            if (PlaybackServiceUtil.isRunnerRunning()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGSystemUtilCommon", "showFlowTipsDialog");
                }
                PlaybackActions.sendRunReset();
            }
            return false;
        }

        return true;
    }

    /**
     * 在线歌曲播放前要先对网络进行一次检测，只有当这个函数返回true时才能执行在线播放
     */
    public static boolean checkNetworkBeforePlayWithListener(Activity activity, View.OnClickListener listener) {
        // Same gates as checkNetworkBeforePlay; the only difference is that the caller's listener
        // is handed to the mobile-data warning dialog.
        if (!NetworkUtils.isAvailable(activity)) {
            KGCommonApplication.showMsg(activity.getString(com.zaltatro.common.ResourceIds.StringRes2.no_network));
            return false;
        }//没网络是绝对播不了的哈

        if (!LoginManager.isOnline()) {//离线模式下，一律不让播
            DisplayUtils.showOfflineDialog(activity);
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon", "isOnline RunnerManager.isRunnerRunning():" + PlaybackServiceUtil.isRunnerRunning());
            }
            if (PlaybackServiceUtil.isRunnerRunning()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGSystemUtilCommon", "showOfflineSettingDialog");
                }
                PlaybackActions.sendRunReset();
            }
            return false;
        }

        if (DisplayUtils.needsTrafficConfirm(activity)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGSystemUtilCommon", "canShowFlowTipsDialog RunnerManager.isRunnerRunning():" + PlaybackServiceUtil.isRunnerRunning());
            }
            DisplayUtils.showMobileWarning(activity, "继续播放", listener);
            if (PlaybackServiceUtil.isRunnerRunning()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGSystemUtilCommon", "showFlowTipsDialog");
                }
                PlaybackActions.sendRunReset();
            }
            return false;
        }

        return true;
    }

    public static void sendCheckUpdateBroadcast() {
        Intent intent = new Intent(
                "com.zaltatro.viper.action.ACTION_CHECK_KUGOU_UPDATE");
        // The intent carries only the fixed action string, with no extras or target.
        com.zaltatro.common.broadcast.BroadcastUtils.send(intent);
    }

    public static void postMusicPrivilegeFail() {
        // The same message key is sent twice: as an EventBus AccountEvent inside this process and
        // as text through ServiceForwarder.
        AccountEvent event = new AccountEvent("msg_get_kgmusicsprivilege_fail");
        EventBus.getDefault().post(event);
        ServiceForwarder.sendText("msg_get_kgmusicsprivilege_fail");
    }

    public static boolean isAppRecommendChannel(Context context) {
        //判断是否是应用推荐的渠道
        String channel = DisplayUtils.getChannelId(context);
        String recommendChannel = context.getString(com.zaltatro.common.ResourceIds.StringRes2.app_recommend_channel);
        // Channels are split on ',' without trimming, so the list "a, b" matches "a" but not "b".
        String[] recommendChannelArray = recommendChannel.split(",");
        for (int i = 0; i < recommendChannelArray.length; i++) {
            if (channel.equals(recommendChannelArray[i])) {
                return true;
            }
        }
        return false;
    }

    public static String formatDuration(Context context, long seconds) {
        String nowStr = "";
        String durationStr = null;
        // Durations under 3600 seconds use the short format string and longer ones use the long
        // one; each format picks the arguments it needs.
        if (seconds < 60 * 60) {
            durationStr = context.getString(com.zaltatro.common.ResourceIds.StringRes2.durationformatshort);
        } else {
            durationStr = context.getString(com.zaltatro.common.ResourceIds.StringRes2.durationformatlong);
        }
        // The builder is cleared because Formatter appends to it. All calls share this builder and
        // the argument array, so they must not run concurrently.
        formatBuilder.setLength(0);
        final Object[] formatArgs = AudioPlaybackUtils.formatArgs;
        // Example: 3725 s uses the long format with arguments 1, 62, 2, 3725, 5. 125 s uses the
        // short format with 0, 2, 2, 125, 5.
        formatArgs[0] = seconds / 3600;
        formatArgs[1] = seconds / 60;
        formatArgs[2] = (seconds / 60) % 60;
        formatArgs[3] = seconds;
        formatArgs[4] = seconds % 60;
        // toString copies the text out, so the next call clearing the builder does not change a
        // string already returned.
        nowStr = formatter.format(durationStr, formatArgs).toString();
        return nowStr;
    }

}
