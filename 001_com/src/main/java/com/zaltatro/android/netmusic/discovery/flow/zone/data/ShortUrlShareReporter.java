package com.zaltatro.android.netmusic.discovery.flow.zone.data;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Tells the music hub (LISTEN_MUSICHUB_URL_SYNC_SHAREINFO) that a dynamic was shared through its
 * short link, so its share count grows. Sent in the background; the answer is only logged.
 */
public class ShortUrlShareReporter {

    /** id: the shared dynamic's id (its stat's end time). */
    public static void reportShareAsync(final long id) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ShareRequest request = new ShareRequest(id);
                AbsResponseCallback<Object> callback = new AbsResponseCallback<Object>() {
                    @Override
                    public void getResponseData(Object result) {
                    }
                };
                try {
                    RequestExecutor2.create().execute(request, callback);
                    if (DebugLog.isDebug) {
                        DebugLog.d("ShortUrlShareReporter", "share " + id + ": " + callback.getResponseString());
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static class ShareRequest extends ProtocolRequest {
        private final long id;

        ShareRequest(long id) {
            this.id = id;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICHUB_URL_SYNC_SHAREINFO;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("userid", UserVipHelper.getLoginUserId());
                body.put("token", UserVipHelper.getToken());
                body.put("id", id);
                return new StringEntity(body.toString(), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }
    }
}
