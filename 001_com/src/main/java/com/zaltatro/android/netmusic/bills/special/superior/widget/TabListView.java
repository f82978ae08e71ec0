/*
 * List view that can suspend item clicks while a header is being dragged. It remembers the last
 * non-null click and long-click listeners. setHeadScroll(true) during a touch detaches them and
 * clears the pressed state. They come back through setHeadScroll(false) or when the touch ends
 * with UP or CANCEL.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.zaltatro.common.datacollect.view.KgListView;

import java.util.ArrayList;
import java.util.List;

public class TabListView extends KgListView {

    AdapterView.OnItemClickListener clickListener;
    AdapterView.OnItemLongClickListener longClickListener;
    /**
     * Set on DOWN and MOVE and cleared on UP and CANCEL; while it is false, setHeadScroll ignores
     * calls.
     */
    boolean touching;

    private List<View> headerViews = new ArrayList<View>();

    private OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public TabListView(Context context) {
        super(context);
    }

    public TabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
        }
        // The listeners are restored before super handles the ending event.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            setOnItemLongClickListener(longClickListener);
            setOnItemClickListener(clickListener);
            touching = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            setOnItemLongClickListener(longClickListener);
            setOnItemClickListener(clickListener);
            touching = false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 滑动中清空点击监听
     */
    public void setHeadScroll(boolean scroll) {
        // 手指触摸中才需要处理
        if (touching) {
            if (scroll) {
                setOnItemLongClickListener(null);
                setOnItemClickListener(null);
                setPressed(false);
            } else {
                setOnItemLongClickListener(longClickListener);
                setOnItemClickListener(clickListener);
            }
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // A null listener is passed on to the list but not remembered, so the clearing done in
        // setHeadScroll keeps the listener available for restoring.
        if (listener != null) {
            longClickListener = listener;
        }

        super.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        if (listener != null) {
            clickListener = listener;
        }

        super.setOnItemClickListener(listener);
    }


}
