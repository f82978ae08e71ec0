/*
 * Declares what a host gives a delegate task: the FeeTask, its FeeTaskInfo and item list, and
 * refresh and finish operations.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.contract;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;

import java.util.List;

public interface DelegateTaskHost {
    FeeTask getTask();

    FeeTaskInfo getTaskInfo();

    List<FeeTaskItem<?>> getItems();

    void refresh();

    void finish();
}
