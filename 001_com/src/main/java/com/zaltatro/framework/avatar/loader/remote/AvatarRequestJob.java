/*
 * Describes the avatar lookup as a signed GET protocol request with no POST body. The caller's
 * JSON query is wrapped in a one-element JSON array and sent as the data parameter, alongside
 * fixed image-type and CDN parameters. Device and user identity values go out as headers, and the
 * endpoint is chosen through a config key rather than a literal.
 */
package com.zaltatro.framework.avatar.loader.remote;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

class AvatarRequestJob extends ProtocolRequest {

    /**
     * The query object is held by reference, not copied.
     */
    private JSONObject params;

    AvatarRequestJob(JSONObject params) {
        this.params = params;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // A null entity means no request body is supplied, matching the GET request type.
        return null;
    }

    @Override
    public String getGetRequestParams() {
        // publish_time, count and version are removed from the query object before wrapping, so
        // they travel as top-level parameters. Because this changes the caller's JSONObject, a
        // second getGetRequestParams call no longer finds them.
        Object publishTime = params.remove("publish_time");
        Object count = params.remove("count");
        Object version = params.remove("version");
        // Example: a query {hash, filename, count:1} becomes data=[{hash, filename}] with count=1
        // sent as its own parameter.
        JSONArray dataArray = new JSONArray();
        dataArray.put(params);

        RequestParamsBuilder builder = RequestParamsBuilder.create()
                .withDefaults()
                .sign()
                .put("author_image_type", "4,5")
                .put("album_image_type", "-3")
                .put("isCdn", Integer.valueOf(1))
                .put("data", dataArray.toString());
        if (publishTime != null)
            builder.put("publish_time", publishTime);
        if (count != null)
            builder.put("count", count);
        if (version != null)
            builder.put("version", version);
        return RequestParamsBuilder.toQueryString(builder.build(), true);
    }

    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenImageUrlAlbumSingerV2;
    }

    @Override
    public Header[] getHeaders() {
        List<Header> headers = new ArrayList<>();
        // The headers are rebuilt on every call, so they reflect the login state and settings at
        // the time of the request.
        headers.add(new BasicHeader("mid", DisplayUtils.getMid(KGCommonApplication.getContext())));
        headers.add(new BasicHeader("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)));
        headers.add(new BasicHeader("clientVer", "" + DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        headers.add(new BasicHeader("uuid", CommonSettingPrefs.getInstance().getUuid()));
        headers.add(new BasicHeader("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash()));
        headers.add(new BasicHeader("userid", "" + UserVipHelper.getLoginUserId()));
        // An empty token is replaced by a single space, so the token header is never sent empty.
        // The token getter is called twice, once for the check and once for the value.
        headers.add(new BasicHeader("token", "".equals(UserVipHelper.getTokenOrCloud()) ? " " : UserVipHelper.getTokenOrCloud()));
        headers.add(new BasicHeader("KG-TID", String.valueOf(336)));
        return headers.toArray(new Header[0]);
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public String getRequestModuleName() {
        return "Avatar";
    }
}
