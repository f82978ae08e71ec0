/*
 * Handles web command 20012 by reading a mixid from its JSON arguments and posting a
 * MusicFeesEvent carrying it on the default EventBus.
 */
package com.zaltatro.android.app.flexowebview.musicfees;

import com.zaltatro.android.app.flexowebview.command.WebActionHandler;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebUrlUtils;
import com.zaltatro.framework.musicfees.ui.event.MusicFeesEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MusicFeesCommandHandler implements WebActionHandler {
    @Override
    public void handle(DelegateFragment delegateFragment, WebUrlUtils webUrlUtils, String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            long mixId = jsonObject.optLong("mixid");
            // A missing, non-numeric, zero or negative mixid posts no event. Invalid JSON is
            // logged by the catch.
            if (mixId <= 0) {
                return;
            }
        EventBus.getDefault().post(new MusicFeesEvent(mixId));
        } catch (Exception e) {
            DebugLog.printException(e);
        }

    }

    @Override
    public int getActionId() {
        return 20012;
    }
}
