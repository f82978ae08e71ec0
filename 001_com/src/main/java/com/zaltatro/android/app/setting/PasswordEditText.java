/*
 * A numeric EditText that draws its own look: a bordered box split into passwordLength cells, with
 * one filled dot per typed character instead of the text. The constructor reads sizes and colors
 * from the PasswordEditText attributes, and applySkin may then replace the colors with skin colors
 * when skin support is on. onDraw recomputes the cell width from the current width, then paints
 * the border, the dividers and the dots in that order. onPasswordChanged, which the owner calls
 * with the current text, redraws the view and fires PasswordFullListener once the text reaches
 * passwordLength.
 */
package com.zaltatro.android.app.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class PasswordEditText extends EditText implements SkinAware {
	private Paint paint;
	/**
	 * Number of cells drawn, and the text length that triggers PasswordFullListener.
	 */
	private int passwordLength = 4; //默认是四个
	private int borderWidth = 1;// 边框尺寸
	private int bgCorner = 0; //背景圆角，0 为矩形
	private int bgColor;//背景颜色
	// 分割线
	private int lineColor = bgColor;
	private int lineSize = 1;
	// 密码
	private int passwordColor = lineColor;
	private int passwordRadius = 4;// 密码半径
	/**
	 * Recomputed on every onDraw from the current view width.
	 */
	private int cellWidth;// 输入框格子尺寸
	/**
	 * When true, skin colors replace the colors read from attributes.
	 */
	private boolean supportSkin = true;//是否支持换肤--视情况设置
	private PasswordFullListener passwordFullListener;

	public void setPasswordFullListener(PasswordFullListener passwordFullListener) {
		this.passwordFullListener = passwordFullListener;
	}

	public PasswordEditText(Context context) {
		this(context, null);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		//读自自定义属性设置
		readAttributes(context, attrs);
		// Runs after readAttributes, so with skin support on, the three colors read from
		// attributes are overwritten.
		applySkin();
		//设置只能输入数字密码
		setInputType(InputType.TYPE_CLASS_NUMBER);
		//不显示光标
		setCursorVisible(false);
	}

	//读自定义属性，并设置给自己的成员变量
	private void readAttributes(Context context, AttributeSet attrs) {
		// Each dimension defaults to its field default converted from dp: 1dp border, 1dp divider
		// and a 4dp dot radius. The color defaults chain: bgColor falls back to yellow, lineColor
		// to bgColor, and passwordColor to lineColor.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.PasswordEditText);
		//分割线尺寸
		lineSize = (int) array.getDimension(
				R.styleable.PasswordEditText_divisionLineSize, DisplayUtils.dip2px((float) lineSize));
		//密码(黑点)半径
		passwordRadius = (int) array.getDimension(
				R.styleable.PasswordEditText_passwordRadius, DisplayUtils.dip2px((float) passwordRadius));
		//输入框尺寸
		borderWidth = (int) array.getDimension(
				R.styleable.PasswordEditText_bgSize, DisplayUtils.dip2px((float) borderWidth));
		//输入框样式 默认矩形
		bgCorner = (int) array.getDimension(R.styleable.PasswordEditText_bgCorner, 0);
		//输入框颜色
		bgColor = array.getColor(R.styleable.PasswordEditText_bgColor, Color.YELLOW);
		//分割线颜色
		lineColor = array.getColor(R.styleable.PasswordEditText_divisionLineColor, bgColor);
		//密码颜色
		passwordColor = array.getColor(R.styleable.PasswordEditText_passwordColor, lineColor);
		//是否支持换肤
		supportSkin = array.getBoolean(R.styleable.PasswordEditText_isSupportSkin, true);
		// recycle hands the TypedArray back to the framework, so it must not be read after this.
		array.recycle();
	}

	//初始化 Paint
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setDither(true);//防抖动
	}

	/**
	 * 设置是否支持皮肤切换
	 */
	public void setSupportSkin(boolean supportSkin) {
		this.supportSkin = supportSkin;
		updateSkinColors();
		invalidate();
	}

	/**
	 * Example: a width of 400 px, lineSize 2 and four cells give (400 - 6) / 4 = 98 with integer
	 * division. The dots are drawn last, so they sit on top of the lines.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		//画矩形背景（视情况）
		// 输入框中每个格子的宽度=(控件宽度-(输入长度-1)*分割线的宽度)/输入长度
		cellWidth = (getWidth() - lineSize * (passwordLength - 1)) / passwordLength;
		//画背景
		drawBackground(canvas);
		//画分割线
		drawDivisionLines(canvas);
		//画密码黑点
		drawPasswordDots(canvas);
	}

	private void drawBackground(Canvas canvas) {
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// The rectangle is inset by borderWidth on each side, and the stroke is centered on its
		// edge.
		RectF rect = new RectF(borderWidth, borderWidth, getWidth()
				- borderWidth, getHeight() - borderWidth);
		if (bgCorner == 0) {
			canvas.drawRect(rect, paint);
		} else {
			canvas.drawRoundRect(rect, bgCorner, bgCorner, paint);// 画圆角矩形
		}
	}

	private void drawPasswordDots(Canvas canvas) {
		//密码长度(输入了几位)
		int passwordLength = getText().length();
		paint.setColor(passwordColor);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < passwordLength; i++) {
			// Center x = i * (cellWidth + lineSize) + cellWidth / 2 + borderWidth. With cellWidth
			// 98, lineSize 2 and a border of 1, the dots sit at 50, 150, 250 and 350.
			int data = i * lineSize;
			canvas.drawCircle(cellWidth * i + cellWidth / 2 + data + borderWidth,
					getHeight() / 2, passwordRadius, paint);
		}
	}

	private void drawDivisionLines(Canvas canvas) {
		// 画输入框中间的分隔线
		paint.setStrokeWidth(lineSize);
		paint.setColor(lineColor);
		// Draws one divider between each pair of cells, at x = (i + 1) * (cellWidth + lineSize) +
		// borderWidth, which is 101, 201 and 301 with the numbers above.
		for (int i = 0; i < passwordLength - 1; i++) {
			canvas.drawLine(cellWidth * (i + 1) + lineSize * (i + 1) + borderWidth,
					borderWidth, cellWidth * (i + 1) + lineSize * (i + 1) + borderWidth,
					getHeight() - borderWidth, paint);
		}
	}

	@Override
	public void applySkin() {
		// Reloads the skin colors and redraws; the colors themselves are replaced in updateSkinColors.
		if (supportSkin) {
			updateSkinColors();
			invalidate();
		}

	}

	/**
	 * Overwrites the colors read from attributes. It runs from setSupportSkin and applySkin.
	 */
	private void updateSkinColors() {
		if (supportSkin) {
			bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
			passwordColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
			lineColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
		} else {
			bgColor = getResources().getColor(R.color.skin_line);
			passwordColor = getResources().getColor(R.color.skin_common_widget);
			lineColor = getResources().getColor(R.color.skin_line);
		}
	}

	/**
	 * password must be non-null. Text longer than passwordLength returns without a redraw. Text of
	 * exactly that length notifies the listener if one is set, and then the view redraws.
	 */
	public void onPasswordChanged(String password) {
		if (password.length() > passwordLength) {
			return;
		} else if (password.length() == passwordLength) {
			if (passwordFullListener != null) {
				passwordFullListener.passwordFull(password);
			}
		}
		invalidate();
	}

	/**
	 * Receives the text once it has exactly passwordLength characters.
	 */
	public interface PasswordFullListener {
		void passwordFull(String password);
	}
}
