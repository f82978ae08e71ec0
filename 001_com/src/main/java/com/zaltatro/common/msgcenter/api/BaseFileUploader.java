/*
 * Uploads one local file as the raw POST body to a configured upload URL, sends signed client
 * details in the query string, and returns the server's JSON reply as a ResponseEntity. uploadFile
 * builds the parameters, UploadRequest turns them into the URL, body and Host header,
 * RequestExecutor2 runs the request, and UploadResponseHandler keeps the response text until
 * parseResult fills the entity. Subclasses supply the URL config key, the config name and the
 * optional type value, and may change the extension or the content type.
 */
package com.zaltatro.common.msgcenter.api;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.msgcenter.entity.ResponseEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 文件上传公用类
 */
@SuppressWarnings("deprecation")
public abstract class BaseFileUploader {

    /**
     * These values reach the executor only when customTimeout is true, which only the two-argument
     * constructor sets; the no-argument constructor leaves the executor's own defaults in place.
     */
    protected int connectTimeout = 0; // 连接超时（毫秒）
    protected int readTimeout = 0; // 读取超时（毫秒）
    protected boolean customTimeout = false; // 是否使用自定义的超时时间

    // 构造函数中指定超时时间
    public BaseFileUploader(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.customTimeout = true;
    }

    // 构造函数中不指定超时时间
    public BaseFileUploader() {
    }

