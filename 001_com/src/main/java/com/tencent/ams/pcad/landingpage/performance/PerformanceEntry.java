package com.tencent.ams.pcad.landingpage.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mark or measure of a Performance. startTime is an offset in ms from the Performance's
 * timeOrigin; a mark has a duration of 0.
 */
public class PerformanceEntry {
   public final String name;
   public final String entryType;
   public final long startTime;
   public final long duration;

   public PerformanceEntry(String name, String entryType, long startTime, long duration) {
      this.name = name;
      this.entryType = entryType;
      this.startTime = startTime;
      this.duration = duration;
   }

   /**
    * Entries of one name may stand several times, so the key also holds the type and the start.
    */
   public String getKey() {
      return this.entryType + "_" + this.name + "_" + this.startTime;
   }

   /**
    * Returns null when the object cannot be built.
    */
   public JSONObject toJSON() {
      try {
         JSONObject object = new JSONObject();
         object.put("name", this.name);
         object.put("entryType", this.entryType);
         object.put("startTime", this.startTime);
         object.put("duration", this.duration);
         return object;
      } catch (JSONException e) {
         return null;
      }
   }
}
