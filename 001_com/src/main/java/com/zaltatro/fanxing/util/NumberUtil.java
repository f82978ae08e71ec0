/*
 * Parses integers with a fallback value, builds random digit strings and formats decimals.
 */
package com.zaltatro.fanxing.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * 数字工具类
 * 
 */
public class NumberUtil {

	public static final DecimalFormat oneDecimalFormat = new DecimalFormat(
			"#.#");
	public static final DecimalFormat twoDecimalFormat = new DecimalFormat(
			"#.##");

	/**
	 * 转换成Int,失败为0
	 */
	public static int parseIntOrZero(String s) {
		return parseIntOrDefault(s, 0);
	}

	/**
	 * 转换为Int,失败为def
	 */
	public static int parseIntOrDefault(String s, int def) {
		// "12" gives 12. "3.9" fails as an int, parses as a double and truncates to 3. Null or
		// "abc" gives def.
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (Exception e2) {
				return def;
			}
		}
	}

	public static String randomDigits(int count) {
		String digits = "0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		// A count of zero or less yields "".
		for (int i = 0; i < count; i++) {
			sb.append(digits.charAt(random.nextInt(digits.length())));
		}
		return sb.toString();
	}

	/**
	 * 最多保留小数点后2位
	 */
	public static String formatNumber(double b) {
		// Rounds to at most two fraction digits without grouping: 1234.567 becomes "1234.57" and
		// 2.0 becomes "2".
		NumberFormat ddf1 = NumberFormat.getNumberInstance(Locale.CHINA);
		ddf1.setMaximumFractionDigits(2);
		ddf1.setGroupingUsed(false);
		return ddf1.format(b);
	}
}
