package com.zaltatro.android.app.player.domain.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zaltatro.common.utils.DisplayUtils;

/**************************************************************
 * Class Name： SingerSelScrollView
 *
 * Description：歌手选择页的scrollview，加了限制，最大高度不能超过一定范围
 *
**************************************************************/
public class SingerSelScrollView extends ScrollView {

    private int unitHeight = 0;
    /**
     * The height cap is 5.5 units of 50 dp, e.g. at density 2.0 that is 100 px per unit and 550 px
     * in all.
     */
    private int maxHeight = 0;
    public SingerSelScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (unitHeight == 0) {
            unitHeight = DisplayUtils.dpToPx(context, 50f);
            maxHeight = (int) (unitHeight * 5.5f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is replaced by AT_MOST maxHeight, or by the parent's own
            // limit where that is smaller, so the view grows neither past the cap nor its space.
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight
                    : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
