/*
 * Measures text widths with a new Paint at a given text size and searches for spans that fit
 * within a pixel width. findFitRange takes a list of candidate cut offsets and tries pairs of them
 * to find the widest pair whose summed per-character widths stay below maxWidth. Those widths come
 * from measureCharWidths and are summed by sumWidths. findVisibleRange instead grows a start/end
 * span outward one character at a time until the span no longer fits.
 */
package com.zaltatro.common.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供一些针对TextView的测量方法
 * 
 */
public class TextMeasureUtils {

	/**
	 * 找到一个符合最大容量的窗口（这个窗口中的所有内容，宽度之和应该小于一行最大容量，同时窗口最大）， 得到窗口得左右索引值
	 * 
	 * @see #findVisibleRange(String, int, int, int, float)
	 */
	public static int[] findFitRange(CharSequence text, List<Integer> charOffsets_text, int maxWidth, float textSize) {
		int end = charOffsets_text == null || charOffsets_text.isEmpty() ? 0 : charOffsets_text.get(charOffsets_text.size() - 1);
		int result_start = 0, result_end = end, maxWindow = 0;
		int widthOfText[] = new int[2];
		// With no offsets the result is {0, 0}; with a single offset, that offset is returned as
		// both ends.
		if (charOffsets_text == null || charOffsets_text.size() == 0) {
			widthOfText[0] = 0;
			widthOfText[1] = 0;
			return widthOfText;
		} else if (charOffsets_text.size() == 1) {
			widthOfText[0] = charOffsets_text.get(0);
			widthOfText[1] = charOffsets_text.get(0);
			return widthOfText;
		}

		ArrayList<Integer> charWidth = measureCharWidths(text.toString(), textSize);

		// Window size counts offsets (j - i), not characters. For example, offsets [0,3,5,9], 10
		// px per character and maxWidth 60: pair 0..9 sums to 90 and fails, pair 0..5 sums to 50
		// and fits, so the result is {0,5}. The loop then stops at i=1, because no remaining pair
		// can beat a window of 2.
		for (int i = 0; i < charOffsets_text.size(); i++) {
			if (charOffsets_text.size() - 1 - i <= maxWindow)
				break;

			for (int j = charOffsets_text.size() - 1; j > i; j--) {
				if (j - i <= maxWindow)
					break;

				// The comparison is strict, so a span exactly maxWidth wide is rejected. The inner
				// loop breaks at the first fitting j, because smaller j only shrink the window.
				if (sumWidths(charWidth, charOffsets_text.get(i), charOffsets_text.get(j)) < maxWidth) {
					if (j - i > maxWindow) {
						maxWindow = j - i;
						result_start = charOffsets_text.get(i);
						result_end = charOffsets_text.get(j);
					}
					break;
				}
			}
		}
		int[] temp = { result_start, result_end };
		return temp;

	}

	/**
	 * 根据textSize 和 text，计算出每一个字的宽度
	 * 
	 * @see #measureTextWidth(String text, int start, int end, float textSize)
	 */
	private static ArrayList<Integer> measureCharWidths(String text, float textSize) {
		if (TextUtils.isEmpty(text) || textSize <= 0)
			return null;
		ArrayList<Integer> result = new ArrayList<Integer>();

		for (int i = 0; i < text.length(); i++) {
			// Entry i holds the width of character i, which sumWidths relies on when it indexes by
			// offset.
			final int totalWidth = measureTextWidth(text, i, i + 1, textSize);
			result.add(totalWidth);
		}
		return result;
	}

	/**
	 * 根据左右索引值，计算窗口里总共占了多大屏幕宽度
	 * 
	 * @param charWidth
	 *            要计算的窗口里的数据
	 * @param leftIndex
	 *            左索引值
	 * @param rightIndex
	 *            右索引值,>=左索引值
	 * @return 窗口内文字宽度px
	 */
	private static int sumWidths(ArrayList<Integer> charWidth, int leftIndex, int rightIndex) {
		if (charWidth == null || charWidth.size() == 0 || leftIndex < 0 || rightIndex < 0)
			return 0;
		int result = 0;
		// The right index is exclusive, so sumWidths(w, 2, 5) adds entries 2, 3 and 4.
		for (int i = leftIndex; i < rightIndex; i++) {
			result += charWidth.get(i);
		}
		return result;
	}

	/**
	 * 计算给定的字符串长度（占屏幕宽度）
	 * 
	 * @param text
	 *            文本
	 * @param start
	 *            开始，如果小于0，默认从0开始
	 * @param end
	 *            结束，如果小于0，默认为text.length() - 1
	 * @param textSize
	 *            文字大小
	 * @return 窗口内文字宽度px
	 */
	public static int measureTextWidth(String text, int start, int end, float textSize) {
		if (TextUtils.isEmpty(text))
			return 0;
		if (start < 0)
			start = 0;
		if (end < 0)
			end = text.length() - 1;

		Paint paint = new Paint();
		paint.setTextSize(textSize);

		// measureText treats end as exclusive.
		return (int) paint.measureText(text, start, end);
	}

	/**
	 * @param start
	 *            掐词之后，留在前半部分的文本（截止到掐词后最后一个字的前一个字）， <0时由程序处理
	 * @param end
	 *            掐词之后，留在后半部分的文本（从掐词后第一个字开始），
	 * @return 返回一个数组，表示缩短后的开始和结束点所在的index
	 */
	public static int[] findVisibleRange(String text, int start, int end, int maxWidth, float textSize) {
		int result[] = new int[2];
		boolean nextIsStart = true;
		// Each pass first tries to extend end, then start, while the measured span stays below
		// maxWidth. nextIsStart records whether start moved last, so on overflow only that last
		// move is undone.
		while (end < text.length() || start >= 0) {
			nextIsStart = true;
			if (end < text.length()) {
				if (measureTextWidth(text, start, end, textSize) < maxWidth) {
					end++;
				}
			}

			if (start >= 0) {
				if (measureTextWidth(text, start, end, textSize) < maxWidth) {
					start--;
					nextIsStart = false;
				}
			}

			if (measureTextWidth(text, start, end, textSize) < maxWidth) {
				continue;
			} else {
				if (nextIsStart)
					end--;
				else
					start++;
				if (start < 0)
					start = 0;
				// Results are clamped into 0 and length - 1.
				if (end == text.length())
					end = text.length() - 1;

				result[0] = start;
				result[1] = end;

				break;
			}
		}
		// If both ends run out before any overflow, the loop exits without setting result, so {0,
		// 0} is returned.
		return result;
	}

}
