/*
 * An otherwise empty view that enforces a minimum height built from one string's drawn width and
 * several dimension resources. The minimum is computed once, in the constructor. After each
 * layout, if the view measured shorter than the minimum, it sets its own layout height and asks
 * for a new layout. When it sits at the very top of the screen, the status bar height is added.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class OrderGuideHeightView extends View {

	private int minHeight = 0;

	public OrderGuideHeightView(Context context, AttributeSet attr) {
		super(context, attr);
		computeMinHeight();
	}

	private void computeMinHeight() {
		String desc = getResources().getString(R.string.kg_sorted_by_menu_song_name);
		Rect r = new Rect();
		Paint p = new Paint();
		p.setTextSize(getResources().getDimensionPixelSize(R.dimen.textMediumSize));
		p.getTextBounds(desc, 0, desc.length(), r);
		// Example: text 100 px wide, 40 dp = 120 px and padding 30 px give (100+120+30)*2 = 500,
		// then width 230 and shortWidth 50.
		int totalWidth = (r.width() + DeviceUtils.dpToPx(KGApplication.getContext(), 40.0f) + getResources().getDimensionPixelSize(R.dimen.title_menu_item_paddingleft)) * 2;
        int width = (int) (totalWidth * 0.46f);
        int shortWidth = (int) (width*0.22f);
		// Two item heights plus the title bar height, plus half of what is left of one item height
		// after shortWidth.
		minHeight = getResources().getDimensionPixelOffset(R.dimen.title_menu_item_height) * 2 + getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height)
				+ (getResources().getDimensionPixelOffset(R.dimen.title_menu_item_height) - shortWidth) / 2;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getMeasuredHeight() < minHeight) {
			int[] location = new int[2];
			getLocationOnScreen(location);
			// A top of 0 on screen means the view sits under the status bar, so that height is
			// added.
			if (location[1] == 0) {
				getLayoutParams().height = minHeight + DisplayUtils.getStatusBarHeight(KGApplication.getContext());
			} else {
				getLayoutParams().height = minHeight;
			}
			requestLayout();
		}
	}

}
