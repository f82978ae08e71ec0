/*
 * Sends a feedback request as a URL-encoded POST form and returns the response body as text. send
 * turns the request's name/value list into a map, postForm encodes each pair as key=value, and
 * postRaw joins the pairs, writes them to the connection and reads the reply. Every error in
 * postRaw is printed and swallowed, so callers get an empty or partial string rather than an
 * exception.
 */
package com.zaltatro.android.support.dexfail.feedback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpPoster {

    /**
     * 发送
     *
     * @param request
     */
    public static void send(final FeedbackRequest request) {
        String url = request.getUrl();
        List<NameValuePair> params = request.getParams();
        // A HashMap loses order and keeps only the last value for a repeated name; a null list
        // sends an empty form.
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (NameValuePair valuePair : params) {
                map.put(valuePair.getName(), valuePair.getValue());
            }
        }
        postForm(url, map);
    }
    
    /**
	 * 通过post方式访问网络并返回数据
	 * 
	 * @param urlstr
	 * @param keyvaluepairs
	 * @return
	 */
	public static String postForm(String urlstr, Map<String, String> keyvaluepairs) {
		if (keyvaluepairs == null) {
			keyvaluepairs = new HashMap<String, String>();
		}
		// url参数集合
		int nullcheck = 0;
		String[] urlparamstr = new String[keyvaluepairs.size()];
		for(String key : keyvaluepairs.keySet()){
			// Keys come in map iteration order, so the order of fields in the body is not fixed.
			urlparamstr[nullcheck] = encodeParam(key) + "=" + encodeParam(keyvaluepairs.get(key));
			++nullcheck;
		}
		return postRaw(urlstr, urlparamstr);
	}

	private static String encodeParam(String s) {
		try {
			// String.valueOf turns a null key or value into the text null before encoding.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}
	
	/**
	 * 通过post方式提交数据
	 * 
	 * @param urlstr
	 * @param urlparamstr
	 * @return
	 */
	public static String postRaw(String urlstr, String[] urlparamstr) {
		StringBuffer stringbuffer = new StringBuffer();
		URL url = null;
		HttpURLConnection con = null;
		BufferedReader br = null;
		try {
			url = new URL(urlstr);
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			// 设置doOutput属性为true表示将使用此urlConnection写入数据
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			String strurlparam = "";
			// Blank or null entries are skipped and each kept entry gets a leading &, so pairs a=1
			// and b=2 give the body &a=1&b=2.
			for (String str : urlparamstr) {
				if (null == str || "".equals(str.trim())) {
					continue;
				}
				strurlparam += "&" + str;
			}
			byte[] mydata = strurlparam.getBytes();
			con.getOutputStream().write(mydata, 0, mydata.length);
			con.getOutputStream().flush();
			con.getOutputStream().close();
			br = new BufferedReader(new InputStreamReader(
					con.getInputStream()), 100);
			String strReadCurrentLine;
			// Lines are appended without separators, so a multi-line reply comes back as one line.
			while ((strReadCurrentLine = br.readLine()) != null) {
				stringbuffer.append(strReadCurrentLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return stringbuffer.toString();
	}
}
