/*
 * Reports soft-keyboard show and hide events to the foreground collector, with one watcher per
 * Activity. start attaches a KeyboardStateObserver whose listener routes to onKeyboardShow and
 * onKeyboardHide, and it records the Activity's toString in a static list that every watcher
 * shares. stop releases the observer and removes that entry. An event is passed on only in the
 * foreground process and only when this Activity's entry is last in the list, so a covered
 * Activity's watcher stays silent. start and stop do nothing while collection is disabled.
 */
package com.zaltatro.common.datacollect.view.keyboard;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.CollectFlags;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.StateEvent;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class KeyboardWatcher {
    /**
     * Read once when the watcher is built, so a later change to CollectFlags does not affect an
     * existing watcher.
     */
    private boolean disabled = CollectFlags.collectDisabled;

    /**
     * For a context that is not an Activity, activity stays null and start never attaches an
     * observer.
     */
    public KeyboardWatcher(Context context) {
        if (context instanceof Activity) {
            activity = (Activity)context;
            activityName = activity.toString();
        }
    }

    /**
     * 注册键盘监控器
     */
    public void start() {
        if (disabled) {
            return;
        }

        if (activity != null && keyboard == null) {
            final String key = activityName;
            // A second watcher for the same Activity name is refused, so each Activity has at most
            // one reporting observer.
            if (activityStack.contains(key))
                return;
            keyboard = new KeyboardStateObserver(activity);
            keyboard.setListener(new KeyboardStateObserver.Listener() {
                @Override
                public void onShown(int keyboardHeightInPx) {
                    KeyboardWatcher.this.onKeyboardShow();
                }

                @Override
                public void onHidden(int keyboardHeightInPx) {
                    KeyboardWatcher.this.onKeyboardHide();
                }
            });
            // Appended at the end, so the most recently started Activity counts as the top in
            // isTopActivity.
            activityStack.add(key);
        }
    }

    /**
     * 撤销键盘监控器
     */
    public void stop() {
        if (disabled) {
            return;
        }

        if (keyboard != null) {
            keyboard.release();
            // remove(Object) drops the first equal name, so the previous Activity becomes the top
            // again.
            activityStack.remove(activityName);
            keyboard = null;
        }
    }

    /**
     * 判断当前 Activity 是
     * 是否 Activity 堆栈的最上层
     *
     * @return true / false
     */
    private boolean isTopActivity() {
        // Defaults to true when the name is null or the list is empty. With a list [A, B], only
        // B's watcher passes.
        boolean result = true;

        if (activityName != null) {
            int size = activityStack.size();
            if (size > 0 && !activityName.equals(activityStack.get(size - 1))) {
                result = false;
                DebugLog.i("alice-keyb", "非栈顶, 过滤。Activity = " + activityName);
            }
        }

        return result;
    }

    private void onKeyboardShow() {
        if (!KGCommonApplication.isForeProcess())
            return;

        // With two started Activities, only the later one sends keyboardState, so one show or hide
        // is not reported twice.
        if (isTopActivity()) {
            DebugLog.i("alice-keyb", "onKeyboardShow, instance = " + this);
            ((DataCollector.ForeCollector) DataCollector.getForeCollector()).onStateEvent(StateEvent.keyboardState(true));
        }
    }

    private void onKeyboardHide() {
        if (!KGCommonApplication.isForeProcess())
            return;

        if (isTopActivity()) {
            DebugLog.i("alice-keyb", "onKeyboardHide, instance = " + this);
            ((DataCollector.ForeCollector) DataCollector.getForeCollector()).onStateEvent(StateEvent.keyboardState(false));
        }
    }

    private KeyboardStateObserver keyboard;
    /**
     * Static, so every watcher shares it. It holds Activity names in start order.
     */
    private static final List<String> activityStack = new ArrayList<String>();
    private String activityName;
    private Activity activity;
}
