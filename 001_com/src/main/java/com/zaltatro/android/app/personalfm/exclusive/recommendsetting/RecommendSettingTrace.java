/*
 * Statistics task that fills fixed key/value pairs for a Personal FM click when EasyTraceTask
 * assembles it; only the "ft" value varies, chosen by the isLocked flag given at construction.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;

public class RecommendSettingTrace extends EasyTraceTask {
    private boolean isLocked;

    public RecommendSettingTrace(Context context, boolean isLocked) {
        super(context);
        this.isLocked = isLocked;
    }


    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.add("a", "12680");
        mKeyValueList.add("b", "点击");
        mKeyValueList.add("r", "私人FM");
        mKeyValueList.add("ft", isLocked ? "锁定推荐源" : "解锁推荐源");
    }
}
