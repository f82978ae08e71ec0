/*
 * Static string helpers: empty-tolerant comparison, list joining, "null"-aware emptiness, safe int
 * parsing, count formatting and picking the first positive session id.
 */
package com.zaltatro.ktv.framework.common.util;

import android.text.TextUtils;

import com.zaltatro.ktv.android.common.user.KtvUserSession;

import java.util.List;

public class StringUtil {
	public static boolean equalsIgnoreEmpty(String param1, String param2) {
		// True when both are null or empty, or when the first is non-empty and equal ignoring
		// case, e.g. ("", null) and ("A", "a") are true.
		return ((TextUtils.isEmpty(param1) && TextUtils.isEmpty(param2))) || (!TextUtils.isEmpty(param1) && param1.equalsIgnoreCase(param2));
	}
	
	public static <T extends Object> String joinList(List<T> data, String seperator){
		StringBuilder sb = new StringBuilder();
		int len = data.size();
		for(int i = 0; i < len; i++){
			sb.append(data.get(i));
			// No trailing separator: [1, 2, 3] with "," gives "1,2,3".
			if(i < len - 1){
				sb.append(seperator);
			}
		}
		return sb.toString();
	}
	
	public static boolean isEmptyOrNull(String str){
		// The literal text "null" counts as empty too.
		return TextUtils.isEmpty(str) || "null".equals(str);
	}
	
	/**
	 * Prefers the primary id, then the secondary id; -1 if neither is positive.
	 */
	public static long getFirstPositive(){
		long a = KtvUserSession.getPrimaryId();
		long b = KtvUserSession.getSecondaryId();
		
		if(a>0){
			return a;
		}
		if(b>0){
			return b;
		}
		return -1;
	}
	
	public static int parseIntOr(String str, int def){
		int num = def;
		
		if (TextUtils.isEmpty(str)) {
			return num;
		}
		
		try {
			num = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return num;
	}
	
	public static String formatCount(int count) {
		String text = String.valueOf(count);

		// At 10000 or more, the count divided by 10000 is formatted instead, e.g. 25000 passes
		// 2.5.
		if (count >= 10000) {
			text = String.format("", (float) count / 10000) + "";
		}

		return text;
	}
}
