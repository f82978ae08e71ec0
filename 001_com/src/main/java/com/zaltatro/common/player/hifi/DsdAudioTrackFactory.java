/*
 * Builds a streaming STREAM_MUSIC AudioTrack for DSD playback, with a stereo mask (12) for more
 * than one channel and mono (4) otherwise, and an encoding value chosen by the sample rate. It
 * also reorders DSD bytes in place in 8-byte blocks.
 */
package com.zaltatro.common.player.hifi;

import android.media.AudioTrack;

public class DsdAudioTrackFactory {
   public static AudioTrack createDsdAudioTrack(int sampleRate, int channels, int bufferSize) {
      byte channelConfig;
      if (channels > 1) {
         channelConfig = 12;
      } else {
         channelConfig = 4;
      }

      int encoding;
      // A rate of 176400 selects encoding 8, 352800 selects 9, and 88200 or any other rate falls
      // back to 7.
      if (sampleRate != 88200) {
         if (sampleRate != 176400) {
            if (sampleRate != 352800) {
               encoding = 7;
            } else {
               encoding = 9;
            }
         } else {
            encoding = 8;
         }
      } else {
         encoding = 7;
      }

      return new AudioTrack(3, sampleRate, channelConfig, encoding, bufferSize, 1);
   }

   /**
    * Interleaves the two halves of each 8-byte block, so bytes 0..7 become 4,0,5,1,6,2,7,3. Bytes
    * after the last full block stay unchanged, and nothing happens if length exceeds the array.
    */
   public static void swapDsdBytes8(byte[] data, int length) {
      if (length <= data.length) {
         int count = length / 8;

         for(int i = 0; i < count; ++i) {
            int offset = i * 8;
            byte b0 = data[offset + 0];
            byte b4 = data[offset + 4];
            byte b1 = data[offset + 1];
            byte b5 = data[offset + 5];
            byte b2 = data[offset + 2];
            byte b6 = data[offset + 6];
            byte b3 = data[offset + 3];
            byte b7 = data[offset + 7];
            data[offset + 0] = b4;
            data[offset + 1] = b0;
            data[offset + 2] = b5;
            data[offset + 3] = b1;
            data[offset + 4] = b6;
            data[offset + 5] = b2;
            data[offset + 6] = b7;
            data[offset + 7] = b3;
         }

      }
   }
}
