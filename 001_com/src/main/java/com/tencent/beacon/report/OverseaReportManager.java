/*
 * A second singleton reporter, built the same way as ReportManager but returning its own app id
 * and token strings to ReporterBase.
 */
package com.tencent.beacon.report;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
public class OverseaReportManager extends ReporterBase {
   private static volatile OverseaReportManager instance;

   static {
      SdkInitializer.init();
   }

   private OverseaReportManager() {
   }

   /**
    * Double-checked locking on the volatile field creates exactly one instance, even when threads
    * make their first calls at the same time.
    */
   public static OverseaReportManager getInstance() {
      if(instance == null) {
         synchronized(OverseaReportManager.class) {
            if(instance == null) {
               instance = new OverseaReportManager();
            }
         }
      }

      return instance;
   }

   @Override
   String getAppId() {
      return "YOUR_OVERSEA_APP_ID";
   }

   @Override
   String getToken() {
      return "YOUR_OVERSEA_TOKEN";
   }
}
