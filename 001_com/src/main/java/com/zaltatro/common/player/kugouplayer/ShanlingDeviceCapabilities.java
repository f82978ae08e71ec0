/*
 * Recognises one device family by model-name prefix and reads its audio limits from system
 * properties. The model, the match result and the limits are read once, when the class is
 * initialised, and kept in static finals. Route eligibility is checked again on each call, because
 * it depends on whether Bluetooth A2DP output is currently on. DSD resolution clamps the codec
 * level and then passes the work to OemAudioPolicy, copying its result into a local holder.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.lang.reflect.Method;

public final class ShanlingDeviceCapabilities {
   private static final String MODEL = DeviceInfoMonitor.getModel();
   /**
    * Must stay below MODEL, because static initializers run in textual order and MODEL would still
    * be null here, which would make SUPPORTED false.
    */
   private static final boolean SUPPORTED = isSupportedModel(MODEL);
   private static final int DEFAULT_MAX_SAMPLE_RATE = 384000;
   /**
    * A missing, unreadable, zero or negative property value becomes 384000.
    */
   private static final int MAX_SAMPLE_RATE = normalizePositive(
      readSystemProperty("ro.pcmformat.maxsamplerate", DEFAULT_MAX_SAMPLE_RATE), DEFAULT_MAX_SAMPLE_RATE);
   private static final int DEFAULT_DSD_CODEC_LEVEL = 2;
   /**
    * The property value is clamped to 1..5. For example, 7 becomes 5, and 0 or an unreadable value
    * becomes 2.
    */
   private static final int MAX_DSD_CODEC_LEVEL = normalizeCodecLevel(
      readSystemProperty("ro.dsdformat.codec", DEFAULT_DSD_CODEC_LEVEL));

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
   }

   private ShanlingDeviceCapabilities() {}

   public static String getModel() {
      return MODEL;
   }

   public static boolean isSupportedDevice() {
      return matchesDevice() && isRouteEligible();
   }

   public static boolean matchesDevice() {
      return SUPPORTED;
   }

   public static boolean isRouteEligible() {
      AudioManager am = null;
      Context context = KGCommonApplication.getContext();
      // With no application context there is no AudioManager, and the route is treated as
      // eligible.
      if (context != null) {
         am = (AudioManager) context.getSystemService("audio");
      }
      // Returns false only while A2DP output is on.
      if (am != null && am.isBluetoothA2dpOn()) {
         return false;
      }
      return true;
   }

   public static int getMaxSampleRate() {
      return MAX_SAMPLE_RATE;
   }

   public static int getMaxDsdCodecLevel() {
      return MAX_DSD_CODEC_LEVEL;
   }

   static boolean isSupportedModel(String model) {
      // A null model never matches.
      return model != null
         && (model.startsWith("Shanling") || model.startsWith("ONIX") || model.startsWith("YBA"));
   }

   static int normalizePositive(int value, int fallback) {
      if (value <= 0) {
         return fallback;
      }
      return value;
   }

   static int normalizeCodecLevel(int value) {
      if (value <= 0) {
         return DEFAULT_DSD_CODEC_LEVEL;
      }
      return Math.min(value, 5);
   }

   public static long getPcmSampleRateCapabilities(boolean highResSupported, long requestedRates) {
      return OemAudioPolicy.pcmSampleRateCapabilities(highResSupported, requestedRates);
   }

   static DsdConfig resolveDsdConfig(int pcmRate, int channelCount, int maxCodecLevel) {
      int normalizedCodecLevel;
      // The level is clamped again here, so a value passed in directly (for example 9 or -1) still
      // becomes 5 or 2.
      normalizedCodecLevel = normalizeCodecLevel(maxCodecLevel);
      OemAudioPolicy.DsdConfig core = OemAudioPolicy.resolveDsdConfig(pcmRate, channelCount, normalizedCodecLevel);
      return new DsdConfig(core.supported, core.level, core.bitClock, core.audioTrackSampleRate);
   }

   // android.os.SystemProperties is hidden API, so it is reached through reflection.
   private static int readSystemProperty(String key, int fallback) {
      try {
         Class<?> cls = Class.forName("android.os.SystemProperties");
         Method method = cls.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
         Object result = method.invoke(null, new Object[] { key, fallback });
         if (result instanceof Integer) {
            return ((Integer) result).intValue();
         }
         return fallback;
      } catch (Throwable ignored) {
         return fallback;
      }
   }
}
