// Stand-in for the activity's purchase engine (a billing service that can't be had here): it opens no fee or pay screen, so nothing is bought and songs stay unpaid.
package com.zaltatro.framework.musicfees.ui;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.musicfees.FeeCallback;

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

    /** No pay screen can be had: a finished fee task opens nothing, and the song stays unpaid. */
    @Override
    public void startActivity() {
    }

    /** A fee dialog's ad was followed: no purchase was started through this delegate, none ends. */
    public void onAdJumped() {
    }
}
