// Stand-in for the native player core's output track settings (the engine can't be had here): keeps the output format and bit depth and probes the device's AudioTrack for the sample rates that format can't play.
package com.zaltatro.common.player.kugouplayer;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class NativeAudioTrack {

    /** Sample rates in the order of the mask's bit pairs (mono, then stereo), as HWAudioTrackPlayer's mask has them. */
    private static final int[] SAMPLE_RATES = {8000, 11025, 16000, 22050, 32000, 44100, 48000, 88200, 96000,
            176400, 192000, 352800, 384000};

    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int bitsPerSample = 16;

    public static synchronized void setAudioFormat(int format) {
        audioFormat = format;
    }

    public static synchronized void setBitsPerSample(int bits) {
        bitsPerSample = bits;
    }

    /** One bit per rate and channel layout the track can't open with the current output format. */
    public static synchronized long getUnSupportedSampleRates() {
        long mask = 0;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (AudioTrack.getMinBufferSize(SAMPLE_RATES[i], AudioFormat.CHANNEL_OUT_MONO, audioFormat) < 0) {
                mask |= 1L << (2 * i);
            }
            if (AudioTrack.getMinBufferSize(SAMPLE_RATES[i], AudioFormat.CHANNEL_OUT_STEREO, audioFormat) < 0) {
                mask |= 1L << (2 * i + 1);
            }
        }
        return mask;
    }
}
