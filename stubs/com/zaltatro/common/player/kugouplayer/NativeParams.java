// Stand-in for the native player core's request-parameter encryption (the engine can't be had here): holds no keys; a request's parameters go as JSON through the project's Lencryption library, as KugouPlayerBridge encrypts them.
package com.zaltatro.common.player.kugouplayer;

import org.json.JSONObject;

import java.util.Map;

public class NativeParams {

    /**
     * The session token that the native core keys its "t0" encryption with; without the core no
     * key is made from it, so it is not kept.
     */
    public static void setToken(String token) {
    }

    /** The parameters encrypted with the session's key; here as getEncryptText. */
    public static String encryptWithT0(Map<String, Object> params) {
        return getEncryptText(params);
    }

    /** The parameters as JSON, encrypted and Base64 encoded; null while Lencryption can't be loaded. */
    public static String getEncryptText(Map<String, Object> params) {
        if (params == null) {
            return null;
        }
        return KugouPlayerBridge.encrypt(new JSONObject(params).toString().getBytes());
    }
}
