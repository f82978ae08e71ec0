package com.zaltatro.common.player.core.decoder;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Which native decoder build fits this device, from the device's first ABI. The type is read
 * once and kept for the life of the process.
 * <ul>
 * <li>0: unknown ABI, no decoder fits;</li>
 * <li>1: armeabi (ARMv5/v6, no hardware float);</li>
 * <li>3: armeabi-v7a;</li>
 * <li>4: x86 or x86_64, the decoder that X86SoHelper downloads;</li>
 * <li>5: arm64-v8a.</li>
 * </ul>
 * PlayerDeviceChecker reads the same value as a device level: levels 2 to 5 can play MVs, levels 3
 * to 5 count as capable devices.
 */
public class DecoderTypeDetector {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ARMV5 = 1;
    public static final int TYPE_ARMV7 = 3;
    public static final int TYPE_X86 = 4;
    public static final int TYPE_ARM64 = 5;

    private static int decoderType = -1;

    public static synchronized int getDecoderType() {
        if (decoderType == -1) {
            decoderType = typeOf(DisplayUtils.getCpuAbi());
        }
        return decoderType;
    }

    /** The device level that PlayerDeviceChecker reads: the decoder type. */
    public static int getDeviceLevel() {
        return getDecoderType();
    }

    /** The playback type that ad exposure checks (1 to 3 report): the decoder type. */
    public static int getPlaybackType() {
        return getDecoderType();
    }

    static int typeOf(String abi) {
        if (abi == null) {
            return TYPE_UNKNOWN;
        }
        if (abi.startsWith("x86")) {
            return TYPE_X86;
        }
        if (abi.equals("arm64-v8a")) {
            return TYPE_ARM64;
        }
        if (abi.equals("armeabi-v7a")) {
            return TYPE_ARMV7;
        }
        if (abi.equals("armeabi")) {
            return TYPE_ARMV5;
        }
        return TYPE_UNKNOWN;
    }
}
