package com.zaltatro.framework.download.request;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PacketCodec;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Asks whether the user may download the charged songs at a quality, in the binary form of
 * AccountInfoLoader. The reply is one status byte: 144 allows all, 152 to 157 refuse them.
 */
public class DownloadStatusQuery {

    private static final short COMMAND = 10172;

    private Context context;
    private KGSong[] songs;
    private short quality;

    public DownloadStatusQuery(Context context, KGSong[] songs, short quality) {
        this.context = context;
        this.songs = songs;
        this.quality = quality;
    }

    public static class StatusResult {
        public int status;

        @Override
        public String toString() {
            return "StatusResult{status=" + status + "}";
        }
    }

    /** Null when the request fails or no reply came. */
    public StatusResult queryStatus() {
        StatusResponseHandler handler = new StatusResponseHandler();
        try {
            RequestExecutor2.create().execute(new StatusRequest(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatusResult result = new StatusResult();
        return handler.readStatus(result) ? result : null;
    }

    private class StatusResponseHandler implements ResponseCallback<StatusResult> {
        private byte[] response = null;

        boolean readStatus(StatusResult result) {
            getResponseData(result);
            return response != null && response.length > PacketCodec.HEAD_LENGTH;
        }

        @Override
        public void onResponseHeaders(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onResponseBody(int errorType, String message, int statusCode, byte[] data) {
        }

        @Override
        public void getResponseData(StatusResult result) {
            if (response == null || response.length <= PacketCodec.HEAD_LENGTH) {
                return;
            }
            byte[] decoded = new byte[response.length - PacketCodec.HEAD_LENGTH];
            PacketCodec.decode(response, decoded);
            result.status = 0xFF & decoded[0];
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                response = data;
            }
        }
    }

    private class StatusRequest implements NetworkRequest2 {

        @Override
        public HttpEntity getPostRequestEntity() {
            // The append order below is the packet layout.
            ByteArrayBuffer buffer = new ByteArrayBuffer(10);
            byte[] commandBytes = ByteUtil.toBytes(COMMAND);
            buffer.append(commandBytes, 0, commandBytes.length);
            byte[] versionBytes = ByteUtil.toBytes((short) DisplayUtils.getVersionCode(context));
            buffer.append(versionBytes, 0, versionBytes.length);
            byte[] userIdBytes = ByteUtil.toBytes(UserVipHelper.getLoginUserId());
            buffer.append(userIdBytes, 0, userIdBytes.length);
            byte[] qualityBytes = ByteUtil.toBytes(quality);
            buffer.append(qualityBytes, 0, qualityBytes.length);
            byte[] countBytes = ByteUtil.toBytes((short) songs.length);
            buffer.append(countBytes, 0, countBytes.length);
            for (KGSong song : songs) {
                byte[] hashBytes = StringUtils.toSafeString(song.getHashValue()).getBytes();
                buffer.append(0xFF & hashBytes.length);
                buffer.append(hashBytes, 0, hashBytes.length);
            }
            ByteArrayEntity entity = new ByteArrayEntity(PacketCodec.encode(buffer.toByteArray()));
            entity.setContentType("application/octet-stream");
            return entity;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Download";
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.DOWNLOAD_STATUS_QUERY_URL);
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }
    }
}
