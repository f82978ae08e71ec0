/*
 * Maps a DSD bit clock to a PCM rate that AudioTrack can play, or returns 0 when no supported
 * mapping exists; the rate is first divided by 32, then halved until it fits.
 */
package com.zaltatro.common.player.kugouplayer;

public final class DsdPcmFallbackPolicy {
    static final int DSD64_BIT_CLOCK = 2822400;
    static final int MAX_AUDIO_TRACK_SAMPLE_RATE = 352800;
    static final int MAX_SUPPORTED_DSD_MULTIPLIER = 16;
    private static final int PRIMARY_DECIMATION = 32;

    private DsdPcmFallbackPolicy() {
    }

    public static int resolveTargetSampleRate(int inputSampleRate) {
        if (inputSampleRate <= 0 || inputSampleRate % DSD64_BIT_CLOCK != 0) {
            return 0;
        }
        int multiplier = inputSampleRate / DSD64_BIT_CLOCK;
        // The bit trick accepts only power-of-two multipliers up to 16; input is positive and
        // divisible here, so the multiplier is at least 1.
        if ((multiplier & (multiplier - 1)) != 0 || multiplier > MAX_SUPPORTED_DSD_MULTIPLIER) {
            return 0;
        }
        // For example, 5644800 gives 176400 unchanged, while 22579200 gives 705600, which is
        // halved once to 352800.
        int targetRate = inputSampleRate / PRIMARY_DECIMATION;
        // Halve until the rate fits what AudioTrack accepts.
        while (targetRate > MAX_AUDIO_TRACK_SAMPLE_RATE && (targetRate & 1) == 0) {
            targetRate >>= 1;
        }
        return targetRate > 0 && targetRate <= MAX_AUDIO_TRACK_SAMPLE_RATE ? targetRate : 0;
    }
}
