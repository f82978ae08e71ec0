package com.zaltatro.common.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The swipe-back pages' transform: the page in front slides over the one below it, which follows
 * at a third of the speed, so a page swiped away uncovers the one it was opened from.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > -1f && position < 0f) {
            // The page below: offset back towards its place so it moves at a third of the swipe.
            page.setTranslationX(-position * page.getWidth() * 2f / 3f);
        } else {
            page.setTranslationX(0f);
        }
    }
}
