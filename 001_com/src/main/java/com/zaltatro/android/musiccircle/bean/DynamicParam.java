package com.zaltatro.android.musiccircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The post a comment message points at (its "msginfo"): the post's type and key, title or page url,
 * and the comment thread with its owner, song and time.
 */
public class DynamicParam implements Parcelable {
    public int type;
    public int uniq_key;
    public String title;
    public String url;
    public long commentid;
    public long dynamic_userid;
    public int dynamic_type;
    public String hash;
    public String songpic;
    public long collect_time;

    public DynamicParam() {
    }

    /** Reads a message's msginfo; the message's topic id stands for the comment thread when msginfo names none. */
    public static DynamicParam parseJson(JSONObject json, String tid) {
        if (json == null) {
            return null;
        }
        DynamicParam param = new DynamicParam();
        param.type = json.optInt("type");
        param.uniq_key = json.optInt("uniq_key");
        param.title = json.optString("title");
        param.url = json.optString("url");
        long topicId = 0;
        try {
            topicId = Long.parseLong(tid);
        } catch (NumberFormatException e) {
            // no numeric topic id
        }
        param.commentid = json.optLong("commentid", topicId);
        param.dynamic_userid = json.optLong("dynamic_userid");
        param.dynamic_type = json.optInt("dynamic_type");
        param.hash = json.optString("hash");
        param.songpic = json.optString("songpic");
        param.collect_time = json.optLong("collect_time");
        return param;
    }

    protected DynamicParam(Parcel in) {
        type = in.readInt();
        uniq_key = in.readInt();
        title = in.readString();
        url = in.readString();
        commentid = in.readLong();
        dynamic_userid = in.readLong();
        dynamic_type = in.readInt();
        hash = in.readString();
        songpic = in.readString();
        collect_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(uniq_key);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(commentid);
        dest.writeLong(dynamic_userid);
        dest.writeInt(dynamic_type);
        dest.writeString(hash);
        dest.writeString(songpic);
        dest.writeLong(collect_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicParam> CREATOR = new Creator<DynamicParam>() {
        @Override
        public DynamicParam createFromParcel(Parcel in) {
            return new DynamicParam(in);
        }

        @Override
        public DynamicParam[] newArray(int size) {
            return new DynamicParam[size];
        }
    };
}
