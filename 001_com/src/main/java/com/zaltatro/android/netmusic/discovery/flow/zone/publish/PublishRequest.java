package com.zaltatro.android.netmusic.discovery.flow.zone.publish;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.DynamicPost;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends one dynamic that the user wrote (text, pictures, at most one song) to
 * LISTEN_KUHAO_ACTIVITY_POST. The body is the post's own JSON form with the user's credentials.
 */
public class PublishRequest extends ProtocolRequest {

    private final DynamicPost post;
    private boolean endStartFlow;

    public PublishRequest(DynamicPost post) {
        this.post = post;
    }

    public DynamicPost getPost() {
        return post;
    }

    /** Set when the composer was opened from the zone list's add button and goes back to it. */
    public void setEndStartFlow(boolean endStartFlow) {
        this.endStartFlow = endStartFlow;
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_KUHAO_ACTIVITY_POST;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            JSONObject json = new JSONObject(DynamicPost.toJson(post));
            json.put("kguid", UserVipHelper.getLoginUserId());
            json.put("token", UserVipHelper.getTokenOrCloud());
            json.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            json.put("_t", System.currentTimeMillis() / 1000);
            json.put("from_flow", endStartFlow ? 1 : 0);
            return new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "FlowMoment";
    }
}
