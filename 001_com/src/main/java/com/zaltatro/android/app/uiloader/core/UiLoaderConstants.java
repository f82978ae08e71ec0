package com.zaltatro.android.app.uiloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.uiloader.cache.DiskCache;
import com.zaltatro.android.app.uiloader.cache.FileCache;
import com.zaltatro.android.app.uiloader.core.assist.FailReason;
import com.zaltatro.android.app.uiloader.core.assist.ImageSize;
import com.zaltatro.android.app.uiloader.core.assist.ScaleType;
import com.zaltatro.android.app.uiloader.core.gif.GifSource;
import com.zaltatro.android.app.uiloader.core.listener.ImageLoadingListener;
import com.zaltatro.android.app.uiloader.core.listener.ImageLoadingProgressListener;
import com.zaltatro.android.app.uiloader.core.request.ImageLoadRequest;
import com.zaltatro.android.app.uiloader.utils.ImageSizeUtils;
import com.zaltatro.android.app.uiloader.utils.IoUtils;
import com.zaltatro.android.app.uiloader.utils.UiLoaderLog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The uiloader's engine entry: its log tag, the resume that a page sends when it shows again, and
 * the loads of single images (chat pictures) with a disk cache. A load runs on a worker thread
 * and reports to its listener on the main thread; a GIF image is handed on as a GifSource, any
 * other image as a Bitmap. Page images elsewhere are fetched through Glide, so resuming hands on
 * to Glide's requests of the app.
 */
public class UiLoaderConstants {

    /** Tag of the uiloader's log lines. */
    public static final String resourceInfos = "UiLoader";

    private static volatile UiLoaderConstants instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The running load of each uri, so that it can be cancelled. */
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<String, Future<?>>();
    private FileCache diskCache;

    public static UiLoaderConstants getInstance() {
        if (instance == null) {
            synchronized (UiLoaderConstants.class) {
                if (instance == null) {
                    instance = new UiLoaderConstants();
                }
            }
        }
        return instance;
    }

    /** Lets loads that were paused go on; called when a page that shows images resumes. */
    public static void notifyResume() {
        Glide.with(KGCommonApplication.getContext()).resumeRequests();
    }

    /** Whether the image is on disk: a local file that exists, or a downloaded image in the cache. */
    public boolean isDiskCached(String uri) {
        File file = getDiskFile(uri);
        return file != null && file.exists();
    }

    /** The file of the image on disk (the local file or its cache entry); null when it is not there. */
    public String getDiskCachePath(String uri) {
        File file = getDiskFile(uri);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public void loadImage(String uri, DisplayOptions options, ImageLoadingListener listener) {
        loadImage(uri, null, options, listener, null);
    }

    /**
     * Loads the image, decoded for targetSize (null: full size, within the largest texture). A
     * later load of the same uri replaces the earlier one in cancelTask's reach.
     */
    public void loadImage(final String uri, final ImageSize targetSize, final DisplayOptions options,
                          final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingStarted(uri, null);
                }
            });
        }
        if (TextUtils.isEmpty(uri)) {
            notifyFailed(uri, listener, FailReason.FailType.UNKNOWN, null);
            return;
        }
        tasks.put(uri, executor.submit(new Runnable() {
            @Override
            public void run() {
                load(uri, targetSize, options, listener, progressListener);
            }
        }));
    }

    /** Stops the load of the request's uri; its listener hears onLoadingCancelled. */
    public void cancelTask(ImageLoadRequest request) {
        if (request == null || request.getUri() == null) {
            return;
        }
        Future<?> task = tasks.remove(request.getUri());
        if (task != null) {
            task.cancel(true);
        }
    }

    private void load(final String uri, ImageSize targetSize, DisplayOptions options,
                      final ImageLoadingListener listener, final ImageLoadingProgressListener progressListener) {
        try {
            byte[] data;
            File file = getDiskFile(uri);
            if (file != null && file.exists()) {
                data = readAll(new FileInputStream(file), null);
            } else {
                data = download(uri, progressListener);
                if (data != null && options != null && options.isCacheOnDisk()) {
                    IoUtils.putStream(getDiskCache(), uri, new ByteArrayInputStream(data), null);
                }
            }
            if (data == null || Thread.currentThread().isInterrupted()) {
                notifyCancelled(uri, listener);
                return;
            }
            final Object image = decode(data, targetSize);
            if (image == null) {
                notifyFailed(uri, listener, FailReason.FailType.DECODING_ERROR, null);
                return;
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(uri, null, image);
                    }
                });
            }
        } catch (IOException e) {
            UiLoaderLog.logException(e);
            notifyFailed(uri, listener, FailReason.FailType.IO_ERROR, e);
        } catch (OutOfMemoryError e) {
            notifyFailed(uri, listener, FailReason.FailType.OUT_OF_MEMORY, e);
        } finally {
            tasks.remove(uri);
        }
    }

    /** The image's data from the network; null when the load was cancelled on the way. */
    private byte[] download(final String uri, final ImageLoadingProgressListener progressListener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            return readAll(conn.getInputStream(), progressListener == null ? null : new IoUtils.CopyProgressListener() {
                @Override
                public boolean onProgress(final int current, final int all) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgressUpdate(uri, null, current, all);
                        }
                    });
                    return !Thread.currentThread().isInterrupted();
                }
            });
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in, IoUtils.CopyProgressListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            return IoUtils.copyStream(in, out, listener, 32 * 1024) ? out.toByteArray() : null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static Object decode(byte[] data, ImageSize targetSize) {
        if (GifSource.isGif(data)) {
            return new GifSource(data);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        ImageSize imageSize = new ImageSize(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetSize != null && targetSize.getWidth() > 0 && targetSize.getHeight() > 0) {
            options.inSampleSize = ImageSizeUtils.computeSampleSize(imageSize, targetSize, ScaleType.FIT_INSIDE, false);
        } else {
            options.inSampleSize = Math.max(1, ImageSizeUtils.computeMaxSampleSize(imageSize));
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap;
    }

    private File getDiskFile(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith("file://")) {
            return new File(uri.substring("file://".length()));
        }
        if (uri.startsWith("/")) {
            return new File(uri);
        }
        return IoUtils.getFile(getDiskCache(), uri);
    }

    /** The cache lives beside the chat pictures, or in the app's cache folder when that fails. */
    private synchronized FileCache getDiskCache() {
        if (diskCache == null) {
            Context context = KGCommonApplication.getContext();
            File fallback = new File(context.getCacheDir(), "uiloader");
            String dir = CommonConstants.getDirPath(CommonConstants.MSG_IMAGE_CACHE);
            try {
                diskCache = new DiskCache(dir != null ? new File(dir, "uiloader") : fallback, fallback, 0, 0);
            } catch (IOException e) {
                UiLoaderLog.logException(e);
            }
        }
        return diskCache;
    }

    private void notifyFailed(final String uri, final ImageLoadingListener listener,
                              final FailReason.FailType type, final Throwable cause) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingFailed(uri, null, new FailReason(type, cause));
                }
            });
        }
    }

    private void notifyCancelled(final String uri, final ImageLoadingListener listener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled(uri, null);
                }
            });
        }
    }
}
