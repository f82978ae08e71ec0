package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

/**
 * Delegate for a login fee task. It adds no behaviour to DelegateTaskBase.
 */
public class LoginDelegateTask extends DelegateTaskBase {

    public LoginDelegateTask(FeeTask task) {
        super(task);
    }
}
