/*
 * Builds the common parameter set for signed cloud requests. The constructor snapshots the current
 * key order, creates the random key with its derived AES key and iv, and reads the login info.
 * getRequestString then runs prepareParams, which adds device and client fields, reads the request
 * body, lets subclasses add fields through appendParams, adds the last-area pair, rewrites dfid
 * and finally signs the full map with the body, before the parent builds the string. The signature
 * must stay the last put so it covers every other value.
 */
package com.zaltatro.framework.mymusic.cloud;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class ProtocolRequest extends CloudRequest {
    private static final SecureRandom RANDOM = new SecureRandom();
    //RandomKey
    public String randomKey = "";
    public String aesKey = null;
    public String aesIv = null;
    private int sequence=0;
    public boolean enabled = true;
    private ConfigKey[] keyOrder;

    private UserInfo userInfo;


    public ProtocolRequest() {
        super();
        keyOrder = ConfigKeyToggle.getKeyOrder();
        // randomKey's initializer has already set it to empty here, so this call draws a new key;
        // later calls return the same one.
        randomKey = generateRandomKey();
        userInfo = UserVipHelper.getLoginInfo();
    }

    /**
     * 修改请求加入signature字段的方法 be interceptor
     */
    protected void prepareParams() {
        long appId = DisplayUtils.getAppId();
        int clientVer = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        int clientTime = (int) (System.currentTimeMillis() / 1000);

        if (requestParams == null) {
            requestParams = new Hashtable<String, Object>();
        }
        requestParams.put("appid", appId);
        requestParams.put("clientver", clientVer);
        requestParams.put("mid", mid);
        requestParams.put("clienttime", clientTime);
        requestParams.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
        // randomKey is no longer empty at this point, so this returns the key made in the
        // constructor and the AES key and iv stay the same.
        randomKey = generateRandomKey();

        //generate signature param
        String mEntity = "";
        HttpEntity entity = getRequestEntity();
        if (entity != null) {
            try {
                mEntity = EntityUtils.toString(entity, "utf-8");
            } catch (IOException e) {
                // A failed read is only logged; the body is then signed as an empty string.
                DebugLog.logException(e);
            }
        }
        //append signature param
        appendParams(requestParams);
        addLastAreaInfo(requestParams);

        // Replaces the dfid put above, so the signature covers this value and not the earlier one.
        requestParams.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash());

        requestParams.put("signature", buildSignature(requestParams, mEntity));

    }

    @Override
    public String getRequestString() {
        prepareParams();
        return super.getRequestString();
    }

    public void addLastAreaInfo( Hashtable<String, Object> params) {
        // The last-area pair is only sent for requests whose module URL matches the configured
        // value; the pair comes from the slots that DecryptingRequest.saveLastArea writes.
        boolean isMatchModuleCloud = matchesConfigValue(getModuleUrl());
        if (!isMatchModuleCloud) {
            return;
        }
        String lastArea = VariableStore.getInstance().getString(183,"");
        long lastTime  = VariableStore.getInstance().getLong(184,0L);
        if(!TextUtils.isEmpty(lastArea) && lastTime > 0){
            params.put("last_area", lastArea);
            params.put("last_time", lastTime);
        }
    }


    /**
     * 生成6位随机串, 并由其MD5派生出AES的key和iv
     */
    protected String generateRandomKey() {
        if (TextUtils.isEmpty(randomKey)) {
            char[] beforeShuffle = new char[6];

            for (int i = 0; i < beforeShuffle.length; i++) {
                // nextInt(62) gives 0 to 61, one index per character of the 62-character alphabet.
                beforeShuffle[i] =
                        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                                .charAt(RANDOM.nextInt(62));
            }

            randomKey = new String(beforeShuffle);
            // Key and iv are the first and second 16 characters of the key's MD5 string, which
            // needs getMd5 to return at least 32 characters.
            aesKey = new Md5Helper().getMd5(randomKey).substring(0, 16);
            aesIv = new Md5Helper().getMd5(randomKey).substring(16, 32);
        }
        return randomKey;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAesIv() {
        return aesIv;
    }


    /**
     * 子类可通过实现本方法把非默认必传项添加到set列表中
     *
     */
    public void appendParams(Hashtable<String, Object> params){};


    /**
     * 设定请求header
     */
    @Override
    public Header[] getHeaders() {
        List<Header> headers = new ArrayList<Header>();
        // Only a JSON content type is sent, with its encoding declared as utf-8.
        headers.add(new SimpleHeader("Content-Type", "application/json;charset=utf-8"));
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * Minimal Header that just returns the name and value it was built with.
     */
    private static class SimpleHeader implements Header {
        private String name;
        private String value;

        public SimpleHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public HeaderElement[] getElements() throws ParseException {
            return null;
        }
    }

}
