/*
 * Receiving-side implementation of ForeCommon that turns each incoming notification into an
 * in-process action. Codes go to PlayControl's members, and Unicom status and account strings are
 * posted as events on the default EventBus. Each handler prints and drops its own exceptions, so
 * none reach the caller through the binder reply.
 */
package com.zaltatro.common.service;

import com.zaltatro.common.business.unicom.entity.UnicomStatusEvent;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.useraccount.entity.AccountChangedEvent;

import de.greenrobot.event.EventBus;

public class ForeCommonImpl extends ForeCommon.ForeCommonStub {
    @Override
    public void onCodeChanged(final int mCode) {
        try {
            PlayControl.getInstance().notifyMembers(mCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnicomStatus(final int code) {
        try {
            EventBus.getDefault().post(new UnicomStatusEvent(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccountChanged(final String token) {
        try {
            EventBus.getDefault().post(new AccountChangedEvent(token));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
