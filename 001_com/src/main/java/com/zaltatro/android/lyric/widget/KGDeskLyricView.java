/*
 * Sets up a desktop lyric view on the DeskLyricView base. The constructor reads the row margin
 * from layout attributes, takes the text size from stored audio settings, calls initView and then
 * adds a small black shadow to the pen. On first use, the stored text size is filled in from a
 * resource array. The paint offset is zero. refresh only posts an invalidate, and the content
 * width comes from the display width.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.lyric.DeskLyricView;

public class KGDeskLyricView extends DeskLyricView {

    private TypedArray typedArray;
    private Context context;

    public KGDeskLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGDeskLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        typedArray = context.obtainStyledAttributes(attrs, com.zaltatro.common.ResourceIds.Styleable.LyricView);
        textSize = getDefaultTextSize();
        rowMargin = typedArray.getDimensionPixelSize(com.zaltatro.common.ResourceIds.Styleable.LyricView_rowMargin, 3);
        // The TypedArray is recycled before initView, so every attribute value must be read above
        // this line.
        typedArray.recycle();
        initView();
        getPen().setShadowLayer(0.2f, 1.0f, -1.0f, Color.BLACK);
    }

    /**
     * 获取默认字体大小
     */
    private float getDefaultTextSize() {
        // The first entry of the resource int array is the default size, widened to float.
        final float defaultTextSize = context.getResources().getIntArray(com.zaltatro.common.ResourceIds.ArrayIds.minilyr_text_size_default_value)[0];
        //为0则认为是第一次设置，写入默认字体大小
        if (AudioSettingsPreferences.getInstance().getLyricDeskTextSize(0.0f) == 0.0f) {
            AudioSettingsPreferences.getInstance().setLyricDeskTextSize(defaultTextSize);
        }
        // The stored value is read back instead of returning defaultTextSize, so an earlier user
        // setting wins over the resource default.
        return AudioSettingsPreferences.getInstance().getLyricDeskTextSize(0.0f);
    }

    @Override
    protected float getPaintOffset(Paint pen_) {
        return 0;
    }

    @Override
    public synchronized void refresh() {
        // postInvalidate queues a redraw on the UI thread, so refresh can be called from other
        // threads.
        postInvalidate();
    }

    @Override
    public float getContentWidth() {
        WindowManager manager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        if (manager != null && manager.getDefaultDisplay() != null) {
            // Uses the display width minus a fixed 100 px: a 1080 px wide display gives 980. The
            // screen size helper's first element is used only when no window manager or display is
            // available.
            return manager.getDefaultDisplay().getWidth() - 100;
        } else {
            return DisplayUtils.getScreenSize(getContext())[0];
        }
    }
}
