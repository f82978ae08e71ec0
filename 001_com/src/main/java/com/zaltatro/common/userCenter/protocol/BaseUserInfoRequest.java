/*
 * Base for the user-center requests in this package. The constructor fills the inherited params
 * map with appid, clientver, mid, clienttime, a hash key and dfid. It also stores clientTime so
 * subclasses can reuse the same second value in their encrypted payloads. addSignature swaps the
 * hash key for a signature over the same map and then calls the parent's query builder. This
 * class's own getGetRequestParams returns only the dfid query.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.protocol.SignUtils;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public abstract class BaseUserInfoRequest extends ProtocolRequest {

    protected long clientTime;

    @Override
    public String getGetRequestParams() {
        // addSignature calls super.getGetRequestParams, which skips this override, so the full
        // query built from params goes only through that path.
        return "?dfid=" + CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
    }

    /**
     * 为普通参数添加签名
     */
    protected String addSignature() {
        // The constructor's hash "key" is removed first, so it is neither signed nor sent
        // alongside the signature.
        params.remove("key");
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        // plat is stored as the string "1", not as an int.
        params.put("plat", "" + 1);
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        // An empty fingerprint becomes "-" here, which overwrites the dfid the constructor stored
        // before signing.
        params.put("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid);
        String key = "";
        // getSecretKey returns null in this class, so the base signs with the app key alone. Only
        // a subclass that returns a non-empty secret takes the three-argument signing path.
        if (TextUtils.isEmpty(getSecretKey())) {
            key = SignUtils.signParams(params, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey));
        } else {
            key = SignUtils.signParams(params, getSecretKey(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey));
        }
        params.put("signature", key);
        return super.getGetRequestParams();
    }

    public BaseUserInfoRequest() {
        long appid;
        try {
            // If the configured appid is missing or not numeric, Long.valueOf throws and the fixed
            // fallback appid below is used.
            appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
            if (DebugLog.isEnabled) {
                DebugLog.error("AbsUserInfoRequestPackage", "get appid error");
            }
            appid = 2590L;
        }
        String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());

        // Milliseconds divided by 1000 give whole seconds, for example 12,345,678 ms becomes
        // 12,345. The int cast then narrows the value before it is widened into the long field.
        clientTime = (int) (System.currentTimeMillis() / 1000);

        params = new Hashtable<>();
        params.put("appid", appid);
        params.put("clientver", clientver);
        params.put("mid", mid);
        params.put("clienttime", clientTime);

        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();

        // The hash combines appid, app key, client version and clientTime as text, so each request
        // instance gets its own key.
        String key = CodeUtils.buildHash(appid, appkey, clientver, clientTime + "");

        params.put("key", key);

        params.put("dfid", dfid);

    }

    /**
     * 获取当前用户的id
     */
    public long getCurrentUserId() {
        // Reads the login id on every call; nothing is cached.
        return UserVipHelper.getLoginUserId();
    }

    /**
     * 获取秘钥
     */
    protected String getSecretKey() {
        // Subclasses override this to switch addSignature to the secret-key signing overload.
        return null;
    }
}
