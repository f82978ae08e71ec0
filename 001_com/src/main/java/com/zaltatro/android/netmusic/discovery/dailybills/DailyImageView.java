/*
 * Image view that draws today's day of the month as white text, at a fixed size from a dimension
 * resource. The day is read once in the constructor, so the view keeps showing that day until it
 * is built again.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.viper.R;

import java.util.Calendar;

/**
 * 一个日历，需要根据日期显示不同的内容
 *
 */
public class DailyImageView extends ImageView {

	/** 画笔 */
	private Paint paint;

	/** 日期 */
	private String dayText;

	public DailyImageView(Context context) {
		super(context);
		initView(context);
	}

	public DailyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		paint = new Paint();
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.d1_textsize_54px));
		paint.setAntiAlias(true);
		dayText = Integer.toString(DateFormatUtils.getCalendarField(System.currentTimeMillis(), Calendar.DAY_OF_MONTH));
		// A one-digit day is zero-padded, so "7" becomes "07" and the text always has two
		// characters.
		if(!TextUtils.isEmpty(dayText) && dayText.length() < 2)
			dayText = "0" + dayText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The baseline sits at one fifth of the width and five sixths of the height: a 100 by 60
		// view draws at x 20, y 50, using integer division.
		if((paint != null) && !TextUtils.isEmpty(dayText))
			canvas.drawText(dayText, getWidth() / 5, getHeight() * 5 / 6, paint);
	}
}
