package com.zaltatro.android.musiccircle.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.entity.KGMusic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One item of the music-zone feed: who collected which song, its counts, likes and comments.
 */
public class MusicZoneBean implements Parcelable {
    public long fileid;
    public long offset;
    public long commentid;
    public long collect_time;
    public int dynamic_type;
    public long userid;
    public int listid;
    public String username;
    public String userpic;
    public int sex;
    public String similar;
    public int sid;
    public int followType;
    public String originMusicHash;
    public KGMusic music;
    public MusicZoneVariableBean stat;
    public MusicZoneUserExtraInfo userExtraInfo = new MusicZoneUserExtraInfo();
    /** the "commentinfo" JSON as received, stored with the item and parsed again on reading */
    public String commentJson;
    public int commentCount;
    public List<CommentEntity> commentList = new ArrayList<CommentEntity>();
    public int likeCount;
    public boolean hasLike;
    public List<LikeBean> likeList = new ArrayList<LikeBean>();

    public MusicZoneBean() {
    }

    /** The song is given flat in the feed item (hash, songname, filename, ...), as KGMusic.toJson writes it. */
    public void parseMusic(JSONObject item) {
        music = KGMusic.fromJson(item);
    }

    /**
     * Reads the comment block: {count, like: {count, haslike}, likelist: [{addtime, user_id, user_name, user_pic}],
     * list: [comments]}. An empty block leaves the counts and lists as they are.
     */
    public void parseComment(String json) {
        commentJson = json;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            commentCount = obj.optInt("count");
            JSONObject like = obj.optJSONObject("like");
            if (like != null) {
                likeCount = like.optInt("count");
                hasLike = like.optBoolean("haslike");
            }
            likeList = new ArrayList<LikeBean>();
            JSONArray likes = obj.optJSONArray("likelist");
            for (int i = 0; likes != null && i < likes.length(); i++) {
                JSONObject item = likes.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                LikeBean bean = new LikeBean();
                bean.addtime = item.optLong("addtime");
                bean.user_id = item.optLong("user_id");
                bean.user_name = item.optString("user_name");
                bean.user_pic = item.optString("user_pic");
                likeList.add(bean);
            }
            commentList = new ArrayList<CommentEntity>();
            JSONArray comments = obj.optJSONArray("list");
            for (int i = 0; comments != null && i < comments.length(); i++) {
                JSONObject item = comments.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                CommentEntity comment = new CommentEntity();
                comment.id = item.optString("id", "0");
                comment.userId = item.optString("user_id", "0");
                comment.userName = item.optString("user_name");
                comment.userPic = item.optString("user_pic");
                comment.content = item.optString("content");
                comment.addTime = item.optString("addtime");
                commentList.add(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected MusicZoneBean(Parcel in) {
        fileid = in.readLong();
        offset = in.readLong();
        commentid = in.readLong();
        collect_time = in.readLong();
        dynamic_type = in.readInt();
        userid = in.readLong();
        listid = in.readInt();
        username = in.readString();
        userpic = in.readString();
        sex = in.readInt();
        similar = in.readString();
        sid = in.readInt();
        followType = in.readInt();
        originMusicHash = in.readString();
        music = in.readParcelable(KGMusic.class.getClassLoader());
        stat = (MusicZoneVariableBean) in.readSerializable();
        userExtraInfo = (MusicZoneUserExtraInfo) in.readSerializable();
        commentCount = in.readInt();
        likeCount = in.readInt();
        hasLike = in.readInt() == 1;
        likeList = readList(in);
        commentList = readList(in);
        commentJson = in.readString();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> readList(Parcel in) {
        return (List<T>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileid);
        dest.writeLong(offset);
        dest.writeLong(commentid);
        dest.writeLong(collect_time);
        dest.writeInt(dynamic_type);
        dest.writeLong(userid);
        dest.writeInt(listid);
        dest.writeString(username);
        dest.writeString(userpic);
        dest.writeInt(sex);
        dest.writeString(similar);
        dest.writeInt(sid);
        dest.writeInt(followType);
        dest.writeString(originMusicHash);
        dest.writeParcelable(music, flags);
        dest.writeSerializable(stat);
        dest.writeSerializable(userExtraInfo);
        dest.writeInt(commentCount);
        dest.writeInt(likeCount);
        dest.writeInt(hasLike ? 1 : 0);
        dest.writeSerializable(likeList == null ? null : new ArrayList<LikeBean>(likeList));
        dest.writeSerializable(commentList == null ? null : new ArrayList<CommentEntity>(commentList));
        dest.writeString(commentJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicZoneBean> CREATOR = new Creator<MusicZoneBean>() {
        @Override
        public MusicZoneBean createFromParcel(Parcel in) {
            return new MusicZoneBean(in);
        }

        @Override
        public MusicZoneBean[] newArray(int size) {
            return new MusicZoneBean[size];
        }
    };
}
