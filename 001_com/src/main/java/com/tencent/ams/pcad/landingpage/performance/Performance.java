/*
 * Records named timestamps ("mark" entries) and intervals ("measure" entries) as offsets from a
 * fixed origin, and exports them as a JSON array. Every entry lives in one concurrent map keyed by
 * the entry's getKey(). mark and measure add to that map, the clear methods remove from it by type
 * and optional name, and the query methods copy matching entries into new maps. A measure that
 * names marks only records something if those marks were stored first. Writes and removals take
 * mLock, while reads iterate the concurrent map without it.
 */
package com.tencent.ams.pcad.landingpage.performance;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Performance {
   /**
    * Live store shared by every method; getEntries hands out this same map, so callers see later
    * changes. A new entry whose key matches an existing one replaces it.
    */
   private final Map<String, PerformanceEntry> entries = new ConcurrentHashMap<>();
   /**
    * Zero-length array used only as a monitor to serialise writes and removals on the store.
    */
   private final byte[] mLock = new byte[0];
   /**
    * Subtracted from every mark time. Stored start times are only meaningful if this comes from
    * the same elapsedRealtime clock that now() reads.
    */
   public final long timeOrigin;

   public Performance(long timeOrigin) {
      this.timeOrigin = timeOrigin;
   }

   /**
    * Milliseconds since boot, counting deep sleep, so the value keeps rising even if the wall
    * clock is changed.
    */
   public static long now() {
      return SystemClock.elapsedRealtime();
   }

   public void mark(String name) {
      this.mark(name, now());
   }

   /**
    * Stores a zero-duration entry whose startTime is time minus timeOrigin; with origin 1000 and
    * time 1250 it is 250. A null or empty name stores nothing.
    */
   public void mark(String name, long time) {
      if(!TextUtils.isEmpty(name)) {
         PerformanceEntry entry = new PerformanceEntry(name, "mark", time - this.timeOrigin, 0L);
         byte[] lock = this.mLock;
         synchronized(lock) {
            this.entries.put(entry.getKey(), entry);
         }
      }
   }

   /**
    * Records an interval between the newest entries named startMark and endMark. An empty
    * startMark starts at the origin (0) and an empty endMark ends at the current time. A non-empty
    * name with no matching entry makes the call return without recording anything.
    */
   public void measure(String name, String startMark, String endMark) {
      if(!TextUtils.isEmpty(name)) {
         PerformanceEntry startEntry;
         PerformanceEntry endEntry;
         if(!TextUtils.isEmpty(startMark)) {
            Map<String, PerformanceEntry> startEntries = this.getEntriesByName(startMark);
            if(startEntries.size() == 0) {
               return;
            }

            // use the most recent entry with the start name
            PerformanceEntry latest = null;
            Iterator<PerformanceEntry> startIterator = startEntries.values().iterator();

            while(startIterator.hasNext()) {
               PerformanceEntry candidate = startIterator.next();
               if(latest == null) {
                  latest = candidate;
               } else if(latest.startTime < candidate.startTime) {
                  latest = candidate;
               }
            }

            startEntry = latest;
         } else {
            startEntry = null;
         }

         if(TextUtils.isEmpty(endMark)) {
            endEntry = null;
         } else {
            Map<String, PerformanceEntry> endEntries = this.getEntriesByName(endMark);
            if(endEntries.size() == 0) {
               return;
            }

            // use the most recent entry with the end name
            endEntry = null;
            Iterator<PerformanceEntry> endIterator = endEntries.values().iterator();

            while(endIterator.hasNext()) {
               PerformanceEntry candidate = endIterator.next();
               if(endEntry == null) {
                  endEntry = candidate;
               } else if(endEntry.startTime < candidate.startTime) {
                  endEntry = candidate;
               }
            }
         }

         // The default duration runs from the start up to now: with origin 1000, a start entry at
         // 200 and now() at 1700, it is 700 - 200 = 500.
         long duration = now() - this.timeOrigin;
         long startTime;
         if(startEntry != null) {
            startTime = startEntry.startTime;
            duration -= startTime;
         } else {
            startTime = 0L;
         }

         // An end entry replaces the now-based duration: start 200 and end entry 500 give 300. The
         // result is negative when the end mark is older than the start mark.
         if(endEntry != null) {
            duration = endEntry.startTime - startTime;
         }

         PerformanceEntry measureEntry = new PerformanceEntry(name, "measure", startTime, duration);
         byte[] lock = this.mLock;
         synchronized(lock) {
            this.entries.put(measureEntry.getKey(), measureEntry);
         }
      }
   }

   /**
    * Removes marks with the given name, or every mark when the name is null or empty; measures are
    * left alone. Removing during iteration does not throw, because ConcurrentHashMap iterators are
    * weakly consistent.
    */
   public void clearMarks(String name) {
      Map<String, PerformanceEntry> allEntries = this.getEntries();
      byte[] lock = this.mLock;
      synchronized(lock) {
         Iterator<PerformanceEntry> iterator = allEntries.values().iterator();

         while(iterator.hasNext()) {
            PerformanceEntry entry = iterator.next();
            if(TextUtils.equals(entry.entryType, "mark")) {
               if(TextUtils.isEmpty(name) || TextUtils.equals(entry.name, name)) {
                  this.entries.remove(entry.getKey());
               }
            }
         }

      }
   }

   /**
    * Works like clearMarks but only touches measure entries; a null or empty name clears them all.
    */
   public void clearMeasures(String name) {
      Map<String, PerformanceEntry> allEntries = this.getEntries();
      byte[] lock = this.mLock;
      synchronized(lock) {
         Iterator<PerformanceEntry> iterator = allEntries.values().iterator();

         while(iterator.hasNext()) {
            PerformanceEntry entry = iterator.next();
            if(TextUtils.equals(entry.entryType, "measure")) {
               if(TextUtils.isEmpty(name) || TextUtils.equals(entry.name, name)) {
                  this.entries.remove(entry.getKey());
               }
            }
         }

      }
   }

   /**
    * Builds a new array from each entry's own JSON and skips entries whose toJSON returns null.
    * The order follows the map's iteration order, not time.
    */
   public JSONArray toJSON() {
      JSONArray array = new JSONArray();
      Iterator<PerformanceEntry> iterator = this.getEntries().values().iterator();

      while(iterator.hasNext()) {
         JSONObject object = iterator.next().toJSON();
         if(object != null) {
            array.put(object);
         }
      }

      return array;
   }

   public Map<String, PerformanceEntry> getEntries() {
      return this.entries;
   }

   /**
    * Copies entries with a matching name into a new map, so later changes to the store do not show
    * in it. It returns an empty map, not null, when nothing matches.
    */
   public Map<String, PerformanceEntry> getEntriesByName(String name) {
      Map<String, PerformanceEntry> allEntries = this.getEntries();
      Map<String, PerformanceEntry> result = new ConcurrentHashMap<>();
      Iterator<PerformanceEntry> iterator = allEntries.values().iterator();

      while(iterator.hasNext()) {
         PerformanceEntry entry = iterator.next();
         if(TextUtils.equals(entry.name, name)) {
            result.put(entry.getKey(), entry);
         }
      }

      return result;
   }

   /**
    * Same filtering as getEntriesByName but on entryType, such as "mark" or "measure".
    */
   public Map<String, PerformanceEntry> getEntriesByType(String type) {
      Map<String, PerformanceEntry> allEntries = this.getEntries();
      Map<String, PerformanceEntry> result = new ConcurrentHashMap<>();
      Iterator<PerformanceEntry> iterator = allEntries.values().iterator();

      while(iterator.hasNext()) {
         PerformanceEntry entry = iterator.next();
         if(TextUtils.equals(entry.entryType, type)) {
            result.put(entry.getKey(), entry);
         }
      }

      return result;
   }
}
