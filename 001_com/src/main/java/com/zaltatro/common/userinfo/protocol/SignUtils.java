/*
 * Builds request signatures. Each overload sorts the map's keys and concatenates keys and values
 * between fixed wrapper strings. It then hashes that string with Md5Helper as UTF-8 and returns
 * the result lower-cased. The overloads differ only in separators and wrapping, so two signatures
 * match only when the exact same string is rebuilt.
 */
package com.zaltatro.common.userinfo.protocol;

import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class SignUtils {
    // MD5 over the sorted key/value pairs, wrapped by the app key
    public static String signParams(HashMap<String, Object> hashMap, String appkey) {
	List<String> keyList = new ArrayList<String>();
	keyList.addAll(hashMap.keySet());
	// Sorting makes the signature independent of map iteration order. String order compares UTF-16
	// code units, so uppercase sorts before lowercase and "v_type" before "verifycode".
	Collections.sort(keyList);
	StringBuilder sbBeforMd5 = new StringBuilder();
	sbBeforMd5.append(appkey);
	for (String key : keyList) {
	    sbBeforMd5.append(key);
	    Object value = hashMap.get(key);
	    // A null value still contributes its key. With appkey K and {b=2, a=1} the hashed input is
	    // "Ka1b2K".
	    if (value != null)
		sbBeforMd5.append(value);
	}
	sbBeforMd5.append(appkey);
	if (DebugLog.enabled) {
	    // Only the key list is logged, not the values or the app key.
	    DebugLog.log("SsaUtils", "beforeMd5: keys=" + keyList);
	}
	String ret = new Md5Helper().hash(sbBeforMd5.toString(), "UTF-8")
		.toLowerCase(Locale.US);
	if (DebugLog.enabled) {
	    DebugLog.log("SsaUtils", "afterMd5:" + ret);
	}
	return ret;
    }

    // Same as above, but pairs are joined as key=value
    public static String signParams(Hashtable<String, Object> hashMap,
	    String appkey) {
	List<String> keyList = new ArrayList<String>();
	keyList.addAll(hashMap.keySet());
	Collections.sort(keyList);
	StringBuilder sbBeforMd5 = new StringBuilder();
	sbBeforMd5.append(appkey);
	for (String key : keyList) {
	    sbBeforMd5.append(key);
	    // The same example gives "Ka=1b=2K"; pairs still have no separator between them.
	    sbBeforMd5.append("=");
	    Object value = hashMap.get(key);
	    if (value != null)
		sbBeforMd5.append(value);
	}
	sbBeforMd5.append(appkey);
	if (DebugLog.enabled) {
	    DebugLog.log("SsaUtils", "beforeMd5: keys=" + keyList);
	}
	String ret = new Md5Helper().hash(sbBeforMd5.toString(), "UTF-8")
		.toLowerCase(Locale.US);
	if (DebugLog.enabled) {
	    DebugLog.log("SsaUtils", "afterMd5:" + ret);
	}
	return ret;
    }

    // key=value pairs wrapped by splat, with the app key placed before the closing splat
    public static String signParams(Hashtable<String, Object> hashMap,
	    String appkey, String splat) {
	List<String> keyList = new ArrayList<String>();
	keyList.addAll(hashMap.keySet());
	Collections.sort(keyList);
	StringBuilder sbBeforMd5 = new StringBuilder();
	sbBeforMd5.append(splat);
	for (String key : keyList) {
	    sbBeforMd5.append(key);
	    sbBeforMd5.append("=");
	    Object value = hashMap.get(key);
	    if (value != null)
		sbBeforMd5.append(value);
	}
	// With splat S, appkey K and {b=2, a=1} the input is "Sa=1b=2KS"; the app key appears once,
	// just before the closing splat.
	sbBeforMd5.append(appkey);
	sbBeforMd5.append(splat);
	if (DebugLog.enabled) {
	    DebugLog.log("SsaUtils", "beforeMd5: keys=" + keyList);
	}
	String ret = new Md5Helper().hash(sbBeforMd5.toString(), "UTF-8")
		.toLowerCase(Locale.US);
	if (DebugLog.enabled) {
	    DebugLog.log("SsaUtils", "afterMd5:" + ret);
	}
	return ret;
    }
}
