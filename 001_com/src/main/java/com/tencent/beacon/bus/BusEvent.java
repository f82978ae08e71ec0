/*
 * Event value passed through the bus: an integer channel that selects the receivers, plus an
 * optional parameter map. Loading the class runs SdkInitializer.init().
 */
package com.tencent.beacon.bus;

import bootstrap.SdkInitializer;

import java.util.Map;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
public final class BusEvent {
   public int channel;
   public Map<String, Object> params;

   static {
      SdkInitializer.init();
   }

   public BusEvent(int channel, Map<String, Object> params) {
      this.channel = channel;
      this.params = params;
   }

   @Override
   public String toString() {
      return "BusEvent{channel=" + this.channel + ", params=" + this.params + '}';
   }

   /**
    * Leaves params null.
    */
   public BusEvent(int channel) {
      this.channel = channel;
   }
}
