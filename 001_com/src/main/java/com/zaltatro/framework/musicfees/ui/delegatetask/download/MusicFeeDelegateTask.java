/*
 * Delegates a ListenPartFeeTask through DelegateTaskBase, also keeping the host in a
 * narrower-typed field; no behaviour is added.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.framework.musicfees.ListenPartFeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

public class MusicFeeDelegateTask extends DelegateTaskBase {
    private ListenPartFeeTask feeHost;

    public MusicFeeDelegateTask(ListenPartFeeTask feeHost) {
        super(feeHost);
        this.feeHost = feeHost;
    }

}
