package com.zaltatro.common.swipeTab;

public class SwipeTabView extends android.widget.LinearLayout {
    public SwipeTabView(android.content.Context c) { super(c); }
}
