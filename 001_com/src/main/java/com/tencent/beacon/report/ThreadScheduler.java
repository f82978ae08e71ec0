/*
 * Abstract scheduler with two separate ways to get an instance. One is a shared instance created
 * lazily by getInstance, or earlier by init with a caller's executor. The other is a default
 * instance built by a holder class on first use. Both are HandlerScheduler objects, but they are
 * different objects.
 */
package com.tencent.beacon.report;

import android.os.Handler;
import androidx.annotation.NonNull;

import bootstrap.SdkInitializer;

import java.util.concurrent.ScheduledExecutorService;

import sdk.SdkMark;

@SdkMark(
   code = 533
)
public abstract class ThreadScheduler {
   protected static volatile ThreadScheduler instance;
   /**
    * Starts true and is only read here; setEnabled is left to subclasses.
    */
   private boolean enabled = true;

   static {
      SdkInitializer.init();
   }

   public static synchronized ThreadScheduler getInstance() {
      if(instance == null) {
         instance = new HandlerScheduler();
      }

      return instance;
   }

   public static ThreadScheduler getDefaultInstance() {
      return ThreadScheduler.InstanceHolder.INSTANCE;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public abstract Handler getHandler(int channel);

   public abstract void post(@NonNull Runnable task);

   public abstract void postDelayed(long delay, @NonNull Runnable task);

   public abstract void quit();

   public abstract void quitChannel(int channel);

   public abstract void scheduleRepeating(int channel, long initialDelay, long period, @NonNull Runnable task);

   public abstract void setChannelEnabled(int channel, boolean enabled);

   public abstract void setEnabled(boolean enabled);

   /**
    * Only takes effect if called before the first getInstance; after that the existing instance is
    * kept and the executor is ignored.
    */
   public static synchronized void init(@NonNull ScheduledExecutorService executor) {
      if(instance == null) {
         instance = new HandlerScheduler(executor);
      }
   }

   @SdkMark(
      code = 533
   )
   private static class InstanceHolder {
      /**
       * Created when getDefaultInstance first loads the holder class; the JVM's class
       * initialisation makes this thread-safe without locking.
       */
      static final ThreadScheduler INSTANCE;

      static {
         SdkInitializer.init();
         INSTANCE = new HandlerScheduler();
      }
   }
}
