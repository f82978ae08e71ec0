/*
 * Headset handler that ignores single, double and triple clicks and passes media-button and
 * media-key intents to KtvService. The intents are sent only while PlayerOwner reports owner 3 or
 * 4, and otherwise they are dropped.
 */
package com.zaltatro.ktv.framework.service.headset;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.headset.HeadsetHandler;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.ktv.framework.service.KtvService;

public class KtvHeadsetHandler extends HeadsetHandler {

    public KtvHeadsetHandler(Context context) {
        super(context);
    }

    @Override
    protected void onSingleClick(Intent intent) {}

    @Override
    protected void onDoubleClick(Intent intent) {}

    @Override
    protected void onTripleClick(Intent intent) {}
    @Override
    protected void onMediaButton(Intent intent) {
        routeIntent(intent);
    }
    @Override
    protected void onMediaKeyEvent(Intent intent) {
        routeIntent(intent);
    }

    // Forwards the intent to the KTV service only while a KTV player owns playback.
    private void routeIntent(Intent intent) {
        int currentOwner = PlayerOwner.getInstance().getOwner();
        if (currentOwner == 3 || currentOwner == 4) {
        	// setClass retargets the received intent at KtvService while keeping its action and
        	// extras, so the service gets the original key event through startService.
        	intent.setClass(getContext(), KtvService.class);
        	getContext().startService(intent);
        }
    }
}
