/*
 * Network callback for report requests. A response is logged with its string form under the
 * "AttaReport" tag, and failures are ignored. It keeps the reporter it was created for.
 */
package com.tencent.beacon.report;

import com.tencent.beacon.base.net.BResponse;
import com.tencent.beacon.base.net.NetException;
import com.tencent.beacon.base.net.NetFailure;
import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.util.Logger2;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
class ReportCallback implements Callback {
   final ReporterBase reporter;

   static {
      SdkInitializer.init();
   }

   ReportCallback(ReporterBase reporter) {
      this.reporter = reporter;
   }

   /**
    * A null response is skipped rather than logged.
    */
   public void handleResponse(BResponse response) {
      if(response != null) {
         Logger2.log("AttaReport", "oversea net ret: " + response.toString(), new Object[0]);
      }

   }

   @Override
   public void onFailure(NetFailure failure) {
   }

   @Override
   public void onResponse(Object response) throws NetException {
      this.handleResponse((BResponse)response);
   }
}
