package com.zaltatro.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of song, singer and user names, for sorting and keypad search: each Chinese character
 * gives its first reading in lowercase without tones; any other character stays as it is.
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The character's pinyin, or null when it is no Chinese character. */
	private static String readingOf(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/** The whole pinyin and the initials: "周杰伦" gives {"zhoujielun", "zjl"}. */
	public static String[] splitPinyin(String str) {
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String reading = readingOf(c);
			if (reading != null) {
				full.append(reading);
				initials.append(reading.charAt(0));
			} else {
				full.append(c);
				initials.append(c);
			}
		}
		return new String[]{full.toString(), initials.toString()};
	}

	public static String toPinyin(String str) {
		return splitPinyin(str)[0];
	}
}
