/*
 * Converts text for search: letters become phone keypad digits, full-width characters become their
 * ASCII forms, and strings become pinyin through PinyinUtils. Null or empty input yields "", two
 * empty strings, or false, rather than an exception.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

public class TextConvertUtils {
	
	/**
	 * Only lowercase a-z are mapped, using the standard keypad groups, so "hello" becomes "43556".
	 * Uppercase letters, digits and other characters are copied as they are.
	 */
	public static String toKeypadDigits(char[] pinyins) {
		if(pinyins != null && pinyins.length != 0) {
			StringBuilder number = new StringBuilder("");
			for(char c : pinyins) {
				switch(c) {
				case 'a':
				case 'b':
				case 'c':
					number.append('2');
					break;
				case 'd':
				case 'e':
				case 'f':
					number.append('3');
					break;
				case 'g':
				case 'h':
				case 'i':
					number.append('4');
					break;
				case 'j':
				case 'k':
				case 'l':
					number.append('5');
					break;
				case 'm':
				case 'n':
				case 'o':
					number.append('6');
					break;
				case 'p':
				case 'q':
				case 'r':
				case 's':
					number.append('7');
					break;
				case 't':
				case 'u':
				case 'v':
					number.append('8');
					break;
				case 'w':
				case 'x':
				case 'y':
				case 'z':
					number.append('9');
					break;
				default:
					// never true for a char, so every other character is kept as it is
					if (c < '\0' && c > '\t') {
						break;
					}
					number.append(c);
					break;
				}
			}
			return number.toString();
		} else {
			return "";
		}
	}

	public static String fullWidthToHalf(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
	
	public static String[] splitPinyin(String str) {
		if(TextUtils.isEmpty(str)) {
			return new String[]{"", ""};
		} else {
			// The full-width conversion runs only when some character takes more than one byte.
			return PinyinUtils.splitPinyin(containsMultiByte(str) ? fullWidthToHalf(str) : str);
		}
	}
	
	public static String toPinyin(String str) {
		if(TextUtils.isEmpty(str)) {
			return "";
		} else {
			return PinyinUtils.toPinyin(str);
		}
	}
	
	public static boolean containsMultiByte(String str) {
		if(TextUtils.isEmpty(str)) {
			return false;
		} else {
			int length = str.length();
			// Compares the byte count in the default charset with the char count. In UTF-8, "ab"
			// gives 2 and 2, while a string containing a CJK character has more bytes than chars.
			return str.getBytes().length != length;
		}
	}

}
