/*
 * Source of the two step strings and the hide-tips flag for the overlay dialogs.
 */
package com.zaltatro.android.app.overlay.tips;

public interface TipsProvider {
    boolean shouldHideTips();

    String getSecondaryText1();

    String getSecondaryText2();
}
