/*
 * Holds five values for a comment guide: create and last-update times, a series login day count, a
 * listen duration and a max count. The model can be passed as a Parcelable and stored as JSON
 * through fromJson and toJson. The JSON keys match the field names. Every field starts at 0.
 */
package com.zaltatro.hw.app.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ViperCommentGuideModel implements Parcelable {


    private long createTime = 0;
    private long lastUpdateTime = 0;
    private int seriesLoginDay = 0;
    private long listenDuration = 0;
    private int maxCount = 0;


    public ViperCommentGuideModel() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them (long, long, int, long,
     * int). Changing one order without the other shifts and corrupts the values.
     */
    protected ViperCommentGuideModel(Parcel in) {
        createTime = in.readLong();
        lastUpdateTime = in.readLong();
        seriesLoginDay = in.readInt();
        listenDuration = in.readLong();
        maxCount = in.readInt();
    }

    public static final Creator<ViperCommentGuideModel> CREATOR = new Creator<ViperCommentGuideModel>() {
        @Override
        public ViperCommentGuideModel createFromParcel(Parcel in) {
            return new ViperCommentGuideModel(in);
        }

        @Override
        public ViperCommentGuideModel[] newArray(int size) {
            return new ViperCommentGuideModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(seriesLoginDay);
        dest.writeLong(listenDuration);
        dest.writeInt(maxCount);
    }

    public static ViperCommentGuideModel fromJson(JSONObject jsonObject) {
        // A null object gives a null model, not an empty one.
        if (jsonObject == null) return null;

        ViperCommentGuideModel model = new ViperCommentGuideModel();
        // optLong and optInt return 0 for a missing key or one that cannot be read as a number, so
        // an empty object yields a model with every field at 0.
        model.setCreateTime(jsonObject.optLong("createTime"));
        model.setLastUpdateTime(jsonObject.optLong("lastUpdateTime"));
        model.setSeriesLoginDay(jsonObject.optInt("seriesLoginDay"));
        model.setListenDuration(jsonObject.optLong("listenDuration"));
        model.setMaxCount(jsonObject.optInt("maxCount"));
        return model;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the stack trace is printed and the object built so far is returned,
        // possibly missing later keys.
        try {
            jsonObject.put("createTime", createTime);
            jsonObject.put("lastUpdateTime", lastUpdateTime);
            jsonObject.put("seriesLoginDay", seriesLoginDay);
            jsonObject.put("listenDuration", listenDuration);
            jsonObject.put("maxCount", maxCount);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return jsonObject;

    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getSeriesLoginDay() {
        return seriesLoginDay;
    }

    public void setSeriesLoginDay(int seriesLoginDay) {
        this.seriesLoginDay = seriesLoginDay;
    }

    public long getListenDuration() {
        return listenDuration;
    }

    public void setListenDuration(long listenDuration) {
        this.listenDuration = listenDuration;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }






    @Override
    public String toString() {
        return "ViperCommentGuideModel{" +
                "createTime=" + createTime +
                ", lastUpdateTime=" + lastUpdateTime +
                ", seriesLoginDay=" + seriesLoginDay +
                ", listenDuration=" + listenDuration +
                ", maxCount=" + maxCount +
                '}';
    }
}
