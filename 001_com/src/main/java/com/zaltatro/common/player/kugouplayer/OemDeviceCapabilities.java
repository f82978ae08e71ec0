/*
 * Works out which of two vendor device families the app runs on and routes audio capability
 * questions (output route, sample-rate limit, DSD codec level, encodings) to that family's helper
 * class, answering with defaults for any other device. getVendor runs its checks again on every
 * call, so most queries take the vendor code as a parameter and callers can look it up once and
 * pass it along. resolvePcmConfig and resolveDsdConfig turn the vendor plus stream parameters into
 * small immutable holders. DSD values come from OemAudioPolicy, capped at the vendor's maximum
 * codec level.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;

import com.zaltatro.common.utils.cc;

public final class OemDeviceCapabilities {
   public static final int VENDOR_SHANLING = 1;
   public static final int VENDOR_FIIO = 2;
   public static final int VENDOR_UNKNOWN = 0;
   /**
    * Returned as the DSD encoding for VENDOR_SHANLING without asking the device.
    */
   private static final int SHANLING_DSD_ENCODING = 202;

   /**
    * Immutable result of DSD resolution. unsupported() sets supported to false and every number to
    * 0, so callers must check supported before using the other fields.
    */
   static final class DsdConfig {
      static DsdConfig unsupported() {
         return new DsdConfig(false, 0, 0, 0);
      }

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

   /**
    * encoding is an AudioFormat value, and bytesPerSample is the width that value implies: 2 for
    * 16-bit, 4 for float or 32-bit.
    */
   static final class PcmConfig {
      final int encoding;
      final int bytesPerSample;
      final boolean useFloatWrite;

      PcmConfig(int encoding, int bytesPerSample, boolean useFloatWrite) {
         this.encoding = encoding;
         this.bytesPerSample = bytesPerSample;
         this.useFloatWrite = useFloatWrite;
      }
   }

   private OemDeviceCapabilities() {}

   public static int getVendor() {
      // The model-prefix match is checked first, so a device that would pass both checks reports
      // VENDOR_SHANLING.
      if (ShanlingDeviceCapabilities.matchesDevice()) {
         return VENDOR_SHANLING;
      } else {
         return FiioDeviceCapabilities.isSupportedDevice() ? VENDOR_FIIO : VENDOR_UNKNOWN;
      }
   }

   public static boolean isRouteEligible(int vendor) {
      switch (vendor) {
         case VENDOR_SHANLING:
            return ShanlingDeviceCapabilities.isRouteEligible();
         case VENDOR_FIIO:
            return FiioDeviceCapabilities.isRouteEligible();
         default:
            return false;
      }
   }

   public static boolean isHardwareOutputEnabled(Context context, boolean suppressed) {
      // The customization check runs first and short-circuits. It and isRouteEligible each call
      // getVendor again, and both return false for VENDOR_UNKNOWN.
      return isCustomizationEnabled(context) && isRouteEligible(getVendor()) && !suppressed;
   }

   public static boolean isCustomizationEnabled(Context context) {
      switch (getVendor()) {
         case VENDOR_SHANLING:
            return cc.u(context);
         case VENDOR_FIIO:
            return cc.v(context);
         default:
            return false;
      }
   }

   public static boolean isDsdNativeEnabled(int vendor) {
      // Native DSD is always on for this vendor, and only the other known vendor asks its helper.
      if (vendor == VENDOR_SHANLING) {
         return true;
      }
      return vendor == VENDOR_FIIO && FiioDeviceCapabilities.isDsdNativeEnabled();
   }

   public static int getMaxSampleRate(int vendor) {
      switch (vendor) {
         case VENDOR_SHANLING:
            return ShanlingDeviceCapabilities.getMaxSampleRate();
         case VENDOR_FIIO:
            return FiioDeviceCapabilities.getMaxSampleRate();
         default:
            // 0 means no known limit, because the vendor is unknown.
            return 0;
      }
   }

   public static int getMaxDsdCodecLevel(int vendor) {
      switch (vendor) {
         case VENDOR_SHANLING:
            return ShanlingDeviceCapabilities.getMaxDsdCodecLevel();
         case VENDOR_FIIO:
            return FiioDeviceCapabilities.getMaxDsdCodecLevel();
         default:
            return 0;
      }
   }

   public static int getDsdEncoding(int vendor) {
      if (vendor == VENDOR_SHANLING) {
         return SHANLING_DSD_ENCODING;
      }
      return vendor == VENDOR_FIIO ? FiioDeviceCapabilities.getDsdEncoding() : 0;
   }

   // Encodings follow AudioFormat values: 2 = PCM 16-bit, 4 = PCM float, 22 = PCM 32-bit.
   static PcmConfig resolvePcmConfig(int vendor, int encodingBitWidth, boolean floatWriteEnabled) {
      // Float writes take priority over bit width for both known vendors. For example, VENDOR_FIIO
      // with 24-bit width and float off gives (22, 4, false), while VENDOR_SHANLING with the same
      // input falls through to 16-bit (2, 2, false).
      if (vendor != VENDOR_SHANLING && vendor != VENDOR_FIIO) {
         return new PcmConfig(2, 2, false);
      }
      if (floatWriteEnabled) {
         return new PcmConfig(4, 4, true);
      }
      if (encodingBitWidth > 16 && vendor == VENDOR_FIIO) {
         return new PcmConfig(22, 4, false);
      }
      return new PcmConfig(2, 2, false);
   }

   public static long getPcmSampleRateCapabilities(boolean highResSupported, long devices) {
      return OemAudioPolicy.pcmSampleRateCapabilities(highResSupported, devices);
   }

   static DsdConfig resolveDsdConfig(int vendor, int pcmRate, int channelCount) {
      if (vendor != VENDOR_SHANLING && vendor != VENDOR_FIIO) {
         return DsdConfig.unsupported();
      }
      // The vendor's own maximum codec level caps the level OemAudioPolicy may choose, and its
      // result is copied field by field into this class's holder.
      OemAudioPolicy.DsdConfig core = OemAudioPolicy.resolveDsdConfig(pcmRate, channelCount, getMaxDsdCodecLevel(vendor));
      return new DsdConfig(core.supported, core.level, core.bitClock, core.audioTrackSampleRate);
   }

   public static boolean supportsDop(int vendor) {
      return vendor == VENDOR_SHANLING;
   }

   static String vendorName(int vendor) {
      if (vendor == VENDOR_SHANLING) {
         return "Shanling";
      }
      if (vendor == VENDOR_FIIO) {
         return "Fiio";
      }
      return "Unknown";
   }
}
