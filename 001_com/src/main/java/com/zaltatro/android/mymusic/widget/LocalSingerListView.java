/*
 * A list that records whether setSelection has been called, so callers can check the flag and
 * reset it. Partial drawing is inherited unchanged from PartialDrawListView.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 
 * 本地歌手Listview
 */
public class LocalSingerListView extends PartialDrawListView {

    private boolean selectionSet = false;
    
    public LocalSingerListView(Context context) {
        super(context);
    }

    public LocalSingerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalSingerListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setSelection(int position) {
        // Raised on every call, including calls made by the list framework itself.
        selectionSet = true;
        super.setSelection(position);
    }
    
    public boolean getSelectionSet() {
        return selectionSet;
    }
    
    /**
     * Resets or forces the flag without moving the selection.
     */
    public void setSetSelection(boolean flag) {
        selectionSet = flag;
    }
    
}
