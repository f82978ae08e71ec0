package com.zaltatro.common.musicfees.mediastore.parser;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.musicfees.mediastore.entity.ModuleInfo;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.musicfees.mediastore.entity.PrivilegeRequestParams;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The media store's fee protocol (listen.mediastore.url.default): a signed POST whose JSON body
 * names the behavior ("play", "download", "buy", "owned" or "remain") and what it is about, read
 * back by MusicFeesParser. What the user may play, download or has bought is what the server
 * answers; null when the request or its reply fails.
 */
public class BuyRequester {

    private Map<String, String> userParams;

    /**
     * Reads the client's and the user's params (user id, token) now, so that the requests that
     * follow go out for the same user.
     */
    public void prepare() {
        userParams = RequestParamsBuilder.create().withDefaults().with("userid", "token", "plat").build();
    }

    /**
     * Asks what the user may do (behavior) with items, for the module that asks; relate 1 asks
     * for the related goods too (the song's other qualities and parts). A requestId other than 0
     * is sent along to tie the reply to the caller's request.
     */
    public MusicFeesResponse request(ModuleInfo module, String behavior, int relate, List<MediaItemEntity> items, long requestId) {
        return request(module, behavior, relate, items, requestId, null);
    }

    /**
     * As request, with the privilege query's options: whether the listen part is checked
     * ("check_listen") and whether only playable goods count ("playable"), 1 or 0 as relate.
     */
    public MusicFeesResponse request(ModuleInfo module, String behavior, int relate, List<MediaItemEntity> items, long requestId,
                                     PrivilegeRequestParams params) {
        JSONObject body = new JSONObject();
        try {
            body.put("behavior", behavior);
            body.put("relate", relate);
            if (params != null) {
                body.put("check_listen", params.isCheckListen() ? 1 : 0);
                body.put("playable", params.isPlayable() ? 1 : 0);
            }
            if (module != null) {
                body.put("module", new JSONObject(module.toJsonString()));
            }
            JSONArray resource = new JSONArray();
            if (items != null) {
                for (MediaItemEntity item : items) {
                    if (item != null) {
                        resource.put(item.toJsonObject());
                    }
                }
            }
            body.put("resource", resource);
            if (requestId != 0) {
                body.put("requestid", requestId);
            }
        } catch (JSONException e) {
            return null;
        }
        return send(body);
    }

    /** One page (from 1) of the goods of type ("audio", "album") that the user has bought. */
    public MusicFeesResponse requestOwned(String type, int page, int pageSize) {
        JSONObject body = new JSONObject();
        try {
            body.put("behavior", "owned");
            body.put("type", type);
            body.put("page", page);
            body.put("pagesize", pageSize);
        } catch (JSONException e) {
            return null;
        }
        return send(body);
    }

    /**
     * The downloads left in the user's music package; a successful answer is kept as the last
     * known count.
     */
    public MusicFeesResponse requestRemain() {
        JSONObject body = new JSONObject();
        try {
            body.put("behavior", "remain");
        } catch (JSONException e) {
            return null;
        }
        MusicFeesResponse response = send(body);
        if (response != null && response.getStatus() == 1 && response.getData() != null) {
            CommonSettingPrefs.getInstance().setMediaStoreLastVipRemainNum(response.getData().getRemain());
        }
        return response;
    }

    private MusicFeesResponse send(JSONObject body) {
        if (userParams == null) {
            prepare();
        }
        String json = body.toString();
        FeesRequest request = new FeesRequest(json);
        request.setParams(new Hashtable<String, Object>(
                RequestParamsBuilder.create().putAll(userParams).withBody(json).build()));
        MusicFeesParser parser = new MusicFeesParser();
        MusicFeesResponse response = new MusicFeesResponse();
        try {
            RequestExecutor2.create().request(request, parser);
            parser.getResponseData(response);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logError("musicfees", e.toString());
            }
            return null;
        }
        return response;
    }

    static class FeesRequest extends ProtocolRequest {
        private final String body;

        FeesRequest(String body) {
            this.body = body;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                StringEntity entity = new StringEntity(body, "utf-8");
                entity.setContentType("application/json");
                return entity;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMediastoreUrlDefault;
        }
    }
}
