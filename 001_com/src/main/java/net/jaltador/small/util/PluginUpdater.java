/*
 * Asks the server which plugin patches this app version should fetch, starts a download for each
 * one, and applies per-plugin blacklists. requestPluginList sends a GET carrying platform, app
 * version, user type, channel, and a URL-encoded JSON map from each AppBundle's version key to the
 * bundle version already downloaded. The response callback keeps the bytes from setContent and, in
 * onResponse, parses a JSON status. On status 1 it walks every AppBundle, storing a PatchData and
 * starting a download for each entry under data, then passes each bundle's black array to
 * Small.setBlacklist.
 */
package net.jaltador.small.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

/**
 * 插件拉取
 */

public class PluginUpdater {

    public void requestPluginList() {
        Hashtable paramHashtable = new Hashtable();
        paramHashtable.put("platform", String.valueOf(1));
        paramHashtable.put("app_ver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        paramHashtable.put("usertype", CommonSettingPrefs.getInstance().getLoadingFlags());
        paramHashtable.put("channelID", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        JSONObject packageJson = new JSONObject();
        // For example, a bundle whose getVersion is "101" with downloaded version 5 adds
        // "101":"5"; values are always strings. A put that fails is printed, and the remaining
        // bundles are still added.
        for (AppBundle appBundle : AppBundle.values()) {
            int zid = Small.getDownloadBundleVersion(appBundle);
            try {
                packageJson.put(appBundle.getVersion(), String.valueOf(zid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        paramHashtable.put("package_ver", UrlEncodeUtils.urlEncode(packageJson.toString()));
        UpdateRequest request = new UpdateRequest(paramHashtable);
        if (DebugLog.isDebug) {
            DebugLog.debug("pluginpatch", "requestPlugin " + packageJson.toString());
        }
        ResponseCallback callback = new UpdateResponseCallback();
        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        try {
            requestExecutor2.execute(request, callback);
        } catch (Exception e) {
            // request failures are ignored; the response is parsed either way
        }
        callback.getResponseData((Object) null);
    }

    private class UpdateRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUtilmoduleUrlUpdatePatch;
        }

        public UpdateRequest(Hashtable<String, Object> paramHashtable) {
            setParams(paramHashtable);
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
        public String getUrl() {
            return null;
        }
    }

    private class UpdateResponseCallback extends BaseProtocolCallback<ResponseCallback> {

        /**
         * Set by setContent; onResponse does nothing while this is null.
         */
        private byte[] responseBody;

        @Override
        public void setContent(byte[] content) {
            responseBody = content;
        }

        @Override
        public void onContentReceived(int statusCode, String statusLine, int length, byte[] content) {

        }

        @Override
        public void onHeadersReceived(int statusCode, String statusLine, int length, Header[] headers) {

        }

        @Override
        public void onResponse(ResponseCallback permissionPush) {
            if (null != responseBody) {
                try {
                    String ret = new String(responseBody);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("pluginpatch", "result " + ret);
                    }
                    JSONObject json = new JSONObject(ret);
                    // A missing or null status ends processing, and status values other than 0 and
                    // 1 are ignored.
                    if (json.isNull("status")) {
                        return;
                    }
                    int status = json.getInt("status");
                    if (status == 0) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("pluginpatch", "错误码 " + json.getInt("errcode"));
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("pluginpatch", "错误信息 " + json.getString("error"));
                        }
                    } else if (status == 1) {
                        // Only bundles whose version key appears in data are handled. The key also
                        // serves as the numeric appId, so a non-numeric key throws
                        // NumberFormatException. That exception, like a JSONException from any
                        // missing field, stops this loop and skips the blacklist step through the
                        // outer catch.
                        if (!json.isNull("data")) {
                            JSONObject dataJson = json.getJSONObject("data");
                            for (AppBundle appBundle : AppBundle.values()) {
                                String appid = appBundle.getVersion();
                                if (!dataJson.isNull(appid)) {
                                    JSONObject value = dataJson.getJSONObject(appid);
                                    if (DebugLog.isDebug) {
                                        DebugLog.debug("pluginpatch", "插件 " + value.toString());
                                    }
                                    PatchData patch = new PatchData();
                                    patch.bundleName = appBundle.getName();
                                    patch.appId = Integer.valueOf(appid);
                                    patch.version = value.getInt("ver");
                                    //zip_id
                                    patch.zipId = Integer.valueOf(value.getString("zip_id"));
                                    String downloadUrl = value.getString("url");
                                    //zip_md5
                                    patch.zipMd5 = value.getString("zip_md5");
                                    //hash
                                    patch.hash = value.getString("hash");
                                    //name
                                    patch.name = value.getString("name");
                                    //publish
                                    patch.publish = Integer.valueOf(value.getString("publish"));

                                    // The PatchData is filled in first, but an empty url skips the
                                    // bundle before anything is stored or downloaded.
                                    if (TextUtils.isEmpty(downloadUrl)) {
                                        continue;
                                    }
                                    patch.type = "plugin";
                                    // Stored under the download URL before the download is
                                    // started.
                                    PatchStore.putPatch(downloadUrl, patch);
                                    KGFile kgFile = new KGFile();
                                    kgFile.setFileUrl(downloadUrl);
                                    // The file name joins bundle name, app version code and patch
                                    // version with underscores, for example name_300_7, with the
                                    // extension .patch.
                                    kgFile.setFileName(appBundle.getName() + "_" + DisplayUtils.getVersionCode(KGCommonApplication.getContext()) + "_" + patch.version);
                                    kgFile.setExtName(".patch");
                                    kgFile.setFileType(12);
                                    kgFile.setSourceUrl(downloadUrl);
                                    FileHolder fileHolder = new FileHolder();
                                    fileHolder.setType(FileHolderType.FILE_HOLDER_TYPE_SYSTEMCOMPONENT.getValue());
                                    fileHolder.setName("");
                                    DownloadFacade.startDownload(kgFile, fileHolder, true);
                                }
                            }
                        }

                        // Each blacklist array is collected into a set, so repeated names collapse
                        // to one entry. A bundle absent from black is not passed to setBlacklist
                        // at all.
                        if (!json.isNull("black")) {
                            //处理黑名单
                            JSONObject black = json.getJSONObject("black");
                            for (AppBundle appBundle : AppBundle.values()) {
                                if (!black.isNull(appBundle.getVersion())) {
                                    JSONArray jsonArr = black.getJSONArray(appBundle.getVersion());
                                    Set<String> values = new HashSet<>(jsonArr.length());
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        values.add(jsonArr.getString(i));
                                    }
                                    Small.setBlacklist(appBundle.getPackageName(), values);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Errors are only printed; patches stored and downloads started before the
                    // failure are not undone.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

    }
}
