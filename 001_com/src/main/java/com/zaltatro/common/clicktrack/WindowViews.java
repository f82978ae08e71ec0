/*
 * Returns a copy of the window manager's internal list of root views, read by reflection, or null
 * if any reflective step throws.
 */
package com.zaltatro.common.clicktrack;

import android.view.View;

import com.zaltatro.common.diagnostic.ReflectUtils;

import java.util.ArrayList;

public class WindowViews {

    public static ArrayList<View> getWindowViews() {
        ArrayList<View> nonNullViews = null;
        Class windowManagerClass = null;
        Object windowManagerGlobal = null;
        try {
            windowManagerClass = ReflectUtils.forName("android.view.WindowManagerGlobal");
            windowManagerGlobal = ReflectUtils.invokeMethod(windowManagerClass, "getInstance", null);
            ArrayList<View> innerViews = (ArrayList<View>) ReflectUtils.getField(windowManagerGlobal, "mViews");
            // Copying means later changes to the framework's own list do not alter the returned
            // list.
            nonNullViews = new ArrayList<>(innerViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nonNullViews;
    }
}
