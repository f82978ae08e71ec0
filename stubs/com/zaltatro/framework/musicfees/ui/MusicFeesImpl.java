// Stand-in for the activity's purchase engine (a billing service that can't be had here): it hands each fee task to the app's FeeTaskRunner (fee query, release) and opens no fee or pay screen, so nothing is bought and songs stay unpaid.
package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.framework.FeeTaskRunner;

public class MusicFeesImpl implements FeeCallback {

    private AbsBaseActivity activity;

    @Override
    public void attach(AbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void release() {
        activity = null;
    }

    /**
     * The worker's current task (the one that scheduled this callback) runs on the manager's sub
     * thread: its songs' fees are queried and handed on, and it is released. No pay screen can be
     * had, so nothing opens and the songs stay unpaid.
     */
    @Override
    public void startActivity() {
        FeeTask<?> task = FeeTaskManager.getInstance().getCurrentTask();
        if (task != null) {
            FeeTaskManager.getInstance().postCallback(new FeeTaskRunner(task));
        }
    }

    /** A fee dialog's ad was followed: no purchase was started through this delegate, none ends. */
    public void onAdJumped() {
    }
}
