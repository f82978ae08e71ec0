/*
 * Answers device-capability questions from the decoder device level that DecoderTypeDetector
 * reports, and one of them also uses the screen size from DisplayUtils. Each answer is computed on
 * its first call and kept in a static int cache, where -1 means not yet computed, 0 means false
 * and 1 means true, so later calls never query the detector again. The screen size is likewise
 * fetched once and reused.
 */
package com.zaltatro.common.player.decoder;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.core.decoder.DecoderTypeDetector;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayerDeviceChecker {
   private static int type3Cache = -1;
   private static int type2345Cache = -1;
   private static int largeScreenCache = -1;
   private static int[] screenSize = null;
   private static final String[] vitamioPackages = new String[]{"io.vov.vitamio", "io.vov.vitamio.v6vfp"};

   public static boolean isType3() {
      int cached = type3Cache;
      boolean result = false;
      if (cached == -1) {
         int level = DecoderTypeDetector.getDeviceLevel();
         if (level == 3) {
            cached = 1;
         } else {
            cached = 0;
         }

         type3Cache = cached;
      }

      if (type3Cache == 1) {
         result = true;
      }

      return result;
   }

   public static boolean isType2345() {
      int cached = type2345Cache;
      boolean result = false;
      if (cached == -1) {
         int level = DecoderTypeDetector.getDeviceLevel();
         // Levels 2, 3, 4 and 5 cache 1; any other level, such as 1 or 6, caches 0.
         if (level != 3 && level != 2 && level != 4 && level != 5) {
            cached = 0;
         } else {
            cached = 1;
         }

         type2345Cache = cached;
      }

      if (type2345Cache == 1) {
         result = true;
      }

      return result;
   }

   public static boolean isLargeHighResScreen() {
      if (screenSize == null) {
         screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
      }

      int cached = largeScreenCache;
      boolean result = false;
      if (cached == -1) {
         int level = DecoderTypeDetector.getDeviceLevel();
         int[] size = screenSize;
         // Both dimensions must reach 1080, so 1080x2340 at level 4 gives true, while 720x1600 at
         // level 4 or 1440x3200 at level 2 gives false.
         if (size[0] >= 1080 && size[1] >= 1080 && (level == 3 || level == 4 || level == 5)) {
            cached = 1;
         } else {
            cached = 0;
         }

         largeScreenCache = cached;
      }

      if (largeScreenCache == 1) {
         result = true;
      }

      return result;
   }

   public static boolean isNotLargeHighResScreen() {
      return !isLargeHighResScreen();
   }
}
