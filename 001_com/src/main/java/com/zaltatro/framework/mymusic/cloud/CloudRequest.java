package com.zaltatro.framework.mymusic.cloud;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A request to the cloud services. Before each send, prepareParams puts the common client
 * parameters (app id, client version, machine id, client time) into requestParams, and
 * subclasses add their own; the parameters go into the query string.
 */
public abstract class CloudRequest implements NetworkRequest2 {

    protected Hashtable<String, Object> requestParams = new Hashtable<String, Object>();

    protected void prepareParams() {
        if (requestParams == null) {
            requestParams = new Hashtable<String, Object>();
        }
        requestParams.put("appid", DisplayUtils.getAppId());
        requestParams.put("clientver", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        requestParams.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        requestParams.put("clienttime", (int) (System.currentTimeMillis() / 1000));
    }

    /** The query string of the parameters as they stand. */
    public String getRequestString() {
        return RequestParamsBuilder.toQueryString(requestParams);
    }

    @Override
    public String getGetRequestParams() {
        prepareParams();
        return getRequestString();
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    public HttpEntity getRequestEntity() {
        return getPostRequestEntity();
    }

    @Override
    public String getRequestModuleName() {
        return getClass().getSimpleName();
    }

    /** The url that names this request's module in the config. */
    public String getModuleUrl() {
        return getUrl();
    }

    public String getPath() {
        String url = getUrl();
        return TextUtils.isEmpty(url) ? "" : Uri.parse(url).getPath();
    }

    public String getFullUrl() {
        String url = getUrl();
        String query = getRequestString();
        if (TextUtils.isEmpty(query) || url == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    /** The logged-in user's id, as sent to the cloud services. */
    public String getUserId() {
        return String.valueOf(UserVipHelper.getUserId());
    }

    public String getToken() {
        return UserVipHelper.getToken();
    }

    /** Called before a request is sent again: the parameters are prepared anew. */
    public void onRetry() {
        prepareParams();
    }

    /**
     * 按参数名排序拼接 key=value, 前后加appKey, 再取MD5
     */
    public  static String buildSignature(Hashtable<String, Object> params, String jsonData) {
        Set<String> set = params.keySet();
        List<String> list = new ArrayList<String>();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        Collections.sort(list);
        String appKey = ConfigManager2.getInstance().getString(
                AppConfigKeys.listenUsersdkparamAppkey);
        StringBuilder builder = new StringBuilder();
        builder.append(appKey);
        for (int j = 0; j < list.size(); j++) {
            builder.append(list.get(j) + "=" + params.get(list.get(j)));
        }
        builder.append(jsonData);
        builder.append(appKey);
        return Md5Helper.toMd5(builder.toString());
    }

    public boolean matchesConfigValue( String targetModel){
        return (ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenCloudlistmoduleUrlAddSongV4).equals(targetModel)
                || ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenCloudlistmoduleUrlDeleteSongsV4).equals(targetModel)
                || ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenCloudlistmoduleUrlAddListV4).equals(targetModel)
                || ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenCloudlistmoduleUrlDeleteListV3).equals(targetModel)
                || ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenCloudlistmoduleUrlAddSongV4).equals(targetModel)
        );

    }
}
