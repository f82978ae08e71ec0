package com.zaltatro.framework.download.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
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

import java.util.ArrayList;

/**
 * Asks the charge status of songs by hash, in the binary form of AccountInfoLoader: the reply is a
 * status byte (144 on success), a 2-byte count, then per song a length-prefixed hash and a signed
 * charge status byte.
 */
public class SongChargeQuery {

    private static final short COMMAND = 10171;

    private ArrayList<KGSong> songs;

    public SongChargeQuery(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    /**
     * Songs that carry only the hash and the charge status the server gave; empty when the request
     * fails or the status is not 144.
     */
    public ArrayList<KGSong> querySongCharge() {
        ArrayList<KGSong> result = new ArrayList<KGSong>();
        ChargeResponseHandler handler = new ChargeResponseHandler();
        try {
            RequestExecutor2.create().execute(new ChargeRequest(), handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.getResponseData(result);
        return result;
    }

    private class ChargeResponseHandler implements ResponseCallback<ArrayList<KGSong>> {
        private byte[] response = null;

        @Override
        public void onResponseHeaders(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void onResponseBody(int errorType, String message, int statusCode, byte[] data) {
        }

        @Override
        public void getResponseData(ArrayList<KGSong> result) {
            if (response == null) {
                return;
            }
            try {
                byte[] decoded = new byte[response.length - PacketCodec.HEAD_LENGTH];
                PacketCodec.decode(response, decoded);
                if ((0xFF & decoded[0]) != 144) {
                    return;
                }
                int count = 0xFFFF & ByteUtil.toShort(new byte[]{decoded[1], decoded[2]});
                int offset = 3;
                for (int i = 0; i < count; i++) {
                    int hashLength = 0xFF & decoded[offset];
                    String hash = new String(decoded, offset + 1, hashLength, "utf-8");
                    offset += 1 + hashLength;
                    KGSong song = new KGSong("");
                    song.setHashValue(hash);
                    song.setChargeStatus(decoded[offset]);
                    offset++;
                    result.add(song);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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

    private class ChargeRequest implements NetworkRequest2 {

        @Override
        public HttpEntity getPostRequestEntity() {
            // The append order below is the packet layout.
            ByteArrayBuffer buffer = new ByteArrayBuffer(10);
            byte[] commandBytes = ByteUtil.toBytes(COMMAND);
            buffer.append(commandBytes, 0, commandBytes.length);
            byte[] versionBytes = ByteUtil.toBytes((short) DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            buffer.append(versionBytes, 0, versionBytes.length);
            byte[] userIdBytes = ByteUtil.toBytes(UserVipHelper.getLoginUserId());
            buffer.append(userIdBytes, 0, userIdBytes.length);
            byte[] countBytes = ByteUtil.toBytes((short) songs.size());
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
            return ConfigManager2.getInstance().getString(AppConfigKeys.SONG_CHARGE_QUERY_URL);
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }
    }
}
