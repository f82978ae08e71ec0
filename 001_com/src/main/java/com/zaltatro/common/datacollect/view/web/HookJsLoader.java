/*
 * Supplies the collection script file that the web client injects. getHookJsFile returns the
 * cached file when it exists and is not empty. Otherwise it starts a background download through
 * TaskExecutor and returns null, with the downloading flag preventing a second download from
 * starting. The download fetches the URL configured under listenStatsmoduleJsKgcollect, appends a
 * small check function, and writes the result to the app cache directory under the last path
 * segment of that URL. In debug builds, a file on external storage takes precedence over the
 * cache.
 */
package com.zaltatro.common.datacollect.view.web;

import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.File;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 获取统计注入js
 */

public class HookJsLoader {
    /**
     * Set before the task is queued and cleared after downloadHookJs returns, even after a failed
     * download, so a later getHookJsFile call can try again.
     */
    volatile boolean downloading = false;
    /**
     * Appended after the downloaded script. When it runs, it calls js_checker.getSource(2), which
     * HookJsChecker in DataCollectWebView takes as the sign that injection worked.
     */
    String hookJsScript = "function toObj2(key){console.log(key);window.js_checker.getSource(2); return 2;}toObj2(\"2\");";
    static volatile HookJsLoader instance;

    private HookJsLoader() {

    }

    /**
     * Lazily creates the loader on first use and returns the same instance afterwards.
     */
    public static HookJsLoader getInstance() {
        if (instance == null) {
            instance = new HookJsLoader();
        }
        return instance;
    }

    /*
     * 如果js不存在返回null, null的时候就不注入了
     * */
    public File getHookJsFile() {
        // A zero-length cached file counts as missing and triggers a new download.
        if (isHookJsCached()) {
            return getCachedFile();
        } else {
            // not cached
            if (!downloading) {
                downloading = true;
                TaskExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        downloadHookJs();
                        downloading = false;
                    }
                });
            }
        }
        // Also reached on a cache miss, so the call that starts a download always gets null.
        return null;
    }

    public boolean isHookJsCached() {
        File file = getCachedFile();
        if (file != null && file.exists() && file.length() > 0) {
            DebugLog.d("siganid", "isHookJsFileExit true");
            return true;
        }
        DebugLog.d("siganid", "isHookJsFileExit false");
        return false;
    }

    /**
     * Runs on the TaskExecutor thread. Exceptions from execute are swallowed, and
     * DownloadCallback.onResponse writes the cache file when bytes arrived.
     */
    public void downloadHookJs() {
        DebugLog.d("siganid", "begin download js");
        Hashtable hashTable = new Hashtable<String, Object>();
        HookJsRequest jsReq = new HookJsRequest(hashTable);
        ResponseCallback onefoldCallback = new DownloadCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(jsReq, onefoldCallback);
        } catch (Exception e) {
        }
        onefoldCallback.getResponseData(null);
        DebugLog.d("siganid", "download js success");
    }

    public String getHookJsFileName() {
        String hookJsDownloadUrl = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleJsKgcollect);
        DebugLog.d("siganid", "url:" + hookJsDownloadUrl);
        if (hookJsDownloadUrl == null) {
            return "";
        }
        String[] res = hookJsDownloadUrl.split("/");
        String fileName = res[res.length - 1];
        DebugLog.d("siganid", fileName);
        return fileName;
    }

    /**
     * Returns a File even when it does not exist yet. Callers check existence, and
     * DownloadCallback writes to this same path.
     */
    File getCachedFile() {
        if (DebugLog.isDebug) {
            // 调试时优先使用外部存储下的1/kgcollect.min.js
            File file = getDebugFile();
            if (file != null && file.exists() && file.length() > 0) {
                return file;
            }
        }
        String fileName = getHookJsFileName();
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        return new File(KGCommonApplication.getContext().getCacheDir(), fileName);
    }

    File getDebugFile() {
        String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = sdcardDir + "/1/kgcollect.min.js";
        return new File(path);
    }


    /**
     * A GET with no body and an empty parameter table, sent to the address resolved from the
     * listenStatsmoduleJsKgcollect config key.
     */
    private class HookJsRequest extends ProtocolRequest {
        public HookJsRequest(Hashtable<String, Object> t) {
            setParams(t);
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenStatsmoduleJsKgcollect;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

    }

    /**
     * Keeps the raw bytes from setContent. On onResponse it decodes them as UTF-8, appends
     * hookJsScript, and writes the result to the cache path. Nothing is written when no bytes
     * arrived or no cache path can be built.
     */
    private class DownloadCallback extends BaseProtocolCallback<ResponseCallback> {

        private byte[] responseBytes;

        @Override
        public void setContent(byte[] data) {
            this.responseBytes = data;
        }

        @Override
        public void onResponse(ResponseCallback resultBean) {
            // 下载成功后，缓存到系统的cache目录下
            if (responseBytes != null) {
                try {
                    final String ori = new String(responseBytes, "utf-8");
                    String script = ori + hookJsScript;
                    File cacheFile = getCachedFile();
                    if (cacheFile == null)
                        return;
                    String cacheFileName = cacheFile.getAbsolutePath();
                    FileUtils.writeToFile(script, cacheFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void onHeadersReceived(int statusCode, String statusText, int contentLen, Header[] headers) {

        }

        @Override
        public void onContentReceived(int statusCode, String statusText, int contentLen, byte[] body) {
        }
    }
}
