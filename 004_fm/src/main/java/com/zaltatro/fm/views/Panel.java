package com.zaltatro.fm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 * The play page's folding panel for the recognised song: open shows its content, closed hides it.
 * Each change of state is passed to the statistic listener (true when it opened).
 */
public class Panel extends LinearLayout {

    public interface StatisticListener {
        void onStatistic(boolean open);
    }

    private boolean open = true;
    private StatisticListener statisticListener;

    public Panel(Context context) {
        super(context);
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBIStatisticListener(StatisticListener listener) {
        this.statisticListener = listener;
    }

    /** Opens or closes the panel, fading its content when animate is true. */
    public void setOpen(boolean open, boolean animate) {
        boolean changed = this.open != open;
        this.open = open;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(open ? View.VISIBLE : View.GONE);
            if (animate && open) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(300);
                child.startAnimation(fade);
            }
        }
        if (changed && statisticListener != null) {
            statisticListener.onStatistic(open);
        }
    }
}
