/*
 * Image view that draws today's day of the month over a fixed background drawable. The text is
 * worked out once, in the constructor, so a view kept across midnight still shows the earlier day.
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
public class DailyBillItemImageView extends ImageView {

	/** 画笔 */
	private Paint paint;

	/** 日期 */
	private String dayText;

	public DailyBillItemImageView(Context context) {
		super(context);
		initView(context);
	}

	public DailyBillItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		paint = new Paint();
		paint.setColor(Color.parseColor("#d7d9e3"));
		paint.setAntiAlias(true);
		dayText = Integer.toString(DateFormatUtils.getCalendarField(System.currentTimeMillis(), Calendar.DAY_OF_MONTH));
		// A one-digit day gets a leading space, so "7" becomes " 7" and takes up about the width
		// of two digits.
		if(!TextUtils.isEmpty(dayText) && dayText.length() < 2)
			dayText = " " + dayText;
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dailybill_day_item_bg));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if((paint != null) && !TextUtils.isEmpty(dayText)) {
			// Text size and position scale with the view: for an 80 by 80 view the size is 40, and
			// the baseline is drawn at x 18, y 60, using integer division.
			paint.setTextSize(getWidth() / 2);
			canvas.drawText(dayText, getWidth() * 9 / 40, getHeight() * 3 / 4, paint);
		}
	}
}
