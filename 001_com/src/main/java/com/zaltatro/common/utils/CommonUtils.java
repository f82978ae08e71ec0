/*
 * Static helpers used across the app. They cover date strings compared with the current time,
 * dp-to-pixel conversion, file-name and size text, number parsing that reports failure as
 * MIN_VALUE, and random orderings and picks of indices. Also here are permission and EditText
 * checks, an MD5 signature over sorted request parameters, and a channel-id lookup. No method
 * reads or writes shared state; each call builds its own formatter, Random or map, so calls need
 * no particular order.
 */
package com.zaltatro.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CommonUtils {
	/**
	 * Created eagerly. Every method is static, so the instance carries no data.
	 */
	private static final CommonUtils INSTANCE = new CommonUtils();

	public static CommonUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * 将日期格式的字符串(yyyy-MM-dd hh:mm:ss)转换成日期对象，并与当前时间进行比较， 算出相差的天数
	 * 
	 * @param dateString
	 * @return int 返回天数，但是有可能返回的是负数
	 */
	public static int daysUntilExpiry(String dateString) {
		// An empty input counts as zero days. Zero is also the result when parsing fails.
		if (TextUtils.isEmpty(dateString)) {
			return 0;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		int diffDate = 0;
		try {
			Date date = sdf.parse(dateString);
			long time = date.getTime() - DisplayUtils.getCurrentTime();
			// Integer division truncates toward zero. A date 36 hours ahead gives 1, one 36 hours
			// past gives -1, and anything within a day either way gives 0.
			diffDate = (int) (time / (1000 * 60 * 60 * 24));
			DebugLog.log("dev", "exp date: " + dateString + " | 计算天数：" + diffDate);
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				DebugLog.logError(e.getMessage());
			}
			e.printStackTrace();
		}
		return diffDate;
	}
	
	//获取只包含年月日的时间
	public static String formatDateOnly(String dateString) {
		if (TextUtils.isEmpty(dateString)) {
			return "";
		}
		// The string is parsed with the full date-time pattern and reformatted with only year,
		// month and day, dropping the time of day. Input that fails to parse yields "".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String format = "";
		try {
			Date parse = sdf.parse(dateString);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			format = df.format(parse);
		} catch (Exception e) {
			if (!TextUtils.isEmpty(e.getMessage())) {
				DebugLog.logError(e.getMessage());
			}
			e.printStackTrace();
		}
		return format;
	}
	/**
	 * dp转像素
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 7dp at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取去掉路径和扩展名的文件名。
	 * 
	 * 传入 {@code null} 时返回空字符串 ""
	 */
	public static String getBaseName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int index = fileName.lastIndexOf('/');
		int extensionPos = fileName.lastIndexOf('.');
		// A dot before the last slash belongs to a directory name, not an extension, so it is
		// ignored. "a.b/c" gives "c". Only '/' counts as a separator.
		int lastSeparator = extensionPos < index ? -1 : extensionPos;
		if (lastSeparator != -1) {
			// The extension is cut first; index stays valid because it lies before the cut.
			// "/x/song.mp3" becomes "/x/song" and then "song". A name that starts with its only
			// dot, such as ".nomedia", becomes "".
			fileName = fileName.substring(0, lastSeparator);
		}

		// 删除可能的路径并返回其余部分
		if (index != -1) {
			fileName = fileName.substring(index + 1);
		}

		return fileName;
	}

	/*
	 * num除以2后四舍五入
	 */
	public static int roundHalfUp(int num) {
		// num / 2.0 is exact, and HALF_UP rounds halves away from zero: 5 gives 3, -5 gives -3, 4
		// gives 2.
		BigDecimal bd = new BigDecimal(num / 2.0);
		return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * array中存放数字，从0到(num-1) 例如：传入参数5，表示从0到4的数组[0，1，2，3，4]随机排序
	 * 
	 * @param num
	 * @return
	 */
	public static int[] randomOrder(int num) {
		// num 0 returns an empty array. A negative num throws NegativeArraySizeException here.
		int[] result = new int[num];

		// 初始化，每个数组下标里面的数值都等于其下标
		int[] sortIndexArray = new int[num];
		for (int i = 0; i < num; i++) {
			sortIndexArray[i] = i;
		}

		// 随机排序，已经挑好了的数字就在数组中扣除，不参与下一轮挑选
		Random random = new Random();
		int tempRand = 0;
		// Only the first curRemainder slots of sortIndexArray are still unpicked, and each round
		// shrinks that prefix by one.
		int curRemainder = num;
		for (int i = 0; i < num; i++) {
			// For num 3, if tempRand is 0 the result gets 0, slot 0 takes the value 2, and the
			// next round picks from [2, 1].
			tempRand = random.nextInt(curRemainder);
			result[i] = sortIndexArray[tempRand];

			// 挑选过的数字，就删掉不参与挑选，
			// 被挑选下标（tempRand ）和当前最后剩余数组的最后一个元素交换下位置，防止选中以后数组挖了一个坑导致选中下标（tempRand ）后面的元素被跳过
			if (tempRand < curRemainder - 1) {
				sortIndexArray[tempRand] = sortIndexArray[curRemainder - 1];
			}

			--curRemainder;
		}
		return result;
	}

	/**
	 * 判断index是否在集合coll的范围内,如果在返回true否则返回false
	 * 
	 * @param coll
	 *        要判断的集合
	 * @param index
	 *        判断的位置
	 * @return 是否在集合范围内
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isValidIndex(Collection coll, int index) {
		// A null collection reports false instead of throwing.
		if (coll == null) {
			return false;
		}
		if (index >= 0 && index < coll.size()) {
			return true;
		}
		return false;
	}

	/**
	 * 大小不大于0时返回0，否则返回1
	 * 
	 * @param size
	 *        单位B
	 * @return
	 */
	public static long toMegaBlocks(long size) {
		if (size <= 0) {
			return 0;
		}
		long k = size / 1024;
		if (k < 1024) {
			return 1;
		}
		// left is below 1024, so left / 1024 is 0. Any size of 1 MB or more, such as 3145728 bytes
		// (k 3072, left 0), yields 1.
		long left = k % 1024;
		long m = left / 1024 + 1;
		return m;
	}

	/**
	 * 转换为int类型，转换不成功返回Integer.MIN_VALUE
	 * 
	 * @param from
	 * @return
	 */
	public static int parseIntOrMin(String from) {
		// The regex allows only an optional sign and digits, so whitespace, decimals and "" return
		// MIN_VALUE at once. Digit strings too large for int pass the regex and are caught as
		// NumberFormatException. An input equal to MIN_VALUE cannot be told apart from a failure.
		if (from != null && from.matches("[+-]?\\d+")) {
			try {
				return Integer.valueOf(from);
			} catch (NumberFormatException e) {
				return Integer.MIN_VALUE;
			}
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * 转换为long类型，转换不成功返回Long.MIN_VALUE
	 * 
	 * @param from
	 * @return
	 */
	public static long parseLongOrMin(String from) {
		// Same rule as parseIntOrMin, with long's range and Long.MIN_VALUE as the failure value.
		if (from != null && from.matches("[+-]?\\d+")) {
			try {
				return Long.valueOf(from);
			} catch (NumberFormatException e) {
				return Long.MIN_VALUE;
			}
		}

		return Long.MIN_VALUE;
	}

	/**
	 * 取[0,size)内任意随机数，剔除指定下标except随机数
	 * 
	 * @param size
	 * @param except
	 * @return int
	 */
	public static int randomExcept(int size, int except) {
		// With size 1 the only index is 0. An except at or beyond size can never be drawn. Both
		// cases return 0 without drawing.
		if (size == 1 || except >= size) {
			return 0;
		}
		int index = (int) (Math.random() * size);

		if (index == except) {
			// Redraws by recursion until the draw differs from except. With size 2, each attempt
			// succeeds half the time.
			return randomExcept(size, except);
		}

		return index;
	}

	/*
	 * 文件大小转化方法
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSize(long fileSize) {
		if (fileSize <= 0) {
			return "0.00" + "MB";
		}
		DecimalFormat df = new DecimalFormat("#######0.00");
		String sizeStr = "";
		// 512000 bytes gives k 500 and 500/1024 ≈ 0.488, shown as "0.49MB". 3670016 bytes gives m
		// 3 plus 512/1024, shown as "3.50MB". Bytes below a whole KB are dropped first. The
		// decimal separator follows the default locale.
		long k = fileSize / 1024;
		if (k < 1024) {
			sizeStr = df.format(((double) k / 1024));
		} else {
			long m = k / 1024;
			long left = k % 1024;
			float temp = (float) m + (float) left / 1024;
			sizeStr = df.format(temp);
		}
		sizeStr += "MB";
		return sizeStr;
	}

	/**
	 * 检查是否有某个权限
	 * 
	 * @param context
	 * @param permission
	 *        -Manifest.permission对象里的字段
	 * @return
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Checks the permission against this app's own package name.
		int perm = context.getPackageManager().checkPermission(permission, context.getPackageName());
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 从EditText里获取去掉首尾空格的文字
	 * 
	 * @param editText
	 * @return
	 */
	public static String getTrimmedText(EditText editText) {
		// A missing view or Editable yields "", so callers always get a non-null string.
		if (editText == null || editText.getText() == null)
			return "";
		if (editText.getText().toString().trim().equals(""))
			return "";
		String text = editText.getText().toString().trim();
		return text;
	}


	/**
	 * Copies the entries into a HashMap and signs them with no trailing string.
	 */
	public static String signParamsTable(String secret, Hashtable<String, Object> params) {
		Map<String, Object> tmpMap = new HashMap<String, Object>();
		tmpMap.putAll(params);
		return signParams(secret, tmpMap, null);
	}

	public static String signParams(String secret, Map<String, Object> params, String preStr) {
		// A null map yields "". An empty map still signs, hashing just secret + secret.
		if (params != null && params.size() >= 0) {
			StringBuilder temp = new StringBuilder();

			Set<String> keysSet = params.keySet();
			Object[] keys = keysSet.toArray(new String[keysSet.size()]);
			// Keys are sorted by String.compareTo, which is case-sensitive with uppercase first.
			// The signature therefore does not depend on the map's iteration order.
			Arrays.sort(keys, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					return compareStrings((String) o1, ((String) o2));
				}

				public int compareStrings(String str1, String str2) {
					return str1.compareTo(str2);
				}
			});

			for (Object key : keys) {
				// Pairs are joined with no separator, so {b=2, a=1} becomes "a=1b=2". A null value
				// appends the text "null".
				temp.append(key).append("=").append(params.get(key));
			}
			if (!TextUtils.isEmpty(preStr)) {
				temp.append(preStr);
			}
			// The secret wraps both ends: secret "s" with "a=1b=2" hashes "sa=1b=2s" through
			// Md5Helper.getMd5.
			String beforeSign = secret + temp.toString() + secret;
			return new Md5Helper().getMd5(beforeSign);
		}
		return "";
	}

	/**
	 * Maps a few fixed channel-id strings to business names. Any other id, including null, is
	 * returned unchanged.
	 */
	public static String mapChannelName(String mChannelId) {
		String business = mChannelId;
		if ("11".equals(mChannelId))
			business = "fiio";
		else if ("12".equals(mChannelId))
			business = "shanling";
		else if ("13".equals(mChannelId))
			business = "ibasso";
		else if ("14".equals(mChannelId))
			business = "tempotec";
		else if ("5".equals(mChannelId))
			business = "kugouX1";
		if(DebugLog.isDebug()){
			DebugLog.log("Utils", "channelID:" + mChannelId + " business:" + business);
		}
		return business;
	}
}
