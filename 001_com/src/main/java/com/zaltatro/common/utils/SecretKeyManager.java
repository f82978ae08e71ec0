/*
 * Fetches a string for each integer index from a native bridge and caches it on one shared
 * instance. If the native method is missing, index 0 falls back to a fixed string and other
 * indexes return null.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.player.kugouplayer.KugouPlayerBridge;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SecretKeyManager {

    private Map<Integer, String> keyCache = new HashMap<>();

    public static SecretKeyManager getInstance() {
        return SingletonHolder.instance;
    }

    private byte[] intToNativeBytes(int value) {
        // ByteBuffer defaults to big-endian, so the order() call matters. Index 1 becomes 01 00 00
        // 00 on a little-endian device and 00 00 00 01 on a big-endian one.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // 设置buffer的字节顺序
        buffer.order(ByteOrder.nativeOrder());
        // 将int类型的value写入buffer
        buffer.putInt(value);
        // 返回buffer中的字节数组
        return buffer.array();
    }

    public String getSecretKey(int index) {
        // A missing or empty entry is fetched again on every call, so a failed fetch is retried
        // next time.
        if (!keyCache.containsKey(index) || TextUtils.isEmpty(keyCache.get(index))) {
            byte[] bytes = intToNativeBytes(index);
            byte[] ret = null;
            try {
                ret = KugouPlayerBridge.getSecretKeyBytes(6, bytes);
                if (DebugLog.enabled) {
                    DebugLog.log("secretKey", "ret = null ? " + (ret == null));
                }
                if (ret != null) {
                    String secretKey = new String(ret);
                    keyCache.put(index, secretKey);
                }
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                if (index == 0) {
                    keyCache.put(index, "YOUR_WECHAT_APP_ID");
                }
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("secretKey", "index:" + index + "  ---> " + (TextUtils.isEmpty(keyCache.get(index)) ? "empty" : "loaded"));
        }
        String secretKey = keyCache.get(index);
        // Index 0 never yields an empty result, because even an empty native answer is replaced by
        // the fixed fallback. Other indexes may return null or "".
        return TextUtils.isEmpty(secretKey) && index == 0 ? "YOUR_WECHAT_APP_ID" : secretKey;

    }

    private static class SingletonHolder {
        private static final SecretKeyManager instance = new SecretKeyManager();
    }
}
