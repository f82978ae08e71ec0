/*
 * Decodes image files off the calling thread and hands each result to one shared callback. load()
 * queues a LoadTask on a fixed pool. The task first checks a map of weakly held bitmaps keyed by
 * file path. It decodes the file only on a miss, a collected entry or a recycled bitmap, sizing
 * the decode to the target view when that view still exists. The callback runs on the pool thread,
 * so receivers must move UI work themselves.
 */
package com.zaltatro.android.skin.download;

import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.common.utils.BitmapUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    private final int poolSize = 3;
    private ExecutorService executor = null;
    /**
     * Weak values let the garbage collector drop bitmaps that nothing else holds. The map is
     * guarded by synchronizing on it, since several pool threads read and write it.
     */
    private HashMap<String, WeakReference<Bitmap>> memoryCache = new HashMap<>();

    private LoadCallback callback;


    public interface LoadCallback {
        public void onBitmapLoaded(View view, View otherView, Bitmap bitmap, String key);
    }

    class LoadTask extends Thread {
        /**
         * Both views are held weakly so a queued task does not keep them alive, and either may be
         * null by the time the callback fires.
         */
        private WeakReference<View> viewRef;
        private WeakReference<View> otherViewRef;
        private String key;
        private boolean useCache = true;

        public LoadTask(View view, View otherView, String key, boolean useCache) {
            this.key = key;
            viewRef = new WeakReference<>(view);
            this.useCache = useCache;
            otherViewRef = new WeakReference<>(otherView);
        }

        @Override
        public void run() {
            WeakReference<Bitmap> cached;
            synchronized (memoryCache) {
                cached = memoryCache.get(key);
            }
            if (useCache && cached != null) {
                Bitmap cachedBitmap = cached.get();
                if (cachedBitmap != null && !cachedBitmap.isRecycled() && callback != null) {
                    callback.onBitmapLoaded(viewRef.get(), otherViewRef.get(), cachedBitmap, key);
                    return;
                }
            }
            try {
                Bitmap bitmap = null;
                View view = viewRef.get();
                if (view != null) {
                    // The decode is sized to the view's current width and height, which are both 0
                    // for a view not laid out yet.
                    bitmap = BitmapUtils2.decodeFile(this.key, view.getWidth(), view.getHeight());
                } else {
                    bitmap = BitmapUtils2.decodeFile(this.key);
                }
                WeakReference<Bitmap> reference = new WeakReference<>(bitmap);
                if (bitmap != null) {
                    synchronized (memoryCache) {
                        memoryCache.put(key, reference);
                    }
                }
                callback.onBitmapLoaded(viewRef.get(), otherViewRef.get(), bitmap, key);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    public BitmapLoader(int poolSize) {
        // A poolSize below 1 falls back to 3 threads, e.g. 0 gives 3 and 5 gives 5.
        this.executor = Executors.newFixedThreadPool(poolSize < 1 ? this.poolSize : poolSize);
    }

    public void shutdown() {
        if (executor != null)
            executor.shutdownNow();
    }

    public void load(View view, View otherView, String key, boolean useCache) {
        executor.execute(new LoadTask(view, otherView, key, useCache));
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }
}
