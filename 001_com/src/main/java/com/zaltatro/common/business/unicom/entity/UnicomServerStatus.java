package com.zaltatro.common.business.unicom.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the last king-card query to the carrier's server went: whether it failed and when it was
 * made. UserVipHelper keeps it (VariableStore key 92) so that the card is not queried again too
 * soon: a day after an answer, an hour after a failure.
 */
public class UnicomServerStatus implements Parcelable {

    private static final long ANSWERED_INTERVAL = 24L * 60 * 60 * 1000;
    private static final long FAILED_INTERVAL = 60L * 60 * 1000;

    private boolean failed;
    private long time;

    /** No query made yet. */
    public UnicomServerStatus() {
    }

    public UnicomServerStatus(boolean failed, long time) {
        this.failed = failed;
        this.time = time;
    }

    /** Whether the card may be queried again now; always before the first query. */
    public boolean canUpdate() {
        if (time <= 0) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - time;
        // A clock set back counts as time passed.
        return elapsed < 0 || elapsed >= (failed ? FAILED_INTERVAL : ANSWERED_INTERVAL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(failed ? 1 : 0);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<UnicomServerStatus> CREATOR = new Parcelable.Creator<UnicomServerStatus>() {
        @Override
        public UnicomServerStatus createFromParcel(Parcel in) {
            return new UnicomServerStatus(in.readInt() == 1, in.readLong());
        }

        @Override
        public UnicomServerStatus[] newArray(int size) {
            return new UnicomServerStatus[size];
        }
    };
}
