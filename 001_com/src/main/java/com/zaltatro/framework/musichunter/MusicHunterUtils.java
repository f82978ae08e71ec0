/*
 * Helpers for music-recognition request parameters, signatures and device identifiers.
 * buildSignSource concatenates map entries sorted by key with no separators. computeSign
 * MD5-hashes the key, that source, the body and the key again, while joinParams builds an unsorted
 * query string. The identifier methods use Global.mc when it is set, and otherwise fall back to
 * values cached for the process. getSessionId puts a UUID-derived 31-bit value in the high half
 * and the current time's low 32 bits in the low half.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MusicHunterUtils {
    /**
     * Filled only when Global.mc is null, and then reused for the rest of the process.
     */
    private static String cachedFallbackId;
    private static String uuid;

    private static long timeSeed() {
        // Keeps the low 31 bits of the millisecond time and shifts them into the high half, so the
        // low 32 bits are zero and the sign bit stays clear.
        return (System.currentTimeMillis() & 2147483647L) << 32;
    }

    /**
     * Pairs are written as key=value with no separator between them, so {b=2, a=1} gives a=1b=2;
     * empty keys are skipped and null values appear as "null".
     */
    private static void appendSortedParams(Map<String, ?> map, StringBuilder sb) {
        List keys = new ArrayList(map.keySet());
        Collections.sort(keys);
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (!TextUtils.isEmpty(key)) {
                sb.append(key);
                sb.append("=");
                sb.append(map.get(key));
            }
        }
    }

    public static String joinParams(Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Order follows the map's own iteration: a LinkedHashMap {a=1, b=2} gives a=1&b=2, and
        // null values become "null".
        Iterator<String> it = map.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        String key = it.next();
        String value = String.valueOf(map.get(key));
        sb.append(key);
        sb.append('=');
        sb.append(value);
        while (it.hasNext()) {
            sb.append('&');
            String nextKey = it.next();
            String nextValue = String.valueOf(map.get(nextKey));
            sb.append(nextKey);
            sb.append('=');
            sb.append(nextValue);
        }
        return sb.toString();
    }

    /**
     * Bytes are key, signSource, body, then key again. key uses the platform default charset,
     * signSource uses UTF-8, and a null body is left out.
     */
    static String computeSign(String key, String signSource, byte[] body) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = key.getBytes();
        byteArrayOutputStream.write(bytes);
        byteArrayOutputStream.write(signSource.getBytes(Charset.forName("UTF-8")));
        if (body != null) {
            byteArrayOutputStream.write(body);
        }
        byteArrayOutputStream.write(bytes);
        byteArrayOutputStream.flush();
        return com.zaltatro.common.utils.Md5Helper.md5(byteArrayOutputStream.toByteArray());
    }

    static String buildSignSource(Map<String, ?> map) {
        // Null or empty maps sign as an empty source.
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        appendSortedParams(map, sb);
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // A null service or a disconnected active network both yield false; the
            // NullPointerException is caught instead of being checked for.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronized so the fallback uuid is generated once; when Global.mc is set, each call reads
     * DisplayUtils and the cache is left untouched.
     */
    static synchronized String getUuid() {
        Context context = Global.mc;
        if (context != null) {
            return com.zaltatro.common.utils.DisplayUtils.getUuid(context);
        }
        if (uuid == null) {
            uuid = com.zaltatro.common.utils.Md5Helper.md5(new BigInteger(64, new SecureRandom()).toString(16));
        }
        return uuid;
    }

    static long getUuidSeed() {
        try {
            // Takes the first 8 hex characters (32 bits) of the UUID's MD5, masks them to 31 bits
            // and shifts them high, so ffffffff becomes 0x7fffffff00000000; any parse or length
            // failure falls back to timeSeed.
            return (Long.parseLong(com.zaltatro.common.utils.Md5Helper.md5(getUuid()).substring(0, 8), 16) & 2147483647L) << 32;
        } catch (Exception e) {
            return timeSeed();
        }
    }

    static String getDeviceSeed() {
        Context context = Global.mc;
        if (context != null) {
            return com.zaltatro.common.utils.DisplayUtils.getDeviceId(context);
        }
        // Computed once, so repeated calls return the same string while Global.mc stays null.
        if (cachedFallbackId == null) {
            cachedFallbackId = String.valueOf(timeSeed());
        }
        return cachedFallbackId;
    }

    static String getUuidText() {
        return getUuid();
    }

    static long getSessionId() {
        long uuidSeed = getUuidSeed();
        // The time's low 32 bits fill the half the seed leaves zero, so nothing carries: seed
        // 0x0000000500000000 plus 0xABCD gives 0x000000050000ABCD.
        return uuidSeed + (System.currentTimeMillis() & 4294967295L);
    }
}
