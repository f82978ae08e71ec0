/*
 * Sends player events, commands, intent events and typed events to subscribers through the default
 * greenrobot EventBus. Each method posts its argument unchanged; the parameter types only limit
 * what each entry point accepts.
 */
package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.event.command.Command;

import de.greenrobot.event.EventBus;

/**
 * Event的统一分发逻辑
 */

public class EventPoster {
    public static void postPlayerEvent(PlayerEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void postCommand(Command event) {
        EventBus.getDefault().post(event);
    }

    public static void postIntentEvent(IntentEvent event) {
        EventBus.getDefault().post(event);
    }

    public static void postTypedEvent(TypedEvent event) {
        EventBus.getDefault().post(event);
    }
}
