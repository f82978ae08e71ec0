/*
 * Runnable that EventBus2.post hands to the thread scheduler, so the event is stored as sticky and
 * dispatched later on that scheduler's thread.
 */
package com.tencent.beacon.bus;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
class DispatchTask implements Runnable {
   final EventBus2 bus;
   final BusEvent event;

   static {
      SdkInitializer.init();
   }

   DispatchTask(EventBus2 bus, BusEvent event) {
      this.bus = bus;
      this.event = event;
   }

   @Override
   public void run() {
      this.bus.postSticky(this.event);
   }
}
