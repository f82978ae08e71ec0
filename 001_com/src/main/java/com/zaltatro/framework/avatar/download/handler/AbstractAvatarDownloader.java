/*
 * Downloads one avatar picture described by a DownloadInfo. It tries the download engine queue
 * first when the info allows it, and uses a plain HTTP GET when the engine is skipped or fails.
 * execute reports mSuccess as it stands after startDownload returns; the HTTP callback and the
 * exception path set it, and getErrorCode then tells which kind of failure happened. Subclasses
 * supply the engine's target file and saveStream, which writes the HTTP body. setInfo must be
 * called before execute, since startDownload reads info without a null check.
 */
package com.zaltatro.framework.avatar.download.handler;

import android.text.TextUtils;

import com.zaltatro.common.apm.AvatarFullScreenApm;
import com.zaltatro.common.filemanager.download.ResourceDownloadTask;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.avatar.download.info.DownloadInfo;
import com.zaltatro.framework.avatar.download.storage.AvatarDownloadQueue;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public abstract class AbstractAvatarDownloader implements AvatarDownloader {
    protected DownloadInfo info;
    /**
     * Set back to true when an HTTP body is saved, and cleared by a failed save or a thrown
     * request.
     */
    boolean mSuccess = true;
    /**
     * Holds the AvatarFullScreenApm type of the last failure and stays zero until a failure sets
     * it.
     */
    int mErrorCode;
    /**
     * Created only when the engine path runs, so setCancelled and cancel leave it alone before
     * that.
     */
    private AvatarDownloadQueue p2pDownloader = null;
    private RequestExecutor2 requestQueue = RequestExecutor2.create();

    @Override
    public boolean execute() {
        startDownload(info);
        return mSuccess;
    }


    @Override
    public void setInfo(DownloadInfo info) {
        this.info = info;
    }

    /**
     * Only the engine queue is suspended; an HTTP request made through requestQueue is not touched
     * here.
     */
    @Override
    public void setCancelled(boolean cancelled) {
        if (p2pDownloader != null) {
            p2pDownloader.setSuspended(cancelled);
        }
    }

    @Override
    public void cancel() {
        if (requestQueue != null) {
            requestQueue.cancel();
        }

        if (p2pDownloader != null) {
            p2pDownloader.isReady();
        }

    }

    private void startDownload(DownloadInfo info) {
        final int requestId = info.getRequestId();
        final String url = info.getUrl();
        boolean hdAvailable = info.isHdAvailable();
        // With no url neither path runs, and execute returns whatever mSuccess already held, which
        // is true on a fresh downloader.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 720P 写真先走下载引擎，失败再走 http
        if (hdAvailable && info.isP2pEnabled()) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("FullAvatarDownload", "720P 写真全部走下载引擎");
            }
            // 尝试用p2p下
            if (tryP2pDownload(url, info.getMd5(), info.isAllowResume())) {
                // 下载成功
                return;
            }
        }
        if (!hdAvailable) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("FullAvatarDownload", "没有 720P 写真");
            }
        }

        // 用普通的方式走网络下载

        NetworkRequest2 request = new NetworkRequest2() {
            // The anonymous request is a bare GET of the info's url with no body, no headers, an
            // empty query string and the module name "Avatar".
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
            public String getRequestModuleName() {
                return "Avatar";
            }

            @Override
            public String getGetRequestParams() {
                return "";
            }

            @Override
            public Header[] getHeaders() {
                return null;
            }
        };

        // Maps the save outcome onto the shared fields: a failed save records typeStream, and a
        // saved body sets success.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure() {
                mErrorCode = AvatarFullScreenApm.typeStream;
                mSuccess = false;
            }

            @Override
            public void onSuccess() {
                mSuccess = true;
            }
        };

        // An exception from the executor is recorded as typeDefault, which keeps it apart from the
        // typeStream code of a failed save.
        try {
            requestQueue.execute(request, callback);
        } catch (Exception e) {
            mErrorCode = AvatarFullScreenApm.typeDefault;
            mSuccess = false;
            if (DebugLog.isLogEnabled()) {
                DebugLog.error("FullAvatarDownload", String.format("头像下载网络异常:\nurl:%s", url));
                e.printStackTrace();
            }
        }
    }

    /**
     * Every status code and every header set passes, and only the content type is checked; the
     * body goes to saveStream, whose boolean picks onSuccess or onFailure.
     */
    abstract class ResponseCallback implements BaseRequestClient.ResponseHandler,
            BaseRequestClient.StreamHandler {

        @Override
        public boolean checkStatusCode(int statusCode) {
            return true;
        }

        @Override
        public boolean checkResponse(String contentType) {
            // This is a case-insensitive substring test: "Image/JPEG" lowers to "image/jpeg" and
            // passes, while "text/html" fails.
            if (contentType.toLowerCase().contains("image")) {
                return true;
            }
            return false;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void handleStream(InputStream stream, long contentLength,
                                     BaseRequestClient.ProgressCallback e) throws Exception {
            boolean result = saveStream(stream, contentLength, e);
            if (result) {
                onSuccess();
            } else {
                onFailure();
            }
        }

        public abstract void onFailure();

        public abstract void onSuccess();
    }

    /**
     * Writes the HTTP body to storage; returning false makes the callback record a typeStream
     * failure.
     */
    public abstract boolean saveStream(InputStream stream, long contentLength,
                                       BaseRequestClient.ProgressCallback e);

    private boolean tryP2pDownload(String url, String md5, boolean isAlloeResume) {
        FileHelper2 saveFile = getSaveFile();
        // Any earlier file at the target is deleted so the engine writes from empty, even when
        // resume is allowed.
        if (saveFile != null && saveFile.exists()) {
            saveFile.delete();
        }
        if (saveFile != null) {
            if (DebugLog.DEBUG) {
                DebugLog.debug(ResourceDownloadTask.TAG, "P2P download avatar " + url + " to " + saveFile.getAbsolutePath());
            }
            // A new queue is made for each attempt and kept in the field so setCancelled and
            // cancel can reach it.
            p2pDownloader = new AvatarDownloadQueue("720avatar");
            int result = p2pDownloader.downloadAvatar(url, md5, isAlloeResume, saveFile);
            // A result of 0 means the file was downloaded, a positive value is an engine error,
            // and a negative value means the download could not start; every nonzero result falls
            // back to HTTP.
            if (result > 0) {
                if (DebugLog.DEBUG) {
                    DebugLog.debug(ResourceDownloadTask.TAG, "P2P download avatar " + url + " failed with error " + result + ", continue http");
                }
            } else if (result == 0) {
                // Success here returns without touching mSuccess or mErrorCode.
                return true;
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.debug(ResourceDownloadTask.TAG, "Can't start download avatar file of " + url + ", continue http");
                }
            }
        }
        return false;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    public abstract FileHelper2 getSaveFile();

}
