package com.zaltatro.framework.netmusic.bills.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.framework.netmusic.bills.entity.SingerRelatedItem;
import com.zaltatro.framework.netmusic.bills.entity.SingerTabResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the singer page's extra tab: {status, errcode, data: {extra, info: [{name,
 * kanchangparams}, ...]}}. A blocking call: run it on a work thread.
 */
public class SingerInteractionApi {
    /** No key in the tree names this service; the value is made up after the caller. */
    private static final ConfigKey URL_KEY = new ConfigKey("listen.singermodule.url.interaction");

    private final Context context;

    public SingerInteractionApi(Context context) {
        this.context = context;
    }

    public SingerTabResult request(int page, int type, long singerId) throws Exception {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("page", page);
        params.put("type", type);
        params.put("singerid", singerId);
        InteractionRequest request = new InteractionRequest();
        request.setParams(params);
        InteractionParser parser = new InteractionParser();
        RequestExecutor2.create().request(request, parser);
        SingerTabResult result = new SingerTabResult();
        parser.getResponseData(result);
        return result;
    }

    private static class InteractionRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return URL_KEY;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SingerInteraction";
        }
    }

    private static class InteractionParser extends AbsResponseCallback<SingerTabResult> {
        @Override
        public void getResponseData(SingerTabResult result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("errcode");
                JSONObject data = json.optJSONObject("data");
                if (result.status != 1 || data == null) {
                    return;
                }
                result.extra = data.optString("extra");
                result.items = new ArrayList<>();
                JSONArray array = data.optJSONArray("info");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        SingerRelatedItem entry = new SingerRelatedItem();
                        entry.name = item.optString("name");
                        entry.kanchangParams = item.optString("kanchangparams");
                        result.items.add(entry);
                    }
                }
            } catch (Exception e) {
                result.status = 0;
            }
        }
    }
}
