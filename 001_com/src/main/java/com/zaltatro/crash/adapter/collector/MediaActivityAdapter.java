/*
 * When the log contains The observer is null., dumps into the report the view tree of every
 * tracked activity whose class simple name contains MediaActivity. ActivityTracker supplies weak
 * references, and activities that have already been collected are skipped.
 */
package com.zaltatro.crash.adapter.collector;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.zaltatro.common.lifecycle.ActivityTracker;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.framework.statistics.report.ViewTreeDumper;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaActivityAdapter implements com.zaltatro.crash.adapter.collector.ThreadInfoAdapter {

    private void appendMediaActivities(CrashBean crashBean) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // 当视图观察器为空时，dump视图
            if (crashBean != null && crashBean.contains("The observer is null.")) {
                List<WeakReference<Activity>> activityList = ActivityTracker.getInstance().getActivities();
                if (activityList != null && activityList.size() > 0) {
                    for (WeakReference<Activity> activityWeakReference : activityList) {
                        Activity activity = activityWeakReference.get();
                        // The decor view is cast to ViewGroup for ViewTreeDumper. All matching
                        // activities share one builder, which is appended once after the loop.
                        if (activity != null && activity.getClass().getSimpleName().toString().contains("MediaActivity")) {
                            ViewTreeDumper.dumpViewTree(stringBuilder, (ViewGroup) activity.getWindow().getDecorView());
                        }
                    }
                    crashBean.append(stringBuilder);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable also stops Errors, which the manager's Exception catch would let
            // through.
            t.printStackTrace();
        }
    }

    @Override
    public void collect(CrashBean crashBean, Thread crashedThread, Throwable e, Context context) {
        appendMediaActivities(crashBean);
    }
}
