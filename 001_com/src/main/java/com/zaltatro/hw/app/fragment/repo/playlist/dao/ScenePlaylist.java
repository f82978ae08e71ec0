/*
 * Models one scene playlist and moves it between three forms: server JSON read by parseJsonObj, a
 * cache JSON written by toJSONObject and read back by fromJSONObject, and an Android Parcel.
 * Display times arrive as "HH:mm" strings and are stored in activeTimes as millisecond offsets
 * from midnight. isActive compares the current local time of day against those offsets. Each form
 * carries a different subset of the fields, so a copy made through one path may not match one made
 * through another.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.dao;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.hw.app.fragment.repo.playlist.util.SafeLongParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenePlaylist implements Parcelable {

    /**
     * The three favourite flags live only in memory; no serialisation path in this class reads or
     * writes them.
     */
    private boolean isFavActive;

    private boolean isFavNew;

    private boolean isFavDirty;

    public boolean isExposed = false;

    private int weight;//权重

    private int pos;

    private String reportInfo;

    /**
     * Starts at -1, but fromJSONObject yields 0 when the cached object has no serviceID key,
     * because optInt defaults to 0.
     */
    private int serviceID = -1;

    private boolean isHiddenTopItem;
    public String mainTitleEn;

    public String mainTitleCn;

    /**
     * parseJsonObj keeps this default when sub_title is absent, while fromJSONObject falls back to
     * an empty string instead.
     */
    public String mainTitleHotKey = "再来亿遍";

    // 时间区间，可能有多个
    public List<Pair<Long, Long>> activeTimes;

    /**
     * Filled from the server's intro key, not from sub_title.
     */
    public String subTitle;

    // 封面图片地址
    public String coverUrl;

    // 详情页面封面图片地址
    public String detailCoverUrl;

    public String picNetSave;

    // ID
    public int id;
    // 类型
    public String type;

    public String mainTitleList;

    public String expContent;

    private int collectCount;

    private long playCount;

    public int showPoint;

    public ScenePlaylist() {
    }

    public ScenePlaylist(String mainTitleEn, String mainTitleCn, String subTitle, String coverUrl, int id) {
        this.mainTitleEn = mainTitleEn;
        this.mainTitleCn = mainTitleCn;
        this.subTitle = subTitle;
        this.coverUrl = coverUrl;
        this.id = id;
    }

    /**
     * Returns true when the current local time of day falls in any [begin, end) window of
     * activeTimes, and false when there are none. A window never wraps past midnight, so a pair
     * such as 22:00 to 02:00 never matches.
     */
    public boolean isActive() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Milliseconds since local midnight. The largest value, 86,399,000 at 23:59:59, fits in an
        // int. For 08:30:15 this is 30,615,000.
        long millis = (hour * 3600 + minute * 60 + second) * 1000;
        if(activeTimes != null) {
            for (int i = 0; i < activeTimes.size(); i++) {
                Pair<Long, Long> activeTime = activeTimes.get(i);
                // The bounds come from parserHHMMToMill, which measures the same offset from
                // midnight because it parses in GMT+0.
                if (millis >= activeTime.first && millis < activeTime.second) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method without the other misaligns every later read.
     */
    protected ScenePlaylist(Parcel in) {
        mainTitleEn = in.readString();
        mainTitleCn = in.readString();
        subTitle = in.readString();
        coverUrl = in.readString();
        detailCoverUrl = in.readString();
        id = in.readInt();
        type = in.readString();
        mainTitleList = in.readString();
        expContent = in.readString();
        reportInfo = in.readString();
        weight = in.readInt();
        serviceID = in.readInt();
        collectCount = in.readInt();
        picNetSave = in.readString();
        playCount = in.readLong();
        mainTitleHotKey = in.readString();
    }

    /**
     * Writes 16 values. pos, activeTimes, the favourite flags, isExposed, showPoint and
     * isHiddenTopItem are not written, so an unparcelled copy has no time windows and its isActive
     * returns false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainTitleEn);
        dest.writeString(mainTitleCn);
        dest.writeString(subTitle);
        dest.writeString(coverUrl);
        dest.writeString(detailCoverUrl);
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(mainTitleList);
        dest.writeString(expContent);
        dest.writeString(reportInfo);
        dest.writeInt(weight);
        dest.writeInt(serviceID);
        dest.writeInt(collectCount);
        dest.writeString(picNetSave);
        dest.writeLong(playCount);
        dest.writeString(mainTitleHotKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScenePlaylist> CREATOR = new Creator<ScenePlaylist>() {
        @Override
        public ScenePlaylist createFromParcel(Parcel in) {
            return new ScenePlaylist(in);
        }

        @Override
        public ScenePlaylist[] newArray(int size) {
            return new ScenePlaylist[size];
        }
    };

    /**
     * Maps server keys onto fields and returns null only for null input; missing keys give empty
     * strings or 0 through the opt getters. Keys are renamed: title becomes mainTitleCn, en_title
     * becomes mainTitleEn, sub_title becomes mainTitleHotKey and pic becomes coverUrl. weight,
     * serviceID, collectCount and expContent keep their defaults.
     */
    public static ScenePlaylist parseJsonObj(JSONObject json) {
        if (json == null) {
            return null;
        }
        ScenePlaylist scenePlaylist = new ScenePlaylist();
        scenePlaylist.type = json.optString("type");
        scenePlaylist.mainTitleHotKey = json.optString("sub_title", "再来亿遍");
        scenePlaylist.id = json.optInt("id");
        scenePlaylist.coverUrl = json.optString("pic");
        scenePlaylist.detailCoverUrl = json.optString("detail_pic");
        scenePlaylist.picNetSave = json.optString("pic_net_save");
        scenePlaylist.mainTitleEn = json.optString("en_title");
        scenePlaylist.mainTitleCn = json.optString("title");
        scenePlaylist.subTitle = json.optString("intro");
        scenePlaylist.playCount = json.optLong("play_count");
        scenePlaylist.mainTitleList = json.optString("theme_list_title");
        scenePlaylist.setPos(json.optInt("position"));
        scenePlaylist.picNetSave = json.optString("pic_net_save");

        // activeTimes stays null when show_tm is absent. Each entry's beg and end become
        // millisecond offsets, so {"beg":"08:30","end":"10:00"} becomes (30,600,000, 36,000,000),
        // and empty or unparseable text becomes -1.
        JSONArray show_tm = json.optJSONArray("show_tm");
        if (show_tm != null) {
            List<Pair<Long, Long>> activeTimes = new ArrayList<>();
            for (int i = 0; i < show_tm.length(); i++) {
                JSONObject activeObj = show_tm.optJSONObject(i);
                String begStr = activeObj.optString("beg");
                String endStr = activeObj.optString("end");
                long begTime = parserHHMMToMill(begStr);
                long endTime = parserHHMMToMill(endStr);
                activeTimes.add(new Pair<>(begTime, endTime));
            }
            scenePlaylist.activeTimes = activeTimes;
        }

        scenePlaylist.reportInfo = json.optString("report_info");

        return scenePlaylist;
    }

    /**
     * Parses "HH:mm" as a time on 1 January 1970 in GMT+0, so getTime is directly the offset from
     * midnight: "08:30" gives 30,600,000. Null or empty input and parse failures return -1. A new
     * SimpleDateFormat is built on each call, so concurrent callers never share one; that class
     * does not support shared use across threads.
     */
    public static long parserHHMMToMill(String time) {
        SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm");
        fmtTime.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        try {
            if(!TextUtils.isEmpty(time)) {
                Date dateTime = fmtTime.parse(time);
                return dateTime.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 缓存数据使用
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mainTitleEn", mainTitleEn);
            obj.put("mainTitleCn", mainTitleCn);
            obj.put("mainTitleHotKey", mainTitleHotKey);
            obj.put("subTitle", subTitle);
            obj.put("coverUrl", coverUrl);
            obj.put("picNetSave", picNetSave);
            obj.put("detailCoverUrl", detailCoverUrl);
            obj.put("id", id);
            obj.put("type", type);
            obj.put("mainTitleList", mainTitleList);
            obj.put("expContent", expContent);
            obj.put("pos", pos);

            if (activeTimes != null) {
                if (activeTimes.size() > 0) {
                    JSONArray activeTimesArray = new JSONArray();
                    for (int i = 0; i < activeTimes.size(); i++) {
                        Pair<Long, Long> activeTime = activeTimes.get(i);
                        String activeTimeStr = activeTime.first + "," + activeTime.second;
                        activeTimesArray.put(activeTimeStr);
                    }
                    obj.put("activeTimes", activeTimesArray);
                }
            }
            obj.put("reportInfo", reportInfo);
            obj.put("weight", weight);
            obj.put("serviceID", serviceID);
            obj.put("collectCount", collectCount);
            obj.put("playCount", playCount);
        } catch (JSONException e) {

        }

        return obj;
    }

    /**
     * Inverse of toJSONObject; returns null only for null input. Time entries that are empty, or
     * that do not split into exactly two comma-separated parts, are skipped. A part that is not a
     * number becomes 0 through SafeLongParser. A non-empty array with no valid entries leaves
     * activeTimes as an empty list rather than null.
     */
    public static ScenePlaylist fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        ScenePlaylist item = new ScenePlaylist();

        item.mainTitleEn = json.optString("mainTitleEn");
        item.mainTitleCn = json.optString("mainTitleCn");
        item.mainTitleHotKey = json.optString("mainTitleHotKey");
        item.subTitle = json.optString("subTitle");
        item.coverUrl = json.optString("coverUrl");
        item.picNetSave = json.optString("picNetSave");
        item.detailCoverUrl = json.optString("detailCoverUrl");
        item.id = json.optInt("id");
        item.type = json.optString("type");
        item.mainTitleList = json.optString("mainTitleList");
        item.expContent = json.optString("expContent");
        item.setPos(json.optInt("pos"));
        JSONArray activeTimes = json.optJSONArray("activeTimes");
        if (activeTimes != null) {
            if (activeTimes.length() > 0) {
                List<Pair<Long, Long>> timesList = new ArrayList<>();
                for (int i = 0; i < activeTimes.length(); i++) {
                    String timesStr = activeTimes.optString(i);
                    if (!TextUtils.isEmpty(timesStr)) {
                        String[] times = timesStr.split(",");
                        if (times != null && times.length == 2) {
                            long beg = SafeLongParser.parseLong(times[0]);
                            long end = SafeLongParser.parseLong(times[1]);
                            timesList.add(new Pair<>(beg, end));
                        }
                    }
                }
                item.activeTimes = timesList;
            }
        }
        item.reportInfo = json.optString("reportInfo");
        item.weight = json.optInt("weight");
        item.serviceID = json.optInt("serviceID");
        item.collectCount = json.optInt("collectCount");
        item.playCount = json.optLong("playCount");
        return item;
    }

    /**
     * 是否语种
     */
    public boolean isLanguage() {
        // Putting the literal first makes a null type return false instead of throwing.
        return "language".equals(type);
    }

    /**
     * 是否热门类型
     */
    public boolean isHot() {
        return "issiues".equals(type);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public boolean isFavActive() {
        return isFavActive;
    }

    public void setFavActive(boolean favActive) {
        isFavActive = favActive;
    }

    public boolean isFavDirty() {
        return isFavDirty;
    }

    public void setFavDirty(boolean favDirty) {
        isFavDirty = favDirty;
    }

    public boolean isFavNew() {
        return isFavNew;
    }

    public void setFavNew(boolean favNew) {
        isFavNew = favNew;
    }

    public boolean isHiddenTopItem() {
        return isHiddenTopItem;
    }

    public void setHiddenTopItem(boolean hiddenTopItem) {
        isHiddenTopItem = hiddenTopItem;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ScenePlaylist setPlayCount(long playCount) {
        this.playCount = playCount;
        return this;
    }
}
