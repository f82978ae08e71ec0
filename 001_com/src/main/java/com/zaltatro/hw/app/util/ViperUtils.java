/*
 * Static helpers for the viper music screens. They build list-footer views, put a screen-dependent
 * size into image URLs, turn file metadata into a display-ready AudioInfo, hold shared page state,
 * and send the user to web, login and playback actions. Audio data flows from buildAudioInfo into
 * buildAudioInfoFromParams, which calls resolveBitRate, resolveSampleRate, resolveBitDepth,
 * getExtByQuality and snapToStandardBitRate in turn. Page state sits in static fields, so there is
 * one process-wide copy that every screen reads and writes. playSongNext rebuilds the playback
 * queue so that a song is inserted right after the current one.
 */
package com.zaltatro.hw.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.netmusic.search.util.PlaybackSongChecker;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.viper.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the class holds no instance state and every caller sees the same
 * field values.
 */
public class ViperUtils {
    /**
     * Base play path; getPlayPath returns it only while overridePath is null or empty.
     */
    public static String playPath = "";
    public static String baseUrl = "";
    /**
     * Takes precedence over playPath in getPlayPath while it is non-empty; setPlayPath resets it
     * to null.
     */
    public static String overridePath = "";
    public static String pageTag = "";
    public static int playMode = 0;
    public static String hifiTestUrl =
            "https://activity.music.example/hifi-listen-test/index.html";
    public static int extraMode = 0;
    public static int defaultMode = 1;
    public static int altMode = 2;
    /**
     * These private flags change only through the setters below, if at all, and each starts at the
     * shown default.
     */
    private static int qualityLevel = 0;
    private static int maxRetry = 0;
    private static boolean autoPlay = true;
    private static boolean suppressed = false;
    private static String payCode = null;
    /**
     * The list and both maps are public and are also replaced wholesale by their setters, so a
     * reference obtained earlier can go stale after a set call.
     */
    public static ArrayList<KGMusicForUI> musicList = new ArrayList<KGMusicForUI>();
    public static HashMap<String, Integer> tagMap = new HashMap<String, Integer>();
    public static HashMap<String, Integer> tagIndexMap = new HashMap<String, Integer>();
    /**
     * Default label returned by getLabel until setLabel replaces it.
     */
    private static String label = "新碟";

