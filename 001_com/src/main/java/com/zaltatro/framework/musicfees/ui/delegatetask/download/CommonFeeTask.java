/*
 * Wraps a generic FeeTask host in DelegateTaskBase without adding or overriding any behaviour.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

public class CommonFeeTask extends DelegateTaskBase {

    public CommonFeeTask(FeeTask feeHost) {
        super(feeHost);
    }

}
