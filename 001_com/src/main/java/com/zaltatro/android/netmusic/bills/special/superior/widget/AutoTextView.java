/*
 * TextView that justifies wrapped text so each inner line fills the view's width. setAutoText
 * stores the text and clears the cached StaticLayout. The next onMeasure with an exact width
 * rebuilds it, and layoutLines cuts each line into segments and assigns extra spacing between
 * them. onDraw then draws those segments itself, using the paint set up by setTextStyle. If a line
 * holds a character that is neither wide nor a word character, the view falls back to ordinary
 * TextView measuring and drawing of the same text.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.special.superior.util.CharTypeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展TextView，以支持文本自动两端对齐效果
 */


public class AutoTextView extends TextView {

	/**
	 * Separate paint used only for justified drawing. setTextStyle keeps it in step with the base
	 * TextView's size and color.
	 */
	private TextPaint paint;
	private CharSequence text;
	private int totalHeight;
	private StaticLayout layout;
	private float textAscent;
	private float lineMult = 1.0f;
	private float lineExtra = 0;
	private float lineHeight;
	/**
	 * True only when the cached layout was justified. It decides between the custom and the
	 * inherited measure and draw paths.
	 */
	private boolean fitsOneLayout;


	/**
	 * One list of segments per layout line, refilled by layoutLines.
	 */
	private List<List<TextSegment>> lines = new ArrayList<>();

	public AutoTextView(Context context) {
		super(context);
		initPaint();
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new TextPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		setTextStyle(12, 0xFFFFFFFF, 0f, 1.0f);
	}

	public void setTextStyle(int textSizeSp, int color, float lineExtra, float lineMult) {
		this.lineMult = lineMult;
		this.lineExtra = lineExtra;
		// The paint needs pixels while the base setTextSize takes sp, so the conversion happens
		// only here.
		paint.setTextSize(DeviceUtils.spToPx(getContext(), textSizeSp));
		paint.setColor(color);
		setLineSpacing(lineExtra, lineMult);
		setTextSize(textSizeSp);
		setTextColor(color);
	}

