/*
 * Fetches an image over HTTP, writes it to a local file and returns it as a Bitmap.
 * loadAndCacheWithTag first tries to decode a file already at the local path, and downloads only
 * when that fails. loadBitmap sends an ImageRequest, which is a plain GET, through
 * RequestExecutor2 with an ImageResponseCallback. It then pulls the body out through an
 * ImageResponseHolder. The callback keeps the raw bytes given to setContent and turns them into a
 * stream only when the response text exists and does not contain "status". An empty argument, an
 * exception from the request or a declined response all give null.
 */
package com.zaltatro.android.common.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class AsyncImageLoader {

    /**
     * The image saved at localFilePath when it is already there, else the one at url, downloaded
     * and saved there (loadBitmap). The request tag only names the caller's requests.
     */
    public static Bitmap loadAndCacheWithTag(String url, String localFilePath, Object tag) {
        // The local file is only a shortcut: if it is missing, or decodes to null, control falls
        // through to loadBitmap, which downloads again and writes over that path.
        if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
            Bitmap cached = ImageUtil.decodeFile(localFilePath);
            if (cached != null) {
                return cached;
            }
        }
        return loadBitmap(url, localFilePath);
    }

    public static Bitmap loadBitmap(String url, String localFilePath) {
        // A timeout of zero means none is set, so the executor keeps its own default.
        return loadBitmap(url, localFilePath, 0);
    }

    /**
     * 根據圖片 URL 下載圖片並保存到 localFilePath，
     * 然後生成對應 Bitmap 返回
     * @param url 圖片 URL 地址
     * @param localFilePath 指定圖片下載到手機時對應儲存的地址
     * @param connectionTimeout 超時時間，為 0 時不設置
     * @return 返回從網路下載圖片後，對應的 Bitmap
     */
    public static Bitmap loadBitmap(String url,String localFilePath, int connectionTimeout) {
        // Both strings are required; with either one empty, no request is made and nothing is
        // written.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFilePath)) {
            return null;
        }

        ImageRequest request = new ImageRequest(url);
        ImageResponseCallback callback = new ImageResponseCallback();
        ImageResponseHolder holder = new ImageResponseHolder();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            if(connectionTimeout != 0){
                executor.setTimeout(connectionTimeout);
            }
            // The callback is read as soon as execute returns, so the response bytes must already
            // be in it by then.
            executor.execute(request, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // 獲取 response 下載回來的數據
        callback.getResponseData(holder);
        // A null stream means the callback declined the response, so null is returned and no file
        // is written.
        if(holder.stream != null) {
            // The parent directory is whatever comes before the last slash: for
            // /sdcard/covers/a.jpg it is /sdcard/covers, created with mkdirs if absent. A path
            // with no slash skips this step.
            if (localFilePath.lastIndexOf("/") != -1) {
                String directoryPath = localFilePath.substring(0,localFilePath.lastIndexOf("/"));
                File localCoverDir = new FileHelper2(directoryPath);
                if (!localCoverDir.exists()) {
                    localCoverDir.mkdirs();
                }
            }
            ImageUtil.saveStreamToFile(new FileHelper2(localFilePath),holder.stream);

            // The format follows a case-sensitive suffix test, so a.jpg picks JPEG while a.JPG or
            // a.jpeg picks PNG; the same path is passed as both source and target.
            Bitmap tbitmap = ImageUtil.compressImage(localFilePath, localFilePath, localFilePath.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
            return BitmapUtils2.adjustBitmap(tbitmap);

        }

        return null;
    }

    /**
     * A GET to the given url with no body, no headers and an empty parameter string, labelled with
     * the module name AsyncImage.
     */
    static class ImageRequest implements NetworkRequest2 {

        private String url;

        public ImageRequest(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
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
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "AsyncImage";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

    }

    static class ImageResponseCallback extends AbsResponseCallback<Object> {

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.binaryChecker;
        }

        /**
         * Holds the array last passed to setContent; getResponseData wraps this array, not
         * responseString, into the holder's stream.
         */
        private byte[] data;

        @Override
        public void getResponseData(Object holder) {

            // responseString is the inherited response text; without it there is nothing to hand
            // over, and the holder keeps a null stream.
            if (responseString == null) {
                return;
            }

            try {
                // A response whose text contains "status" is taken as not being image data, so no
                // stream is set.
                if (responseString.contains("status")) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // Only an ImageResponseHolder receives the stream; any other holder object is left
            // alone.
            if(holder instanceof ImageResponseHolder) {
                ((ImageResponseHolder)holder).stream = new ByteArrayInputStream(data);
            }
        }

        @Override
        public void setContent(byte[] bytes) {
            // The base class still gets the bytes first; this class keeps the same array for
            // getResponseData.
            super.setContent(bytes);
            data = bytes;
        }
    }

    /**
     * Mutable box for the result; stream stays null unless getResponseData fills it.
     */
    static class ImageResponseHolder {
        InputStream stream;
    }
}
