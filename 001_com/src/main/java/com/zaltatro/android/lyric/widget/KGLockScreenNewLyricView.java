/*
 * Sets up a lock-screen lyric view on NewLyricView and keeps its pixel height in step with the
 * number of rows. Each setMaxRows call computes the height from the text height, the row margin,
 * lineScale and padding, then writes it into RelativeLayout parameters. setLanguage adjusts
 * lineScale and the margin and then calls setMaxRows, so switching between plain and translated or
 * transliterated lyrics resizes the view. The width falls back to the display width while unset.
 * Failures while building the drawing cache are rethrown with the recorded and measured sizes.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.lyric2.render.util.LyricMeasureUtils;
import com.zaltatro.viper.R;

public class KGLockScreenNewLyricView extends NewLyricView {

    /**
     * Height last computed by setMaxRows; it is also reported in the buildDrawingCache exception
     * message.
     */
    float lyricHeight;
    int lyricWidth ;

    /**
     * Extra cell count added to the row count in the height formula. It is 1 for plain lyrics and
     * 2 for translated or transliterated ones.
     */
    private float lineScale;
    private int extraSpacing;
    private int padding;


    public KGLockScreenNewLyricView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setFrontColor(getFrontColor());
        setCanSlide(false);
        setShadowColor(getResources().getColor((R.color.share_lyric_selected_item_color)));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Switches the view to a software layer on API 11 and later.
            ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        setCellMargin(getResources().getDimensionPixelSize(R.dimen.kg_lock_screen_lyric_cell_margin));
        setTextSize(getResources().getDimensionPixelSize(R.dimen.kg_lock_screen_lyric_text_size));

        // lineScale and padding must be set before setMaxRows, because it reads both when
        // computing the height.
        lineScale = 1.0f;

        // 设置初始行间距(非翻译)
        setCellRowMargin(10.0f);

        padding = DisplayUtils.dipToPx(getContext(), 3);
        setMaxRows(3);


        if (DebugLog.isDebug) {
            DebugLog.e("KGLockScreenNewLyricView", "getRowCount():" + getRowCount() + ";getMaxRows():" + getMaxRows());
        }
    }


    /**
     * 获取歌词字体颜色
     */
    private int getFrontColor() {
        int color = 0xfffdff4f;
        int lyricColor = AudioSettingsPreferences.getInstance().getLyticFrontColor();
        return lyricColor == 0 ? color : lyricColor;
    }

    @Override
    public void setLanguage(LyricVersion lyricVersion) {
        switch (lyricVersion) {
            case Translation:
            case Transliteration:
                // Translation and transliteration use no row margin and up to 7 rows. Each branch
                // ends in setMaxRows, which recomputes the height with the new values.
                lineScale = 2.0f;
                setCellRowMargin(0.0f);
                setMaxRows(7);
                break;
            default:
                lineScale = 1.0f;
                setCellRowMargin(10.0f);
                // Padding is reset only in this branch; the translation branch keeps the previous
                // padding value.
                padding = DisplayUtils.dipToPx(getContext(), 3);
                setMaxRows(3);
                break;
        }
        if (DebugLog.isDebug) {
            DebugLog.e("KGLockScreenNewLyricView", "锁屏歌词设置当前歌词模式:" + lyricVersion.name());
        }
        // The base class is switched only after the rows, margin and height are updated.
        super.setLanguage(lyricVersion);
    }


    @Override
    public void buildDrawingCache(boolean autoScale) {
        // 出错时抛出带控件尺寸信息的异常
        try {
            // Any exception from the base class is replaced by an IllegalArgumentException whose
            // message lists the stored and measured sizes.
            super.buildDrawingCache(autoScale);
        } catch (Exception e) {
            throw new IllegalArgumentException("锁屏歌词空间高度:" + lyricHeight + " 锁屏歌词空间宽度:" + lyricWidth + " getMeasuredHeight():" + getMeasuredHeight() + " getMeasuredWidth()" + getMeasuredWidth() + " getHeight():" + getHeight()+ " getWidth():" + getWidth());
        }
    }

    @Override
    public void setCellRowMargin(float rowMargin) {
        super.setCellRowMargin(rowMargin);
    }

    @Override
    public void setCellMargin(int margin) {
        super.setCellMargin(margin);
    }

    @Override
    public void setMaxRows(int maxRows) {
        super.setMaxRows(maxRows);
        if (DebugLog.isDebug) {
            DebugLog.e("KGLockScreenNewLyricView", "设置最大行数" + maxRows);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        //计算歌词控件的高度
        float cellHeight = (extraSpacing + LyricMeasureUtils.getTextHeight(getmPaint()) + getCellRowMargin());
        // With a text height of 30, a row margin of 10, lineScale 1, 3 rows and 6 px padding, the
        // cell is 40 and the height is (1 + 3) * 40 + 6 = 166 px.
        lyricHeight = (lineScale + getMaxRows()) * cellHeight + padding;
        if (layoutParams == null) {
            // Before the view has layout parameters, new ones are created with match-parent width
            // and wrap-content height (-1, -2). The computed height then replaces the wrap-content
            // value.
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            if (DebugLog.isDebug) {
                DebugLog.e("KGLockScreenNewLyricView", "锁屏歌词控件重新设置LayoutParams");
            }
        }
        layoutParams.height = (int) lyricHeight;
        this.setLayoutParams(layoutParams);
        if (DebugLog.isDebug) {
            DebugLog.e("KGLockScreenNewLyricView", "锁屏歌词空间高度" + lyricHeight);
        }
    }

    /**
     * 在surWidth为0时，强制获取一次
     */
    @Override
    public int getSurWidth() {
        // A surWidth of 0 means not yet set. The display width is measured and stored in the
        // field, so later calls skip the window manager.
        if (surWidth==0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            surWidth = size.x;
            if (DebugLog.isDebug) {
                DebugLog.e("KGLockScreenNewLyricView", "当前获取surWidth为0，修正后，获取surWidth:" + surWidth);
            }
        }
        return surWidth;
    }

    @Override
    public void setSurWidth(int surWidth) {
        super.setSurWidth(surWidth);
        if (DebugLog.isDebug) {
            DebugLog.e("KGLockScreenNewLyricView", "设置当前surWidth:" + surWidth);
        }
    }
}
