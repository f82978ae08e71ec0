/*
 * Creates a streaming music AudioTrack with encoding value 33 for iBasso players, stereo for more
 * than one channel and mono otherwise. It then logs the sample rate and channel count.
 */
package com.zaltatro.common.player.hifi;

import android.media.AudioTrack;

import com.zaltatro.common.utils.DebugLog;

public class IBassoAudioTrackFactory {
   public static AudioTrack createIBassoAudioTrack(int sampleRate, int channels, int bufferSize) {
      byte channelConfig;
      if (channels > 1) {
         channelConfig = 12;
      } else {
         channelConfig = 4;
      }

      AudioTrack track = new AudioTrack(3, sampleRate, channelConfig, 33, bufferSize, 1);
      DebugLog.log("IBassoDeviceUtils", "使用艾巴索播放Native编码接口：sampleRate=" + sampleRate + " channel=" + channels);
      return track;
   }
}
