/*
 * Holds one break-in stage: its id, status, remaining time, suggested volume and a generic list of
 * stages of type T. Only stageId, stageStatus and stageRemainTime pass through the Parcel, in that
 * order. A copy rebuilt from a Parcel therefore has volume 0 and stages null.
 */
package com.zaltatro.framework.database.breakin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BreakInStageEntity<T> implements Parcelable {
    public BreakInStageEntity() {

    }

    protected BreakInStageEntity(Parcel in) {
        stageId = in.readInt();
        stageStatus = in.readInt();
        stageRemainTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stageId);
        dest.writeInt(stageStatus);
        dest.writeLong(stageRemainTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator uses the raw type, so a copy rebuilt from a Parcel carries no T, which is
     * consistent with stages not being written at all.
     */
    public static final Creator<BreakInStageEntity> CREATOR = new Creator<BreakInStageEntity>() {
        @Override
        public BreakInStageEntity createFromParcel(Parcel in) {
            return new BreakInStageEntity(in);
        }

        @Override
        public BreakInStageEntity[] newArray(int size) {
            return new BreakInStageEntity[size];
        }
    };

    public int getStageId() {
        return stageId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public void setStageStatus(int stageStatus) {
        this.stageStatus = stageStatus;
    }

    public long getStageRemainTime() {
        return stageRemainTime;
    }

    public void setStageRemainTime(long stageRemainTime) {
        this.stageRemainTime = stageRemainTime;
    }

    private int stageId;//磨合阶段类型
    private long stageRemainTime;//当前阶段剩余时长
    private int stageStatus;//阶段状态
    private int volume;//建议音量（%）
    private List<T> stages;//该设备各个阶段

    public List<T> getStages() {
        return stages;
    }

    public void setStages(List<T> stages) {
        this.stages = stages;
    }
}
