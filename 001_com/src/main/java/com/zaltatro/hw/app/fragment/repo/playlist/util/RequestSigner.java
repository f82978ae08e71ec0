/*
 * Adds an MD5 "signature" entry to a request's parameter map, computed over the app secret, the
 * joined parameters, the request body and the secret again.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import android.text.TextUtils;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Map;

public class RequestSigner {

    /**
     * Does nothing for a null map. The signature is put only after the parameters are joined, so
     * it is not part of its own input. Without a body, the string secret+params+secret is hashed.
     * Otherwise only the first 256 body bytes count, so a 1000-byte body contributes 256 and a
     * 100-byte body contributes all 100.
     */
    public static void addSignature(Map<String, String> map, byte[] payload) {
        if (map == null) {
            return;
        }
        String secret = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        // When the configured key is empty, a fixed literal is used as the secret.
        if (TextUtils.isEmpty(secret)) {
            secret = "YOUR_APP_KEY";
        }
        StringBuilder sb = new StringBuilder();
        String params = RequestParamsBuilder.joinParams(map);
        sb.append(secret).append(params);
        if (payload == null || payload.length == 0) {
            sb.append(secret);
            map.put("signature", Md5Helper.md5(sb.toString()));
            return;
        }
        // secret + params, then at most 256 bytes of the body, then the secret again
        int length = Math.min(payload.length, 256);
        byte[] prefix = sb.toString().getBytes();
        byte[] postfix = secret.getBytes();
        byte[] result = new byte[prefix.length + length + postfix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(payload, 0, result, prefix.length, length);
        System.arraycopy(postfix, 0, result, prefix.length + length, postfix.length);
        map.put("signature", Md5Helper.md5(result));
    }
}
