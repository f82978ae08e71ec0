/*
 * Sends trace data to the statistics service and reports whether it was accepted. uploadText
 * encodes text as UTF-8; uploadBytes takes bytes that are already prepared. When CsccConfig is
 * enabled, both hand the bytes to CsccManager. Otherwise they post a TraceUploadRequest through
 * RequestExecutor2, and StatisticsResponseHandler captures the reply text, which onResponse copies
 * into a ResponseResult. Success on that path means the reply equals "OK", ignoring case.
 * TraceUploadRequest puts a binary header in front of the payload and builds the URL from
 * configuration and the device id.
 */
package com.zaltatro.common.statistics.easytrace;

import com.jcraft.jzlib.DataZipUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.statistics.cscc.CsccConfig;
import com.zaltatro.common.statistics.cscc.CsccManager;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class TraceUploader {

    /**
     * Set at the start of each upload call and read later in that call by execute, to choose the
     * charset for decoding the debug copy.
     */
    private boolean useUtf8Charset;

    public boolean uploadText(String text) {
        try {
            useUtf8Charset = true;
            if (CsccConfig.isEnabled()) {
                // The CRLF is appended only on the Cscc path, where bytes are sent uncompressed;
                // the HTTP path zips the text exactly as given.
                text += "\r\n";
            }
            byte[] rawBytes = text.getBytes("UTF-8");
            logDebug("zlib before : " + rawBytes.length + ",content=" + text);
            // With Cscc enabled the raw UTF-8 bytes go out unchanged; otherwise DataZipUtil.zip is
            // called with -1 as its second argument.
            byte[] dataBytes = CsccConfig.isEnabled() ? rawBytes : DataZipUtil.zip(rawBytes, -1);
            logDebug("zlib after : " + dataBytes.length + ",content=" + new String(dataBytes));
            // An empty result counts as success, and no request is made.
            if (dataBytes.length == 0) {
                return true;
            }
            TraceUploadRequest task = new TraceUploadRequest(dataBytes, useUtf8Charset);
            // The Cscc path returns CsccManager's own result and skips the HTTP request and the
            // response handling.
            if (CsccConfig.isEnabled()) {
                CsccEntity entity = new CsccEntity(10032, null, dataBytes, false, 0);
                return CsccManager.getInstance().upload(entity, true);
            }
            ResponseCallback handler = new StatisticsResponseHandler();
            execute(task, handler);
            ResponseResult result = new ResponseResult();
            // Success requires the captured reply to be "OK" in any case. A null body is stored as
            // "" and any other text gives false.
            handler.getResponseData(result);
            return result.value != null && "OK".equalsIgnoreCase(result.value);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("exception throwed");
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null dataBytes throws on the length read, and the Exception handler turns that into false.
     * Unlike uploadText, this method catches only Exception, so an Error propagates to the caller.
     */
    public boolean uploadBytes(byte[] dataBytes, boolean isText) {
        try {
            if (dataBytes.length == 0) {
                return true;
            }
            // isText selects both the utf8encode URL flag and the charset used for the debug
            // decode.
            useUtf8Charset = isText;
            TraceUploadRequest task = new TraceUploadRequest(dataBytes, isText);
            if (CsccConfig.isEnabled()) {
                CsccEntity entity = new CsccEntity(10032, null, dataBytes, false, 0);
                return CsccManager.getInstance().upload(entity, true);
            }
            ResponseCallback handler = new StatisticsResponseHandler();
            execute(task, handler);
            ResponseResult result = new ResponseResult();
            handler.getResponseData(result);
            return result.value != null && "OK".equalsIgnoreCase(result.value);
        } catch (Exception e) {
            logDebug("exception throwed");
            e.printStackTrace();
            return false;
        }
    }

    // Debug output is disabled; only the flag is read.
    private void logDebug(String message) {
        boolean debug = DebugLog.DEBUG;
    }

    /**
     * The cast requires a TraceUploadRequest; both callers pass one. In debug mode the payload is
     * unzipped and decoded as UTF-8 or GBK according to useUtf8Charset, then handed to logDebug.
     */
    private void execute(NetworkRequest2 request, ResponseCallback<Object> handler) throws Exception {
        RequestExecutor2.create().execute(request, handler);
        TraceUploadRequest taskWrapper = (TraceUploadRequest) request;
        if (DebugLog.isDebug()) {
            byte[] unzipped = DataZipUtil.unZip(taskWrapper.payload);
            logDebug(new String(unzipped, useUtf8Charset ? "UTF-8" : "GBK"));
        }
    }

    /**
     * Records the reply body in response, and onResponse later copies it into the caller's
     * ResponseResult. canRetry returns false, and the response type is the text checker.
     */
    class StatisticsResponseHandler extends BaseProtocolCallback<ResponseResult> implements BaseRequestClient.ResponseListener2 {
        private String response = null;

        @Override
        public boolean canRetry() {
            return false;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void setContent(byte[] result) {
            if (result != null) {
                if ("OK".equalsIgnoreCase(new String(result))) {
                    logDebug("OK return");
                    response = "OK";
                } else {
                    logDebug("Other return");
                    response = new String(result);
                }
            } else {
                logDebug("Null return");
                response = "";
            }
        }

        @Override
        public void onResponse(ResponseResult result) {
            result.value = response;
        }

        @Override
        public void onContentReceived(int statusCode, String responseString, int networkStatus, byte[] responseBody) {}

        @Override
        public boolean needsBody() {
            return true;
        }

        @Override
        public void onHeadersReceived(int status, String responseString, int networkStatus, Header[] headers) {}
    }

    class ResponseResult {
        public String value;
    }

    /**
     * Carries the payload and the UTF-8 flag, from which getPostRequestEntity and getUrl build the
     * POST request.
     */
    public static class TraceUploadRequest extends BaseProtocol {

        byte[] payload;

        boolean utf8Encode;

        TraceUploadRequest(byte[] payload, boolean utf8Encode) {
            this.payload = payload;
            this.utf8Encode = utf8Encode;
        }

        @Override
        public String getRequestModuleName() {
            return "Statistics";
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        /**
         * Builds the header again on every call: prefix, user id, version code, encoded current
         * time, one zero byte, and the payload length, followed by the payload. The version code
         * is cast to short, which keeps only its low 16 bits, so 40000 would be sent as -25536.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            byte[] prefixBytes = TraceIdGenerator.generatePrefix();
            byte[] userIdBytes = ByteUtil.toBytes(UserVipHelper.getLoginUserId());
            byte[] versionCodeBytes = ByteUtil.toBytes((short) DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            byte[] encodedTime = ByteUtil.toBytes(TraceIdGenerator.encodeTime(System.currentTimeMillis()));
            byte[] reserveByte = new byte[]{0};
            byte[] payloadLengthBytes = ByteUtil.toBytes(payload.length);

            // 23 is only the initial capacity; ByteArrayBuffer grows if the parts are longer.
            ByteArrayBuffer headerBuffer = new ByteArrayBuffer(23);
            headerBuffer.append(prefixBytes, 0, prefixBytes.length);
            headerBuffer.append(userIdBytes, 0, userIdBytes.length);
            headerBuffer.append(versionCodeBytes, 0, versionCodeBytes.length);
            headerBuffer.append(encodedTime, 0, encodedTime.length);
            headerBuffer.append(reserveByte, 0, reserveByte.length);
            headerBuffer.append(payloadLengthBytes, 0, payloadLengthBytes.length);

            byte[] headerBytes = headerBuffer.toByteArray();

            ByteArrayBuffer bodyBuffer = new ByteArrayBuffer(payload.length);
            bodyBuffer.append(payload, 0, payload.length);
            byte[] bodyBytes = bodyBuffer.toByteArray();

            ByteArrayBuffer fullPayloadBuffer = new ByteArrayBuffer(payload.length + 23);
            fullPayloadBuffer.append(headerBytes, 0, headerBuffer.length());
            fullPayloadBuffer.append(bodyBytes, 0, bodyBuffer.length());

            byte[] fullPayloadBytes = fullPayloadBuffer.toByteArray();
            ByteArrayEntity entity = new ByteArrayEntity(fullPayloadBytes);
            entity.setContentType("application/octet-stream");
            return entity;
        }

        @Override
        public String getUrl() {
            // The device id passes through StringUtils.encrypt before being appended as imei. With
            // utf8Encode true the URL is the configured base plus "?cmd=10000&utf8encode=1&imei="
            // and the id; otherwise the utf8encode pair is left out.
            String imei = StringUtils.encrypt(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            return utf8Encode
                    ? ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleUrlBehavior) + "?cmd=10000&utf8encode=1&imei=" + imei
                    : ConfigManager2.getInstance().getString(ListenConfigKeys.listenStatsmoduleUrlBehavior) + "?cmd=10000&imei=" + imei;
        }
    }
}