    /**
     * Picks 480 when the screen width is at most 480 pixels and 720 otherwise, then replaces every
     * "{size}" in the URL. For example, a 1080-pixel-wide screen turns "img_{size}.jpg" into
     * "img_720.jpg". A URL without the placeholder comes back unchanged.
     */
    public static String applyScreenSizeToUrl(Context context, String url) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int size = 720;
        if (dm.widthPixels <= 480) size = 480;
        return url.replace("{size}", "" + size);
    }

    /**
     * Does the same substitution with a size chosen by the caller, replacing every occurrence of
     * "{size}".
     */
    public static String applySizeToUrl(String url, int size) {
        return url.replace("{size}", "" + size);
    }

    /**
     * Builds a full-width, wrap-height footer row for an AbsListView, with the no-more-data string
     * centered at 14sp and 5dp of vertical padding.
     */
    public static View createNoMoreView(Context context) {
        LinearLayout selectLayout = new LinearLayout(context);
        selectLayout.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        selectLayout.setLayoutParams(layoutParams);
        selectLayout.setGravity(Gravity.CENTER);
        TextView infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        infoView.setTextColor(context.getResources().getColor(R.color.viper_gray_white));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        infoView.setLayoutParams(layoutParams2);
        infoView.setText(R.string.no_more_data);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
        infoView.setPadding(0, padding, 0, padding);
        selectLayout.addView(infoView);
        return selectLayout;
    }


    /**
     * Builds the same footer as createNoMoreView, but centers only horizontally and adds a 10dp
     * top margin on the text, so the text sits at the top of the row with space above it.
     */
    public static View createNoMoreViewWithMargin(Context context) {
        LinearLayout selectLayout = new LinearLayout(context);
        selectLayout.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        selectLayout.setLayoutParams(layoutParams);
        selectLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        infoView.setTextColor(context.getResources().getColor(R.color.viper_gray_white));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.topMargin = DisplayUtils.dip2px(10.0f);
        infoView.setLayoutParams(layoutParams2);
        infoView.setText(R.string.no_more_data);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
        infoView.setPadding(0, padding, 0, padding);
        selectLayout.addView(infoView);
        return selectLayout;
    }

    /**
     * Uses the same layout as createNoMoreViewWithMargin with fixed end-of-list text. When
     * playback is streaming and the queue holds at least one song, it appends a 30dp empty view
     * under the text, which makes the footer taller.
     */
    public static View createEndOfListView(Context context) {
        LinearLayout selectLayout = new LinearLayout(context);
        selectLayout.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
        selectLayout.setLayoutParams(layoutParams);
        selectLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        infoView.setTextColor(context.getResources().getColor(R.color.viper_gray_white));

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.topMargin = DisplayUtils.dip2px(10.0f);
        infoView.setLayoutParams(layoutParams2);

        infoView.setText("- 到底了，看看其他内容吧 -");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, context.getResources().getDisplayMetrics());
        infoView.setPadding(0, padding, 0, padding);
        selectLayout.addView(infoView);

        boolean playing = PlaybackServiceUtil.isStreaming();
        if (playing && PlaybackServiceUtil.getQueueSize() > 0) {
            View bottomPadding = new View(context);
            bottomPadding.setLayoutParams(
                    new ViewGroup.LayoutParams(-1, DisplayUtils.dip2px(30.0f)));
            selectLayout.addView(bottomPadding);
        }
        return selectLayout;
    }

    /**
     * Downloaded files report their own size and duration. For files not on disk, the size comes
     * from QualityIconHelper for the file's quality and the duration from the file info. Either
     * way the bit rate is derived from size and duration.
     */
    public static AudioInfo buildAudioInfo(KGFile fileInfo, int sourceType) {
        int bitRate;
        int sampleRate;
        int sampleFMT;
        int bitsPerSample;
        int channels;
        long fileSize;
        long duration;
        String extName;
        // Whether the file exists on disk decides both which size source is used and, later in
        // buildAudioInfoFromParams, whether the stored extension is kept.
        boolean isDownloaded = FileUtils.isFileExist(fileInfo.getFilePath());
        if (isDownloaded) {
            bitRate = fileInfo.getBitrate();
            sampleRate = fileInfo.getSampleRate();
            sampleFMT = fileInfo.getSampleFormat();
            bitsPerSample = fileInfo.getBitsPerSample();
            channels = fileInfo.getChannels();
            fileSize = fileInfo.getFileSize();
            duration = fileInfo.getDuration();
            extName = fileInfo.getExtName();
        } else {
            bitRate = fileInfo.getBitrate();
            sampleRate = fileInfo.getSampleRate();
            sampleFMT = fileInfo.getSampleFormat();
            bitsPerSample = fileInfo.getBitsPerSample();
            channels = fileInfo.getChannels();
            fileSize = QualityIconHelper.getFileSizeForQuality(fileInfo, fileInfo.getQuality(), true);
            duration = fileInfo.getDuration();
            extName = fileInfo.getExtName();
        }
        return buildAudioInfoFromParams(bitRate, sampleRate, sampleFMT, bitsPerSample, channels,
                fileSize, duration, extName, sourceType, isDownloaded, fileInfo.getFilePath());
    }

    /**
     * Normalizes raw numbers into an AudioInfo. The bit rate is recomputed from size and duration
     * and then scaled, and the sample rate is adjusted for the source type and scaled. The bit
     * depth comes from the source type, the given bits per sample or an estimate. The format falls
     * back to one implied by the source type, and MP3 bit rates are snapped to the nearest
     * standard rate.
     */
    public static AudioInfo buildAudioInfoFromParams(int bitRate, int sampleRate, int sampleFMT, int bitsPerSample,
                                                     int channels, long fileSize, long duration, String extName, int sourceType, boolean isDownloaded, String filePath) {
        AudioInfo resultInfo = new AudioInfo();
        // Values above 10000 are divided by 1000 with integer truncation, so a computed 320500
        // becomes 320 while 1411 stays as it is.
        int resolvedBitRate = resolveBitRate(bitRate, fileSize, duration);
        if (resolvedBitRate > 10000) {
            resolvedBitRate = resolvedBitRate / 1000;
        }
        // Applies the same scaling to the sample rate: 44100 becomes 44 and 96000 becomes 96, so
        // later checks such as resolvedSampleRate < 48 compare in these units.
        int resolvedSampleRate = resolveSampleRate(sampleRate, sourceType);
        if (resolvedSampleRate > 1000) {
            resolvedSampleRate = resolvedSampleRate / 1000;
        }
        DebugLog.log("ViperUtils", "转换前数据===" + "bitRate:" + bitRate
                + ",sampleRate:" + sampleRate
                + ",sampleFMT:" + sampleFMT
                + ", rawBitsPerSample:" + bitsPerSample
                + ",channels:" + channels
                + ",extName:" + extName
                + ",fileSize:" + fileSize
                + ",duration:" + duration
                + ", newBitRate:" + resolvedBitRate
                + ", newSampleRate:" + resolvedSampleRate
        );

        // Bits per sample is chosen in priority order. Master tape gets a fixed 24 and DSD gets 1.
        // Otherwise, only when the caller passed 0 and bit rate, sample rate and channels are all
        // non-zero, the value is estimated. A non-zero value from the caller is kept for other
        // source types.
        int resolvedBitDepth = resolveBitDepth(sampleFMT, sourceType);
        if (sourceType == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {// 母带
            bitsPerSample = 24;
        } else if (sourceType == AudioQuality.QUALITY_DSD.getCode()) {
            bitsPerSample = 1;
        } else if (resolvedBitRate != 0 && resolvedSampleRate != 0 && channels != 0 && bitsPerSample == 0) {
            if (!TextUtils.isEmpty(extName) && "wav".equals(extName)) {
                // For wav, the depth comes straight from bitRate / (sampleRate × channels) with
                // integer division, for example 1411 / (44 × 2) = 16.
                bitsPerSample = resolvedBitRate / (resolvedSampleRate * channels);
            } else if (resolvedBitDepth == 32) {
                // A 32-bit source whose scaled sample rate is below 48 is reported as 24 bits
                // without computing a ratio.
                if (resolvedSampleRate < 48) {
                    bitsPerSample = 24;
                } else {
                    // The ratio compares the bit rate with the rate that uncompressed 32-bit audio
                    // would need. At 96 with 2 channels the reference is 6144, so a bit rate of
                    // 4608 gives 0.75 and keeps 32 bits, while 2000 gives 0.33 and becomes 24.
                    float comRate = (float) resolvedBitRate / (resolvedSampleRate * 32 * channels);
                    // Rounds to two decimals by going through text. DecimalFormat follows the
                    // default locale, so where it writes a comma, parseFloat throws and the
                    // unrounded ratio is used instead.
                    DecimalFormat fmt = new DecimalFormat("0.00");
                    String s = fmt.format(comRate);
                    try {
                        comRate = Float.parseFloat(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    bitsPerSample = comRate < 0.6 ? 24 : resolvedBitDepth;
                    DebugLog.log("ViperUtils", "转换中数据===comRate:" + comRate);
                }
            } else {
                bitsPerSample = resolvedBitDepth;
            }
        } else if (bitsPerSample == 0) {
            bitsPerSample = resolvedBitDepth;
        }
        // The stored extension is replaced by the one implied by the source type in four cases:
        // the file is not on disk, it has no extension, its extension is the special one, or its
        // path contains the special extension anywhere.
        if (!isDownloaded
                || TextUtils.isEmpty(extName)
                || CommonConstants.SPECIAL_FILE_EXT.equalsIgnoreCase("." + extName)
                || (!TextUtils.isEmpty(filePath) && filePath.lastIndexOf(CommonConstants.SPECIAL_FILE_EXT) != -1)) {
            DebugLog.log("ViperUtils", "转换中数据===" + "文件路径:" + filePath);
            extName = getExtByQuality(sourceType);
        }
        DebugLog.log("歌曲信息", "比特率转换===" + "extName:" + extName);
        // Snapping runs only after the extension is final, so a file not on disk whose format
        // falls back to mp3 also gets a standard rate.
        if ("mp3".equals(extName)) {
            int snapped = snapToStandardBitRate(resolvedBitRate);
            resolvedBitRate = snapped;
        }
        // The fields are set from the resolved values, so the AudioInfo holds the scaled bit rate
        // and sample rate rather than the raw inputs.
        resultInfo.setBitrate(resolvedBitRate);
        resultInfo.setSampleRate(resolvedSampleRate);
        resultInfo.setBitDepth(bitsPerSample);
        resultInfo.setChannels(channels);
        resultInfo.setFormat(extName);
        DebugLog.log("ViperUtils", "转换后数据===" + "bitRate:" + resolvedBitRate
                + ",sampleRate:" + resolvedSampleRate
                + ",sampleFMT:" + bitsPerSample
                + ",channels:" + channels
                + ",extName:" + extName
        );
        return resultInfo;
    }


    /**
     * The source type wins over the sample format code: DSD gives 1 and master tape gives 24.
     * Otherwise the listed codes map to 8, 16, 32 or 64 bits, and any other code is returned
     * unchanged as the depth.
     */
    private static int resolveBitDepth(int sampleFMT, int sourceType) {
        if (sourceType == AudioQuality.QUALITY_DSD.getCode()) {
            return 1;
        }
        if (sourceType == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return 24;
        }
        switch (sampleFMT) {
            case 0:
            case 5:
                return 8;
            case 1:
            case 6:
            case 8:
                return 16;
            case 2:
            case 7:
            case 3:
                return 32;
            case 4:
            case 9:
                return 64;
            default:
                return sampleFMT;
        }
    }

    /**
     * Returns the rate computed by calcBitRateFromSize, which is 0 when the duration is 0; the log
     * line shows the passed value beside it.
     */
    public static int resolveBitRate(final int value, long fileSize, long duration) {

        int calcStd = calcBitRateFromSize(fileSize, duration);
        DebugLog.log("歌曲信息", "比特率测试===传进来的:" + value + ",计算的:" + calcStd + ",fileSize:" + fileSize + ",duration:" + duration);
        return calcStd;
    }

    // Binary search for the nearest standard MP3 bitrate
    private static int snapToStandardBitRate(int rawBitRate) {
        int[] standardRates = new int[]{32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int foundRate = -1;
        int startIndex = 0;
        int endIndex = standardRates.length - 1;
        while (startIndex != endIndex) {
            int midIndex = (startIndex + endIndex) / 2;
            int width = endIndex - startIndex;
            int midValue = standardRates[midIndex];
            if (rawBitRate == midValue) {
                foundRate = midIndex;
                break;
            }
            if (rawBitRate > midValue) {
                startIndex = midIndex;
            } else {
                endIndex = midIndex;
            }
            if (width <= 2) {
                foundRate = Math.abs(rawBitRate - standardRates[startIndex]) < Math.abs(rawBitRate - standardRates[endIndex])
                        ? startIndex : endIndex;
                break;
            }
        }
        if (foundRate == -1) {
            DebugLog.log("歌曲信息", "比特率转换===" + "传进来的:" + rawBitRate + ",查找到的:" + foundRate);
            return rawBitRate;
        } else {
            DebugLog.log("歌曲信息", "比特率转换===" + "传进来的:" + rawBitRate + ",查找到的:" + standardRates[foundRate]);
            return standardRates[foundRate];
        }
    }

    /**
     * Multiplies the size by 8, divides by the duration in floating point and floors the result;
     * for example, 4,000,000 and 250,000 give 128. A zero duration returns 0 instead of dividing.
     */
    private static int calcBitRateFromSize(long fileSize, long duration) {
        if (duration == 0) {
            return 0;
        }
        return (int) Math.floor((fileSize * 8) / (duration * 1.0f));
    }

    /**
     * DSD rates are multiplied by 8 and master tape is fixed at 192000. buildAudioInfoFromParams
     * then scales anything above 1000, so master tape always ends up as 192.
     */
    private static int resolveSampleRate(int fileSampleRate, int sourceType) {
        if (sourceType == AudioQuality.QUALITY_DSD.getCode()) {
            return fileSampleRate * 8;
        }
        if (sourceType == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return 192000;
        }
        return fileSampleRate;
    }

    /**
     * Any source type not listed here falls back to "mp3", the same result QUALITY_LOW gets
     * explicitly.
     */
    private static String getExtByQuality(int sourceType) {
        if (sourceType == AudioQuality.QUALITY_SUPER.getCode()) {
            return "flac";
        }
        if (sourceType == AudioQuality.QUALITY_LOW.getCode()) {
            return "mp3";
        }
        if (sourceType == AudioQuality.QUALITY_DSD.getCode()) {
            return "dff";
        }
        if (sourceType == AudioQuality.QUALITY_HI_RES.getCode()) {
            return "flac";
        }
        if (sourceType == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            return "vpr";
        }
        if (sourceType == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
            return "wav";
        }
        return "mp3";
    }

    /**
     * An override that is null or empty falls through to playPath.
     */
    public static String getPlayPath() {
        if (!TextUtils.isEmpty(overridePath)) {
            return overridePath;
        }
        return playPath;
    }

    /**
     * Clearing the override first makes the new play path visible through getPlayPath at once.
     */
    public static void setPlayPath(String path) {
        setOverridePath(null);
        playPath = path;
    }

    /**
     * Keeps only the part of playPath before the first match of trimToken; for example,
     * "home/list#x" with "#" becomes "home/list". split treats the token as a regular expression,
     * so characters such as '.' or '|' act as patterns. A token at the very start leaves playPath
     * empty. A path that is only the token makes split return no parts, so playPath is left as it
     * is.
     */
    public static void trimPathAfter(String trimToken) {
        String path = playPath;
        if (!TextUtils.isEmpty(path) && path.contains(trimToken)) {
            String[] listTemp = path.split(trimToken);
            if (listTemp.length > 0) {
                playPath = listTemp[0];
            }
        }
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setOverridePath(String path) {
        overridePath = path;
    }

    public static String getPageTag() {
        return pageTag;
    }

    public static void setPageTag(String tag) {
        pageTag = tag;
    }

    public static int getPlayMode() {
        return playMode;
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    /**
     * Records the charge source and a trace event carrying testUrl, pauses playback, then opens
     * the fixed hifiTestUrl page. testUrl goes only into the trace event.
     */
    public static void openHifiTestPage(Context context, String testUrl) {
        ViperChargeSource.setSourceId(ViperChargeSource.sourceId20759);
        BackgroundServiceUtil.trackTask(new ItemTask(context, EasyTraceEvent.EVENT_20759).setIvar1(testUrl));
        PlaybackServiceUtil.pause();
        KugouWebUtils.startWebActivity(context, null, hifiTestUrl);
    }

    public static int getQualityLevel() {
        return qualityLevel;
    }

    public static void setQualityLevel(int level) {
        qualityLevel = level;
    }

    public static int getMaxRetry() {
        return maxRetry;
    }

    public static void setAutoPlay(boolean flag) {
        autoPlay = flag;
    }

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static void setSuppressed(boolean flag) {
        suppressed = flag;
    }

    public static String getPayCode() {
        return payCode;
    }

    public static void setPayCode(String code) {
        payCode = code;
    }

    /**
     * There are three outcomes. A logged-in user with a stored coupon gets the coupon web page, a
     * logged-in user without one gets the HiFi VIP info screen, and anyone not logged in goes to
     * the login activity.
     */
    public static void openPlayCoupon(Context context, String musicName, String payText) {
        if (UserVipHelper.hasLoginUser()) {
            boolean hasCoupon = SettingPreferences.getInstance().hasCoupon();
            if (hasCoupon) {
                KugouWebUtils.startWebActivity(context, 60, "播放", "coupon");
            } else {
                NavigationUtils.startHiFiVipInfoDefault(context);
            }
        } else {
            openLoginActivity(context);
        }
    }

    public static void openLoginActivity(Context context) {
        Intent intent = new Intent(context, KgUserFirstLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Checks the two fixed HiFi VIP addresses first, then whether the URL contains the configured
     * static welfare value. Returns the matching product id string, or null when neither matches;
     * url must not be null.
     */
    public static String resolveProductId(String url) {
        boolean match = url.contains("https://m3ws.music.example/hifiVip/pay")
                || url.contains("https://m3ws.music.example/hifiVip/index.html");
        if (match) {
            return "14019";
        }
        if (url.contains(ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticWelfare))) {
            return "40381";
        }
        return null;
    }


    public static ArrayList<KGMusicForUI> getMusicList() {
        return musicList;
    }

    public static void setMusicList(ArrayList<KGMusicForUI> list) {
        musicList = list;
    }

    public static HashMap<String, Integer> getTagMap() {
        return tagMap;
    }

    public static void setTagMap(HashMap<String, Integer> map) {
        tagMap = map;
    }

    public static HashMap<String, Integer> getTagIndexMap() {
        return tagIndexMap;
    }

    public static void setTagIndexMap(HashMap<String, Integer> map) {
        tagIndexMap = map;
    }

    // Parameters after the last '?' are separated by "&&"
    public static Map<String, String> parseQueryParams(String str) {
        Map<String, String> resultMap = new HashMap<String, String>();
       if(TextUtils.isEmpty(str)){
           return resultMap;
       }
        if (str.contains("?")) {
            int length = str.length();
            String paramStr = str.substring(str.lastIndexOf("?") + 1);
            if(!TextUtils.isEmpty(paramStr)){
                if(paramStr.contains("&&")){
                    String[] params = paramStr.split("&&");
                    int numTemp = params.length;
                    String[] paramTemp = paramStr.split("&&");
                    for (int i = 0; i < numTemp; i++) {
                        // Empty pieces, such as those from "&&&&", and pieces without '=' are
                        // skipped.
                        if(!TextUtils.isEmpty(paramTemp[i])&&paramTemp[i].contains("=")){
                            String key = paramTemp[i].split("=", -1)[0];
                            String value = paramTemp[i].split("=", -1)[1];
                            resultMap.put(key, value);
                        }
                    }
                }else{
                    if(paramStr.contains("=")){
                        String key = paramStr.split("=", -1)[0];
                        String value = paramStr.split("=", -1)[1];
                        resultMap.put(key, value);
                    }
                }
            }
        }
        return resultMap;
    }

    public static String getLabel() {
        return label;
    }

    /**
     * The parameter shadows the field, so the class name is needed to assign the static field.
     */
    public static void setLabel(String label) {
        ViperUtils.label = label;
    }

    /**
     * If kgSong is the current song, this toggles between pause and play. Otherwise it runs a fly
     * animation from the view and, when the animation ends, rebuilds the queue with kgSong right
     * after the current song and starts playback at it.
     */
    public static void playSongNext(DelegateFragment context, View view, KGSong kgSong) {

        if (PlaybackSongChecker.isCurrentlyPlaying(kgSong)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
        } else {
            FlyAnimationUtil.flyFromCenterX(context.getContext(), view, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    try {
                        // Sets the current path key from the song's hash, file name and mix id
                        // before the queue is rebuilt.
                        BackgroundServiceUtil
                                .setCurrentPath(PlayKeyCache.buildKey(kgSong.getHashValue(), kgSong.getFileName(), kgSong.getMixId()));
                        List<KGMusicWrapper> queueList = new ArrayList<KGMusicWrapper>();
                        int count = -1;
                        // The existing queue is copied and reordered only when there are no
                        // listeners and neither radio nor kuqun playback is active. Otherwise
                        // queueList stays empty and the song plays as a one-item queue at index 0.
                        if (BackgroundServiceUtil.getListenerCount() == 0 && !PlaybackServiceUtil.isRadioPlaying()
                                && !PlaybackServiceUtil.isKuqunPlaying()) {
                            KGMusicWrapper[] queue = PlaybackServiceUtil.getQueue();
                            if (queue != null) {
                                Collections.addAll(queueList, queue);
                            }
                            // currentSong is captured before duplicates are removed, so its new
                            // index can be found afterwards.
                            int currentPosition = PlaybackServiceUtil.getQueuePosition();
                            KGMusicWrapper currentSong = null;
                            if (currentPosition >= 0 && currentPosition < queueList.size()) {
                                currentSong = (KGMusicWrapper) queueList.get(currentPosition);
                            }
                            long paramLong2 = 0L;
                            String fileHash = kgSong.getHashValue();
                            long songId = kgSong.getMixId();
                            // Existing copies of kgSong are removed so that it appears only once.
                            // Entries match by mix id when both ids are positive, and by hash
                            // otherwise, using the wrapper's file hash when the music hash is
                            // empty. Null and invalid entries are kept.
                            if (fileHash != null) {
                                Iterator<KGMusicWrapper> iterator = queueList.iterator();
                                while (iterator.hasNext()) {
                                    KGMusicWrapper selectInfo = iterator.next();
                                    if ((selectInfo != null) && (!selectInfo.isInvalid())) {
                                        if (selectInfo.getKGMusic() == null) {
                                            paramLong2 = 0L;
                                        } else {
                                            paramLong2 = selectInfo.getKGMusic().getMixId();
                                        }
                                        if ((paramLong2 > 0L) && (songId > 0L)) {
                                            if (paramLong2 == songId) {
                                                iterator.remove();
                                            }
                                        } else {
                                            String audioHash = "";
                                            if (selectInfo.getKGMusic() != null) {
                                                audioHash = selectInfo.getKGMusic().getHashValue();
                                            }
                                            if (TextUtils.isEmpty(audioHash)) {
                                                audioHash = selectInfo.getFileHash();
                                            }
                                            if (fileHash.equals(audioHash)) {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            // The current song's new index is found only when both it and the
                            // compared entry are net or cloud music, matched by hashCode. If
                            // nothing matches, count stays -1.
                            if (currentSong != null) {
                                int index = 0;
                                while (index < queueList.size()) {
                                    KGMusicWrapper song = (KGMusicWrapper) queueList.get(index);
                                    if (song != null) {
                                        if ((currentSong.isNetMusic()) || (currentSong.isCloudMusic())) {
                                            if ((song.isNetMusic()) || (song.isCloudMusic())) {
                                                if (currentSong.hashCode() == song.hashCode()) {
                                                    count = index;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    index += 1;
                                }
                            }
                        }
                        // Inserting at count + 1 puts the song right after the current one, or at
                        // the head when no current index was found. Example: with queue A, B, C, B
                        // current and net or cloud music, and kgSong D, the result is A, B, D, C
                        // and playback starts at index 2. If D was already the first entry, it is
                        // removed first, giving B, D, C.
                        count += 1;
                        queueList.add(count, new KGMusicWrapper(kgSong.toKGMusic(), context.getPagePath()));
                        KGMusicWrapper[] songList = (KGMusicWrapper[]) queueList
                                .toArray(new KGMusicWrapper[queueList.size()]);
                        PlayableCache.getInstance().pause();
                        PlaybackServiceUtil.playAll(context.getContext(), songList, count, -3L, false,
                                context.getContext().getMusicFeesDelegate());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Maps a score to one of five ear-level labels using the bounds 1000, 12000, 50000 and 300000,
     * with each lower bound inclusive. For example, 12000 gives the third label, and 300000 or
     * more gives the last one. Negative scores fall in the first band.
     */
    public static String getEarLevelName(long earniness) {
        String label = "钻石耳";
        if (earniness < 1000L) {
            label = "木耳";
        } else if (earniness >= 1000L && earniness < 12000L) {
            label = "银耳";
        } else if (earniness >= 12000L && earniness < 50000L) {
            label = "金耳";
        } else if (earniness >= 50000L && earniness < 300000L) {
            label = "铂金耳";
        } else {
            label = "钻石耳";
        }
        return label;
    }
}
