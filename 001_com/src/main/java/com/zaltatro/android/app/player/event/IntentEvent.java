/*
 * Wraps an Android Intent in a final field, posted through EventPoster.postIntentEvent.
 */
package com.zaltatro.android.app.player.event;

import android.content.Intent;

public class IntentEvent {
    public final Intent intent;

    public IntentEvent(Intent intent) {
        this.intent = intent;
    }
}
