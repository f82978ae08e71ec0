/*
 * Lazily created singleton reporter that overrides ReporterBase's app id and token. The volatile
 * field and the double-checked lock give one instance even under concurrent first calls.
 */
package com.tencent.beacon.report;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
public class ReportManager extends ReporterBase {
   private static volatile ReportManager instance;

   static {
      SdkInitializer.init();
   }

   private ReportManager() {
   }

   public static ReportManager getInstance() {
      if(instance == null) {
         synchronized(ReportManager.class) {
            if(instance == null) {
               instance = new ReportManager();
            }
         }
      }

      return instance;
   }

   @Override
   String getAppId() {
      return "YOUR_APP_ID";
   }

   @Override
   String getToken() {
      return "YOUR_TOKEN";
   }
}
