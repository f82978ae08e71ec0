/*
 * Builds and posts one statistics event through StatisticsSender. prepare fills the inherited
 * params map from device info, the login user and the event. getPostRequestEntity turns that map
 * into a UTF-8 form body, and sendRequest hands this object to RequestExecutor2 as both the
 * request and its listener. Every instance posts to the URL read from config under one fixed key.
 * checkSendable returns true when forced stats are on and otherwise defers to the subclass's
 * checkCondition. Responses and errors are received but ignored.
 */
package com.zaltatro.common.statistics.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseStatRequest extends StatisticsSender {

    private Context appContext;
    private StatisticsEvent event;

    public BaseStatRequest(Context context, StatisticsEvent event) {
        super(context);
        appContext = context;
        this.event = event;
    }

    protected StatisticsEvent getRecord() {
        return event;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public final ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStatsmoduleUrlExceptioncollect;
    }

    @Override
    public void prepare() {
        final DeviceInfo2 deviceInformation = DisplayUtils.getDeviceInfo(appContext);
        String oidString = String.valueOf(event.getOid());
        String eidString = String.valueOf(event.getEid());

        String net = mapNetworkType(deviceInformation.getNetType());
        String ver = deviceInformation.getVersion();

        String uidString = String.valueOf(UserVipHelper.getLoginUserId());
        // mid is the MD5 of the device id. The same hashed value goes into both the signature
        // source below and the md5mid parameter.
        String mid = StringUtils.md5(deviceInformation.getDeviceId());
        // 签名原文：固定前缀 + 版本 + mid + oid + eid + uid + 盐
        StringBuilder key = new StringBuilder();
        key.append("112");
        key.append(ver);
        key.append(mid);
        key.append(oidString);
        key.append(eidString);
        key.append(uidString);
        key.append("SIGN_SALT_PLACEHOLDER");

        // The order of the appends above decides the hash. Reordering them, or changing how oid,
        // eid or uid become strings, changes key for the same event even though the separately
        // sent params look the same.
        Md5Helper helper = new Md5Helper();
        String secretKey = key.toString();
        String md5Key = helper.getMd5(secretKey);
        params.put("appid", "1");
        params.put("pid", "12");
        params.put("ver", ver);
        params.put("md5mid", mid);
        params.put("uid", uidString);
        params.put("oid", oidString);
        params.put("eid", eidString);
        // t is the wall-clock time at prepare, not the time the request actually goes out.
        long currentTime = System.currentTimeMillis();
        String timeString = String.valueOf(currentTime);
        params.put("t", timeString);
        params.put("net", net);
        params.put("status", String.valueOf(event.getStatus()));
        params.put("cid", DisplayUtils.getChannelId(appContext));
        params.put("key", md5Key);
        // sip is added only when the url resolves to an address. An empty url instead sends both
        // url and sip as empty strings, so both keys are present in that case.
        if (!TextUtils.isEmpty(event.getUrl())) {
            params.put("url", event.getUrl());
            String ip = NetworkUtils.resolveHostAddress(event.getUrl());
            if (!TextUtils.isEmpty(ip)) {
                params.put("sip", ip);
            }
        } else {
            params.put("url", "");
            params.put("sip", "");
        }

        if (!TextUtils.isEmpty(event.getContent())) {
            // replaceAll takes a regex, here a single space, so every space character is removed
            // from the content. Other whitespace, such as tabs, stays.
            params.put("content", event.getContent().replaceAll(" ", ""));
        } else {
            params.put("content", "");
        }
    }

    @Override
    public HttpEntity getPostRequestEntity() {

        // With a null or empty params map, no body is built and null is returned.
        if (params != null && params.size() > 0) {
            Set<String> keySet = params.keySet();
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
            for (String key : keySet) {
                valuePairs.add(new BasicNameValuePair(key, params.get(key)));
            }

            HttpEntity postEntity = null;
            try {

                // An UnsupportedEncodingException leaves postEntity null, so the method then
                // returns null just as it does for an empty map.
                postEntity = new UrlEncodedFormEntity(valuePairs, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            return postEntity;
        }
        return null;
    }

    @Override
    public boolean checkSendable() {
        if (DisplayUtils.isStatForced()) {
            return true;
        }
        return checkCondition();
    }

    protected abstract boolean checkCondition();

    @Override
    protected void sendRequest() throws Exception {
        RequestExecutor2 executor = RequestExecutor2.createWithFlag(true);
        executor.setNetworkListener(this);
        executor.execute(this, this);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void handleResponse(byte[] response) {
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

}
