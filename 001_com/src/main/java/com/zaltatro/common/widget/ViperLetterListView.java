/*
 * Vertical index bar that draws the letters A–Z and "#", or an array set by setLetters, in fixed
 * 14 dp rows centered in the view over a rounded background. onMeasure derives every offset that
 * onDraw and handleTouch use, so those need a measure pass with the current letters. A touch maps
 * its y coordinate to a row, moves the highlight when OnLetterChangeListener allows it, and
 * reports the letter to OnTouchingLetterChangedListener. Lifting the finger calls onTouchUp only
 * if the letter changed more than once in that gesture.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;

public class ViperLetterListView extends View implements SkinAware {
	public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#"};

	private String[] letters = null;

	private int viewHeight;
	private int paddingRight;
	private int paddingLeft;
	private int contentWidth;
	private int halfWidth;
	private int letterHeight;
	private int topOffset;
	private int baselineOffset;
	private int chosenColor;
	private int normalColor;
	Paint textPaint = new Paint();
	/**
	 * Index into letters of the highlighted row; -1 highlights none.
	 */
	int selectedIndex = -1;
	private float textSize = -1;
	OnTouchingLetterChangedListener touchingLetterListener;
	private final RectF backgroundRect = new RectF();
	private final Paint backgroundPaint = new Paint();
	private int cornerRadius = 2;
	public ViperLetterListView(Context context,
							   AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViperLetterListView(Context context,
							   AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ViperLetterListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// In the layout editor the resources are skipped and letters stays null.
		if (isInEditMode()) {
			return;
		}

		chosenColor = getContext().getResources().getColor(
				ResourceIds.ColorIds.hw_viper_color_chosen);

		normalColor = getContext().getResources().getColor(ResourceIds.ColorIds.white_50alpha);

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);

		this.letters = LETTERS;

		backgroundPaint.setColor(getContext().getResources().getColor(ResourceIds.ColorIds.hw_viper_color_bg_letter));
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);

		cornerRadius = DeviceUtils.dpToPxDefault(2.0F);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
		contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft
				- paddingRight;
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		halfWidth = contentWidth / 2;
		// Rows are 14 dp high, and the letter block is centered vertically: e.g. a height of 1000
		// px with 28 px rows (14 dp at 2x) and 27 letters gives (1000 − 756) / 2 = 122 px. A view
		// shorter than the block gets a negative offset.
		letterHeight = DeviceUtils.dpToPxDefault(14.0F);

		// 字母列表在垂直方向居中
		topOffset = (viewHeight- letterHeight * letters.length) / 2;

		if (textSize <= 0)
			textSize = DeviceUtils.dpToPxDefault(11.0F);

		textPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		// Distance from a row's bottom edge up to the text baseline, which centers the glyph box
		// in the row.
		baselineOffset = (int) ((letterHeight - textHeight) / 2 + Math.abs(fontMetrics.descent));

		backgroundRect.left = 0;
		backgroundRect.right = MeasureSpec.getSize(widthMeasureSpec);
		// The background reaches 8 px past the letter block at top and bottom and spans the full
		// width, padding included.
		backgroundRect.top = topOffset - 8;
		backgroundRect.bottom = topOffset + letterHeight * letters.length + 8;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
		float y = topOffset;
		for (int i = 0; i < letters.length; i++) {
			if (i == selectedIndex) {
				textPaint.setColor(getCCColor());
			} else {
				textPaint.setColor(getBEColor());
			}
			float x = paddingLeft + halfWidth
					- textPaint.measureText(letters[i]) / 2;
			// y is advanced before drawing, so row i is drawn against its bottom edge at topOffset
			// + (i+1)·letterHeight.
			y += letterHeight;

			canvas.drawText(letters[i], x, y - baselineOffset, textPaint);
		}

	}

	protected int getCCColor() {
		return chosenColor;
	}

	protected int getBEColor() {
		return normalColor;
	}

	/**
	 * All events are consumed here without calling super, so onTouchEvent and any
	 * View.OnTouchListener never see them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.handleTouch(event);
				setIsTouching(true);
				break;

			case MotionEvent.ACTION_MOVE:
				this.handleTouch(event);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchFinished();
				setIsTouching(false);
				break;
		}

		return true;
	}

	private void onTouchFinished() {
		invalidate();
		if(letterChanged) {
			if (touchingLetterListener != null)
				touchingLetterListener.onTouchUp();
		}
		letterChanged = false;
		touchCount = 0;

	}

	private boolean letterChanged = false;
	private int touchCount = 0;

	private synchronized void handleTouch(MotionEvent event) {
		int oldChosenIndex = (int) event.getY();
		// e.g. y 200 with topOffset 122 and 28 px rows gives 78 / 28 = 2, the letter "C". Division
		// truncates toward zero, so a touch up to 27 px above the block still maps to row 0, and
		// only touches further up return.
		int letterIndex = (oldChosenIndex - topOffset) / letterHeight;
		if (letterIndex < 0)
			return;
		// Touches below the block clamp to the last letter.
		if (letterIndex >= letters.length)
			letterIndex = letters.length - 1;

		if (selectedIndex != letterIndex) {

			// A veto keeps the old highlight, but the touching listener below is still told the
			// letter.
			if(onLetterChangeListener == null ||
					onLetterChangeListener.canSelectLetter(letters[letterIndex])) {
				selectedIndex = letterIndex;
			}

			if (touchingLetterListener != null) {
				touchingLetterListener
						.onTouchingLetterChanged(letters[letterIndex]);
			}

			postInvalidate();

			// The first change in a gesture is only counted. From the second change on,
			// letterChanged is set, and onTouchFinished needs that flag to call onTouchUp.
			if(touchCount++ > 0) {
				letterChanged = true;
			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设置触摸事件监听
	 *
	 * @param touchingLetterListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener touchingLetterListener) {
		this.touchingLetterListener = touchingLetterListener;
	}

	public void selectLetter(String letter) {
		for (int i = 0; i < letters.length; i++) {
			// Compares against the argument upper-cased and trimmed. letter must not be null, and
			// no match leaves the selection as it was.
			if (letters[i].equals(letter.toUpperCase().trim())) {
				selectedIndex = i;
				invalidate();
				break;
			}
		}
	}

	public String[] getLetters() {
		return letters;
	}

	public void setLetters(String[] letters) {
		// onMeasure's offsets use letters.length, so a new array's size is reflected only after
		// the next measure.
		this.letters = letters;
	}


	public void setIsTouching(boolean isTouching) {
		this.isTouching = isTouching;
	}

	public OnLetterChangeListener getOnLetterChangeListener() {
		return onLetterChangeListener;
	}

	public void setOnLetterChangeListener(OnLetterChangeListener onLetterChangeListener) {
		this.onLetterChangeListener = onLetterChangeListener;
	}

	private OnLetterChangeListener onLetterChangeListener;

	public interface OnLetterChangeListener
	{
		boolean canSelectLetter(String letter);
	}

	private boolean isTouching;
	@Override
	public void applySkin() {
	}
}
