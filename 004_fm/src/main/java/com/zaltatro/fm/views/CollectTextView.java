package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The collect label of a row in the FM's own lists (fm_mine_fm_adapter_item): its text and icon
 * follow the radio's collect state, which the adapter sets.
 */
public class CollectTextView extends TextView {

    public CollectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
