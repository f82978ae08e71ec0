/*
 * A ViewPager whose drag paging stays off until setCanScrollNext(true). In cover mode 3 it also
 * watches every touch to detect a tap and posts a player command for it. That tap tracking runs
 * before the pager's own handling and never consumes an event, so the pager and its pages still
 * receive the full stream.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;

public class PlayerViewPager extends ViewPager {

    /**
     * True from a down until a move strays 5 px or more from the down point on either axis; once
     * cleared it stays false for the rest of that gesture.
     */
    private boolean isClick = false;
    private float downX;
    private float downY;

    /**
     * Starts false, so a new pager neither intercepts nor handles drags until it is enabled.
     */
    private boolean canScrollNext = false;

    public PlayerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the pager never steals touches from its pages; an
        // IllegalArgumentException from the pager's own handling is printed and treated as no
        // interception.
        if (canScrollNext) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (PlayerConfig.defaultCoverMode == 3) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: //手指按下
                    if (DebugLog.enabled) {
                        DebugLog.log("player_pager", "zzz 4");
                    }
                    downX = ev.getX();
                    downY = ev.getY();
                    isClick = true;
                    break;
                case MotionEvent.ACTION_MOVE: //手指移动
                    if (DebugLog.enabled) {
                        DebugLog.log("player_pager", "zzz 5");
                    }
                    if (isClick == true) {
                        float x = ev.getX();
                        float y = ev.getY();
                        //判断在点击有效范围之内
                        boolean b = (Math.abs(downX - x) < 5) && (Math.abs(downY - y) < 5);
                        isClick = b;
                    }
                    break;
                case MotionEvent.ACTION_UP: //手指松开
                    if (DebugLog.enabled) {
                        DebugLog.log("player_pager", "zzz 6");
                    }
                    if (isClick) {
                        // Posted on release only if the gesture stayed a tap; the release is still
                        // passed on afterwards.
                        EventPoster.postPlayerEvent(new CommandEvent((short) 128));
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Returning false while disabled means the pager consumes no drag of its own; a thrown
            // IllegalArgumentException is reported and also yields false.
            if (canScrollNext) {
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        } catch (IllegalArgumentException exception) {
            ErrorReporter.report();
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(DebugLog.enabled){
            DebugLog.log("player_pager","PlayerFragment viewPager selected: " +selected);
        }
    }

    /**
     * 是否可以滑动到下一首
     */
    public void setCanScrollNext(boolean canScrollNext) {
        this.canScrollNext = canScrollNext;
    }
}
