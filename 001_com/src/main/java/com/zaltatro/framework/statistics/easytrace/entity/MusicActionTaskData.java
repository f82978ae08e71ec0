/*
 * Carries song-action data across component boundaries, both as an Android Parcelable and as a
 * Java Serializable, and turns it into report tasks. buildTrace copies the fields into a generic
 * MusicActionTask. buildFavoriteTrace builds a favorite report whose identifiers depend on the
 * model's type. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteActionTrace;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;

import java.io.Serializable;

/**
 * 音乐操作上报数据实体
 */
public class MusicActionTaskData implements Parcelable, Serializable {

    public String sh;
    public String sn;
    public int mode;
    public String fo;
    public String extra;
    public long timestamp;

    public MusicActionTaskData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (sh, sn, mode, fo, extra,
     * timestamp); a new field has to go in the same position in both methods.
     */
    protected MusicActionTaskData(Parcel in) {
        this.sh = in.readString();
        this.sn = in.readString();
        this.mode = in.readInt();
        this.fo = in.readString();
        this.extra = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * @param context context
     * @param ids     EasyTraceIds
     * @param source  来源
     * @return MusicActionTask
     */
    public MusicActionTask buildTrace(Context context, EasyTraceIds ids, String source) {
        // The source argument goes to the constructor, while the stored fo is applied separately
        // through withSource; mode becomes the task's mediaType and extra becomes its customData.
        MusicActionTask task = new MusicActionTask(context, ids, source);
        task.setSh(sh);
        task.setSn(sn);
        task.mediaType = mode;
        task.customData = extra;
        task.withSource(fo);
        return task;
    }

    /**
     * 收藏数据构造
     *
     * @param context context
     * @param source  来源
     * @param model   CloudFavTraceModel
     * @return FavoriteActionTrace
     */
    public FavoriteActionTrace buildFavoriteTrace(Context context, String source, CloudFavTraceModel model, long cid) {
        // Code 12382 is fixed for every favorite, and the two texts around it come from the model,
        // so model must be non-null.
        EasyTraceIds ids = new EasyTraceIds(12382, model.getTarget(), "收藏", model.getPage());
        FavoriteActionTrace task = new FavoriteActionTrace(context, ids);
        task.setFo(fo);
        // Only the matching type's identifiers are set: sh and sn for "单曲", playlistId for "歌单"
        // and albumId for "专辑". Any other type gets none of them, but fo, svar1 and extra are
        // still filled.
        if ("单曲".equals(model.getType())) {
            task.setSh(sh);
            task.setSn(sn);
        } else if ("歌单".equals(model.getType())) {
            task.playlistId = (model.getPlaylistId());
        } else if ("专辑".equals(model.getType())) {
            task.albumId = (model.getAlbumId());
        }
        // cid is stored as text, so 42 becomes "42".
        task.setSvar1(String.valueOf(cid));
        task.extra = extra;
        return task;
    }

    public static final Creator<MusicActionTaskData> CREATOR = new Creator<MusicActionTaskData>() {
        @Override
        public MusicActionTaskData createFromParcel(Parcel in) {
            return new MusicActionTaskData(in);
        }

        @Override
        public MusicActionTaskData[] newArray(int size) {
            return new MusicActionTaskData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sh);
        dest.writeString(this.sn);
        dest.writeInt(this.mode);
        dest.writeString(this.fo);
        dest.writeString(this.extra);
        dest.writeLong(this.timestamp);
    }
}
