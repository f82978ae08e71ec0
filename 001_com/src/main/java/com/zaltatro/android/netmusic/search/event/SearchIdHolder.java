/*
 * Carries one tab index, fixed by the constructor since the class offers no setter.
 */
package com.zaltatro.android.netmusic.search.event;

public class SearchIdHolder {

    private int tabIndex;

    public SearchIdHolder(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

}
