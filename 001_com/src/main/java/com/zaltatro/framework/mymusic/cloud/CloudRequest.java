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
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A request to the cloud services. Before each send, prepareParams puts the common client
 * parameters (app id, client version, machine id, client time, user id) into requestParams, and
 * subclasses add their own; the parameters go into the query string.
 * A request that encrypts its body draws a six-character random key on first use, and encrypts
 * with the AES key and iv derived from it (the two halves of its MD5), as
 * RequestParamsBuilder.withKeys does; the random key, encrypted with the app's RSA public key,
 * goes along as the query parameter "p", and the reply is decrypted with the same key and iv.
 */
public abstract class CloudRequest implements NetworkRequest2 {

    private static final SecureRandom RANDOM = new SecureRandom();

    protected Hashtable<String, Object> requestParams = new Hashtable<String, Object>();

    /** Query parameters that a request builds and signs together with its body; when set they are sent instead. */
    protected Hashtable<String, String> signedParams;

    /** The table that prepareParams last filled and signed: a table is prepared and signed once. */
    private Hashtable<String, Object> preparedParams;

    private String randomKey;
    /**
     * The AES key and iv of this request's body and reply, drawn when the request is made; public, as
     * the protocols that hold a request (MusicZone*, SongListFetcher) hand request.key/request.iv to its reply.
     */
    public String key;
    public String iv;

    {
        getRandomKey();
    }

    /** The request method, GET or POST, that a request names. */
    public abstract String getMethod();

    @Override
    public String getRequestType() {
        return getMethod();
    }

    protected void prepareParams() {
        if (requestParams == null) {
            requestParams = new Hashtable<String, Object>();
        }
        requestParams.put("appid", DisplayUtils.getAppId());
        requestParams.put("clientver", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        requestParams.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        requestParams.put("clienttime", (int) (System.currentTimeMillis() / 1000));
        requestParams.put("userid", getUserId());
        requestParams.put("p", ParamEncryptor.encrypt(getRandomKey(), RequestParamsBuilder.getValue("rsakey")));
    }

    /** The query string of the parameters as they stand. */
    public String getRequestString() {
        return queryString();
    }

    private String queryString() {
        return RequestParamsBuilder.toQueryString(signedParams != null ? signedParams : requestParams);
    }

    /** Draws the random key once and derives the AES key and iv from it. */
    private synchronized String getRandomKey() {
        if (randomKey == null) {
            char[] chars = new char[6];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(RANDOM.nextInt(62));
            }
            String md5 = Md5Helper.getMd5(new String(chars)).toLowerCase();
            key = md5.substring(0, 16);
            iv = md5.substring(16, 32);
            randomKey = new String(chars);
        }
        return randomKey;
    }

    /** The AES key of this request's body and reply. */
    public String getEncryptKey() {
        getRandomKey();
        return key;
    }

    public String getKey() {
        return getEncryptKey();
    }

    /** The AES iv of this request's body and reply. */
    public String getEncryptIv() {
        getRandomKey();
        return iv;
    }

    public String getIv() {
        return getEncryptIv();
    }

    @Override
    public String getGetRequestParams() {
        if (requestParams == null || requestParams != preparedParams) {
            prepareParams();
            preparedParams = requestParams;
        }
        return queryString();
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

    /** The user id sent as "userid": the logged-in user's, unless a request asks for another user. */
    protected long getUserId() {
        return UserVipHelper.getUserId();
    }

    /**
     * Called before a request is sent again: the parameters are prepared anew from an empty table.
     * The key and iv stay, so a reply handler made for the first try still decrypts.
     */
    public void prepareRetry() {
        requestParams = new Hashtable<String, Object>();
        prepareParams();
        preparedParams = requestParams;
    }

    /** A try failed: the request is made ready to be sent again (prepareRetry). */
    public void onRequestFailed() {
        prepareRetry();
    }

    public void onRetry() {
        prepareRetry();
    }

    public void reset() {
        prepareRetry();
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
