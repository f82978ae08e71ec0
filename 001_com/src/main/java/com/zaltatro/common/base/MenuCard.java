package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's sliding card: the side menu and the main page lie on it as pages, and a
 * PageListener hears the card move between them.
 */
public class MenuCard extends FrameLayout {

    public MenuCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hears the card's pages scroll and settle; each call names the card it comes from. */
    public interface PageListener {
        void onPageScrolled(MenuCard menuCard, int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(MenuCard menuCard, int state);

        void onPageSelected(MenuCard menuCard, int position, int duration);

        void onPageSelectedAfterAnimation(MenuCard menuCard, int position, int duration);
    }
}
