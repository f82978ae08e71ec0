/*
 * Builds a statistics task that reports which option a user picked in private FM satisfaction
 * feedback. assembleKeyValueList adds a fixed action code, labels and title, and puts the chosen
 * option's label under "fs".
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;

public class FmFeedbackTask extends EasyTraceTask {
    /**
     * Set once by the constructor and read only by getFeedbackText when the key list is assembled.
     */
    private int feedbackType;

    public FmFeedbackTask(Context context, int type) {
        super(context);
        this.feedbackType = type;
    }

    @Override
    protected void assembleKeyValueList() {
        this.mKeyValueList.add("a", "12638");
        this.mKeyValueList.add("b", "点击");
        this.mKeyValueList.add("r", "私人FM");
        this.mKeyValueList.add("fs", getFeedbackText());
        this.mKeyValueList.add("ft", "私人FM满意度反馈");
    }

    /**
     * Maps type 0, 1 and 2 to three fixed labels; any other value yields an empty string, so "fs"
     * is still added but blank.
     */
    private String getFeedbackText() {
        switch (this.feedbackType) {
            case 0:
                return "准确";
            case 1:
                return "不准确";
            case 2:
                return "取消";
            default:
                return "";
        }
    }
}
