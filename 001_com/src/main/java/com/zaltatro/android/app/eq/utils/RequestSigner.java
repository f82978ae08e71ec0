/*
 * Signs a request's parameters in place. signParams adds the timestamp as _t, concatenates every
 * key and value in ascending key order, appends the secret key, and stores the MD5 of that string
 * as sign. Example: {a=1, b=x} with time 5 hashes "_t5a1bx" followed by the key, since '_' sorts
 * before lowercase letters.
 */
package com.zaltatro.android.app.eq.utils;

import com.zaltatro.common.utils.Md5Helper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class RequestSigner {
    public static void signParams(Hashtable<String, Object> params, String key, long time) {
        if(params == null) return;
        // _t is added before sorting, so the timestamp is always part of the signed string, and
        // the caller's params map is changed.
        params.put("_t", time);
        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
        Map.Entry<String, Object>[] entries = entrySet.toArray(new Map.Entry[entrySet.size()]);
        Arrays.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder encData = new StringBuilder();
        for (Map.Entry<String, Object> e : entries) {
            encData.append(e.getKey()).append(e.getValue());
        }
        encData.append(key);
        String sign = Md5Helper.md5(encData.toString());
        // The sign entry is added only after hashing, so it is not part of its own input.
        params.put("sign", sign);
    }
}