    /**
     * 上传文件
     */
    public ResponseEntity uploadFile(File file) {
        ResponseEntity result = new ResponseEntity();
        // 检查文件合法性
        if (file == null || !file.exists() || file.isDirectory()) {
            // A null, missing or directory file returns at once with status -1, and no request is
            // sent.
            result.setStatus(-1);
            return result;
        }

        // 请求参数
        String app_id = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String app_key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = StringUtils
                .toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        // This is seconds since the epoch; the same value is signed into key and sent as
        // clienttime, so both must come from this one variable.
        long clienttime = System.currentTimeMillis() / 1000;
        Md5Helper helper = new Md5Helper();
        // The signature input joins app id, app key, version code and seconds with no separator:
        // for example "1" + "k" + 100 + 1700000000 gives "1k1001700000000", whose lowercase MD5
        // becomes key.
        String tempKey = app_id + app_key + String.valueOf(clientver)
                + clienttime;
        String key = helper.getMd5(tempKey).toLowerCase();

        // Hashtable rejects null values, so every value put here must be non-null or put throws
        // before any request is built.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("appid", app_id);
        params.put("clientver", String.valueOf(clientver));
        params.put("mid", mid);
        params.put("clienttime", String.valueOf(clienttime));
        params.put("key", key);
        // The type parameter is left out when the subclass returns an empty or null type.
        if (!TextUtils.isEmpty(getFileType())) {
            params.put("type", getFileType());
        }
        params.put("extend_name", getFileExtension(file));

        UploadRequest request = new UploadRequest(params, file);
        UploadResponseHandler handler = new UploadResponseHandler();

        RequestExecutor2 executor = RequestExecutor2.create();
        if (customTimeout) {
            executor.setTimeout(this.connectTimeout, this.readTimeout);
        }
        // parseResult runs on both paths, so even a thrown execute yields an entity built from
        // whatever response text arrived, or status 0 if nothing can be parsed.
        try {
            executor.execute(request, (ResponseCallback) handler);
            handler.parseResult(result);
        } catch (Exception e) {
            handler.parseResult(result);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 上传文件
     *
     * @param pathname 文件路径
     */
    public ResponseEntity uploadFile(String pathname) {
        // The path is wrapped without checks; the File overload rejects a missing file or a
        // directory with status -1.
        File file = new File(pathname);
        return uploadFile(file);
    }

    /**
     * Joins the entries as key=value pairs separated by "&", URL-encoding each value as UTF-8 but
     * not the key. The order follows Hashtable iteration, not insertion. For {"a":"x y"} the
     * result is "a=x+y", and a failed encoding leaves the pair as "key=".
     */
    protected static String encodeParams(Hashtable<String, String> params) {
        String key = "";
        StringBuilder paramsStr = new StringBuilder();
        for (Iterator<String> iterator = params.keySet().iterator(); iterator
                .hasNext(); ) {
            key = iterator.next();
            if (paramsStr.length() > 0) {
                paramsStr.append("&");
            }
            paramsStr.append(key).append("=");
            try {
                paramsStr.append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                paramsStr.append("");
            }
        }
        return paramsStr.toString();
    }

    /**
     * 子类指定上传域名的配置key
     */
    public abstract ConfigKey getUrlConfigKey();

    /**
     * 子类指定上传域名的配置项name
     */
    public abstract String getUrlConfigName();

    /**
     * 子类指定服务器需要的文件类型
     */
    public abstract String getFileType();

    /**
     * 获取文件扩展名
     */
    protected String getFileExtension(File file) {
        // Returns the text after the last dot, or "" for a missing file, a directory, a name with
        // no dot or a name ending in a dot. For example "a.tar.gz" gives "gz", "photo.JPEG" gives
        // "JPEG", "name." gives "", and ".rc" gives "rc" because a leading dot still counts.
        if (file == null || !file.exists() || file.isDirectory()) {
            return "";
        }
        String filename = file.getName();
        int dot = filename.lastIndexOf('.');
        String ext = "";
        if ((dot > -1) && (dot < (filename.length() - 1))) {
            ext = filename.substring(dot + 1);
        }
        return ext;
    }

    /**
     * 子类指定上传文件的类型，不同类型对应的值请查找HTTP协议之Content-Type字段
     */
    protected String getContentType() {
        // This value becomes the FileEntity's content type; a subclass overrides it to send a
        // specific MIME type.
        return "application/octet-stream";
    }

    /**
     * Builds the request from uploadFile's parameters and reads the subclass's URL settings
     * through the outer instance.
     */
    private class UploadRequest extends BaseProtocol {

        private Hashtable<String, String> params;
        private File file;
        /**
         * Only getUrl fills this field, so getHeaders sends an explicit Host header only after
         * getUrl has run with a parsable URL; otherwise it uses the base headers.
         */
        private String host;

        public UploadRequest(Hashtable<String, String> params, File file) {
            this.params = params;
            this.file = file;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The file is checked again here; if it vanished after uploadFile's check, no body
            // entity is returned.
            if (file != null && file.exists() && !file.isDirectory()) {
                return new FileEntity(file, BaseFileUploader.this.getContentType());
            }
            return null;
        }

        @Override
        public String getUrl() {
            // A null or empty configured URL falls back to a built-in default upload address.
            String url = ConfigManager2.getInstance().getString(getUrlConfigKey());
            if (url == null || TextUtils.isEmpty(url)) {
                url = "http://upload.example/stream_upload";
            }
            try {
                // A malformed URL leaves host unchanged, and the URL is still returned with its
                // query string.
                URL u = new URL(url);
                host = u.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The parameters follow a literal "?", so the configured URL is expected to have no
            // query of its own.
            return url + "?" + encodeParams(this.params);
        }

        @Override
        public Header[] getHeaders() {
            if (!TextUtils.isEmpty(host)) {
                BasicHeader basicHeader = new BasicHeader("Host", host);
                return new Header[]{basicHeader};
            } else {
                return super.getHeaders();
            }
        }

        @Override
        public String getConfigName() {
            // Hands back the subclass's configuration item name.
            return getUrlConfigName();
        }
    }

    /**
     * Collects the response body as text and parses it on demand; each uploadFile call creates its
     * own instance, so one response never leaks into another upload.
     */
    private static class UploadResponseHandler extends
            ResponseHandler<ResponseEntity> {

        private String responseJson;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseChecker() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseBytes(byte[] responseByte) {
            // A null or empty body leaves responseJson as it was, which for a fresh handler is
            // null.
            if (responseByte == null || responseByte.length == 0) {
                return;
            }
            try {
                responseJson = new String(responseByte, "UTF-8");
                if (DebugLog.isDebug) {
                    DebugLog.d("UPLOAD_FILE", "jsonString is "
                            + responseJson);
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * The failure callbacks record nothing; when only they fire, responseJson stays null and
         * parseResult sets status 0.
         */
        @Override
        public void onFailureHeaders(int code, String errorMsg, int nickReqId,
                                     Header[] headers) {
        }

        @Override
        public void onFailureBytes(int code, String errorMsg, int tiemCost,
                                   byte[] responseBody) {
        }

        /**
         * Expects {"status":int,"error_code":int,"data":...}. With
         * {"status":1,"error_code":0,"data":{"fileurl":"u","filename":"n"}} it sets status 1,
         * error code 0, fileUrl "u" and fileName "n", while an empty data string only clears
         * fileUrl. Any exception, such as a missing key, null text or non-object data, sets status
         * to 0 over any status already read, and fields set before the failure stay.
         */
        @Override
        public void parseResult(ResponseEntity result) {
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                result.setStatus(jsonObject.getInt("status"));
                result.setErrorCode(jsonObject.getInt("error_code"));
                if (TextUtils.isEmpty(jsonObject.getString("data"))) {
                    result.getData().setFileUrl("");
                } else {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    result.getData().setFileUrl(dataObject.optString("fileurl"));
                    result.getData().setFileName(dataObject.optString("filename"));
                }
                if (DebugLog.isDebug) {
                    DebugLog.d("postFileEntity", "data is "
                            + result.getData().getFileUrl());
                }
            } catch (Exception e) {
                result.setStatus(0);
                e.printStackTrace();
            }
        }
    }
}
