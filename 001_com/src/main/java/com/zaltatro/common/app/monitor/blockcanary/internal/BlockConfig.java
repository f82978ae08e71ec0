package com.zaltatro.common.app.monitor.blockcanary.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryContext;

/**
 * The block detector's settings as sent to the monitor process.
 */
public class BlockConfig implements Parcelable {
    private int blockThreshold;

    public static BlockConfig of(BlockCanaryContext context) {
        BlockConfig config = new BlockConfig();
        if (context != null) {
            config.blockThreshold = context.getBlockThreshold();
        }
        return config;
    }

    public BlockConfig() {
    }

    protected BlockConfig(Parcel in) {
        this.blockThreshold = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.blockThreshold);
    }

    public static final Creator<BlockConfig> CREATOR = new Creator<BlockConfig>() {
        @Override
        public BlockConfig createFromParcel(Parcel source) {
            return new BlockConfig(source);
        }

        @Override
        public BlockConfig[] newArray(int size) {
            return new BlockConfig[size];
        }
    };
}
