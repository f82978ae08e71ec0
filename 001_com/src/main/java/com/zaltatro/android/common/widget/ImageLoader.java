/*
 * Loads bitmaps off the UI thread and returns them through callbacks. Each load method first
 * checks an in-memory map of weak references keyed by file path and returns a hit at once; on a
 * miss it returns null and queues a LoadTask on a small thread pool. The task may first resolve an
 * avatar URL from a key, registers the callback under the URL, then decodes the local file or
 * downloads and saves the image, caches it and posts it to handler. handler runs the callback on
 * the thread that created the loader and removes the URL from callbacks, the map that stops
 * duplicate work for a URL in flight.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.BoundedMap;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.loader.remote.AvatarRequester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ImageLoader {
	/**
	 * tag is not read by this class.
	 */
	public static abstract class BitmapCallback {
		public abstract void onBitmapLoaded(Bitmap result, String imageUrl);
		public Object tag;
	}
	
	/**
	 * Values are weak references, so an entry can remain after its bitmap is collected;
	 * getCachedBitmap then returns null and the image is loaded again.
	 */
	private BoundedMap<String, WeakReference<Bitmap>> bitmapCache;
	/**
	 * Written by pool threads and read and cleared on the handler thread. ConcurrentHashMap
	 * rejects null keys and values, so a task needs a non-null URL and callback.
	 */
	private ConcurrentHashMap<String, BitmapCallback> callbacks = new ConcurrentHashMap<String, BitmapCallback>(0);
	protected Context context;
	private ThreadPoolExecutor executor;
	
	public ImageLoader(Context ctx){
		this.context = ctx;
		// 2 core threads, up to 5, idle extras stop after 3 s, and a queue of 3. Extra threads
		// start only once the queue is full; with 5 running and 3 queued, a ninth submission drops
		// the oldest queued task, whose callback never fires.
		executor = new ThreadPoolExecutor(2, 5, 3,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		this.bitmapCache = new BoundedMap<String, WeakReference<Bitmap>>(15);
	}
	
	public ImageLoader(Context ctx, int cacheCapacity){
		// Builds the default 15-entry map and the pool; the map is then replaced with one of the
		// requested capacity.
		this(ctx);
		this.bitmapCache = new BoundedMap<String, WeakReference<Bitmap>>(cacheCapacity);
	}
	
	/**
	 * 根据url来加载图片
	 * @return NULL if is empty on cache, or instance if is cached
	 */
	public Bitmap loadBitmap(String url, String filePath, BitmapCallback callback){
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath))
			return null;
		Bitmap result = this.getCachedBitmap(filePath);
		if(result != null)
			return result;
		
		// Skips submitting while an earlier task for this URL still has its callback registered.
		if (!callbacks.containsKey(url)) {
			submitTask(url, filePath, callback, null, false);
		}
		return null;
	}
	
	/**
	 * 根据图片key来加载图片
	 */
	public Bitmap loadBitmapByKey(String key, String filePath, BitmapCallback callback,boolean refresh){
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(filePath))
			return null;
		Bitmap result = this.getCachedBitmap(filePath);
		if(result != null)
			return result;
		
		// No duplicate check here: the key must first be resolved to a URL, and run() checks
		// callbacks after that.
		submitTask(null, filePath, callback, key,refresh);
		return null;
	}

	public Bitmap loadBitmapBySize(String key, int imgSize, String filePath, BitmapCallback callback, boolean override){
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(filePath) || imgSize <= 0)
			return null;
		Bitmap result = this.getCachedBitmap(filePath);
		if(result != null)
			return result;

		submitSizedTask(null, filePath, callback, key, imgSize, override, true);
		return null;
	}
	
	protected Bitmap getCachedBitmap(String path){
		if(bitmapCache == null)
			return null;
		WeakReference<Bitmap> bmpRef = bitmapCache.get(path);
		return (bmpRef != null ? bmpRef.get() : null);
	}

	protected BoundedMap<String, String> pathCache;
	/**
	 * submit a task to executor
	 */
	private synchronized void submitTask(String url, String filePath, BitmapCallback callback, String key, boolean refresh){
		// An OutOfMemoryError while creating or queuing the task is swallowed, and the callback is
		// then never called.
		try {
			LoadTask task = new LoadTask(url, filePath, callback, key, refresh);
			executor.execute(task);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private synchronized void submitSizedTask(String url, String filePath, BitmapCallback callback, String key, int imgSize, boolean override, boolean byHash){
		try {
			LoadTask task = new LoadTask(url, filePath, callback, key, imgSize, override, byHash);
			executor.execute(task);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	private class LoadTask implements Serializable, Runnable{
		private boolean refresh;

		public LoadTask(String url, String filePath, BitmapCallback callback, String key, boolean refresh){
			this.url = url;
			this.filePath = filePath;
			this.callback = callback;
			this.key = key;
			this.refresh = refresh;
		}

		private boolean useSize;
		private int size;
		public LoadTask(String url, String filePath, BitmapCallback callback, String key, int imgSize, boolean override, boolean byHash){
			this.url = url;
			this.filePath = filePath;
			this.callback = callback;
			this.key = key;
			this.size = imgSize;
			this.refresh = override;
			this.useSize = byHash;
		}
		
		private String url, filePath, key;
		private BitmapCallback callback;
		
		@Override
		public void run() {
			// Resolves url from key first; without a key, or in size mode without a positive size,
			// the url given at submission is used as is.
			if(useSize) {
				if (!TextUtils.isEmpty(key) && size > 0) {
					// 通过key查出图片地址
					url = getAvatarPathBySize(key, size, refresh);
					if(TextUtils.isEmpty(url))
						return;
					pathCache.put(key + size, url);
					pathCache.trimToCapacity();
					// Another task for the resolved URL is in flight, so this one stops without
					// registering its callback.
					if(callbacks.containsKey(url))
						return;
				}

			}else if(!TextUtils.isEmpty(key)){
				url = getAvatarPath(key, refresh);
				if(TextUtils.isEmpty(url))
					return;
				pathCache.put(key, url);
				pathCache.trimToCapacity();
				if(callbacks.containsKey(url))
					return;
			}

			callbacks.put(url, callback);
			bitmapCache.trimToCapacity();
			FileHelper2 fh = new FileHelper2(filePath);
			// A non-empty local file that decodes is delivered without a download; a failed decode
			// falls through to downloading.
			if(fh.exists() && fh.length() > 0){
				Bitmap data = ImageUtil.decodeFile(filePath);
				if(data != null){
					deliverBitmap(data);
					return;
				}
			}
			// When downloading is not allowed or fails, the callback is removed so a later load
			// can retry; the caller is not notified.
			if(!LoginManager.canDownload())
				callbacks.remove(url);
			else {
				Bitmap data = fetchBitmap(url, filePath);
				if (data != null) {
					deliverBitmap(data);
				} else
					callbacks.remove(url);
			}
		}
		
		private void deliverBitmap(Bitmap data){
			// Cached under filePath, the key the public load methods check.
			bitmapCache.put(filePath, new WeakReference<>(data));
			bitmapCache.trimToCapacity();
			
			Message msg = new Message();
			msg.obj = data;
			Bundle bundle = new Bundle();
			bundle.putString("imageurl", url);
			msg.setData(bundle);
			// The extra name must match the one read in handleMessage.
			handler.sendMessage(msg);
		}
		
	}
	
	public static Bitmap fetchBitmap(String imageUrl, String filePath){
		// Integer.MIN_VALUE is not positive, so the default timeouts are kept; a positive size is
		// passed to setTimeout as both values.
		return fetchBitmapWithSize(imageUrl, filePath, Integer.MIN_VALUE);
	}
	
	public static Bitmap fetchBitmapWithSize(String imageUrl, String filePath, int size){
		return downloadBitmap(imageUrl, filePath, size, -1, -1);
	}
	
	public static Bitmap downloadBitmap(String imageUrl, String filePath, int size, int desiredWidth, int desiredHeight){
		if(TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(filePath))
			return null;
		
		ImageRequest req = new ImageRequest(imageUrl);
		ImageResponse resp = new ImageResponse();
		try {
			RequestExecutor2 executor2 = RequestExecutor2.create();
			if (size > 0)
				executor2.setTimeout(size, size);
			executor2.execute(req, resp);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		ResultHolder holder = new ResultHolder();
		resp.getResponseData(holder);
		if (holder.stream == null)
			return null;
		
		Bitmap data = null;
		// Creates the parent directory first: for "/a/b/c.png" that is "/a/b"; a path without "/"
		// skips this.
		if(filePath.lastIndexOf("/") != -1){
			String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
			FileHelper2 fh = new FileHelper2(dirPath);
			if(!fh.exists())
				fh.mkdirs();
		}
		
		FileHelper2 file = new FileHelper2(filePath);
		if (ImageUtil.saveToFile(file, holder.stream)) {
			// A name ending in .jpg is recompressed as JPEG, anything else as PNG.
			data = ImageUtil.compressToFile(filePath, filePath, filePath.endsWith(".jpg")? Bitmap.CompressFormat.JPEG: Bitmap.CompressFormat.PNG);
			data =BitmapUtils2.prepareBitmap(data);
		} else {
			try {
				// When saving failed, the in-memory stream is rewound before decoding; a
				// ByteArrayInputStream with no mark set resets to position 0.
				holder.stream.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Scaled decoding applies only when both desired sizes are positive; fetchBitmap
			// passes -1 for both.
			if(desiredWidth > 0 && desiredHeight > 0){
				data = BitmapUtils2.decodeScaledStream(holder.stream, desiredWidth, desiredHeight, true);
			}else
				data =BitmapUtils2.decodeStream(holder.stream);
			try {
				holder.stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		return data;
	}

	/**
	 * The first entity's local path becomes the task's url; no entities or any exception give
	 * null, which ends the task.
	 */
	private String getAvatarPathBySize(String key, int size, boolean refresh) {
		String filePath = null;
		try {
			List<AvatarPathEntity> avatarPathEntities = new AvatarRequester().fetchByAuthor(size, key);
			if (avatarPathEntities == null || avatarPathEntities.size() < 1) {
				filePath = null;
			} else
				filePath = avatarPathEntities.get(0).getLocalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	private String getAvatarPath(String key, boolean refresh) {
		String filePath = null;
		try {
			List<AvatarPathEntity> avatarPathEntities = new AvatarRequester().fetchByAuthor(-1, key);
			if (avatarPathEntities == null || avatarPathEntities.size() < 1) {
				filePath = null;
			} else
				filePath = avatarPathEntities.get(0).getLocalPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	public void clearCache(){
		if(this.bitmapCache != null){
			this.bitmapCache.releaseValues();
			bitmapCache.clear();
		}
	}
	
	public void shutdown(){
		if(executor != null && !executor.isShutdown()){
			// Interrupts running tasks and drops queued ones; with DiscardOldestPolicy, later
			// submissions to the shut-down pool are dropped without running.
			executor.shutdownNow();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the loader, so
	 * callbacks run there and that thread needs a Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bitmap = msg.obj == null ? null : (Bitmap) msg.obj;
			String url = msg.getData().getString("imageurl");
			BitmapCallback callback = callbacks.get(url);
			if (callback != null) {
				callback.onBitmapLoaded(bitmap, url);
			}
			// Removed even when no callback was found, so the URL can be loaded again.
			ImageLoader.this.callbacks.remove(url);
		}

	};
	
	static class ImageResponse extends AbsResponseCallback<Object>{
		private String text;
		private byte[] data;
		@Override
		public void getResponseData(Object result) {
			// A body whose UTF-8 text contains "status", or that fails to convert, leaves result
			// without a stream, and downloadBitmap then returns null.
			if(data != null && data.length > 0){
				try {
					text = new String(data, "utf-8");
					if(text.contains("status"))
						return;
				} catch (Exception e) {
					return;
				} catch (OutOfMemoryError e) {
					return;
				}
				
				if(result instanceof ResultHolder){
					((ResultHolder) result).stream = new ByteArrayInputStream(data);
				}
				
			}	
		}
		@Override
		public void setContent(byte[] baKeySign) {
			this.data = baKeySign;
		}
		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.binaryChecker;
		}
	}

	static class ResultHolder {
		InputStream stream;
	}
	
	/**
	 * A plain GET for the image URL with no body, query parameters or extra headers.
	 */
	static class ImageRequest implements NetworkRequest2{
		public ImageRequest(String url){
			this.url = url;
		}
		private String url;
		@Override
		public String getUrl() {
			return this.url;
		}
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}
		@Override
		public String getRequestType() {
			return "GET";
		}
		@Override
		public String getRequestModuleName() {
			return "AsyncImage";
		}
		@Override
		public String getGetRequestParams() {
			return "";
		}
		@Override
		public Header[] getHeaders() {
			return null;
		}
		
	}
	
}
