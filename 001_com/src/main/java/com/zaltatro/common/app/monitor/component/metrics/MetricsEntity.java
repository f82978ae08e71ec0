/*
 * Turns one page sample into a Parcelable summary that can travel through a Parcel. The sample is
 * a frame delta plus the frame records collected after a baseline. fromSample copies each non-null
 * record into an FMetricEntity and derives three figures over the whole record list: an average
 * run-gap count, the share of slow records, and the list size. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and the nested list goes through
 * FMetricEntity.CREATOR.
 */
package com.zaltatro.common.app.monitor.component.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.zaltatro.modulemonitor.FrameMetricsAggregator;

import java.util.ArrayList;
import java.util.List;

public class MetricsEntity implements Parcelable {
    private int totalFrames;
    /**
     * Holds the delta's duration value, copied in fromSample, not a count of frames.
     */
    private int missedFrames;

    private int sampleCount;
    private float avgGap;
    private float slowRatio;

    private List<FMetricEntity> frames;

    /**
     * Parcelable copy of one frame record; when built in fromSample its timestamps field points at
     * the record's own array rather than a copy.
     */
    static class FMetricEntity implements Parcelable {
        public int type;
        public long[] timestamps;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeLongArray(timestamps);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public FMetricEntity() {
        }

        protected FMetricEntity(Parcel in) {
            this.type = in.readInt();
            this.timestamps = in.createLongArray();
        }

        public static final Creator<FMetricEntity> CREATOR = new Creator<FMetricEntity>() {
            @Override
            public FMetricEntity createFromParcel(Parcel source) {
                return new FMetricEntity(source);
            }

            @Override
            public FMetricEntity[] newArray(int size) {
                return new FMetricEntity[size];
            }
        };
    }

    public MetricsEntity() {
    }

    public static MetricsEntity fromSample(Pair<PageMetricsTracker.FrameDelta, List<FrameMetricsAggregator.FrameRecord>> sample) {
        MetricsEntity e = new MetricsEntity();
        e.totalFrames = sample.first.frames;
        e.missedFrames = sample.first.duration;

        e.frames = new ArrayList<>();
        float g = 0;
        float s = 0;
        // l is true while inside a run of consecutive non-null records, and count counts the
        // records in that run after its first one. That count is added to g only when a null
        // record closes the run. Example: [A, B, C, null, D] reaches the null with count 2, so g =
        // 2, while D's run is never closed and adds nothing.
        boolean l = false;
        int count = 0;
        // sc includes null records, so both ratios below are per record slot; with an empty list
        // both become 0/0, which is NaN for floats.
        int sc =sample.second.size(); // sample count
        for (FrameMetricsAggregator.FrameRecord frame : sample.second) {
            if (frame == null) {
                if(l) {
                    g += count;
                    l = false;
                    count = 0;
                }
            } else {
                if(!l) {
                    l = true;
                } else {
                    count ++;
                }

                FMetricEntity fe = new FMetricEntity();
                fe.type = frame.type;
                fe.timestamps = frame.timestamps;

                e.frames.add(fe);

                long d = firstTiming(frame.timestamps);
                // A record is slow when its first timestamp is at least 700; null or empty
                // timestamp arrays read as 0 and never count.
                if (d >= 700) {
                    s++;
                }
            }
        }

        // Example: 5 slots with g = 2 and s = 1 give avgGap 0.4 and slowRatio 0.2.
        e.avgGap = g / sc;
        e.slowRatio = s / sc;
        e.sampleCount = sc;

        return e;
    }

    private static long firstTiming(long[] timing) {
        if (timing != null && timing.length > 0) {
            return timing[0];
        }

        return 0L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalFrames);
        dest.writeInt(this.missedFrames);
        dest.writeInt(this.sampleCount);
        dest.writeFloat(this.avgGap);
        dest.writeFloat(this.slowRatio);
        dest.writeTypedList(this.frames);
    }

    protected MetricsEntity(Parcel in) {
        this.totalFrames = in.readInt();
        this.missedFrames = in.readInt();

        this.sampleCount = in.readInt();
        this.avgGap = in.readFloat();
        this.slowRatio = in.readFloat();

        this.frames = in.createTypedArrayList(FMetricEntity.CREATOR);
    }

    public static final Creator<MetricsEntity> CREATOR = new Creator<MetricsEntity>() {
        @Override
        public MetricsEntity createFromParcel(Parcel source) {
            return new MetricsEntity(source);
        }

        @Override
        public MetricsEntity[] newArray(int size) {
            return new MetricsEntity[size];
        }
    };
}
