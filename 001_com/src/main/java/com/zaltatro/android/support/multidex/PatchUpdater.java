/*
 * Asks a server whether a hotfix patch exists for the installed version code and patch id, then
 * queues its download. requestPatch builds the query table, keeps its JSON form in requestJson and
 * runs a GET through RequestExecutor2 with PatchResponseHandler as callback. The handler parses
 * the JSON reply, checks status and version, stores a PatchData in PatchStore under the patch URL,
 * and starts a download of a .jar file. Each stage (request start, errors, success, download
 * start) goes to PatchApmReporter, and requestJson is added to every error report, so requestPatch
 * must set it before a response is handled.
 */
package com.zaltatro.android.support.multidex;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import net.jaltador.small.PatchApmReporter;
import net.jaltador.small.util.PatchData;
import net.jaltador.small.util.PatchStore;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PatchUpdater {

    private class PatchResponseHandler extends BaseProtocolCallback<ResponseCallback> {

        /**
         * Filled by setContent before onResponse reads it; when it stays null, onResponse does
         * nothing.
         */
        private byte[] responseBody;

        @Override
        public void setContent(byte[] data) {
            responseBody = data;
        }

        @Override
        public void onHeadersReceived(int statuCode, String statuMsg,
                      int headerLength, Header[] headers) {
        }

        @Override
        public void onContentReceived(int statuCode, String statuMsg,
                      int headerLength, byte[] headers) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponse(ResponseCallback responseObject) {

            // Starts empty so that the catch block can still report a value when decoding or
            // parsing fails.
            String result = "";
            if (responseBody != null) {
                try {
                    // Decoded with the platform default charset.
                    result = new String(responseBody);
                    if (DebugLog.isDebug) {
                        DebugLog.d("kugoupatch", "result " + result);
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or JSON-null status is reported and ends handling.
                    if (jsonObject.isNull("status")) {
                        PatchApmReporter.getInstance().reportRequestError("status is null:" + result + " requestStr:" + requestJson);
                        return;
                    }

                    int status = jsonObject.getInt("status");
                    // Status 0 is a server error with errcode and error fields, status 1 carries
                    // the patch, and any other status is ignored without a report.
                    if (status == 0) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "错误码 " + jsonObject.getInt("errcode"));
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "错误信息 " + jsonObject.getString("error"));
                        }
                        PatchApmReporter.getInstance().reportRequestError(result);
                    } else if (status == 1) {
                        if (jsonObject.get("data") == null) {
                            PatchApmReporter.getInstance().reportRequestError("data is null:" + result + " requestStr:" + requestJson);
                            return;
                        }

                        JSONObject responseData = jsonObject.getJSONObject("data");

                        PatchData data = new PatchData();

                        data.version = responseData.getInt("version");
                        // The patch must match the installed version code exactly; for example,
                        // server version 310 with app version 311 is reported and nothing is
                        // stored or downloaded.
                        if (data.version != DisplayUtils.getVersionCode(KGCommonApplication.getContext())) {
                            PatchApmReporter.getInstance().reportRequestError("version error：" + result + " requestStr:" + requestJson);
                            return;
                        }
                        data.patchId = responseData.getInt("patchid");

                        String patchurl = responseData.getString("url");
                        data.hash = responseData.getString("hash");

                        // md5 is optional; when it is absent or null, zipMd5 keeps its default and
                        // that value is passed to the download.
                        if (!responseData.isNull("md5")) {
                            data.zipMd5 = responseData.getString("md5");
                        }

                        data.stat = responseData.getInt("stat");

                        data.patchKey = responseData.getInt("patch_key");

                        data.type = "patch";
                        // The data is stored under its URL before the URL is checked for emptiness
                        // below.
                        PatchStore.putPatch(patchurl, data);

                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "补丁ID " + data.patchId);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "补丁地址 " + patchurl);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "补丁hash " + data.hash);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "补丁状态 " + data.stat);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.d("kugoupatch", "补丁hash " + data.zipMd5);
                        }

                        // A null or empty URL is reported and no download starts.
                        if (TextUtils.isEmpty(patchurl)) {
                            PatchApmReporter.getInstance().reportRequestError("patchUrl empty：" + result + " requestStr:" + requestJson);
                            return;
                        }

                        // Success is reported only once every check above has passed.
                        PatchApmReporter.getInstance().reportRequestSuccess();
                        KGFile kgFile = new KGFile();
                        kgFile.setFileType(2);
                        kgFile.setSourceType(12);
                        kgFile.setMd5(data.zipMd5);

                        kgFile.setDownloadUrl(patchurl);

                        // Built from the app version code and patch id; for example, version 311
                        // and patch 7 give patch_311_7 with the .jar extension.
                        kgFile.setFileName("patch_" + DisplayUtils.getVersionCode(KGCommonApplication.getContext()) + "_" + data.patchId);
                        kgFile.setExtension(".jar");
                        kgFile.setSourceUrl(patchurl);
                        FileHolder fileHolder = new FileHolder();
                        fileHolder.setHolderType(FileHolderType.FILE_HOLDER_TYPE_SYSTEMCOMPONENT.getValue());
                        fileHolder.setHolderName("");
                        PatchApmReporter.getInstance().reportBeginDownload();
                        DownloadFacade.startDownload(kgFile, fileHolder, true);
                    }
                } catch (Exception e) {
                    // Catches every parse failure, such as a missing key or wrong type from getInt
                    // or getString, and reports the raw body together with the request.
                    PatchApmReporter.getInstance().reportRequestError("exception :" + e.toString() + " result:" + result + " requestStr:" + requestJson);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A GET request with no body; getUrl returns null, and getConfigKey names the hotfix patch
     * entry in the listen config.
     */
    private class PatchRequest extends ProtocolRequest {

        public PatchRequest(Hashtable<String, Object> requestParams) {
            super();
            setParams(requestParams);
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
        public String getUrl() {
            return null;
        }
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUtilmoduleUrlHotfixPatch;
        }
    }

    /**
     * Written by requestPatch and read by PatchResponseHandler, so each report carries the
     * parameters of the latest request.
     */
    String requestJson = "";

    public void requestPatch() {
        PatchApmReporter.getInstance().reportBeginRequest();
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        int patchid = 0;
        // The stored id is turned into a string and parsed back, with 0 passed as the fallback;
        // for example, 12 becomes 12.
        String patch = PatchInfo.getPatchId() + "";
        patchid = StringUtils.parseInt(patch, 0);
        table.put("appid", "YOUR_APP_ID");
        table.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        table.put("patchid", patchid);
        table.put("channelID", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        table.put("api", Build.VERSION.SDK_INT);

        Gson gson = new Gson();
        // Only the JSON text kept for error reports; the request itself receives the table.
        requestJson = gson.toJson(table);

        PatchRequest requestApi = new PatchRequest(table);
        ResponseCallback responseCallBack = new PatchResponseHandler();
        RequestExecutor2 requestExecutor = RequestExecutor2.create();

        try {
            // A thrown exception is reported and logged but not rethrown, so the caller of
            // requestPatch never sees it.
            requestExecutor.execute(requestApi, responseCallBack);
        } catch (Exception e) {
            PatchApmReporter.getInstance().reportRequestError("exception :" + e.toString() + " requestStr:" + requestJson);
            e.printStackTrace();
        }
        // Runs after execute returns, including when execute threw and the error was already
        // reported.
        responseCallBack.getResponseData(null);
    }

}
