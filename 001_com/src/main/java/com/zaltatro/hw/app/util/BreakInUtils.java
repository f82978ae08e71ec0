/*
 * Holds data and helpers for a nine-stage break-in feature. Parallel static arrays indexed by
 * stage 0–8 give each stage its play duration, time limit, noise mode name, title, duration label,
 * default playlist id and image, and getStagePlayListId lets a config entry override the playlist
 * ids. The formatting helpers turn millisecond durations into clock text or Chinese hour and
 * minute text. filterPlayableSongs converts recommended songs and drops fee-restricted ones. The
 * report methods send tracing events through TraceDispatcher, with sendStageEvent choosing the
 * event by position.
 */
package com.zaltatro.hw.app.util;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.netmusic.discovery.flow.exposure.ExposureTraceTask;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BreakInUtils {
    //每个阶段的播放时长
    public static int[] stageDurations = new int[]{
            30, 30, 30, 35, 35, 35, 40, 45, 50};

    //每个阶段的时长上限，单位是毫秒
    public static long defaultLimitMillis = 1000 * 60 * 60 * 10;
    /**
     * The per-stage arrays are parallel, so each must keep nine entries in the same stage order.
     * defaultLimitMillis is 1000*60*60*10 = 36,000,000 ms (10 hours), and stage index 6 gets twice
     * that, 72,000,000 ms, matching its "20小时" label.
     */
    public static long[] stageLimitMillis = new long[]{
            defaultLimitMillis, defaultLimitMillis, defaultLimitMillis,
            defaultLimitMillis, defaultLimitMillis, defaultLimitMillis,
            //只有阶段七特殊
            defaultLimitMillis * 2, defaultLimitMillis, defaultLimitMillis
    };


    //每个阶段的噪音模式
    public static String[] noiseModeNames = new String[]{
            "自然噪音1", "自然噪音2", "轻柔热身",
            "低频进阶", "中频进阶", "高频进阶",
            "全频煲", "三频均衡", "终结煲机"
    };

    //每个阶段的名字
    public static String[] stageNames = new String[]{
            "第一阶段", "第二阶段", "第三阶段",
            "第四阶段", "第五阶段", "第六阶段",
            "第七阶段", "第八阶段","第九阶段"
    };

    //每个阶段的时长
    public static String[] stageDurationLabels = new String[]{
            "10小时", "10小时", "10小时",
            "10小时", "10小时", "10小时",
            "20小时", "10小时", "10小时"
    };


    /**
     * 每个阶段的默认歌单id
     */
    public static int[] stagePlayListIds = new int[]{
            0, 0, 2880174,
            2182758, 2182822, 2182927,
            0, 2182843, 784856
    };


    //每个阶段的图
    public static int[] stageImageResIds = new int[]{
            R.drawable.break_in_stage_image_1_2, R.drawable.break_in_stage_image_1_2, R.drawable.break_in_stage_image_3,
            R.drawable.break_in_stage_image_4, R.drawable.break_in_stage_image_5, R.drawable.break_in_stage_image_6,
            R.drawable.break_in_stage_image_7, R.drawable.break_in_stage_image_8, R.drawable.break_in_stage_image_9
    };

    public static String formatDuration(long duration) {
        // Input is milliseconds, truncated to whole seconds. Below one hour the result is mm:ss,
        // e.g. 754,000 ms → 754 s → "12:34". From one hour up it is h:mm:ss, e.g. 3,725,000 ms →
        // 3725 s → 1 h, 125 s left → "1:02:05". %01d does not cap hours, so 36,000,000 ms prints
        // "10:00:00".
        duration /= 1000;
        String format = "";
        Object[] args;
        if (duration < 3600) {
            format = "%1$02d:%2$02d";
            args = new Object[]{
                    duration / 60,
                    duration % 60
            };
        } else {
            format = "%1$01d:%2$02d:%3$02d";
            args = new Object[]{
                    duration / 3600,
                    duration % 3600 / 60,
                    duration % 60,
            };
        }
        return String.format(format, args);
    }

    /**
     * 将毫秒转为小时和分的String
     */
    public static String formatHourMinute(long duration) {
        // The long division yields whole seconds rounded down. From one hour up, a leftover of 60
        // seconds or less shows as 0 minutes, and otherwise minutes are leftover / 60, truncated.
        // E.g. 5,430,000 ms → 5430 s → 1 h with 1830 s left → "1时30分", while 3,660,000 ms leaves
        // 60 s → "1时0分". Under one hour the hour stays 0, so 59,999 ms → "0时0分".
        int durationSec = (int) Math.ceil(duration / 1000);
        int hour = 0;
        int minute = 0;
        int offset = durationSec % 3600;
        if (durationSec >= 3600) {
            hour = durationSec / 3600;
            if (offset == 0 || offset <= 60) {
                minute = 0;
            } else {
                minute = offset / 60;
            }
        } else {
            minute = durationSec / 60;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(hour).append("时").append(minute).append("分");
        return builder.toString();
    }
    /**
     * 转换为中文时间表示（时、分）
     */
    public static String formatChineseDuration(long duration) {
        // Hours and minutes are truncated. Under one hour only minutes print: 150,000 ms → "2分钟",
        // and anything under a minute gives "0分钟". From one hour up, minutes come from the
        // remainder and are left out when that is under a minute: 5,400,000 ms → "1小时30分钟",
        // 3,630,000 ms → "1小时".
        StringBuilder sb = new StringBuilder();
        int hour = 0;
        int minute = 0;
        if (duration >= 60 * 1000) {
            minute = (int) (duration / (60 * 1000));
        }
        if (duration >= 60 * 60 * 1000) {
            hour = (int) (duration / (60 * 60 * 1000));
        }
        if (duration >= 60 * 60 * 1000) {
            hour = (int) (duration / (60 * 60 * 1000));
            // hour * 60L promotes the product to long, so large hour counts do not overflow int.
            long margin = duration - hour * 60L * 60 * 1000;
            if (margin >= 60 * 1000) {
                minute = (int) (margin / (60 * 1000));
                sb.append(hour + "小时" + minute + "分钟");
            } else {
                sb.append(hour + "小时");
            }

        } else {
            sb.append(minute + "分钟");

        }
        return sb.toString();
    }
    /**
     * 过滤出可播放的歌曲
     *
     * @param hifiSongs 推荐的歌曲
     * @return 过滤后的可播放的歌曲
     */
    public static List<KGSong> filterPlayableSongs(List<HifiSong> hifiSongs) {
        List<KGSong> result = new ArrayList<KGSong>();
        // Null or empty input returns a new empty list, never null.
        if (hifiSongs == null || hifiSongs.size() == 0) {
            return result;
        }
        for (HifiSong hifiSong : hifiSongs) {
            KGSong kgSong = HifiProtocol.hifiSongToKGSong(hifiSong);
            // Every converted song gets the same fixed source path before the fee check, so kept
            // songs all share it.
            kgSong.setSourcePath("/煲机/歌曲名");
            //受收费限制的歌曲需要过滤
            if ((FeeChecker.isPaidType(kgSong.getFeeType()) && FeeChecker.isRestricted(kgSong.getFeeType()))
                    || !UserVipHelper.isVipValid()
                    && MusicTransParamUtils.isTransParamEnabled(MusicFeeInfoConverter.toMusicFeeInfo(kgSong))) {
                // && binds tighter than ||, so a song is dropped when its fee type is both paid
                // and restricted, or when the user has no valid VIP and the song's converted fee
                // info has trans params enabled.
                continue;
            }
            result.add(kgSong);

        }
        return result;
    }
    /**
     * 两个Double数相除，并保留scale位小数
     *
     **/
    public static double divideScaled(double v1, double v2, int scale) {
        // A negative scale is rejected up front, and a zero divisor makes BigDecimal.divide throw
        // ArithmeticException. Double.toString keeps the short decimal form of each double, so 0.1
        // is divided as 0.1 and not as its binary expansion. E.g. divideScaled(2, 3, 2) → 0.67 by
        // HALF_UP.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static void reportEvent(TraceEvent event) {
        // The task always uses the application context from KGCommonApplication, so callers need
        // no Context.
        TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), event));
    }

    public static void reportEventWithValue(TraceEvent event, String value) {
        ExposureTraceTask task = new ExposureTraceTask(KGCommonApplication.getContext(), event);
        // The extra value travels in svar2 of an ExposureTraceTask instead of a plain
        // EasyTraceTask.
        task.setSvar2(value);
        TraceDispatcher.runTask(task);
    }

    public static void reportStage(int pos) {
        // The three public stage reporters differ only in which optional argument they pass. An
        // argument left out is described as the text "null" in any event that reads it.
        sendStageEvent(pos, null, null);
    }

    public static void reportStageWithModel(int pos, final BreakInDeviceEntity.Model model) {
        sendStageEvent(pos, model, null);
    }

    public static void reportStageWithBrand(int pos, final BreakInDeviceEntity.Brand brand) {
        sendStageEvent(pos, null, brand);
    }

    private static void sendStageEvent(int pos, final BreakInDeviceEntity.Model model, final BreakInDeviceEntity.Brand brand) {
        // pos selects one of twelve events (0–11), and any other position sends nothing. Positions
        // 1, 3 and 5 attach the model description, 2 attaches the brand name, and 7, 10 and 11
        // send an ExposureTraceTask with model description, break-in stage, progress and time.
        if (pos == 0) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20127));
        } else if (pos == 1) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20128).setSvar1(describeModel(model)));
        } else if (pos == 2) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20125).setSvar1(describeBrand(brand)));
        } else if (pos == 3) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20126).setSvar1(describeModel(model)));
        } else if (pos == 4) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20129));
        } else if (pos == 5) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20130).setSvar1(describeModel(model)));
        } else if (pos == 6) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20131));
        } else if (pos == 7) {
            final ExposureTraceTask task = new ExposureTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20132);
            task.setSvar1(describeModel(model));
            task.setSvar2(describeModelId(model));
            task.setSvar3(describeModelCode(model));
            task.setIvar1(describeModelGroup(model));
            TraceDispatcher.runTask(task);
        } else if (pos == 8) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20133));
        } else if (pos == 9) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20134));
        } else if (pos == 10) {
            ExposureTraceTask task = new ExposureTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20135);
            task.setSvar1(describeModel(model));
            task.setSvar2(describeModelId(model));
            task.setSvar3(describeModelCode(model));
            task.setIvar1(describeModelGroup(model));
            TraceDispatcher.runTask(task);
        } else if (pos == 11) {
            ExposureTraceTask task = new ExposureTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20094);
            task.setSvar1(describeModel(model));
            task.setSvar2(describeModelId(model));
            task.setSvar3(describeModelCode(model));
            task.setIvar1(describeModelGroup(model));
            TraceDispatcher.runTask(task);
        }
    }

    /**
     * Produces "modelId/brandName/modelName", drops the brand part when the model has no brand,
     * and returns the literal "null" for a null model.
     */
    private static String describeModel(BreakInDeviceEntity.Model model) {
        if (model != null) {
            if (model.getBrand() != null) {
                return model.getModelId() + "/" + model.getBrand().getBrandName() + "/" + model.getModelName();
            } else {
                return model.getModelId() + "/" + model.getModelName();
            }
        }
        return "null";
    }

    /**
     * Returns model.getBreakInStage() as text, or "null" for a null model.
     */
    private static String describeModelId(BreakInDeviceEntity.Model model) {
        if (model != null) {
            return model.getBreakInStage() + "";
        }
        return "null";
    }

    /**
     * Returns model.getBreakInProgress() as text, or "null" for a null model.
     */
    private static String describeModelCode(BreakInDeviceEntity.Model model) {
        if (model != null) {
            return model.getBreakInProgress() + "";
        }
        return "null";
    }

    /**
     * Returns model.getBreakInTime() as text, or "null" for a null model.
     */
    private static String describeModelGroup(BreakInDeviceEntity.Model model) {
        if (model != null) {
            return model.getBreakInTime() + "";
        }
        return "null";
    }

    private static String describeBrand(BreakInDeviceEntity.Brand brand) {
        if (brand != null) {
            return brand.getBrandName();
        }
        return "null";
    }
    /**
     * A comma-separated config list overrides the built-in ids by stage index. When the config is
     * absent, empty, or has no entry at that index, stagePlayListIds[stage] is used, so stage must
     * be 0–8 on that path. E.g. config "11,22,33" with stage 1 → 22, and stage 5 →
     * stagePlayListIds[5].
     */
    public static int getStagePlayListId(int stage) {
        ViperConfigEntity configEntity = new ViperConfigUtils().getConfig();
        if (configEntity != null && !TextUtils.isEmpty(configEntity.getBreakInPlayListId())) {
                String[] stageConfig = configEntity.getBreakInPlayListId().split(",");
                if (stageConfig != null && stageConfig.length > 0 && stage < stageConfig.length) {
                    if (DebugLog.isDebug())
                    DebugLog.log("BreakInUtils", "stage:" + stage + " stageBreakInPlayListId:" + stageConfig[stage]);
                        return Integer.parseInt(stageConfig[stage]);
                }else {
                    return BreakInUtils.stagePlayListIds[stage];
                }
        }else {
            return BreakInUtils.stagePlayListIds[stage];
        }

    }

}
