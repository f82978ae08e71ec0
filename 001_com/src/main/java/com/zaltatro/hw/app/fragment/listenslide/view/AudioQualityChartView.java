/*
 * Draws a custom chart of adjacent vertical bars, one per quality level, laid out left to right
 * from the width ratios given to setData. Each bar is a filled path whose height comes from its
 * height ratio, with curve offsets that round or flare its top corners. A label, an optional
 * sub-label and, for VIPER_MASTERTAPE, a tip icon are drawn above each bar, and dashed column
 * lines separate the bars. setHighlightedLevel or setAllHighLight picks which bars use the bright
 * gradient, stripes, larger text and an opaque icon. setData must run before anything is drawn.
 */
package com.zaltatro.hw.app.fragment.listenslide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class AudioQualityChartView extends View {
    // 默认文字颜色
    private static final int defaultTextColor = Color.parseColor("#4CFFFFFF");
    // 高亮文字颜色
    private static final int highlightTextColor = Color.parseColor("#FFDBBC");

    /**
     * The arrays from here to barCurveOffsets are parallel and indexed by bar position; setData
     * stores the caller's array references, and each must have at least barCount entries or onDraw
     * throws.
     */
    private String[] levelLabels;
    private String[] levelSubLabels;
    private QualityLevel[] qualityLevels;
    /**
     * Fraction of the view width for each bar; widths accumulate, so with a 300px view a ratio of
     * 0.2 gives a 60px bar starting where the previous one ended.
     */
    private float[] barWidthRatios;
    /**
     * Fraction of the view height filled from the bottom: with a 200px view, 0.6 puts the bar top
     * at 200 - 120 = 80.
     */
    private float[] barHeightRatios;
    /**
     * first is the left-corner curve and second the right-corner curve, both used directly as
     * pixels when the path is built.
     */
    private Pair<Float, Float>[] barCurveOffsets; // 曲线偏移
    /**
     * Zero until setData runs, and onDraw returns early on zero.
     */
    private int barCount;
    private int[] highlightGradientColors = {Color.parseColor("#FFFFA760"), Color.parseColor("#08FFDCC0")};
    private int dimGradientStart = Color.parseColor("#80FFA760");
    private int dimGradientEnd = Color.parseColor("#03FFDCC0");
    private Paint fillPaint;
    private Paint textPaint;
    private Paint gridPaint;
    private RectF[] barRects;
    private QualityChangeListener qualityChangeListener;

    private QualityLevel highlightedLevel; // 当前高亮等级（可为null）
    /**
     * When true every bar is highlighted and highlightedLevel is ignored.
     */
    private boolean allHighlight; // 是否全部高亮

    private Bitmap tipIcon; // 提示图标
    private Rect iconSrcRect; // 图标源矩形
    private RectF iconDstRect; // 图标目标矩形
    private Paint iconPaint; // 图标画笔
    /**
     * Defaults only; init replaces both with dip2px values.
     */
    private float iconWidth = 21; // 图标宽度
    private float iconHeight = 8; // 图标高度

    public enum QualityLevel {
        DSD,
        VIPER_MASTERTAPE,
        VIPER_CLEAR,
        HI_RES,
        LOSSLESS,
        HIGH,
        STANDARD
    }

    public void setAllHighLight(boolean allHighLight) {
        this.allHighlight = allHighLight;
        invalidate();
    }

    public AudioQualityChartView(Context context) {
        super(context);
        init(null);
    }

    public AudioQualityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AudioQualityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Paints are built once here so onDraw only swaps their shader, colour and size; the
     * AttributeSet is not read.
     */
    private void init(AttributeSet attrs) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(defaultTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#4CFFFFFF"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(0.5f));
        // Dash lengths are cut to whole pixels: at density 3, 0.8dp and 2.4dp give a 2px dash and
        // a 7px gap.
        int radius = (int)dpToPx(0.8f);
        int distance = (int)dpToPx(2.4f);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{radius, distance}, 0));
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        iconPaint.setDither(true);
        // 初始化提示图标RectF
        iconDstRect = new RectF();
        // 加载提示图标
        tipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hw_viper_icon_master_tab_tip);
        // The source rect spans the whole bitmap so drawBitmap scales all of it into iconDstRect.
        iconSrcRect = new Rect(0, 0, tipIcon.getWidth(), tipIcon.getHeight());
        iconWidth = DisplayUtils.dip2px(21f);
        iconHeight = DisplayUtils.dip2px(8f);
    }

    /**
     * 外部设置数据
     */
    public void setData(QualityLevel[] qualityLevels, String[] labels, String[] subLabels, float[] barWidthRatios, float[] barHeightRatios, Pair<Float, Float>[] barCurveOffsets) {
        this.qualityLevels = qualityLevels;
        this.levelLabels = labels;
        this.levelSubLabels = subLabels;
        this.barWidthRatios = barWidthRatios;
        this.barHeightRatios = barHeightRatios;
        this.barCount = qualityLevels.length;
        barRects = new RectF[barCount];
        this.barCurveOffsets = barCurveOffsets;
        // 初始化每个条形的Rect
        for (int i = 0; i < barCount; i++) {
            barRects[i] = new RectF();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barCount == 0) return;

        int width = getWidth();
        int height = getHeight();
        float bottom = height;
        float currentLeft = 0;

        // Top of the first bar; every non-highlighted bar starts its gradient here rather than at
        // its own top, so they share one vertical fade.
        float startY = height - barHeightRatios[0] * height;
        // 绘制每个条形
        for (int i = 0; i < barCount; i++) {
            float barWidth = width * barWidthRatios[i];
            float right = currentLeft + barWidth;

            // 决定是否使用高亮样式
            boolean useHighlight;
            if (allHighlight) {
                useHighlight = true;
            } else {
                // A null highlightedLevel matches no bar.
                useHighlight = highlightedLevel != null && qualityLevels[i] == highlightedLevel;
            }
            // 渐变背景
            Shader gradient;
            if (useHighlight) {
                float startY1 = bottom * (1 - barHeightRatios[i]);
                int endY = height;
                gradient = new LinearGradient(currentLeft, startY1, currentLeft, endY,
                        highlightGradientColors[0], highlightGradientColors[1],
                        Shader.TileMode.CLAMP);
                // textPaint is shared by all bars, so its colour is reset for each bar before any
                // text is drawn.
                textPaint.setColor(highlightTextColor);
            } else {
                int endY = height;
                gradient = new LinearGradient(currentLeft, startY, currentLeft, endY,
                        dimGradientStart, dimGradientEnd,
                        Shader.TileMode.CLAMP);
                textPaint.setColor(defaultTextColor);
            }
            fillPaint.setShader(gradient);

            float top = bottom - barHeightRatios[i] * bottom;
            // The column spans the full height even though the shape only fills from top down.
            barRects[i].set(currentLeft, 0, right, height);
            float rightCurve = barCurveOffsets[i].second;
            float leftCurve = barCurveOffsets[i].first;
            Path path = new Path();
            // The first bar starts square at its top-left; later bars start leftCurve pixels above
            // their top and curve into it, so with top 80 and leftCurve 10 the path starts at y 70
            // and meets y 80 at x left + 10.
            if (i == 0) {
                path.moveTo(currentLeft, top);
            } else {
                // 左上角圆弧
                path.moveTo(currentLeft, top - leftCurve);
                path.quadTo(currentLeft, top, currentLeft + leftCurve, top);
            }
            // 顶边及右上角圆弧
            path.lineTo(right - rightCurve, top);
            // The right corner curves downward, reaching the right edge rightCurve pixels below
            // the top.
            path.quadTo(right, top, right, top + rightCurve);
            path.lineTo(right, bottom);
            path.lineTo(currentLeft, bottom);
            path.close();

            // 绘制形状
            canvas.drawPath(path, fillPaint);
            // 条纹处理
            if (useHighlight) {
                drawStripes(canvas, path);
            }

            // 绘制等级名称
            boolean hasSubtext = !levelSubLabels[i].isEmpty();
            textPaint.setTextSize(dpToPx(useHighlight ? 10 : 8));
            float centerX = currentLeft + barWidth / 2;
            // With a sub-label the name is lifted to 17dp above the top, leaving room for the
            // sub-label drawn at 7dp above it; without one the name itself sits at 7dp.
            float textY = top - dpToPx(hasSubtext ? 17 : 7);
            canvas.drawText(levelLabels[i], centerX, textY, textPaint);
            // 绘制图标
            if (qualityLevels[i] == QualityLevel.VIPER_MASTERTAPE && tipIcon != null && !tipIcon.isRecycled()) {
                // 设置不透明度（高亮不透明，非高亮约30%）
                iconPaint.setAlpha(useHighlight ? 255 : 76);
                // 计算文字中心点坐标
                float textCenterX = centerX; // 文字的水平中心

                // 计算图标位置：在"文字中心点向上平移12"的位置，图标水平居中对齐
                iconDstRect.top = textY - iconHeight - DisplayUtils.dip2px(12f);
                iconDstRect.left = textCenterX - iconWidth / 2;
                iconDstRect.right = iconDstRect.left + iconWidth;
                iconDstRect.bottom = iconDstRect.top + iconHeight;

                // 绘制图标
                canvas.drawBitmap(tipIcon, iconSrcRect, iconDstRect, iconPaint);
            }
            // 绘制补充说明
            if (hasSubtext) {
                textPaint.setTextSize(dpToPx(7));
                canvas.drawText(levelSubLabels[i], centerX, top - dpToPx(7), textPaint);
            }

            // 列线
            // 当前列左侧绘制左边线
            if (i == 0) {
                // The first line moves right by half its 0.5dp stroke so the whole line falls
                // inside the view; currentLeft is overwritten by right at the end of the loop, so
                // the next bar is not shifted.
                currentLeft += DisplayUtils.dip2px(0.25f); // 第一列：与左边界重叠
            }
            canvas.drawLine(currentLeft, 0, currentLeft, height, gridPaint);
            // 仅当最后一列时绘制右边线（精准贴合）
            if (i == barCount - 1) {
                // The last bar's right line is pulled in by the same half stroke so it is not cut
                // off at the right edge.
                right = right - DisplayUtils.dip2px(0.25f);
                canvas.drawLine(right, 0, right, height, gridPaint);
            }
            currentLeft = right;
        }
    }

    /**
     * Draws diagonal stripes clipped to the bar's path: each line runs from the bounds' left edge
     * to its right edge and drops by the bounds' width, giving a 45-degree slope. Start points are
     * spaced 7dp apart from one width above the top to one width below the bottom, so the corners
     * are covered too; with width 60, top 80 and bottom 200 they run from y 20 to just under 260.
     */
    private void drawStripes(Canvas canvas, Path path) {
        // 条纹绘制区域限制在形状内
        canvas.save();
        canvas.clipPath(path);

        RectF rect = new RectF();
        // Exact bounds include the flare that rises above the bar top on bars after the first.
        path.computeBounds(rect, true);
        Shader gradient = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#FFFFDEC3"), Color.parseColor("#0FFFDEC3"),
                Shader.TileMode.CLAMP);
        // 条纹效果
        Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stripePaint.setStrokeWidth(dpToPx(0.5f));
        stripePaint.setShader(gradient);
        float stripeWidth = dpToPx(7); // 条纹间距
        // 生成45度斜线条纹
        for (float y = rect.top - rect.width(); y < rect.bottom + rect.width(); y += stripeWidth) {
            canvas.drawLine(rect.left, y,  rect.right, y + rect.width(), stripePaint);
        }
        // Restoring drops the clip so later drawing is not confined to this bar.
        canvas.restore();
    }

    /**
     * 由外部设置高亮等级（传null可取消高亮）
     */
    public void setHighlightedLevel(@Nullable QualityLevel level) {
        this.highlightedLevel = level;
        invalidate();
    }

    /**
     * 获取当前高亮等级（可能为null）
     */
    public QualityLevel getHighlightedLevel() {
        return highlightedLevel;
    }

    public void setOnQualityLevelChangeListener(QualityChangeListener listener) {
        this.qualityChangeListener = listener;
    }

    public interface QualityChangeListener {
    }

    /**
     * Returns 0 before setData runs.
     */
    public int getChartBarCount() {
        return barCount;
    }

    /**
     * dp转px
     */
    private float dpToPx(float dp) {
        // Example: at density 2.0, 8dp gives 16px.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dp * scale;
    }
}