	/**
	 * 设置显示文本
	 */
	public void setAutoText(CharSequence text) {
		this.text = text;
		// Clearing layout makes the next onMeasure rebuild it. The base TextView also gets the
		// text, so it shows it when the width is not exact or on a fallback.
		layout = null;
		fitsOneLayout = false;
		setText(text);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so the fallback path keeps TextView's own measurement, and so
		// getMeasuredWidth is valid inside layoutLines.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// The layout is cached. Later passes reuse it until setAutoText clears it, even if the
		// width changes.
		if (widthMode == MeasureSpec.EXACTLY && layout == null) {
			// 确定的宽度下才计算
			if (this.text != null && text.length() > 0) {
				// 文本不为空才计算
				layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineExtra, lineMult, true);
				fitsOneLayout = layoutLines(layout);
				if (!fitsOneLayout) {
					fallbackToPlainText();
				} else {
					int count = layout.getLineCount();
					Paint.FontMetrics fm = paint.getFontMetrics();
					float textHeight = fm.bottom - fm.top;
					// Example: with a 20px font box, lineMult 1 and lineExtra 5, lineHeight is 25.
					// Three lines then give 25 * 2 + 20 = 70, because the last line adds no
					// spacing.
					lineHeight = lineMult * textHeight + lineExtra;

					totalHeight = (int) (lineHeight * (count - 1) + textHeight);
					// Baseline offset of the first line from the top.
					textAscent = -fm.ascent;
				}
			}
		}
		// Otherwise, the size set by super.onMeasure stands.
		if (fitsOneLayout) {
			setMeasuredDimension(width, totalHeight);// 初始化自身宽高
		}
	}

	private void fallbackToPlainText() {
		// Posted so setText runs after the current measure pass instead of inside it.
		post(new Runnable() {
			@Override
			public void run() {
				setText(text);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!fitsOneLayout) {
			super.onDraw(canvas);
			return;
		}
		float y = textAscent;
		float x = 0;
		if (lines.size() > 0) {
			for (int m = 0; m < lines.size(); ++m) {
				List<TextSegment> lineSegments = lines.get(m);
                // Each line's baseline sits one lineHeight below the previous one, and x restarts
                // at zero on every line.
                float y1=(m) * lineHeight + textAscent;
				for (int n = 0; n < lineSegments.size(); ++n) {
					TextSegment seg = lineSegments.get(n);
					float w = paint.measureText(seg.text, 0, seg.text.length());
					// Adds the segment's spacing before and after drawing it, so the gaps build up
					// from left to right.
					x += seg.leadingSpace;
                    canvas.drawText(seg.text, 0, seg.text.length(), x, y1, paint);
                    x += seg.trailingSpace+w;
				}
				x = 0;
			}
		}
	}

	/**
	 * 保证StaticLayout每行铺满父布局宽度 如果满足了 则返回 true 如果其中存在无法处理的字符 则返回 false
	 */
	public boolean layoutLines(StaticLayout l) {
		lines.clear();
		int count = l.getLineCount();
		for (int i = 0; i < count; ++i) {
			List<TextSegment> lineSegments = new ArrayList<TextSegment>();
			int start = l.getLineStart(i);
			int end = l.getLineEnd(i);
			CharSequence sub = l.getText().subSequence(start, end);
			int len = sub.length();
			// The last line, and any line ending in a line break, is kept whole and left
			// unjustified.
			if (i == count - 1 || sub.charAt(len - 1) == '\n') {
				// 最后一行或者行尾有换行符
				lineSegments.clear();
				lineSegments.add(new TextSegment(sub));
				lines.add(lineSegments);
				continue;
			}
			boolean flagFirst = false;
			// 行尾的空格不计入宽度
			if (sub.charAt(len - 1) == '\u00A0' || sub.charAt(len - 1) == ' ') {
				flagFirst = true;
			}
			int segStart = 0;
			for (int j = 0; j < len; ++j) {
				// Each wide character becomes its own segment, while a run of word characters
				// stays together as one segment. For example, 'ab中c' yields 'ab', '中' and 'c'.
				if (CharTypeUtil.isWideChar(sub.charAt(j))) {
					// 如果是CJK 按单个字切割
					if (j == segStart) {
						CharSequence s = sub.subSequence(segStart, j + 1);
						lineSegments.add(new TextSegment(s));
						segStart = j + 1;
					} else if (j - segStart >= 1) {
						// 在字符或则英文单词后再遇到CJK 切断前一部分
						CharSequence s = sub.subSequence(segStart, j);
						lineSegments.add(new TextSegment(s));

						segStart = j + 1;
						s = sub.subSequence(j, segStart);
						lineSegments.add(new TextSegment(s));
					}
				} else if (CharTypeUtil.isWordChar(sub.charAt(j))) {// 如果是英文单词
					// 就不切
				} else {// 其他字符 无法处理
					if (DebugLog.isDebug) {
						DebugLog.debug("devuser", "sub.charAt(j) " + sub.charAt(j) + " " + Long.toHexString(sub.charAt(j)));
					}

					// Any other character abandons justification for the whole text, not just this
					// line.
					return false;
				}
			}
			if (segStart < len) {
				lineSegments.add(new TextSegment(sub.subSequence(segStart, len)));
			}
			// 对这行文本的segments计算长度，如果小于控件宽度就把差分在各seg之间
			float width = paint.measureText(sub, 0, len - (flagFirst ? 1 : 0));
			// Leftover width, kept 5px short of the full measured width.
			float de = getMeasuredWidth() - width-5;
			int count1 = lineSegments.size();
			if (DebugLog.isDebug) {
				DebugLog.debug("AutoTextView",
						"getMeasuredWidth() " + getMeasuredWidth() + " width " + width + " de " + de + " count " + count1);
			}
			if (count1 > 1 && de > 0) {
				// Every gap between neighbours gets size: the first segment trails size/2, the
				// last leads size/2, and inner segments have both. Example: a 300px view with
				// 280px of text and four segments gives de = 15, so each of the three gaps is 5px.
				float size = de / (count1 - 1);
				if (DebugLog.isDebug) {
					DebugLog.debug("AutoTextView",
							"width " + width + " de " + de + " count " + count1 + " size " + size);
				}
				// 只有一个字符的时候 不处理
				for (int j = 0; j < count1; ++j) {
					TextSegment textSegment = lineSegments.get(j);
					if (j == 0) {
						textSegment.leadingSpace = 0;
						textSegment.trailingSpace = size / 2;// 头边距为0 尾边距为size/2
					} else if (j == count1 - 1) {
						textSegment.leadingSpace = size / 2;// 尾边距为0头边距为size/2
						textSegment.trailingSpace = 0;
					} else {
						textSegment.trailingSpace = textSegment.leadingSpace = size / 2;// 头边距.尾边据为size/2
					}
				}
				lines.add(lineSegments);
			} else {
				// With a single segment or no leftover width, the line is drawn as it is.
				lineSegments.clear();
				lineSegments.add(new TextSegment(sub));
				lines.add(lineSegments);
			}

		}
		return true;
	}

	/**
	 * One drawable piece of a line, with the extra pixels drawn before and after it.
	 */
	private class TextSegment {
		CharSequence text;
		float leadingSpace = 0;
		float trailingSpace = 0;

		TextSegment(CharSequence text) {
			this.text = text;
		}
	}

}
