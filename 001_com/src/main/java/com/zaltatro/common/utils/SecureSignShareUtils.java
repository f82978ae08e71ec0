/*
 * Builds request signatures for parameter sets in two ways: it hands byte-pair lists to a lazily
 * loaded native library, or it takes the MD5 of a key-sorted concatenation through Md5Helper.
 * signParams, signRequest and encodeSignedParams turn strings or Hashtable entries into byte
 * pairs, add any non-empty body under the name "____payload____", and pass them to sign or signV2.
 * signCombined, signWithTime and signAndEncodeParams instead join sorted name-value text with a
 * key or appid and return its MD5. The static libLoaded flag is shared by the three native entry
 * points, so once any of them loads the library the others skip loading. Several methods write
 * "_t" and "sign" into the caller's own table.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.crash.CrashHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SecureSignShareUtils {
    /**
     * Set true only after a successful load. A failed load leaves it false, so the next call to
     * any native-backed method tries loading again.
     */
    private static boolean libLoaded;

    private static native String nativeSign(Object obj);
    private static native String nativeSign2(Object obj);
    private static native String nativeSign3(Object obj);

    
    public static String sign(List<Pair<byte[], byte[]>> paramList)
    {
    	// Loading errors are caught and only clear the flag, so a missing library yields ""
    	// instead of an exception.
    	if (!libLoaded)
    	{
    		try {
    			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_ENCRYPT2);
    			libLoaded = true;
    		}
    		catch (UnsatisfiedLinkError e)
    		{
    			libLoaded = false;
    		}
    		catch (NoClassDefFoundError NoClassDefFoundError) {
    			libLoaded = false;
    		}
    	      catch (Exception e)
    	      {
    	    	  libLoaded = false;
    	      }
    	}
    	
        String sign = null;
        if (libLoaded)
        	sign = nativeSign(paramList);
        // Callers get a non-null string in every case, and "" means no signature was produced.
        if (sign == null)
        	sign = "";
        return sign;
    }


    private static String signV2(List<Pair<byte[], byte[]>> paramList)
    {
    	if (!libLoaded)
    	{
    		try {
    			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_ENCRYPT2);
    			libLoaded = true;
    		}
    		catch (UnsatisfiedLinkError e)
    		{
    			libLoaded = false;
    		}
    		catch (NoClassDefFoundError NoClassDefFoundError) {
    			libLoaded = false;
    		}catch (Exception e)
    		{
    			libLoaded = false;
    		}
    	} 
    	
        String sign = null; 
        if (libLoaded)
        	try{
        		sign = nativeSign2(paramList);
        	}catch(Throwable e){
        		e.printStackTrace();
        		CrashHandler.reportCaught(e);
        	}
        
        if (sign == null)
        	sign = "";
        return sign;
    }
    
    /** 
     * @param params 各参数
     * @param postBody POST请求时的参数
     * @return 校验字符串
     */
    public static String signParams(List<Pair<String, String>> params, String postBody){
    	// build params 
    	List<Pair<byte[], byte[]>> nativeParams = new ArrayList<Pair<byte[], byte[]>>();
    	if ( null != params){
    		for(Pair<String, String> par : params){
    			// Null names or values become empty byte arrays instead of being dropped, so the
    			// pair count equals params.size(), plus one when there is a body. getBytes() uses
    			// the platform default charset.
    			byte[] left = "".getBytes(), right = "".getBytes();
    			
    			if (null != par.first){
    				left = par.first.getBytes();
    			}
    			
    			if (null != par.second){
    				right = par.second.getBytes();
    			}
    			nativeParams.add(new Pair<byte[], byte[]>(left, right));
    		}
    	}
    	
    	// The body is added as an extra pair named "____payload____". For example, params
    	// [("a","1")] with body "x" gives two pairs.
    	if(!TextUtils.isEmpty(postBody)){
    		nativeParams.add(new Pair<byte[], byte[]>("____payload____".getBytes(), postBody.getBytes()));
    	}
    	
        return signV2(nativeParams);
    }
    
    public static String signQuietly(List<Pair<byte[], byte[]>> paramList)
    {
    	if (!libLoaded)
    	{
    		try {
    			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_ENCRYPT2);
    			libLoaded = true;
    		}
    		catch (UnsatisfiedLinkError e)
    		{
    			libLoaded = false;
    		}
    		catch (NoClassDefFoundError NoClassDefFoundError) {
    			libLoaded = false;
    		}catch (Exception e)
    		{
    			libLoaded = false;
    		}
    	}
    	
        String sign = null;
        if (libLoaded)
	        try{
	        	sign = nativeSign3(paramList);
	        }catch(Throwable e){
	        	// Failures here are only printed and not reported to CrashHandler, which is the
	        	// one difference from signV2.
	        	e.printStackTrace();
	        }        
        if (sign == null)
        	sign = "";
        return sign;
    }

    /**
     * Joins each name and value with no separator, ordered by String.compareTo on the names, so
     * {b=2, a=1} becomes "a1b2". Entries from both tables are merged before sorting, so a name
     * present in both appears twice. Values go through toString(). extraParams may be null, but
     * params is dereferenced directly.
     */
    private static String buildSortedParams(Hashtable<String, Object> params, Hashtable<String, Object> extraParams){
    	StringBuilder postParamsBuilder = new StringBuilder();
    	ArrayList<Map.Entry<String, Object>> paramsList = 
			new ArrayList<Map.Entry<String, Object>> (params.entrySet());
    	if (null != extraParams){
    		paramsList.addAll(extraParams.entrySet());
    	}
        Collections.sort(paramsList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareEntries((Map.Entry<String, Object>)o1, (Map.Entry<String, Object>)o2);
            }

            public int compareEntries(Map.Entry<String, Object> e1, Map.Entry<String, Object> e2) {
                return e1.getKey().compareTo(e2.getKey());
            }
        });
        for(Iterator<Map.Entry<String, Object>> iter = paramsList.iterator(); iter.hasNext();){
         	Map.Entry<String, Object> en = iter.next(); 
         	postParamsBuilder.append(en.getKey() + en.getValue());
        }
        if(DebugLog.DEBUG)
        	DebugLog.log("BLUE", "sorted params string is " + postParamsBuilder.toString());
        return postParamsBuilder.toString();
    }
    
    public static String signRequest(String key, Hashtable<String, Object> params, String postBody) {
        return buildAndSign(key, params, null, postBody);
    }
    
    /**
     * Pairs are added in Hashtable iteration order and are not sorted here. A non-empty postBody
     * is added last under "____payload____".
     */
    private static String buildAndSign(String key, Hashtable<String, Object> params, Hashtable<String, Object> extraParams, String postBody) {
    	List<Pair<byte[], byte[]>> tmp = new ArrayList<Pair<byte[], byte[]>>();
		if(params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				if (name != null && value != null) {
					tmp.add(new Pair<byte[], byte[]>(name.toString().getBytes(), value
							.toString().getBytes()));
				}
			}
		}
		if (extraParams != null) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (name != null && value != null) {
                    tmp.add(new Pair<byte[], byte[]>(name.toString().getBytes(), value
                            .toString().getBytes()));
                }
            }
        }
        if (postBody != null && !TextUtils.isEmpty(postBody)) {
            tmp.add(new Pair<byte[], byte[]>("____payload____".getBytes(), postBody
                    .getBytes()));
        }

		return sign(tmp);
	}
    
    /**
     * Hashes the sorted params, then appid, then the payload if it is non-empty. For example,
     * {b=2, a=1} with appid "k" and payload "p" hashes "a1b2kp".
     */
    public static String signCombined(String appid, Hashtable<String, Object> params, Hashtable<String, Object> extraParams, String payload) {
    	StringBuilder builder = new StringBuilder();
    	builder.append(buildSortedParams(params, extraParams));
    	builder.append(appid);
        if(payload != null && !TextUtils.isEmpty(payload)) {
            builder.append(payload);
        }
    	String appendStr = builder.toString();
    	Md5Helper md5Helper = new Md5Helper();
		if(DebugLog.DEBUG)
			DebugLog.log("syd", md5Helper.getMd5(appendStr));
    	return md5Helper.getMd5(appendStr);
    }
    
    public static String signWithTime(String key, Hashtable<String, Object> params, long time) {
    	// Writes "_t" into the caller's table, overwriting any earlier value, so the timestamp is
    	// part of the sorted string and stays in params afterward.
    	params.put("_t", time);
    	String sortedParams = buildSortedParams(params, null);
    	Md5Helper md5Helper = new Md5Helper();
		StringBuilder sBuilder = new StringBuilder();
		// The hash input is key, then the sorted params, then key again. For key "s", params {a=1}
		// and time 5, "_t" sorts before "a" because '_' (95) is less than 'a' (97), giving
		// "s_t5a1s".
		sBuilder.append(key);
		sBuilder.append(sortedParams);
		sBuilder.append(key);

		return md5Helper.getMd5(sBuilder.toString());
    }
    
    public static Hashtable<String, Object> addTimestampAndSign(Hashtable<String, Object> params, String key, long timestamp) {
    	// Signs a fresh empty table that is given params as its extra entries, then copies that
    	// table's "_t" and URL-encoded "sign" back into params. The existing values in params are
    	// signed but not encoded.
    	params.putAll(encodeSignedParams(new Hashtable<String, Object>(), params, key, timestamp));
    	return params;
    }
    
    public static Hashtable<String, Object> encodeSignedParams(Hashtable<String, Object> params, Hashtable<String, Object> extraparams, String key, long timestamp) {
    	if (null != params) {
    		// "_t" is added before signing so the timestamp is covered by the signature. "sign" is
    		// added afterwards so it is not part of its own input.
    		params.put("_t", timestamp);
    		String sign = buildAndSign(key, params, extraparams, null);
            
            params.put("sign", sign);
            
            // URL-encodes every String value in params, including sign, in place. Non-String
            // values such as the Long timestamp are left as they are. The extraparams entries are
            // signed but are neither encoded nor returned.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
            	Object valueObj = entry.getValue();
            	if (valueObj instanceof String) {
            		String value = (String) valueObj;
            		try {
            			value = URLEncoder.encode(value, "utf-8");
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
            		// If encoding failed, the unencoded value would be written back unchanged.
            		entry.setValue(value);
            	}
            }
    	}
    	return params;
    }
    
    /**
     * Follows the same steps as encodeSignedParams, but it signs only params, using MD5 over key,
     * sorted params and key as signWithTime does, instead of the native library.
     */
    public static  Hashtable<String, Object> signAndEncodeParams(Hashtable<String, Object> params, String key, long timestamp) {
    	if (null != params) {
    		params.put("_t", timestamp);
    		String postBody = buildSortedParams(params, null);
    		StringBuilder builder = new StringBuilder();
    		builder.append(key);
    		builder.append(postBody);
    		builder.append(key);
    		String sign = builder.toString();
            Md5Helper md5Helper = new Md5Helper();

            sign = md5Helper.getMd5(sign);
            
            params.put("sign", sign);
            
            for (Map.Entry<String, Object> entry : params.entrySet()) {
            	Object valueObj = entry.getValue();
            	if (valueObj instanceof String) {
            		String value = (String) valueObj;
            		try {
            			value = URLEncoder.encode(value, "utf-8");
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
            		entry.setValue(value);
            	}
            }
    	}
    	return params;
    }
    
    public static UrlEncodedFormEntity toUrlEncodedEntity(Hashtable<String, Object> params) {
    	// Returns null for a null or empty table. Otherwise every value is converted with
    	// toString() and form-encoded as UTF-8, in Hashtable iteration order.
    	if(null == params || params.size() == 0)
    		return null;
    	List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    	for(Map.Entry<String, Object> entry : params.entrySet()) {
        	pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
    	}
    	try {
    		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
    		return entity;
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return null;
    }


}
