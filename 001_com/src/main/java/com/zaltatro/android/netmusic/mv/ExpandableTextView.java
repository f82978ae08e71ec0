package com.zaltatro.android.netmusic.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that starts collapsed to a few lines and switches between collapsed and expanded on each
 * tap.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    /** Told after each switch, with this view. */
    public interface Listener {
        void onCollapsed(View v);

        void onExpanded(View v);
    }

    private static final int COLLAPSED_LINES = 3;

    private boolean collapsed = true;
    private Listener listener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        if (listener != null) {
            if (collapsed) {
                listener.onCollapsed(this);
            } else {
                listener.onExpanded(this);
            }
        }
    }
}
