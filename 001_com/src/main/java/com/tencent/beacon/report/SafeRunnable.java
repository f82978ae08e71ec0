/*
 * Wraps a task so that any Throwable it throws is caught here and never reaches the thread running
 * it. Each failure is logged, and early failures are also reported through ReportManager.
 */
package com.tencent.beacon.report;

import com.tencent.beacon.base.util.ErrorLogger;
import com.tencent.beacon.base.util.Logger2;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
class SafeRunnable implements Runnable {
   final HandlerScheduler scheduler;
   final Runnable task;

   static {
      SdkInitializer.init();
   }

   SafeRunnable(HandlerScheduler scheduler, Runnable task) {
      this.scheduler = scheduler;
      this.task = task;
   }

   @Override
   public void run() {
      try {
         this.task.run();
      } catch (Throwable t) {
         // report at most the first 99 task failures
         if(HandlerScheduler.taskErrorCount.addAndGet(1) < 100) {
            ReportManager.getInstance().reportError("599", "[task] run occur error!", t);
         }

         ErrorLogger.log(t.getMessage());
         Logger2.error(t);
      }
   }
}
