/*
 * Decides whether a stream's bit clock is a power-of-two multiple of DSD64 within a level cap, and
 * describes the result in an immutable DsdConfig. A supported config carries the level, the bit
 * clock and the AudioTrack rate, which is the bit clock divided by 32. A separate helper swaps the
 * platform PCM rate capability for a sentinel when the vendor flag is set.
 */
package com.zaltatro.common.player.kugouplayer;

final class OemAudioPolicy {
    static final long PCM_SAMPLE_RATE_CAPABILITIES_BYPASS = Long.MIN_VALUE;
    private static final int DSD64_BIT_CLOCK = 2822400;

    private OemAudioPolicy() {
    }

    static DsdConfig resolveDsdConfig(int sampleRate, int bitsPerSample, int maxSupportedLevel) {
        if (sampleRate <= 0 || bitsPerSample <= 0) {
            return DsdConfig.unsupported();
        }
        // The product is computed as a long so large inputs cannot overflow before the range
        // check.
        long bitClock = (long) sampleRate * bitsPerSample;
        if (bitClock > Integer.MAX_VALUE || bitClock % DSD64_BIT_CLOCK != 0L) {
            return DsdConfig.unsupported();
        }
        int multiplier = (int) (bitClock / DSD64_BIT_CLOCK);
        int level = 1;
        while (multiplier > 1 && (multiplier & 1) == 0) {
            multiplier >>= 1;
            level++;
        }
        // A level above maxSupportedLevel is rejected, so a cap of 0 rejects every stream. For
        // example, 176400 Hz at 32 bits gives 5644800, which is level 2 with a track rate of
        // 176400.
        if (multiplier != 1 || level > 5 || level > maxSupportedLevel) {
            return DsdConfig.unsupported();
        }
        int actualBitClock = (int) bitClock;
        return new DsdConfig(true, level, actualBitClock, actualBitClock / 32);
    }

    static long pcmSampleRateCapabilities(boolean fiioDpa, long platformCapabilities) {
        // Long.MIN_VALUE marks a bypass of the platform capabilities instead of a real capability
        // value.
        return fiioDpa ? PCM_SAMPLE_RATE_CAPABILITIES_BYPASS : platformCapabilities;
    }

    static final class DsdConfig {
        final boolean supported;
        final int level;
        final int bitClock;
        final int audioTrackSampleRate;

        DsdConfig(boolean supported, int level, int bitClock, int audioTrackSampleRate) {
            this.supported = supported;
            this.level = level;
            this.bitClock = bitClock;
            this.audioTrackSampleRate = audioTrackSampleRate;
        }

        /**
         * All fields are zero and supported is false, so callers must check supported before using
         * the other values.
         */
        static DsdConfig unsupported() {
            return new DsdConfig(false, 0, 0, 0);
        }
    }
}
