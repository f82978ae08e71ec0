/*
 * Singleton event bus keyed by integer channel: receivers register per channel, and every posted
 * event is kept as a sticky event and delivered to that channel's current receivers. A receiver
 * that registers later first gets the sticky events stored for its channel, so it does not miss
 * events posted before it registered. post is asynchronous through ThreadScheduler and
 * DispatchTask, while postSticky delivers on the caller's thread. Each channel has its own
 * monitor, which serialises posting, dispatch, registration and sticky removal on that channel.
 */
package com.tencent.beacon.bus;

import androidx.annotation.NonNull;
import android.util.SparseArray;

import com.tencent.beacon.base.util.Logger2;
import com.tencent.beacon.report.ReportManager;
import com.tencent.beacon.report.ThreadScheduler;

import bootstrap.SdkInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
public final class EventBus2 {
   private static volatile EventBus2 instance;
   private final Object lock = new Object();
   /**
    * Set once the first receiver failure has been reported, so later failures are only logged.
    */
   private AtomicBoolean errorFlag = new AtomicBoolean(false);
   private final SparseArray<List<AvatarContract>> receivers = new SparseArray<>();
   private final SparseArray<List<BusEvent>> stickyEvents = new SparseArray<>();
   /**
    * One monitor per channel, created on first use and never removed.
    */
   private final SparseArray<Object> channelLocks = new SparseArray<>();

   static {
      SdkInitializer.init();
   }

   private EventBus2() {
   }

   public static EventBus2 getInstance() {
      if(instance == null) {
         synchronized(EventBus2.class) {
            if(instance == null) {
               instance = new EventBus2();
            }
         }
      }

      return instance;
   }

   /**
    * Calls each receiver of the event's channel in registration order; a receiver that throws does
    * not stop the rest. It runs from postSticky while that channel's lock is already held, which
    * is allowed because Java monitors are reentrant.
    */
   private void dispatchEvent(BusEvent event) {
      this.onBeforeDispatch(event);
      Object channelLock = this.getChannelLock(event.channel);
      synchronized(channelLock) {
         List<AvatarContract> channelReceivers = this.getReceivers(event.channel);
         if(channelReceivers == null) {
            return;
         }

         Iterator<AvatarContract> iterator = channelReceivers.iterator();

         while(iterator.hasNext()) {
            AvatarContract receiver = iterator.next();

            try {
               receiver.onEvent(event);
            } catch (Throwable t) {
               Logger2.error(t);
               // report only the first dispatch failure
               if(this.errorFlag.compareAndSet(false, true)) {
                  ReportManager.getInstance().reportError("512", "dispatchEvent error", t);
               }
            }
         }
      }
   }

   /**
    * Stores a copy that shares the same params map, then delivers the original, both under the
    * channel lock. A receiver registering at the same moment therefore gets the event exactly
    * once, by replay or by dispatch.
    */
   public void postSticky(@NonNull BusEvent event) {
      Object channelLock = this.getChannelLock(event.channel);
      synchronized(channelLock) {
         BusEvent copy = new BusEvent(event.channel, event.params);
         List<BusEvent> channelEvents = this.stickyEvents.get(copy.channel);
         if(channelEvents == null) {
            channelEvents = new ArrayList<>();
            this.stickyEvents.put(copy.channel, channelEvents);
         }

         channelEvents.add(copy);
         this.dispatchEvent(event);
      }
   }

   /**
    * Adds a receiver only once per channel. Duplicates, judged by equals, are ignored and get no
    * replay. A newly added receiver then gets every stored sticky event in order, and its
    * exceptions are only logged.
    */
   public void registerReceiver(int channel, AvatarContract receiver) {
      Object channelLock = this.getChannelLock(channel);
      synchronized(channelLock) {
         List<AvatarContract> channelReceivers = this.receivers.get(channel);
         if(channelReceivers == null) {
            channelReceivers = new ArrayList<>();
            this.receivers.put(channel, channelReceivers);
         }

         if(channelReceivers.contains(receiver)) {
            return;
         }

         channelReceivers.add(receiver);
         // replay sticky events to the new receiver
         List<BusEvent> channelEvents = this.stickyEvents.get(channel);
         if(channelEvents != null) {
            Iterator<BusEvent> iterator = channelEvents.iterator();

            while(iterator.hasNext()) {
               BusEvent event = iterator.next();

               try {
                  receiver.onEvent(event);
               } catch (Throwable t) {
                  Logger2.error(t);
               }
            }

            // For channels 6 and 12 the stored events are dropped after this replay, so receivers
            // that register later do not get them again.
            if(channel == 6 || channel == 12) {
               this.removeSticky(channel);
            }
         }
      }
   }

   /**
    * The global lock only guards lookup and creation of a channel's monitor; callers then
    * synchronise on the returned object.
    */
   private Object getChannelLock(int channel) {
      Object globalLock = this.lock;
      synchronized(globalLock) {
         Object channelLock = this.channelLocks.get(channel);
         if(channelLock == null) {
            channelLock = new Object();
            this.channelLocks.put(channel, channelLock);
         }

         return channelLock;
      }
   }

   /**
    * Treats an empty list like a missing one, so dispatch returns early.
    */
   private List<AvatarContract> getReceivers(int channel) {
      List<AvatarContract> channelReceivers = this.receivers.get(channel);
      return channelReceivers != null && !channelReceivers.isEmpty()?channelReceivers:null;
   }

   /**
    * Returns before any receiver runs; the scheduler's thread later stores the event as sticky and
    * dispatches it.
    */
   public void post(@NonNull BusEvent event) {
      ThreadScheduler.getInstance().post(new DispatchTask(this, event));
   }

   public void removeSticky(int channel) {
      Object channelLock = this.getChannelLock(channel);
      synchronized(channelLock) {
         this.stickyEvents.remove(channel);
      }
   }

   // hook run before each dispatch; does nothing
   private void onBeforeDispatch(BusEvent event) {
   }
}
