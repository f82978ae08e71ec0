/*
 * Common state for ringtone tasks. Every constructor turns the target into a RingtoneInfo through
 * RingtoneInfoFactory. The fragment form also stores a fee callback; the activity form stores only
 * the activity. The host that was not given stays null, so subclasses must use whichever host
 * their constructor supplied.
 */
package com.zaltatro.framework.musicfees.task.ringtone;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.framework.musicfees.task.ringtone.info.RingtoneInfo;
import com.zaltatro.framework.musicfees.task.ringtone.info.RingtoneInfoFactory;

public abstract class BaseRingtoneTask<T> {
    // 控制类
    protected DelegateFragment fragment;
    protected AbsBaseActivity activity;
    protected FeeCallback feeDelegate;
    // 对象类
    protected T target;
    protected RingtoneInfo ringtoneInfo;

    public BaseRingtoneTask(T target) {
        ringtoneInfo = RingtoneInfoFactory.create(target);
        this.target = target;
    }

    public BaseRingtoneTask(DelegateFragment fragment, FeeCallback feeDelegate, T target) {
        this(target);
        this.feeDelegate = feeDelegate;
        this.fragment = fragment;
    }

    /**
     * In this form fragment and feeDelegate stay null.
     */
    public BaseRingtoneTask(AbsBaseActivity activity, T target) {
        this(target);
        this.activity = activity;
    }
}
