/*
 * Draws a tinted panel behind a LinearLayout's children, with a small upward arrow on its top
 * edge. Each draw fills one path and strokes a second one, and both paths are cached behind flags.
 * A change of arrow position, stroke closing or measured size clears those flags so the paths are
 * rebuilt. Colours come from the skin engine at construction and again on applySkin. When enabled,
 * pressed, focused or selected states dim the whole view.
 */
package com.zaltatro.android.netmusic.radio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 电台子列表的布局
 * 
 */

public class ChannelChildLayout extends LinearLayout implements SkinAware {

	/**
	 * 填充的颜色
	 */
	private int fillColor;
	/**
	 * 路径的颜色
	 */
	private int strokeColor;
	/**
	 * 画笔
	 */
	private Paint fillPaint, strokePaint;
	private Path path;// 填充面积的路径
	private Path strokePath;// 描边的路径
	private int arrowHeightPx;// 箭头高度
	private int arrowHeightDp = 5;// 箭头高度(dp)
	private int arrowX = 70;// 箭头的X坐标
	private int strokeWidth;// 边框宽度

	/**
	 * When true, the cached path already matches the current arrow position and size and is reused
	 * as is. Setting it false forces the path to be rebuilt on the next draw. strokePathDirty
	 * works the same way for the stroke path.
	 */
	private boolean pathDirty;
	private boolean strokePathDirty;
	/**
	 * The stroke is closed into a full outline when either this or strokeComplete is true.
	 */
	private boolean closeStroke = false;
	private boolean strokeComplete;

	private boolean bgClickable;

	/**
	 * 背景是否可点击
	 * 
	 * @param bgClickable
	 */
	public void setBgClickable(boolean bgClickable) {
		this.bgClickable = bgClickable;
	}

	/**
	 * 设置箭头的X坐标
	 * 
	 * @param x
	 */
	public void setArrowX(int x) {
		this.arrowX = x;
		// Both cached paths contain the arrow, so both are marked for rebuilding.
		pathDirty = false;
		strokePathDirty = false;
		invalidate();
	}

	/**
	 * 路径描边是否自动封闭
	 * 
	 * @param complete
	 */
	public void setStrokePathComplete(boolean complete) {
		this.strokeComplete = complete;
		// Only the stroke path depends on this setting, so the fill path keeps its cache.
		strokePathDirty = false;
		invalidate();
	}

	/**
	 * 设置颜色透明度
	 * 
	 * @param fillColor
	 * @param alpha
	 */
	public void setColorAlpha(int fillColor, float alpha) {
		// A later applySkin replaces this colour with the skin colour.
		this.fillColor = ColorUtils.withAlpha(fillColor, alpha);
		fillPaint.setColor(this.fillColor);
	}

	/**
	 * 初始化画笔，路径
	 */
	private void initPaints() {
		// ViewGroups skip onDraw by default. Without this call the panel and arrow would never be
		// painted.
		this.setWillNotDraw(false);
		fillColor = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
		strokeColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
		arrowHeightPx = DisplayUtils.dip2px(getContext(), arrowHeightDp);
		strokeWidth = DisplayUtils.dip2px(getContext(), 0.5f);
		// The stroke is drawn at 0.3 and the fill at 0.5 of the skin colours' alpha.
		// updateSkinColors applies the same factors again.
		strokePaint.setColor(ColorUtils.multiplyAlpha(strokeColor,0.3f));
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setColor(ColorUtils.multiplyAlpha(fillColor,0.5f));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public ChannelChildLayout(Context context) {
		super(context);
		// Each constructor creates the paints and paths before initPaints, which sets their
		// colours and styles.
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();
		strokePath = new Path();
		initPaints();
	}

	public ChannelChildLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();
		strokePath = new Path();
		initPaints();
	}

