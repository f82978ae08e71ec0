// Stand-in for the activity's purchase engine (a billing service that can't be had here): it gives each fee task the app's own delegate for it on this activity (MusicFeeUiUtils.createDelegateTask) and hands the task to the app's FeeTaskRunner (fee query, the task's check, release); it opens no pay screen of its own, so nothing is bought and songs stay unpaid.
package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.common.musicfees.framework.FeeTaskRunner;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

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
     * The worker's current task (the one that scheduled this callback) gets its delegate, which
     * listens to it on this activity, and runs on the manager's sub thread: its songs' fees are
     * queried and handed on, a song to pay for goes to the delegate's prompt, and the task is
     * released. No pay screen can be had, so the songs stay unpaid.
     */
    @Override
    public void startActivity() {
        FeeTask<?> task = FeeTaskManager.getInstance().getCurrentTask();
        if (task != null) {
            DelegateTaskBase delegate = MusicFeeUiUtils.createDelegateTask(task);
            if (activity != null) {
                delegate.attach(activity);
            }
            FeeTaskManager.getInstance().postCallback(new FeeTaskRunner(task));
        }
    }

    /** A fee dialog's ad was followed: no purchase was started through this delegate, none ends. */
    public void onAdJumped() {
    }
}
