/*
 * Fetches an image by URL for notification use, caches it as a file named after the URL's hash,
 * and hands a bitmap bounded by the screen width to a callback. loadNotificationImage moves the
 * work to TaskExecutor. loadOrDownloadImage then, under a class-wide lock, either decodes a cached
 * file directly or deletes an undecodable one and starts a GET request whose response goes to
 * ImageDownloadHandler. The handler writes the stream to a temp file, renames it to the cache name
 * and decodes it, so both the cache path and the download path end in onImageLoaded. Empty URLs,
 * load exceptions and failed saves end in onImageError.
 */
package com.zaltatro.framework.service.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class NotificationImageLoader {

    /**
     * Called from the task the loader submits or from the download's stream handler, so
     * implementations should not assume they run on the thread that called loadNotificationImage.
     */
    public interface ImageCallback {

        /**
         * @param bitmap
         * @return void
         */
        public void onImageLoaded(Bitmap bitmap);

        /**
         * @return void
         */
        public void onImageError(String msg);
    }

    /**
     * 在后台线程中加载通知栏图片。
     * @param url
     * @param callback
     * @return void
     */
    public static void loadNotificationImage(final String url, final ImageCallback callback) {

        // The callback must be non-null, since every path calls it. A null or empty URL is
        // reported with onImageError without touching the cache.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                if (url == null || url.isEmpty()) {

                    callback.onImageError("url is non-existent");
                } else {
                    // An exception while loading is printed and reported through onImageError.
                    try {
                        loadOrDownloadImage(url, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onImageError(String.valueOf(e));
                    }
                }
            }
        });
    }

    /**
     * 如果是耗时操作，请一定要在后台线程中运行此方法。
     *
     * @param url
     * @throws Exception
     * @return boolean
     */
    private static boolean loadOrDownloadImage(String url, ImageCallback callback) throws Exception {

        // Repeats the emptiness check for direct callers; TextUtils.isEmpty treats null as empty
        // too.
        if (TextUtils.isEmpty(url)) {
            callback.onImageError("url is non-existent");
            return false;
        }

        // Held across the existence check, the deletion and the downloadImage call, so two tasks
        // for the same URL cannot both find the file missing, or delete and decode it, at the same
        // time.
        synchronized (NotificationImageLoader.class) {

            // 通过url找到对应的缓存。
            final String fileName = String.valueOf(url.hashCode());
            final String filePath = CommonConstants.NOTIFICATION_IMAGE_CACHE_DIR;
            File file = new FileHelper2(filePath, fileName);

            boolean exist = file.exists();
            // 缓存不存在
            if (!exist) {
                // 开始下载图片
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("KGNotification", url + " does not exist");
                }

                downloadImage(url, file, callback);
                // True means a download was started, not that the image is ready; the bitmap
                // arrives later through the handler.
                return true;

            } else if (!isDecodableImage(file.getAbsolutePath())) { // 找到了缓存，检测是否可解码,
                // 如果不能解码，重新下载

                if (DebugLog.isDebug) {
                    DebugLog.logDebug("KGNotification", url + " can not be decoded");
                }

                // The broken file is removed before downloading again, so the handler's rename
                // targets a free name.
                FileUtils.deleteFile(file);

                downloadImage(url, file, callback);

                return true;

            } else {
                // 可以解码，已缓存有此图，直接拿过来用

                final int size = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
                callback.onImageLoaded(ImageUtil.decodeBitmap(file.getAbsolutePath(), size, size));

                if (DebugLog.isDebug) {
                    DebugLog.logDebug("KGNotification", url + " exists");
                }
                return false;
            }
        }
    }

    /**
     * 是否可以decode
     *
     * @param path
     * @return boolean
     */
    private static boolean isDecodableImage(String path) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("splash", "cancel : " + options.mCancel + " outWidth : " + options.outWidth
                        + " options.outHeight : " + options.outHeight);
            }
            // With inJustDecodeBounds only the header is read. BitmapFactory leaves outWidth and
            // outHeight at -1 when it cannot decode the file, so a truncated or non-image file
            // returns false and is downloaded again.
            return !(options.mCancel || options.outWidth == -1 || options.outHeight == -1);

        } catch (OutOfMemoryError e) {

            // Running out of memory also counts as undecodable, which makes the caller delete the
            // file and fetch it again.
            return false;
        }
    }

    /**
     * A plain GET with no body, no extra headers and empty query parameters; ImageDownloadHandler
     * checks and writes the response.
     */
    private static void downloadImage(final String url, final File file, ImageCallback callback) throws Exception {

        RequestExecutor2.create().execute(new NetworkRequest2() {

            @Override
            public String getUrl() {

                return url;
            }

            @Override
            public String getRequestType() {

                return "GET";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public Header[] getHeaders() {
                return null;
            }

            @Override
            public String getRequestModuleName() {

                return "notification image";
            }

            @Override
            public String getGetRequestParams() {

                return "";
            }
        }, new ImageDownloadHandler(file, callback));
    }

    static class ImageDownloadHandler implements BaseRequestClient.StreamHandler, BaseRequestClient.ResponseHandler {

        private final File file;

        private ImageCallback callback;

        public ImageDownloadHandler(File downloadedFile, ImageCallback callback) {
            file = downloadedFile;
            this.callback = callback;
        }

        @Override
        public boolean checkStatusCode(int statusCode) {

            // Accepts any status code; responses are filtered only by MIME type in checkResponse.
            return true;
        }

        @Override
        public boolean checkResponse(String mimeType) {

            // A case-insensitive substring test: "image/png" and "IMAGE/JPEG" pass, "text/html"
            // fails.
            return mimeType.toLowerCase().indexOf("image") != -1;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {

            return true;
        }

        @Override
        public void handleStream(InputStream inputStream, long totalLength, BaseRequestClient.ProgressCallback progress) throws Exception {
            
            if (inputStream == null) {
                callback.onImageError("Stream is null");
                return;
            }

            // Creates the cache directory when it is missing or is not a directory, before
            // anything is written into it.
            if (!FileUtils.exists(CommonConstants.NOTIFICATION_IMAGE_CACHE_DIR) || !FileUtils.isDirectory(CommonConstants.NOTIFICATION_IMAGE_CACHE_DIR)) {

                FileUtils.createDirectory(CommonConstants.NOTIFICATION_IMAGE_CACHE_DIR, 1);
            }

            // 先写入临时文件
            final File ftemp = new FileHelper2(file.getAbsolutePath() + ".tmp");
            // The file is written under a ".tmp" name and renamed afterwards, so a half-written
            // file never carries the final cache name. If saving the stream fails, the temp file
            // is removed and onImageError is called.
            if (ftemp.exists()) {
                // Removes a temp file left by an earlier attempt before the new stream is saved
                // under that name.
                FileUtils.deleteFile(ftemp);
            }

            // stream可以获取图片输入流, 原始大小的, 需要decode成缩略图
            if (ImageUtil.saveStream(ftemp, inputStream)) {

                // The rename runs inside the log message argument, so it happens on every
                // successful save; its boolean result only appears in the log text.
                DebugLog.logDebug("KGNotification",
                        "picture is downloaded : " + ftemp.renameTo(file) + ", " + file.getName());

                // 取出缩略图
                final int size = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
                // Decodes from the final cache path with the same screen-width bound as the cache
                // branch, so both paths deliver bitmaps of the same bounds.
                final Bitmap bitmap = ImageUtil.decodeBitmap(file.getAbsolutePath(), size, size);
                callback.onImageLoaded(bitmap);
            } else {
                FileUtils.deleteFile(ftemp);
                callback.onImageError("save stream failed");
            }
        }
    }
}
