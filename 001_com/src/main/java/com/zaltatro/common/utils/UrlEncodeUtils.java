/*
 * URL-encodes text three ways: with the default charset, with a named charset that falls back to
 * the default, and with a hand-written escape. The first two write spaces as "%20" and return ""
 * for empty input. escapeUnicode returns "" for null.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtils {
	/**
	 * 使用系统内置的默认编码方法
	 */
	public static String urlEncode(String content) {
		if (TextUtils.isEmpty(content))
			return "";
		return URLEncoder.encode(content).replace("+", "%20");
	}

	/**
	 * 使用指定编码进行URL编码，编码不被支持时改用默认编码方法
	 */
	public static String urlEncodeWithCharset(String content, String eCode) {
		if (TextUtils.isEmpty(content))
			return "";

		try {
			return URLEncoder.encode(content, eCode).replace("+", "%20");
		}
		catch (UnsupportedEncodingException e) {
			return urlEncode(content);
		}
	}

	/**
	 * 自行实现的Unicode转义方法<BR>
	 * 数字和字母保留原样，其余字符转为%xx或%uxxxx形式
	 * 
	 * @param s
	 * @return str 字符串
	 */
	public static String escapeUnicode(String s) {
		StringBuilder str = new StringBuilder(20);
		if (s != null) {
			str.ensureCapacity(s.length() * 6);
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				// Cased letters outside ASCII, such as 'é', also stay as they are. Caseless
				// characters such as CJK ideographs are escaped as %u.
				if (Character.isDigit(ch) || Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
					str.append(ch);
				}
				else if (ch < 256) {
					str.append("%");
					if (ch < 16) {
						str.append("0");
					}
					// Below 16 a leading zero keeps two digits, so a tab (9) becomes "%09". A
					// space (32) becomes "%20".
					str.append(Integer.toString(ch, 16));
				} else {
					str.append("%u");
					// Values below 0x1000 are padded, so 0x100 gives "%u0100".
					if (ch < 0x1000) {
						str.append("0");
					}
					str.append(Integer.toString(ch, 16));
				}
			}
		}
		return str.toString();
	}
}
