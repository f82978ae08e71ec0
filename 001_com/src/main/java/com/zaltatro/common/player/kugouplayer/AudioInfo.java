package com.zaltatro.common.player.kugouplayer;

/**
 * The stream information that the player core fills in for the file it has open: mime type (as
 * raw bytes), duration, bitrate, sample rate, sample format, bits per sample and channels.
 */
public class AudioInfo {
    public byte[] _mimetype = new byte[0];
    public long mDuration;
    public int mBitrate;
    public int mSampleRate;
    public int mSample_fmt;
    public int mRawBitsPerSample;
    public int mChannels;
}
