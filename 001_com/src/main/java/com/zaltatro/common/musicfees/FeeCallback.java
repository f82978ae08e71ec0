package com.zaltatro.common.musicfees;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * The fee delegate of one activity: fee tasks hand it their results, and it opens the fee
 * screens from that activity. AbsBaseActivity attaches it before use and releases it in
 * onDestroy.
 */
public interface FeeCallback {

    void attach(AbsBaseActivity activity);

    void release();

    /** Opens the fee screen that a finished fee task asks for; runs on the main thread. */
    void startActivity();
}
