/*
 * Reads vendor system properties once, when the class loads, and exposes them as fixed device
 * capabilities: whether the config string marks a supported device, whether native DSD output is
 * on, the highest PCM sample rate, and the highest DSD codec level. Each property read goes
 * through reflection and falls back to a default on any failure. The static fields depend on each
 * other and are set in textual order. Route eligibility is the only value checked fresh on each
 * call, by asking whether Bluetooth A2DP is active.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.hifi.EndianAudioTrackFactory;

public final class FiioDeviceCapabilities {
    public static final String PROP_CONFIG = "persist.sys.fiio.config";
    public static final String PROP_DSD_NATIVE_ENABLED = "persist.sys.fiio.dpa.dsd.native";
    public static final String PROP_PCM_SAMPLE_RATE = "persist.sys.fiio.config.pcm.sample";
    public static final String PROP_DSD_NATIVE_RATE = "persist.sys.fiio.config.dsd.native";
    public static final String CONFIG_FIIO_DPA = "FiiODPA";

    public static final int ENCODING_PCM_32BIT = 22;
    public static final int ENCODING_DSD_PRE_ANDROID_S = 21;
    public static final int ENCODING_DSD_ANDROID_S = 254;

    private static final int DEFAULT_MAX_SAMPLE_RATE = 768_000;
    /**
     * Field initializers run in textual order, so this must stay above SUPPORTED, which would
     * otherwise see null and become false.
     */
    private static final String CONFIG = readSystemProperty(PROP_CONFIG, "");
    private static final boolean SUPPORTED = isSupportedConfig(CONFIG);
    private static final boolean DSD_NATIVE_ENABLED =
            SUPPORTED && readSystemPropertyBoolean(PROP_DSD_NATIVE_ENABLED, false);
    /**
     * A missing, zero or negative property value falls back to 768000.
     */
    private static final int MAX_SAMPLE_RATE = normalizePositive(
            readSystemPropertyInt(PROP_PCM_SAMPLE_RATE, DEFAULT_MAX_SAMPLE_RATE),
            DEFAULT_MAX_SAMPLE_RATE);
    /**
     * The rate property is read only when native DSD is enabled, so an unsupported device always
     * has level 0.
     */
    private static final int MAX_DSD_CODEC_LEVEL = DSD_NATIVE_ENABLED
            ? dsdNativeRateToCodecLevel(readSystemPropertyInt(PROP_DSD_NATIVE_RATE, 0)) : 0;
    /**
     * Chooses the DSD encoding constant by API level, with 31 as the cutoff.
     */
    private static final int DSD_ENCODING = Build.VERSION.SDK_INT >= 31
            ? ENCODING_DSD_ANDROID_S : ENCODING_DSD_PRE_ANDROID_S;

    private FiioDeviceCapabilities() {
    }

    public static String getConfig() {
        return CONFIG;
    }

    public static boolean isSupportedDevice() {
        return SUPPORTED;
    }

    /**
     * A missing context or AudioManager counts as eligible; only active A2DP output makes the
     * route ineligible.
     */
    public static boolean isRouteEligible() {
        Context context = KGCommonApplication.getContext();
        AudioManager audioManager = context == null
                ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null || !audioManager.isBluetoothA2dpOn();
    }

    public static boolean isDsdNativeEnabled() {
        // An enabled flag with an absent or invalid rate property gives level 0, so the device
        // reports native DSD as off.
        return DSD_NATIVE_ENABLED && MAX_DSD_CODEC_LEVEL > 0;
    }

    public static int getMaxSampleRate() {
        return MAX_SAMPLE_RATE;
    }

    public static int getMaxDsdCodecLevel() {
        return MAX_DSD_CODEC_LEVEL;
    }

    public static int getPcmEncoding() {
        return ENCODING_PCM_32BIT;
    }

    public static int getDsdEncoding() {
        return DSD_ENCODING;
    }

    static void reorderNativeDsdBytes(byte[] data, int length) {
        EndianAudioTrackFactory.reorderBytes(data, length);
    }

    static boolean isSupportedConfig(String config) {
        return CONFIG_FIIO_DPA.equals(config);
    }

    /**
     * Counts how many halvings reduce rate/64 to 1, starting at level 1: 64 gives 1, 128 gives 2,
     * and 1024 gives 5. 2048 would reach level 6 and is rejected, and 192 stops at multiple 3, so
     * it is also rejected.
     */
    static int dsdNativeRateToCodecLevel(int rate) {
        if (rate <= 0 || rate % 64 != 0) {
            return 0;
        }
        int multiple = rate / 64;
        int level = 1;
        while (multiple > 1 && (multiple & 1) == 0) {
            multiple >>= 1;
            level++;
        }
        return multiple == 1 && level <= 5 ? level : 0;
    }

    static int normalizePositive(int value, int fallback) {
        return value <= 0 ? fallback : value;
    }

    /**
     * Any reflection failure, such as the class or method not being found, returns the default
     * instead of throwing.
     */
    private static String readSystemProperty(String key, String defaultValue) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, defaultValue);
            return value instanceof String ? (String) value : defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    private static int readSystemPropertyInt(String key, int defaultValue) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("getInt", String.class, int.class)
                    .invoke(null, key, defaultValue);
            return value instanceof Integer ? (Integer) value : defaultValue;
        } catch (Throwable ignored) {
            return defaultValue;
        }
    }

    /**
     * Only "1" or "true", in any case, counts as true; any other text, such as "yes", reads as
     * false.
     */
    private static boolean readSystemPropertyBoolean(String key, boolean defaultValue) {
        String text = readSystemProperty(key, defaultValue ? "true" : "false");
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }
}
