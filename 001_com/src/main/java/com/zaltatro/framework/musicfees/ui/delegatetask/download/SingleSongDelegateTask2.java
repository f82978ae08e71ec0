package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

/**
 * Delegate for the second single-song fee task. It adds no behaviour to DelegateTaskBase.
 */
public class SingleSongDelegateTask2 extends DelegateTaskBase {

    public SingleSongDelegateTask2(FeeTask task) {
        super(task);
    }
}
