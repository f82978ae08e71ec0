package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.framework.musicfees.ListFeesTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

/**
 * Delegate for a play-list fee task. It adds no behaviour to DelegateTaskBase.
 */
public class ListFeesDelegateTask extends DelegateTaskBase {

    public ListFeesDelegateTask(ListFeesTask feeHost) {
        super(feeHost);
    }
}
