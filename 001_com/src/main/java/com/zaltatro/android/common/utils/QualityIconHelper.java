/*
 * Chooses audio-quality badges and quality codes for songs, tracks and local files. One shared
 * instance, built by getInstance from the first Context passed in, decodes five badge bitmaps. It
 * hands them out by quality enum, by a track's flags and hashes, or by a file's quality number
 * routed through toIconIndex. The static methods need no instance: they pick the best tier a track
 * offers in the user's Wi-Fi or mobile preference order, convert between quality enums, their
 * codes and a second set of numeric values, look up per-tier sizes and bitrates, and infer a tier
 * from format, sample rate, bit depth and bitrate.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicTypeChecker;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QualityIconHelper
{
    private static final String TAG = "s";
    /**
     * Zero-length array used only as the monitor while the singleton is built.
     */
    private static byte[] sLock = new byte[0];
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile QualityIconHelper sInstance;
    private Context context;
    /**
     * Each icon array holds three drawables in x, xx, xxx order, indexed 0 to 2 by
     * getIconResForLevel.
     */
    private static final int[] dsdIcons = { ResourceIds.DrawableRes.hw_viper_icon_dsd_x, ResourceIds.DrawableRes.hw_viper_icon_dsd_xx, ResourceIds.DrawableRes.hw_viper_icon_dsd_xxx };

    private static final int[] viperMasterIcons = { ResourceIds.DrawableRes.hw_viper_icon_viper_master_x, ResourceIds.DrawableRes.hw_viper_icon_viper_master_xx, ResourceIds.DrawableRes.hw_viper_icon_viper_master_xxx };

    private static final int[] viperClearIcons = { ResourceIds.DrawableRes.hw_viper_icon_viper_clear_x, ResourceIds.DrawableRes.hw_viper_icon_viper_clear_xx, ResourceIds.DrawableRes.hw_viper_icon_viper_clear_xxx };

    private static final int[] hiResIcons = { ResourceIds.DrawableRes.hw_viper_icon_hires_x, ResourceIds.DrawableRes.hw_viper_icon_hires_xx, ResourceIds.DrawableRes.hw_viper_icon_hires_xxx };

    private static final int[] superIcons = { ResourceIds.DrawableRes.hw_viper_icon_sq_x, ResourceIds.DrawableRes.hw_viper_icon_sq_xx, ResourceIds.DrawableRes.hw_viper_icon_sq_xxx };

    /**
     * Maps five tiers to their icon arrays; tiers not put here, such as QUALITY_HIGH, make
     * getIconResForLevel return 0.
     */
    private static final Map<AudioQuality, int[]> qualityIconMap = new HashMap();

    /**
     * Smallest-size badges decoded once in the constructor; getBitmapForCode decodes one again
     * only if its field is null.
     */
    private Bitmap superBitmap;
    private Bitmap viperMasterBitmap;
    private Bitmap hiResBitmap;
    private Bitmap dsdBitmap;
    private Bitmap viperClearBitmap;

    static
    {
        qualityIconMap.put(AudioQuality.QUALITY_DSD, dsdIcons);
        qualityIconMap.put(AudioQuality.QUALITY_VIPER_MASTERTAPE, viperMasterIcons);
        qualityIconMap.put(AudioQuality.QUALITY_VIPER_CLEAR, viperClearIcons);
        qualityIconMap.put(AudioQuality.QUALITY_HI_RES, hiResIcons);
        qualityIconMap.put(AudioQuality.QUALITY_SUPER, superIcons);
    }

    /**
     * Decodes all five badges eagerly, so the first getInstance call pays the decode cost. The
     * context stays in a field of the shared instance so that later re-decodes can reach its
     * resources.
     */
    private QualityIconHelper(Context context)
    {
        this.context = context;
        this.superBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_sq_x);
        this.viperMasterBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_viper_master_x);
        this.hiResBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_hires_x);
        this.dsdBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_dsd_x);
        this.viperClearBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_viper_clear_x);
    }

    /**
     * Double-checked locking: the unlocked null test avoids synchronizing once the instance
     * exists, and the second test inside the lock stops two racing threads from both constructing
     * it. Any context passed on later calls is ignored.
     */
    public static QualityIconHelper getInstance(Context context)
    {
        if (sInstance == null) {
            synchronized (sLock)
            {
                if (sInstance == null) {
                    sInstance = new QualityIconHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the preloaded badge for the five premium tiers and null for every other tier,
     * including a null argument.
     */
    public Bitmap getBitmapForQuality(AudioQuality quality)
    {
        if (quality == AudioQuality.QUALITY_DSD) {
            return this.dsdBitmap;
        }

        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
            return this.viperMasterBitmap;
        }

        if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
            return this.viperClearBitmap;
        }

        if (quality == AudioQuality.QUALITY_HI_RES) {
            return this.hiResBitmap;
        }

        if (quality == AudioQuality.QUALITY_SUPER) {
            return this.superBitmap;
        }

        return null;
    }

    /**
     * Checks tiers from highest to lowest and returns the first match. DSD counts if the flags say
     * so or a DSD hash is present, the viper tiers come from the flags alone, and hi-res and SQ
     * come from their hashes. A hash counts only when it is non-empty and differs from the
     * all-zero constant. Example: a song with only an SQ hash gets the super badge; with nothing
     * matching the result is null.
     */
    public Bitmap getSongBitmap(KGSong song)
    {
        if ((MusicTypeChecker.hasDsd(song.getQualityFlags())) || ((!TextUtils.isEmpty(song.getDsdHash())) && (!"00000000000000000000000000000000".equals(song.getDsdHash())))) {
            return this.dsdBitmap;
        }
        if (MusicTypeChecker.hasViperMasterTape(song.getQualityFlags())) {
            return this.viperMasterBitmap;
        }

        if (MusicTypeChecker.hasViperClear(song.getQualityFlags())) {
            return this.viperClearBitmap;
        }

        if ((!TextUtils.isEmpty(song.getHiResHash())) && (!"00000000000000000000000000000000".equals(song.getHiResHash()))) {
            return this.hiResBitmap;
        }
        if ((!TextUtils.isEmpty(song.getSqHash())) && (!"00000000000000000000000000000000".equals(song.getSqHash()))) {
            return this.superBitmap;
        }

        return null;
    }

    /**
     * Same priority order and hash test as getSongBitmap, applied to a KGMusic.
     */
    public Bitmap getMusicBitmap(KGMusic music)
    {
        if ((MusicTypeChecker.hasDsd(music.getQualityFlags())) || ((!TextUtils.isEmpty(music.getDsdHash())) && (!"00000000000000000000000000000000".equals(music.getDsdHash())))) {
            return this.dsdBitmap;
        }
        if (MusicTypeChecker.hasViperMasterTape(music.getQualityFlags())) {
            return this.viperMasterBitmap;
        }

        if (MusicTypeChecker.hasViperClear(music.getQualityFlags())) {
            return this.viperClearBitmap;
        }

        if ((!TextUtils.isEmpty(music.getHiResHash())) && (!"00000000000000000000000000000000".equals(music.getHiResHash()))) {
            return this.hiResBitmap;
        }
        if ((!TextUtils.isEmpty(music.getSqHash())) && (!"00000000000000000000000000000000".equals(music.getSqHash()))) {
            return this.superBitmap;
        }

        return null;
    }

    /**
     * Visibility 0 and 8 are View.VISIBLE and View.GONE, so a null bitmap clears the image and
     * removes the view from layout instead of leaving blank space.
     */
    public static void setIconBitmap(ImageView imageView, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(0);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(8);
        }
    }

    /**
     * Walks the user's preference list for the current network in order and returns the code of
     * the first tier this track actually offers, so list order rather than tier rank decides.
     * Example: a list of HI_RES then SUPER, on a track with only an SQ hash, skips HI_RES and
     * returns SUPER's code. An empty list or no match hands the choice to getDefaultQualityCode.
     */
    public static int getBestQualityCode(Context context, KGMusic music)
    {
        List<AudioQuality> qualityList;
        // Wi-Fi and mobile connections read separate preference lists from settings.
        if (DisplayUtils.isWifi(context))
            qualityList = SettingPreferences.getInstance().getWifiQualityList();
        else {
            qualityList = SettingPreferences.getInstance().get4gQualityList();
        }
        // Holds the track's quality flags, which only the viper checks below read.
        int bitrate = music.getQualityFlags();

        for (AudioQuality quality : qualityList) {

            // Tiers in the list without a branch here, such as QUALITY_NORMAL or QUALITY_LOW,
            // never match and are skipped.
            if (quality == AudioQuality.QUALITY_DSD) {
                if ((!TextUtils.isEmpty(music.getDsdHash())) && (!"00000000000000000000000000000000".equals(music.getDsdHash())))
                {
                    return AudioQuality.QUALITY_DSD.getCode();
                }
            }

            if ((quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) && (MusicTypeChecker.hasViperMasterTape(bitrate))) {
                return AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
            }

            if ((quality == AudioQuality.QUALITY_VIPER_CLEAR) && (MusicTypeChecker.hasViperClear(bitrate))) {
                return AudioQuality.QUALITY_VIPER_CLEAR.getCode();
            }

            if (quality == AudioQuality.QUALITY_HI_RES) {
                if ((!TextUtils.isEmpty(music.getHiResHash())) && (!"00000000000000000000000000000000".equals(music.getHiResHash())))
                {
                    return AudioQuality.QUALITY_HI_RES.getCode();
                }
            }

            if (quality == AudioQuality.QUALITY_SUPER) {
                if ((!TextUtils.isEmpty(music.getSqHash())) && (!"00000000000000000000000000000000".equals(music.getSqHash())))
                {
                    return AudioQuality.QUALITY_SUPER.getCode();
                }
            }

            if (quality == AudioQuality.QUALITY_HIGHEST) {
                if ((!TextUtils.isEmpty(music.getHighestHash())) && (!"00000000000000000000000000000000".equals(music.getHighestHash())))
                {
                    return AudioQuality.QUALITY_HIGHEST.getCode();
                }
            }

            if (quality == AudioQuality.QUALITY_HIGH) {
                if ((!TextUtils.isEmpty(music.getHighHash())) && (!"00000000000000000000000000000000".equals(music.getHighHash()))) {
                    return AudioQuality.QUALITY_HIGH.getCode();
                }
            }
        }

        return getDefaultQualityCode(music);
    }

    /**
     * Ignores user settings and returns the highest tier the track offers, from DSD down to
     * HIGHEST. QUALITY_HIGH is not checked, so a track with only a high hash gets LOW's code.
     * Unlike getMusicBitmap, DSD here is detected only by its hash, not by the flags.
     */
    public static int getDefaultQualityCode(KGMusic music)
    {
        if ((!TextUtils.isEmpty(music.getDsdHash())) && (!"00000000000000000000000000000000".equals(music.getDsdHash()))) {
            return AudioQuality.QUALITY_DSD.getCode();
        }
        if (MusicTypeChecker.hasViperMasterTape(music.getQualityFlags())) {
            return AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
        }

        if (MusicTypeChecker.hasViperClear(music.getQualityFlags())) {
            return AudioQuality.QUALITY_VIPER_CLEAR.getCode();
        }

        if ((!TextUtils.isEmpty(music.getHiResHash())) && (!"00000000000000000000000000000000".equals(music.getHiResHash()))) {
            return AudioQuality.QUALITY_HI_RES.getCode();
        }
        if ((!TextUtils.isEmpty(music.getSqHash())) && (!"00000000000000000000000000000000".equals(music.getSqHash())))
        {
            return AudioQuality.QUALITY_SUPER.getCode();
        }
        if ((!TextUtils.isEmpty(music.getHighestHash())) && (!"00000000000000000000000000000000".equals(music.getHighestHash())))
        {
            return AudioQuality.QUALITY_HIGHEST.getCode();
        }

        return AudioQuality.QUALITY_LOW.getCode();
    }

    /**
     * Same order of checks as getDefaultQualityCode, but it returns the numeric values that
     * toQualityCode and getQualityValue use: 4 DSD, 30 viper master tape, 33 viper clear, 3
     * hi-res, 2 SQ, 5 highest, 1 otherwise.
     */
    public static int getQualityIndex(KGMusic music)
    {
        if ((!TextUtils.isEmpty(music.getDsdHash())) && (!"00000000000000000000000000000000".equals(music.getDsdHash())))
        {
            return 4;
        }

        if (MusicTypeChecker.hasViperMasterTape(music.getQualityFlags()))
        {
            return 30;
        }

        if (MusicTypeChecker.hasViperClear(music.getQualityFlags()))
        {
            return 33;
        }

        if ((!TextUtils.isEmpty(music.getHiResHash())) && (!"00000000000000000000000000000000".equals(music.getHiResHash())))
        {
            return 3;
        }

        if ((!TextUtils.isEmpty(music.getSqHash())) && (!"00000000000000000000000000000000".equals(music.getSqHash())))
        {
            return 2;
        }

        if ((!TextUtils.isEmpty(music.getHighestHash())) && (!"00000000000000000000000000000000".equals(music.getHighestHash())))
        {
            return 5;
        }

        return 1;
    }

    /**
     * Two-step lookup: for example, a stored quality of 30 becomes index 6, the viper master
     * badge, while 2 becomes index 4, which has no badge, so the result is null.
     */
    public Bitmap getFileBitmap(KGFile file)
    {
        int quality = toIconIndex(file.getQuality());
        return getBitmapForCode(quality);
    }

    /**
     * Inverse of getQualityValue for its seven values; 0 and any unlisted number fall back to
     * LOW's code, so getQualityValue followed by this method returns the original tier's code for
     * those seven tiers.
     */
    public static int toQualityCode(int code)
    {
        int localQuality;
        switch (code)
        {
            case 0:
            case 1:
                localQuality = AudioQuality.QUALITY_LOW.getCode();
                break;
            case 2:
                localQuality = AudioQuality.QUALITY_SUPER.getCode();
                break;
            case 3:
                localQuality = AudioQuality.QUALITY_HI_RES.getCode();
                break;
            case 4:
                localQuality = AudioQuality.QUALITY_DSD.getCode();
                break;
            case 5:
                localQuality = AudioQuality.QUALITY_HIGHEST.getCode();
                break;
            case 30:
                localQuality = AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
                break;
            case 33:
                localQuality = AudioQuality.QUALITY_VIPER_CLEAR.getCode();
                break;
            default:
                localQuality = AudioQuality.QUALITY_LOW.getCode();
                break;
        }

        return localQuality;
    }

    /**
     * Tiers not listed, such as QUALITY_HIGH, return 0, which toQualityCode maps to LOW's code; a
     * null argument makes the enum switch throw NullPointerException.
     */
    public static int getQualityValue(AudioQuality quality)
    {
        int value = 0;

        switch (quality)
        {
            case QUALITY_DSD:
                value = 4;
                break;
            case QUALITY_VIPER_MASTERTAPE:
                value = 30;
                break;
            case QUALITY_VIPER_CLEAR:
                value = 33;
                break;
            case QUALITY_HI_RES:
                value = 3;
                break;
            case QUALITY_SUPER:
                value = 2;
                break;
            case QUALITY_HIGHEST:
                value = 5;
                break;
            case QUALITY_LOW:
                value = 1;
                break;
        }

        return value;
    }

    /**
     * In ultra mode the argument is read as a numeric value from 0 to 4, where 2, 3 and 4 pick the
     * SQ, hi-res and DSD sizes. Otherwise it is compared with AudioQuality codes, and every tier
     * up to HIGHEST shares the base size. There is no zero fallback here, so a missing tier size
     * returns 0.
     */
    public static long getFileSizeForQuality(KGFile file, int quality, boolean isUltra)
    {
        long size = 0;

        if (isUltra)
        {
            switch (quality)
            {
                case 0:
                case 1:
                    size = file.getSize();
                    break;
                case 2:
                    size = file.getSqSize();
                    break;
                case 3:
                    size = file.getHiResSize();
                    break;
                case 4:
                    size = file.getDsdSize();
                    break;
                default:
                    size = file.getSize();
            }

        }
        else if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            size = file.getSize();
        } else if (quality == AudioQuality.QUALITY_NORMAL.getCode()) {
            size = file.getSize();
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            size = file.getSize();
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            size = file.getSize();
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            size = file.getSqSize();
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            size = file.getHiResSize();
        } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            size = file.getDsdSize();
        } else {
            size = file.getSize();
        }

        return size;
    }

    /**
     * In ultra mode the tier comes from file.getQualityType() and the quality argument is not
     * read. A zero size for the chosen tier falls back to the base file size, so a file without a
     * hi-res size still reports its base size.
     */
    public static long getFileSizeWithFallback(KGFile file, int quality, boolean isUltra)
    {
        long size = 0;

        if (isUltra)
        {
            switch (file.getQualityType())
            {
                case 0:
                case 1:
                    size = file.getFileSize();
                    break;
                case 2:
                    size = file.getSqFileSize();
                    break;
                case 3:
                    size = file.getHiResFileSize();
                    break;
                case 4:
                    size = file.getDsdFileSize();
                    break;
                default:
                    size = file.getFileSize();
            }

        }
        else if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            size = file.getFileSize();
        } else if (quality == AudioQuality.QUALITY_NORMAL.getCode()) {
            size = file.getFileSize();
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            size = file.getFileSize();
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            size = file.getFileSize();
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            size = file.getSqFileSize();
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            size = file.getHiResFileSize();
        } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            size = file.getDsdFileSize();
        } else {
            size = file.getFileSize();
        }

        if (size == 0) {
            size = file.getFileSize();
        }

        return size;
    }

    /**
     * Mirrors getFileSizeWithFallback for a KGMusic, including the fallback to the base size when
     * the chosen tier's size is zero.
     */
    public static long getMusicSizeForQuality(KGMusic music, int quality, boolean isUltra)
    {
        long size = 0;

        if (isUltra)
        {
            switch (music.getQualityType())
            {
                case 0:
                case 1:
                    size = music.getSize();
                    break;
                case 2:
                    size = music.getSqSize();
                    break;
                case 3:
                    size = music.getHiResSize();
                    break;
                case 4:
                    size = music.getDsdSize();
                    break;
                default:
                    size = music.getSize();
            }

        }
        else if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            size = music.getSize();
        } else if (quality == AudioQuality.QUALITY_NORMAL.getCode()) {
            size = music.getSize();
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            size = music.getSize();
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            size = music.getSize();
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            size = music.getSqSize();
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            size = music.getHiResSize();
        } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            size = music.getDsdSize();
        } else {
            size = music.getSize();
        }

        if (size == 0) {
            size = music.getSize();
        }

        return size;
    }

    /**
     * Picks the bitrate for the file's quality type (2 SQ, 3 hi-res, 4 DSD, anything else base),
     * then falls back to the base bitrate when that tier's value is zero.
     */
    public static int getFileBitrate(KGFile file)
    {
        int bitrate = 0;

        switch (file.getQualityType())
        {
            case 0:
            case 1:
                bitrate = file.getBitrate();
                break;
            case 2:
                bitrate = file.getSqBitrate();
                break;
            case 3:
                bitrate = file.getHiResBitrate();
                break;
            case 4:
                bitrate = file.getDsdBitrate();
                break;
            default:
                bitrate = file.getBitrate();
        }

        if (bitrate == 0) {
            bitrate = file.getBitrate();
        }

        return bitrate;
    }

    /**
     * Indices come from toIconIndex: 2 DSD, 3 hi-res, 5 viper clear, 6 viper master tape; any
     * other index, including 0, 1 and 4, returns null. Each case re-decodes its badge only when
     * the cached field is null.
     */
    public Bitmap getBitmapForCode(int code)
    {
        Bitmap bitmap = null;

        switch (code)
        {
            case 5:
                if (this.viperClearBitmap == null) {
                    this.viperClearBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_viper_clear_x);
                }

                bitmap = this.viperClearBitmap;
                break;
            case 3:
                if (this.hiResBitmap == null) {
                    this.hiResBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_hires_x);
                }

                bitmap = this.hiResBitmap;
                break;
            case 2:
                if (this.dsdBitmap == null) {
                    this.dsdBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_dsd_x);
                }

                bitmap = this.dsdBitmap;
                break;
            case 6:
                if (this.viperMasterBitmap == null) {
                    this.viperMasterBitmap = BitmapFactory.decodeResource(this.context.getResources(), ResourceIds.DrawableRes.hw_viper_icon_viper_master_x);
                }

                bitmap = this.viperMasterBitmap;
        }

        return bitmap;
    }

    /**
     * Passing zero size and duration keeps the supplied bitrate instead of deriving one.
     */
    public static int detectQuality(int bitrate, int sampleRate, int depthCode, String type)
    {
        return detectQualityWithSize(bitrate, sampleRate, depthCode, type, 0L, 0L);
    }

    /**
     * Returns an AudioQuality code chosen first by file type, then by sample rate and bit depth,
     * then by bitrate. A null or empty type, or one in none of the lists, yields SUPER.
     */
    public static int detectQualityWithSize(int bitrate, int sampleRate, int depthCode, String type, long fileSize, long duration)
    {
        int quality;

        // Scales values above 10000 down by 1000 with integer division, so 320000 becomes 320
        // while 320 is left as it is.
        if (bitrate > 10000) {
            bitrate /= 1000;
        }
        // When both size and duration are non-zero, the derived bitrate replaces the supplied one
        // entirely, including any scaling done above.
        if ((fileSize != 0) && (duration != 0)) {
            bitrate = bitrateFromSize(fileSize, duration);
        }

        // DSD container types win regardless of the other inputs; the type comparison ignores
        // case.
        if ((!TextUtils.isEmpty(type)) && (("dff".equals(type.toLowerCase())) || ("dsf".equals(type.toLowerCase())) || ("dst".equals(type.toLowerCase()))))
        {
            quality = AudioQuality.QUALITY_DSD.getCode();
        }
        else if ((!TextUtils.isEmpty(type)) && (("ape".equals(type.toLowerCase())) || ("flac".equals(type.toLowerCase())) || ("wav".equals(type.toLowerCase())) || ("alac".equals(type.toLowerCase()))))
        {
            // Lossless files with neither sample rate nor depth known are graded by bitrate alone.
            if ((sampleRate == 0) && (depthCode == 0))
            {
                // Example: flac at 1411 gives HI_RES, wav at 1411 gives SUPER, and any of these
                // types above 9000 gives VIPER_MASTERTAPE. The wav test and the final else both
                // give SUPER.
                if (bitrate > 9000) {
                    quality = AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
                } else if ((bitrate >= 1000) && (("ape".equals(type.toLowerCase())) || ("flac".equals(type.toLowerCase()))))
                {
                    quality = AudioQuality.QUALITY_HI_RES.getCode();
                } else if ((bitrate >= 1600) && ("wav".equals(type.toLowerCase()))) {
                    quality = AudioQuality.QUALITY_SUPER.getCode();
                } else {
                    quality = AudioQuality.QUALITY_SUPER.getCode();
                }
            } else
            {
                // With a sample rate or depth known, 192000 Hz or more gives VIPER_MASTERTAPE
                // whatever the depth. From 44100 Hz up, 24 bits or more gives HI_RES and 16 to 23
                // bits gives SUPER. Example: 96000 Hz with depth code 2 (32 bits) gives HI_RES,
                // and 48000 Hz with code 1 (16 bits) gives SUPER.
                int bitDepth = getBitDepth(depthCode);
                if (sampleRate >= 192000) {
                    quality = AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode();
                } else if ((sampleRate >= 44100) && (bitDepth >= 16))
                {
                    quality = (sampleRate >= 44100) && (bitDepth >= 24) ? AudioQuality.QUALITY_HI_RES
                            .getCode() : AudioQuality.QUALITY_SUPER.getCode();
                }
                else
                {
                    // Reached below 44100 Hz or under 16 bits, which includes a zero sample rate
                    // with a known depth; the bitrate then decides as it does for lossy files.
                    if (bitrate > 280)
                    {
                        quality = AudioQuality.QUALITY_HIGHEST.getCode();
                    }
                    else quality = AudioQuality.QUALITY_HIGH.getCode();
                }
            }
        }
        else if ((!TextUtils.isEmpty(type)) && (("mp3".equals(type.toLowerCase())) || ("wma".equals(type.toLowerCase())) || ("ogg".equals(type.toLowerCase())) || ("amr".equals(type.toLowerCase())) || ("m4a".equals(type.toLowerCase())) || ("wav".equals(type.toLowerCase())) || ("m4r".equals(type.toLowerCase())) || ("aac".equals(type.toLowerCase()))))
        {
            // Reached only for lossy types, because wav matches the lossless list first and is
            // never graded here. Example: mp3 at 320 gives HIGHEST and at 128 gives HIGH.
            if (bitrate > 280)
            {
                quality = AudioQuality.QUALITY_HIGHEST.getCode();
            }
            else quality = AudioQuality.QUALITY_HIGH.getCode();
        }
        else
        {
            quality = AudioQuality.QUALITY_SUPER.getCode();
        }
        return quality;
    }

    /**
     * Divides the file size in bits by the duration and floors the result, so 1000 bytes over a
     * duration of 10 gives 800. The result's unit follows the duration's unit, and a zero duration
     * returns 0 instead of dividing.
     */
    private static int bitrateFromSize(long fileSize, long duration)
    {
        if (duration == 0L) {
            return 0;
        }
        float bps = fileSize * 8L / (duration * 1.0F);
        return (int)Math.floor(bps);
    }

    /**
     * Only the hi-res and DSD codes have an icon here; every other code returns -1, so callers
     * need to check for it before using the result as a resource id.
     */
    public static int getQualityIconRes(int quality)
    {
        if (quality == AudioQuality.QUALITY_HI_RES.getCode())
            return ResourceIds.DrawableRes.hw_viper_icon_hires_x;
        if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            return ResourceIds.DrawableRes.hw_viper_icon_dsd_x;
        }
        return -1;
    }

    /**
     * Clamps the level into 0 to 2, so -1 picks the first icon and 5 picks the third; tiers absent
     * from qualityIconMap return 0.
     */
    public static int getIconResForLevel(AudioQuality quality, int level)
    {
        int[] icons = qualityIconMap.get(quality);
        if (icons == null)
        {
            return 0;
        }

        if (level < 0) {
            level = 0;
        }

        level = level > 2 ? 2 : level;
        return icons[level];
    }

    /**
     * Fixed display strings per tier; the hi-res and SQ labels carry the Chinese prefix 最高 ("up
     * to"), and any other tier gets an empty string.
     */
    public static String getQualityLabel(AudioQuality quality)
    {
        if (quality == AudioQuality.QUALITY_DSD) {
            return "2.8224MHz+";
        }

        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
            return "192kHz";
        }

        if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
            return "96kHz";
        }

        if (quality == AudioQuality.QUALITY_HI_RES) {
            return "最高192kHz";
        }

        if (quality == AudioQuality.QUALITY_SUPER) {
            return "最高48kHz";
        }

        return "";
    }

    /**
     * DSD is labelled 1bit and the other four premium tiers 24bit; any other tier, including null,
     * gives an empty string.
     */
    public static String getBitDepthLabel(AudioQuality quality)
    {
        if (quality == AudioQuality.QUALITY_DSD) {
            return "1bit";
        }

        if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE) {
            return "24bit";
        }

        if (quality == AudioQuality.QUALITY_VIPER_CLEAR) {
            return "24bit";
        }

        if (quality == AudioQuality.QUALITY_HI_RES) {
            return "24bit";
        }

        if (quality == AudioQuality.QUALITY_SUPER) {
            return "24bit";
        }

        return "";
    }

    /**
     * Example: depth code 6 returns 16, and code 9 returns 64.
     */
    public static int getBitDepth(int depthCode)
    {
        // unknown codes are returned unchanged
        int bitDepth = depthCode;
        switch (depthCode) {
            case 0:
            case 5:
                bitDepth = 8;
                break;
            case 1:
            case 6:
            case 8:
                bitDepth = 16;
                break;
            case 2:
            case 3:
            case 7:
                bitDepth = 32;
                break;
            case 4:
            case 9:
                bitDepth = 64;
                break;
            default:
                break;
            }

        return bitDepth;
    }

    /**
     * Converts a stored quality number into the badge index getBitmapForCode expects: 30 to 6, 33
     * to 5, 5 to 3, 2 to 4, 6 to 2, and 0, 1 and 4 to 1. Any other number gives 0, which has no
     * badge.
     */
    public int toIconIndex(int localQuality)
	{
    	int iconIndex = 0;

    	switch (localQuality)
		{
		case 30:
    		iconIndex = 6;
    		break;
    	case 33:
    		iconIndex = 5;
    		break;
    	case 5:
    		iconIndex = 3;
    		break;
    	case 2:
    		iconIndex = 4;
    		break;
    	case 6:
    		iconIndex = 2;
    		break;
    	
    	case 0:
    	case 1:
    	case 4:
    		iconIndex = 1;
    	}

    	return iconIndex;
	}
}
