/*
 * Describes playback output as a Parcelable with mutable fields: device name, format, sample rate
 * in Hz and bits per sample. The Parcel constructor, used by CREATOR, reads the four fields in the
 * order writeToParcel writes them. formatSampleRate is a separate static helper that turns an Hz
 * value into display text.
 */
package com.zaltatro.framework.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

/**
 * 播放选项（设备名、格式、采样率、位数）
 *
 */
public class PlayOptions implements Parcelable {
    // 输出设备名
    private String deviceName = "Android";
    // 格式
    private String formatType = "未知";
    // 采样率(HZ)
    private int sampleRate = 0;
    // 采样位数
    private int bitsPerSample = 0;

    public PlayOptions() {
    }

    /**
     * Overwrites every field default. A parcel written with null strings therefore yields null,
     * not the "Android" or "未知" defaults.
     */
    protected PlayOptions(Parcel parcel) {
        deviceName = parcel.readString();
        formatType = parcel.readString();
        sampleRate = parcel.readInt();
        bitsPerSample = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(formatType);
        dest.writeInt(sampleRate);
        dest.writeInt(bitsPerSample);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFormatType() {
        return formatType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }


    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * Rates above 1000 Hz are divided by 1000 and shown with one decimal: 44100 gives "44.1kHz"
     * and 48000 gives "48.0kHz". Anything at or below 1000, including the default 0, keeps the
     * "未知" text, and so does any formatting exception.
     */
    public static String formatSampleRate(int sampleRate) {
        String sampleRateText = "未知";

        if (sampleRate > 1000) {
            float sampleRateKHz = sampleRate / 1000.0f;
            try {
                sampleRateText = new DecimalFormat("#.0").format(sampleRateKHz) + "kHz";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sampleRateText;
    }

    public static final Parcelable.Creator<PlayOptions> CREATOR = new Parcelable.Creator<PlayOptions>() {
        @Override
        public PlayOptions createFromParcel(Parcel parcel) {
            return new PlayOptions(parcel);
        }

        @Override
        public PlayOptions[] newArray(int size) {
            return new PlayOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are printed raw, so the sample rate
        // appears in Hz, not through formatSampleRate.
        return "PlayOptions{" +
                "deviceName='" + deviceName + '\'' +
                ", formatType='" + formatType + '\'' +
                ", sampleRate=" + sampleRate +
                ", bitsPerSample=" + bitsPerSample +
                '}';
    }
}
