/*
 * Thin UTF-8 wrappers around URLDecoder and URLEncoder; null or empty input gives "". Encoding
 * turns the "+" that URLEncoder emits for spaces into "%20", so "a b" becomes "a%20b".
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {
	/**
	 * URL解码，使用utf-8解码
	 * 
	 * @param value
	 *        参数
	 */
	public static String urlDecode(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return URLDecoder.decode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * URL编码，使用utf-8编码
	 * 
	 * @param value
	 *        输入值
	 */
	public static String urlEncode(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
