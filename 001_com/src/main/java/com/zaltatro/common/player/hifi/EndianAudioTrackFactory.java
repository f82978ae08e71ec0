/*
 * Creates a streaming music AudioTrack whose encoding value is chosen by API level, and reorders
 * sample bytes in place. The byte order depends on a cached flag that is true only when one of the
 * FiiO M15, M15 Pro, M11 or M11 Pro checks matches. createAudioTrack refreshes that flag on every
 * call, while reorderBytes computes it only when it is still null, so reordering works even if no
 * track has been created yet.
 */
package com.zaltatro.common.player.hifi;

import android.media.AudioTrack;
import android.os.Build;

public class EndianAudioTrackFactory {
   private static Boolean specialDevice = null;

   public static AudioTrack createAudioTrack(int sampleRate, int channels, int bufferSize) {
      byte channelConfig;
      if (channels > 1) {
         channelConfig = 12;
      } else {
         channelConfig = 4;
      }

      detectSpecialDevice();
      int encoding;
      // API level 31 and above uses encoding value 254; lower levels use 21.
      if (Build.VERSION.SDK_INT >= 31) {
         encoding = 254;
      } else {
         encoding = 21;
      }

      return new AudioTrack(3, sampleRate, channelConfig, encoding, bufferSize, 1);
   }

   private static void detectSpecialDevice() {
      if (!FiioIbassoDeviceChecker.isFiioM15() && !FiioIbassoDeviceChecker.isFiioM15Pro() && !FiioIbassoDeviceChecker.isFiioM11() && !FiioIbassoDeviceChecker.isFiioM11Pro()) {
         specialDevice = false;
      } else {
         specialDevice = true;
      }
   }

   public static void reorderBytes(byte[] data, int length) {
      if (specialDevice == null) {
         detectSpecialDevice();
      }

      if (specialDevice) {
         swapBytes4(data, length);
      } else {
         swapBytes8(data, length);
      }
   }

   /**
    * Reverses each 4-byte group, so bytes 0,1,2,3 become 3,2,1,0. A trailing partial group is left
    * as is, and an oversized length changes nothing.
    */
   private static void swapBytes4(byte[] data, int length) {
      if (length <= data.length) {
         int count = length / 4;

         for(int i = 0; i < count; ++i) {
            int offset = i * 4;
            byte tmp = data[offset + 0];
            data[offset + 0] = data[offset + 3];
            data[offset + 3] = tmp;
            tmp = data[offset + 1];
            data[offset + 1] = data[offset + 2];
            data[offset + 2] = tmp;
         }

      }
   }

   /**
    * Swaps the bytes within each pair and also exchanges the middle two pairs, so bytes 0..7
    * become 1,0,5,4,3,2,7,6. Leftover bytes and oversized lengths are untouched.
    */
   private static void swapBytes8(byte[] data, int length) {
      if (length <= data.length) {
         int count = length / 8;

         for(int i = 0; i < count; ++i) {
            int offset = i * 8;
            byte b0 = data[offset + 0];
            byte b1 = data[offset + 1];
            byte b4 = data[offset + 4];
            byte b5 = data[offset + 5];
            byte b2 = data[offset + 2];
            byte b3 = data[offset + 3];
            byte b6 = data[offset + 6];
            byte b7 = data[offset + 7];
            data[offset + 0] = b1;
            data[offset + 1] = b0;
            data[offset + 2] = b5;
            data[offset + 3] = b4;
            data[offset + 4] = b3;
            data[offset + 5] = b2;
            data[offset + 6] = b7;
            data[offset + 7] = b6;
         }

      }
   }
}
