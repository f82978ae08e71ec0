package com.zaltatro.android.netmusic.discovery.loader;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.discovery.DiscoveryData;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialInfo;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the playlists similar to one playlist (listen.specialmodule.url.similar). The answer's
 * data.info holds the playlists with the keys the recommended playlists use (specialid, slid,
 * suid, specialname, imgurl, play_count, collectcount) and data.tags their tags (tag_id,
 * tag_name). A failed request gives status 0 with its error in statInfo.
 */
public class SpecialInfoLoader {

    private Context context;

    public SpecialInfoLoader(Context context) {
        this.context = context;
    }

    public DiscoverySpecialInfo load(int specialId) {
        DiscoverySpecialInfo info = new DiscoverySpecialInfo();
        SimilarRequest request = new SimilarRequest();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("specialid", specialId);
        request.setParams(params);
        SimilarParser parser = new SimilarParser();
        try {
            RequestExecutor2.create().request(request, parser);
            parser.getResponseData(info);
        } catch (Exception e) {
            info.status = 0;
            info.statInfo.setNetInfo(new NetTaskInfo(e.getClass().getSimpleName(), String.valueOf(e.getMessage())));
        }
        return info;
    }

    /** Drops the context; the loader is not used after this. */
    public void release() {
        context = null;
    }

    private static class SimilarRequest extends ProtocolRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SPECIALMODULE_URL_SIMILAR;
        }
    }

    private static class SimilarParser extends AbsResponseCallback<DiscoverySpecialInfo> {
        @Override
        public void getResponseData(DiscoverySpecialInfo result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                result.status = object.optInt("status");
                if (result.status != 1) {
                    result.statInfo.setNetInfo(new NetTaskInfo(String.valueOf(object.optInt("error_code")), "status " + result.status));
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONArray info = data.optJSONArray("info");
                for (int i = 0; info != null && i < info.length(); i++) {
                    JSONObject json = info.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    DiscoveryData.SimilarItem item = new DiscoveryData.SimilarItem();
                    item.specialId = json.optInt("specialid");
                    item.listId = json.optInt("slid");
                    item.userId = json.optLong("suid");
                    item.name = json.optString("specialname");
                    item.imageUrl = json.optString("imgurl");
                    item.playCount = json.optLong("play_count");
                    item.collectCount = json.optInt("collectcount");
                    result.specials.add(item);
                }
                JSONArray tags = data.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    JSONObject json = tags.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    DiscoveryData.SimilarTag tag = new DiscoveryData.SimilarTag();
                    tag.id = json.optInt("tag_id");
                    tag.name = json.optString("tag_name");
                    result.tags.add(tag);
                }
            } catch (Exception e) {
                result.status = 0;
                result.statInfo.setNetInfo(new NetTaskInfo("parse", String.valueOf(e.getMessage())));
            }
        }
    }
}
