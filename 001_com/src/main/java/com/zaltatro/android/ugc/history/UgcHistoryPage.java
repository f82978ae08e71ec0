/*
 * Holds one page of upload history parsed by a loader: the task list and its type, paging counts,
 * the more-pages flag, and either success 1 or a server error code.
 */
package com.zaltatro.android.ugc.history;

import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

public class UgcHistoryPage {
    public UgcTaskType taskType;
    public List<UgcTask> tasks;
    public int totalCount;
    public int pageSize;
    public int page;
    public int success;
    public int errorCode;
    public boolean hasMore;
    public NetTaskInfo netTrace;

    public UgcHistoryPage(int page) {
        this.page = page;
    }
}
