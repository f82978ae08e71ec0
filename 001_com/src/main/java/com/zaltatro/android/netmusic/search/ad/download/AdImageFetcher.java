/*
 * Fetches one image URL with a plain GET and streams the response body into a target file,
 * reporting the start and the outcome to APM. download builds the request and runs it through
 * RequestExecutor2 with ImageDownloadCallback. Its finally block then hands the saved flag and any
 * parsed error metrics to the given reporter. The callback sets saved only after the data is fully
 * written and renamed, and both fields live on the instance, shared by every call made on it.
 */
package com.zaltatro.android.netmusic.search.ad.download;

import com.zaltatro.android.netmusic.search.ad.apm.ApmReporter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;

import java.io.File;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

/**
 * 搜索广告图片下载器，应仅负责下载
 */
public class AdImageFetcher {

    /**
     * Set only when execute throws; reporters turn a null value into empty metrics.
     */
    private NetTaskInfo netMetrics;

    /**
     * Set by the callback from the rename result and read in the finally block of download.
     */
    private boolean saved = false;

    public void download(String url, File target, ApmReporter reporter) throws Exception {
        NetworkRequest2 request = new NetworkRequest2() {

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
                return HttpGet.METHOD_NAME;
            }

            @Override
            public String getRequestModuleName() {
                return "SearchAd image";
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

        com.zaltatro.common.apm.ApmReporter.getInstance().recordTime(ApmDataEnum.APM_SONG_SEARCH_AD_DOWN_METERIAL, System.currentTimeMillis());
        if (reporter != null) {
            reporter.reportStart();
        }
        // The finally block reports even when execute throws, so every started download gets a
        // result; the original exception is rethrown after its code is classified and parsed into
        // netMetrics.
        try {
            RequestExecutor2.create().execute(request, new ImageDownloadCallback(target));
        } catch (Exception e) {
            int errorCode = ErrorClassifier.classify(e);
            String errorInfo = e.getMessage();
            //解析获取exception
            netMetrics = ResponseHandlerForApm.parseErrorCode(errorCode, errorInfo);
            throw e;
        } finally {
            if (reporter != null) {
                reporter.reportResult(saved, netMetrics);
            }
        }
    }

    private class ImageDownloadCallback implements BaseRequestClient.StreamHandler {

        private final File target;

        public ImageDownloadCallback(File target) {
            this.target = target;
        }

        @Override
        public void handleStream(InputStream responseInputStream, long contentLength,
                                 BaseRequestClient.ProgressCallback progress) throws Exception {
            // A null stream writes nothing and leaves saved as it was.
            if (responseInputStream == null) {
                return;
            }

            // Writing to a sibling .tmp file and then renaming it means the target name appears
            // only after the whole stream was written; a leftover .tmp from an earlier run is
            // deleted first.
            File picture = new FileHelper2(target.getAbsolutePath() + ".tmp");
            if (picture.exists()) {
                FileUtils.delete(picture);
            }
            boolean result = ImageUtil.writeStreamToFile(picture, responseInputStream);
            if (result) {
                saved = picture.renameTo(target);
                if (DebugLog.isEnabled) {
                    DebugLog.log("SearchAdDownloader", "picture is downloaded : " + saved  + ", " + target.getName());
                }
            }
        }

        /**
         * The accept methods let any content type, header set and status through, so the stream of
         * every response reaches handleStream.
         */
        public boolean acceptType(String contentType) {
            return true;
        }

        public boolean acceptHeaders(Header[] headers) {
            return true;
        }

        public boolean acceptStatus(int status) {
            return true;
        }
    }

}
