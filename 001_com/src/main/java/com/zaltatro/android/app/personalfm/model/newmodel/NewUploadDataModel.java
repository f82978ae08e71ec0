/*
 * Holds one upload entry: song hash, mix id, source type, week, count, newest time and an optional
 * playlist id. It is filled by the providers and serialized to the compact JSON sent in the
 * report. Week bucketing and comparators order entries by time or by source type. Providers create
 * a model on a song's first occurrence, and for repeats they bump playCount and call
 * updateAddTime, which is why playCount starts at 1.
 */
package com.zaltatro.android.app.personalfm.model.newmodel;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据模型。
 */
public class NewUploadDataModel {

    /**
     * 记录类型注解。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTION {
    }

    /**
     * 文件hash。
     */
    public String hash;
    /**
     * 混合id。
     */
    public long mixId;
    /**
     * 1：歌单歌曲；
     * <p>
     * 2：本地音乐；
     * <p>
     * 3：Fm页面播放时长超过阈值；
     * <p>
     * 4：Fm页面播放时长未超过阈值；
     * <p>
     * 5：垃圾桶
     */
    public int sourceType;
    /**
     * 周索引，即自2018/01/01（东八区）起经过的周数，向上取整。
     */
    public int weekIndex;
    /**
     * 副类型，仅在sourceType为3、4时上报。
     */
    public int subType;
    /**
     * 记录的时间戳，保留最大值。
     */
    public long addTime;
    /**
     * 所属歌单的global_id,存在一首歌在不同歌单的情况。
     */
    public String globalId;
    /**
     * 对应的歌曲次数。
     */
    public int playCount = 1;

    /**
     * Keys are h for hash, m for mixId, A for source type, T for week and C for count. GC is added
     * only for a non-empty globalId, and f only for source types 3 and 4. Returns null if a put
     * throws JSONException.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("h", hash);
            obj.put("m", mixId);
            obj.put("A", sourceType);
            obj.put("T", weekIndex);
            obj.put("C", playCount);
            if (!TextUtils.isEmpty(globalId)) {
                obj.put("GC", globalId);
            }
            if (sourceType == 3 || sourceType == 4) {
                obj.put("f", subType);
            }
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 为分数配置周索引。
     *
     * @param time 时间。
     * @return 周索引，最小为0。
     * @see NewUploadDataModel#weekIndex
     */
    public static int weekIndexOf(long time) {
        final long timePoint = 1514736000000L; // 2018/01/01 00:00:00（东八区）时间戳。
        // This is ceiling division by one week in milliseconds: timePoint itself gives 0,
        // timePoint plus 1 ms gives 1, and timePoint plus a full week also gives 1.
        long weekIndex = (time - timePoint + 604800000L - 1L) / 604800000L;
        // Times before timePoint, including 0 from a failed parse, land in week 0.
        weekIndex = weekIndex < 0 ? 0 : weekIndex;
        return (int) weekIndex;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void updateAddTime(long time) {
        // Keeps the larger value, and since addTime starts at 0, negative times are never stored.
        addTime = time > addTime ? time : addTime;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    /**
     * 按时间降序排序。
     *
     * @return 上报数据模型的比较器。
     */
    public static Comparator<NewUploadDataModel> addTimeDescComparator() {
        Comparator<NewUploadDataModel> comparator = new Comparator<NewUploadDataModel>() {
            @Override
            public int compare(NewUploadDataModel model1, NewUploadDataModel model2) {
                // compareAddTime already puts larger times first.
                return compareAddTime(model1, model2);
            }
        };
        return comparator;
    }

    /**
     * 按时间升序排序。
     *
     * @return 上报数据模型的比较器。
     */
    public static Comparator<NewUploadDataModel> addTimeAscComparator() {
        Comparator<NewUploadDataModel> comparator = new Comparator<NewUploadDataModel>() {
            @Override
            public int compare(NewUploadDataModel model1, NewUploadDataModel model2) {
                // Swapping the arguments reverses the order to oldest first.
                return compareAddTime(model2, model1);
            }
        };
        return comparator;
    }

    /**
     * 比较上报时间。
     *
     * @param model1 上报数据模型。
     * @param model2 上报数据模型。
     * @return 1：model1的addTime<model2的addTime；
     * <p>
     * -1：model1的addTime>model2的addTime；
     * <p>
     * 0:时间相同。
     */
    public static int compareAddTime(NewUploadDataModel model1, NewUploadDataModel model2) {
        // Returns -1 when model1 is newer, so a sort with this puts the newest first.
        if (model1.addTime > model2.addTime) {
            return -1;
        } else if (model1.addTime < model2.addTime) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 比较上报数据模型的记录类型，类型相同时按时间降序。
     *
     * @return 上报数据模型的比较器。
     */
    public static Comparator<NewUploadDataModel> sourceTypeComparator() {
        Comparator<NewUploadDataModel> comparator = new Comparator<NewUploadDataModel>() {
            @Override
            public int compare(NewUploadDataModel model1, NewUploadDataModel model2) {
                int result = compareSourceType(model1.getSourceType(), model2.getSourceType());
                // Lower source types come first, with 3 and 4 as one group and ties broken newest
                // first. For example, types 1, 4, 3 and 5 sort as 1, then 3 and 4 by time, then 5.
                return result == 0 ? compareAddTime(model1, model2) : result;
            }
        };
        return comparator;
    }

    /**
     * 比较记录类型。
     *
     * @param sourceType1 记录类型。
     * @param sourceType2 记录类型。
     * @return -1：若参数值较小；0：若参数值相同或同为3、4；1：若参数值较大。
     */
    public static int compareSourceType(int sourceType1, int sourceType2) {
        // && binds tighter than ||, so the test reads as equal types, or both in {3, 4}.
        if (sourceType1 == sourceType2
                || (sourceType1 == 4 || sourceType1 == 3)
                && (sourceType2 == 4 || sourceType2 == 3)) {
            return 0;
        }
        // For example, 2 against 3 gives -1, and 5 against 4 gives 1.
        return sourceType1 < sourceType2 ? -1 : 1;
    }

}
