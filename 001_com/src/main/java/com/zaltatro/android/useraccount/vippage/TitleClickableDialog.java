/*
 * Shows a message dialog that covers the whole window but leaves the top title-bar strip undimmed
 * and clickable on the activity underneath. setupWindow turns off the window's own dim and saves
 * its amount. getRootLayer then paints a black overlay with that alpha only below the title-bar
 * height, and centers the message content. dispatchTouchEvent captures gestures that start above
 * that height and feeds them to a GestureDetector. onSingleTapUp replays the stored copies to the
 * activity, so a tap there reaches the activity's views, while other gestures in that strip are
 * consumed and dropped.
 */
package com.zaltatro.android.useraccount.vippage;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 标题区域可以点击的dialog
 */
public class TitleClickableDialog extends MessageDialog implements GestureDetector.OnGestureListener {
    private int titleBarHeight;
    private GestureDetector gestureDetector;
    private Activity activity;
    /**
     * 在标题中的touch事件
     */
    private boolean inTitleArea;
    /**
     * Copies of the current title-area gesture's events, replayed in order if the gesture turns
     * out to be a single tap.
     */
    private ArrayList<MotionEvent> pendingEvents;
    /**
     * Set only in setupWindow; getRootLayer reuses it as the overlay's alpha.
     */
    private float savedDimAmount;

    public TitleClickableDialog(Context context) {
        super(context);
        this.activity = (Activity) context;
        gestureDetector = new GestureDetector(context, this);
        pendingEvents = new ArrayList<>();
    }

    @Override
    protected ViewGroup getRootLayer() {
        ViewGroup content = super.getRootLayer();
        FrameLayout layout = new FrameLayout(getContext());
        // 标题栏以下区域的遮罩
        View view = new View(getContext());
        view.setBackgroundColor(0xff000000);
        // The alpha comes from the dim amount saved in setupWindow; had that not run yet it would
        // be 0 and the overlay invisible.
        view.setAlpha(savedDimAmount);
        // This also sets the threshold dispatchTouchEvent uses; until this runs it is 0 and no
        // touch counts as in the title area.
        titleBarHeight = (int) getContext().getResources().getDimension(R.dimen.common_title_bar_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // The top margin leaves the title strip uncovered, so only the area below it is darkened.
        layoutParams.topMargin = titleBarHeight;
        layout.addView(view, layoutParams);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the content spans the width minus the side
        // margins and wraps its height.
        FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(-1, -2);
        contentLP.gravity = Gravity.CENTER;
        contentLP.leftMargin = margin;
        contentLP.rightMargin = margin;
        layout.addView(content, contentLP);
        return layout;
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            // Saved before being zeroed, so getRootLayer can apply the same darkness to the
            // overlay alone.
            this.savedDimAmount = params.dimAmount;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Window-level dim is cleared because it would also darken the title strip.
            params.dimAmount = 0.f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void dismiss() {
        // With the activity null, no further replay happens and title-area touches go to the
        // dialog as usual.
        this.activity = null;
        super.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pendingEvents.clear();
            // Only the DOWN event decides the route; every later event of the same gesture follows
            // it, even if the finger leaves the strip.
            inTitleArea = event.getY() < titleBarHeight;
            if (DebugLog.isDebug && inTitleArea) {
                DebugLog.e("xtc_TitleCanClickDialog", "点击标题区域 x = " + event.getX() + ", y = " + event.getY());
            }
        }
        boolean result = false;
        if (inTitleArea && activity != null) {
            // Stored events are capped at 20, but the UP is always kept so a replay ends the tap.
            // Example: a DOWN, 30 MOVEs and an UP store the DOWN, 19 MOVEs and the UP.
            if (pendingEvents.size() < 20 || event.getAction() == MotionEvent.ACTION_UP) {
                // The copy is stored before the detector sees the event, so when this UP triggers
                // onSingleTapUp the list already holds it.
                pendingEvents.add(MotionEvent.obtain(event));
            }
            gestureDetector.onTouchEvent(event);
            // Title-area events are consumed here whatever the detector returns, so the dialog's
            // own views never see them.
            result = true;
        } else {
            result = super.dispatchTouchEvent(event);
        }

        // This runs after the detector has handled the UP, so the list is cleared only after any
        // replay.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (inTitleArea) {
                if (DebugLog.isDebug && pendingEvents.size() > 0) {
                    DebugLog.e("xtc_TitleCanClickDialog", "抬起手指, 存储点击事件数量 " + pendingEvents.size());
                }
                pendingEvents.clear();
            }
            inTitleArea = false;
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Return values from these callbacks are ignored, because dispatchTouchEvent decides
        // consumption itself.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (DebugLog.isDebug) {
            DebugLog.e("xtc_TitleCanClickDialog", "触发点击事件, 存储点击事件数量 " + pendingEvents.size());
        }
        if (activity != null) {
            // Replays the stored sequence, DOWN through UP, to the activity so its views receive
            // the tap.
            for (MotionEvent event : pendingEvents) {
                activity.dispatchTouchEvent(event);
            }
            pendingEvents.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