	public ChannelChildLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		path = new Path();
		strokePath = new Path();
		initPaints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int oldW = getMeasuredWidth();
		int oldH = getMeasuredHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newW = getMeasuredWidth();
		int newH = getMeasuredHeight();
		// 更新箭头的路径
		if (newW != oldW || newH != oldH) {
			// A size change clears the flags so both paths are rebuilt for the new size on the
			// next draw.
			pathDirty = false;
			strokePathDirty = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		path = getPath();
		strokePath = getStrokePath();
		// The fill is drawn first so that the stroke lies on top of its edge.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(strokePath, strokePaint);
		canvas.restore();
		super.onDraw(canvas);

	}

	/**
	 * 主要是填充面积的路径，包含边框
	 * 
	 * @return
	 */
	private Path getPath() {
		if(pathDirty){
			return path;
		}
		path.reset();
		path.moveTo(0, arrowHeightPx);
		// The arrow tip sits at dip2px(arrowX / 2), and the arrow's base is twice the arrow height
		// wide. The division is an integer one, so the default 70 gives 35. If dip2px(35) is 70
		// and arrowHeightPx is 10, the edge runs to (60,10), up to the tip (70,0) and down to
		// (80,10).
		int x = DisplayUtils.dip2px(getContext(), arrowX / 2) - arrowHeightPx;
		path.lineTo(x, arrowHeightPx);
		path.lineTo(arrowHeightPx + x, 0);
		path.lineTo(arrowHeightPx * 2 + x, arrowHeightPx);
		// The fill runs 3 px past the right edge. Its bottom stops one stroke width above the
		// measured height.
		int finalWidth = getMeasuredWidth()+3;
		path.lineTo(finalWidth, arrowHeightPx);
		path.lineTo(finalWidth, getMeasuredHeight() - strokeWidth);
		path.lineTo(0, getMeasuredHeight() - strokeWidth);
		path.close();
		pathDirty = true;
		return path;
	}

	/**
	 * 描边的路径
	 * 
	 * @return
	 */
	private Path getStrokePath() {
		if(strokePathDirty){
			return strokePath;
		}
		strokePath.reset();
		strokePath.moveTo(0, arrowHeightPx);
		int x = DisplayUtils.dip2px(getContext(), arrowX / 2) - arrowHeightPx;
		strokePath.lineTo(x, arrowHeightPx);
		strokePath.lineTo(arrowHeightPx + x, 0);
		strokePath.lineTo(arrowHeightPx * 2 + x, arrowHeightPx);
		int finalWidth = getMeasuredWidth()+3;
		
		// A closed stroke draws a full outline whose right side is at finalWidth - 4, one pixel
		// inside the width. Otherwise only the top edge with its arrow is stroked, out to
		// finalWidth.
		if (closeStroke||strokeComplete) {
			strokePath.lineTo(finalWidth-4, arrowHeightPx);
			strokePath.lineTo(finalWidth-4, getMeasuredHeight() - strokeWidth);
			strokePath.lineTo(0, getMeasuredHeight() - strokeWidth);
			strokePath.close();
		} else {
			strokePath.lineTo(finalWidth, arrowHeightPx);
		}
		strokePathDirty = true;
		return strokePath;
	}

	@Override
	public void applySkin() {
		// This reapplies the skin colours with the fixed alpha factors, so a colour set through
		// setColorAlpha is replaced. The fillColor and strokeColor fields are not updated.
		updateSkinColors();
		this.invalidate();
	}

	private void updateSkinColors() {
		int boldLineColor = SkinEngine.getInstance().getColorByType(SkinColorType.BOLD_LINE);
		int lineColor = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
		strokePaint.setColor(ColorUtils.multiplyAlpha(lineColor,0.3f));
		fillPaint.setColor(ColorUtils.multiplyAlpha(boldLineColor,0.5f));
	}
	
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// With bgClickable set, any pressed, focused or selected state dims the whole view to 0.3
		// alpha, and the view returns to full opacity once all three are cleared.
		if(bgClickable){
			boolean pressed = false;
			if(isPressed()||isFocused()||isSelected()){
				pressed = true;
			}
			if(pressed){
				setAlpha(0.3f);
			}else{
				setAlpha(1f);
			}
		}
	}

}
