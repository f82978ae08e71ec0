/*
 * Keeps one process-wide loader that holds a bitmap LRU cache, a fixed pool of three worker
 * threads, a pause flag and a map from each cache key to the ImageView waiting for it. Results
 * reach views through ImageHandler. A message carries a key, and the handler looks up the waiting
 * view and the cached bitmap. It sets the bitmap only if the view's tag still equals the key, so a
 * view rebound to another key keeps its image, and then it drops the map entry either way.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalImageLoader {

	protected Context context;
	private LruCache<String, Bitmap> cache;

	private ConcurrentHashMap<String, ImageView> imagViews = new ConcurrentHashMap<String, ImageView>(0);

	private static volatile LocalImageLoader instance = null;

	private ThreadPoolExecutor executor;

	private ImageHandler handler;

	/**
	 * 非耗时操作
	 */
	private LocalImageLoader(Context ctx) {
		context = ctx;
		handler = new ImageHandler(this);
		// Three core and three maximum threads with an unbounded queue, so extra tasks wait in the
		// queue instead of starting more threads.
		executor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The budget is in kilobytes: a 256 MB heap limit gives 262144 KB, so 32768 KB of bitmaps.
		int cacheSize = maxMemory / 8;
		if (DebugLog.isDebug) {
			DebugLog.logInfo("devuser", "" + cacheSize);
		}
		cache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap value) {
				// Sizes are reported in KB to match the budget unit; a 1000x1000 ARGB_8888 bitmap
				// of 4,000,000 bytes counts as 3906.
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * Synchronized so only one instance is built; the context from the first call is kept and any
	 * later context is ignored.
	 */
	public static synchronized LocalImageLoader getInstance(Context ctx) {
		if (instance == null) {
			instance = new LocalImageLoader(ctx);
		}

		return instance;
	}

	private boolean paused = false;

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	private static class ImageHandler extends Handler {
		private final WeakReference<LocalImageLoader> ownerRef;

		public ImageHandler(LocalImageLoader ownerReference) {
			ownerRef = new WeakReference<LocalImageLoader>(ownerReference);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalImageLoader owner = ownerRef.get();
			if (owner == null) {
				return;
			}
			String key = (String) msg.obj;
			ImageView imageView = owner.imagViews.get(key);
			if (imageView != null && key.equals(imageView.getTag())) {
				imageView.setImageBitmap((owner.cache.get(key)));
			}
			owner.imagViews.remove(key);
		}
	}
}
