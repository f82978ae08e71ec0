/*
 * Identifies FiiO and iBasso portable players from build properties so playback code can pick
 * device-specific audio paths. The X5, X7 and iBasso DX checks read the model, device and
 * manufacturer through DisplayUtils, compare them case-insensitively, and cache the result in a
 * nullable Boolean where null means not yet checked. The M11/M15 family and the sdm660_64 models
 * are matched through DisplayUtils.matchDevice on every call without caching. A system property,
 * read once by reflection, can force the sdm660 answer to true.
 */
package com.zaltatro.common.player.hifi;

import com.zaltatro.common.utils.DisplayUtils;

public class FiioIbassoDeviceChecker {
   private static Boolean m15Cache = null;
   private static Boolean m15ProCache = null;
   private static Boolean m11ProCache = null;
   private static Boolean x5Cache = null;
   private static Boolean x7Cache = null;
   private static Boolean ibassoDxCache = null;
   private static Boolean m11Cache = null;
   private static Boolean m17Cache = null;
   private static Boolean dsdNativeCache = null;

   public static boolean isSpecialAudioDevice() {
      // The checks short-circuit in the order X5/X7, sdm660 group, iBasso, so a later check runs
      // only when the earlier ones are false.
      return isFiioX5OrX7() || isFiioSdm660Device() || isIbassoDevice();
   }

   static boolean isFiioM15() {
      return DisplayUtils.matchDevice("FiiO M15", "M15", null);
   }

   static boolean isFiioM15Pro() {
      return DisplayUtils.matchDevice("FiiO M15 Pro", "M15 Pro", null);
   }

   static boolean isFiioM11() {
      return DisplayUtils.matchDevice("FiiO M11", "M11", null);
   }

   static boolean isFiioM11Pro() {
      return DisplayUtils.matchDevice("FiiO M11 Pro", "M11 Pro", null);
   }

   private static boolean isFiioX5() {
      if (x5Cache == null) {
         String model = DisplayUtils.getModel();
         String device = DisplayUtils.getDevice();
         String manufacturer = DisplayUtils.getManufacturer();
         // A missing build value caches false instead of leaving the cache null, so the properties
         // are not read again.
         if (model == null || device == null || manufacturer == null) {
            x5Cache = false;
         } else if ("x5".equals(model.toLowerCase()) && "x5".equals(device.toLowerCase()) && "fiio".equals(manufacturer.toLowerCase())) {
            x5Cache = true;
         } else {
            x5Cache = false;
         }
      }

      Boolean cached = x5Cache;
      return cached != null ? cached : false;
   }

   private static boolean isFiioX7() {
      if (x7Cache == null) {
         String model = DisplayUtils.getModel();
         String device = DisplayUtils.getDevice();
         String manufacturer = DisplayUtils.getManufacturer();
         if (model == null || device == null || manufacturer == null) {
            x7Cache = false;
         } else if ("x7".equals(model.toLowerCase()) && "x7".equals(device.toLowerCase()) && "fiio".equals(manufacturer.toLowerCase())) {
            x7Cache = true;
         } else {
            x7Cache = false;
         }
      }

      Boolean cached = x7Cache;
      return cached != null ? cached : false;
   }

   private static boolean isDsdNativeEnabled() {
      Boolean cached = dsdNativeCache;
      if (cached != null) {
         return cached;
      }

      String value = null;
      try {
         Class systemProperties = Class.forName("android.os.SystemProperties");
         // Calls the static SystemProperties.get(String), passing the class as the receiver, which
         // a static invoke ignores. A reflection failure leaves value null, and the resulting
         // false is cached, so the property is read at most once per process.
         value = (String) systemProperties.getDeclaredMethod("get", String.class).invoke(systemProperties, "persist.sys.fiio.dpa.dsd.native");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only the exact string "true" counts; "TRUE" or "1" cache false.
      if (value != null && "true".equals("" + value)) {
         dsdNativeCache = true;
      } else {
         dsdNativeCache = false;
      }

      return dsdNativeCache;
   }

   public static boolean isFiioSdm660Device() {
      // Returns true when the native DSD property is set, when any of the M11, M11 Pro, M15 or M15
      // Pro checks matches, or when the M17, M11 Plus, M11 Plus LTD, M11S, M15S, R7 or R9 name
      // matches with "sdm660_64". Otherwise it returns false.
      if (isDsdNativeEnabled()) {
         return true;
      } else if (!isFiioM11() && !isFiioM11Pro() && !isFiioM15() && !isFiioM15Pro()) {
         if (!DisplayUtils.matchDevice("FiiO M17", "sdm660_64", null)) {
            boolean matched;
            label88: {
               // The labeled block only folds five of the names into one flag; R9 is tested
               // separately below.
               if (!DisplayUtils.matchDevice("FiiO M11 Plus", "sdm660_64", null) && !DisplayUtils.matchDevice("FiiO M11 Plus LTD", "sdm660_64", null) && !DisplayUtils.matchDevice("FiiO M11S", "sdm660_64", null) && !DisplayUtils.matchDevice("FiiO M15S", "sdm660_64", null) && !DisplayUtils.matchDevice("FiiO R7", "sdm660_64", null)) {
                  matched = false;
                  break label88;
               }

               matched = true;
            }

            if (!matched && !DisplayUtils.matchDevice("FiiO R9", "sdm660_64", null)) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   public static boolean isFiioX5OrX7() {
      return isFiioX5() || isFiioX7();
   }

   public static boolean isIbassoDevice() {
      return isIbassoDxDevice();
   }

   private static boolean isIbassoDxDevice() {
      if (ibassoDxCache == null) {
         String model = DisplayUtils.getModel();
         String device = DisplayUtils.getDevice();
         String manufacturer = DisplayUtils.getManufacturer();
         if (model == null || device == null || manufacturer == null) {
            ibassoDxCache = false;
         } else if (model.toLowerCase().startsWith("dx") && device.toLowerCase().startsWith("dx") && "ibasso".equals(manufacturer.toLowerCase())) {
            ibassoDxCache = true;
         } else {
            ibassoDxCache = false;
         }
      }

      Boolean cached = ibassoDxCache;
      return cached != null ? cached : false;
   }
}
